/*
 * Translates numeric codes into readable labels, using a fallback label instead of an error for
 * any unrecognised code.
 */
package com.ixnefen.libp31.utils;

public final class CodeNames {
  private CodeNames() {
  }

  public static String facingName(int facing) {
    String ret;
    switch (facing) {
      case 1:
        ret = "FRONT";
        break;
      case 2:
        ret = "BACK";
        break;
      case 0:
        ret = "NONE";
        break;
      default:
        ret = "UNKNOWN";
    }
    return ret;
  }

  /**
   * Only codes 1, 2, 4 and 5 have labels; 0, 3 and any other value map to DEFAULT.
   */
  public static String pslEventName(int eventCode) {
    String ret;
    switch (eventCode) {
      case 5:
        ret = "CHANGE_ENCODE_PARAM";
        break;
      case 4:
        ret = "ENCODE_KEY_FRAME";
        break;
      case 1:
        ret = "CONNECT_SUCCEED";
        break;
      case 2:
        ret = "PUSH_SUCCEED";
        break;
      default:
        ret = "DEFAULT";
    }
    return ret;
  }

  /**
   * Only 1 is labelled EOS; every other value, 0 included, is OTHER.
   */
  public static String eosName(int eos) {
    String ret;
    switch (eos) {
      case 1:
        ret = "EOS";
        break;
      default:
        ret = "OTHER";
        break;
    }
    return ret;
  }
}
