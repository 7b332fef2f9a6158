/*
 * Gson model of a host's profile. Each field is bound by @SerializedName to a short JSON key, and
 * the host's price, popularity and state sit in a nested HostAttribute object under the key h. The
 * two picture getters resolve the stored paths through UrlUtils.getResourceUrl, so they may not
 * return what the setters stored, while every other getter returns its field unchanged.
 */
package com.mimelor.lolly.home.jsonbean;

import com.mimelor.lolly.util.UrlUtils;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Host implements Serializable {
	@SerializedName("uid")
	private int hostId;
	@SerializedName("ud")
	private String description;
	@SerializedName("nk")
	private String nickname;
	@SerializedName("b")
	private long birthday;
	@SerializedName("s")
	private int sex;
	@SerializedName("hp")
	private String headPic;
	@SerializedName("pp")
	private String headPicOrigin;
	/**
	 * Kept as a raw Gson JsonArray, so element types are not fixed here and callers read the items
	 * themselves.
	 */
	@SerializedName("l")
	private JsonArray language;
	@SerializedName("x")
	private double coordinateX;
	@SerializedName("y")
	private double coordinateY;
	@SerializedName("c")
	private String country;
	@SerializedName("ct")
	private long joinTime;
	/**
	 * Null when the JSON has no h key, because Gson leaves absent object fields null and absent
	 * primitives at 0.
	 */
	@SerializedName("h")
	private HostAttribute hostAttribute;
	@SerializedName("ls")
	private short localShield;

	public int getHostId() {
		return hostId;
	}

	public void setHostId(int hostId) {
		this.hostId = hostId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Returns the URL resolved by UrlUtils, not the raw hp value, so calling setHeadPic and then
	 * getHeadPic can give back a different string.
	 */
	public String getHeadPic() {
		return UrlUtils.getResourceUrl(headPic);
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	/**
	 * Same resolution as getHeadPic, applied to the pp value.
	 */
	public String getHeadPicOrigin() {
		return UrlUtils.getResourceUrl(headPicOrigin);
	}

	public void setHeadPicOrigin(String headPicOrigin) {
		this.headPicOrigin = headPicOrigin;
	}

	public JsonArray getLanguage() {
		return language;
	}

	public void setLanguage(JsonArray language) {
		this.language = language;
	}

	public double getCoordinateX() {
		return coordinateX;
	}

	public void setCoordinateX(double coordinateX) {
		this.coordinateX = coordinateX;
	}

	public double getCoordinateY() {
		return coordinateY;
	}

	public void setCoordinateY(double coordinateY) {
		this.coordinateY = coordinateY;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public HostAttribute getHostAttribute() {
		return hostAttribute;
	}

	public void setHostAttribute(HostAttribute hostAttribute) {
		this.hostAttribute = hostAttribute;
	}

	public short getLocalShield() {
		return localShield;
	}

	public void setLocalShield(short localShield) {
		this.localShield = localShield;
	}

	/**
	 * Non-static inner class, so each instance refers to its enclosing Host. Java serialization of
	 * a HostAttribute therefore also writes that Host, and it succeeds only because Host is
	 * Serializable too.
	 */
	public class HostAttribute implements Serializable {
		@SerializedName("lp")
		private int price;
		@SerializedName("pop")
		private int popular;
		@SerializedName("ot")
		private short state;

		public int getPrice() {
			return price;
		}

		public void setPrice(int price) {
			this.price = price;
		}

		public int getPopular() {
			return popular;
		}

		public void setPopular(int popular) {
			this.popular = popular;
		}

		public short getState() {
			return state;
		}

		public void setState(short state) {
			this.state = state;
		}
	}
}
