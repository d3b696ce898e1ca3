/*
 * Keeps home-screen widgets in step with reminders stored through ReminderDao. Widget callbacks,
 * the custom update broadcast sent by MyReceiver after an alarm, and the user-present broadcast
 * all lead to updateWidgets. That method reads each widget's minimum height, tints the background
 * from the bound reminder's memo color or the saved default, and hands the list to WidgetService.
 * When widgets are deleted, the reminder bound to each one has its pending alarm cancelled and is
 * moved to the trash with its scheduling fields reset.
 */
package com.talsavia.scsimplereminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.melbero.Reminder;
import com.melbero.ReminderDao;

import java.util.List;

public class MyAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		// Every entry point here sets this static context before it reaches the database.
		MyReceiver.contextOfApplication = context.getApplicationContext();

		// Both the custom update action and unlocking refresh every instance of this provider,
		// looked up by component name rather than taken from the intent.
		if (intent.getAction().equals("com.talsavia.UPDATEWIDGET") || intent.getAction().equals(
				Intent.ACTION_USER_PRESENT)) {
			AppWidgetManager gm = AppWidgetManager.getInstance(context);

			int[] appWidgetIds = gm.getAppWidgetIds(new ComponentName(context, getClass()));

			myUpdate(context, gm, appWidgetIds);
		}

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		MyReceiver.contextOfApplication = context.getApplicationContext();

		ReminderDao dao = UniversalFunctions.CallDatabase(context);

		for (int i = 0; i < appWidgetIds.length; i++) {

			int curWidgetId = appWidgetIds[i];

			// move the reminder bound to the deleted widget to the trash
			List<Reminder> list = dao.queryBuilder().where(
					ReminderDao.Properties.AppWidgetId.eq(curWidgetId), ReminderDao.Properties.InTrash.eq(false))
					.list();

			// Only the first non-trashed reminder bound to this widget id is handled; if there is
			// none, the id is skipped.
			if (list.size() != 0) {
				Reminder re = list.get(0);

				if (re.getNextAlarmTimeInMillis() != -1L) {
					// The component, action and request code (the reminder id cast to int) repeat
					// those used by MyReceiver.setAlarm, so this PendingIntent matches the
					// scheduled one and cancel removes it; extras take no part in the match.
					Intent intent = new Intent(context.getApplicationContext(), MyReceiver.class);
					long id = re.getId();
					intent.putExtra("memoId", id);
					intent.setAction("com.talsavia.ALARM");
					PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(),
							(int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

					AlarmManager am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					am.cancel(sender);
				}

				// MyReceiver reads -1 as "no pending alarm" and "not repeating"; resetting
				// AppWidgetId to -1 also keeps updateWidgets from finding this reminder if the
				// widget id is reused.
				re.setInTrash(true);
				re.setNextAlarmTimeInMillis(-1L);
				re.setRecurOption(-1);
				re.setRecurInterval(-1);
				re.setPosition(-1);
				re.setAppWidgetId(-1);
				dao.update(re);

			}
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		myUpdate(context, appWidgetManager, appWidgetIds);
	}

	private void myUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			// The minimum height is read from each widget's current options and encoded into the
			// service intent by updateWidgets.
			Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetIds[i]);
			int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
			updateWidgets(context, appWidgetManager, appWidgetIds[i], minHeight);
		}
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, Bundle newOptions) {
		// Resizing rebuilds only this widget, using the new height.
		int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		
		updateWidgets(context, appWidgetManager, appWidgetId, minHeight);

	}

	private void updateWidgets(Context context,
			AppWidgetManager appWidgetManager, final int appWidgetId, int minHeight) {
		Intent svcIntent = new Intent(context, WidgetService.class);
		
		// Intents that differ only in extras compare equal, so the widget id and height go into
		// the data URI to give each widget and size its own adapter intent; for example, widget 7
		// at height 110 gives content:7@110.
		svcIntent.setData(Uri.fromParts("content", appWidgetId + "@" + minHeight, null));
		
		Intent clickIntent = new Intent(context, EditActivity.class);
		
		// The request code is the widget id, so each widget keeps a separate PendingIntent; it is
		// the click template for the list items.
		PendingIntent clickPI = PendingIntent.getActivity(context, appWidgetId, clickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		MyReceiver.contextOfApplication = context.getApplicationContext();
		
		ReminderDao dao = UniversalFunctions.CallDatabase(context);
		
		RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.appwidget);
		
		// If the table is empty, or no reminder is bound to this widget, the saved color is used,
		// with 0xfff6f5ae as the default.
		int bgColor;
		if (dao.count() == 0) {
			SharedPreferences sharedPref = context.getSharedPreferences(
					"com.talsavia.scsimplereminder.SETTINGS", Context.MODE_PRIVATE);
			bgColor = sharedPref.getInt("bkColSelected", 0xfff6f5ae);
		} else {
			List<Reminder> list = dao
					.queryBuilder()
					.where(ReminderDao.Properties.AppWidgetId.eq(appWidgetId))
					.list();
			if(list.size() == 0){
				SharedPreferences sharedPref = context.getSharedPreferences(
						"com.talsavia.scsimplereminder.SETTINGS", Context.MODE_PRIVATE);
				bgColor = sharedPref.getInt("bkColSelected", 0xfff6f5ae);
			} else{
				Reminder re = list.get(0);
				bgColor = re.getMemoColor();
			}
		}
		// The tint is applied fully opaque and the alpha is applied separately through
		// setImageAlpha; the default color gives rgb(0xf6, 0xf5, 0xae) at alpha 255.
		int red = Color.red(bgColor);
		int green = Color.green(bgColor);
		int blue = Color.blue(bgColor);
		widget.setInt(R.id.image_widget, "setColorFilter", Color.rgb(red, green, blue));
		widget.setInt(R.id.image_widget, "setImageAlpha", Color.alpha(bgColor));

		widget.setRemoteAdapter(R.id.list_widget, svcIntent);
		widget.setPendingIntentTemplate(R.id.list_widget, clickPI);

		// Marks the list data as stale so the adapter reloads, then pushes the new views.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_widget);
		appWidgetManager.updateAppWidget(appWidgetId, widget);
	}
}
