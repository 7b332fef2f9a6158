/*
 * Runs a web-based payment inside a supplied WebView. After an order is created, it loads loadUrl
 * and watches each navigation for a URL that starts with successUrl. When that URL's code query
 * value is "0", the order is submitted through SubmitOrderAPI.gpaySubmitOrder with the stored
 * submit URL and token. createOrderSuccess stores the ResultListener on every call.
 * onActivityResult and destroy do nothing.
 */
package com.evdeno.sdks.libpayment.payment.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdeno.sdks.libpayment.ResultListener;
import com.evdeno.sdks.libpayment.api.server.SubmitOrderAPI;
import com.evdeno.sdks.libpayment.bean.Order;
import com.evdeno.sdks.libpayment.bean.Product;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;
import com.evdeno.sdks.libpayment.util.LogUtils;

public class GPaySDK extends AbstractSDK {
	private Activity activity;
	private String loadUrl;
	private String successUrl;
	private WebView webView;
	
	private String submitOrderUrl;
	private String token;
	
	private ResultListener resultListener;

	public GPaySDK(Activity activity, WebView webView, 
			String loadUrl, String successUrl, String submitOrderUrl, String token) {
		this.activity = activity;
		this.webView = webView;
		this.loadUrl = loadUrl;
		this.successUrl = successUrl;
		this.submitOrderUrl = submitOrderUrl;
		this.token = token;
	}

	@Override
	public void createOrderSuccess(Order order, Product curProduct, ResultListener resultListener) {
		this.resultListener = resultListener;
		
		// With a null or empty loadUrl, nothing is loaded and only the listener is stored.
		if(!TextUtils.isEmpty(loadUrl)) {
			// WebView.post queues the setup onto the view's UI thread, where WebView methods are
			// called.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// Returning true tells the WebView the app handled the URL, so the
							// WebView does not load it. With an empty successUrl every navigation
							// returns true and is blocked. With a successUrl set, only URLs that
							// start with it are blocked.
							boolean isDealed = true;
							if(!TextUtils.isEmpty(successUrl)) {
								LogUtils.i("TEST", "shouldOverrideUrlLoading  " + url);
								if(url!=null && url.startsWith(successUrl)) {
									// The view is paused, stopped and its cache cleared before the
									// result URL is parsed.
									view.onPause();
									view.pauseTimers(); 
									view.stopLoading(); 
									view.clearCache(true); 

									parseGpay(url);
								} else {
									isDealed = false;
								}
							}
							return isDealed;
						}
					});
					webView.loadUrl(loadUrl);
				}
			});
		}
	}

	/**
	 * 解析Gpay
	 * @param url
	 */
	private void parseGpay(String url) {
		UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
		String code = sanitizer.getValue("code");

		// Only the string "0" leads to a submit; any other code, or no code parameter at all, does
		// nothing.
		if("0".equals(code)) {
			String tradNo = sanitizer.getValue("trad_no");
			String balanceStr = sanitizer.getValue("balance");
			// A missing or non-numeric balance makes parseInt throw NumberFormatException, so
			// submitOrder is not reached in that case.
			int balance = Integer.parseInt(balanceStr);
			submitOrder();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void destroy() {
		
	}
	
	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// The listener methods run from the HTTP callback and each hands its work to the UI thread
		// through runOnUiThread.
		SubmitOrderAPI.gpaySubmitOrder(submitOrderUrl, token, 
				new SubmitOrderAPI.Listener() {

					@Override
					public void onSuccess(SubmitOrderBean submitOrderBean) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
							}
						});
					}

					@Override
					public void onFailure(final int errorCode, final String errorMsg) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
							}
						});
					}
				});
	}
}
