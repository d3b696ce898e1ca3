/*
 * Supplies the single row of an app widget's collection view. The service reads a widget id and a
 * height from the intent's data URI and hands them to a factory. On each request, getViewAt opens
 * the database and shows the first reminder outside the trash that is bound to that widget, with
 * its memo, text size, colour, optional next-alarm time and picture. If there is no such reminder,
 * it shows a tap-to-memo placeholder in the colour saved in settings. The row carries the widget
 * id as a fill-in extra, so the click intent it merges with can tell which widget was tapped.
 */
package com.talsavia.scsimplereminder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.melbero.Reminder;
import com.melbero.ReminderDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The scheme-specific part must be "id@height". For example, "7@120" gives widget 7 and a
        // height of 120. A non-numeric part throws NumberFormatException.
        String intentData = intent.getData().getSchemeSpecificPart();
        int appWidgetId = Integer.valueOf(intentData.split("@")[0]);
        int height = Integer.valueOf(intentData.split("@")[1]);
        return new WidgetFactory(appWidgetId, height);
    }

    private class WidgetFactory implements RemoteViewsService.RemoteViewsFactory {
        private final int appWidgetId;
        /**
         * Used below as a text size in dip for the filler view.
         */
        private final float mHeight;

        private WidgetFactory(int id, int height) {
            appWidgetId = id;
            mHeight = height;
        }

        public void onCreate() {}

        /**
         * Nothing is cached, so every getViewAt call re-queries the database and rebuilds the row.
         */
        public void onDataSetChanged() {}

        public void onDestroy() {}

        /**
         * There is always exactly one row, and getItemId gives it id 0.
         */
        public int getCount() {return 1;}

        public int getViewTypeCount() {return 1;}

        public long getItemId(int position) {return position;}

        public boolean hasStableIds() {return true;}

        /**
         * Returning null lets the system show its default loading view.
         */
        public RemoteViews getLoadingView() {return null;}

        public RemoteViews getViewAt(int position) {
            // configure image loader
            ImageLoaderConfiguration config = new ImageLoaderConfiguration
                    .Builder(getApplicationContext()).build();
            ImageLoader.getInstance().init(config);

            // update context
            MyReceiver.contextOfApplication = getApplicationContext();

            // settings for collection view
            int txtSize = 22;
            String memo;
            int txtCol;
            Bitmap img = null;
            ReminderDao reminderDao = UniversalFunctions.CallDatabase(WidgetService.this);
            RemoteViews row = new RemoteViews(getPackageName(),R.layout.appwidget_list_item);

            // An empty database and a widget with no matching reminder show the same placeholder.
            // The colour falls back to the built-in value when the preference was never saved.
            if (reminderDao.count()==0) {
                SharedPreferences prefs = getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS",MODE_PRIVATE);
                txtCol = prefs.getInt("txtColSelected", 0xFF2E86AB);
                memo = getString(R.string.tap_to_memo);
                row.setTextColor(R.id.text_list_item, txtCol);
                row.setInt(R.id.alarm_text_list_item,"setVisibility",View.GONE);
            } else {
                List<Reminder> reminders = reminderDao.queryBuilder()
                        .where(ReminderDao.Properties.AppWidgetId.eq(appWidgetId),
                                ReminderDao.Properties.InTrash.eq(false)).list();
                if (reminders.size()==0) {
                    SharedPreferences prefs = getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS",MODE_PRIVATE);
                    txtCol = prefs.getInt("txtColSelected", 0xFF2E86AB);
                    memo = getString(R.string.tap_to_memo);
                    row.setTextColor(R.id.text_list_item, txtCol);
                    row.setInt(R.id.alarm_text_list_item,"setVisibility",View.GONE);
                } else {
                    // If several reminders match, only the first in query order is shown.
                    Reminder reminder = reminders.get(0);
                    memo = reminder.getMemo();
                    txtSize = reminder.getTextSize();
                    // -1 marks a reminder with no alarm, and the alarm text is then hidden.
                    if (reminder.getNextAlarmTimeInMillis() != -1) {
                        Calendar calWidget = Calendar.getInstance();
                        calWidget.setTimeInMillis(reminder.getNextAlarmTimeInMillis());
                        Calendar calToday = Calendar.getInstance();
                        String time;
                        // If the alarm falls on today's calendar day, the row shows the time as
                        // HH:mm; on any other day it shows month and day instead.
                        if (calWidget.get(Calendar.YEAR)==calToday.get(Calendar.YEAR) &&
                                calWidget.get(Calendar.MONTH)==calToday.get(Calendar.MONTH) &&
                                calWidget.get(Calendar.DAY_OF_MONTH)==calToday.get(Calendar.DAY_OF_MONTH)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            time = sdf.format(calWidget.getTime());
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());
                            time = sdf.format(calWidget.getTime());
                        }
                        row.setInt(R.id.alarm_text_list_item,"setVisibility",View.VISIBLE);
                        row.setTextViewText(R.id.alarm_text_list_item,time);
                        row.setTextColor(R.id.alarm_text_list_item,reminder.getTextColor());
                        // The alarm icon is a built-in platform drawable.
                        row.setImageViewResource(R.id.alarm_img_list_item,android.R.drawable.ic_lock_idle_alarm);
                    } else {
                        row.setInt(R.id.alarm_text_list_item,"setVisibility",View.GONE);
                    }
                    row.setTextColor(R.id.text_list_item, reminder.getTextColor());
                    // load image bitmap
                    if (!reminder.getPicUri().equals("")) {
                        DisplayImageOptions options = new DisplayImageOptions
                                .Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                                .considerExifParams(true).build();
                        // loadImageSync blocks until the bitmap is ready, which is allowed because
                        // getViewAt runs on a binder thread. If it returns null, the image view
                        // keeps its layout default.
                        img = ImageLoader.getInstance().loadImageSync(reminder.getPicUri(),options);
                        if (img != null) {
                            row.setImageViewBitmap(R.id.image_list_item,img);
                        }
                    }
                }
            }

            row.setTextViewText(R.id.text_list_item,memo);
            row.setTextViewTextSize(R.id.text_list_item, TypedValue.COMPLEX_UNIT_SP,txtSize);
            // The filler view holds a single space at a size equal to the widget height, which
            // makes the row about that tall.
            row.setTextViewTextSize(R.id.text_list_fill, TypedValue.COMPLEX_UNIT_DIP,mHeight);
            row.setTextViewText(R.id.text_list_fill," ");
            // The extra "appwidgetId" is merged into the collection's click template when the row
            // is tapped.
            Intent intent = new Intent();
            intent.putExtra("appwidgetId", appWidgetId);
            row.setOnClickFillInIntent(R.id.layout_list_item, intent);
            return row;
        }
    }
}
