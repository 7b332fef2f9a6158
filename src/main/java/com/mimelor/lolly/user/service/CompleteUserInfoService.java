/*
 * Loads the logged-in user's profile, keeps its language ids in a list for display and submission,
 * and uploads a completed profile to the server. initData must run first: it sets userBean and
 * fills languages, which getShowGender, getShowLanguage and getCommitLanguage read.
 * completeUserInfo packs the given bean into one JSON form field and reports the outcome through
 * CompleteInfoCallback.
 */
package com.mimelor.lolly.user.service;

import android.content.Context;

import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.bean.User;
import com.mimelor.lolly.R;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LanguageUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompleteUserInfoService {
    private static final String TAG = CompleteUserInfoService.class.getSimpleName();
    private UserBean userBean;
    private User user;
    /**
     * Language ids in the user's order. The list is public and mutable, and both language getters
     * read whatever it holds at the time of the call.
     */
    public List<Integer> languages = new ArrayList<>();

    /**
     * 从本地获取用户部分信息，如果没有则指定默认值
     */
    public UserBean initData() {
        // With no logged-in user, a blank UserBean is used and languages stays empty. Each call
        // appends to languages without clearing it.
        userBean = (UserBean) AccountSdk.getInstance().getLoginUser();
        if (userBean != null) {
            for (int i = 0; i < userBean.getLanguage().length; i++) {
                languages.add(userBean.getLanguage()[i]);
            }
        } else {
            //获取userBean为空
            userBean = new UserBean();
        }
        return userBean;
    }

    /**
     * 上传用户信息到服务器
     *
     * @param userBean
     */
    public void completeUserInfo(final UserBean userBean, final CompleteInfoCallback callback) {
        String url = UrlManager.getUrl("user_init");
        JsonObject params = new JsonObject();
        params.addProperty("nickName", userBean.getNickName());
        params.addProperty("birthday", userBean.getBirthday());
        params.addProperty("sex", userBean.getSex());
        params.addProperty("headPic", userBean.getHeadPic());
        params.addProperty("posterPic", userBean.getPosterPic());
        // The language array is written out as JSON text and parsed back, so it nests as a real
        // JSON array rather than a quoted string.
        params.add("language", new JsonParser().parse(Convert.toJson(userBean.getLanguage())));
        LogUtils.i(TAG, "user_attr params:" + params);
        // The whole object is sent as the string value of the form field user_attr.
        HttpManager.post(url).params("user_attr", params.toString()).execute(new CallBackEx<BaseResponse<UserBean>>() {
            @Override
            public void success(BaseResponse<UserBean> s) {
                LogUtils.i(TAG, "upload success s:" + s.dataInfo);
                // A non-zero server code and any exception are both reported as error code 1; only
                // failed passes its own errorCode through.
                if (s.code == 0) {
                    callback.onCompleteSuccess();
                } else {
                    callback.onCompleteFailed(1);
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<UserBean>> ex) {
                LogUtils.e(TAG, "url:" + ex.getHttpRequest().getUrl() + "\n error:" + ex.getException());
                callback.onCompleteFailed(1);
            }

            @Override
            public void failed(HttpResponse<BaseResponse<UserBean>> ex, int errorCode) {
                LogUtils.e(TAG, "url:" + ex.getHttpRequest().getUrl() + "\n failed:" + ex.code());
                callback.onCompleteFailed(errorCode);
            }
        });
    }

    public void onDestroy() {

    }

    public String getShowLanguage(Context context) {
        String language = "";
        Map<Integer, String> map = LanguageUtil.getAllLanguages(context);
        for (int i = 0; i < languages.size(); i++) {
            // Joins display names in list order, each followed by a comma, then strips the last
            // comma. For example, ids [3, 5] mapping to "A" and "B" give "A,B," and then "A,B". An
            // id missing from the map adds the text "null", and an empty list gives "".
            language = language + map.get(languages.get(i)) + ",";
        }
        if (language.endsWith(",")) {
            language = language.substring(0, language.length() - 1);
        }
        return language;
    }

    public int[] getCommitLanguage() {
        // Unboxes into an int array of the same length and order, so [3, 5] gives {3, 5}.
        int[] language = new int[languages.size()];
        for (int i = 0; i < languages.size(); i++) {
            language[i] = languages.get(i);
        }
        return language;
    }

    public String getShowGender(Context context) {
        String strMale = context.getResources().getString(R.string.male);
        String strFemale = context.getResources().getString(R.string.female);
        // Sex 1 maps to the male string and 2 to the female string; any other value gives "".
        // userBean must already be set by initData.
        String sex = "";
        // 1 为男，2 为女
        if (userBean.getSex() == 1) {
            sex = strMale;
        } else if (userBean.getSex() == 2) {
            sex = strFemale;
        }
        return sex;
    }

    public interface CompleteInfoCallback {
        void onCompleteSuccess();

        void onCompleteFailed(int errorcode);
    }
}
