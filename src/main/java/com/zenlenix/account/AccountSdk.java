/*
 * Holds the process-wide account state: the current user, its login key and login flag, the typed
 * login user, and a global login listener. init sets up the greenDAO session and AccountUrl and
 * must run before any other call that touches the database or URLs. checkLoginUser restores a
 * saved session from the single LoginUserCache row, adds its key as a "token" parameter on
 * HttpManager requests, and refreshes the profile through AccountRequest. Login state is decided
 * in setUser, from the user's raw totalData JSON.
 */
package com.zenlenix.account;

import android.content.Context;
import android.text.TextUtils;

import com.zenlenix.account.bean.LoginUserCache;
import com.zenlenix.account.bean.User;
import com.mimelor.account.greendao.gen.DaoSession;
import com.mimelor.account.greendao.gen.LoginUserCacheDao;
import com.mimelor.account.greendao.gen.UserDao;
import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.HttpManager;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

import org.greenrobot.greendao.query.Query;

public class AccountSdk {

    private Context context;
    private static AccountSdk accountSdk;
    private AccountUrl accountUrl;
    private DaoSession daoSession;
    private String loginKey;
    private boolean isLogin = false;
    /**
     * user starts as an empty User and is only ever replaced by non-null values, so getDefaultUser
     * never returns null; loginUser is the totalData parsed into userType.
     */
    private User loginUser, user = new User();
    public UserInfoCallback loginCallback;
    /**
     * Subclass that totalData is deserialized into; while it is null, setUser stores the user but
     * leaves the login flag untouched.
     */
    public Class<? extends User> userType;


    /**
     * Lazily created singleton with a locked second check, so concurrent first calls build one
     * instance.
     */
    public static AccountSdk getInstance() {
        if (accountSdk == null) {
            synchronized (AccountSdk.class) {
                if (accountSdk == null) {
                    accountSdk = new AccountSdk();
                }
            }
        }
        return accountSdk;
    }

    public void init(Context context, Class<? extends User> userType) {
        this.context = context;
        this.userType = userType;
        AccountDatabaseManager accountDatabaseManager = new AccountDatabaseManager(context);
        daoSession = accountDatabaseManager.getDaoSession();
        accountUrl = new AccountUrl(context);
    }

    public AccountUrl getAccountUrl() {
        return accountUrl;
    }

    public void setLoginListener(UserInfoCallback callback) {
        this.loginCallback = callback;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void checkLoginUser() {
        // unique expects at most one row, which cacheLoginUser keeps by deleting all rows before
        // each insert.
        LoginUserCache loginUser = getDaoSession().getLoginUserCacheDao().queryBuilder().build().unique();
        if (loginUser != null && !TextUtils.isEmpty(loginUser.getLoginKey()) && !TextUtils.isEmpty(loginUser.getUserId())) {
            // A missing cached profile is ignored by setUser and the previous user stays. setUser
            // judges login by the key stored on the cached User, not by the field set on the next
            // line.
            setUser(getUserInfoFromCache(loginUser.getUserId()));
            setLoginKey(loginUser.getLoginKey());
            // From here every HttpManager request carries the saved key as the token URL
            // parameter, until logout removes it.
            HttpManager.addUrlParams("token", loginUser.getLoginKey());
            // A bare id and key (the test login) is not logged in yet: the listener hears of it after user_self.
            if (loginCallback != null && isLogin) {
                loginCallback.onSuccess(getDefaultUser());
            }
            // Refreshes only when a user_self URL has been stored; its result reaches
            // loginCallback through AccountRequest.
            if (!TextUtils.isEmpty(accountUrl.getUserSelfUrl())) {
                AccountRequest.getSelfInfoRequest();
            }
        }
    }

    public void cacheUserInfo(User user) {
        setUser(user);
        UserDao userDao = getDaoSession().getUserDao();
        // insertOrReplace overwrites a row with the same primary key, so repeated refreshes do not
        // duplicate the user.
        userDao.insertOrReplace(user);
    }

    public void cacheLoginUser(User user) {
        // Only user id and login key are persisted for session restore; the profile itself lives
        // in the User table via cacheUserInfo.
        LoginUserCache loginUserCache = new LoginUserCache(user.getUserId(), user.getLoginKey());
        LoginUserCacheDao loginUserCacheDao = getDaoSession().getLoginUserCacheDao();
        loginUserCacheDao.deleteAll();
        loginUserCacheDao.insertOrReplace(loginUserCache);
    }

    public void clearLoginUser() {
        LoginUserCacheDao loginUserCacheDao = getDaoSession().getLoginUserCacheDao();
        loginUserCacheDao.deleteAll();
    }

    public User getUserInfoFromCache(String userId) {
        UserDao userDao = getDaoSession().getUserDao();
        Query<User> query = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(userId)).build();
        return query.unique();
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public User getDefaultUser() {
        return user;
    }

    public void setUser(User user) {
        // A null user is ignored and the current one is kept.
        if (user != null) {
            this.user = user;
            if (userType != null) {

                if (!TextUtils.isEmpty(user.getTotalData())) {

                    JsonReader jsonReader = new JsonReader(new StringReader(user.getTotalData()));

                    // totalData {"userId":"7","nick":"a"} with userType MyUser yields a MyUser.
                    // The flag becomes true only if that parse succeeds and the given user has a
                    // non-empty userId and loginKey. The key is then copied onto the typed object.
                    loginUser = Convert.fromJson(jsonReader, userType);
                    if (loginUser == null) {
                        setLogin(false);
                    } else if (!TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(user.getLoginKey())) {
                        loginUser.setLoginKey(user.getLoginKey());
                        setLogin(true);
                    } else {
                        setLogin(false);
                    }
                } else {
                    setLogin(false);
                }
            }
        }
    }

    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * Unchecked cast: the caller's T must match userType, or a ClassCastException occurs at the
     * call site. Returns null after logout.
     */
    public <T extends User> T getLoginUser() {
        return (T) loginUser;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * Clears the saved session row, the key and the token parameter, then installs an empty User.
     * Its empty totalData makes setUser keep the flag false when userType is set.
     */
    public void logout() {
        clearLoginUser();
        setLogin(false);
        setLoginKey(null);
        setLoginUser(null);
        HttpManager.removeUrlParam("token");
        user = new User();
        setUser(user);
    }

    public boolean isSelf(String uid) {
        // Only a logged-in user can be self; an empty or null uid never matches.
        return !TextUtils.isEmpty(uid) && isLogin && getDefaultUser() != null && uid.equals(getDefaultUser().getUserId());
    }

    /**
     * Returns "" rather than null when logged out.
     */
    public String getSelfUid() {
        if (isLogin) {
            User user = getDefaultUser();
            if (user != null) {
                return user.getUserId();
            }
        }
        return "";
    }

    /**
     * onError receives -1 for transport exceptions and the server's code for failed responses, as
     * AccountRequest reports them.
     */
    public interface UserInfoCallback {
        void onSuccess(User u);

        void onError(int code);
    }
}
