/*
 * Robolectric checks of the dialog that lists floating reminders. The first case stores reminders
 * through the DAO, builds the activity and reads its list. Only reminders whose float window
 * covers the present moment, or that float with no window at all, may appear, and they must appear
 * in position order. Tapping a row must start EditActivity for that reminder and close the dialog.
 * The second case follows the size button to FloatSizeSettingActivity and checks that pressing
 * back there only finishes that screen.
 */
package com.talsavia.scsimplereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.melbero.Reminder;
import com.melbero.ReminderDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The dialog a tap on the floating icon opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogActivityTest {

    @Test
    public void listsTheRemindersFloatingNowAndOpensThem() {
        long now = System.currentTimeMillis();
        ReminderDao dao = UniversalFunctions.CallDatabase(RuntimeEnvironment.getApplication());
        // The window opens about 2.8 hours from now (10000000 ms), so this reminder must be left
        // out of the list.
        dao.insert(MyService32_1Test.floating("later", 0, now + 10000000L, now + 20000000L));
        // Its window runs from 2.8 hours ago to 2.8 hours ahead, so it straddles the present and
        // must be listed first, at position 1.
        dao.insert(MyService32_1Test.floating("now", 1, now - 10000000L, now + 10000000L));
        // Start and end of -1 mark a float with no window. The object is kept so its id, read
        // after insert, can be matched against the edit intent.
        Reminder always = MyService32_1Test.floating("always", 2, -1L, -1L);
        dao.insert(always);
        // A plain reminder from the shared helper; the child count of two below shows it is not
        // listed.
        dao.insert(MainActivityTest.reminder("not floating", "", -1L, 3, false));

        HomeDialogActivity dialog = Robolectric.buildActivity(HomeDialogActivity.class).setup().get();
        ViewGroup list = (ViewGroup) dialog.findViewById(R.id.layout_home_dialog);
        // Two rows: "later" is outside its window and the plain reminder is excluded. The rows
        // follow positions 1 and 2.
        assertEquals(2, list.getChildCount());
        assertTrue(MainActivityTest.texts(list.getChildAt(0)).contains("now"));
        assertTrue(MainActivityTest.texts(list.getChildAt(1)).contains("always"));

        list.getChildAt(1).performClick();
        Intent edit = shadowOf(dialog).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The -1 default makes the check fail if the memoId extra is missing.
        assertEquals((long) always.getId(), edit.getLongExtra("memoId", -1));
        // The default is true, so this passes only when fromMain is present and false, marking an
        // editor opened from outside the main list.
        assertFalse(edit.getBooleanExtra("fromMain", true));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void theSizeButtonOpensFloatSizeWhoseBackJustCloses() {
        HomeDialogActivity dialog = Robolectric.buildActivity(HomeDialogActivity.class).setup().get();
        dialog.findViewById(R.id.btn_adjust_float_size).performClick();
        Intent size = shadowOf(dialog).getNextStartedActivity();
        assertEquals(FloatSizeSettingActivity.class.getName(), size.getComponent().getClassName());

        // Robolectric records the started intent but does not launch it, so the intent is fed into
        // a fresh build of the size screen.
        FloatSizeSettingActivity sizeScreen = Robolectric.buildActivity(FloatSizeSettingActivity.class, size).setup().get();
        sizeScreen.onBackPressed();
        assertTrue(sizeScreen.isFinishing());
        // Back on the size screen must not open another activity, such as a return to the dialog.
        assertNull(shadowOf(sizeScreen).getNextStartedActivity());
    }
}
