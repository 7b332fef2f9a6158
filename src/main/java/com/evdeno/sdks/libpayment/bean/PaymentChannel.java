/*
 * Holds the parsed payment-channel response: the server code, a timestamp, and products grouped
 * under string keys.
 */
package com.evdeno.sdks.libpayment.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PaymentChannel implements Serializable {
	private int code;
	/**
	 * Left null when the response had no dataInfo or a JSON null there.
	 */
	private Map<String, List<Product>> dataInfo;
	/**
	 * GetPaymentChannelAPI fills this from the JSON key timestamp.
	 */
	private long timestmap;
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public Map<String, List<Product>> getDataInfo() {
		return dataInfo;
	}
	public void setDataInfo(Map<String, List<Product>> dataInfo) {
		this.dataInfo = dataInfo;
	}
	public long getTimestmap() {
		return timestmap;
	}
	public void setTimestmap(long timestmap) {
		this.timestmap = timestmap;
	}
}
