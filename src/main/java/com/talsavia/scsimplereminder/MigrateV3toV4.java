/*
 * Upgrades the schema from version 3 to 4 by adding MEMO_TIME_IN_MILLIS with default -1, which
 * MainActivity reads as no memo time; MigrateV2toV3 precedes it.
 */
package com.talsavia.scsimplereminder;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class MigrateV3toV4 extends MigrationImpl {

    @Override
    public int applyMigration(@NonNull final SQLiteDatabase db, int oldVersion) {
        super.prepareMigration(db, oldVersion);
        db.execSQL("ALTER TABLE REMINDER ADD COLUMN MEMO_TIME_IN_MILLIS INTEGER DEFAULT -1");
        return getMigratedVersion();
    }

    @Nullable
    @Override
    public Migration getPreviousMigration() {
        return new MigrateV2toV3();
    }
    @Override
    public int getTargetVersion() {
        return 3;
    }

    @Override
    public int getMigratedVersion() {
        return 4;
    }
}
