/*
 * Holds the media configuration that MediaConfigManager reads from JSON, stores, and falls back to
 * in default form.
 */
package com.mimelor.lolly.proflie.entity;

public class MediaConfig {

    public String version;
    public Data data;

    /**
     * The constructors create every nested object, so defaultConfig can assign fields like
     * data.video.fps directly without null checks.
     */
    public MediaConfig() {
        data = new Data();
    }

    /**
     * Groups the three sections. All nested types are inner classes, so each instance belongs to
     * an enclosing MediaConfig.
     */
    public class Data {

        public PIConfig PIConfig;
        public VideoConfig video;
        public Balance balance;

        public Data() {
            PIConfig = new PIConfig();
            video = new VideoConfig();
            balance = new Balance();
        }
    }

    public class PIConfig {
        public String groupId;
        public int ndSelect;
        public int rsPort;
        public int pisPort;
        public int applog;
    }

    public class VideoConfig {
        public int minBrPercent;
        public int maxBrPercent;
        public int minFps;
        public int maxDelayThreshold;
        public int timeout;
        public int width;
        public int height;
        public int fps;
        public int bitrate;
    }

    /**
     * defaultConfig never sets these purchase fields, so in a default config every product id and
     * amount stays 0.
     */
    public class Balance {
        public IosBean ios;
        public AndroidBean android;

        public Balance() {
            ios = new IosBean();
            android = new AndroidBean();
        }
    }

    public class IosBean {
        public int productId;
        public int quickChargeDoller;
    }

    public class AndroidBean {
        public int localProductId;
        public int productId;
        public int quickChargeDoller;
    }
}
