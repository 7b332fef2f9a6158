/*
 * Opens account.db through greenDAO's generated helper and keeps a single session per instance;
 * each new instance opens its own connection and session.
 */
package com.zenlenix.account;

import android.content.Context;

import com.mimelor.account.greendao.gen.DaoMaster;
import com.mimelor.account.greendao.gen.DaoSession;

/**
 * Opens the account database and hands out its session.
 */
public class AccountDatabaseManager {

    private static final String NAME = "account.db";
    private DaoSession daoSession;

    public AccountDatabaseManager(Context context) {
        // greenDAO's DevOpenHelper drops and recreates the tables when the schema version changes.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, NAME);
        // Opens the database for writing right away, on the calling thread.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
