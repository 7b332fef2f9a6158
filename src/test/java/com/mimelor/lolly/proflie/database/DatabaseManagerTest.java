/*
 * Opens the app database with a plain Application, writes rows through DatabaseManager's DAO
 * session, and reads them back with the same kind of queries the app's managers run. A new
 * DatabaseManager is built before each test and closeDB runs after it, so every test gets the
 * static session anew.
 */
package com.mimelor.lolly.proflie.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.greendao.gen.CallRecordDao;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.DateUtil;
import com.mimelor.lolly.video.CallRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The app database lolly.db: rows written through DatabaseManager's session come back intact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseManagerTest {

    @Before
    public void open() {
        new DatabaseManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        DatabaseManager.closeDB();
    }

    @Test
    public void callRecordIsUpdatedAndListedAsCallRecordManagerQueriesIt() {
        CallRecordDao dao = DatabaseManager.getDaoSession().getCallRecordDao();
        CallRecord old = new CallRecord("7", "8", "old", null, true);
        // One millisecond before the first day of the month, so the month filter below drops this
        // record.
        old.setCreateTime(DateUtil.getFirstDayOfMonth() - 1);
        dao.insert(old);
        CallRecord call = new CallRecord("7", "9", "Mia", "head.png", true);
        dao.insert(call);
        dao.insert(new CallRecord("5", "7", "Bob", null, false));

        call.setTime(95);
        call.setIsCallSuccess(true);
        // Written with update after the in-memory changes; the later assertion of 10 shows the
        // income started at 0.
        call.setIncome(call.getIncome() + 10);
        dao.update(call);

        // Clearing the session's identity scope makes the query read from the database instead of
        // handing back the cached object.
        DatabaseManager.getDaoSession().clear();
        List<CallRecord> calling = dao.queryBuilder()
                .where(CallRecordDao.Properties.FromUid.eq("7"))
                .where(CallRecordDao.Properties.CreateTime.ge(DateUtil.getFirstDayOfMonth()))
                .orderDesc(CallRecordDao.Properties.Id)
                .build().list();
        // Of the two records from uid 7, only this month's passes; the third record goes to 7 and
        // is not from it.
        assertEquals(1, calling.size());
        CallRecord read = calling.get(0);
        assertEquals(call.getId(), read.getId());
        assertEquals("9", read.getToUid());
        assertEquals("Mia", read.getNickName());
        assertTrue(read.getIsCalling());
        assertTrue(read.getIsCallSuccess());
        assertEquals(95, read.getTime());
        assertEquals(10, read.getIncome());
        // Exactly one record has 7 as its receiver.
        assertEquals(1, dao.queryBuilder().where(CallRecordDao.Properties.ToUid.eq("7")).count());

        dao.deleteByKey(call.getId());
        assertNull(dao.load(call.getId()));
    }

    @Test
    public void navUrlSavedInTheDatabaseIsFoundByUrlManager() {
        // Emptied first so only this row can answer the key.
        DatabaseManager.getDaoSession().getHostUrlDataDao().deleteAll();
        DatabaseManager.getDaoSession().getHostUrlDataDao().save(new HostUrlData(null, "user_self_db", "http://127.0.0.1/self"));

        assertEquals("http://127.0.0.1/self", UrlManager.getUrl("user_self_db"));
        assertEquals("http://127.0.0.1/self", UrlManager.getUrlMap().get("user_self_db"));
        // An unknown key gives null.
        assertNull(UrlManager.getUrl("missing_key"));
    }
}
