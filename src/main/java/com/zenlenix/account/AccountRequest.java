/*
 * Sends the account HTTP calls: fetching and updating the signed-in user's profile, initialising
 * profile attributes, and logging in with third-party or email credentials. Endpoints come from
 * AccountSdk's AccountUrl, so AccountSdk.init must have run first. A profile fetch, and an update
 * that passes a user object, both feed AccountSdk.cacheUserInfo. That call stores the user in the
 * database and re-derives the login state from the raw "dataInfo" JSON. Login and init requests
 * hand their callback straight to HttpManager, so caching the returned user is left to the caller.
 */
package com.zenlenix.account;

import com.zenlenix.account.bean.ThirdBean;
import com.zenlenix.account.bean.User;
import com.zenlenix.account.oauth.AuthorizeCallback;
import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequest {


    /**
     * Plain GET whose result reaches only the given callback; the raw CallBackEx type lets each
     * caller choose its own response type.
     */
    private static void getUserInfoRequest(String url, CallBackEx callback) {
        HttpManager.get(url).execute(callback);
    }

    /**
     * Fetches the user_self profile. The result goes to the caller's callback and, on success or
     * server failure, also to the SDK-wide loginCallback.
     */
    public static void getSelfInfoRequest(final AccountSdk.UserInfoCallback callback) {
        getUserInfoRequest(AccountSdk.getInstance().getAccountUrl().getUserSelfUrl(), new CallBackEx<BaseResponse<User>>() {
            @Override
            public BaseResponse<User> afterParseJson(BaseResponse<User> baseResponse, String json) {
                if (baseResponse != null && baseResponse.dataInfo != null) {
                    // The login key held by AccountSdk is stamped onto the parsed user before
                    // caching, because setUser counts the user as logged in only when both the
                    // user id and the login key on it are non-empty.
                    String loginKey = AccountSdk.getInstance().getLoginKey();
                    baseResponse.dataInfo.setLoginKey(loginKey);
                    // The whole dataInfo object is kept as raw JSON so that setUser can
                    // deserialize it into the app's own User subclass. For
                    // {"code":0,"dataInfo":{"userId":"7","nick":"a"}}, totalData becomes
                    // {"userId":"7","nick":"a"}. With no dataInfo key it stays "", which setUser
                    // treats as logged out.
                    JsonObject dataObj = new JsonParser().parse(json).getAsJsonObject();
                    String totalData = "";
                    if (dataObj.has("dataInfo")) {
                        totalData = dataObj.get("dataInfo").getAsJsonObject().toString();
                    }
                    baseResponse.dataInfo.setTotalData(totalData);
                    AccountSdk.getInstance().cacheUserInfo(baseResponse.dataInfo);
                }
                return baseResponse;
            }

            @Override
            public void exception(HttpResponse<BaseResponse<User>> response) {
                if (callback != null) {
                    callback.onError(-1);
                }
            }

            @Override
            public void success(BaseResponse<User> userBaseResponse) {
                if (callback != null) {
                    callback.onSuccess(userBaseResponse.dataInfo);
                }

                // loginCallback hears every successful refresh, including the callback-less one
                // run from AccountSdk.checkLoginUser, which is how the listener learns of a
                // restored session.
                if (AccountSdk.getInstance().loginCallback != null) {
                    AccountSdk.getInstance().loginCallback.onSuccess(userBaseResponse.dataInfo);
                }
            }

            @Override
            public void failed(HttpResponse<BaseResponse<User>> response, int code) {
                if (callback != null) {
                    callback.onError(code);
                }

                if (AccountSdk.getInstance().loginCallback != null) {
                    AccountSdk.getInstance().loginCallback.onError(code);
                }
            }
        });
    }

    /**
     * 更新自己用户信息
     */
    public static void getSelfInfoRequest() {
        // Refresh with no caller callback, so only loginCallback is notified.
        getSelfInfoRequest(null);
    }


    /**
     * 更新自己用户信息
     */
    public static void updateUserInfoRequest(final Map<String, String> updateUserAttr, final AccountSdk.UserInfoCallback callback) {
        // Attribute-only update. With no user object nothing is cached, so success reports the
        // previously cached default user.
        updateUserInfoRequest(null, updateUserAttr, callback);
    }

    /**
     * updateUserAttr must not be null, because its entries are iterated before any request is
     * made.
     */
    public static <T extends User> void updateUserInfoRequest(final T newUser, final Map<String, String> updateUserAttr, final AccountSdk.UserInfoCallback callback) {
        String url = AccountSdk.getInstance().getAccountUrl().getUserUpdateUrl();
        JsonObject attrObj = new JsonObject();
        // Each entry becomes a string property of one JSON object, sent as the single user_attr
        // form field. For example, {nickname=a, age=3} posts user_attr={"nickname":"a","age":"3"},
        // so numbers arrive as strings.
        for (Map.Entry<String, String> entry : updateUserAttr.entrySet()) {
            attrObj.addProperty(entry.getKey(), entry.getValue());
        }
        HttpManager.post(url)
                .params("user_attr", attrObj.toString())
                .execute(new CallBackEx<BaseResponse<String>>() {
                    @Override
                    public void exception(HttpResponse<BaseResponse<String>> response) {
                        if (callback != null) {
                            callback.onError(-1);
                        }
                    }

                    @Override
                    public BaseResponse<String> afterParseJson(BaseResponse<String> baseResponse, String json) {
                        // Only code 0 counts as applied. Then newUser, if given, is round-tripped
                        // through JSON into a base User whose totalData holds the full subclass
                        // JSON. That lets cacheUserInfo both store it and rebuild the typed login
                        // user from it.
                        if (baseResponse != null && baseResponse.code == 0) {
                            if (newUser != null) {

                                String totalData = Convert.toJson(newUser);
                                User user = Convert.fromJson(totalData, User.class);
                                user.setTotalData(totalData);
                                AccountSdk.getInstance().cacheUserInfo(user);
                            }
                        }
                        return baseResponse;
                    }

                    @Override
                    public void success(BaseResponse<String> stringBaseResponse) {
                        if (callback != null) {
                            // Reports whatever AccountSdk currently holds, which is the newUser
                            // copy only when one was passed and cached above.
                            callback.onSuccess(AccountSdk.getInstance().getDefaultUser());
                        }
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<String>> response, int code) {
                        if (callback != null) {
                            callback.onError(code);
                        }
                    }
                });
    }

    /**
     * 第三方登录
     */
    public static void loginFromThird(ThirdBean user, int fromType, com.mimelor.sdk.net.base.Callback callback) {
        String token = user.getTocken();
        // Twitter sends token and token_secret together as a JSON string; other types send the
        // bare token.
        if (fromType == AuthorizeCallback.twitter) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", user.getTocken());
                jsonObject.put("token_secret", user.getTokenSecret());
            } catch (JSONException e) {
                // If a put fails the exception is only printed, and whatever was already added is
                // still sent as third_data.
                e.printStackTrace();
            }
            token = jsonObject.toString();
        }
        Map<String, String> loginParam = new HashMap<>();
        // register_type is fromType in decimal and app_id is fixed at "1"; handling the response,
        // including caching the logged-in user, is left to the callback.
        loginParam.put("register_type", "" + fromType);
        loginParam.put("third_data", token);
        loginParam.put("app_id", "1");
        HttpManager.post(AccountSdk.getInstance().getAccountUrl().getLoginThirdUrl()).params(loginParam)
                .execute(callback);
    }

    /**
     * @param username 手机，邮箱，用户名
     * @param password 密码
     * @param fromType 注册类型
     * 验证码登录
     */

    public static void loginFromEmail(String loginUrl, String username, String password, int fromType, com.mimelor.sdk.net.base.Callback callback) {
        // Unlike the other calls, the URL comes from the caller rather than AccountUrl, and
        // requestType "1" is sent every time.
        Map<String, String> loginParam = new HashMap<>();
        loginParam.put("register_type", "" + fromType); //注册类型
        loginParam.put("login_name", username);//登录名
        loginParam.put("password", password);//密码或者验证码
        loginParam.put("app_id", "1");//app id
        loginParam.put("requestType", "1");//是否请求登录
        HttpManager.post(loginUrl)
                .params(loginParam)
                .execute(callback);
    }



    /**
     * Uses the same user_attr encoding as updateUserInfoRequest but posts to the user_init
     * endpoint; the callback gets the raw response and nothing is cached. updateUserAttr must be
     * non-null.
     */
    public static void initUserInfoRequest(Map<String, String> updateUserAttr, CallBackEx callback) {
        JsonObject attrObj = new JsonObject();
        for (Map.Entry<String, String> entry : updateUserAttr.entrySet()) {
            attrObj.addProperty(entry.getKey(), entry.getValue());
        }
        HttpManager.post(AccountSdk.getInstance().getAccountUrl().getUserInitUrl())
                .params("user_attr", attrObj.toString())
                .execute(callback);
    }

}
