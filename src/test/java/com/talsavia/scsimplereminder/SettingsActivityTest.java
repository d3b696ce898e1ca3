/*
 * Robolectric tests that walk the settings screen and the screens it opens, reached as a user
 * would from the main list. Each test starts from MainActivityTest.launch, presses action-bar
 * buttons by index, and follows started intents with open, which takes the next intent from the
 * shadow's queue and builds the target activity from it, so successive calls see intents in start
 * order. Choices are read back from the shared preferences file after pause and memos from the
 * DAO. What is stored decides where a launch leads: memos outside the bin keep the main list, all
 * memos in the bin open the bin, and none opens the welcome screen.
 */
package com.talsavia.scsimplereminder;

import static com.talsavia.scsimplereminder.MainActivityTest.bar;
import static com.talsavia.scsimplereminder.MainActivityTest.reminder;
import static com.talsavia.scsimplereminder.MainActivityTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.melbero.Reminder;
import com.melbero.ReminderDao;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings and the screens reached from it, the recycle bin and the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The settings file the screens write; assertions read the stored choices from here.
     */
    private final SharedPreferences prefs =
            app.getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS", Context.MODE_PRIVATE);
    /**
     * Reminders are inserted before launching, since what is stored decides which screen the main
     * list leads to.
     */
    private final ReminderDao dao = UniversalFunctions.CallDatabase(app);

    /** Starts the activity the given one started last, which must be of the given class. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Taking the intent also removes it from the queue, so a second call checks the activity
        // started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the started intent so the new screen gets its extras; setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Settings as the user reaches it: the main list's action-bar button. */
    private static ActivityController<SettingsActivity> settings() throws Exception {
        Activity main = MainActivityTest.launch();
        bar(main, 2).performClick();
        return open(main, SettingsActivity.class);
    }

    private static void confirmDelete() {
        // Lets the main looper run so a dialog shown by the click exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog may be a framework or a support-library AlertDialog, so the positive
        // button is taken from whichever it is.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        // Runs the work the confirm button posts, so the deletion is finished before the test
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a picture into the app's files directory so a reminder can point to it by file uri.
     */
    private File picture(String name, byte[] bytes) throws Exception {
        File pic = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(bytes);
        }
        return pic;
    }

    @Test
    public void settingsStoreTheChoicesAndOpenTheOtherScreens() throws Exception {
        // The system default notification sound, expected when the picker returns no uri.
        String defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        // One memo outside the bin keeps the launch on the main list instead of the welcome
        // screen.
        dao.insert(reminder("memo", "", -1L, 0, false));
        ActivityController<SettingsActivity> first = settings();
        first.get().findViewById(R.id.radio_silent).performClick();
        first.get().findViewById(R.id.check_vibrate).performClick();
        first.get().findViewById(R.id.check_always_show).performClick();
        // Pausing is what stores the choices; silent is stored as an empty sound uri.
        first.pause();
        assertEquals("", prefs.getString("soundUri", null));
        assertTrue(prefs.getBoolean("vibrate", false) && prefs.getBoolean("alwaysShow", false));

        // The picker: no uri falls back to default; a picked uri is stored as custom.
        ActivityController<SettingsActivity> second = settings();
        SettingsActivity s = second.get();
        // The reopened screen shows the stored silent choice.
        assertTrue(((RadioButton) s.findViewById(R.id.radio_silent)).isChecked());
        s.findViewById(R.id.radio_custom).performClick();
        Intent picker = shadowOf(s).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // An OK result that carries no picked uri extra.
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertTrue(((RadioButton) s.findViewById(R.id.radio_default)).isChecked());
        second.pause();
        assertEquals(defaultUri, prefs.getString("soundUri", null));
        // A stored sound that can no longer be played still opens on the custom choice.
        prefs.edit().putString("soundUri", "content://media/internal/audio/media/99").commit();
        // A separate new screen reads the stored uri; the later clicks still go to s.
        assertTrue(((RadioButton) settings().get().findViewById(R.id.radio_custom)).isChecked());
        s.findViewById(R.id.radio_custom).performClick();
        Uri custom = Uri.parse("content://media/internal/audio/media/7");
        // The device can play the picked sound, so the screen can show its title.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, custom));
        // Checked with no pause, so handling the result stores the picked uri at once; a further
        // new screen then opens on custom.
        assertEquals(custom.toString(), prefs.getString("soundUri", null));
        assertTrue(((RadioButton) settings().get().findViewById(R.id.radio_custom)).isChecked());

        // With no memo in the bin, the bin button only shows a toast and starts nothing.
        bar(s, 0).performClick();
        assertEquals(app.getString(R.string.recycle_bin_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
        // Once one memo is in the bin, the same button opens the bin.
        dao.insert(reminder("binned", "", -1L, 1, true));
        bar(s, 0).performClick();
        open(s, TrashActivity.class);
        s.findViewById(R.id.btn_adjust_float_size).performClick();
        open(s, FloatSizeSettingActivity.class);
        s.findViewById(R.id.btn_manage_permission).performClick();
        open(s, PermissionsActivity.class);
        // Back from settings starts the main list rather than only finishing.
        s.onBackPressed();
        open(s, MainActivity.class);
    }

    @Test
    public void floatSizeShowsASampleAndStoresOrRestoresItsSize() throws Exception {
        dao.insert(reminder("first memo", "", -1L, 0, false));
        Reminder floated = reminder("floated memo", "", -1L, 1, false);
        dao.insert(floated);
        // Names the memo at position 1 by id; the sample then previews it instead of the first
        // memo.
        prefs.edit().putLong("firstFloatPosition", floated.getId()).commit();
        SettingsActivity s = settings().get();

        s.findViewById(R.id.btn_adjust_float_size).performClick();
        ActivityController<FloatSizeSettingActivity> size = open(s, FloatSizeSettingActivity.class);
        ViewGroup sample = (ViewGroup) size.get().findViewById(R.id.layout_adjust_size);
        assertTrue(texts(sample).contains("floated memo"));
        ((DiscreteSeekBar) size.get().findViewById(R.id.seekbar_memo_width)).setProgress(300);
        ((DiscreteSeekBar) size.get().findViewById(R.id.seekbar_memo_height)).setProgress(200);
        // Each seek bar sets the sample's first child size in pixels as it moves: 300 wide, 200
        // high.
        assertEquals(300, sample.getChildAt(0).getLayoutParams().width);
        assertEquals(200, sample.getChildAt(0).getLayoutParams().height);
        // Back keeps the new size, which is in preferences after pause, and returns to settings.
        size.get().onBackPressed();
        size.pause();
        assertEquals(300, prefs.getInt("floatSizeX", 0));
        assertEquals(200, prefs.getInt("floatSizeY", 0));
        open(size.get(), SettingsActivity.class);

        // Without firstFloatPosition the sample falls back to the memo at position 0.
        prefs.edit().remove("firstFloatPosition").commit();
        s.findViewById(R.id.btn_adjust_float_size).performClick();
        size = open(s, FloatSizeSettingActivity.class);
        assertTrue(texts(size.get().findViewById(R.id.layout_adjust_size)).contains("first memo"));
        ((DiscreteSeekBar) size.get().findViewById(R.id.seekbar_memo_width)).setProgress(50);
        // Another app in front for a while: Cancel still restores the size from before.
        size.pause().resume();
        // Bar button 1 cancels; even after the pause and resume the stored width is still 300, not
        // the 50 just set.
        bar(size.get(), 1).performClick();
        size.pause();
        assertEquals(300, prefs.getInt("floatSizeX", 0));
        open(size.get(), SettingsActivity.class);

        // With no memos at all the sample shows placeholder text.
        dao.deleteAll();
        s.findViewById(R.id.btn_adjust_float_size).performClick();
        assertTrue(texts(open(s, FloatSizeSettingActivity.class).get().findViewById(R.id.layout_adjust_size))
                .contains("SAMPLE"));
    }

    @Test
    public void permissionSwitchesShowTheSystemStateAndOpenItsScreens() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ContentResolver resolver = app.getContentResolver();
        // Accessibility on, with this app's service listed second after another app's entry,
        // separated by a colon; the switch is still expected on.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/other.app.Service:" + app.getPackageName() + "/" + MyService32_1.class.getName());
        // One memo outside the bin keeps the launch on the main list.
        dao.insert(reminder("memo", "", -1L, 0, false));
        SettingsActivity s = settings().get();
        s.findViewById(R.id.btn_manage_permission).performClick();
        PermissionsActivity p = open(s, PermissionsActivity.class).get();
        CompoundButton draw = (CompoundButton) p.findViewById(R.id.switch_permission_can_draw);
        CompoundButton service = (CompoundButton) p.findViewById(R.id.switch_permission_activity);
        CompoundButton read = (CompoundButton) p.findViewById(R.id.switch_permission_read);
        // The switches mirror the system: overlay and accessibility on, storage read not granted.
        assertTrue(draw.isChecked() && service.isChecked());
        assertFalse(read.isChecked());

        // Clicking does not change the permission itself; it opens the overlay settings page for
        // this package.
        draw.performClick();
        Intent overlay = shadowOf(p).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        // The user comes back with nothing changed; the permission is still granted, so the switch
        // is checked again.
        shadowOf(p).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertTrue(draw.isChecked());
        // Turning the switch back to the real state opens nothing again.
        assertNull(shadowOf(p).getNextStartedActivity());
        service.performClick();
        // The accessibility switch opens the system accessibility list.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(p).getNextStartedActivity().getAction());

        // The read switch asks for external storage through a runtime permission request.
        read.performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(p).getLastRequestedPermission().requestedPermissions);
        // Granted in the shadow before the callback, so a check of the real state agrees with the
        // result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        p.onRequestPermissionsResult(66, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(read.isChecked());
        // Once granted, the read switch stays on and can no longer be used.
        assertFalse(read.isEnabled());

        // Drops any started intent still queued so open() checks the one started by back.
        shadowOf(p).clearNextStartedActivities();
        p.onBackPressed();
        open(p, SettingsActivity.class);
    }

    @Test
    public void backupWritesTheMemosAndPicturesToDownloads() throws Exception {
        byte[] bytes = new byte[2500];
        // 2500 bytes of a repeating 256-value pattern, so the copied picture can be compared byte
        // by byte.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Reminder pictured = reminder("pictured", Uri.fromFile(picture("SC1.jpg", bytes)).toString(), -1L, 1, false);
        // A set memo time, which the backup writes as a formatted date line.
        pictured.setMemoTimeInMillis(1000000000000L);
        dao.insert(pictured);
        dao.insert(reminder("plain", "", -1L, 0, false));
        // A memo in the bin, which the backup leaves out.
        dao.insert(reminder("binned", "", -1L, 2, true));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Downloads is created so the backup can write there and the directory can be listed.
        downloads.mkdirs();
        ActivityController<SettingsActivity> controller = settings();
        SettingsActivity s = controller.get();

        // With write permission denied, backup first asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        s.findViewById(R.id.btn_backup).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        // The system's permission dialog pauses the screen, which stays for the answer.
        controller.pause();
        assertFalse(s.isFinishing());
        // The denial arrives while paused; after resume a toast shows and nothing has been
        // written.
        s.onRequestPermissionsResult(66, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        assertEquals(app.getString(R.string.pic_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads.list().length);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        s.findViewById(R.id.btn_backup).performClick();
        // With the permission granted, backup writes at once and the toast ends with the Downloads
        // path.
        assertEquals(app.getString(R.string.backup_hint) + downloads.getPath(), ShadowToast.getTextOfLatestToast());
        File[] memo = downloads.listFiles((dir, name) -> name.startsWith("SCMemo_") && name.endsWith(".txt"));
        assertEquals(1, memo.length);
        String time = DateFormat.getDateTimeInstance().format(new Date(1000000000000L));
        // Memos in position order, four lines each: the memo time or an empty line for -1, the
        // picture name or an empty line, the text, and a ====== line; so plain opens with two
        // empty lines and the first picture is named SCPicNo1.jpg.
        assertEquals("\n\nplain\n======\n" + time + "\nSCPicNo1.jpg\npictured\n======\n",
                new String(Files.readAllBytes(memo[0].toPath()), "UTF-8"));
        // The picture is copied unchanged under that name.
        assertArrayEquals(bytes, Files.readAllBytes(new File(downloads, "SCPicNo1.jpg").toPath()));
        // Only the memo file and the picture; nothing for the binned memo.
        assertEquals(2, downloads.list().length);

        // A locale whose date holds '/' still writes the memo file into Downloads.
        Locale.setDefault(Locale.JAPAN);
        s.findViewById(R.id.btn_backup).performClick();
        // The second backup adds exactly one more file.
        assertEquals(3, downloads.list().length);
    }

    @Test
    public void theBinRestoresDeletesAndEmpties() throws Exception {
        File pic = picture("SC2.jpg", new byte[]{1, 2, 3});
        // All three memos are in the bin; the first one holds the picture.
        dao.insert(reminder("with picture", Uri.fromFile(pic).toString(), -1L, 0, true));
        Reminder restored = reminder("restored", "", -1L, 1, true);
        dao.insert(restored);
        dao.insert(reminder("emptied", "", -1L, 2, true));
        // With every memo in the bin the main list opens the bin itself.
        TrashActivity bin = open(MainActivityTest.launch(), TrashActivity.class).get();
        ViewGroup list = (ViewGroup) bin.findViewById(R.id.layout_trash);
        assertEquals(3, list.getChildCount());

        // A card is the badge's frame: the card itself, then the ✖ badge.
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        // After confirming, the row is gone and its picture file is deleted with it.
        confirmDelete();
        assertEquals(2, dao.count());
        assertFalse(pic.exists());
        assertEquals(2, list.getChildCount());
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(1, list.getChildCount());
        assertTrue(texts(list).contains("emptied"));
        // The cached entity is reloaded from the database to see the new bin flag.
        dao.refresh(restored);
        assertFalse(restored.getInTrash());
        // Back from the bin goes to settings.
        bin.onBackPressed();
        open(bin, SettingsActivity.class);

        // Put back in the bin so the next launch again opens the bin directly.
        restored.setInTrash(true);
        dao.update(restored);
        bin = open(MainActivityTest.launch(), TrashActivity.class).get();
        // Bar button 0 empties the bin after confirmation; with nothing left the bin starts a new
        // memo, memoId -1.
        bar(bin, 0).performClick();
        confirmDelete();
        assertEquals(0, dao.count());
        Intent edit = shadowOf(bin).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // Read through Number so the check holds whether the extra was put as an int or a long.
        assertEquals(-1L, ((Number) edit.getExtras().get("memoId")).longValue());
    }

    @Test
    public void welcomeShowsTheSwitchesAndContinuesToANewMemo() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // Only this app's service is enabled; the overlay permission is not granted in this test.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyService32_1.class.getName());
        // An empty database sends the launch to the welcome screen.
        WelcomeActivity welcome = open(MainActivityTest.launch(), WelcomeActivity.class).get();
        CompoundButton draw = (CompoundButton) welcome.findViewById(R.id.switch_permission_can_draw);
        CompoundButton service = (CompoundButton) welcome.findViewById(R.id.switch_permission_activity);
        assertFalse(draw.isChecked());
        assertTrue(service.isChecked());

        draw.performClick();
        Intent overlay = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Opened in this task, the screen answers when the user is back; the switch then shows
        // the real state and opens nothing again.
        assertEquals(0, overlay.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        shadowOf(welcome).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertFalse(draw.isChecked());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        service.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());

        // Bar button 0 continues to a new memo, marked as coming from the main list.
        bar(welcome, 0).performClick();
        Intent edit = shadowOf(welcome).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("fromMain", false));
        // Back does the same as continuing.
        welcome.onBackPressed();
        assertEquals(EditActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
