/*
 * Reports to a listener, asynchronously, whether the device's public IPv4 address falls in the
 * ranges of a bundled China address table. checkIPAddress first checks for an active network.
 * isChinaIp(Context, …) then fetches the public address from a lookup service over OkHttp.
 * getMapData loads the range table from a raw resource into a static map while it is still null
 * and tests the address with isChinaIp(String). Failures such as no network, a non-200 reply, bad
 * JSON or an empty address report false.
 */
package com.mimelor.lolly.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mimelor.lolly.R;
import com.mimelor.lolly.jsonbean.IpModelResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class IpUtil {

    private static final String TAG = "IpUtil";

    public interface IsChinaIpListener {
        void isChinaIp(boolean isChinaIp);
    }

    public static void checkIPAddress(Context context, IsChinaIpListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active connection, the lookup is skipped and false is reported at once, on the
        // caller's thread.
        if (info != null && info.isConnected()) {
            isChinaIp(context, listener);
        } else {
            if (listener != null) {
                listener.isChinaIp(false);
            }
        }
    }

    public static void isChinaIp(final Context context, final IsChinaIpListener listener) {

        // The lookup URL can be overridden through the system property lolly.ip. The reply is
        // parsed as JSON with a code, where 0 is accepted, and a data object holding the ip.
        String url = System.getProperty("lolly.ip", "http://ip.taobao.com/service/getIpInfo.php?ip=myip");
        final OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .addHeader("User-Agent", "iTunes/4.2 (Macintosh; U; PPC Mac OS X 10.2)")
                .url(url)
                .build();
        final Call call = mOkHttpClient.newCall(request);
        // enqueue runs the request off the calling thread; both callbacks, and so the listener,
        // run on an OkHttp worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println(e.toString());
                if (listener != null) {
                    listener.isChinaIp(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    // body().string() reads the whole body and can be called only once per
                    // response.
                    String dataStr = response.body().string();
                    System.out.println(dataStr);
                    try {
                        IpModelResponse ipModelResponse = JSON.parseObject(dataStr, IpModelResponse.class);
                        if (ipModelResponse != null
                                && ipModelResponse.getCode() == 0
                                && ipModelResponse.getData() != null
                                && !TextUtils.isEmpty(ipModelResponse.getData().getIp())) {
                            // This call sits inside the try, so an exception from parsing the
                            // address or loading the table is caught below and reported as false.
                            getMapData(ipModelResponse.getData().getIp(), context, listener);
                        } else {
                            if (listener != null) {
                                listener.isChinaIp(false);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.isChinaIp(false);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.isChinaIp(false);
                    }
                }

            }
        });
    }

    /**
     * For an address a.b.c.d, maps the key 256*a+b to inclusive ranges of 256*c+d within that /16
     * block.
     */
    public static Map<Integer, ArrayList<ArrayList<Integer>>> chinaIps;

    public static void getMapData(String ip, Context context, IsChinaIpListener isChinaIpListener) {
        if (chinaIps == null) {
            try {
                InputStream in = context.getResources().openRawResource(R.raw.chinaips);
                String text = FileUtils.readTextInputStream(in);
                // The raw resource must be a JSON object whose keys parse as integers, each
                // mapping to a list of [start, end] pairs.
                chinaIps = new Gson().fromJson(text, new TypeToken<HashMap<Integer, ArrayList<ArrayList<Integer>>>>() {
                }.getType());
            } catch (Exception e) {
                if (isChinaIpListener != null) {
                    isChinaIpListener.isChinaIp(false);
                }
            }
        }
        boolean isChinaIp = isChinaIp(ip);
        if (isChinaIpListener != null) {
            isChinaIpListener.isChinaIp(isChinaIp);
        }
    }

    public static boolean isChinaIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        String[] strs = ip.split("\\.");
        if (strs.length != 4) {
            return false;
        }
        int key = 256 * Integer.valueOf(strs[0]) + Integer.valueOf(strs[1]);
        ArrayList<ArrayList<Integer>> list = chinaIps.get(key);
        if (list == null) {
            return false;
        } else if (list.size() == 0) {
            // an empty range list means the whole /16 block belongs to China
            return true;
        } else {
            int value = 256 * Integer.valueOf(strs[2]) + Integer.valueOf(strs[3]);
            for (List<Integer> longs : list) {
                if (longs.size() >= 2 && value >= longs.get(0) && value <= longs.get(1)) {
                    return true;
                }
            }
        }
        return false;
    }

}
