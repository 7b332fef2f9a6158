/*
 * Runs Facebook Login and then a Graph "me" request to fill a ThirdBean profile. The constructor
 * registers a callback on the shared LoginManager, so the activity's onActivityResult must be
 * forwarded to this instance's CallbackManager. A successful login triggers getFacebookData, whose
 * asynchronous response is parsed by getFacebookUser and reported together with the access token.
 * Cancellation and SDK errors go straight to the AuthorizeCallback.
 */
package com.zenlenix.account.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlenix.account.bean.ThirdBean;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:
 * facebook 授权 SDK
 */
public class FacebookAuthorize implements AuthorizeLogin{

	/**
	 * Created in onInit. onActivityResult forwards to it so LoginManager can deliver the login
	 * outcome to the registered callback.
	 */
	private CallbackManager callbackManager;
	/**
	 * Stays empty until onInit replaces it with the read permissions requested at login.
	 */
	private List<String> permissions = Collections.emptyList();

	AuthorizeCallback authorizeCallback;
	public FacebookAuthorize(AuthorizeCallback authorizeCallback){
		this.authorizeCallback = authorizeCallback;
		onInit();
	}

	private void getFacebookData(final LoginResult loginResult) {
		GraphRequest request = GraphRequest.newMeRequest(
				loginResult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						if (object != null) {
							if (authorizeCallback != null) {
								ThirdBean bean = getFacebookUser(object);
								if (bean == null) {
									authorizeCallback.onError("");
									return;
								}
                                // The token comes from the login result, not from the Graph
                                // response.
                                bean.setTocken(loginResult.getAccessToken().getToken());
								authorizeCallback.onSuccess(bean, AuthorizeCallback.facebook);
							}
						} else {
							if (authorizeCallback != null) {
								// This branch runs when the Graph request returned no JSON object,
								// and the message is taken from the response's error.
								authorizeCallback.onError(response.getError().getErrorMessage());
							}
						}
					}
				});

		Bundle parameters = new Bundle();
		// getFacebookUser reads only name, gender, birthday and picture out of these fields.
		parameters.putString("fields", "id,name,gender,birthday,email,picture.type(large),locale,timezone,age_range");
		request.setParameters(parameters);
		request.executeAsync();
	}

	private ThirdBean getFacebookUser(JSONObject object) {
		try {
			ThirdBean bean = new ThirdBean();
			if (object.has("name")) {
				bean.setNickName(object.getString("name"));
			}
			if (object.has("gender")) {
				// Any gender other than "male", such as "female", maps to 0, and a missing gender
				// maps to -1 in the else branch.
				bean.setSex("male".equals(object.getString("gender")) ? 1 : 0);
			} else {
				bean.setSex(-1);
			}
			if (object.has("birthday")) {
				// optLong yields 0 if birthday is not numeric, so a date string does not fail the
				// whole bean.
				bean.setBirthday(object.optLong("birthday"));
			}
			if (object.has("picture")) {
				// A JSONException here, for example when picture is not an object, makes the whole
				// bean null, and the caller then reports onError with an empty message.
				JSONObject obj = object.getJSONObject("picture");
				if (obj != null && obj.has("data")) {
					JSONObject data = obj.getJSONObject("data");
					if (data != null && data.has("url")) {
						String url = data.getString("url");
						bean.setHeadPic(url);
					}
				}
			}
			return bean;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {

		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, responseCode, intent);
		}
	}

	public void onInit() {

				callbackManager = CallbackManager.Factory.create();
				permissions = Arrays.asList("email",
						"user_likes", "user_status", "user_photos", "user_birthday", "public_profile", "user_friends");
				LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						// A success without an access token produces no callback at all.
						if (loginResult != null && loginResult.getAccessToken() != null) {
							getFacebookData(loginResult);
						}
					}

					@Override
					public void onCancel() {
						if (authorizeCallback != null) {
							authorizeCallback.onCancel();
						}
					}

					@Override
					public void onError(FacebookException error) {
						if (authorizeCallback != null) {
							authorizeCallback.onError(error.getMessage());
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		authorizeCallback = null;
	}

	@Override
	public void startLogin(Activity activity) {
		// Clears any current Facebook session first, so each start goes through the login flow
		// again with the requested permissions.
		LoginManager.getInstance().logOut();
		LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
	}
}
