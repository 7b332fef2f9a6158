/*
 * Sends recorded events to a server as form parameters and keeps failed sends on disk for a later
 * retry. analytic(event, url) posts one event. If the server answers with a non-zero code or the
 * request fails, it saves the event to a file named from its user id and the current time.
 * upload(url, userId) reads the saved files on a low-priority thread, posts each one that belongs
 * to the given user and deletes a file only after a zero-code reply. Both paths share the private
 * analytic, which turns the event into JSON and pulls out the fields to send.
 */
package com.mimelor.recordupload;

import android.text.TextUtils;
import android.util.Log;

import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.mimelor.sdk.threadpool.Priority;
import com.mimelor.sdk.threadpool.ThreadManger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AnalyticUtil {
    private static final String TAG = "AnalyticUtil";

    /**
     * Keys used both to read fields from the event's JSON and as the names of the posted
     * parameters.
     */
    static final String KEY_DATA = "data";

    static final String KEY_COUNTRY = "country";

    static final String KEY_DEV = "dev";

    static final String KEY_OS_NAME = "osName";

    static final String KEY_OS_VERSION = "osVersion";

    static final String KEY_LANGUAGE = "language";


    static final String CHARSET = "UTF-8";


    public static void analytic(final BaseEvent event, String url) {
        analytic(event, url, new CallBackEx<BaseResponse<String>>() {
            @Override
            public void success(BaseResponse<String> stringBaseResponse) {
                Log.e(TAG, "上传 - success - " + stringBaseResponse);
                // Code 0 counts as accepted; any other code saves the event so upload can resend
                // it.
                if (stringBaseResponse.code != 0) {
                    RecordUtils.saveRecordByJsonToFile(event, event.getUserId() + "_" + System.currentTimeMillis());
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<String>> httpResponse) {
                Log.e(TAG, "上传 - exception - " + httpResponse);
                RecordUtils.saveRecordByJsonToFile(event, event.getUserId() + "_" + System.currentTimeMillis());
            }

            @Override
            public void failed(HttpResponse<BaseResponse<String>> httpResponse, int code) {
                Log.e(TAG, "上传 - failed - " + code);
                RecordUtils.saveRecordByJsonToFile(event, event.getUserId() + "_" + System.currentTimeMillis());
            }
        });
    }


    private static void analytic(BaseEvent event, String url, CallBackEx<BaseResponse<String>> callBackEx) {

        if (event == null) {
            return;
        }

        // Fields missing from the JSON are posted as empty strings rather than left out.
        String data = "";
        String country = "";
        String dev = "";
        String osName = "";
        String language = "";
        String osVersion = "";

        // The event is converted to JSON and read back by key, so the parameter values follow the
        // JSON names of the event's fields.
        JsonObject jsonObject = new JsonParser().parse(Convert.toJson(event)).getAsJsonObject();

        if (jsonObject.get(KEY_DATA) != null) {
            if (jsonObject.get(KEY_DATA).getAsJsonArray() != null) {
                // The whole array goes out as its JSON text in one parameter, not as separate
                // parameters.
                data = jsonObject.get(KEY_DATA).getAsJsonArray().toString();
            }
        }

        if (jsonObject.get(KEY_COUNTRY) != null) {
            // JsonElement.getAsString gives the bare value, so a country of CN is sent as CN.
            country = jsonObject.get(KEY_COUNTRY).getAsString();
        }

        if (jsonObject.get(KEY_DEV) != null) {
            dev = jsonObject.get(KEY_DEV).getAsString();
        }

        if (jsonObject.get(KEY_OS_NAME) != null) {
            osName = jsonObject.get(KEY_OS_NAME).getAsString();
        }

        if (jsonObject.get(KEY_OS_VERSION) != null) {
            osVersion = jsonObject.get(KEY_OS_VERSION).getAsString();
        }

        if (jsonObject.get(KEY_LANGUAGE) != null) {
            language = jsonObject.get(KEY_LANGUAGE).getAsString();
        }

        HttpManager.post(url)
                .params(KEY_DATA, data)
                .params(KEY_COUNTRY, country)
                .params(KEY_DEV, dev)
                .params(KEY_OS_NAME, osName)
                .params(KEY_LANGUAGE, language)
                .params(KEY_OS_VERSION, osVersion)
                .execute(callBackEx);
    }


    /**
     * Shared lock that keeps the loops of concurrent upload runs from interleaving.
     */
    private static final Object uploadLocker = new Object();

    /**
     * 上传本地保存的、属于该用户的记录，成功后删除对应文件
     */
    public static void upload(final String url,final String userId) {
        // The file list is taken on the calling thread when upload is called, so files saved after
        // this point wait for a later call.
        final String files[] = RecordUtils.getFiles();

        ThreadManger.getInstance().execute(Priority.LOW, new Runnable() {
            @Override
            public void run() {
                if (files == null) {
                    return;
                }
                synchronized (uploadLocker) {
                    for (final String file : files) {
                        BaseEvent recordEvent = RecordUtils.getRecordFromFile(file);

                        // Unreadable records and ones without a user id are skipped and left on
                        // disk.
                        if (recordEvent == null || TextUtils.isEmpty(recordEvent.getUserId())) {
                            continue;
                        }

                        // Records of other users are left for an upload with their own id.
                        if(!userId.equals(recordEvent.getUserId())){
                            continue;
                        }

                        analytic(recordEvent, url, new CallBackEx<BaseResponse<String>>() {
                            @Override
                            public void success(BaseResponse<String> stringBaseResponse) {
                                // Only a zero code deletes the file; other codes, exceptions and
                                // failures keep it for the next upload.
                                if (stringBaseResponse.code == 0) {
                                    RecordUtils.deleteRecrodFile(file);
                                }
                            }

                            @Override
                            public void exception(HttpResponse<BaseResponse<String>> httpResponse) {

                            }

                            @Override
                            public void failed(HttpResponse<BaseResponse<String>> httpResponse, int code) {

                            }
                        });
                    }
                }
            }
        });

    }

}
