/*
 * Upgrades the schema from version 2 to 3 by adding the IN_TRASH flag, defaulting to 0 so existing
 * reminders stay out of the trash; MigrateV1toV2 is its previous step.
 */
package com.talsavia.scsimplereminder;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class MigrateV2toV3 extends MigrationImpl {

    @Override
    public int applyMigration(@NonNull final SQLiteDatabase db, int oldVersion) {
        super.prepareMigration(db, oldVersion);
        db.execSQL("ALTER TABLE REMINDER ADD COLUMN IN_TRASH INTEGER DEFAULT 0");
        return getMigratedVersion();
    }

    @Nullable
    @Override
    public Migration getPreviousMigration() {
        return new MigrateV1toV2();
    }
    @Override
    public int getTargetVersion() {
        return 2;
    }

    @Override
    public int getMigratedVersion() {
        return 3;
    }
}
