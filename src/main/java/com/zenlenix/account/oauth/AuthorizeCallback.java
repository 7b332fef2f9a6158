package com.zenlenix.account.oauth;

import com.zenlenix.account.bean.ThirdBean;

/**
 * 描述:
 *  第三方登录授权回调
 */
public interface AuthorizeCallback {
	
	/**
	 * Code used for email and password login through the configured URL rather than a third-party
	 * provider.
	 */
	int web = 0;

	/** facebook登录*/
	int facebook = 1;
	/** twitter登录*/
	int twitter = 2;
	/** google 登录*/
	int googleLogin = 3;
	/** instagram登录*/
	int instagram = 4;
	/** FB Account登录*/
	int fbAccountKit_phone = 5;
	/** FB Account登录*/
	int fbAccountKit_email = 6;


	void onSuccess(ThirdBean authorizeUser, int fromType);

	void onError(String error);

	void onCancel();
}
