/*
 * Fetches the available payment channels with a GET request. The query carries the token, the
 * shared _t value and one type entry per requested channel. The JSON response is parsed by hand
 * into a PaymentChannel: code and timestamp are required, and dataInfo is either null or converted
 * by JsonUtils.toPaymentChannel. The static getChannelCall holds the pending request and is set
 * back to null once either callback has run.
 */
package com.evdeno.sdks.libpayment.api.server;

import com.evdeno.sdks.libpayment.bean.PaymentChannel;
import com.evdeno.sdks.libpayment.util.JsonUtils;
import com.evdeno.sdks.libpayment.util.OkHttpUtils;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取支付渠道
 */
public class GetPaymentChannelAPI extends ServerAPI {
	public static Call getChannelCall;
	
	/**
	 * 获取支付渠道
	 * 
	 * @param curApiUrl 支付的服务器地址
	 * @param token
	 * @param listener 处理服务器返回的数据
	 * @param channels
	 */
	public static void getPaymentChannel(String curApiUrl, String token, final Listener listener, String... channels) {
		List<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>();
		params.add(new AbstractMap.SimpleEntry<String, String>("token", token));
		params.add(new AbstractMap.SimpleEntry<String, String>("_t", _t));

		// Each channel becomes its own entry under the same key, so channels ("a", "b") add type=a
		// and then type=b in that order; with no channels, no type entry is added.
		for (String channel : channels) {
			params.add(new AbstractMap.SimpleEntry<String, String>("type", channel));
		}

		getChannelCall = OkHttpUtils.get(curApiUrl, params, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println(e.getMessage());
				if(listener != null) {
					listener.onFailure(e);
				}
				
				// Cleared after the listener has been told of the failure.
				getChannelCall = null;
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String dataStr = response.body().string();
				System.out.println(dataStr);

				if(listener != null) {
					try {
						JSONObject jsonObject = new JSONObject(dataStr);
						PaymentChannel paymentChannel = new PaymentChannel();
						// getInt and getLong throw JSONException when code or timestamp is
						// missing, and then listener.onFailure is called.
						paymentChannel.setCode(jsonObject.getInt("code"));
						paymentChannel.setTimestmap(jsonObject.getLong("timestamp"));
						// isNull is true both for a missing key and for an explicit JSON null, so
						// either case leaves dataInfo null instead of throwing.
						if(jsonObject.isNull("dataInfo")) {
							paymentChannel.setDataInfo(null);
						} else {
							paymentChannel.setDataInfo(JsonUtils.toPaymentChannel(jsonObject.getJSONObject("dataInfo")));
						}
						
						listener.onSuccess(paymentChannel);
					} catch (JSONException e) {
						// Parse errors are printed and passed to the listener as an IOException.
						e.printStackTrace();
						listener.onFailure(new IOException(e));
					}
				}
				
				// Reached after the try/catch, so the handle is cleared whether parsing succeeded
				// or failed.
				getChannelCall = null;
			}
		});
	}
	
	/**
	 * 处理服务器返回数据
	 *
	 */
	public interface Listener {

		public void onSuccess(PaymentChannel paymentChannel);

		public void onFailure(IOException e);
	}
}
