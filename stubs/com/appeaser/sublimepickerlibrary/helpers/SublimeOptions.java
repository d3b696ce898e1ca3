// Stand-in for the SublimePicker library (com.appeaser.sublimepickerlibrary), written from this
// app's calls.
package com.appeaser.sublimepickerlibrary.helpers;

import java.util.Calendar;

/**
 * What SublimePicker shows and the date and time it starts on (now, unless set).
 */
public class SublimeOptions {

    public static final int ACTIVATE_DATE_PICKER = 1;
    public static final int ACTIVATE_TIME_PICKER = 2;

    /**
     * The picker placed first; SublimePicker always places the date picker first.
     */
    public enum Picker {
        DATE_PICKER
    }

    private int displayOptions = ACTIVATE_DATE_PICKER | ACTIVATE_TIME_PICKER;
    private int year, month, dayOfMonth, hourOfDay, minute;
    private boolean is24HourView;

    public SublimeOptions() {
        Calendar now = Calendar.getInstance();
        setDateParams(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        setTimeParams(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
    }

    /**
     * The picker argument is ignored here, while in the library it chooses which picker opens
     * first.
     */
    public SublimeOptions setPickerToShow(Picker picker) {
        return this;
    }

    /**
     * @param displayOptions ACTIVATE_DATE_PICKER and/or ACTIVATE_TIME_PICKER
     */
    public SublimeOptions setDisplayOptions(int displayOptions) {
        this.displayOptions = displayOptions;
        return this;
    }

    /**
     * @param month month from 0, as in Calendar
     */
    public SublimeOptions setDateParams(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        return this;
    }

    public SublimeOptions setTimeParams(int hourOfDay, int minute, boolean is24HourView) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.is24HourView = is24HourView;
        return this;
    }

    public int getDisplayOptions() {
        return displayOptions;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    public boolean is24HourView() {
        return is24HourView;
    }
}
