// Stand-in for the SublimePicker library (com.appeaser.sublimepickerlibrary), written from this
// app's calls.
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.appeaser.sublimepickerlibrary.timepicker.SublimeTimePicker;

/**
 * A date picker and/or a time picker, as the options say, in a scrolling column with Cancel and
 * OK buttons under them.
 */
public class SublimePicker extends FrameLayout {

    public SublimePicker(Context context) {
        super(context);
    }

    public void initializePicker(final SublimeOptions options, final SublimeListenerAdapter listener) {
        removeAllViews();
        Context context = getContext();

        final DatePicker datePicker;
        if ((options.getDisplayOptions() & SublimeOptions.ACTIVATE_DATE_PICKER) != 0) {
            datePicker = new DatePicker(context);
            datePicker.updateDate(options.getYear(), options.getMonth(), options.getDayOfMonth());
        } else {
            datePicker = null;
        }

        final SublimeTimePicker timePicker;
        if ((options.getDisplayOptions() & SublimeOptions.ACTIVATE_TIME_PICKER) != 0) {
            timePicker = new SublimeTimePicker(context);
            timePicker.setIs24HourView(options.is24HourView());
            timePicker.setCurrentHour(options.getHourOfDay());
            timePicker.setCurrentMinute(options.getMinute());
        } else {
            timePicker = null;
        }

        // In this stub the date and time pickers sit together in one scrolling column, unlike the
        // library, which shows one picker at a time with a control to switch between them.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // The date picker is the one to show first, the only choice the app makes.
        addIfShown(column, datePicker);
        addIfShown(column, timePicker);

        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelled();
            }
        });

        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed time input that is not a time stays on screen with the picker's error.
                if (timePicker != null && !timePicker.validateInput()) {
                    return;
                }
                int year = options.getYear();
                int month = options.getMonth();
                int day = options.getDayOfMonth();
                if (datePicker != null) {
                    year = datePicker.getYear();
                    month = datePicker.getMonth();
                    day = datePicker.getDayOfMonth();
                }
                int hour = options.getHourOfDay();
                int minute = options.getMinute();
                if (timePicker != null) {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }
                // This stub always reports DOES_NOT_REPEAT with a null rule because it has no
                // recurrence picker, whereas the library passes whatever repeat option the user
                // picked.
                listener.onDateTimeRecurrenceSet(SublimePicker.this, year, month, day, hour, minute,
                        SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.addView(cancel);
        buttons.addView(ok);
        column.addView(buttons);

        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        addView(scroll);
    }

    private static void addIfShown(LinearLayout column, View picker) {
        if (picker != null) {
            column.addView(picker);
        }
    }
}
