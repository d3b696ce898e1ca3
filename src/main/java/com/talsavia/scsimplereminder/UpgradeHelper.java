/*
 * Open helper for the reminder database. When the schema version rises, it runs the one migration
 * class chosen by the target version and passes it the old version.
 */
package com.talsavia.scsimplereminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melbero.DaoMaster;

public class UpgradeHelper extends DaoMaster.OpenHelper {
    public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only newVersion picks the case. For example, an upgrade to 3 runs MigrateV2toV3 whatever
        // oldVersion is, and a target outside 2 to 4 runs nothing.
        switch (newVersion) {
            case 2:
                new MigrateV1toV2().applyMigration(db, oldVersion); break;
            case 3:
                new MigrateV2toV3().applyMigration(db, oldVersion); break;
            case 4:
                new MigrateV3toV4().applyMigration(db, oldVersion); break;
        }
    }
}
