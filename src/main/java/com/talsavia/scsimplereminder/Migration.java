/*
 * One schema upgrade step: its start and result versions, how it applies, and the step before it.
 */
package com.talsavia.scsimplereminder;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface Migration {

    int getTargetVersion();

    int applyMigration(@NonNull SQLiteDatabase db, int version);

    int getMigratedVersion();

    @Nullable
    Migration getPreviousMigration();
}
