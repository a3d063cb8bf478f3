/*
 * Hands out one ORMLite DAO per model class on the DB helper's connection source. Each getter
 * looks up a registered DAO and, on a miss, creates and registers one so later calls reuse it. The
 * generic return type is an unchecked cast chosen by the caller, so a mismatch surfaces as
 * ClassCastException where the result is assigned.
 */
package com.drabelia.android.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.drabelia.android.App;

import java.sql.SQLException;

public class Daos extends DaoManager {

    public static <D extends Dao<T, Long>, T> D get(Class<T> clazz) {
        D dao = (D) lookupDao(DB.get(App.get()).getConnectionSource(), clazz);
        if (dao == null) {
            try {
                dao = (D) createDao(DB.get(App.get()).getConnectionSource(), clazz);
            } catch (SQLException e) {
                e.printStackTrace();
                // A creation failure becomes an unchecked exception, so callers need not declare
                // SQLException.
                throw new RuntimeException(e);
            }
            registerDao(DB.get(App.get()).getConnectionSource(), dao);
        }
        return dao;
    }

    /**
     * Same lookup and creation as get, and only the compile-time ID type differs, so both methods
     * return the same registered DAO for a given class.
     */
    public static <D extends Dao<T, String>, T> D getStringId(Class<T> clazz) {
        D dao = (D) lookupDao(DB.get(App.get()).getConnectionSource(), clazz);
        if (dao == null) {
            try {
                dao = (D) createDao(DB.get(App.get()).getConnectionSource(), clazz);
            } catch (SQLException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            registerDao(DB.get(App.get()).getConnectionSource(), dao);
        }
        return dao;
    }
}
