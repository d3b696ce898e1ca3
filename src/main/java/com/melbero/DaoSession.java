package com.melbero;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds the DAOs of one session; each session works on its own copy of the master's config, so
 * the identity scope chosen here stays within this session.
 */
public class DaoSession extends AbstractDaoSession {

    private final ReminderDao reminderDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Throws a NullPointerException if the master's map holds no config for ReminderDao.
        DaoConfig reminderDaoConfig = daoConfigMap.get(ReminderDao.class).clone();
        reminderDaoConfig.initIdentityScope(type);

        reminderDao = new ReminderDao(reminderDaoConfig, this);

        // Registering lets the session's entity-level calls, such as insert or load of a Reminder,
        // find this DAO.
        registerDao(Reminder.class, reminderDao);
    }

    public ReminderDao getReminderDao() {
        return reminderDao;
    }

}
