/*
 * Covers MyReceiver's handling of an alarm and of a reboot. An alarm intent names a reminder by
 * id. The receiver posts a notification under that id, with sound, vibration and picture taken
 * from the settings preferences and the reminder. It then moves a recurring reminder's next alarm
 * on from its old time, or clears a one-off, and asks the widget to redraw only for a widget-bound
 * reminder. The boot broadcast schedules one RTC_WAKEUP alarm per pending reminder. The static
 * deliver and picture helpers are used by the other test classes.
 */
package com.talsavia.scsimplereminder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import com.melbero.Reminder;
import com.melbero.ReminderDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * An alarm going off, and the alarms set again after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ReminderDao dao = UniversalFunctions.CallDatabase(app);
    private final SharedPreferences prefs =
            app.getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS", Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /** Sends the broadcast to whichever receivers the manifest names for it, and lets them run. */
    static void deliver(Intent intent) {
        // sendBroadcast only queues delivery to the receivers that match; idling the main looper
        // runs them before returning.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 7x5 PNG in the files dir, as the editor's crop leaves it; returns its URI. */
    static String picture(Context context) throws Exception {
        // The name ends in .jpg but the content is PNG; only the decoded width of 7 is checked.
        File pic = new File(context.getFilesDir(), "SC7x5.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(pic).toString();
    }

    /**
     * Every stored reminder sits at position 0 with interval 2, so a recurrence skips two units.
     */
    private Reminder stored(String memo, String pic, long alarm, int recurOption, int appWidgetId) {
        Reminder r = MainActivityTest.reminder(memo, pic, alarm, 0, false);
        r.setRecurOption(recurOption);
        r.setRecurInterval(2);
        r.setAppWidgetId(appWidgetId);
        dao.insert(r);
        return r;
    }

    private long alarmTime(Reminder r) {
        // Refresh rereads the row, since the receiver updates its own copy.
        dao.refresh(r);
        return r.getNextAlarmTimeInMillis();
    }

    private Notification ring(Reminder r) {
        deliver(new Intent(app, MyReceiver.class).setAction("com.talsavia.ALARM").putExtra("memoId", (long) r.getId()));
        // The notification is looked up under the reminder id cast to int.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) (long) r.getId());
    }

    /**
     * Calendar months count from zero, so (2030, 0, 15) is 15 January 2030 at 09:30:00.000 local
     * time.
     */
    private static long at(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, 9, 30, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private long updateWidgetBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.talsavia.UPDATEWIDGET".equals(i.getAction())).count();
    }

    @Test
    public void anAlarmNotifiesAndMovesTheReminderOn() throws Exception {
        // Granted at install, as the manifest asks.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
        // Recur option -1 means a one-off, and widget id -1 means it is on no widget.
        Reminder once = stored("once", picture(app), at(2030, 0, 15), -1, -1);
        Notification n = ring(once);
        assertEquals("once", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.from_sc), n.extras.getString(Notification.EXTRA_TEXT));
        // With no soundUri stored, the default notification sound is used.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
        // Vibration is off unless the vibrate preference is set.
        assertNull(n.vibrate);
        assertEquals(7, n.getLargeIcon().getBitmap().getWidth());
        // A one-off's alarm is cleared to -1, nothing is rescheduled, and no widget update is sent
        // for an unbound reminder.
        assertEquals(-1L, alarmTime(once));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, updateWidgetBroadcasts());
        // Sending the content intent must open the editor for this reminder.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals((long) once.getId(), tap.getLongExtra("memoId", -1));

        // Daily, weekly, monthly and yearly, every 2, from their old time; the widget one redraws.
        prefs.edit().putString("soundUri", "").putBoolean("vibrate", true).commit();
        // From 15 January 2030, with interval 2: daily gives 17 January, weekly 14 days on gives
        // 29 January, monthly gives 15 March (month 2) and yearly gives 2032.
        long[] next = {at(2030, 0, 17), at(2030, 0, 29), at(2030, 2, 15), at(2032, 0, 15)};
        for (int option = 0; option < 4; option++) {
            // Only the yearly reminder, option 3, is bound to a widget (id 5).
            Reminder r = stored("every " + option, "", at(2030, 0, 15), option, option == 3 ? 5 : -1);
            n = ring(r);
            assertNull(n.sound);
            assertArrayEquals(new long[]{1000, 1000, 1000, 1000, 1000}, n.vibrate);
            // A reminder with no picture gives no large icon.
            assertNull(n.getLargeIcon());
            assertEquals(next[option], alarmTime(r));
            // getNextScheduledAlarm, unlike peek, removes the alarm from the shadow's list, so
            // each round reads the one it just set.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(next[option], alarm.triggerAtTime);
            // The alarm's PendingIntent carries the memo id, so the receiver can find the reminder
            // when it fires.
            assertEquals((long) r.getId(), shadowOf(alarm.operation).getSavedIntent().getLongExtra("memoId", -1));
        }
        // Of the four recurring reminders only the widget-bound one triggers a redraw.
        assertEquals(1, updateWidgetBroadcasts());

        prefs.edit().putString("soundUri", "content://media/internal/audio/media/7").commit();
        // A stored content URI becomes the notification sound as given.
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), ring(once).sound);
    }

    @Test
    public void bootSetsTheAlarmOfEachPendingReminderAgain() {
        // The trashed reminder and the one with no time (-1) must both be skipped, leaving one
        // alarm.
        long time = System.currentTimeMillis() + 3600000L;
        Reminder pending = stored("pending", "", time, -1, -1);
        dao.insert(MainActivityTest.reminder("trashed", "", time, 1, true));
        dao.insert(MainActivityTest.reminder("no time", "", -1L, 2, false));
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(time, alarm.triggerAtTime);
        // Firing the alarm runs the receiver, and idling lets it post the notification for the
        // pending reminder.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pending", shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification((int) (long) pending.getId()).extras.getString(Notification.EXTRA_TITLE));
    }
}
