/*
 * Upgrade step from schema version 1 to 2 that adds the float columns to REMINDER; it starts the
 * chain and has no previous step.
 */
package com.talsavia.scsimplereminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class MigrateV1toV2 extends MigrationImpl {

    @Override
    public int applyMigration(@NonNull final SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);

        boolean showFloat = MyReceiver.contextOfApplication.getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS", Context.MODE_PRIVATE).getBoolean("showFloat", true);

        // SQLite fills existing rows with a new column's default, so rows present at upgrade take
        // the saved "showFloat" setting (true if never saved) as 1 or 0. The window columns get
        // -1, which MainActivity reads as no window.
        db.execSQL("ALTER TABLE REMINDER ADD COLUMN SHOW_FLOAT INTEGER DEFAULT " + (showFloat?1:0));
        db.execSQL("ALTER TABLE REMINDER ADD COLUMN FLOAT_START_TIME_IN_MILLIS INTEGER DEFAULT -1");
        db.execSQL("ALTER TABLE REMINDER ADD COLUMN FLOAT_END_TIME_IN_MILLIS INTEGER DEFAULT -1");
        return getMigratedVersion();
    }

    @Nullable
    @Override
    public Migration getPreviousMigration() {
        return null;
    }
    @Override
    public int getTargetVersion() {
        return 1;
    }

    @Override
    public int getMigratedVersion() {
        return 2;
    }
}
