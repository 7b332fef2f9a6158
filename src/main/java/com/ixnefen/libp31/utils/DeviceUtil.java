/*
 * Supplies device facts: an identifier built from Build fields, plus an audio latency and a
 * capability bit mask. The latency and mask come from a native measurement and are cached in
 * static fields and in SharedPreferences for 24 hours. Only setNdSelect fills them. Until its
 * background run finishes, getAudioLatency returns Integer.MIN_VALUE and capability queries use
 * DEFAULT_CAPABILITIES. Each capability query reads one bit through getCapabilities and
 * hasCapability.
 */
package com.ixnefen.libp31.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.ps_native.PIiLiveBaseJNI;

public final class DeviceUtil {

    public static final int LATENCY_NOT_RETRIEVED = -1;
    public static final int LATENCY_RETRIEVING = -2;
    public static final int LATENCY_NOT_RECORDED = 0;
    public static final int FALLBACK_LATENCY = 150;
    private static final String PREFS_NAME = "libp31-sdk-pref";
    private static final String KEY_CONFIG_LAST_TS = "PREF_KEY_CONFIG_LAST_TS";
    private static final long CONFIG_INTERVAL_MS = 24 * 60 * 60 * 1000;
    private static final String KEY_DEVICE_CAPABILITIES = "PREF_KEY_DEVICE_CAPABILITIES";
    private static final String KEY_AUDIO_LATENCY = "PREF_KEY_AUDIO_LATENCY";
    /**
     * 0x61 sets bits 0, 5 and 6, so by default group chat, audio push stream and audio group chat
     * are reported. The inverted queries report modify-audio-setting and push-stream support,
     * because bits 1 and 4 are clear.
     */
    private static final int DEFAULT_CAPABILITIES = 0x61;
    /**
     * Integer.MIN_VALUE marks not yet loaded; any negative value is treated as unknown.
     */
    private static int audioLatency = Integer.MIN_VALUE;
    private static int capabilities = Integer.MIN_VALUE;

    private static final int BIT_GROUP_CHAT = 0;
    private static final int BIT_MODIFY_AUDIO_SETTING = 1;
  private static final int BIT_16K_AUDIO_RECORD = 2;
  private static final int BIT_FORCE_V16_PREVIEW = 3;
    private static final int BIT_PUSH_STREAM = 4;
    private static final int BIT_AUDIO_PUSH_STREAM = 5;
    private static final int BIT_AUDIO_GROUP_CHAT = 6;



    private DeviceUtil() {
    }

    /**
     * When false, the measured mask is ignored and the default mask is used.
     */
    private static boolean wbEnabled = true;


    public static void setWbEnable(boolean enable) {
        wbEnabled = enable;
    }

    public static String getDeviceId(boolean withManufacturer) {
        if (withManufacturer) {
            return String.format("%s %s Android %s (%s %s)", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.ID, Build
                .VERSION.INCREMENTAL);
        } else {
            return String.format("%s Android %s (%s %s)", Build.MODEL, Build.VERSION.RELEASE, Build.ID, Build.VERSION
                .INCREMENTAL);
        }
    }

    public static void setNdSelect(Context context, final int ndSelect) {
        // Once both values are non-negative, later calls return without touching storage.
        if (audioLatency < 0 || capabilities < 0) {

            final SharedPreferences sharePref = context.getSharedPreferences(
                    PREFS_NAME,
                    Context.MODE_PRIVATE);
            long lastTs = sharePref.getLong(KEY_CONFIG_LAST_TS, 0);
            // A missing timestamp reads as 0, which makes the age huge and starts a new
            // measurement. A cache younger than 24 hours is used only if both stored values are
            // non-negative.
            if (System.currentTimeMillis() - lastTs < CONFIG_INTERVAL_MS) {
                audioLatency = sharePref.getInt(KEY_AUDIO_LATENCY, Integer.MIN_VALUE);
                capabilities = sharePref.getInt(KEY_DEVICE_CAPABILITIES, Integer.MIN_VALUE);
                if (audioLatency >= 0 && capabilities >= 0) {
                    return;
                }
            }
            // Measurement runs asynchronously, so this method returns before the values are
            // available.
            measureAudioLatency(context.getApplicationContext(), ndSelect);


        }
    }

    private static void measureAudioLatency(final Context applicationContext, final int ndSelect) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // measure audio latency;
                int[] ret = PIiLiveBaseJNI.PI_get_audio_delay(ndSelect, 7000);
                // Only a two-element result is used: index 0 is the latency and index 1 the
                // capability mask.
                if (ret != null && ret.length == 2) {
                    audioLatency = ret[0];
                    capabilities = ret[1];
                    SharedPreferences sharePref = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    PSLog.s("libP31-AudioUtil", "GetDeviceLatency: " + audioLatency);
                    sharePref.edit().putInt(KEY_AUDIO_LATENCY, audioLatency).putLong(KEY_CONFIG_LAST_TS,
                        System.currentTimeMillis()).apply();
                    PSLog.s("DeviceUtil", "GetDeviceEnable: " + capabilities);
                    // The mask is persisted only when both values are valid, matching setNdSelect,
                    // which accepts a cache only when both read back non-negative.
                    if (audioLatency >= 0 && capabilities >= 0) {
                        sharePref.edit().putInt(KEY_DEVICE_CAPABILITIES, capabilities).putInt
                            (KEY_AUDIO_LATENCY, audioLatency).putLong(KEY_CONFIG_LAST_TS, System
                            .currentTimeMillis()).apply();
                    }

                }
            }
        }).start();
    }

    public static int getAudioLatency(Context context) {
        return audioLatency;

    }

    public static boolean supportGroupChat(Context context) {
        return hasCapability(getCapabilities(), BIT_GROUP_CHAT);
    }

    public static boolean supportModifyAudioSetting(Context context) {
        // Inverted query: returns true when bit 1 is clear.
        return !hasCapability(getCapabilities(), BIT_MODIFY_AUDIO_SETTING);
    }

    public static boolean use16KAudioRecord(Context context) {
        return hasCapability(getCapabilities(), BIT_16K_AUDIO_RECORD);
    }

  public static boolean forceV16Preview(Context context) {
    return hasCapability(getCapabilities(), BIT_FORCE_V16_PREVIEW);
  }

    public static boolean supportPushStream(Context context) {
        // Inverted query: returns true when bit 4 is clear.
        return !hasCapability(getCapabilities(), BIT_PUSH_STREAM);
    }

    public static boolean supportAudioPushStream(Context context) {
        return hasCapability(getCapabilities(), BIT_AUDIO_PUSH_STREAM);
    }

    public static boolean supportAudioGroupChat(Context context) {
      return hasCapability(getCapabilities(), BIT_AUDIO_GROUP_CHAT);
    }

    public static boolean supportBeautify(Context context) {
      // Needs API 19 (KitKat) or newer and bit 3 clear.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !forceV16Preview(context);
    }

    private static int getCapabilities() {
        // Never negative: the measured mask is used only when enabled and valid.
        return wbEnabled && capabilities >= 0 ? capabilities : DEFAULT_CAPABILITIES;
    }

    private static boolean hasCapability(int capabilities, int bit) {
        final int flag = 1 << bit;
        // True only for a non-negative mask with the bit set. With 0x61 and bit 5, flag is 0x20
        // and 0x61 & 0x20 = 0x20, so the result is true.
        return !(capabilities < 0 || (capabilities & flag) != flag);
    }
}
