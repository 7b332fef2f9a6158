/*
 * Coordinates third-party and email login against the account server. startLogin picks a provider
 * by login id and launches it, and the host activity must forward onActivityResult so the provider
 * can report back through this class's AuthorizeCallback methods. A successful authorization is
 * handed to the caller and then exchanged with the server for a login key. That key is stored and
 * added as a "token" URL parameter, after which the user's own profile is fetched and cached
 * before onLoginSuccess. Failures end in onLoginFail, with -1 for local failures and the server's
 * code otherwise.
 */
package com.zenlenix.account.oauth;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zenlenix.account.AccountRequest;
import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.AccountSharePrefernceUtil;
import com.zenlenix.account.bean.ThirdBean;
import com.zenlenix.account.bean.User;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

/**
 * @desc 总的入口，占位登录明细跳转和数据请求
 */

public class LoginService implements AuthorizeCallback{

    /**
     * Shared-preferences key holding the Google client id, so a later session can start Google
     * login without calling setGoogleClientId again.
     */
    public static String KEY_GOOGLE_ID ="key_google_client_id";

    private LoginCallback mLoginCallback;
    /**
     * Provider for the login in progress. Each successful switch in startLogin replaces it, and
     * only this provider receives forwarded activity results.
     */
    private AuthorizeLogin baseLoginSDK;
    private FragmentActivity mContext;
    private String googleClientId;
    private  String loginByEmailUrl;
    /**
     * -1 means no custom colour, and the value is passed through unchanged to FBAccountAuthorize.
     */
    private int customColor = -1;
    public interface LoginCallback{
        void onLoginSuccess();
        void onLoginFail(int code);
        public void onAuthorizeSuccess(ThirdBean user);
    }

    public LoginService(FragmentActivity context, LoginCallback loginCallback){
        this.mContext = context;
        this.mLoginCallback = loginCallback;
    }

    public void setLoginUrlByEmail(String loginByEmailUrl){
        this.loginByEmailUrl = loginByEmailUrl;
    }

    public void setGoogleClientId(String googleClientId){
        this.googleClientId = googleClientId;
        // An empty id is held in memory but not saved, so a previously stored id stays available
        // as the fallback.
        if(!TextUtils.isEmpty(googleClientId)){
            AccountSharePrefernceUtil.saveData(mContext,KEY_GOOGLE_ID,googleClientId);
        }
    }

    public void setFBAccountCustomColor(int color){
        this.customColor = color;
    }

    /**
     * 开始登录，不需要长时间的loading, 中间 过程在授权页面处理
     */
    public void startLogin(int loginId){

        switch (loginId) {
            case AuthorizeCallback.facebook:
                baseLoginSDK = new FacebookAuthorize(this);
                break;
            case AuthorizeCallback.googleLogin:
                // Example: if no id was set in this session but one was saved earlier, the saved
                // id is used and kept in googleClientId. If neither exists, login fails with -1
                // before any UI is shown.
                if(TextUtils.isEmpty(googleClientId)){
                    String id = AccountSharePrefernceUtil.getData(mContext, KEY_GOOGLE_ID,"");
                    if(TextUtils.isEmpty(id)){
                        mLoginCallback.onLoginFail(-1);
                        return;
                    }
                    googleClientId = id;
                }
                // If a GoogleAuthorize instance already exists, it keeps its original callback,
                // activity and client id.
                baseLoginSDK = GoogleAuthorize.getInstance(this, mContext, googleClientId);
                break;
            case AuthorizeCallback.fbAccountKit_phone:
                baseLoginSDK = new FBAccountAuthorize(this, mContext, customColor, AuthorizeCallback.fbAccountKit_phone);
                break;
            case AuthorizeCallback.fbAccountKit_email:
                baseLoginSDK = new FBAccountAuthorize(this, mContext, customColor, AuthorizeCallback.fbAccountKit_email);
                break;
            // Ids without a case here, such as twitter, instagram and web, fail immediately with
            // -1.
            default:
                mLoginCallback.onLoginFail(-1);
                return;
        }
        baseLoginSDK.startLogin(mContext);
    }

