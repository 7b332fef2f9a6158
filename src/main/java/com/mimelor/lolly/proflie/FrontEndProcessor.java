package com.mimelor.lolly.proflie;

import android.support.annotation.NonNull;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.proflie.database.HostUrlData;
import com.mimelor.lolly.proflie.entity.SystemConfigEntity;
import com.mimelor.lolly.proflie.entity.UrlProfileList;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Map;

public class FrontEndProcessor {

    private static String SERVER_ADDRESS = System.getProperty("lolly.server", "http://resource.example/global/nav");

    public interface FrontEndProcessorCallback {
        void success();

        void failed();
    }

    public void getConfig(final FrontEndProcessorCallback frontEndProcessorCallback) {
        HttpManager.get(System.getProperty("lolly.server", SERVER_ADDRESS)).execute(new CallBackEx<BaseResponse<SystemConfigEntity>>() {
            @Override
            public void success(BaseResponse<SystemConfigEntity> systemConfigEntityBaseResponse) {
                if (null != systemConfigEntityBaseResponse) {
                    if (null != systemConfigEntityBaseResponse.dataInfo) {
                        cacheConfig(systemConfigEntityBaseResponse.dataInfo);
                        if (null != frontEndProcessorCallback) {
                            frontEndProcessorCallback.success();
                        }
                    } else {
                        if (null != frontEndProcessorCallback) {
                            frontEndProcessorCallback.failed();
                        }
                    }
                } else {
                    if (null != frontEndProcessorCallback) {
                        frontEndProcessorCallback.failed();
                    }
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<SystemConfigEntity>> response) {
                response.toString();
                if (null != frontEndProcessorCallback) {
                    frontEndProcessorCallback.failed();
                }
            }

            @Override
            public void failed(HttpResponse<BaseResponse<SystemConfigEntity>> response, int code) {
                response.toString();
                if (null != frontEndProcessorCallback) {
                    frontEndProcessorCallback.failed();
                }
            }

        });
    }


    private void cacheConfig(SystemConfigEntity dataInfo) {
        UrlManager.put(dataInfo.navs);
        AccountSdk.getInstance().getAccountUrl()
                .setLoginThirdUrl(UrlManager.getUrl(UrlProfileList.login_third));
        AccountSdk.getInstance().getAccountUrl()
                .setUserInitUrl(UrlManager.getUrl(UrlProfileList.user_init));
        AccountSdk.getInstance().getAccountUrl()
                .setUserSelfUrl(UrlManager.getUrl(UrlProfileList.user_self));
        AccountSdk.getInstance().getAccountUrl()
                .setUserUpdateUrl(UrlManager.getUrl(UrlProfileList.user_update));
        // 存入数据库
        navsUrl(dataInfo.navs);
    }


    //  存入数据库
    private void navsUrl(Map<String, String> navs) {
        if (!navs.isEmpty()) {
            MyApplication.getInstance().getDaoSession().getHostUrlDataDao().deleteAll();
        }
        Observable.fromIterable(navs
                .entrySet())
                .map(new Function<Map.Entry<String, String>, HostUrlData>() {
                @Override
                public HostUrlData apply(@NonNull Map.Entry<String, String> entry) throws Exception {
                    return new HostUrlData(null, entry.getKey(), entry.getValue());
                }
            }).subscribe(new Consumer<HostUrlData>() {
                @Override
                public void accept(@NonNull HostUrlData hostUrl) throws Exception {
                    MyApplication.getInstance().getDaoSession().getHostUrlDataDao().save(hostUrl);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtils.i("FrontEndProcessor", throwable.getMessage());
                }
            });
    }

}
