/*
 * Uploads photos to the photo_upload endpoint as a pair: the original image first, and the cropped
 * image only if the original succeeded. Two entry points share uploadPhotoSync. On the event path,
 * handleEvent starts a thread per upload request and sends an UploadPhotoResultEvent back through
 * eventSender. uploadPhoto instead blocks its caller and reports through CallBack. A null server
 * URL from uploadPhotoSync means that upload failed.
 */
package com.mimelor.lolly.user.service;

import android.text.TextUtils;

import com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.photo.event.UploadPhotoEvent;
import com.mimelor.lolly.photo.event.UploadPhotoResultEvent;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.model.BaseResponse;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 照片上传服务
 */
public class UploadPhotoService implements EventHandler {

    private static final String TAG = UploadPhotoService.class.getSimpleName();

    private EventSender eventSender;

    public UploadPhotoService(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    @Override
    public void handleEvent(final EventFactory.FissionEvent event) {
        switch (event.getEventId()){
            // Only upload requests are handled, and every other event id is ignored. Each request
            // gets a new thread so the blocking network calls stay off the sender's thread, and
            // the result event is sent from that thread.
            case EventFactory.PHOTO.EVENT_REQUEST_UPLOAD_PHOTO:
                //新开线程处理上传
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handleUploadEvent((UploadPhotoEvent) event);
                    }
                }).start();
                break;
            default:
                break;

        }
    }

    /**
     * 提供给外部的上传接口，不依赖于事件处理
     */
    public void uploadPhoto(String originPath, String cropPath, CallBack callBack) {
        // Both uploads run on the calling thread. If the original uploads but the crop fails,
        // onFail is still called, although the original is already on the server.
        String originUrl = uploadPhotoSync(originPath);
        if (!TextUtils.isEmpty(originUrl)) {
            String cropUrl = uploadPhotoSync(cropPath);
            if (!TextUtils.isEmpty(cropUrl)) {
                callBack.onSuccess(originUrl, cropUrl);
                return;
            }
        }
        callBack.onFail();
    }

    private void handleUploadEvent(UploadPhotoEvent event) {
        PhotoMessage photo = event.photoMessage;

        String originUrl = uploadPhotoSync(photo.originUrl);
        if (!TextUtils.isEmpty(originUrl)) {
            String cropUrl = uploadPhotoSync(photo.cropUrl);
            if (!TextUtils.isEmpty(cropUrl)) {

                // The same PhotoMessage is filled with both server URLs and returned with status
                // 0. Any failure sends it without those URLs and with status 1.
                photo.serverOriginUrl = originUrl;
                photo.serverCropUrl = cropUrl;
                UploadPhotoResultEvent resultEvent = new UploadPhotoResultEvent(0, photo);
                eventSender.sendEvent(resultEvent);
                return;
            }
        }
        UploadPhotoResultEvent resultEvent = new UploadPhotoResultEvent(1, photo);
        eventSender.sendEvent(resultEvent);
    }

    private String uploadPhotoSync(String path) {
        String serverUrl = null;
        File file = new File(path);
        // A missing file skips the request and returns null.
        if (file != null && file.exists()) {
            String url = UrlManager.getUrl("photo_upload");
            Response response = null;
            try {
                // The file goes in the form field pic, and execute blocks until the response
                // arrives.
                response = HttpManager.post(url)
                        .params("pic", file)
                        .execute();
                if (response.isSuccessful()) {
                    // The body is parsed as BaseResponse<String>. dataInfo becomes the server URL
                    // only when code is 0; otherwise null is returned.
                    Type type = new TypeToken<BaseResponse<String>>() {
                    }.getType();
                    BaseResponse<String> result = Convert.fromJson(response.body().string(), type);
                    if (result != null && result.code == 0) {
                        serverUrl = result.dataInfo;
                    } else {
                        LogUtils.e(TAG, "url:" + url + "\n data error:" + response.code());
                    }
                } else {
                    LogUtils.e(TAG, "url:" + url + "\n response error:" + response.code());
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "url:" + url + "\n IOException:" + e.getMessage());
            } finally {
                // Once a response exists it is closed on every path, which releases its
                // connection; an error while closing is only logged.
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception e) {
                        LogUtils.e(TAG, "url:" + url + "\n Exception:" + e.getMessage());
                    }
                }
            }
        }
        return serverUrl;
    }

    public interface CallBack {
        void onSuccess(String originUrl, String cropUrl);

        void onFail();
    }
}