    /**
     * 开始登录，不需要长时间的loading, 中间 过程在授权页面处理
     */
    public void startLoginByEmail(String account, String pwd){

        // AuthorizeCallback.web is sent as the fromType for this account-and-password login.
        loadLoginByEmail(account,pwd,AuthorizeCallback.web);
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     * 授权返回处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(baseLoginSDK!=null){
            baseLoginSDK.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * 授权成功后，用第三方账号信息登录
     */
    public void onSuccess(ThirdBean authorizeUser, int fromType){
        // The caller sees the third-party profile before the server login starts, so it can
        // receive onAuthorizeSuccess followed by onLoginFail.
        mLoginCallback.onAuthorizeSuccess(authorizeUser);
        loadLoginBySDK(authorizeUser, fromType);
    }

    public void onError(String error){
        // Provider errors and cancellations both become -1, and the error text is dropped.
        mLoginCallback.onLoginFail(-1);

    }

    public void onCancel(){
        mLoginCallback.onLoginFail(-1);
    }


    private void loadLoginBySDK(ThirdBean thirdUser, int fromType){

        // If no third-party login URL is configured, no request is sent.
        if(TextUtils.isEmpty(AccountSdk.getInstance().getAccountUrl().getLoginThirdUrl())){
            this.mLoginCallback.onLoginFail(-1);
            return;
        }
        AccountRequest.loginFromThird(thirdUser, fromType,new CallBackEx<BaseResponse<User>>() {

            @Override
            public void success(BaseResponse<User> userBaseResponse) {
                if(userBaseResponse != null) {
                    // The login key is stored and added as the "token" URL parameter before
                    // loadUserSelfInfo starts its request.
                    AccountSdk.getInstance().setLoginKey(userBaseResponse.dataInfo.getLoginKey());
                    HttpManager.addUrlParams("token", AccountSdk.getInstance().getLoginKey());

                    //获取个人信息
                    loadUserSelfInfo();
                }else{
                    //TODO Toast显示。
                    mLoginCallback.onLoginFail(-1);
                }
            }

            @Override
            public void failed(HttpResponse<BaseResponse<User>> response, int code) {

                // Server failures pass their own code through, while exceptions use -1.
                mLoginCallback.onLoginFail(code);
                //TODO Toast显示。
            }

            @Override
            public void exception(HttpResponse<BaseResponse<User>> response) {

                mLoginCallback.onLoginFail(-1);
                //TODO Toast显示。
            }

        });

    }

    /**
     * 使用邮箱账号密码登录
     */
    private void loadLoginByEmail(String account,String pwd, int fromType){

        // Email login needs setLoginUrlByEmail first. Without it, login fails with -1 and no
        // request is made.
        if(TextUtils.isEmpty(loginByEmailUrl)){
            this.mLoginCallback.onLoginFail(-1);
            return;
        }
        AccountRequest.loginFromEmail(loginByEmailUrl, account,pwd, fromType,new CallBackEx<BaseResponse<User>>() {

            @Override
            public void success(BaseResponse<User> userBaseResponse) {
                if(userBaseResponse != null) {
                    AccountSdk.getInstance().setLoginKey(userBaseResponse.dataInfo.getLoginKey());
                    HttpManager.addUrlParams("token", AccountSdk.getInstance().getLoginKey());

                    //获取个人信息
                    loadUserSelfInfo();
                }else{
                    //TODO Toast显示。
                    mLoginCallback.onLoginFail(-1);
                }
            }

            @Override
            public void failed(HttpResponse<BaseResponse<User>> response, int code) {

                mLoginCallback.onLoginFail(code);
                //TODO Toast显示。
            }

            @Override
            public void exception(HttpResponse<BaseResponse<User>> response) {

                mLoginCallback.onLoginFail(-1);
                //TODO Toast显示。
            }

        });

    }

    /**
     * Login is reported as successful even when the server returns no user. Only a non-null user
     * is cached.
     */
    private void loadUserSelfInfo(){
        AccountRequest.getSelfInfoRequest(new AccountSdk.UserInfoCallback() {
            @Override
            public void onSuccess(User user) {
                if(user != null){
                    AccountSdk.getInstance().cacheLoginUser(user);
                }
                mLoginCallback.onLoginSuccess();
            }

            @Override
            public void onError(int code) {
                mLoginCallback.onLoginFail(code);
            }
        });
    }

    public void destroy(){

        if(baseLoginSDK!=null){
            // Each provider's onDestroy clears its callback, so a result arriving after destroy is
            // not reported here.
            baseLoginSDK.onDestroy();
            baseLoginSDK = null;
        }

        if(mContext != null){
            mContext = null;
        }

    }

}
