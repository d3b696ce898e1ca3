/*
 * Lets the user pick a date and time for one of three time fields of the reminder whose id comes
 * in memoId, then returns to the edit screen. clickedId, the id of the edit screen's button that
 * opened this screen, picks both the field shown at first and the field that is written. The
 * picker opens on the stored time, or on now when that field holds -1. Setting a time, cancelling
 * and pressing back all go through goEdit, which passes memoId and fromMain back.
 */
package com.talsavia.scsimplereminder;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.melbero.Reminder;
import com.melbero.ReminderDao;

import java.util.Calendar;

public class TimeSelectActivity extends AppCompatActivity {

    /**
     * -1 marks a missing id and clickedId matches none of the three buttons.
     */
    private long memoId;
    private boolean fromMain;
    private int clickedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_select);
        memoId = -1;
        fromMain = false;
        clickedId = -1;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            memoId = extras.getLong("memoId", -1);
            fromMain = extras.getBoolean("fromMain", false);
            clickedId = extras.getInt("clickedId", -1);
        }

        final ReminderDao reminderDao = UniversalFunctions.CallDatabase(this);
        // The row with this id is queried and the first match is used.
        final Reminder reminder = reminderDao.queryBuilder().
                where(ReminderDao.Properties.Id.eq(memoId)).list().get(0);

        Calendar cal = Calendar.getInstance();
        // For any other clickedId, or a field holding -1, the picker opens at the current time.
        switch (clickedId) {
            case R.id.btn_alarm_time:
                if (reminder.getNextAlarmTimeInMillis() != -1)
                    cal.setTimeInMillis(reminder.getNextAlarmTimeInMillis());
            break;
            case R.id.btn_show_from:
                if (reminder.getFloatStartTimeInMillis() != -1)
                    cal.setTimeInMillis(reminder.getFloatStartTimeInMillis());
            break;
            case R.id.btn_show_to:
                if (reminder.getFloatEndTimeInMillis() != -1)
                    cal.setTimeInMillis(reminder.getFloatEndTimeInMillis());
            break;
        }

        LinearLayout layoutTime = (LinearLayout) findViewById(R.id.layout_time);
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(0xffcdc6ae); // background color
        gdDefault.setCornerRadius(10f); // corners radius
        layoutTime.setBackground(gdDefault);

        SublimeOptions options = new SublimeOptions();
        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        // The date and time pickers are both turned on, and the date picker shows first.
        options.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER |
                SublimeOptions.ACTIVATE_TIME_PICKER);
        // Calendar.MONTH counts from zero, and selectedMonth goes straight back into Calendar.set,
        // so both sides use the same month numbering.
        options.setDateParams(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        options.setTimeParams(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);

        SublimeListenerAdapter listener = new SublimeListenerAdapter() {
            @Override
            public void onDateTimeRecurrenceSet
                    (SublimePicker sublimePicker, int selectedYear, int selectedMonth,
                     int selectedDay, int hourOfDay, int minute,
                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                     String recurrenceRule) {
                // set() changes only the fields it is given, so seconds and milliseconds stay at
                // the current ones. For example, picking 9:30 at 14:05:42.123 stores 9:30:42.123.
                Calendar calendar = Calendar.getInstance();
                calendar.set(selectedYear, selectedMonth, selectedDay, hourOfDay, minute);

                switch (clickedId) {
                    case R.id.btn_alarm_time:
                        reminder.setNextAlarmTimeInMillis(calendar.getTimeInMillis());

                        reminderDao.update(reminder);
                        goEdit();
                    break;
                    case R.id.btn_show_from:
                        reminder.setFloatStartTimeInMillis(calendar.getTimeInMillis());

                        reminderDao.update(reminder);
                        goEdit();
                    break;
                    case R.id.btn_show_to:
                        reminder.setFloatEndTimeInMillis(calendar.getTimeInMillis());

                        reminderDao.update(reminder);
                        goEdit();
                    break;
                    default:
                        // No field changes here; the reminder is written back as it was read.
                        reminderDao.update(reminder);
                        goEdit();
                    break;
                }
            }
            @Override
            public void onCancelled() {
                goEdit();
            }
        };
        SublimePicker sublimePicker = new SublimePicker(this);
        sublimePicker.initializePicker(options, listener);
        layoutTime.addView(sublimePicker);
    }

    /**
     * memoId and fromMain are passed back so the edit screen reopens the same reminder.
     */
    private void goEdit() {
        Intent editIntent = new Intent(TimeSelectActivity.this, EditActivity.class);
        editIntent.putExtra("memoId", memoId);
        editIntent.putExtra("fromMain", fromMain);
        startActivity(editIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        goEdit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving this screen in any way ends it, so coming back starts from the edit screen
        // again.
        finish();
    }
}
