/*
 * Handles alarm, boot and unlock broadcasts for reminders stored through ReminderDao. On boot it
 * schedules again a wake-up alarm for each non-trashed reminder that holds a pending time. When an
 * alarm fires, it posts a notification for the reminder named by the memoId extra, then advances
 * or clears that reminder's next time and schedules the following alarm. It also asks
 * MyAppWidgetProvider to refresh when the reminder is bound to a widget. Unlocking clears the
 * shared "hiding" preference that MyService32_1 checks before showing its floating icon.
 */
package com.talsavia.scsimplereminder;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.PermissionChecker;

import com.melbero.Reminder;
import com.melbero.ReminderDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Calendar;
import java.util.List;

public class MyReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of each onReceive; setAlarm and the widget broadcast depend on it.
	 */
	private Context mContext;
	/**
	 * Static application context, also written by MyAppWidgetProvider and MyService32_1 before
	 * they open the database.
	 */
	public static Context contextOfApplication = null;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

		contextOfApplication = context.getApplicationContext();

		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			SharedPreferences sharedPref = context
					.getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPref.edit();
			// Clearing this flag lets the floating icon appear again after it was flung away.
			edit.putBoolean("hiding", false);
			edit.apply();
		}

		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
				|| (intent.getAction().equals("com.talsavia.ALARM"))) {
			ReminderDao dao = UniversalFunctions.CallDatabase(context);
			
			if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
				// reset all alarm
				List<Reminder> list = dao.queryBuilder()
						.where(ReminderDao.Properties.NextAlarmTimeInMillis.notEq(-1),
								ReminderDao.Properties.InTrash.eq(false))
						.list();
				// Alarms registered with AlarmManager do not survive a reboot, so each reminder
				// that still holds a time is scheduled again; times already in the past fire right
				// away.
				if (list.size() != 0) {
					for (int i = 0; i < list.size(); i++) {
						Reminder er = list.get(i);
						setAlarm(er);
					}
				}
			}

			if ((intent.getAction().equals("com.talsavia.ALARM"))) {

				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				// A partial wake lock keeps the CPU running while the notification is built and
				// the database is updated; the release below repeats the same version and
				// permission test as the acquire.
				PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"tag");
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					wakeLock.acquire();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& PermissionChecker.checkSelfPermission(
									context.getApplicationContext(), Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
						wakeLock.acquire();
					}
				}

				// The image loader is set up here so the reminder picture can be loaded
				// synchronously as the large icon.
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						context).build();
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
						config);

				com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
						.getInstance();

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).build();

				SharedPreferences sharedPref = context
						.getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS", Context.MODE_PRIVATE);
				// A missing preference falls back to the default notification sound; a stored
				// empty string means silence and gives a null sound.
				String ringUri = sharedPref.getString("soundUri", RingtoneManager.getDefaultUri(
						RingtoneManager.TYPE_NOTIFICATION).toString());
				Uri alarmSound;
				if (!ringUri.equals("")) {
					alarmSound = Uri.parse(ringUri);
				} else {
					alarmSound = null;
				}
				
				boolean isVibrator = sharedPref.getBoolean("vibrate", false);
				// On Android M and later, vibration is dropped without the VIBRATE permission; a
				// null pattern means no vibration, and in the pattern the first entry is a delay.
				if (isVibrator && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& PermissionChecker.checkSelfPermission(
								context.getApplicationContext(), Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
					isVibrator = false;
				}
				
				long[] pattern = {1000, 1000, 1000, 1000, 1000};
				if (!isVibrator) {
					pattern = null;
				}
				
				// memoId is the reminder's database id set by setAlarm; the same id cast to int is
				// both the edit request code and the notification id, so a new alarm for the same
				// reminder replaces its earlier notification.
				long id = intent.getLongExtra("memoId", -1);
				Reminder re = dao.load(id);

				Bitmap bit = imageLoader.loadImageSync(re.getPicUri(), options);
				
				Intent editIntent = new Intent(context, EditActivity.class);
				editIntent.putExtra("memoId", id);
				PendingIntent pIntent = PendingIntent.getActivity(context, (int) id,
						editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification n = new Notification.Builder(context)
						.setSmallIcon(R.drawable.ic_notification)
						.setContentTitle(re.getMemo())
						.setContentText(context.getString(R.string.from_sc))

						.setContentIntent(pIntent).setAutoCancel(true).setLargeIcon(bit)
						.setSound(alarmSound).setVibrate(pattern).build();

				manager.notify((int) id, n);
				// if it is repetitive, update to reminder/database
				if (re.getRecurOption() != -1) {
					// update reminder
					Calendar cal = Calendar.getInstance();
					// The time advances from the scheduled time, not from now: option 0 adds
					// interval days, 1 adds 7 × interval days, 2 adds months and 3 adds years; for
					// example, option 1 with interval 2 moves the time 14 days on.
					cal.setTimeInMillis(re.getNextAlarmTimeInMillis());
					int recurInterval = re.getRecurInterval();
					switch (re.getRecurOption()) {
					case 0:
						cal.add(Calendar.DAY_OF_MONTH, recurInterval);
						break;
					case 1:
						cal.add(Calendar.DAY_OF_MONTH, 7 * recurInterval);
						break;
					case 2:
						cal.add(Calendar.MONTH, recurInterval);
						break;
					case 3:
						cal.add(Calendar.YEAR, recurInterval);
						break;
					}
					// The new time is stored before scheduling, so a reboot registers the same
					// next alarm.
					re.setNextAlarmTimeInMillis(cal.getTimeInMillis());
					dao.update(re);

					setAlarm(re);
				} else {
					// change the nextAlarmTimeInMillis to -1, i.e. no alarm set
					re.setNextAlarmTimeInMillis(-1L);
					// The -1 also drops this reminder from the boot re-registration query.
					dao.update(re);
				}

				if (re.getAppWidgetId() != -1) {
					// An explicit broadcast to the provider with the action its onReceive handles,
					// which refreshes every widget instance.
					Intent appWidgetUpdate = new Intent(mContext, MyAppWidgetProvider.class);
					appWidgetUpdate.setAction("com.talsavia.UPDATEWIDGET");
					mContext.sendBroadcast(appWidgetUpdate);
				}

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					wakeLock.release();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& PermissionChecker.checkSelfPermission(
									context.getApplicationContext(), Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
						wakeLock.release();
					}
				}
			}
		}

	}

	/**
	 * Schedules an RTC wake-up alarm at the reminder's stored next time; because the PendingIntent
	 * uses request code (int) id with FLAG_UPDATE_CURRENT, scheduling the same reminder again
	 * replaces its earlier alarm.
	 */
	private void setAlarm(Reminder re) {
		long id = re.getId();
		long time = re.getNextAlarmTimeInMillis();
		Intent intent = new Intent(mContext.getApplicationContext(), MyReceiver.class);
		intent.putExtra("memoId", id);
		intent.setAction("com.talsavia.ALARM");
		PendingIntent sender = PendingIntent.getBroadcast(
				mContext.getApplicationContext(), (int) id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, time, sender);
	}
}
