/*
 * Holds one reminder as a plain mutable bean that mirrors one row of the REMINDER table, with no
 * logic beyond getters and setters. ReminderDao reads and writes every field, using column
 * positions 0 to 15 in the same order as the full constructor's parameters. The Long, Integer and
 * Boolean fields may be null and are stored as NULL columns. The four int fields map to NOT NULL
 * columns and start at 0 on an instance built with either of the shorter constructors.
 */
package com.melbero;

public class Reminder {

    /**
     * Null until the row is inserted; ReminderDao.updateKeyAfterInsert then sets it to the row id
     * that SQLite assigned.
     */
    private Long id;
    private String memo;
    private String picUri;
    private Long nextAlarmTimeInMillis;
    private Integer recurOption;
    private Integer recurInterval;
    /**
     * textColor, memoColor, textSize and position are primitives, so they cannot be null; they are
     * always bound and their columns are declared NOT NULL.
     */
    private int textColor;
    private int memoColor;
    private int textSize;
    private int position;
    private Integer appWidgetId;
    /**
     * Tri-state: null is stored as NULL, true as 1 and false as 0, and any nonzero stored value
     * reads back as true.
     */
    private Boolean showFloat;
    private Long floatStartTimeInMillis;
    private Long floatEndTimeInMillis;
    /**
     * Same 1/0/NULL storage as showFloat; null and false are different values both here and in the
     * database.
     */
    private Boolean inTrash;
    private Long memoTimeInMillis;

    public Reminder() {
    }

    /**
     * Sets only the key, leaving every boxed field null and every int field 0.
     */
    public Reminder(Long id) {
        this.id = id;
    }

    /**
     * The parameter order must match column positions 0 to 15, because ReminderDao.readEntity
     * passes cursor columns to this constructor by position. Swapping two parameters of the same
     * type, such as the four ints or the Long time fields, would still compile but would silently
     * put the values in the wrong fields.
     */
    public Reminder(Long id, String memo, String picUri, Long nextAlarmTimeInMillis,
            Integer recurOption, Integer recurInterval, int textColor, int memoColor, int textSize,
            int position, Integer appWidgetId, Boolean showFloat, Long floatStartTimeInMillis,
            Long floatEndTimeInMillis, Boolean inTrash, Long memoTimeInMillis) {
        this.id = id;
        this.memo = memo;
        this.picUri = picUri;
        this.nextAlarmTimeInMillis = nextAlarmTimeInMillis;
        this.recurOption = recurOption;
        this.recurInterval = recurInterval;
        this.textColor = textColor;
        this.memoColor = memoColor;
        this.textSize = textSize;
        this.position = position;
        this.appWidgetId = appWidgetId;
        this.showFloat = showFloat;
        this.floatStartTimeInMillis = floatStartTimeInMillis;
        this.floatEndTimeInMillis = floatEndTimeInMillis;
        this.inTrash = inTrash;
        this.memoTimeInMillis = memoTimeInMillis;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getPicUri() {
        return picUri;
    }

    public void setPicUri(String picUri) {
        this.picUri = picUri;
    }

    public Long getNextAlarmTimeInMillis() {
        return nextAlarmTimeInMillis;
    }

    public void setNextAlarmTimeInMillis(Long nextAlarmTimeInMillis) {
        this.nextAlarmTimeInMillis = nextAlarmTimeInMillis;
    }

    public Integer getRecurOption() {
        return recurOption;
    }

    public void setRecurOption(Integer recurOption) {
        this.recurOption = recurOption;
    }

    public Integer getRecurInterval() {
        return recurInterval;
    }

    public void setRecurInterval(Integer recurInterval) {
        this.recurInterval = recurInterval;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getMemoColor() {
        return memoColor;
    }

    public void setMemoColor(int memoColor) {
        this.memoColor = memoColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Integer getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(Integer appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public Boolean getShowFloat() {
        return showFloat;
    }

    public void setShowFloat(Boolean showFloat) {
        this.showFloat = showFloat;
    }

    public Long getFloatStartTimeInMillis() {
        return floatStartTimeInMillis;
    }

    public void setFloatStartTimeInMillis(Long floatStartTimeInMillis) {
        this.floatStartTimeInMillis = floatStartTimeInMillis;
    }

    public Long getFloatEndTimeInMillis() {
        return floatEndTimeInMillis;
    }

    public void setFloatEndTimeInMillis(Long floatEndTimeInMillis) {
        this.floatEndTimeInMillis = floatEndTimeInMillis;
    }

    public Boolean getInTrash() {
        return inTrash;
    }

    public void setInTrash(Boolean inTrash) {
        this.inTrash = inTrash;
    }

    public Long getMemoTimeInMillis() {
        return memoTimeInMillis;
    }

    public void setMemoTimeInMillis(Long memoTimeInMillis) {
        this.memoTimeInMillis = memoTimeInMillis;
    }

}
