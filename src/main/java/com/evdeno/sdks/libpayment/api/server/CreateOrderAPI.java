/*
 * Creates an order on the payment server with a POST request. The token and the shared _t value go
 * into the URL parameters, and the channel type, local product id and coupon code go into the form
 * body. The call handle is kept in a static field. A transport error goes straight to the
 * listener's onFailure. A response body is parsed with fastjson into an Order and handed to
 * onSuccess.
 */
package com.evdeno.sdks.libpayment.api.server;

import com.alibaba.fastjson.JSON;
import com.evdeno.sdks.libpayment.bean.Order;
import com.evdeno.sdks.libpayment.util.LogUtils;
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
 * 创建订单
 */
public class CreateOrderAPI extends ServerAPI {
	/**
	 * Overwritten by each createOrder call and never reset to null, so it holds the most recent
	 * request even after that request has finished.
	 */
	public static Call createOrderCall;

	/**
	 * 创建订单
	 * 
	 * @param createOrderUrl
	 * @param token
	 * @param channel
	 * @param localProductId
	 * @param couponCode
	 * @param listener
	 */
	public static void createOrder(String createOrderUrl, String token,
			String channel, String localProductId, String couponCode,
			final Listener listener) {
		List<Map.Entry<String, String>> urlParams = new ArrayList<Map.Entry<String, String>>();
		urlParams.add(new AbstractMap.SimpleEntry<String, String>("token", token));
		urlParams.add(new AbstractMap.SimpleEntry<String, String>("_t", _t));

		List<Map.Entry<String, String>> formParams = new ArrayList<Map.Entry<String, String>>();
		formParams.add(new AbstractMap.SimpleEntry<String, String>("type", channel));
		formParams.add(new AbstractMap.SimpleEntry<String, String>("localProductId", localProductId));
		formParams.add(new AbstractMap.SimpleEntry<String, String>("couponCode", couponCode));

		createOrderCall = OkHttpUtils.post(createOrderUrl, urlParams, formParams, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				LogUtils.e("createOrder onFailure", e.getMessage());
				System.out.println(e.getMessage());
				if(listener != null) {
					listener.onFailure(e);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read before the null-listener check so that it is logged in every
				// case; OkHttp lets string() consume a body only once.
				String dataStr = response.body().string();
				LogUtils.e("createOrder onResponse", dataStr);
				System.out.println(dataStr);

				// With a null listener the body is only logged and printed.
				if(listener != null) {
					// Parsing ignores the HTTP status code; a body that cannot be parsed is
					// reported through onFailure.
					Order order;
					try {
						order = JSON.parseObject(dataStr, Order.class);
					} catch (RuntimeException e) {
						listener.onFailure(new IOException(e));
						return;
					}
					listener.onSuccess(order);
				}
			}
		});
	}
	
	/**
	 * 处理服务器返回数据
	 *
	 */
	public interface Listener {

		public void onSuccess(Order order);

		public void onFailure(IOException e);
	}
}
