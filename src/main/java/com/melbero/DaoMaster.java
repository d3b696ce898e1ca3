/*
 * Defines the versioned SQLite schema that holds the REMINDER table and creates DaoSession objects
 * over it. createAllTables and dropAllTables pass straight through to ReminderDao's static table
 * methods. OpenHelper builds the tables when a database is first created, and DevOpenHelper
 * rebuilds them on any version change by dropping and recreating them, which loses every stored
 * row. The DaoMaster constructor registers ReminderDao so that both newSession overloads can pass
 * its configuration on through daoConfigMap.
 */
package com.melbero;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * The helper and the master both receive this number, so raising it makes SQLiteOpenHelper
     * call onUpgrade on existing databases; with DevOpenHelper that erases all reminders.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ReminderDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ReminderDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false leaves out IF NOT EXISTS, so this fails if the table already exists;
            // onCreate is only reached for a database that has no schema yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drop and then create, in that order: with IF EXISTS the drop succeeds even when the
            // table is absent, and onCreate's plain CREATE TABLE would fail if the old table were
            // still there.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registering fills daoConfigMap; a session built without this entry would have no
        // configuration for ReminderDao.
        registerDaoClass(ReminderDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The no-argument form uses Session identity scope, so the session the caller receives
        // uses that scope unless the other overload is called.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
