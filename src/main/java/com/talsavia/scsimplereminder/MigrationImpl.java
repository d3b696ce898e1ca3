package com.talsavia.scsimplereminder;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

/**
 * Base of the schema steps: before a step runs, the steps behind it bring the database up to its
 * target version.
 */
public abstract class MigrationImpl implements Migration {

    /**
     * Applies the previous step when the database is older than this step's target, so an
     * upgrade from version 1 to 4 runs V1toV2, V2toV3 and V3toV4 in that order.
     */
    protected void prepareMigration(@NonNull SQLiteDatabase db, int version) {
        Migration previous = getPreviousMigration();
        // A step with no previous one is the first. A database already at or past this target
        // skips the earlier steps.
        if (previous != null && version < getTargetVersion()) {
            previous.applyMigration(db, version);
        }
    }
}
