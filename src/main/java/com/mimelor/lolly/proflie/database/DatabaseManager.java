/*
 * Opens the greenDAO database file and keeps one shared DaoSession in static fields, so the
 * constructor must run before getDaoSession returns anything but null.
 */
package com.mimelor.lolly.proflie.database;

import android.content.Context;

import com.greendao.gen.DaoMaster;
import com.greendao.gen.DaoSession;

/**
 * 数据库管理类
 */

public class DatabaseManager {

    private static final String NAME = "lolly.db";//数据库名字
    private static DaoSession mDaoSession;
    private static DaoMaster.DevOpenHelper helper;

    public DatabaseManager(Context context) {
        helper = new DaoMaster.DevOpenHelper(context, NAME, null);
        DaoMaster mDaoMaster = new DaoMaster(helper.getWritableDb());
        mDaoSession = mDaoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * openDB after closeDB rebuilds the session from the same helper, and both do nothing until
     * the constructor has set it.
     */
    public static void closeDB() {
        if (null != helper) {
            helper.close();
        }
    }

    public static void openDB() {
        if (null != helper) {
            DaoMaster mDaoMaster = new DaoMaster(helper.getWritableDb());
            mDaoSession = mDaoMaster.newSession();
        }
    }

}
