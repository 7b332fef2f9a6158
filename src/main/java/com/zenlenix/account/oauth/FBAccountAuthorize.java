/*
 * Drives a Facebook Account Kit sign-in by phone or email. startLogin launches AccountKitActivity
 * with a configuration built from fromType and an optional skin colour. onActivityResult turns the
 * returned login result into a ThirdBean carrying the authorization code. The host must forward
 * its activity results here, and the shared request code ties the launch to its result.
 * getAcctounInfo instead asks Account Kit for the current account and reports its id, and
 * onDestroy drops the callback so nothing is reported afterwards.
 */
package com.zenlenix.account.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenlenix.account.bean.ThirdBean;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.ui.SkinManager;
import com.facebook.accountkit.ui.UIManager;

/**
 * Fb Account 登录
 */
public class FBAccountAuthorize implements AuthorizeLogin{

    /**
     * Request code tagging the Account Kit launch. onActivityResult ignores every other code, so
     * this value must not collide with other request codes the hosting activity uses.
     */
    private final int FB_REQUEST_CODE = 1001;

    private AuthorizeCallback authorizeCallback;
    private Context context;
    /**
     * -1 means no custom colour, and startLogin then leaves Account Kit's default UI in place.
     */
    private int customColor = -1;
    private int fromType;

    public FBAccountAuthorize(AuthorizeCallback authorizeCallback, Activity context, int color, int fromType){
        this.authorizeCallback = authorizeCallback;
        this.context = context;
        this.customColor = color;
        this.fromType = fromType;
    }



    @Override
    public void startLogin(Activity activity) {
        Intent intent = new Intent(activity, AccountKitActivity.class);
        // Email is the default. Only fbAccountKit_phone switches to phone, so any other fromType,
        // including fbAccountKit_email, gets email login.
        LoginType loginType = LoginType.EMAIL;
        if(fromType == AuthorizeCallback.fbAccountKit_phone){
            loginType = LoginType.PHONE;
        }
        // The CODE response type makes the result carry an authorization code rather than an
        // access token, which is why the success branch reads getAuthorizationCode.
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(loginType,
                        AccountKitActivity.ResponseType.CODE); // or .ResponseType.TOKEN
        if(customColor != -1){
            UIManager uiManager = new SkinManager(SkinManager.Skin.CLASSIC, customColor);
            configurationBuilder.setUIManager(uiManager);
        }
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        activity.startActivityForResult(intent, FB_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

        // A null intent produces no callback at all, so the caller gets neither success nor
        // failure.
        if (requestCode == FB_REQUEST_CODE && intent != null) { // confirm that this response matches your request
            AccountKitLoginResult loginResult = intent.getParcelableExtra(AccountKitLoginResult.RESULT_KEY);


            if (loginResult.getError() != null) {
                if(authorizeCallback != null){
                    authorizeCallback.onError("error");
                }
            } else if (loginResult.wasCancelled()) {

                // Cancellation is reported through onError with the same "error" text as a
                // failure, so the caller cannot tell the two apart.
                if(authorizeCallback != null){
                    authorizeCallback.onError("error");
                }
            } else if (loginResult.getAuthorizationCode() != null) {
                //返回授权码， 服务器端 拿AppId+AppSecret+Code +Access Token
                //Send Authorization Code to server and validate.
                if(authorizeCallback != null){
                    // Only the token field is filled, and nickname, picture and sex keep their
                    // ThirdBean defaults.
                    ThirdBean user  = new ThirdBean();
                    user.setTocken(loginResult.getAuthorizationCode());
                    authorizeCallback.onSuccess(user, fromType);
                }
            } else {
                if(authorizeCallback != null){
                    authorizeCallback.onError("error");
                }
            }
        }
    }

    /**
     * Reports the Account Kit account id through onSuccess as the token. The phone number and
     * email read here are not passed on.
     */
    public  void getAcctounInfo(){
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                // Get Account Kit ID
                String kitID = account.getId();
                String phone = "";
                // Get phone number
                if(account.getPhoneNumber() != null){
                    phone = account.getPhoneNumber().toString();
                }
                // Get email
                String email = account.getEmail();

                if(authorizeCallback != null){
                    ThirdBean user  = new ThirdBean();
                    user.setTocken(kitID);
                    authorizeCallback.onSuccess(user, fromType);
                }

            }

            @Override
            public void onError(final AccountKitError error) {
                if(authorizeCallback != null){
                    authorizeCallback.onError(error.toString());
                }
            }
        });

    }

    /**
     * True exactly when Account Kit holds a current access token.
     */
    private boolean tokenHasExisted() {
        final AccessToken accessToken = AccountKit.getCurrentAccessToken();

        if (accessToken != null) {
            return true;
        }else{
            return false;
        }
    }

    public void logout() {
        AccountKit.logOut();
    }

    @Override
    public void onDestroy() {
        // After this, any late result or account lookup finishes without notifying anyone.
        authorizeCallback = null;
        context = null;
    }
}
