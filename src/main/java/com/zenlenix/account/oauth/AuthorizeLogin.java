package com.zenlenix.account.oauth;

import android.app.Activity;
import android.content.Intent;

/**
 * 描述:
 *  第三方授权接口
 */
public interface AuthorizeLogin {

	/**开始授权*/
	public void startLogin(Activity activity);


	/** activity 回调 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent);

	/** 释放*/
	public void onDestroy();
}
