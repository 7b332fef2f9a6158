/*
 * Holds the logged-in user's profile as read from JSON by Gson, adding app-specific fields to the
 * account library's User. The nested HostAttribute is read from the JSON key "extra", and its own
 * fields come from short keys. The int flags isHost and localShield are stored as received, and
 * the boolean helpers interpret them. clone builds its copy by passing this object through
 * Convert.toJson and then Convert.fromJson, not by copying fields one by one.
 */
package com.mimelor.lolly.jsonbean;

import com.zenlenix.account.bean.User;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.sdk.net.Convert;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBean extends User{

    /**
     * 看海报
     */
    private String posterPic;

    /**
     * 月亮宝石
     */
    private int balance;

    /**
     * 国家
     */
    private String country;

    /**
     * 是否是主播  1="主播",0="普通用户"
     */
    private int isHost;

    /**
     * 本地屏蔽数
     */
    private int localShield;

    /**
     * 扩展1
     */
    @SerializedName("extra")
    private HostAttribute hostAttribute;

    /**
     * 剩余免费分钟数
     */
    private int freeTime;

    /**
     * 语言
     */
    private int[] language;

    public String getPosterPic() {
        return posterPic;
    }

    public void setPosterPic(String posterPic) {
        this.posterPic = posterPic;
    }

    public int[] getLanguage() {
        return language;
    }

    public void setLanguage(int[] language) {
        this.language = language;
    }

    /**
     * Resolves the inherited head picture value through UrlUtils.getResourceUrl on every call. The
     * stored value stays as it was, so getHeadPic still returns the raw form.
     */
    public String getHttpHeadPic() {

        return UrlUtils.getResourceUrl(getHeadPic());
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * True only when the flag is exactly 1, so 0 and any other value read as a normal user.
     */
    public boolean isHost(){
        return isHost == 1;
    }

    public int getIsHost() {
        return isHost;
    }

    public void setIsHost(int isHost) {
        this.isHost = isHost;
    }

    /**
     * Same rule as isHost: only the value 1 counts as shielded.
     */
    public boolean isLocalShield(){
        return localShield == 1;
    }

    public int getLocalShield() {
        return localShield;
    }

    public void setLocalShield(int localShield) {
        this.localShield = localShield;
    }

    public HostAttribute getHostAttribute() {
        return hostAttribute;
    }

    public void setHostAttribute(HostAttribute hostAttribute) {
        this.hostAttribute = hostAttribute;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(int freeTime) {
        this.freeTime = freeTime;
    }

    /**
     * Serializable so it can travel with the bean. Gson fills its fields from the keys lp, pop and
     * ot, not from the field names, so renaming a field keeps the mapping but changing a key
     * breaks it.
     */
    public static class HostAttribute implements Serializable{
        /**
         * 价格
         */
        @SerializedName("lp")
        private int price;
        /**
         * 人气值
         */
        @SerializedName("pop")
        private int popular;

        /**
         * 状态
         */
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

    /**
     * Returns a new instance built by a JSON round trip, so the copy holds only what Gson writes
     * out and reads back. The return type is narrowed to UserBean so callers need no cast.
     */
    @Override
    public UserBean clone() {

        UserBean user = Convert.fromJson(Convert.toJson(this, UserBean.class), UserBean.class);

        return user;
    }


}
