/*
 * Describes one banner picture, taken either from the network by URL or from a local resource id,
 * with a link type and an optional H5 link URL. The short constants are the values for the type
 * and linkType fields.
 */
package com.mimelor.lolly.home.jsonbean;

public class Banner {
	public static final short TYPE_NETWORK = 0;
	public static final short TYPE_LOCAL = 1;

	public static final short TYPE_LINK_NO = 0;
	public static final short TYPE_LINK_H5 = 1;
	public static final short TYPE_LINK_RECHARGE = 2;

	private short type;
	private String picUrl;
	private int picRes;
	private String linkH5Url;
	private short linkType;

	public Banner() {
	}

	/**
	 * Leaves linkType at 0, which equals TYPE_LINK_NO, and picRes at 0.
	 */
	public Banner(short type, String picUrl) {
		this.type = type;
		this.picUrl = picUrl;
	}

	/**
	 * Leaves picUrl and linkH5Url null; the H5 URL is set only through setLinkH5Url.
	 */
	public Banner(short type, int picRes, short linkType) {
		this.type = type;
		this.picRes = picRes;
		this.linkType = linkType;
	}

	public String getPicUrl() {
		picUrl = "http://www.app-site.example/resource/heads/20170525/490058_1495706160718.jpg";
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getPicRes() {
		return picRes;
	}

	public void setPicRes(int picRes) {
		this.picRes = picRes;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public short getLinkType() {
		return linkType;
	}

	public void setLinkType(short linkType) {
		this.linkType = linkType;
	}

	public String getLinkH5Url() {
		return linkH5Url;
	}

	public void setLinkH5Url(String linkH5Url) {
		this.linkH5Url = linkH5Url;
	}
}
