/*
 * Drives a user profile screen: the constructor builds the info, photo wall and toolbar views,
 * registers a broadcast receiver and sends the events that request the user's info and photos.
 * Results come back through handleEvent, which binds the loaded user to all three views, works out
 * whether the page belongs to the logged-in account, and dismisses the loading indicator. Toolbar
 * and photo-wall callbacks lead to follow toggling, video calls, chat, photo viewing and photo
 * purchase; calls and chats set needReload so the next resume event fetches the data again. The
 * hosting activity must call onDestroy to unregister the receiver and must forward
 * onActivityResult.
 */
package com.mimelor.lolly.userpage.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.bean.User;
import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.base.events.ShowLoadingEvent;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.follow.event.FollowChangeEvent;
import com.mimelor.lolly.follow.event.FollowChangeResultEvent;
import com.mimelor.lolly.follow.service.FollowService;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.monitor.HostPageMonitor;
import com.mimelor.lolly.monitor.SelfPageMonitor;
import com.mimelor.lolly.purchase.dialog.PurchaseDialog;
import com.mimelor.lolly.userpage.event.RequestUserInfoAndPhotoWallEvent;
import com.mimelor.lolly.userpage.event.UserInfoAndPhotoWallLoadSuccessEvent;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.userpage.model.UserInfo;
import com.mimelor.lolly.userpage.utils.CountryUtils;
import com.mimelor.lolly.userpage.view.FuncionView;
import com.mimelor.lolly.userpage.view.PhotoWallView;
import com.mimelor.lolly.userpage.view.UserInfoView;
import com.mimelor.lolly.util.DialogUtil;
import com.mimelor.lolly.util.IntegerUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.video.VideoActivity;
import com.mimelor.sdk.net.Convert;

import java.util.ArrayList;

public class UserPagePresenter implements EventHandler {
    private static final String TAG = "UserPagePresenter";
    /**
     * Request code for the video call activity; onActivityResult reacts only to results carrying
     * this code.
     */
    private static final int REQUEST_CODE = 1000;
    /**
     * Used together in the constructor: when SDK_INT is at least SDK_RECEIVER_FLAGS, the receiver
     * is registered through the three-argument overload with this flag, otherwise through the
     * two-argument one.
     */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;
    private static final int SDK_RECEIVER_FLAGS = 33;

    private BaseEventActivity mContext;
    private EventSender mSender;
    private UserInfo mUserInfo;
    /**
     * True when the loaded user's uid equals the logged-in account's id; set on each successful
     * load and false until the first one.
     */
    private boolean isSelf;

    private UserInfoView mUserInfoView;
    private PhotoWallView mPhotoWallView;
    private FuncionView mFunctionView;
    /**
     * Current photo list; replaced on each load and by photo-wall broadcasts, and changed in place
     * by updatePhotos.
     */
    private ArrayList<Photo> mPhotoList;

    private int uid;
    //异步加载的加锁
    private boolean followProcessing;
    /**
     * Set after starting a call or chat; the next activity-resume event clears it and reloads
     * once.
     */
    private boolean needReload;

    /**
     * target is stored as uid; the three views exist before the receiver is registered and
     * loadData sends its events.
     */
    public UserPagePresenter(BaseEventActivity context, EventSender eventSender, int target) {
        this.mContext = context;
        mSender = eventSender;
        uid = target;
        mUserInfoView = new UserInfoView(context);
        mPhotoWallView = new PhotoWallView(context, new PhotoWallView.PhotoWallViewListener() {
            @Override
            public void onClick(Photo data) {
                showPhoto(data);
            }

            @Override
            public void onUnlock(Photo data) {
                purchase(data);
            }
        });
        mFunctionView = new FuncionView(context, new FuncionView.ToolbarListener() {
            @Override
            public void onReport() {
                DialogUtil.showReport(mContext);
            }

            @Override
            public void onEdit() {
                SelfPageMonitor.obtainMonitor().xiugaiziliaoSelfPage();
                ArrayList<Photo> myPhotos = new ArrayList<>();
                myPhotos.addAll(mPhotoList);
                StartActivityUtil.startUserInfoEditActivity(mContext, myPhotos);
            }

            @Override
            public void onBack() {
                if (!isSelf)
                    HostPageMonitor.obtainMonitor().Returun();
                else
                    SelfPageMonitor.obtainMonitor().ReturnSelfPage();

                mContext.finish();
            }

            @Override
            public void onFollow() {
                HostPageMonitor.obtainMonitor().guanzhu();
                follow();
            }

            @Override
            public void onCall() {
                HostPageMonitor.obtainMonitor().shipin();
                call();
            }

            @Override
            public void onChat() {
                HostPageMonitor.obtainMonitor().siliao();
                goToChat();
            }
        });

        // The receiver compares intent actions against these same literals, so each string must
        // stay identical in both places.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_photo_wall");
        intentFilter.addAction("action_update_user_info;");
        if (Build.VERSION.SDK_INT >= SDK_RECEIVER_FLAGS) {
            context.registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }

        loadData();
    }

