/*
 * Submits completed purchases to the server in three forms that share one static call handle and
 * one Listener. googleSubmitOrder posts the signature, the purchase data, the recharge serial id
 * and, on a first recharge, a coupon. It reports success only for HTTP 200 with body code 0. The
 * other two methods post only the token and _t and pass any body that parses to onSuccess through
 * reportSubmitBody. In all three, a transport failure reaches onFailure with code 73 and the
 * exception message.
 */
package com.evdeno.sdks.libpayment.api.server;

import com.alibaba.fastjson.JSON;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;
import com.evdeno.sdks.libpayment.util.OkHttpUtils;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 订单提交
 */
public class SubmitOrderAPI extends ServerAPI {
	/**
	 * Error code given to onFailure when a response body cannot be parsed.
	 */
	public static int RESPOND_ERROR=999;
	/**
	 * Shared by all three submit methods; each call overwrites it, and nothing here resets it.
	 */
	public static Call submitOrderCall;
	
	/**
	 * 谷歌订单提交
	 * 
	 * @param submitOrderUrl 提交订单的服务器地址
	 * @param signature
	 * @param purchaseData
	 * @param rechargeSerialId
	 * @param isFirst 是否第一次充值
	 * @param listener
	 */
	public static void googleSubmitOrder(String submitOrderUrl, String signature, String purchaseData, 
			String rechargeSerialId, boolean isFirst, 
			final Listener listener) {
		List<Map.Entry<String, String>> urlParams = new ArrayList<Map.Entry<String, String>>();
		// No token is sent here; only _t goes into the URL.
		urlParams.add(new AbstractMap.SimpleEntry<String, String>("_t", _t));

		List<Map.Entry<String, String>> formParams = new ArrayList<Map.Entry<String, String>>();
		formParams.add(new AbstractMap.SimpleEntry<String, String>("signature", signature));
		formParams.add(new AbstractMap.SimpleEntry<String, String>("purchase_data", purchaseData));
		formParams.add(new AbstractMap.SimpleEntry<String, String>("recharge_serial_id", rechargeSerialId));
		
		/* add coupon code */
		System.out.println("googleSubmitOrder is first recharge - " + isFirst);
		// The coupon_code key is added only for a first recharge; otherwise the form leaves it out
		// entirely.
		if(isFirst) {
			formParams.add(new AbstractMap.SimpleEntry<String, String>("coupon_code", "FIRST_RECHARGE"));
		}

		submitOrderCall = OkHttpUtils.post(submitOrderUrl, urlParams, formParams, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
			    System.out.println("submit fail :" + e.toString());
			    if (listener != null) {
			    	listener.onFailure(73, e.getMessage());
			    }
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Any status other than 200 skips body parsing and reports the status itself, so a
				// 500 becomes onFailure(500, "request server fail").
				if(response.code() == 200) {
					String dataStr = response.body().string();
					System.out.println(dataStr);
					try {
						SubmitOrderBean submitOrderBean = JSON.parseObject(dataStr, SubmitOrderBean.class);
						// If parsing yields null, neither listener method is called.
						if(submitOrderBean != null) {
							// A nonzero body code becomes onFailure with that code, so code 3
							// gives onFailure(3, "server no data").
							if(submitOrderBean.getCode() == 0) {
								// success
								System.out.println("submit success -");
								
								if(listener != null) {
									listener.onSuccess(submitOrderBean);
								}
						    	
							} else {
								// error
						    	if(listener != null) {
						    		listener.onFailure(submitOrderBean.getCode(), "server no data");
						    	}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
						if(listener != null) {
							listener.onFailure(RESPOND_ERROR, "server data error ");
				    	}
					}
				} else {
					if(listener != null) {
						listener.onFailure(response.code(), "request server fail");
			    	}
				}
			}
		});
	}

	/**
	 * 提交订单
	 * 
	 * @param submitOrderUrl 提交订单的服务器地址
	 * @param token
	 * @param listener
	 */
	public static void paymentWallSubmitOrder(String submitOrderUrl, String token, final Listener listener) {
		List<Map.Entry<String, String>> urlParams = new ArrayList<Map.Entry<String, String>>();
		urlParams.add(new AbstractMap.SimpleEntry<String, String>("token", token));
		urlParams.add(new AbstractMap.SimpleEntry<String, String>("_t", _t));

		List<Map.Entry<String, String>> formParams = new ArrayList<Map.Entry<String, String>>();
		// The form body is empty; the token travels only in the URL.
		submitOrderCall = OkHttpUtils.post(submitOrderUrl, urlParams, formParams, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println(e.getMessage());
				
				if(listener != null) {
			    	listener.onFailure(73, e.getMessage());
			    }
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String dataStr = response.body().string();
				System.out.println(dataStr);
				
				// With a null listener the body is only printed.
				if(listener != null) {
					// Unlike googleSubmitOrder, this neither checks status nor code, so every
					// response, including failures, goes to onSuccess; a body that cannot be parsed
					// goes to onFailure.
					reportSubmitBody(dataStr, listener);
				}
			}
		});
	}

	/**
	 * 提交订单
	 * 
	 * @param submitOrderUrl
	 * @param token
	 * @param listener
	 */
	public static void gpaySubmitOrder(String submitOrderUrl, String token, final Listener listener) {
		List<Map.Entry<String, String>> urlParams = new ArrayList<Map.Entry<String, String>>();
		urlParams.add(new AbstractMap.SimpleEntry<String, String>("token", token));
		urlParams.add(new AbstractMap.SimpleEntry<String, String>("_t", _t));

		List<Map.Entry<String, String>> formParams = new ArrayList<Map.Entry<String, String>>();
		submitOrderCall = OkHttpUtils.post(submitOrderUrl, urlParams, formParams, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println(e.getMessage());
				
				if(listener != null) {
			    	listener.onFailure(73, e.getMessage());
			    }
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String dataStr = response.body().string();
				System.out.println(dataStr);

				if(listener != null) {
					// Same as paymentWallSubmitOrder: every response body that can be parsed goes to
					// onSuccess whatever its status or code.
					reportSubmitBody(dataStr, listener);
				}
			}
		});
	}

	/**
	 * Hands a parsed body to onSuccess whatever its code; a body that cannot be parsed goes to
	 * onFailure with RESPOND_ERROR.
	 */
	private static void reportSubmitBody(String dataStr, Listener listener) {
		// Used by paymentWallSubmitOrder and gpaySubmitOrder, which check the listener for null
		// before calling it.
		SubmitOrderBean submitOrderBean;
		try {
			submitOrderBean = JSON.parseObject(dataStr, SubmitOrderBean.class);
		} catch (Throwable e) {
			listener.onFailure(RESPOND_ERROR, "server data error ");
			return;
		}
		// Outside the try, so an exception thrown by the listener propagates rather than turning
		// into onFailure; the bean is passed on without a null check.
		listener.onSuccess(submitOrderBean);
	}

	/**
	 * 处理服务器返回数据
	 *
	 */
	public interface Listener {
		public void onSuccess(SubmitOrderBean submitOrderBean);
		/**
		 * errorCode is either 73, an HTTP status, a server body code or RESPOND_ERROR, depending
		 * on where the request failed.
		 */
		public void onFailure(int errorCode, String errorMsg);
	}
}
