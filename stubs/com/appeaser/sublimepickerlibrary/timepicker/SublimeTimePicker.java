// Stand-in for the SublimePicker library (com.appeaser.sublimepickerlibrary), written from this
// app's calls.
package com.appeaser.sublimepickerlibrary.timepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.TimePicker;

/**
 * TimePickerFunctions over android.widget.TimePicker, which does the work; the accessibility,
 * enabled state and baseline members come from it unchanged.
 */
public class SublimeTimePicker extends TimePicker implements TimePickerFunctions {

    public SublimeTimePicker(Context context) {
        super(context);
    }

    /**
     * android.widget.TimePicker always holds a valid time, so validity never flips and there is
     * nothing to report. Typed input is checked with validateInput().
     */
    @Override
    public void setValidationCallback(TimePickerFunctions.ValidationCallback callback) {
    }

    @Override
    public void setOnTimeChangedListener(final TimePickerFunctions.OnTimeChangedListener listener) {
        if (listener == null) {
            super.setOnTimeChangedListener((TimePicker.OnTimeChangedListener) null);
            return;
        }
        super.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                listener.onTimeChanged(SublimeTimePicker.this, hourOfDay, minute);
            }
        });
    }

    @Override
    public Integer getCurrentHour() {
        return getHour();
    }

    @Override
    public void setCurrentHour(Integer currentHour) {
        setHour(currentHour);
    }

    @Override
    public Integer getCurrentMinute() {
        return getMinute();
    }

    @Override
    public void setCurrentMinute(Integer currentMinute) {
        setMinute(currentMinute);
    }

    @Override
    public void setIs24HourView(boolean is24HourView) {
        super.setIs24HourView(is24HourView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
