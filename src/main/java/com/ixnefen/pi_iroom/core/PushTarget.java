/*
 * Stream the local user is to push, parsed from JSON with underscore field names, carrying a
 * destination, slot, URL and encoding settings. isValid first requires that the local user be the
 * sender, then checks the slot range, the URL and the mode. equals, hashCode and toString use
 * every field except the pzb data string.
 */
package com.ixnefen.pi_iroom.core;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class PushTarget {
  private String to_uid;
  private String from_uid;
  private int mode;
  /**
   * isValid accepts only 0 to 8 inclusive.
   */
  private int slot;
  private String url;
  private String push_pzb_data;
  /**
   * Width, height, fps and bitrate are not checked by isValid, so any value, including zero,
   * passes.
   */
  private int width;
  private int height;
  private int fps;
  private int bitrate;

  public String getTo_uid() {
    return to_uid;
  }

  public void setTo_uid(String to_uid) {
    this.to_uid = to_uid;
  }

  public String getFrom_uid() {
    return from_uid;
  }

  public void setFrom_uid(String from_uid) {
    this.from_uid = from_uid;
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

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getFps() {
    return fps;
  }

  public void setFps(int fps) {
    this.fps = fps;
  }

  public int getBitrate() {
    return bitrate;
  }

  public void setBitrate(int bitrate) {
    this.bitrate = bitrate;
  }

  public boolean isValid(String selfUid) {
    boolean isValid = true;

    // Sender, slot and URL are checked before mode, so a target from another user fails whatever
    // its mode. Example: from_uid "a" with selfUid "a", slot 4 and a URL goes on to the mode
    // switch, while slot 9 fails here.
    if (TextUtils.isEmpty(from_uid) || !TextUtils.equals(from_uid, selfUid)
        || slot < 0 || slot > 8 || TextUtils.isEmpty(url)) {
      isValid = false;
    } else {
      switch (mode) {
        // Mode 0 needs nothing beyond the common checks, so to_uid may be empty or set; modes 1
        // and 2 need a destination uid.
        case 0:
          break;
        case 1:
        case 2:
          if (TextUtils.isEmpty(to_uid)) {
            isValid = false;
          }
          break;
        default:
          isValid = false;
      }
    }

    return isValid;
  }

  @Override
  public int hashCode() {
    // Folds the same fields that equals compares using the 31 multiplier, with null strings
    // contributing 0, so equal objects hash alike.
    int result = to_uid != null ? to_uid.hashCode() : 0;
    result = 31 * result + (from_uid != null ? from_uid.hashCode() : 0);
    result = 31 * result + mode;
    result = 31 * result + slot;
    result = 31 * result + (url != null ? url.hashCode() : 0);
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + fps;
    result = 31 * result + bitrate;
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PushTarget that = (PushTarget) o;

    if (mode != that.mode) return false;
    if (slot != that.slot) return false;
    if (width != that.width) return false;
    if (height != that.height) return false;
    if (fps != that.fps) return false;
    if (bitrate != that.bitrate) return false;
    if (to_uid != null ? !to_uid.equals(that.to_uid) : that.to_uid != null) return false;
    if (from_uid != null ? !from_uid.equals(that.from_uid) : that.from_uid != null) return false;
    return url != null ? url.equals(that.url) : that.url == null;
  }

  @Override
  public String toString() {
    return "PushTarget{" +
        "to_uid='" + to_uid + '\'' +
        ", from_uid='" + from_uid + '\'' +
        ", mode=" + mode +
        ", slot=" + slot +
        ", url='" + url + '\'' +
        ", width=" + width +
        ", height=" + height +
        ", fps=" + fps +
        ", bitrate=" + bitrate +
        '}';
  }

  public String getPush_pzb_data() {
    return push_pzb_data;
  }

  public void setPush_pzb_data(String push_pzb_data) {
    this.push_pzb_data = push_pzb_data;
  }
}
