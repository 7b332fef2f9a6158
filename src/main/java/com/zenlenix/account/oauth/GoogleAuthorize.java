/*
 * Signs in with Google through a GoogleApiClient built once in onInit. It launches the sign-in
 * intent with RC_SIGN_IN and turns the result intent into a ThirdBean carrying the ID token. One
 * shared instance is held in a static field: getInstance creates it on the first call and returns
 * it unchanged afterwards, so later arguments are ignored until onDestroy clears the field. The
 * client is auto-managed by the FragmentActivity, and connection failures go through
 * resolveSignInError.
 */
package com.zenlenix.account.oauth;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.zenlenix.account.bean.ThirdBean;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * 描述:
 * google 授权 SDK
 */
public class GoogleAuthorize implements AuthorizeLogin{

	private FragmentActivity mContext;
	/**
	 * Used by both the sign-in intent and the connection-resolution intent, so both results arrive
	 * in onActivityResult and are parsed as sign-in results.
	 */
	private static final int RC_SIGN_IN = 10000;

	//谷歌登录的授权回调
	private AuthorizeCallback callback;
	private  String googleClientId;

	private static GoogleAuthorize googleAuthorize;
	/**
	 * Creates the instance only on the first call. Later calls return the existing one even if
	 * their callback, activity or client id differ.
	 */
	public static GoogleAuthorize getInstance(AuthorizeCallback callback, FragmentActivity activity, String clientId){
		if(googleAuthorize == null){
			synchronized (GoogleAuthorize.class){
				if(googleAuthorize == null) {
					googleAuthorize = new GoogleAuthorize(callback, activity, clientId);
				}
			}
		}
		return googleAuthorize;
	}

	public GoogleAuthorize(AuthorizeCallback callback, FragmentActivity activity, String googleClientId) {
		this.mContext = activity;
		this.callback = callback;
		this.googleClientId = googleClientId;
		onInit();
	}

	@Override
	public void onDestroy() {
        mGoogleApiClient = null;
		mContext = null;
		// Clearing the static field lets the next getInstance build a new instance with fresh
		// arguments.
		googleAuthorize = null;
	}

	@Override
	public void startLogin(Activity activity) {

		//当前设备是否存在GoogleService
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)!= ConnectionResult.SUCCESS){
			// The error is reported but execution continues. signInByGoogle then does nothing when
			// onInit built no client.
			callback.onError("GooglePlay Services is not Available!" );
		}

		// Signs out any previously connected account before a new sign-in starts.
		if(mGoogleApiClient!= null&&mGoogleApiClient.isConnected()) {
			Auth.GoogleSignInApi.signOut(mGoogleApiClient);
		}
			signInByGoogle();

	}

	private GoogleApiClient mGoogleApiClient;

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode == RC_SIGN_IN) {
			//返回授权
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

			if (callback != null) {
				ThirdBean thirdUser = buildUser(result);
				// A null bean covers a missing or unsuccessful result, including a cancelled
				// sign-in, and is reported as onError with an empty message.
				if (thirdUser != null) {
					callback.onSuccess(thirdUser, AuthorizeCallback.googleLogin);
				}else{
					callback.onError("");
				}
			}
		}
	}

	private ThirdBean buildUser(GoogleSignInResult result) {

		String id;
		String account;
		String email;
		String headPic = null;
		// Nothing in the sign-in account sets sex, so it is always -1. The id and email read below
		// are not stored in the bean.
		int sex = -1;

		if (result != null && result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			id = acct.getId();
			account = acct.getDisplayName();
			email = acct.getEmail();
			if (acct.getPhotoUrl() != null) {
				headPic = acct.getPhotoUrl().toString();
			}
			ThirdBean bean = new ThirdBean();
			bean.setNickName(account);
			bean.setHeadPic(headPic);
			bean.setSex(sex);
			// The ID token is requested in onInit through requestIdToken with googleClientId.
			bean.setTocken(acct.getIdToken());
			return bean;
		} else {
			return null;
		}
	}

	/**
	 * Builds the client only when Play Services is available on mContext. Otherwise
	 * mGoogleApiClient stays null and later sign-in attempts are skipped.
	 */
	public void onInit() {

			// Configure sign-in to request the user's ID, email address, and basic
			// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
			//判断设备是否存在GoogleService
			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {

				GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail()
						.requestProfile()
						//  用来获取用户ID
						.requestIdToken(googleClientId)
						.build();

				// Build a GoogleApiClient with access to the Google Sign-In API and the
				// options specified by gso.
					mGoogleApiClient = new GoogleApiClient.Builder(mContext)
							.enableAutoManage(mContext, new GoogleApiClient.OnConnectionFailedListener() {
								@Override
								public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
									resolveSignInError(connectionResult);
								}
							})
							.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
							.build();
			}
	}

	private void resolveSignInError(ConnectionResult connectionResult) {
		// 如果已设置唤醒在当前的点（mSignInIntent）
		if (connectionResult.hasResolution()) {
			try {
				// The resolution reuses RC_SIGN_IN, so its result passes through onActivityResult
				// and buildUser like a normal sign-in.
				mContext.startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				//连接终止请求。我们开始以重新登录的循环。
				signInByGoogle();
			}
		}
		// Runs whether or not a resolution was started, so the caller gets onError even while a
		// resolution is in progress.
		if (callback != null) {
			callback.onError("errorCode:"+connectionResult.getErrorCode()+",errorMessage:"+connectionResult.getErrorMessage());
		}
	}

	private void signInByGoogle() {
		// Does nothing once onDestroy has cleared the fields, or if the client was never built.
		if (mContext != null && mGoogleApiClient != null) {
			//登陆 谷歌账号
			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
			mContext.startActivityForResult(signInIntent, RC_SIGN_IN);
		}
	}
}
