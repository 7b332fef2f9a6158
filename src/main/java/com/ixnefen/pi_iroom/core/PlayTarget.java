/*
 * One stream to play, parsed from JSON with underscore field names, whose validation depends on
 * mode and the local user's uid. Modes 0, 1 and 2 are the only ones accepted. Mode 0 needs link
 * and enc URLs and no destination uid, while modes 1 and 2 need a link URL and must be addressed
 * to the local uid. equals, hashCode and toString cover the uids, mode, slot and both URLs but
 * leave out the two pzb data strings.
 */
package com.ixnefen.pi_iroom.core;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class PlayTarget {
  private String from_uid;
  private String to_uid;
  private int mode;
  private int slot;// 0~8
  private String link_url;
  private String link_pzb_data;
  private String enc_url;
  private String enc_pzb_data;

  public String getFrom_uid() {
    return from_uid;
  }

  public void setFrom_uid(String from_uid) {
    this.from_uid = from_uid;
  }

  public String getTo_uid() {
    return to_uid;
  }

  public void setTo_uid(String to_uid) {
    this.to_uid = to_uid;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getSlot() {
    return slot;
  }

  public void setSlot(int slot) {
    this.slot = slot;
  }

  public String getLink_url() {
    return link_url;
  }

  public void setLink_url(String link_url) {
    this.link_url = link_url;
  }

  public String getEnc_url() {
    return enc_url;
  }

  public void setEnc_url(String enc_url) {
    this.enc_url = enc_url;
  }

  public boolean isValid(String selfUid) {
    boolean isValid = true;
    switch (mode) {
      // Example: mode 0 with from_uid "a", an empty to_uid, slot 3 and both URLs set passes for
      // any selfUid, since selfUid is not consulted here; any non-empty to_uid fails.
      case 0:
        if (TextUtils.isEmpty(link_url) || TextUtils.isEmpty(enc_url) || slot < 0 || slot > 8
            || TextUtils.isEmpty(from_uid) || !TextUtils.isEmpty(to_uid)) {
          isValid = false;
        }
        break;
      case 1:
      case 2:
        // enc_url is not checked for these modes. TextUtils.equals treats two nulls as equal, so a
        // null to_uid passes when selfUid is also null, while mode 1 with to_uid "b" and selfUid
        // "a" fails.
        if (TextUtils.isEmpty(link_url) || slot < 0 || slot > 8 || TextUtils.isEmpty(from_uid)
            || !TextUtils.equals(to_uid, selfUid)) {
          isValid = false;
        }
        break;
      default:
        isValid = false;
    }
    return isValid;
  }

  @Override
  public int hashCode() {
    // Folds the same fields that equals compares using the 31 multiplier, with null contributing
    // 0, so equal objects hash alike.
    int result = from_uid != null ? from_uid.hashCode() : 0;
    result = 31 * result + (to_uid != null ? to_uid.hashCode() : 0);
    result = 31 * result + mode;
    result = 31 * result + slot;
    result = 31 * result + (link_url != null ? link_url.hashCode() : 0);
    result = 31 * result + (enc_url != null ? enc_url.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PlayTarget that = (PlayTarget) o;

    if (mode != that.mode) return false;
    if (slot != that.slot) return false;
    if (from_uid != null ? !from_uid.equals(that.from_uid) : that.from_uid != null) return false;
    if (to_uid != null ? !to_uid.equals(that.to_uid) : that.to_uid != null) return false;
    if (link_url != null ? !link_url.equals(that.link_url) : that.link_url != null) return false;
    return enc_url != null ? enc_url.equals(that.enc_url) : that.enc_url == null;
  }

  @Override
  public String toString() {
    return "PlayTarget{" +
        "from_uid='" + from_uid + '\'' +
        ", to_uid='" + to_uid + '\'' +
        ", mode=" + mode +
        ", slot=" + slot +
        ", link_url='" + link_url + '\'' +
        ", enc_url='" + enc_url + '\'' +
        '}';
  }

  public String getLink_pzb_data() {
    return link_pzb_data;
  }

  public void setLink_pzb_data(String link_pzb_data) {
    this.link_pzb_data = link_pzb_data;
  }

  public String getEnc_pzb_data() {
    return enc_pzb_data;
  }

  public void setEnc_pzb_data(String enc_pzb_data) {
    this.enc_pzb_data = enc_pzb_data;
  }
}
