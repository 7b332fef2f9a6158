/*
 * Posts a purchase request to the photo_buy URL and maps the network library's three callbacks
 * onto a two-method Listener. A success hands over the response's dataInfo photo, an exception
 * reports -1, and a failure passes its code straight through. The listener is called once per
 * request from whichever callback the library fires.
 */
package com.mimelor.lolly.purchase.service;

import android.os.Handler;

import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

public class PurchaseService {
    public static final int ERROR_SERVER_ERROR = 5000001;
    public static final int ERROR_ID_ILLEGAL = 5000002;
    public static final int ERROR_PURCHASED = 5000003;
    public static final int ERROR_NOT_SUFFICIENT_FUNDS = 5000004;
    /**
     * new Handler() binds to the Looper of the thread that builds the service, so the service must
     * be constructed on a thread that has one, such as the main thread.
     */
    public Handler mHandler = new Handler();

    public interface Listener {
        void onSuccess(Photo photo);

        void onFail(int err);
    }

    public PurchaseService() {

    }

    /**
     * rid and mid are posted as form parameters under those same names; listener is used without a
     * null check, so it must not be null.
     */
    public void purchase(int rid, int mid, final Listener listener) {
        String url = UrlManager.getUrl("photo_buy");
        HttpManager.post(url)
                .params("rid", rid)
                .params("mid", mid)
                .execute(new CallBackEx<BaseResponse<Photo>>() {
                    @Override
                    public void success(BaseResponse<Photo> photoBaseResponse) {
                        listener.onSuccess(photoBaseResponse.dataInfo);
                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<Photo>> response) {
                        // An exception carries no server code, so -1 is reported instead, which
                        // cannot be confused with the named error constants above.
                        listener.onFail(-1);
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<Photo>> response, int code) {
                        listener.onFail(code);
                    }
                });
    }

    private void purchaseMock(int rid, int mid, final Listener listener) {
        String json = "{" +
                "    \"rid\": " + rid + "," +
                "    \"s\": \"string,小图URL\"," +
                "    \"o\": \"string,原图URL(付费照片则当ic=1返回此url)\"," +
                "    \"p\": 200," +
                "    \"ic\": 1" +
                "}";
        final Photo photo = Convert.fromJson(json, Photo.class);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(photo);
            }
        }, 2000);
    }
}
