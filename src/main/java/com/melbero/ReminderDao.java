/*
 * Maps Reminder objects to and from the REMINDER table for greenDAO's AbstractDao. Properties,
 * createTable, bindValues and both readEntity methods share one column order, 0 to 15. Cursor
 * reads use offset + i, while statement parameters are 1-based, so column i binds at i + 1. Null
 * boxed fields are left unbound after clearBindings and therefore stored as NULL, and Booleans are
 * written as 1 or 0. AbstractDao uses bindValues to write rows, readKey and readEntity to read
 * them, and updateKeyAfterInsert to copy a new row id back into the entity.
 */
package com.melbero;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ReminderDao extends AbstractDao<Reminder, Long> {

    /**
     * Must match the quoted table name that createTable and dropTable write out literally.
     */
    public static final String TABLENAME = "REMINDER";

    /**
     * Properties of entity Reminder.<br/> Can be used for QueryBuilder and for
     * referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are the ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal equals the cursor position read in readEntity, and the id maps to the column
         * "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Memo = new Property(1, String.class, "memo", false, "MEMO");
        public final static Property PicUri = new Property(2, String.class, "picUri", false, "PIC_URI");
        public final static Property NextAlarmTimeInMillis = new Property(3, Long.class, "nextAlarmTimeInMillis", false, "NEXT_ALARM_TIME_IN_MILLIS");
        public final static Property RecurOption = new Property(4, Integer.class, "recurOption", false, "RECUR_OPTION");
        public final static Property RecurInterval = new Property(5, Integer.class, "recurInterval", false, "RECUR_INTERVAL");
        /**
         * The four int.class properties match the NOT NULL columns; the boxed types match the
         * nullable ones.
         */
        public final static Property TextColor = new Property(6, int.class, "textColor", false, "TEXT_COLOR");
        public final static Property MemoColor = new Property(7, int.class, "memoColor", false, "MEMO_COLOR");
        public final static Property TextSize = new Property(8, int.class, "textSize", false, "TEXT_SIZE");
        public final static Property Position = new Property(9, int.class, "position", false, "POSITION");
        public final static Property AppWidgetId = new Property(10, Integer.class, "appWidgetId", false, "APP_WIDGET_ID");
        public final static Property ShowFloat = new Property(11, Boolean.class, "showFloat", false, "SHOW_FLOAT");
        public final static Property FloatStartTimeInMillis = new Property(12, Long.class, "floatStartTimeInMillis", false, "FLOAT_START_TIME_IN_MILLIS");
        public final static Property FloatEndTimeInMillis = new Property(13, Long.class, "floatEndTimeInMillis", false, "FLOAT_END_TIME_IN_MILLIS");
        public final static Property InTrash = new Property(14, Boolean.class, "inTrash", false, "IN_TRASH");
        public final static Property MemoTimeInMillis = new Property(15, Long.class, "memoTimeInMillis", false, "MEMO_TIME_IN_MILLIS");
    }


    public ReminderDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session-aware constructor hands the DaoSession to AbstractDao alongside the config.
     */
    public ReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, true gives CREATE TABLE IF NOT EXISTS "REMINDER" (...), which does nothing
        // when the table exists; false gives a plain CREATE TABLE, which fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // In SQLite, an INTEGER PRIMARY KEY AUTOINCREMENT column gets a new id when it is inserted
        // as NULL, and AUTOINCREMENT keeps the ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"REMINDER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MEMO\" TEXT," + // 1: memo
                "\"PIC_URI\" TEXT," + // 2: picUri
                "\"NEXT_ALARM_TIME_IN_MILLIS\" INTEGER," + // 3: nextAlarmTimeInMillis
                "\"RECUR_OPTION\" INTEGER," + // 4: recurOption
                "\"RECUR_INTERVAL\" INTEGER," + // 5: recurInterval
                "\"TEXT_COLOR\" INTEGER NOT NULL ," + // 6: textColor
                "\"MEMO_COLOR\" INTEGER NOT NULL ," + // 7: memoColor
                "\"TEXT_SIZE\" INTEGER NOT NULL ," + // 8: textSize
                "\"POSITION\" INTEGER NOT NULL ," + // 9: position
                "\"APP_WIDGET_ID\" INTEGER," + // 10: appWidgetId
                "\"SHOW_FLOAT\" INTEGER," + // 11: showFloat
                "\"FLOAT_START_TIME_IN_MILLIS\" INTEGER," + // 12: floatStartTimeInMillis
                "\"FLOAT_END_TIME_IN_MILLIS\" INTEGER," + // 13: floatEndTimeInMillis
                "\"IN_TRASH\" INTEGER," + // 14: inTrash
                "\"MEMO_TIME_IN_MILLIS\" INTEGER);"); // 15: memoTimeInMillis
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this is DROP TABLE "REMINDER", which fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMINDER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Reminder entity) {
        // Resets every parameter to NULL, so a field skipped below as null is written as NULL
        // rather than keeping a value bound earlier on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Leaving the id unbound writes NULL to _id, which lets SQLite pick the key on insert.
            stmt.bindLong(1, id);
        }

        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(2, memo);
        }

        String picUri = entity.getPicUri();
        if (picUri != null) {
            stmt.bindString(3, picUri);
        }

        Long nextAlarmTimeInMillis = entity.getNextAlarmTimeInMillis();
        if (nextAlarmTimeInMillis != null) {
            stmt.bindLong(4, nextAlarmTimeInMillis);
        }

        Integer recurOption = entity.getRecurOption();
        if (recurOption != null) {
            stmt.bindLong(5, recurOption);
        }

        Integer recurInterval = entity.getRecurInterval();
        if (recurInterval != null) {
            stmt.bindLong(6, recurInterval);
        }
        // Primitive fields are bound with no null check; parameter 7 is column position 6, as with
        // every other field here.
        stmt.bindLong(7, entity.getTextColor());
        stmt.bindLong(8, entity.getMemoColor());
        stmt.bindLong(9, entity.getTextSize());
        stmt.bindLong(10, entity.getPosition());

        Integer appWidgetId = entity.getAppWidgetId();
        if (appWidgetId != null) {
            stmt.bindLong(11, appWidgetId);
        }

        Boolean showFloat = entity.getShowFloat();
        if (showFloat != null) {
            // true is written as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(12, showFloat ? 1l : 0l);
        }

        Long floatStartTimeInMillis = entity.getFloatStartTimeInMillis();
        if (floatStartTimeInMillis != null) {
            stmt.bindLong(13, floatStartTimeInMillis);
        }

        Long floatEndTimeInMillis = entity.getFloatEndTimeInMillis();
        if (floatEndTimeInMillis != null) {
            stmt.bindLong(14, floatEndTimeInMillis);
        }

        Boolean inTrash = entity.getInTrash();
        if (inTrash != null) {
            stmt.bindLong(15, inTrash ? 1l : 0l);
        }

        Long memoTimeInMillis = entity.getMemoTimeInMillis();
        if (memoTimeInMillis != null) {
            stmt.bindLong(16, memoTimeInMillis);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL; otherwise it reads the key at offset, the same position
        // readEntity uses for the id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Reminder readEntity(Cursor cursor, int offset) {
        // Passes columns positionally into the full constructor. The offset lets this entity's
        // columns start partway through a row: with offset 3, the id is read from column 3 and
        // memo from column 4.
        Reminder entity = new Reminder(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // memo
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // picUri
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // nextAlarmTimeInMillis
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // recurOption
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // recurInterval
                cursor.getInt(offset + 6), // textColor
                cursor.getInt(offset + 7), // memoColor
                cursor.getInt(offset + 8), // textSize
                cursor.getInt(offset + 9), // position
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // appWidgetId
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // showFloat
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // floatStartTimeInMillis
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // floatEndTimeInMillis
                cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // inTrash
                cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // memoTimeInMillis
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Reminder entity, int offset) {
        // Fills an existing instance in place using the same column mapping as the
        // constructor-based overload; the two must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicUri(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNextAlarmTimeInMillis(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setRecurOption(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRecurInterval(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTextColor(cursor.getInt(offset + 6));
        entity.setMemoColor(cursor.getInt(offset + 7));
        entity.setTextSize(cursor.getInt(offset + 8));
        entity.setPosition(cursor.getInt(offset + 9));
        entity.setAppWidgetId(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setShowFloat(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setFloatStartTimeInMillis(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setFloatEndTimeInMillis(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setInTrash(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setMemoTimeInMillis(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
    }

    @Override
    protected Long updateKeyAfterInsert(Reminder entity, long rowId) {
        // Copies the row id returned by the insert into the entity, so it can later be found,
        // updated or deleted by key. For example, inserting a Reminder with a null id that SQLite
        // assigns 7 leaves getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Reminder entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true reports to AbstractDao that Reminder rows can be updated in place.
        return true;
    }

}
