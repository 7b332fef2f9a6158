/*
 * Keeps the logged-in user's chat conversation rows in the local greenDAO database, one query
 * scoped by current user id for each read. Reads and normal saves first check the account login;
 * when logged out they open the login screen and act as if nothing is stored. A normal save merges
 * with the stored row for the same user and target, while a forced save writes straight through.
 * The new-item count is built on the same list read, so it follows the same login rule.
 */
package com.mimelor.lolly.home.util;

import android.text.TextUtils;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.home.modle.RongIMMessageBean;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.StartActivityUtil;
import com.greendao.gen.DaoSession;
import com.greendao.gen.RongIMMessageBeanDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 描述：IM管理者管理关于自己IM本地化的相关事宜 - 本地化聊天会话列表管理
 */

public class RongConversationListManager implements IMChatListManager<RongIMMessageBean> {
    private static final String TAG = "RongConversationListManager";


    @Override
    public void updata(final RongIMMessageBean rongIMMessageBean) {
        // Logged out: the bean is not saved at all; only the login screen is started.
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(MyApplication.getInstance());
        } else {
            // A null bean or a null or empty target id is only logged and dropped, so nothing is
            // written.
            if (rongIMMessageBean == null || rongIMMessageBean.getCharTargeId() == null || TextUtils.isEmpty(rongIMMessageBean.getCharTargeId())) {
                LogUtils.e(TAG, "传递过来的消息为空无法保存");
            } else {
                LogUtils.i(TAG, "数据库中有该数据 - curId - " + rongIMMessageBean.getCurUserId() + ",tarId:" + rongIMMessageBean.getCharTargeId());
                DaoSession daoSession = MyApplication.getInstance().getDaoSession();
                RongIMMessageBeanDao rongIMMessageBeanDao = daoSession.getRongIMMessageBeanDao();
                QueryBuilder<RongIMMessageBean> qb = rongIMMessageBeanDao.queryBuilder();
                // Matches on both the logged-in user's id and the chat target id, so rows of other
                // accounts on the same device are never merged.
                Query<RongIMMessageBean> query = qb.where(RongIMMessageBeanDao.Properties.CurUserId.eq(AccountSdk.getInstance().getLoginUser().getUserId()),
                        RongIMMessageBeanDao.Properties.CharTargeId.eq(rongIMMessageBean.getCharTargeId())).build();
                List<RongIMMessageBean> item = query.list();
                if (item != null && item.size() > 0) {
                    LogUtils.i(TAG, "数据库中有该数据 - id - " + rongIMMessageBean.getCharTargeId());
                    // Only the first match is used if the query returns more than one row.
                    final RongIMMessageBean bean = item.get(0);
                    // 已有记录处于状态 3 时，保留其状态、附加信息和时间
                    if (bean.getCharMessageState() == 3 && rongIMMessageBean.getCharMessageState() != 3) {
                        rongIMMessageBean.setCharMessageState(3);
                        rongIMMessageBean.setCharMessageExtra(bean.getCharMessageExtra());
                        rongIMMessageBean.setChatTime(bean.getChatTime());
                        rongIMMessageBean.setCharMessageType(0);
                    }
                    // Keeps the owner id already stored on the row rather than reading the account
                    // again.
                    rongIMMessageBean.setCurUserId(bean.getCurUserId());
                    MyApplication.getInstance().getDaoSession().getRongIMMessageBeanDao().insertOrReplace(rongIMMessageBean);
                } else {
                    LogUtils.i(TAG, "数据库中haimei有该数据 - id - " + rongIMMessageBean.getCharTargeId());
                    // New rows are stamped with the logged-in user's id, which getChatList later
                    // filters on.
                    rongIMMessageBean.setCurUserId(AccountSdk.getInstance().getLoginUser().getUserId());
                    MyApplication.getInstance().getDaoSession().getRongIMMessageBeanDao().insertOrReplace(rongIMMessageBean);
                }
            }
        }
    }

    @Override
    public void forceUpdate(RongIMMessageBean chatBean) {
        // Skips the login and target id checks that updata makes, and takes the owner id from
        // getSelfUid instead of the login user.
        chatBean.setCurUserId(AccountSdk.getInstance().getSelfUid());
        MyApplication.getInstance().getDaoSession().getRongIMMessageBeanDao().insertOrReplace(chatBean);
    }

    @Override
    public boolean remove(final RongIMMessageBean rongIMMessageBean) {
        // Deletes the given bean in a transaction; the method reports true whatever the delete
        // did.
        MyApplication.getInstance().getDaoSession().getRongIMMessageBeanDao().deleteInTx(rongIMMessageBean);
        LogUtils.e(TAG, "准备删除一条 - remove");
        return true;
    }

    @Override
    public ArrayList<RongIMMessageBean> getChatList() {
        ArrayList<RongIMMessageBean> resutBean;
        // Logged out: opens login and returns a fresh empty list, so callers never get null here.
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(MyApplication.getInstance());
            return new ArrayList<>();
        } else {
            LogUtils.e(TAG, "login key - " + AccountSdk.getInstance().getLoginUser().getUserId());
            // Only the current user's rows, newest ChatTime first.
            QueryBuilder qb = MyApplication.getInstance().getDaoSession().getRongIMMessageBeanDao()
                    .queryBuilder()
                    .where(RongIMMessageBeanDao.Properties.CurUserId.eq(AccountSdk.getInstance().getLoginUser().getUserId()))
                    .orderDesc(RongIMMessageBeanDao.Properties.ChatTime);
            Query<RongIMMessageBean> query = qb.build();
            resutBean = (ArrayList<RongIMMessageBean>) query.list();
            return resutBean;
        }
    }

    @Override
    public RongIMMessageBean checkTargeMessage(String targeId) {

        // When logged out this starts the login screen and falls through to return null.
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(MyApplication.getInstance());
        } else {
            DaoSession daoSession = MyApplication.getInstance().getDaoSession();
            RongIMMessageBeanDao rongIMMessageBeanDao = daoSession.getRongIMMessageBeanDao();
            QueryBuilder<RongIMMessageBean> qb = rongIMMessageBeanDao.queryBuilder();
            Query<RongIMMessageBean> query = qb.where(RongIMMessageBeanDao.Properties.CurUserId.eq(AccountSdk.getInstance().getLoginUser().getUserId()),RongIMMessageBeanDao.Properties.CharTargeId.eq(targeId)).build();
            List<RongIMMessageBean> item = query.list();
            if (item != null && item.size() != 0) {
                return item.get(0);
            }
        }
        // Null means either no row for this target or no logged-in user.
        return null;
    }

    @Override
    public int unReadCount() {
        // Goes through getChatList, so a logged-out state also starts login and then counts zero.
        ArrayList<RongIMMessageBean> chatList = getChatList();
        if (chatList == null) {
            return 0;
        }
        int count = 0;
        int len = chatList.size();
        for (int i = 0; i < len; i++) {
            LogUtils.e(TAG,"收取到的消息 isNew - " + chatList.get(i).isCharIsNew() + ",总体 - "+ String.valueOf(chatList.get(i)));
            // Counts rows flagged new, not messages; for example three rows with two flagged give
            // 2.
            if (chatList.get(i).isCharIsNew()) count++;
        }
        return count;
    }


}
