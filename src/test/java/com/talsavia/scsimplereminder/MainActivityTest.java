/*
 * Drives whichever activity the manifest names for the launcher, through the same MAIN/LAUNCHER
 * intent the home screen sends. It checks the card list built from stored reminders, the redirects
 * to the welcome and trash screens, and navigation from cards and the custom action bar. It also
 * covers drag reordering, the sort menu's renumbering of stored positions, and deletion through a
 * confirm dialog. The static helpers (launch, reminder, texts, images, bar, sortBy, positions,
 * touch, deleteFirst) are shared with the other test classes. Each expects the database, obtained
 * through UniversalFunctions.CallDatabase, to have been filled before launch() is called.
 */
package com.talsavia.scsimplereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melbero.Reminder;
import com.melbero.ReminderDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The start: the activity Android opens from the launcher, found through the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts whatever activity the manifest names for MAIN/LAUNCHER, as the home screen does. */
    static Activity launch() throws Exception {
        // The application context supplies both the package name and the package manager used to
        // resolve the launcher entry.
        Context context = RuntimeEnvironment.getApplication();
        // setPackage restricts the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher activity is required; zero or several fail here rather than
        // starting an arbitrary one.
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // The MAIN intent is passed in, so the activity sees the same starting intent as it would
        // from the home screen.
        return Robolectric.buildActivity(start, main).setup().get();
    }

    /**
     * Builds a reminder with fixed values for every constructor argument but memo, picture URI,
     * alarm time, position and trash flag. The first argument is null, and the tests read getId()
     * back after insert.
     */
    static Reminder reminder(String memo, String picUri, long alarm, int position, boolean inTrash) {
        return new Reminder(null, memo, picUri, alarm, -1, -1, 0xFF000000, 0xFFFFFF00, 22, position,
                -1, false, -1L, -1L, inTrash, -1L);
    }

    /** Every TextView text under the view, in drawing order. */
    static List<String> texts(View view) {
        // Walks the tree depth-first, children in index order. A TextView contributes its text and
        // stops the descent, since it is not a ViewGroup.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Same walk as texts, collecting each ImageView's drawable; the drawable may be null.
     */
    static List<Drawable> images(View view) {
        List<Drawable> out = new ArrayList<>();
        if (view instanceof ImageView) {
            out.add(((ImageView) view).getDrawable());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(images(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void showsTheCardsInPositionOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The three bytes do not form a valid image. The check below only counts the ImageView the
        // picture card holds.
        File pic = new File(context.getFilesDir(), "SC1.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[]{1, 2, 3});
        }
        ReminderDao dao = UniversalFunctions.CallDatabase(context);
        long alarm = System.currentTimeMillis();
        // Inserted before the position-1 reminder, so the card order can only come from positions,
        // not from insertion order.
        dao.insert(reminder("second memo", "", alarm, 2, false));
        dao.insert(reminder("first memo", Uri.fromFile(pic).toString(), -1L, 1, false));

        Activity activity = launch();
        assertTrue(activity instanceof MainActivity);
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.layout_main);
        assertEquals(2, list.getChildCount());

        List<String> first = texts(list.getChildAt(0));
        List<String> second = texts(list.getChildAt(1));
        assertTrue(first.toString(), first.contains("first memo"));
        assertTrue(second.toString(), second.contains("second memo"));
        // "✖" is the delete badge that every card carries.
        assertTrue(first.contains("✖") && second.contains("✖"));
        // The picture card holds an image view for the picture; the alarm card holds the chip,
        // a fifth of the screen wide.
        assertEquals(1, images(list.getChildAt(0)).size());
        Drawable chip = images(list.getChildAt(1)).get(0);
        // Integer division: a 1080-pixel-wide screen gives a chip 216 pixels wide.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 5, chip.getIntrinsicWidth());
    }

    @Test
    public void withNoRemindersOpensWelcome() throws Exception {
        Activity activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The main screen closes itself after handing off to the welcome screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withOnlyTrashedRemindersOpensTheBin() throws Exception {
        UniversalFunctions.CallDatabase(RuntimeEnvironment.getApplication())
                .insert(reminder("gone", "", -1L, -1, true));
        Activity activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrashActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The index-th button of the app's custom action bar. */
    static View bar(Activity activity, int index) {
        // The custom view's children are indexed by the tests: 0 opens a new memo, 1 is the sort
        // button and 2 opens the settings.
        return ((ViewGroup) ((AppCompatActivity) activity).getSupportActionBar().getCustomView()).getChildAt(index);
    }

    @Test
    public void cardsShowPictureOnlyMemosFloatBadgesAndOpenTheirScreens() throws Exception {
        ReminderDao dao = UniversalFunctions.CallDatabase(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // The file URI points at a picture that does not exist, and the memo text is empty, so the
        // card may draw neither memo text nor a time.
        Reminder picture = reminder("", "file:///nowhere/SC1.jpg", -1L, 0, false);
        dao.insert(picture);
        dao.insert(MyService32_1Test.floating("always", 1, -1L, -1L));
        // A float window of one day either side of now (86400000 ms).
        dao.insert(MyService32_1Test.floating("now", 2, now - 86400000L, now + 86400000L));

        Activity activity = launch();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.layout_main);
        // No memo text and no memo time: only the delete badge draws text.
        assertEquals("[✖]", texts(list.getChildAt(0)).toString());
        // A floating reminder with no window shows its memo, the badge and a "📃" marker with no
        // range after it.
        assertEquals("[always, ✖, 📃]", texts(list.getChildAt(1)).toString());
        List<String> range = texts(list.getChildAt(2));
        // With a window, the third text starts with "📃" and joins start and end with " - ".
        assertTrue(range.toString(), range.get(2).startsWith("📃") && range.get(2).contains(" - "));

        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals((long) picture.getId(), edit.getLongExtra("memoId", 0));
        // The false default means the extra must be present and true for a card opened from the
        // main list.
        assertTrue(edit.getBooleanExtra("fromMain", false));

        bar(activity, 2).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The second launched activity is not kept, so its started intent is read from the
        // application's record instead.
        bar(launch(), 0).performClick();
        edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // memoId -1 asks the editor for a new memo; the 0 default keeps a missing extra from
        // passing.
        assertEquals(-1L, edit.getLongExtra("memoId", 0));
    }

    /** Picks a sort from the Sort button's popup menu. */
    static void sortBy(Activity activity, int item) {
        // Clicking Sort shows a popup menu. Its listener is then called directly with the chosen
        // item, as a tap on that entry would do.
        bar(activity, 1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** The stored Position of each memo not in the trash. */
    static Map<String, Integer> positions() {
        // A TreeMap orders entries by memo text, so toString gives a stable string such as "{a=0,
        // b=1}". Duplicate memo texts would overwrite each other.
        Map<String, Integer> out = new TreeMap<>();
        for (Reminder r : UniversalFunctions.CallDatabase(RuntimeEnvironment.getApplication()).queryBuilder()
                .where(ReminderDao.Properties.InTrash.eq(false)).list()) {
            out.put(r.getMemo(), r.getPosition());
        }
        return out;
    }

    static void touch(View view, int action, float y) {
        // The event is placed at x=10 with the given y, with down and event times of 0. Idling the
        // main looper then runs any work the touch posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragSwapsCardsAndTheOrderSurvivesARestart() throws Exception {
        ReminderDao dao = UniversalFunctions.CallDatabase(RuntimeEnvironment.getApplication());
        // Positions 5, 7 and 9 leave gaps; entering drag mode must renumber them to 0, 1 and 2.
        dao.insert(reminder("a", "", -1L, 5, false));
        dao.insert(reminder("b", "", -1L, 7, false));
        dao.insert(reminder("c", "", -1L, 9, false));
        Activity activity = launch();
        sortBy(activity, R.id.menu_sort_drag);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{a=0, b=1, c=2}", positions().toString());
        TextView sort = (TextView) bar(activity, 1);
        // In drag mode the sort button's label switches to the finish string.
        assertEquals(activity.getString(R.string.sort_finish), sort.getText().toString());

        ViewGroup list = (ViewGroup) activity.findViewById(R.id.layout_main);
        View a = list.getChildAt(0);
        // In drag mode cards stop being clickable, so a touch cannot open the editor.
        assertFalse(a.isClickable());
        touch(a, MotionEvent.ACTION_DOWN, 5);
        // Dragging card a down by the height of card b moves it over b.
        touch(a, MotionEvent.ACTION_MOVE, 5 + list.getChildAt(1).getHeight());
        touch(a, MotionEvent.ACTION_UP, 5 + list.getChildAt(1).getHeight());
        // The swap is stored at once, before drag mode ends.
        assertEquals("{a=1, b=0, c=2}", positions().toString());

        // A second click on the same button leaves drag mode and restores its label.
        sort.performClick();
        assertEquals(activity.getString(R.string.sort), sort.getText().toString());
        // The live list now shows b first.
        assertEquals("[b, ✖]", texts(list.getChildAt(0)).toString());
        // A fresh launch rebuilds the list from the database, proving the new order was saved.
        list = (ViewGroup) launch().findViewById(R.id.layout_main);
        assertEquals("[b, a, c]", "[" + texts(list.getChildAt(0)).get(0) + ", "
                + texts(list.getChildAt(1)).get(0) + ", " + texts(list.getChildAt(2)).get(0) + "]");
    }

    static Reminder sortable(String memo, long alarm, int memoColor, int textColor, boolean floats, long start) {
        // All start at position 9, so every order below comes from the sort itself.
        Reminder r = reminder(memo, "", alarm, 9, false);
        r.setMemoColor(memoColor);
        r.setTextColor(textColor);
        r.setShowFloat(floats);
        r.setFloatStartTimeInMillis(start);
        return r;
    }

    @Test
    public void menuSortsRenumberThePositions() throws Exception {
        ReminderDao dao = UniversalFunctions.CallDatabase(RuntimeEnvironment.getApplication());
        // Alarm, memo colour, text colour, floating flag and float start per memo: p
        // 300/2/1/yes/20, q 100/1/5/no, r 200/2/0/yes/10, s 400/0/0/no.
        dao.insert(sortable("p", 300, 2, 1, true, 20));
        dao.insert(sortable("q", 100, 1, 5, false, -1));
        dao.insert(sortable("r", 200, 2, 0, true, 10));
        dao.insert(sortable("s", 400, 0, 0, false, -1));
        Activity activity = launch();

        sortBy(activity, R.id.menu_sort_time);
        // By alarm ascending: q 100, r 200, p 300, s 400.
        assertEquals("{p=2, q=0, r=1, s=3}", positions().toString());
        sortBy(activity, R.id.menu_sort_time_reverse);
        assertEquals("{p=1, q=3, r=2, s=0}", positions().toString());
        sortBy(activity, R.id.menu_sort_color);
        // By memo colour, then text colour: s (0) is 0, q (1) is 1, r (2, 0) is 2 and p (2, 1) is
        // 3.
        assertEquals("{p=3, q=1, r=2, s=0}", positions().toString());
        // Floating reminders first by float start, then the rest in any order.
        sortBy(activity, R.id.menu_sort_float_time);
        Map<String, Integer> pos = positions();
        // r starts floating at 10 and p at 20, so r is 0 and p is 1. q and s take 2 and 3 in
        // either order, so their sum is checked as 5.
        assertEquals("1 0 5", pos.get("p") + " " + pos.get("r") + " " + (pos.get("q") + pos.get("s")));
        sortBy(activity, R.id.menu_sort_float_time_reverse);
        pos = positions();
        assertEquals("0 1 5", pos.get("p") + " " + pos.get("r") + " " + (pos.get("q") + pos.get("s")));

        // New-old and old-new renumber all of them by id.
        sortBy(activity, R.id.menu_sort_time);
        sortBy(activity, R.id.menu_sort_new_old);
        // Ids grow in insertion order p, q, r, s, so newest first gives s 0, r 1, q 2 and p 3.
        assertEquals("{p=3, q=2, r=1, s=0}", positions().toString());
        sortBy(activity, R.id.menu_sort_old_new);
        assertEquals("{p=0, q=1, r=2, s=3}", positions().toString());
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.layout_main);
        // Sorting renumbers but neither drops nor duplicates any card.
        assertEquals(4, list.getChildCount());
    }

    /** Taps the delete badge of the first card and answers the confirm dialog. */
    static void deleteFirst(ViewGroup list, int answer) {
        ViewGroup card = (ViewGroup) list.getChildAt(0);
        // Child 1 of the card is the delete badge, which asks for confirmation before doing
        // anything.
        card.getChildAt(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(answer).performClick();
        // The positive answer's work may be posted, so the looper is idled before the caller
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDeleteBadgeTrashesAfterConfirmingAndCancelsTheAlarm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReminderDao dao = UniversalFunctions.CallDatabase(context);
        // An alarm an hour ahead, a recurrence and widget id 7 give the deletion non-default
        // values to reset.
        Reminder first = reminder("first", "", System.currentTimeMillis() + 3600000L, 0, false);
        first.setRecurOption(1);
        first.setRecurInterval(2);
        first.setAppWidgetId(7);
        dao.insert(first);
        dao.insert(reminder("second", "", -1L, 1, false));
        // The reboot receiver sets the alarm of every pending reminder.
        MyReceiverTest.deliver(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        Activity activity = launch();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.layout_main);
        // The negative answer leaves both cards and their positions untouched.
        deleteFirst(list, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getChildCount());
        assertEquals("{first=0, second=1}", positions().toString());

        deleteFirst(list, DialogInterface.BUTTON_POSITIVE);
        Reminder gone = UniversalFunctions.CallDatabase(context).load(first.getId());
        assertTrue(gone.getInTrash());
        // Trashing resets all five fields to -1: next alarm, recur option, recur interval,
        // position and widget id.
        assertEquals("-1 -1 -1 -1 -1", gone.getNextAlarmTimeInMillis() + " " + gone.getRecurOption() + " "
                + gone.getRecurInterval() + " " + gone.getPosition() + " " + gone.getAppWidgetId());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the widget update, so a home-screen widget can redraw without
        // the trashed memo.
        assertEquals("com.talsavia.UPDATEWIDGET", sent.get(sent.size() - 1).getAction());
        assertEquals(1, list.getChildCount());
        assertEquals("[second, ✖]", texts(list.getChildAt(0)).toString());

        // Deleting the last visible reminder leaves only trashed ones, so the main screen opens
        // the trash.
        deleteFirst(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals(TrashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
