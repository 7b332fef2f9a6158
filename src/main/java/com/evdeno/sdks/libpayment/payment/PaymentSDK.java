package com.evdeno.sdks.libpayment.payment;

import android.content.Intent;

import com.evdeno.sdks.libpayment.ResultListener;
import com.evdeno.sdks.libpayment.bean.Order;
import com.evdeno.sdks.libpayment.bean.Product;

/**
 * 支付sdk
 */
public interface PaymentSDK {

	/**
	 * 创建订单后对充值过程进行处理
	 * 
	 * @param order 服务器提供的订单
	 * @param curProduct 最终选择的商品
	 * @param resultListener 支付结果监听器
	 */
	public void createOrderSuccess(Order order, Product curProduct, ResultListener resultListener);
	/**
	 * Forwarded from the host activity so an SDK can handle results of activities it started.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	/**
	 * Called when the host is done with the SDK so it can release what it holds.
	 */
	public void destroy();
}
