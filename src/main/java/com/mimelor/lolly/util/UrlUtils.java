/*
 * Resolves resource addresses: a path such as "img/a.png" gets the UrlManager "fast_url" value in
 * front of it, while an address starting with "http", which includes "https", comes back
 * unchanged.
 */
package com.mimelor.lolly.util;

import com.mimelor.lolly.proflie.manager.UrlManager;

public class UrlUtils {

    /**
     * 非 http 开头的地址拼接资源服务器前缀
     */
    public static String getResourceUrl(String url){
        if (url == null||!url.startsWith("http")){
            return UrlManager.getUrl("fast_url") + url;
        } else {
            return url;
        }
    }
}
