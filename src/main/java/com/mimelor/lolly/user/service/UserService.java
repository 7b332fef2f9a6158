/*
 * A lazily created, process-wide singleton that holds the logged-in user's chat token, a default
 * filter condition and two coordinates, and sends several user-related HTTP calls. For chat,
 * getTokenByLoginKey fetches a token, stores it in chatToken and then calls
 * connectRongCloudByToken, which does nothing until a token is stored. For location,
 * getCountryByLocation reverse-geocodes through the Google Geocoding API and hands each country
 * code it finds to updateUserLocation. updateUserLocation posts coordinates and country to
 * "user_update" and swaps in the returned login user. uploadAppLanguage posts to the same
 * endpoint, and uploadVideoLog lets the server decide whether the media engine log is posted.
 */
package com.mimelor.lolly.user.service;

import android.location.Location;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.home.uibean.FilterCondition;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.rongcloud.listener.ISocketConnectStatusListener;
import com.mimelor.rtcsdk.PI.PIiRoomMediaEngine;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.callback.JsonCallback;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.mimelor.sdk.net.request.PostRequest;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class UserService {

    public String loginKey;
    /**
     * One shared instance of the inner listener, whose onChanged ignores every status.
     */
    public ISocketConnectStatusListener socketConnectStatusListener = new SocketConnectStatusListener();
    private static UserService userService;
    /**
     * Written only by a successful getTokenByLoginKey; while null or empty,
     * connectRongCloudByToken skips the connect and the listener is never called.
     */
    private String chatToken;
    /**
     * Built once in the constructor; the getter hands out this same mutable object, so changes
     * made by any caller are seen by all.
     */
    private FilterCondition filterCondition;
    /**
     * Set only through the setters shown here, so both read 0.0 until a caller sets them.
     */
    private double coordinateX;
    private double coordinateY;

    private UserService() {
        initDefaultFilterCondition();
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static UserService getUserService() {
        if (null == userService) {
            synchronized (UserService.class) {
                if (null == userService) {
                    userService = new UserService();
                }
            }
        }
        return userService;
    }

    public void connectRongCloudByToken(RongCloudService.RongConnectListener listener) {
        if (!TextUtils.isEmpty(chatToken)) {
            RongCloudService.getRongCloudService().connect(chatToken, listener);
        }
    }

    /**
     * On success with a non-null dataInfo, stores it as the chat token and connects right away
     * with the same listener. A null response or null dataInfo keeps the previous token.
     * Exceptions and failures are only logged, and the listener hears nothing.
     */
    public void getTokenByLoginKey(String loginKey, RongCloudService.RongConnectListener listener) {
        String url = UrlManager.getUrl("user_chat_token");
        HttpManager.get(url).execute(new CallBackEx<BaseResponse<String>>() {
            @Override
            public void success(BaseResponse<String> response) {
                if (response != null) {
                    LogUtils.d("fission_user", "dataInfo received:" + (response.dataInfo != null));
                    if (response.dataInfo != null) {
                        chatToken = response.dataInfo;
                        connectRongCloudByToken(listener);
                    }
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<String>> response) {
                LogUtils.e("fission_user", "url:"+ response.getHttpRequest().getUrl()+ "\n error:" + response.getException());

            }

            @Override
            public void failed(HttpResponse<BaseResponse<String>> response, int code) {
                LogUtils.e("fission_user", "url:"+ response.getHttpRequest().getUrl()+ "\n failed:" + response.code());
            }
        });
    }

    /**
     * The location must be non-null, because it is dereferenced in the log line before any request
     * is made.
     */
    public void getCountryByLocation(final Location location) {
        LogUtils.i("fission_user","getCountryByLocation latitude,longitude:" + location.getLatitude()+","+location.getLongitude());

        StringBuilder url = new StringBuilder();
        // The query uses default double formatting; latitude 22.5 and longitude 114.0 give
        // "latlng=22.5,114.0&sensor=false".
        url.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=");
        url.append(location.getLatitude()).append(",");
        url.append(location.getLongitude());
        url.append("&sensor=false");
        HttpManager.getOther(url.toString()).execute(new JsonCallback() {

            // A field of the anonymous callback, so it is per request; once either branch below
            // sets it, no later component can change the chosen address.
            boolean isGetLocation = false;
            @Override
            public void onSuccess(HttpResponse httpResponse) {

            }

            // All parsing happens here rather than in onSuccess; only the first result is read,
            // and a reply without "results" fails at getJSONArray's null.
            @Override
            public Object beforeParseJson(String json) {
                JSONArray resultArray = JSON.parseObject(json).getJSONArray("results");
                if(resultArray.size()>0){
                    JSONArray addr_components = resultArray.getJSONObject(0).getJSONArray("address_components");
                    String address = "";
                    String address_temp = "";
                    for (int i = 0; i < addr_components.size(); i++) {
                        JSONObject addressObj = addr_components.getJSONObject(i);
                        // The types array is read as its JSON text and matched by substring. The
                        // quoted "\"locality\"" matches ["locality","political"] but not
                        // "sublocality", since the character before the l there is b, not a quote.
                        String types = addressObj.getString("types");
                        if(types.contains("country")){
                            String short_name = addressObj.getString("short_name");
                            // Runs once for every component whose types text contains "country",
                            // so several such components cause several update posts.
                            updateUserLocation(location.getLatitude(), location.getLongitude(), short_name);
                        }
                        // The first locality or first level-1 area wins. For [locality, area] the
                        // address is the locality. For [area, locality] the area sets the flag
                        // first, the locality is skipped, and the fallback below uses the area
                        // name.
                        if(!isGetLocation){
                            if(types.contains("\"locality\"")){
                                address = addressObj.getString("long_name");
                                isGetLocation = true;
                            }else if(types.contains("administrative_area_level_1")){
                                address_temp = addressObj.getString("long_name");
                                isGetLocation = true;
                            }
                        }
                    }

                    if("".equals(address) && !"".equals(address_temp)){
                        address = address_temp;
                    }if(!"".equals(address)){
                    }
                }
                // Returns the parent's result for the same JSON, so the callback's normal parsing
                // still follows this scan.
                return super.beforeParseJson(json);
            }

            @Override
            public void exception(HttpResponse httpResponse) {

            }

            @Override
            public void failed(HttpResponse httpResponse, int code) {

            }
        });
    }

    /**
     * Skips the post only when logged in with exactly equal gisX/gisY (double ==) and the same
     * non-empty country; a logged-out user still posts. The cast assumes the login user is a
     * UserBean.
     */
    private void updateUserLocation(double latitude, double longitude,String countryCode){
        if(AccountSdk.getInstance().isLogin()
                && AccountSdk.getInstance().getLoginUser().getGisX() == latitude
                && AccountSdk.getInstance().getLoginUser().getGisY() == longitude
                && !TextUtils.isEmpty(countryCode)
                && countryCode.equals(((UserBean)AccountSdk.getInstance().getLoginUser()).getCountry())){
            LogUtils.i("fission_user","server has got this location latitude,longitude,countryCode:" + latitude + "," + longitude+ "," +countryCode);
        }else{
            LogUtils.i("fission_user","updateUserLocation latitude,longitude,countryCode:" + latitude + "," + longitude+ "," +countryCode);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("gisX", latitude);
            jsonObject.addProperty("gisY", longitude);
            jsonObject.addProperty("country", countryCode);

            String url = UrlManager.getUrl("user_update");
            // For the numbers above plus a country of "CN", user_attr is the string
            // {"gisX":22.5,"gisY":114.0,"country":"CN"}.
            HttpManager.post(url).params("user_attr", jsonObject.toString()).execute(new CallBackEx<BaseResponse<UserBean>>() {
                public void success(BaseResponse<UserBean> login) {
                    LogUtils.i("fission_user", "updateUserLocation success");
                    // Only code 0 replaces the account's login user with the server's copy; any
                    // other code leaves it untouched.
                    if (login.code == 0) {
                        AccountSdk.getInstance().setLoginUser(login.dataInfo);
                    }
                }

                public void exception(HttpResponse<BaseResponse<UserBean>> response) {
                    LogUtils.e("fission_user", "updateUserLocation url:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                }

                public void failed(HttpResponse<BaseResponse<UserBean>> response, int code) {
                    LogUtils.e("fission_user", "updateUserLocation url:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                }
            });
        }
    }

    /**
     * Defaults are a language list of [1], state -1 and order 1, set before any caller can read
     * the condition.
     */
    private void initDefaultFilterCondition() {
        filterCondition = new FilterCondition();
        List<Integer> languages = new ArrayList<>();
        languages.add(1);
        filterCondition.setLanguages(languages);
        filterCondition.setState((short) -1);
        filterCondition.setOrder((short) 1);
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public double getCoordinateX() {
        return coordinateX;
    }

    public void setCoordinateX(double coordinateX) {
        this.coordinateX = coordinateX;
    }

    public double getCoordinateY() {
        return coordinateY;
    }

    public void setCoordinateY(double coordinateY) {
        this.coordinateY = coordinateY;
    }

    /**
     * Posts only the app language id as user_attr; success, exception and failure are all ignored.
     */
    public void uploadAppLanguage() {
        //上报语言
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appLanguage",MyApplication.getInstance().getAppLanguageId());
        String url = UrlManager.getUrl("user_update");
        HttpManager.post(url).params("user_attr", jsonObject.toString()).execute(new CallBackEx<BaseResponse<UserBean>>() {
            public void success(BaseResponse<UserBean> login) {
            }

            public void exception(HttpResponse<BaseResponse<UserBean>> response) {
            }

            public void failed(HttpResponse<BaseResponse<UserBean>> response, int code) {
            }
        });
    }

    public class SocketConnectStatusListener implements ISocketConnectStatusListener {

        @Override
        public void onChanged(int status) {
            // Connection status changes are not handled.
            switch (status) {
                default:
                    break;
            }
        }
    }

    /**
     * The "user_up_vlog" reply decides whether the log is posted; exceptions and failures are
     * dropped silently.
     */
    public void uploadVideoLog(){
        String url = UrlManager.getUrl("user_up_vlog");
        HttpManager.get(url).execute(new CallBackEx<BaseResponse<Boolean>>() {
            @Override
            public void success(BaseResponse<Boolean> response) {
                // Reads dataInfo, so a null response throws in this callback; only a true dataInfo posts the log.
                if(Boolean.TRUE.equals(response.dataInfo)){
                    PIiRoomMediaEngine.postLog(AccountSdk.getInstance().getLoginUser().getUserId());
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<Boolean>> response) {

            }

            @Override
            public void failed(HttpResponse<BaseResponse<Boolean>> response, int code) {

            }
        });
    }

    public  interface UploadVideoLogCallback{
        void uploadLog();
    }



}
