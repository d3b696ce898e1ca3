// Stand-in for the SublimePicker library (com.appeaser.sublimepickerlibrary), written from this
// app's calls.
package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

/**
 * Told when SublimePicker's OK or Cancel button is pressed.
 */
public abstract class SublimeListenerAdapter {

    /**
     * Called on OK with the chosen date (month from 0) and time.
     */
    public abstract void onDateTimeRecurrenceSet(SublimePicker sublimePicker, int year, int monthOfYear,
                                                 int dayOfMonth, int hourOfDay, int minute,
                                                 SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                 String recurrenceRule);

    public abstract void onCancelled();
}
