// Stand-in for the SublimePicker library (com.appeaser.sublimepickerlibrary), written from this
// app's calls.
package com.appeaser.sublimepickerlibrary.recurrencepicker;

/**
 * Only holds RecurrenceOption: this stand-in offers no recurrence picker.
 */
public final class SublimeRecurrencePicker {

    private SublimeRecurrencePicker() {
    }

    /**
     * The repeat choice passed to SublimeListenerAdapter.onDateTimeRecurrenceSet.
     */
    public enum RecurrenceOption {
        /**
         * The library also offers daily, weekly, monthly, yearly and custom options.
         */
        DOES_NOT_REPEAT
    }
}
