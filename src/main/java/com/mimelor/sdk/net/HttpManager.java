/*
 * Central access point for building requests and sharing one OkHttp client. get and post append a
 * cached query string of common parameters to each URL, and the static add, remove and set methods
 * reset and rebuild that cache after every change. okHttp lazily builds a single client that
 * cancelTag and later requests share. The singleton also holds a main-thread Handler and an
 * optional callback that CallBackEx invokes for server code 99.
 */
package com.mimelor.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mimelor.sdk.net.callback.InvalidCallback;
import com.mimelor.sdk.net.request.GetRequest;
import com.mimelor.sdk.net.request.PostRequest;
import com.mimelor.sdk.net.utils.HttpLogger;
import com.mimelor.sdk.net.utils.NetLoger;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class HttpManager {
    /**
     * Read by CallBackEx when a response envelope carries code 99; while it is null, that code
     * notifies no one.
     */
    InvalidCallback invalidCallback;

    public static HttpManager getInstance() {
        return OkGoHolder.holder;
    }

    /**
     * Holder idiom: the JVM initializes this class, and with it the instance, on the first
     * getInstance call.
     */
    private static class OkGoHolder {
        private static HttpManager holder = new HttpManager();
    }

    public InvalidCallback getInvalidCallback() {
        return invalidCallback;
    }

    public void setInvalidCallback(InvalidCallback invalidCallback) {
        this.invalidCallback = invalidCallback;
    }

    private Handler mDelivery;
    public Handler getDelivery() {
        return mDelivery;
    }

    public static long REFRESH_TIME=300;
    public static final long DEFAULT_MILLISECONDS = 60000;
    private OkHttpClient okHttpClient;

    public HttpManager() {
        // Bound to the main looper, so Runnables posted through getDelivery run on the UI thread
        // whichever thread created the manager.
        mDelivery = new Handler(Looper.getMainLooper());


    }


    public OkHttpClient okHttp() {
        // Built once on first use and reused afterwards; the logger prints full bodies, and all
        // three timeouts use DEFAULT_MILLISECONDS, i.e. 60 s.
        if (okHttpClient == null) {
            HttpLogger loggingInterceptor = new HttpLogger(NetLoger.tag);
            loggingInterceptor.setPrintLevel(HttpLogger.Level.BODY);
            loggingInterceptor.setColorLevel(Level.INFO);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.retryOnConnectionFailure(true);
            builder.addInterceptor(loggingInterceptor);
            builder.addNetworkInterceptor(new StethoInterceptor());
            builder.readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
            builder.writeTimeout(DEFAULT_MILLISECONDS,  TimeUnit.MILLISECONDS);
            builder.connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
            okHttpClient = builder.build();
        }

        return okHttpClient;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(appendUrlParams(url));
    }


    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(appendUrlParams(url));
    }



    /**
     * Shared by every request built through get or post; commonParamStr caches its joined form and
     * is null whenever it must be rebuilt.
     */
    private static Map<String, String> commonParam = new HashMap<>();
    private static String commonParamStr = null;


    public  static void removeUrlParams(String... key ){
     if(commonParam!=null&&commonParam.size()>0){
            for(String k:key){
            commonParam.remove(k);
            }
        }
        // The cache is cleared before appStr because appStr only rebuilds when the cached string
        // is empty.
        commonParamStr=null;
        appStr();
    }

    public  static void removeUrlParam(String key ){
        if(commonParam!=null&&commonParam.size()>0){
             commonParam.remove(key);
            }
        commonParamStr=null;
        appStr();
    }

    public  static void setCommonParams(Map<String, String> maps ){
        commonParamStr = null;
        // Keeps the caller's map itself rather than a copy; later edits to that map reach URLs
        // only after the cache is reset again.
        commonParam = maps;
        appStr();
    }

    public static void addUrlParams(String key, String value) {
        commonParamStr = null;
        commonParam.put(key , value);
        appStr();

    }


    private static String appendUrlParams(String url) {
        String s = new String(url + (url.contains("?") ? "&" : "?"));
        if (s.contains(" ")) {
            s = s.replace(" ", "").trim();
        }
        appStr();
        return s + commonParamStr;
    }


    // Rebuilds the cached "key=value&..." query string when it has been reset.
    private static void appStr() {
        StringBuffer forUrlParam = new StringBuffer();
        if (TextUtils.isEmpty(commonParamStr)) {

            // Each entry is written as key=value& without URL-encoding, and the trailing & is
            // trimmed below. An empty map yields an empty string, so the check above rebuilds it
            // again on every call.
            for (Map.Entry<String, String> forMapEntry : commonParam.entrySet()) {
                forUrlParam.append(forMapEntry.getKey())
                        .append("=")
                        .append(forMapEntry.getValue())
                        .append("&");
            }
    String     param = forUrlParam.toString();
            if (param.endsWith("&")) {
                param = (String) param.subSequence(0, param.length() - 1);
            }
            commonParamStr = param;
        }

    }

    public void cancelTag( Object tag) {
        if (tag == null) return;
        // Queued and running calls are scanned separately, so a tagged request is cancelled
        // whether or not it has started.
        for (Call call : okHttp().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttp().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

    }





    /**
     * Uses the URL as given, with no common parameters and no space stripping.
     */
    public static <T> GetRequest<T> getOther(String url) {
        return new GetRequest<>(url);
    }

}
