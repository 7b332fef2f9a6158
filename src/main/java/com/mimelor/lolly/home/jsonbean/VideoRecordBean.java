/*
 * Gson model of one video conversation record: ids, the state and client type of each side, times,
 * charging data, and each side's display name and picture URL, with every field bound by
 * @SerializedName to a short JSON key. All accessors read and write their fields unchanged, so
 * unlike Host, the picture URLs come back exactly as received.
 */
package com.mimelor.lolly.home.jsonbean;

import com.google.gson.annotations.SerializedName;

public class VideoRecordBean {

	/**
	 * Absent keys leave primitives at 0 or false and Strings at null, so a missing number reads
	 * the same as an explicit 0.
	 */
	@SerializedName("ci")
	private int conversationId;
	@SerializedName("cn")
	private int univalent;
	/**
	 * The state fields here are shorts, while userState under us is an int.
	 */
	@SerializedName("cs")
	private short conversationState;
	@SerializedName("ct")
	private long createTime;
	@SerializedName("et")
	private long endTime;
	@SerializedName("hct")
	private short hostClientState;
	@SerializedName("hi")
	private int hostId;
	@SerializedName("hs")
	private short hostState;
	@SerializedName("ic")
	private short hasAccept;
	/**
	 * Three timestamps share the same long form: createTime under ct, startconversationTime under
	 * st and endTime under et. This class fixes no unit or order between them.
	 */
	@SerializedName("st")
	private long startconversationTime;
	@SerializedName("uct")
	private short userClientType;
	/**
	 * Gson binds the field itself, so the JSON key stays uf whatever the accessor names isUserFree
	 * and setUserFree are. A missing uf leaves the field false.
	 */
	@SerializedName("uf")
	private boolean isUserFree;
	@SerializedName("ui")
	private int userId;
	@SerializedName("us")
	private int userState;
	@SerializedName("cts")
	private int chargingTimes;
	/**
	 * The from pair uses the keys unn and uhp, which start with u like userId's ui. The to pair
	 * uses hnn and hhp, which start with h like hostId's hi.
	 */
	@SerializedName("unn")
	private String fromUserName;
	@SerializedName("uhp")
	private String fromUserUrl;
	@SerializedName("cb")
	private long costCouns;

	@SerializedName("hnn")
	private String toUserName;
	@SerializedName("hhp")
	private String toUserUrl;

	public int getConversationId() {
		return conversationId;
	}

	public void setConversationId(int conversationId) {
		this.conversationId = conversationId;
	}

	public int getUnivalent() {
		return univalent;
	}

	public void setUnivalent(int univalent) {
		this.univalent = univalent;
	}

	public short getConversationState() {
		return conversationState;
	}

	public void setConversationState(short conversationState) {
		this.conversationState = conversationState;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public short getHostClientState() {
		return hostClientState;
	}

	public void setHostClientState(short hostClientState) {
		this.hostClientState = hostClientState;
	}

	public int getHostId() {
		return hostId;
	}

	public void setHostId(int hostId) {
		this.hostId = hostId;
	}

	public short getHostState() {
		return hostState;
	}

	public void setHostState(short hostState) {
		this.hostState = hostState;
	}

	public short getHasAccept() {
		return hasAccept;
	}

	public void setHasAccept(short hasAccept) {
		this.hasAccept = hasAccept;
	}

	public long getStartconversationTime() {
		return startconversationTime;
	}

	public void setStartconversationTime(long startconversationTime) {
		this.startconversationTime = startconversationTime;
	}

	public short getUserClientType() {
		return userClientType;
	}

	public void setUserClientType(short userClientType) {
		this.userClientType = userClientType;
	}

	public boolean isUserFree() {
		return isUserFree;
	}

	public void setUserFree(boolean userFree) {
		isUserFree = userFree;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserState() {
		return userState;
	}

	public void setUserState(int userState) {
		this.userState = userState;
	}

	public int getChargingTimes() {
		return chargingTimes;
	}

	public void setChargingTimes(int chargingTimes) {
		this.chargingTimes = chargingTimes;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getFromUserUrl() {
		return fromUserUrl;
	}

	public void setFromUserUrl(String fromUserUrl) {
		this.fromUserUrl = fromUserUrl;
	}

	public String getToUserUrl() {
		return toUserUrl;
	}

	public void setToUserUrl(String toUserUrl) {
		this.toUserUrl = toUserUrl;
	}

	public long getCostCouns() {
		return costCouns;
	}

	public void setCostCouns(long costCouns) {
		this.costCouns = costCouns;
	}
}
