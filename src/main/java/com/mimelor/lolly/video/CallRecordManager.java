/*
 * Records the logged-in user's calls in the greenDAO call-record table and reads back this month's
 * outgoing or incoming calls. initCallingRecord or initCalledRecord inserts a row and keeps that
 * entity in the callRecord field. The update methods then rewrite the same row as the call time or
 * income arrive. An update that runs before any successful init does nothing. Each init replaces
 * callRecord, so an update always targets the most recently started call.
 */
package com.mimelor.lolly.video;

import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.bean.User;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.util.DateUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.StartActivityUtil;
import com.greendao.gen.CallRecordDao;

import java.util.List;

import org.greenrobot.greendao.query.Query;

public class CallRecordManager {
    private static final String TAG = CallRecordManager.class.getSimpleName();

    /**
     * Created lazily by getCallRecordManager; the private constructor keeps other classes from
     * making instances.
     */
    private static CallRecordManager callRecordManager;
    //newest call record
    private CallRecord callRecord;

    private CallRecordManager() {

    }

    /**
     * The outer check skips locking once the instance exists. The inner check, made under the
     * lock, stops two threads that both passed the outer check from each creating an instance.
     */
    public static CallRecordManager getCallRecordManager() {
        if (callRecordManager == null) {
            synchronized (CallRecordManager.class) {
                if (callRecordManager == null) {
                    callRecordManager = new CallRecordManager();
                }
            }
        }
        return callRecordManager;
    }

    /**
     * init calling side record
     */
    public void initCallingRecord(UserBean mUser) {
        // Without a login this opens the login screen and inserts nothing, and callRecord keeps
        // whatever earlier call it held.
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(MyApplication.getInstance());
        } else {
            String uid = AccountSdk.getInstance().getLoginUser().getUserId();
            // The final true marks a calling-side record, against the false passed in
            // initCalledRecord.
            callRecord = new CallRecord(uid, mUser.getUserId(), mUser.getNickName(), mUser.getHeadPic(), true);
            LogUtils.d(TAG, "---initCallingRecord before insert---callRecord:" + callRecord.toString());
            // The update methods write back through this same entity instance, so it must be the
            // one inserted here to match the stored row by key.
            MyApplication.getInstance().getDaoSession().getCallRecordDao().insert(callRecord);
            LogUtils.d(TAG, "---initCallingRecord after insert---callRecord:" + callRecord.toString());
        }
    }

    /**
     * init called record, when you are called
     */
    public void initCalledRecord(User mUser) {
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(MyApplication.getInstance());
        } else {
            String uid = AccountSdk.getInstance().getLoginUser().getUserId();
            // Same as initCallingRecord, but false marks the record as the called side.
            callRecord = new CallRecord(uid, mUser.getUserId(), mUser.getNickName(), mUser.getHeadPic(), false);
            LogUtils.d(TAG, "---initCallingRecord before insert---callRecord:" + callRecord.toString());
            MyApplication.getInstance().getDaoSession().getCallRecordDao().insert(callRecord);
            LogUtils.d(TAG, "---initCallingRecord after insert---callRecord:" + callRecord.toString());
        }
    }

    /**
     * update calling record
     */
    public void updateCallingRecord(long time) {
        // callRecord is still null if no init has succeeded, and then nothing is written.
        if (callRecord != null) {
            // The time is overwritten, not added, unlike income in updateCalledRecord.
            callRecord.setTime(time);
            callRecord.setIsCallSuccess(true);
            LogUtils.d(TAG, "---updateCallingRecord update time---callRecord:" + callRecord.toString());
            MyApplication.getInstance().getDaoSession().getCallRecordDao().update(callRecord);
        }
    }

    /**
     * update called record, adding the income
     */
    public void updateCalledRecord(int income) {
        if (callRecord != null) {
            // Income accumulates on the current record, so calls with 3 and then 2 on a record at
            // 0 leave 5.
            callRecord.setIncome(callRecord.getIncome() + income);
            callRecord.setIsCallSuccess(true);
            LogUtils.d(TAG, "---updateCallingRecord update income---callRecord:" + callRecord.toString());
            MyApplication.getInstance().getDaoSession().getCallRecordDao().update(callRecord);
        }
    }

    /**
     * query call record list
     */
    public List<CallRecord> getCallingList() {
        List<CallRecord> recordList = null;
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(MyApplication.getInstance());
        } else {
            String uid = AccountSdk.getInstance().getLoginUser().getUserId();
            // Only rows whose CreateTime is at or after this first-of-month value are returned.
            long firstDayOfMonth = DateUtil.getFirstDayOfMonth();
            // The two where clauses are combined with AND, and orderDesc puts the highest ids
            // first.
            Query<CallRecord> query = MyApplication.getInstance().getDaoSession().getCallRecordDao().queryBuilder()
                    .where(CallRecordDao.Properties.FromUid.eq(uid))
                    .where(CallRecordDao.Properties.CreateTime.ge(firstDayOfMonth))
                    .orderDesc(CallRecordDao.Properties.Id)
                    .build();
            recordList = query.list();
            if (recordList != null) {
                LogUtils.d(TAG, "---getCallingList ---size:" + recordList.size());
                for (CallRecord record : recordList) {
                    LogUtils.d(TAG, "---getCallingList ---record:" + record.toString());
                }
            }
        }
        // Returns null when no user is logged in, so callers must handle null as well as an empty
        // list.
        return recordList;
    }

    /**
     * query  record list, when login user was called
     */
    public List<CallRecord> getCalledList() {
        List<CallRecord> recordList = null;
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(MyApplication.getInstance());
        } else {
            //must login
            String uid = AccountSdk.getInstance().getLoginUser().getUserId();
            long firstDayOfMonth = DateUtil.getFirstDayOfMonth();
            // Same query as getCallingList, but it matches ToUid, so it returns calls received by
            // the logged-in user.
            Query<CallRecord> query = MyApplication.getInstance().getDaoSession().getCallRecordDao().queryBuilder()
                    .where(CallRecordDao.Properties.ToUid.eq(uid))
                    .where(CallRecordDao.Properties.CreateTime.ge(firstDayOfMonth))
                    .orderDesc(CallRecordDao.Properties.Id)
                    .build();
            recordList = query.list();
            if (recordList != null) {
                LogUtils.d(TAG, "---getCalledList ---size:" + recordList.size());
                for (CallRecord record : recordList) {
                    LogUtils.d(TAG, "---getCalledList ---record:" + record.toString());
                }
            }

        }
        return recordList;
    }

    /**
     * delete record
     */
    public void deleteRecord(Long id) {
        // Deletes by primary key with no login or owner check.
        MyApplication.getInstance().getDaoSession().getCallRecordDao().deleteByKey(id);
    }

}