    /**
     * Pairs with the registration in the constructor; call it once during the activity's teardown,
     * because unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public void onDestroy() {
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Shows the loading indicator and then requests the user info and photos; the success and fail
     * cases in handleEvent both send EVENT_DISMISS_LOADING, so the indicator is cleared either
     * way.
     */
    private void loadData() {
        mSender.sendEvent(new ShowLoadingEvent(false));
        mSender.sendEvent(new RequestUserInfoAndPhotoWallEvent());
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Base.EVENT_ACTIVITY_RESUME:
                //重新拉取用户状态
                if (needReload) {
                    // Clearing the flag before loading means one call or chat leads to one reload,
                    // on the first resume after it.
                    needReload = false;
                    loadData();
                }
                break;
            case EventFactory.UserInfo.EVENT_USER_INFO_AND_PHOTO_WALL_LOAD_SUCCESS:
                UserInfoAndPhotoWallLoadSuccessEvent e = (UserInfoAndPhotoWallLoadSuccessEvent) event;
                // The page counts as the user's own when the loaded uid matches the login user's
                // id after IntegerUtil.format.
                isSelf = e.getUser().getUid() == IntegerUtil.format(AccountSdk.getInstance().getLoginUser().getUserId());
                mUserInfo = e.getUser();
                // A new list with the event's elements, so in-place changes by updatePhotos don't
                // reach the event's own list object.
                mPhotoList = new ArrayList<>(e.getPhotoList());
                mUserInfoView.bindData(e.getUser());
                mFunctionView.bindData(e.getUser());
                mPhotoWallView.bindData(e.getUser(), e.getPhotoList());
                String country = CountryUtils.getCountryText(mContext, e.getUser().getCountry());
                LogUtils.e(TAG, "需要展示的国家 - " + country);
                // A null country text is shown as an empty string.
                mUserInfoView.setCountry(country != null ? country : "");
                mSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Base.EVENT_DISMISS_LOADING));
                break;
            case EventFactory.UserInfo.EVENT_USER_INFO_AND_PHOTO_WALL_LOAD_FAIL:
                mSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Base.EVENT_DISMISS_LOADING));
                break;
            case EventFactory.Home.EVENT_FOLLOW_CHANGE_FINAL:
                mSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Base.EVENT_DISMISS_LOADING));
                // Releases the guard set in follow(), letting the next tap send a new request.
                followProcessing = false;
                FollowChangeResultEvent followChangeResultEvent = (FollowChangeResultEvent) event;
                if (followChangeResultEvent.isSuccess()) {
                    updateFollowState(followChangeResultEvent.getIsFollow());
                } else {
                    int states = followChangeResultEvent.getStates();
                    // A states value of 1 is reported as a failed follow and any other value as a
                    // failed unfollow, e.g. states 2 shows unfollow_fail.
                    if (states == 1) {
                        toast(R.string.follow_fail);
                    } else {
                        toast(R.string.unfollow_fail);
                    }
                }
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_update_photo_wall")) {
                // The whole list is replaced by the one in the broadcast, and the wall rebinds
                // with the current user.
                mPhotoList = (ArrayList<Photo>) intent.getSerializableExtra("photos");
                mPhotoWallView.bindData(mUserInfo, mPhotoList);
            } else if (intent.getAction().equals("action_update_user_info;")) {
                UserBean userBean = (UserBean) intent.getSerializableExtra("user_info");
                // Seven fields are copied from the broadcast UserBean onto the loaded user; other
                // fields of mUserInfo, such as host info, keep their loaded values.
                mUserInfo.setNickName(userBean.getNickName());
                mUserInfo.setDesc(userBean.getUserDesc());
                mUserInfo.setBirth(userBean.getBirthday());
                mUserInfo.setLanguage(userBean.getLanguage());
                mUserInfo.setCountry(userBean.getCountry());
                mUserInfo.setGisX(userBean.getGisX());
                mUserInfo.setGisY(userBean.getGisY());
                mUserInfoView.bindData(mUserInfo);
                String country = CountryUtils.getCountryText(mContext, userBean.getCountry());
                LogUtils.e(TAG, "需要展示的国家 - " + country);
                mUserInfoView.setCountry(country != null ? country : "");
            }
        }
    };

    /**
     * Opens the photo viewer over the full list, starting at the tapped photo's position as found
     * by indexOf; the host-page monitor is notified only when viewing someone else's page.
     */
    private void showPhoto(Photo data) {
        if (!isSelf) {
            HostPageMonitor.obtainMonitor().datumoshi();
        }
        StartActivityUtil.startPhotosActivity(mContext, mPhotoList, isSelf, mPhotoList.indexOf(data));
    }

    /**
     * Finds the first photo with a matching id, copies its url and pay state, then rebinds the
     * wall; nothing happens before the user has loaded.
     */
    private void updatePhotos(Photo photo) {
        if (mUserInfo != null) {
            for (Photo p : mPhotoList) {
                if (p.getId() == photo.getId()) {
                    p.setUrl(photo.getUrl());
                    p.setPayState(photo.getPayState());
                    break;
                }
            }
            mPhotoWallView.bindData(mUserInfo, mPhotoList);
        }
    }

    private void purchase(Photo data) {
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(mContext);
        } else {
            UserBean bean = (UserBean) AccountSdk.getInstance().getLoginUser();
            // A balance equal to the price is enough, e.g. balance 50 and price 50 builds the
            // PurchaseDialog, while balance 49 leads to the recharge dialog.
            if (bean.getBalance() >= data.getPrice()) {
                new PurchaseDialog(mContext, data, -1, new PurchaseDialog.PurchaseListener() {
                    @Override
                    public void purchaseSuccess(Photo photo) {
                        // Updating the list first makes the viewer open with the purchased url and
                        // pay state.
                        updatePhotos(photo);
                        showPhoto(photo);
                    }
                }, mSender);
            } else {
                DialogUtil.showToReChange(mContext);
            }
        }
    }

    /**
     * Stores the new follow state on the host info and rebinds the toolbar so its follow control
     * reflects it.
     */
    private void updateFollowState(int isFollow) {
        if (mUserInfo != null) {
            mUserInfo.getHostInfo().setFollowState(isFollow);
            mFunctionView.bindData(mUserInfo);
        }
    }

    private void call() {
        if (mUserInfo != null) {
            UserBean user = (UserBean) AccountSdk.getInstance().getLoginUser();
            // The recharge dialog appears only when both checks fail: balance 10, price 20 and
            // free time 0 leads to recharge, but the same balance with free time 5 starts the
            // call.
            if (user.getBalance() < mUserInfo.getHostInfo().getPrice() && user.getFreeTime() <= 0) {
                DialogUtil.showToReChange(mContext);
            } else {
                Intent intent = new Intent(mContext, VideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", VideoActivity.TYPE_CALL);
                bundle.putInt("from_type", VideoActivity.FROM_TYPE_USER_PAGE);
                // The callee is passed as JSON built by getUser, which carries the host price in
                // its HostAttribute.
                bundle.putString("user", Convert.toJson(getUser()));
                intent.putExtras(bundle);
                mContext.startActivityForResult(intent, REQUEST_CODE);
                // Started for a result so onActivityResult can react to the call ending.
                needReload = true;    //视频挂断之后，需要更新用户状态
            }
        }
    }

    private void goToChat() {
        if (mUserInfo != null) {
            // The uid is turned into a string by appending an empty string.
            StartActivityUtil.startChatActivity(mContext, mUserInfo.getUid() + "", mUserInfo.getNickName(), mUserInfo.getHeadPic());
            needReload = true;     //私信之后，需要更新用户状态
        }
    }

    private void follow() {
        // followProcessing blocks repeated taps until EVENT_FOLLOW_CHANGE_FINAL arrives; nothing
        // is sent before the user has loaded.
        if (mUserInfo != null && !followProcessing) {
            mSender.sendEvent(new ShowLoadingEvent(true));
            // The request type flips the current state: a followed user gets TYPE_UNFOLLOW, an
            // unfollowed one TYPE_FOLLOW.
            FollowChangeEvent changeEvent = new FollowChangeEvent(mUserInfo.isFollowed() ? FollowService.TYPE_UNFOLLOW : FollowService.TYPE_FOLLOW, -1, mUserInfo.getUid());
            mSender.sendEvent(changeEvent);
            followProcessing = true;
        }
    }

    /**
     * Builds a UserBean with the profile fields and a HostAttribute holding only the price; it
     * requires mUserInfo to be loaded.
     */
    private User getUser() {
        UserBean user = new UserBean();
        user.setUserId(mUserInfo.getUid() + "");
        user.setUserDesc(mUserInfo.getDesc());
        user.setNickName(mUserInfo.getNickName());
        user.setUserAge(mUserInfo.getAge());
        user.setSex(mUserInfo.getSex());
        user.setHeadPic(mUserInfo.getHeadPic());
        user.setBirthday(mUserInfo.getBirth());

        UserBean.HostAttribute attribute = new UserBean.HostAttribute();
        attribute.setPrice(mUserInfo.getHostInfo().getPrice());
        user.setHostAttribute(attribute);
        return user;
    }

    private void toast(int resId) {
        String toast = mContext.getString(resId);
        toast(toast);
    }

    private void toast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the video call with a non-null intent shows the dialog, titled by
        // the intent's "title" extra.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String title = data.getStringExtra("title");
                showCallRefused(mContext, title);
            }
        }
    }

    /**
     * The parameter shadows the field of the same name; the positive button calls goToChat, which
     * uses the field, while the negative button only closes the dialog.
     */
    public void showCallRefused(BaseActivity mContext, String title) {
        AlertDialog.Builder builder = DialogUtil.getFissionCommonAlertBuilder(mContext);
        builder.setTitle(title);
        builder.setNegativeButton(mContext.getString(R.string.cancel), null);
        builder.setPositiveButton(mContext.getString(R.string.private_chat), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToChat();
            }
        });
        builder.show();
    }
}
