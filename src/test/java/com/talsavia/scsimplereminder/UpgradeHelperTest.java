/*
 * Robolectric tests of the database upgrade to version 4. Two tests write a memo-db file with
 * plain SQLite at an older version, then launch the main list, which opens the database through
 * the app and must show both old rows. The rows are then read through the DAO in id order to check
 * the values given to added columns. A third test creates the database directly through
 * UpgradeHelper with no file present and checks the version and the REMINDER column count.
 */
package com.talsavia.scsimplereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;

import com.melbero.Reminder;
import com.melbero.ReminderDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * An older "memo-db" is brought to schema version 4 when the app starts, rows kept.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    /**
     * Eleven columns, matching the eleven values each insert supplies before extraValues.
     */
    private static final String V1_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, MEMO TEXT, PIC_URI TEXT,"
            + " NEXT_ALARM_TIME_IN_MILLIS INTEGER, RECUR_OPTION INTEGER, RECUR_INTERVAL INTEGER,"
            + " TEXT_COLOR INTEGER NOT NULL, MEMO_COLOR INTEGER NOT NULL, TEXT_SIZE INTEGER NOT NULL,"
            + " POSITION INTEGER NOT NULL, APP_WIDGET_ID INTEGER";
    /**
     * Version 3 adds four columns, which a test fills with 1, 100, 200 and 0.
     */
    private static final String V3_COLUMNS = V1_COLUMNS + ", SHOW_FLOAT INTEGER,"
            + " FLOAT_START_TIME_IN_MILLIS INTEGER, FLOAT_END_TIME_IN_MILLIS INTEGER, IN_TRASH INTEGER";

    private final Context context = RuntimeEnvironment.getApplication();

    /** Writes a memo-db of the given version with two reminders in it. */
    private void oldDatabase(int version, String columns, String extraValues) {
        // Written at the path the app opens, so the launch finds this file.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("memo-db"), null);
        db.execSQL("CREATE TABLE REMINDER (" + columns + ")");
        db.execSQL("INSERT INTO REMINDER VALUES (1, 'old one', '', -1, -1, -1, -16777216, -256, 22, 0, -1" + extraValues + ")");
        db.execSQL("INSERT INTO REMINDER VALUES (2, 'old two', '', -1, -1, -1, -16777216, -256, 22, 1, -1" + extraValues + ")");
        // The SQLite user_version, which an open helper compares with its own version to decide
        // whether and from where to upgrade.
        db.setVersion(version);
        // Closed so the app opens the file itself.
        db.close();
    }

    private List<Reminder> startAndRead() throws Exception {
        MainActivity main = (MainActivity) MainActivityTest.launch();
        ViewGroup list = (ViewGroup) main.findViewById(R.id.layout_main);
        assertEquals(2, list.getChildCount());
        assertTrue(MainActivityTest.texts(list.getChildAt(0)).contains("old one"));
        assertTrue(MainActivityTest.texts(list.getChildAt(1)).contains("old two"));
        // Read through the app's own DAO in id order, so the loops check rows 1 and 2.
        return UniversalFunctions.CallDatabase(context).queryBuilder()
                .orderAsc(ReminderDao.Properties.Id).list();
    }

    @Test
    public void versionOneGetsEveryLaterColumn() throws Exception {
        // The float default follows the user's old global setting.
        context.getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS", Context.MODE_PRIVATE)
                .edit().putBoolean("showFloat", false).commit();
        oldDatabase(1, V1_COLUMNS, "");

        for (Reminder r : startAndRead()) {
            // Each column added after version 1 gets a default: float from the old showFloat
            // setting (false here), -1 for the times, not in the bin.
            assertEquals(false, r.getShowFloat());
            assertEquals(-1L, (long) r.getFloatStartTimeInMillis());
            assertEquals(-1L, (long) r.getFloatEndTimeInMillis());
            assertEquals(false, r.getInTrash());
            assertEquals(-1L, (long) r.getMemoTimeInMillis());
        }
    }

    @Test
    public void versionThreeGetsOnlyTheMemoTime() throws Exception {
        // These version 3 rows already hold float on, times 100 and 200, and not in the bin.
        oldDatabase(3, V3_COLUMNS, ", 1, 100, 200, 0");

        for (Reminder r : startAndRead()) {
            // Existing values survive; only the memo time is added, as -1.
            assertEquals(true, r.getShowFloat());
            assertEquals(100L, (long) r.getFloatStartTimeInMillis());
            assertEquals(200L, (long) r.getFloatEndTimeInMillis());
            assertEquals(-1L, (long) r.getMemoTimeInMillis());
        }
    }

    @Test
    public void freshInstallGetsTheVersionFourTable() {
        // With no memo-db present, the helper builds the table new instead of upgrading.
        SQLiteDatabase db = new UpgradeHelper(context, "memo-db", null).getWritableDatabase();
        assertEquals(4, db.getVersion());
        Cursor c = db.rawQuery("PRAGMA table_info(REMINDER)", null);
        // Property ordinals count from 0, so ordinal plus one columns means MemoTimeInMillis is
        // the last column.
        assertEquals(ReminderDao.Properties.MemoTimeInMillis.ordinal + 1, c.getCount());
        c.close();
    }
}
