/*
 * Handles user-page events for one user id: loading the profile together with the photo wall,
 * deleting photos, setting a head photo, adding a photo and updating profile fields. Each request
 * goes out through HttpManager, and its outcome comes back through the EventSender as a matching
 * result event. Code 0 means success, and non-zero codes carry server, HTTP or local failure
 * values. The profile load and the photo load run side by side and share one LoadResult.
 * loadFinish checks it after each callback to decide when to send a single success or failure
 * event.
 */
package com.mimelor.lolly.userpage.service;

import android.os.Handler;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.checkoreditpic.event.RequestDeleteResultUserInfoWallsPhotoEvent;
import com.mimelor.lolly.checkoreditpic.event.RequestDeleteUserInfoWallsPhotoEvent;
import com.mimelor.lolly.checkoreditpic.event.RequestHeadResultUserInfoWallsPhotoEvent;
import com.mimelor.lolly.checkoreditpic.event.RequestHeadUserInfoWallsPhotoEvent;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.userpage.event.RequestAddPhotoEvent;
import com.mimelor.lolly.userpage.event.RequestUpdateUserInfoEvent;
import com.mimelor.lolly.userpage.event.ResultAddPhotoEvent;
import com.mimelor.lolly.userpage.event.ResultUpdateUserInfoEvent;
import com.mimelor.lolly.userpage.event.UserInfoAndPhotoWallLoadFailEvent;
import com.mimelor.lolly.userpage.event.UserInfoAndPhotoWallLoadSuccessEvent;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.userpage.model.PhotoNet;
import com.mimelor.lolly.userpage.model.UserInfo;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.mimelor.sdk.net.request.PostRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class UserInfoService implements EventHandler {
    private static final String TAG = "UserInfoService";

    /**
     * Request tags that onDestory cancels through HttpManager.
     */
    private static final String DELETE_IMG = "delete_img";
    private static final String UPLOAD_IMG = "upload_img";

    private EventSender mEventSender;

    private Handler mHandler = new Handler();

    /**
     * Id of the user whose profile and photo wall are loaded; it is appended to the request URLs.
     */
    private int mUserId;

    public UserInfoService(int useId, EventSender eventSender) {
        mUserId = useId;
        mEventSender = eventSender;
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        // Each event id maps to one handler, and the event is cast to the request type that
        // handler reads. The id and the event class must match, or the cast throws
        // ClassCastException.
        switch (event.getEventId()) {
            case EventFactory.UserInfo.EVENT_REQUEST_USER_INFO_AND_PHOTO_WALL:
                loadUserInfoAndPhotoWall();
                break;
            case EventFactory.UserInfo.EVENT_DELETE_USER_INFO_PHOTO_WALL:
                deleteUrl((RequestDeleteUserInfoWallsPhotoEvent) event);
                break;
            case EventFactory.UserInfo.EVENT_HEAD_USER_INFO_PHOTO_WALL:
                setHead((RequestHeadUserInfoWallsPhotoEvent) event);
                break;
            case EventFactory.UserInfo.EVENT_REQUEST_ADD_PHOTO:
                addPhoto((RequestAddPhotoEvent) event);
                break;
            case EventFactory.UserInfo.EVENT_REQUEST_UPDATE_USER_INFO:
                updateUserInfo((RequestUpdateUserInfoEvent) event);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the joint state of the two side-by-side loads. loadUser and loadPhotos are 0 while
     * pending, 1 on success and -1 on failure; the data fields are set only on success.
     */
    class LoadResult {
        UserInfo userInfo;
        List<Photo> photos;
        int loadUser;
        int loadPhotos;
    }

    private void loadUserInfoAndPhotoWall() {
        // A single LoadResult is shared by both callbacks, so whichever finishes second can see
        // that the other is done.
        final LoadResult result = new LoadResult();
        // checkCache is false, so the profile always comes from the network, and the repository
        // saves it to the local cache on success.
        UserInfoRepository.getInstance().loadUserInfo(mUserId, false, new UserInfoRepository.LoadCallback() {
            @Override
            public void success(UserInfo userInfo) {
                result.loadUser = 1;
                result.userInfo = userInfo;
                loadFinish(result);
            }

            @Override
            public void fail(int code) {
                result.loadUser = -1;
                loadFinish(result);
            }
        });
        // Started right after the profile request without waiting for it, so the two callbacks may
        // arrive in either order.
        loadPhotos(new CallBackEx<BaseResponse<List<Photo>>>() {
            @Override
            public void success(BaseResponse<List<Photo>> listBaseResponse) {
                result.loadPhotos = 1;
                // A null photo list is replaced with an empty list, so the success event never
                // carries null photos.
                result.photos = (listBaseResponse.dataInfo == null ? new ArrayList<>() : listBaseResponse.dataInfo);
                loadFinish(result);
            }

            @Override
            public void exception(HttpResponse<BaseResponse<List<Photo>>> response) {
                result.loadPhotos = -1;
                loadFinish(result);
            }

            @Override
            public void failed(HttpResponse<BaseResponse<List<Photo>>> response, int code) {
                result.loadPhotos = -1;
                loadFinish(result);
            }
        });
    }

    private void loadUserInfo(CallBackEx<BaseResponse<UserInfo>> callback) {
        String url = UrlManager.getUrl("host_info");
        url = url + mUserId;
        HttpManager.get(url)
                .execute(callback);
    }


    /**
     * The URL is the "photo_list" base, then "/", then the user id.
     */
    private void loadPhotos(CallBackEx<BaseResponse<List<Photo>>> callback) {
        String url = UrlManager.getUrl("photo_list");
        url = url + "/" + mUserId;
        HttpManager.get(url)
                .execute(callback);
    }

    /**
     * Runs after each of the two callbacks and sends at most one event once both have reported. If
     * the profile succeeds first, the state is loadUser 1 and loadPhotos 0, so nothing is sent.
     * When the photos then succeed, the state is 1 and 1, and the success event goes out.
     */
    private void loadFinish(LoadResult result) {
        if (result.loadPhotos == 1 && result.loadUser == 1) {

            UserInfoAndPhotoWallLoadSuccessEvent e = new UserInfoAndPhotoWallLoadSuccessEvent(result.userInfo, result.photos);
            mEventSender.sendEvent(e);
        }
        // Failure is sent only when both loads have finished and at least one failed. For example,
        // loadUser -1 with loadPhotos still 0 sends nothing. The later photo callback, with either
        // 1 or -1, then makes this true once.
        if (result.loadUser == -1 && result.loadPhotos != 0 || result.loadPhotos == -1 && result.loadUser != 0) {
            UserInfoAndPhotoWallLoadFailEvent e = new UserInfoAndPhotoWallLoadFailEvent();
            mEventSender.sendEvent(e);
        }
    }


    /**
     * Serialises the ids as a JSON array under "idList", so ids 3 and 7 give {"idList":[3,7]}.
     * That object is posted as the JSON body to the "photo_update" URL.
     */
    private void deleteUrl(RequestDeleteUserInfoWallsPhotoEvent requestEvent) {
        String photoIdList = Convert.toJson(requestEvent.getIds(), new TypeToken<ArrayList<Integer>>() {
        }.getType());
        JsonObject jsonObject = new JsonObject();
        JsonParser jsonParser = new JsonParser();
        jsonObject.add("idList", jsonParser.parse(photoIdList));
        String url = UrlManager.getUrl("photo_update");
        PostRequest postRequest = (PostRequest) HttpManager.post(url).upJson(jsonObject.toString());
        postRequest.execute(new CallBackEx<BaseResponse<PhotoNet>>() {

            @Override
            public void success(BaseResponse<PhotoNet> stringBaseResponse) {
                LogUtils.i("fission_host", "deleteUrl success s:" + String.valueOf(stringBaseResponse.dataInfo));
                RequestDeleteResultUserInfoWallsPhotoEvent event = null;
                // Code 0 carries the returned PhotoNet; any other server code is passed through
                // without data.
                if (stringBaseResponse.code == 0) {
                    event = new RequestDeleteResultUserInfoWallsPhotoEvent(0, stringBaseResponse.dataInfo);
                    mEventSender.sendEvent(event);
                } else {
                    event = new RequestDeleteResultUserInfoWallsPhotoEvent(stringBaseResponse.code);
                    mEventSender.sendEvent(event);
                }


            }

            @Override
            public void exception(HttpResponse<BaseResponse<PhotoNet>> response) {
                LogUtils.e("fission_host", "deleteUrl url:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());

                // A transport exception and an HTTP failure both map to code 1 here.
                RequestDeleteResultUserInfoWallsPhotoEvent event = new RequestDeleteResultUserInfoWallsPhotoEvent(1);
                mEventSender.sendEvent(event);

            }

            @Override
            public void failed(HttpResponse<BaseResponse<PhotoNet>> response, int code) {
                LogUtils.e("fission_host", "deleteUrl url:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                RequestDeleteResultUserInfoWallsPhotoEvent event = new RequestDeleteResultUserInfoWallsPhotoEvent(1);
                mEventSender.sendEvent(event);
            }
        });


    }


    /**
     * Posts the same {"idList":[...]} body to the same "photo_update" URL as deleteUrl; only the
     * result event type differs. Its effect therefore depends on the id list the caller supplies.
     */
    private void setHead(RequestHeadUserInfoWallsPhotoEvent event) {

        String photoIdList = Convert.toJson(event.getIds(), new TypeToken<ArrayList<Integer>>() {
        }.getType());
        JsonObject jsonObject = new JsonObject();
        JsonParser jsonParser = new JsonParser();
        jsonObject.add("idList", jsonParser.parse(photoIdList));
        String url = UrlManager.getUrl("photo_update");
        PostRequest postRequest = (PostRequest) HttpManager.post(url).upJson(jsonObject.toString());
        postRequest.execute(new CallBackEx<BaseResponse<PhotoNet>>() {

            @Override
            public void success(BaseResponse<PhotoNet> stringBaseResponse) {
                LogUtils.i("fission_host", "setHead success s:" + String.valueOf(stringBaseResponse.dataInfo));
                RequestHeadResultUserInfoWallsPhotoEvent resultEvent = null;
                // Code 0 carries the returned PhotoNet; any other server code is passed through
                // without data.
                if (stringBaseResponse.code == 0) {
                    resultEvent = new RequestHeadResultUserInfoWallsPhotoEvent(0, stringBaseResponse.dataInfo);
                    mEventSender.sendEvent(resultEvent);
                } else {
                    resultEvent = new RequestHeadResultUserInfoWallsPhotoEvent(stringBaseResponse.code);
                    mEventSender.sendEvent(resultEvent);
                }

            }

            @Override
            public void exception(HttpResponse<BaseResponse<PhotoNet>> response) {
                LogUtils.e("fission_host", "setHead url:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());

                // As in deleteUrl, both exception and HTTP failure report code 1.
                RequestHeadResultUserInfoWallsPhotoEvent event = new RequestHeadResultUserInfoWallsPhotoEvent(1);
                mEventSender.sendEvent(event);

            }

            @Override
            public void failed(HttpResponse<BaseResponse<PhotoNet>> response, int code) {
                LogUtils.e("fission_host", "setHead url:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());

                RequestHeadResultUserInfoWallsPhotoEvent event = new RequestHeadResultUserInfoWallsPhotoEvent(1);
                mEventSender.sendEvent(event);

            }
        });

    }


    private void addPhoto(final RequestAddPhotoEvent event) {

        JsonParser jsonParser = new JsonParser();
        // The photo is serialised with Convert, parsed back into a JsonObject, and given an "i"
        // property holding the insert position. For example, addPos 2 yields the photo's fields
        // plus "i":2, which is sent as "p" next to "idList".
        final JsonObject jPhoto = jsonParser.parse(Convert.toJson(event.getPhoto(), Photo.class)).getAsJsonObject();
        jPhoto.addProperty("i", event.getAddPos());
        String photoIdList = Convert.toJson(event.getIds(), new TypeToken<ArrayList<Integer>>() {
        }.getType());
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("p", jPhoto);
        jsonObject.add("idList", jsonParser.parse(photoIdList));
        String url = UrlManager.getUrl("photo_update");
        PostRequest postRequest = (PostRequest) HttpManager.post(url).upJson(jsonObject.toString());
        postRequest.execute(new CallBackEx<BaseResponse<PhotoNet>>() {

            @Override
            public void success(BaseResponse<PhotoNet> s) {
                ResultAddPhotoEvent resultEvent = null;
                if (s.code == 0) {
                    // position of the added photo within the returned wall
                    int pos = 0;
                    // Scans the returned wall ids for the new photo's id. For example, a wall of
                    // [5, 9, 12] and photo id 9 give pos 1. If the id is not found, pos stays 0.
                    for (int i = 0; i < s.dataInfo.getWallsList().size(); i++) {
                        if (s.dataInfo.getPhoto().getId() == s.dataInfo.getWallsList().get(i)) {
                            pos = i;
                            break;
                        }
                    }

                    resultEvent = new ResultAddPhotoEvent(0, s.dataInfo.getPhoto(), pos);
                    mEventSender.sendEvent(resultEvent);
                } else {
                    resultEvent = new ResultAddPhotoEvent(s.code);
                    mEventSender.sendEvent(resultEvent);
                }

            }

            @Override
            public void exception(HttpResponse<BaseResponse<PhotoNet>> response) {
                // Transport exceptions and HTTP failures are both reported as code 1.
                ResultAddPhotoEvent resultEvent = new ResultAddPhotoEvent(1);
                mEventSender.sendEvent(resultEvent);
            }

            @Override
            public void failed(HttpResponse<BaseResponse<PhotoNet>> response, int code) {
                ResultAddPhotoEvent resultEvent = new ResultAddPhotoEvent(1);
                mEventSender.sendEvent(resultEvent);
            }
        });


    }


    /**
     * Copies selected UserBean fields into a JSON object. language is serialised and parsed back,
     * so it is embedded as a JSON value rather than as quoted text.
     */
    private void updateUserInfo(final RequestUpdateUserInfoEvent event) {

        UserBean user = event.getUser();

        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("nickName", user.getNickName());
        jsonObject.addProperty("birthday", user.getBirthday());
        jsonObject.add("language", jsonParser.parse(Convert.toJson(user.getLanguage())));
        jsonObject.addProperty("gisX", user.getGisX());
        jsonObject.addProperty("gisY", user.getGisY());
        jsonObject.addProperty("country", user.getCountry());
        jsonObject.addProperty("userDesc", user.getUserDesc());
        jsonObject.addProperty("localShield", user.getLocalShield());


        String url = UrlManager.getUrl("user_update");
        // Unlike the photo requests, the attributes are sent as a form parameter named "user_attr"
        // whose value is the JSON text, not as a JSON body.
        PostRequest postRequest = (PostRequest) HttpManager.post(url).params("user_attr", jsonObject.toString());
        postRequest.execute(new CallBackEx<BaseResponse<UserBean>>() {

            @Override
            public void success(BaseResponse<UserBean> s) {
                ResultUpdateUserInfoEvent resultEvent = null;
                if (s.code == 0) {
                    // On success the returned user becomes the logged-in user in AccountSdk before
                    // the result event is sent, so listeners see the updated account.
                    AccountSdk.getInstance().setLoginUser(s.dataInfo);
                    resultEvent = new ResultUpdateUserInfoEvent(0, s.dataInfo);
                    mEventSender.sendEvent(resultEvent);
                } else {
                    resultEvent = new ResultUpdateUserInfoEvent(s.code);
                    mEventSender.sendEvent(resultEvent);
                }

            }

            @Override
            public void exception(HttpResponse<BaseResponse<UserBean>> response) {

                LogUtils.e("fission_host", "deleteUrl url:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                ResultUpdateUserInfoEvent resultEvent = null;
                resultEvent = new ResultUpdateUserInfoEvent(1);
                // An exception gives code 1, or code 2 when the cause is a ConnectException, so
                // receivers can tell a connection failure apart from other errors.
                if (response.getException() instanceof ConnectException) {
                    resultEvent.setCode(2);
                }
                mEventSender.sendEvent(resultEvent);
            }

            @Override
            public void failed(HttpResponse<BaseResponse<UserBean>> response, int code) {
                LogUtils.e("fission_host", "deleteUrl url:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                ResultUpdateUserInfoEvent resultEvent = null;
                // HTTP failures pass the callback's code through unchanged, unlike the photo
                // requests, which flatten failures to 1.
                resultEvent = new ResultUpdateUserInfoEvent(code);
                mEventSender.sendEvent(resultEvent);
            }
        });


    }

    /**
     * Cancels any pending requests carrying either of the two tag constants.
     */
    public void onDestory() {
        HttpManager.getInstance().cancelTag(DELETE_IMG);
        HttpManager.getInstance().cancelTag(UPLOAD_IMG);
    }
}
