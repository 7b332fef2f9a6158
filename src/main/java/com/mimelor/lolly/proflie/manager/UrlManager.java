/*
 * Resolves URL names to URLs from a static in-memory map, filling it from the stored host URL rows
 * on a miss.
 */
package com.mimelor.lolly.proflie.manager;

import com.mimelor.lolly.proflie.database.DatabaseManager;
import com.mimelor.lolly.proflie.database.HostUrlData;
import com.greendao.gen.HostUrlDataDao;

import java.util.HashMap;
import java.util.Map;

public class UrlManager {
    private static Map<String, String> urlMap = new HashMap<>();

    public static String getUrl(String key) {
        // A hit returns even a null value. Otherwise the row whose name equals key is cached and
        // returned, or null is returned when none exists.
        if (urlMap.containsKey(key)) {
            return urlMap.get(key);
        } else {
            HostUrlData hostUrl = DatabaseManager.getDaoSession().queryBuilder(HostUrlData.class)
                    .where(HostUrlDataDao.Properties.UrlName.eq(key)).unique();
            if (null != hostUrl) {
                urlMap.put(hostUrl.urlName, hostUrl.urlValue);
                return hostUrl.urlValue;
            } else {
                return null;
            }
        }
    }

    public static Map<String, String> getUrlMap() {
        return urlMap;
    }

    public static void put(String key, String value) {
        urlMap.put(key, value);
    }

    public static void put(Map<String, String> navs) {
        // Merges rather than replaces, so names absent from navs keep their old URLs.
        urlMap.putAll(navs);
    }
}
