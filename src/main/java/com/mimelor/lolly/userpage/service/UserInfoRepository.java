/*
 * Fetches a user's profile by id, either from a local greenDAO cache or over HTTP from the
 * "host_info" URL. Every profile fetched successfully over HTTP is written back into the cache.
 * Results come back through LoadCallback, as success with the UserInfo or as fail with a code. The
 * repository is one lazily created, process-wide instance.
 */
package com.mimelor.lolly.userpage.service;

import android.support.annotation.NonNull;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.userpage.model.UserInfo;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

import java.util.List;

import org.greenrobot.greendao.query.Query;

public class UserInfoRepository {

    private static UserInfoRepository instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static UserInfoRepository getInstance() {
        if (instance == null) {
            instance = new UserInfoRepository();
        }
        return instance;
    }

    UserInfoRepository() {

    }

    /**
     * fail receives 1 for uid 0, -1 for a network exception, and otherwise the server or HTTP
     * failure code.
     */
    public interface LoadCallback {
        void success(UserInfo userInfo);

        void fail(int code);
    }

    public void loadUserInfo(final int uid, boolean checkCache, @NonNull final LoadCallback callback) {

        // A uid of 0 is rejected at once with code 1, before the cache or the network is touched.
        if (String.valueOf(uid).equals("0") && callback != null)
        {
            callback.fail(1);
            return;
        }
        // With checkCache true, a cached row for the uid skips the network; with false, a request
        // is always made.
        if (checkCache) {
            UserInfo userInfo = queryById(uid);
            LogUtils.v("UserInfoResposiory", "loadUserInfo check cache:" + uid);
            if (userInfo != null) {
                LogUtils.v("UserInfoResposiory", "loadUserInfo hit cache:" + uid);
                callback.success(userInfo);
                return;
            }
        }

        LogUtils.v("UserInfoResposiory", "loadUserInfo load data:" + uid);

        loadUserInfo(uid, new CallBackEx<BaseResponse<UserInfo>>() {
            @Override
            public void success(BaseResponse<UserInfo> userInfoBaseResponse) {
                // A response code of 0 means success. The caller is notified first and the profile
                // is saved afterwards, so the cache is only updated once the callback returns.
                if (userInfoBaseResponse.code == 0) {
                    callback.success(userInfoBaseResponse.dataInfo);
                    save(userInfoBaseResponse.dataInfo);
                } else {
                    callback.fail(userInfoBaseResponse.code);
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<UserInfo>> response) {
                //异常失败
                callback.fail(-1);
            }

            @Override
            public void failed(HttpResponse<BaseResponse<UserInfo>> response, int code) {
                callback.fail(code);
            }
        });
    }

    /**
     * The URL is the "host_info" base with the id appended directly, with no separator added, so
     * the base must end where the id belongs.
     */
    private void loadUserInfo(int userId, final CallBackEx<BaseResponse<UserInfo>> callback) {
        String url = UrlManager.getUrl("host_info");
        url = url + userId;
        HttpManager.get(url)
                .execute(callback);
    }

    /**
     * insertOrReplace overwrites any stored row with the same key, so repeated loads keep a single
     * row per key.
     */
    public void save(UserInfo requestInfo)
    {
        MyApplication.getInstance().getDaoSession().getUserInfoDao().insertOrReplace(requestInfo);
    }


    public UserInfo queryById(int uid)
    {
        // Builds an unfiltered query and loads every stored UserInfo. It then scans them in order
        // and returns the first one whose uid matches, or null if none does.
        Query<UserInfo> query = MyApplication.getInstance().getDaoSession().getUserInfoDao().queryBuilder().build();
        List<UserInfo> list = query.list();
        LogUtils.v("UserInfoResposiory", "query size:" + list.size());
        for (UserInfo info:list)
        {
            if (info.getUid()==uid)
                return info;
        }
        return  null;
    }
}
