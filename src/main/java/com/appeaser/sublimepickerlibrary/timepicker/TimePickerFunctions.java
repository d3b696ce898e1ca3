package com.appeaser.sublimepickerlibrary.timepicker;

import android.content.res.Configuration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Contract shared by the time picker implementations; SublimeTimePicker is passed back to
 * listeners, so implementors report changes through that view and not through themselves.
 */
interface TimePickerFunctions {

    /**
     * Set the callback that is notified when the validation state changes.
     *
     * @param callback the callback
     */
    void setValidationCallback(ValidationCallback callback);

    /**
     * The callback used to indicate the user changes the time.
     */
    interface OnTimeChangedListener {
        /**
         * @param view      The view associated with this listener.
         * @param hourOfDay The current hour.
         * @param minute    The current minute.
         */
        void onTimeChanged(SublimeTimePicker view, int hourOfDay, int minute);
    }

    /**
     * Set the callback that indicates the time is changed.
     */
    void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener);

    /**
     * Gets the current hour.
     *
     * @return The current hour.
     */
    Integer getCurrentHour();

    /**
     * Sets the current hour.
     *
     * @param currentHour The current hour.
     */
    void setCurrentHour(Integer currentHour);

    /**
     * Set whether in 24 hour or AM/PM mode.
     *
     * @param is24HourView True = 24 hour mode. False = AM/PM.
     */
    void setIs24HourView(boolean is24HourView);

    /**
     * @return true if this is in 24 hour view else false.
     */
    boolean is24HourView();

    /**
     * Gets currently selected minute.
     *
     * @return The current minute.
     */
    Integer getCurrentMinute();

    /**
     * Sets the current minute (0-59).
     *
     * @param currentMinute The current minute.
     */
    void setCurrentMinute(Integer currentMinute);

    /**
     * Set enabled state
     * @param enabled True if view should be enabled, false otherwise
     */
    void setEnabled(boolean enabled);

    /**
     * @return true if this view is enabled
     */
    boolean isEnabled();

    /**
     * Used to populate an {@link AccessibilityEvent} which will be used to
     * populate the text content of this view.
     *
     * @param event The accessibility event which to populate.
     * @return True if the event population was completed.
     */
    boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event);

    /**
     * Called when the configuration changes.
     *
     * @param newConfig The new configuration.
     */
    void onConfigurationChanged(Configuration newConfig);

    /**
     * Get the baseline
     * @return The baseline
     */
    int getBaseline();

    /**
     * Populates the given {@link AccessibilityEvent} with this view's text content.
     * @param event The {@link AccessibilityEvent}.
     */
    void onPopulateAccessibilityEvent(AccessibilityEvent event);

    /**
     * Used to initialize an {@link AccessibilityEvent} which will
     * then be used to populate the text content of this view.
     *
     * @param event The event.
     */
    void onInitializeAccessibilityEvent(AccessibilityEvent event);

    /**
     * Initializes an {@link AccessibilityNodeInfo} with information
     * about this view.
     *
     * @param info The instance to initialize.
     */
    void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info);

    /**
     * Notified when the picker's validation state changes; valid is false while the current input
     * cannot be accepted as a time.
     */
    public static interface ValidationCallback {
        /**
         * Called with the new state each time validity flips, so listeners may toggle a confirm
         * action directly from the flag.
         */
        void onTimePickerValidationChanged(boolean valid);
    }
}
