/*
 * Process-wide setup for the SDK. init stores the Application, which getmContext hands out
 * afterwards; it stays null until init runs. In debug builds, init also turns on network logging,
 * LeakCanary and Stetho, and in all builds it creates the HttpManager singleton. setCommonInfo is
 * meant to follow init and forwards shared request parameters to HttpManager.
 */
package com.mimelor.sdk;

import android.app.Application;

import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.utils.NetLoger;
import com.facebook.stetho.Stetho;
import com.squareup.leakcanary.LeakCanary;

import java.util.Map;

public class PieSDK {

    private static Application mContext;

    /**
     * 初始化sdk
     */
    public static void init(Application application, boolean isDebug) {

        PieSDK.mContext = application;
        if (isDebug) {
            //打开network调试工具
            NetLoger.debug(isDebug);
            //LeakCanary初始化
            LeakCanaryInit(application);
            //Stetho调试
            Stetho.initializeWithDefaults(application);
        }
        //初始化网络相关
        HttpManager.getInstance();
    }


    /**
     * sdk初始化后，设置相关通用参数
     */
    public static void setCommonInfo(Map<String, String> params) {
        // A null or empty map is ignored and never reaches HttpManager.
        if (params != null && params.size() > 0) {
            HttpManager.setCommonParams(params);
        }
    }

    public static Application getmContext() {
        return mContext;
    }

    /**
     * 内存调试工具
     */
    private static void LeakCanaryInit(Application application) {
        // LeakCanary runs heap analysis in its own process, so installing there is skipped.
        if (LeakCanary.isInAnalyzerProcess(application)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        LeakCanary.install(application);
    }

}
