/*
 * fastjson model of a host status change message, mapping host id, state, change time, message
 * type and country to the short keys hid, t, ct, mt and co through @JSONField.
 */
package com.mimelor.lolly.home.jsonbean;

import com.alibaba.fastjson.annotation.JSONField;

public class RecHostStatusMsg {

	@JSONField(name = "hid")
	private int hostId;
	/**
	 * state and messageType are shorts, so values outside -32768 to 32767 do not fit these fields.
	 */
	@JSONField(name = "t")
	private short state;
	@JSONField(name = "ct")
	private long changeTime;
	@JSONField(name = "mt")
	private short messageType;
	@JSONField(name = "co")
	private String country;

	public int getHostId() {
		return hostId;
	}

	public void setHostId(int hostId) {
		this.hostId = hostId;
	}

	public short getState() {
		return state;
	}

	public void setState(short state) {
		this.state = state;
	}

	public long getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(long changeTime) {
		this.changeTime = changeTime;
	}

	public short getMessageType() {
		return messageType;
	}

	public void setMessageType(short messageType) {
		this.messageType = messageType;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
