/*
 * Robolectric tests for the accessibility service that floats an icon over the launcher. setUp
 * registers a launcher activity and one other activity with the package manager, grants the
 * overlay permission and stores three reminders before the service is created. Each test feeds
 * window-change events through windowFrom, counts the views the service has added to the window
 * manager through overlays, and drives the icon with gesture. Settings are written with commit so
 * the service sees them at its next event, and saved positions and flags are read back from the
 * same preferences file.
 */
package com.talsavia.scsimplereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.melbero.Reminder;
import com.melbero.ReminderDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The floating icon over the home launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class MyService32_1Test {

    /**
     * HOME is registered below with a home intent filter and OTHER without one, so events from the
     * two stand for the launcher and for any other app.
     */
    private static final ComponentName HOME = new ComponentName("com.example.launcher", "com.example.launcher.Home");
    private static final ComponentName OTHER = new ComponentName("com.example.other", "com.example.other.Main");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service's settings file; tests write it with commit so each change is on disk before the
     * next event.
     */
    private final SharedPreferences prefs =
            app.getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS", Context.MODE_PRIVATE);
    private MyService32_1 service;

    static Reminder floating(String memo, int position, long start, long end) {
        // Only memo, position and the start and end times vary; every other argument is the same
        // for each reminder the tests store.
        return new Reminder(null, memo, "", -1L, -1, -1, 0xFF000000, 0xFFFFFF00, 22, position,
                -1, true, start, end, false, -1L);
    }

    @Before
    public void setUp() {
        // Registering HOME with ACTION_MAIN plus the HOME and DEFAULT categories makes a
        // home-intent query resolve to it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(HOME);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(HOME, home);
        pm.addActivityIfNotPresent(OTHER);
        // Reports the draw-over-other-apps permission as granted.
        ShadowSettings.setCanDrawOverlays(true);

        long now = System.currentTimeMillis();
        ReminderDao dao = UniversalFunctions.CallDatabase(app);
        // This window ended about 2.8 hours ago (now minus 10,000,000 ms), so it is expected to be
        // left out; the second spans now, and the third passes -1 for both ends, which the badge
        // count of 2 shows is taken as always in range.
        dao.insert(floating("outside", 0, now - 20000000L, now - 10000000L));
        dao.insert(floating("shown first", 1, now - 10000000L, now + 10000000L));
        dao.insert(floating("shown second", 2, -1L, -1L));
        // Created after the inserts, so the reminders are stored before the service's first event.
        service = Robolectric.buildService(MyService32_1.class).create().get();
    }

    private void windowFrom(ComponentName from) {
        // A window-state change naming the package and class in front, as the system would deliver
        // it.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(from.getPackageName());
        event.setClassName(from.getClassName());
        service.onAccessibilityEvent(event);
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists each view added and not yet removed, so its size is the number of icons
        // on screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** A touch gesture on the icon: down at 0,0, one move, up, msPerStep apart. */
    private void gesture(View icon, float dx, float dy, long msPerStep) {
        // The three events share down time t, so they form one gesture; 2000 ms per step makes a
        // slow drag, 400 px at 10 ms per step a fling of 40,000 px per second, and 50 ms with no
        // offset a tap.
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + msPerStep, MotionEvent.ACTION_MOVE, dx, dy, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 2 * msPerStep, MotionEvent.ACTION_UP, dx, dy, 0));
    }

    @Test
    public void showsOverTheLauncherOnlyWithACountBadge() {
        windowFrom(HOME);
        assertEquals(1, overlays().size());
        List<String> texts = MainActivityTest.texts(overlays().get(0));
        // The badge reads 2: the reminder inside its window and the one with no window, not the
        // one whose window has passed.
        assertTrue(texts.toString(), texts.contains("shown first") && texts.contains("2"));
        assertFalse(texts.contains("outside"));

        windowFrom(OTHER);
        assertEquals(0, overlays().size());

        // With alwaysShow set, an event from another app keeps the icon the launcher event added.
        prefs.edit().putBoolean("alwaysShow", true).commit();
        windowFrom(HOME);
        windowFrom(OTHER);
        assertEquals(1, overlays().size());
    }

    @Test
    public void aMoveIsSavedWhenTheIconGoesUnlessLocked() {
        windowFrom(HOME);
        // The start place, read from the layout params the service gave the window manager.
        int x = ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).x;
        int y = ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).y;
        gesture(overlays().get(0), 200, 300, 2000);
        // The new place is saved when the icon goes away, so the test leaves the launcher before
        // reading it back.
        windowFrom(OTHER);
        assertEquals(x + 200, prefs.getInt("floatPosX", 0));
        assertEquals(y + 300, prefs.getInt("floatPosY", 0));

        // With lockPosition set, a drag of -500 px leaves the saved x at its earlier value.
        prefs.edit().putBoolean("lockPosition", true).commit();
        windowFrom(HOME);
        gesture(overlays().get(0), -500, 100, 2000);
        windowFrom(OTHER);
        assertEquals(x + 200, prefs.getInt("floatPosX", 0));
    }

    @Test
    public void aFlingHidesTheIconUntilUnlockAndPutsItBackAtItsDefaultPlace() {
        windowFrom(HOME);
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        int x = place.x;
        int y = place.y;
        // 400 px in 10 ms per step is fast enough to count as a fling rather than a drag.
        gesture(overlays().get(0), 400, 0, 10);
        assertTrue(prefs.getBoolean("hiding", false));
        assertEquals(0, overlays().size());
        // Both coordinates in one string so a failure shows both; the fling's offset is not saved
        // as the new place.
        assertEquals(x + " " + y, prefs.getInt("floatPosX", 0) + " " + prefs.getInt("floatPosY", 0));
        windowFrom(HOME);
        // The hiding flag keeps the icon away even over the launcher.
        assertEquals(0, overlays().size());

        // The user-present broadcast, sent on unlock, ends the hiding; the next launcher event
        // shows the icon again at its start place.
        MyReceiverTest.deliver(new Intent(Intent.ACTION_USER_PRESENT));
        windowFrom(HOME);
        place = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        assertEquals(x + " " + y, place.x + " " + place.y);
    }

    @Test
    public void aTapOpensTheHomeDialog() {
        windowFrom(HOME);
        // No movement and a short press make a tap, which removes the icon and starts the home
        // dialog.
        gesture(overlays().get(0), 0, 0, 50);
        assertEquals(0, overlays().size());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeDialogActivity.class.getName(), next.getComponent().getClassName());
    }
}
