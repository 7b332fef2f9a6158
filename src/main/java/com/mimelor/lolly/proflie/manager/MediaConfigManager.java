/*
 * Keeps one MediaConfig for the app. currentConfig serves it from memory, then from JSON in the
 * app's SharedPreferences, then from built-in defaults, and loadConfig asks the server for a newer
 * one. A successful reply is written back to SharedPreferences and replaces the in-memory copy, so
 * later currentConfig calls see it without another read.
 */
package com.mimelor.lolly.proflie.manager;

import android.content.SharedPreferences;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.proflie.entity.MediaConfig;
import com.mimelor.lolly.proflie.entity.UrlProfileList;
import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.mimelor.sdk.net.request.GetRequest;

public class MediaConfigManager {

    private static MediaConfigManager instance;

    /**
     * Created on first use, after which all callers share the same current field.
     */
    public static MediaConfigManager getInstance() {
        if (instance == null) {
            instance = new MediaConfigManager();
        }
        return instance;
    }

    private static final String SP_KEY_MEDIA_CONFIG = "media_config";

    private MediaConfig current;

    /**
     * Never returns null. Once current is set, storage is not read again until saveConfigToSP
     * replaces it.
     */
    public MediaConfig currentConfig() {
        if (current == null) {
            current = readConfigFromSP();
            if (current == null) {
                current = defaultConfig();
            }
        }
        return current;
    }

    public void loadConfig() {
        // Called first so current is non-null before its version is read. A default config has a
        // null version, so an empty string is sent.
        currentConfig();
        String url = UrlManager.getUrl(UrlProfileList.STATIC_CONFIG);
        GetRequest request = HttpManager.get(url);
        request.params("app_media_config", current.version == null ? "" : current.version);

        request.execute(new CallBackEx<BaseResponse<AppMediaConfig>>() {
            @Override
            public void success(BaseResponse<AppMediaConfig> response) {
                // Only a zero code with data is kept, while exception and failed leave the current
                // config untouched.
                if (response.code == 0 && response.dataInfo != null) {
                    saveConfigToSP(response.dataInfo.app_media_config);
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<AppMediaConfig>> response) {

            }

            @Override
            public void failed(HttpResponse<BaseResponse<AppMediaConfig>> response, int code) {

            }
        });
    }

    private MediaConfig readConfigFromSP() {
        SharedPreferences sp = MyApplication.getInstance().getAppSharedPreferences();
        String strConfig = sp.getString(SP_KEY_MEDIA_CONFIG, "");
        if ("".equals(strConfig)) {
            return null;
        }
        return Convert.fromJson(strConfig, MediaConfig.class);
    }

    private void saveConfigToSP(MediaConfig config) {
        // A config with an empty version is skipped, while a null version still passes and gets
        // stored.
        if (config == null || "".equals(config.version)) {
            return;
        }
        String strConfig = Convert.toJson(config);
        SharedPreferences sp = MyApplication.getInstance().getAppSharedPreferences();
        // commit writes synchronously, and current is replaced only after the write call.
        sp.edit().putString(SP_KEY_MEDIA_CONFIG, strConfig).commit();
        current = config;
    }

    /**
     * Fallback used when nothing is stored. The version stays null and the balance fields stay 0.
     */
    private MediaConfig defaultConfig() {
        MediaConfig config = new MediaConfig();
        config.data.PIConfig.groupId = "lolly";
        config.data.PIConfig.ndSelect = 26;
        config.data.PIConfig.rsPort = 80;
        config.data.PIConfig.pisPort = 81;
        config.data.PIConfig.applog = 84;
        config.data.video.minBrPercent = 50;
        config.data.video.maxBrPercent = 120;
        config.data.video.minFps = 10;
        config.data.video.maxDelayThreshold = 3000;
        config.data.video.timeout = 20000;
        config.data.video.width = 640;
        config.data.video.height = 360;
        config.data.video.fps = 20;
        config.data.video.bitrate = 500;
        return config;
    }

    public class AppMediaConfig {
        public MediaConfig app_media_config;
    }
}
