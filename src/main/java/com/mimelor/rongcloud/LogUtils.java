package com.mimelor.rongcloud;

/**
 * The IM layer's name for the SDK's log wrapper.
 */
public class LogUtils extends com.mimelor.sdk.config.LogUtils {
}
