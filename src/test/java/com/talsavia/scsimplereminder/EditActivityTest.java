/*
 * Drives the memo editor, the colour screen and the time screen under Robolectric, checking what
 * each screen shows, what lands in the reminder table and which screen comes next. Each hop takes
 * the Intent the last screen started, through next or forResult, and open insists it targets the
 * expected class before building the activity, so routing and extras are tested on the way. All
 * screens share the app's database, which the tests read back through only, and the settings file
 * that holds the remembered colours. Helpers such as pick, answer and pickHue press buttons on the
 * time screen and on dialogs, idling the main looper where the screen posts work.
 */
package com.talsavia.scsimplereminder;

import static com.talsavia.scsimplereminder.MainActivityTest.bar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melbero.Reminder;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The memo editor and the colour and time screens it leads through, each opened with
 * the Intent the screen before it started.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * -1 opens the editor on a new memo; fromMain true is the flag assertBackInEditor later
     * expects to see carried through.
     */
    private static Intent memo(long id) {
        return new Intent(app(), EditActivity.class).putExtra("memoId", id).putExtra("fromMain", true);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views are laid out and
        // filled from the database before the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static EditActivity edit(Intent intent) {
        return open(EditActivity.class, intent);
    }

    private static Reminder only() {
        // Fails unless the table holds exactly one row, which is why each test works on a single
        // memo.
        List<Reminder> rows = UniversalFunctions.CallDatabase(app()).loadAll();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static Intent next(Activity activity) {
        // Each call removes the intent it returns, so a second call gives the following started
        // activity or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T> List<T> views(View view, Class<T> type) {
        // Walks the tree depth first with the root included, parents before children, so get(0) is
        // the first such view in layout order.
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear zeroes seconds and milliseconds; months count from 0, so at(2030, 5, 2, 10, 30) is
        // 2 June 2030 at 10:30.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c;
    }

    /** The time screen keeps the current seconds, so times are compared to the minute. */
    private static void assertMinute(Calendar expected, long actual) {
        // Both sides become whole minutes since the epoch, so 10:30:00 and 10:30:59 on the same
        // day compare equal.
        assertEquals(expected.getTimeInMillis() / 60000, actual / 60000);
    }

    /** Opens the time screen, sets its picker to when (unless null), presses the labelled button. */
    private static Intent pick(Intent toTimeScreen, Calendar when, String label) {
        TimeSelectActivity select = open(TimeSelectActivity.class, toTimeScreen);
        View root = select.getWindow().getDecorView();
        if (when != null) {
            views(root, DatePicker.class).get(0).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
                    when.get(Calendar.DAY_OF_MONTH));
            views(root, TimePicker.class).get(0).setHour(when.get(Calendar.HOUR_OF_DAY));
            views(root, TimePicker.class).get(0).setMinute(when.get(Calendar.MINUTE));
        }
        for (Button b : views(root, Button.class)) {
            // Buttons are matched by their shown text, so the labels passed in are the time
            // screen's button texts in the test locale.
            if (b.getText().toString().equals(label)) {
                b.performClick();
            }
        }
        // Either button closes the time screen; the intent it started is what the caller opens
        // next.
        assertTrue(select.isFinishing());
        return next(select);
    }

    private static Intent forResult(Activity activity) {
        // Reads the queue of activities started for a result, which is separate from the one next
        // reads.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String shown(Calendar c) {
        // The date pattern the editor's time buttons are compared against.
        return new SimpleDateFormat("MMdd/HHmm", Locale.getDefault()).format(c.getTime());
    }

    private static EditText text(EditActivity edit) {
        return (EditText) edit.findViewById(R.id.edit_memo);
    }

    private static void turn(Activity activity, int switchId, boolean on) {
        ((Switch) activity.findViewById(switchId)).setChecked(on);
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs what the click posted to the main thread before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float sp(int size) {
        // The pixel size an sp value has on the test display, for comparing with getTextSize.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app().getResources().getDisplayMetrics());
    }

    @Test
    public void writesEditsDeletesAndRemembersTheLastLook() {
        // Pressing bar(edit, 0) on an empty new memo stores nothing.
        EditActivity edit = edit(memo(-1));
        bar(edit, 0).performClick();
        assertEquals(0, UniversalFunctions.CallDatabase(app()).count());

        edit = edit(memo(-1));
        text(edit).setText("milk");
        edit.findViewById(R.id.color3).performClick();
        bar(edit, 2).performClick();
        SeekBar size = (SeekBar) edit.findViewById(R.id.seekbar_txt_size);
        assertEquals(View.VISIBLE, size.getVisibility());
        size.setProgress(30);
        // Moving the size bar resizes the text at once, before anything is stored.
        assertEquals(sp(30), text(edit).getTextSize(), 0.01);
        bar(edit, 0).performClick();
        Reminder r = only();
        assertEquals("milk", r.getMemo());
        // The colour pair comes from the preset box color3 that was pressed.
        assertEquals(-1352152, (int) r.getTextColor());
        assertEquals(-3357255, (int) r.getMemoColor());
        assertEquals(30, (int) r.getTextSize());
        assertTrue(r.getShowFloat());
        // Leaving an editor opened with fromMain true leads to MainActivity.
        assertEquals(MainActivity.class.getName(), next(edit).getComponent().getClassName());

        // A new memo starts with the colour and text size of the last one stored.
        edit = edit(memo(-1));
        assertEquals(-1352152, text(edit).getCurrentTextColor());
        assertEquals(sp(30), text(edit).getTextSize(), 0.01);

        edit = edit(memo(r.getId()));
        assertEquals("milk", text(edit).getText().toString());
        assertEquals(-1352152, text(edit).getCurrentTextColor());
        text(edit).setText("milk and eggs");
        edit.findViewById(R.id.color5).performClick();
        // Back also stores the edits, including the new colour box.
        edit.onBackPressed();
        assertEquals("milk and eggs", only().getMemo());
        assertEquals(-5303718, (int) only().getTextColor());
        assertEquals(-4355172, (int) only().getMemoColor());

        edit = edit(memo(r.getId()));
        text(edit).setText("kept");
        bar(edit, 1).performClick();
        // Refusing the delete still stores the edited text and keeps the memo out of the trash.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("kept", only().getMemo());
        assertFalse(only().getInTrash());

        edit = edit(memo(r.getId()));
        bar(edit, 1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Confirming moves the memo to the trash; the row stays, so only still finds it.
        assertTrue(only().getInTrash());
    }

    @Test
    public void theFloatPeriodIsPickedOnTheTimeScreenAndStoredForward() {
        UniversalFunctions.CallDatabase(app()).insert(MainActivityTest.reminder("float", "", -1L, 0, false));
        long id = only().getId();
        EditActivity edit = edit(memo(id));
        View period = edit.findViewById(R.id.layout_float_set);
        // The float period row is hidden until the float switch is turned on.
        assertEquals(View.GONE, period.getVisibility());
        turn(edit, R.id.switch_show_float, true);
        assertEquals(View.VISIBLE, period.getVisibility());

        edit.findViewById(R.id.btn_show_from).performClick();
        Calendar late = at(2030, 5, 2, 10, 30);
        // The start is picked later than the end on purpose.
        edit = edit(pick(next(edit), late, "OK"));
        assertEquals(shown(late), label(edit, R.id.btn_show_from));
        // Back from the time screen, the row already has showFloat set before the editor stores
        // anything.
        assertTrue(only().getShowFloat());

        edit.findViewById(R.id.btn_show_to).performClick();
        Calendar early = at(2030, 5, 1, 8, 15);
        edit = edit(pick(next(edit), early, "OK"));
        assertEquals(shown(early), label(edit, R.id.btn_show_to));
        bar(edit, 0).performClick();
        // The backwards period is stored swapped: start early, end late.
        assertMinute(early, only().getFloatStartTimeInMillis());
        assertMinute(late, only().getFloatEndTimeInMillis());

        edit = edit(memo(id));
        turn(edit, R.id.switch_show_float, false);
        bar(edit, 0).performClick();
        assertFalse(only().getShowFloat());
        // Turning float off stores -1 for both times.
        assertEquals(-1L, (long) only().getFloatStartTimeInMillis());
        assertEquals(-1L, (long) only().getFloatEndTimeInMillis());
    }

    @Test
    public void theAlarmIsPickedScheduledRecurringAndCancelled() {
        EditActivity edit = edit(memo(-1));
        turn(edit, R.id.switch_set_alarm, true);
        // With neither text nor picture, turning the alarm on only shows a toast and opens no time
        // screen.
        assertEquals(app().getString(R.string.enter_text_or_pic), ShadowToast.getTextOfLatestToast());
        assertNull(next(edit));

        edit = edit(memo(-1));
        text(edit).setText("call mum");
        turn(edit, R.id.switch_set_alarm, true);
        Calendar soon = Calendar.getInstance();
        // One day ahead keeps the alarm in the future.
        soon.add(Calendar.DAY_OF_MONTH, 1);
        edit = edit(pick(next(edit), soon, "OK"));
        assertEquals(shown(soon), label(edit, R.id.btn_alarm_time));

        edit.findViewById(R.id.btn_recur_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_recur)).setSelection(1);
        // Idling lets the spinner report its new selection before the interval is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.edit_recur)).setText("2");
        dialog.findViewById(R.id.btn_recur_ok).performClick();
        // Choice 1 shows as weekly with the interval after a colon and is stored as recurOption 1.
        assertEquals(app().getString(R.string.weekly) + ":2", label(edit, R.id.btn_recur_set));
        bar(edit, 0).performClick();
        Reminder r = only();
        assertMinute(soon, r.getNextAlarmTimeInMillis());
        assertEquals(1, (int) r.getRecurOption());
        assertEquals(2, (int) r.getRecurInterval());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm set = alarms.getNextScheduledAlarm();
        // The scheduled alarm fires at the stored time and its intent carries the memo id.
        assertEquals((long) r.getNextAlarmTimeInMillis(), set.getTriggerAtMs());
        assertEquals((long) r.getId(), shadowOf(set.operation).getSavedIntent().getLongExtra("memoId", -1));

        edit = edit(memo(r.getId()));
        edit.findViewById(R.id.btn_recur_set).performClick();
        // Cancel in the repeat dialog stores -1 for both repeat fields.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_recur_cancel).performClick();
        bar(edit, 0).performClick();
        assertEquals(-1, (int) only().getRecurOption());
        assertEquals(-1, (int) only().getRecurInterval());

        edit = edit(memo(r.getId()));
        // Reopening the editor keeps a single scheduled alarm; turning the switch off removes it.
        assertEquals(1, alarms.getScheduledAlarms().size());
        turn(edit, R.id.switch_set_alarm, false);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aPictureIsPermittedPickedCroppedShownAndRemoved() throws Exception {
        EditActivity edit = edit(memo(-1));
        text(edit).setText("photo");
        bar(edit, 3).performClick();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without the storage permission the picture button first asks for it.
        assertEquals(storage[0], shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, forResult(edit).getAction());
        // A refusal shows a toast and starts nothing; a grant goes on to the content picker.
        edit.onRequestPermissionsResult(66, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.pic_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        edit.onRequestPermissionsResult(66, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, forResult(edit).getAction());

        // With the permission already held, the button goes straight to the picker.
        shadowOf(app()).grantPermissions(storage);
        bar(edit, 3).performClick();
        Intent pick = forResult(edit);
        Intent picked = new Intent().setData(Uri.parse("content://media/1"));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked);
        // A picked image is passed on to the crop screen.
        Intent crop = forResult(edit);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // A cancelled crop leaves the picture hidden.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, edit.findViewById(R.id.img_memo).getVisibility());

        bar(edit, 3).performClick();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked);
        crop = forResult(edit);
        // The crop output is a file in the app's files directory; the test creates it because no
        // crop really runs.
        Uri destination = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(destination.getPath());
        assertEquals(app().getFilesDir(), file.getParentFile());
        assertTrue(file.createNewFile());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img_memo).getVisibility());
        bar(edit, 0).performClick();
        // The stored picture URI is the crop destination.
        assertEquals(destination.toString(), only().getPicUri());

        edit = edit(memo(only().getId()));
        // With a picture set, the same button asks to remove it; confirming deletes the file,
        // hides the image and clears the stored URI.
        bar(edit, 3).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, edit.findViewById(R.id.img_memo).getVisibility());
        assertFalse(file.exists());
        bar(edit, 0).performClick();
        assertEquals("", only().getPicUri());
    }

    /** Opens a colour dialog, touches its hue bar at the given share of its height, presses OK. */
    private static int pickHue(ColorSelectActivity select, int button, float share) {
        select.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View hue = dialog.findViewById(R.id.ambilwarna_viewHue);
        // The touch lands at x 1 and at share times the bar's measured height, so 0.5 on a 200
        // pixel bar touches y 100; the swatch is read before OK closes the dialog.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() * share, 0));
        int color = ((ColorDrawable) dialog.findViewById(R.id.ambilwarna_newColor).getBackground()).getColor();
        answer(AlertDialog.BUTTON_POSITIVE);
        return color;
    }

    @Test
    public void customColoursGoIntoTheMemoAndTheChosenBoxUnlessCancelled() {
        SharedPreferences prefs = app().getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS", 0);
        EditActivity edit = edit(memo(-1));
        text(edit).setText("paint");
        // color2 becomes the chosen box; color8 then stores the memo and opens the colour screen
        // for that box.
        edit.findViewById(R.id.color2).performClick();
        edit.findViewById(R.id.color8).performClick();
        long id = only().getId();
        Intent toColors = next(edit);
        assertEquals(id, toColors.getLongExtra("memoId", -1));
        assertEquals(R.id.color2, toColors.getIntExtra("boxId", -1));

        ColorSelectActivity select = open(ColorSelectActivity.class, toColors);
        int text = pickHue(select, R.id.btn_textColor, 0.5f);
        int memo = pickHue(select, R.id.btn_memoColor, 0.25f);
        ImageView preview = (ImageView) select.findViewById(R.id.img_edit_color);
        // The preview is drawn in the memo colour just picked.
        assertEquals(memo, ((ShapeDrawable) preview.getDrawable()).getPaint().getColor());
        // bar(select, 0) stores both colours in the memo and in the settings under the box's keys.
        bar(select, 0).performClick();
        assertEquals(text, (int) only().getTextColor());
        assertEquals(memo, (int) only().getMemoColor());
        assertEquals(text, prefs.getInt("txtCol2", 0));
        assertEquals(memo, prefs.getInt("bkCol2", 0));

        edit = edit(next(select));
        assertEquals(text, text(edit).getCurrentTextColor());
        edit.findViewById(R.id.color8).performClick();
        select = open(ColorSelectActivity.class, next(edit));
        pickHue(select, R.id.btn_memoColor, 0.75f);
        // bar(select, 1) leaves the memo and the box colours as they were and still returns to the
        // editor with the memo id.
        bar(select, 1).performClick();
        assertEquals(memo, (int) only().getMemoColor());
        assertEquals(memo, prefs.getInt("bkCol2", 0));
        assertEquals(id, next(select).getLongExtra("memoId", -1));
    }

    private static Intent timeFor(long id, int clickedId) {
        // clickedId names the editor button, and so the field, that the time screen sets.
        return new Intent(app(), TimeSelectActivity.class)
                .putExtra("memoId", id).putExtra("fromMain", true).putExtra("clickedId", clickedId);
    }

    private static void assertBackInEditor(Intent next, long id) {
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getLongExtra("memoId", -1));
        assertTrue(next.getBooleanExtra("fromMain", false));
    }

    @Test
    public void theTimeScreenStartsOnTheStoredTimeOrNowAndSetsTheNamedField() {
        Calendar alarm = at(2031, 1, 3, 4, 5);
        UniversalFunctions.CallDatabase(app()).insert(MainActivityTest.reminder("timed", "", alarm.getTimeInMillis(), 0, false));
        long id = only().getId();
        // With the picker untouched, OK keeps the stored alarm time and goes back to the editor.
        assertBackInEditor(pick(timeFor(id, R.id.btn_alarm_time), null, "OK"), id);
        assertMinute(alarm, only().getNextAlarmTimeInMillis());
        pick(timeFor(id, R.id.btn_show_from), null, "OK");
        // This field opened on the current time, so the stored start is within a minute of the
        // test clock.
        assertEquals(System.currentTimeMillis(), only().getFloatStartTimeInMillis(), 60000);

        Calendar end = at(2031, 3, 4, 20, 45);
        pick(timeFor(id, R.id.btn_show_to), end, "OK");
        assertMinute(end, only().getFloatEndTimeInMillis());
        // Setting one field leaves the others unchanged.
        assertMinute(alarm, only().getNextAlarmTimeInMillis());

        // Cancel stores nothing, even with a new time on the picker, and still returns to the
        // editor.
        assertBackInEditor(pick(timeFor(id, R.id.btn_alarm_time), at(2032, 0, 1, 1, 1), "Cancel"), id);
        TimeSelectActivity select = open(TimeSelectActivity.class, timeFor(id, R.id.btn_show_to));
        // Back acts like Cancel: it returns to the editor and stores nothing.
        select.onBackPressed();
        assertBackInEditor(next(select), id);
        assertMinute(alarm, only().getNextAlarmTimeInMillis());
        assertMinute(end, only().getFloatEndTimeInMillis());
    }
}
