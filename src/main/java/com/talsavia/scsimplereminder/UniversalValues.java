/*
 * Constants shared across the app: intent action strings, the colour for action-bar button text,
 * and integer request codes.
 */
package com.talsavia.scsimplereminder;

class UniversalValues {
    static final String alarmAction = "com.talsavia.ALARM";
    static final String updateAction = "com.talsavia.UPDATEWIDGET";
    static final int colorPrimary = 0xFF38686A;
    static final int soundRequestCode = 777;
    static final int picRequestCode = 888;
    static final int cropRequestCode = 999;
    static final int permissionRequestCode = 666;
}
