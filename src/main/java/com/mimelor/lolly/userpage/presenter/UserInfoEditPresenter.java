/*
 * Runs the profile edit screen. It binds the logged-in user to UserInfoEditView and the photo list
 * from the launching intent to PhotoWallEditView, and both views call back through the Listener
 * methods. A picked image arrives as an activity-result event and opens the crop screen; a later
 * broadcast carrying the uploaded photo's URLs and price triggers an add-photo request, and the
 * result event inserts the photo. mPhotos is the one list that the wall view, the position logic,
 * the paid count and the outgoing broadcasts all read. A save goes out as a request event, and its
 * result either stores the user and finishes the activity or shows a toast.
 */
package com.mimelor.lolly.userpage.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.base.events.ActivityResultEvent;
import com.mimelor.lolly.base.events.KeyboardShowEvent;
import com.mimelor.lolly.base.events.ShowLoadingEvent;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.monitor.EditUserPageMonitor;
import com.mimelor.lolly.userpage.activity.SelectCountryActivity;
import com.mimelor.lolly.userpage.event.RequestAddPhotoEvent;
import com.mimelor.lolly.userpage.event.RequestUpdateUserInfoEvent;
import com.mimelor.lolly.userpage.event.ResultAddPhotoEvent;
import com.mimelor.lolly.userpage.event.ResultUpdateUserInfoEvent;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.userpage.utils.CountryUtils;
import com.mimelor.lolly.userpage.view.PhotoWallEditView;
import com.mimelor.lolly.userpage.view.UserInfoEditView;
import com.mimelor.lolly.util.ActivityResultCode;
import com.mimelor.lolly.util.DialogUtil;
import com.mimelor.lolly.util.EmojiFilter;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.util.UriUtil;

import java.util.ArrayList;
import java.util.List;

public class UserInfoEditPresenter implements EventHandler, PhotoWallEditView.Listener, UserInfoEditView.Listener {

    EventSender mSender;
    BaseActivity mContext;
    UserInfoEditView mUserInfoEditView;
    PhotoWallEditView mPhotoWallEditView;
    UserBean mUser;

    /**
     * Photo wall in display order; index 0 is treated as the avatar, and every add, remove or
     * reorder is followed by a wall view refresh.
     */
    List<Photo> mPhotos;

    /**
     * Count of photos with price > 0; handleActivityResult uses it to choose the crop mode.
     */
    int mChargePhotoNum;

    /**
     * Action and extra names for the broadcasts this presenter sends; receivers must use exactly
     * these strings.
     */
    public static final String ACTION_UPDATE_USER_INFO = "action_update_user_info;";

    public static final String ACTION_UPDATE_PHOTO_WALL = "action_update_photo_wall";
    public static final String EXTRA_KEY_PHOTO_LIST = "photos";

    public static final String EXTRA_KEY_USER_INFO = "user_info";

    public UserInfoEditPresenter(BaseActivity activity, EventSender sender) {
        // With no logged-in user, login is opened and the constructor returns before any field,
        // view or receiver is set up.
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(activity);
            return;
        }

        mContext = activity;
        mSender = sender;
        mUser = (UserBean) AccountSdk.getInstance().getLoginUser();
        // Unchecked cast of the serializable extra; this list is then changed in place instead of
        // being copied.
        mPhotos = (List<Photo>) mContext.getIntent().getSerializableExtra("photo_list");


        mUserInfoEditView = new UserInfoEditView(activity, this);
        mUserInfoEditView.bindData(mUser);

        mPhotoWallEditView = new PhotoWallEditView(activity, this);
        mPhotoWallEditView.bindData(mPhotos);

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("action_upload_success");
        // From API 33 a receiver registered at runtime must say whether it is exported;
        // RECEIVER_NOT_EXPORTED restricts it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver,intentFilter);
        }

        // Both steps read the data bound above, so they run only after the views exist.
        setToCountry(mUser);
        updateChargePhotoNum();
    }

    /**
     * Undoes the constructor's registration; call it once, when the activity is torn down.
     */
    public void onDestroy(){
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Paid photos are placed after the whole wall and free ones before the first paid photo. For
     * example, with prices [5, 0], a paid upload asks for position 3 and a free one for position
     * 1.
     */
    BroadcastReceiver receiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_upload_success")) {
                String localCropPath=intent.getStringExtra("localCropPath");
                String serverOriginUrl=intent.getStringExtra("serverOriginUrl");
                String serverCropUrl=intent.getStringExtra("serverCropUrl");
                int price=intent.getIntExtra("price",0);

                // The loading state stays on until the add-photo result event dismisses it,
                // whatever the result code.
                mSender.sendEvent(new ShowLoadingEvent(true));

                Photo photo=new Photo();
                photo.setThumbnail(serverCropUrl);
                photo.setUrl(serverOriginUrl);
                photo.setPrice(price);
                mSender.sendEvent(new RequestAddPhotoEvent(photo, getIds(), price > 0 ? mPhotos.size() + 1 : getFreeAddPos()));
            }
        }
    };

    /**
     * Photo ids in current wall order; sent with add requests and to the preview screen so both
     * work from the same order.
     */
    private ArrayList<Integer> getIds() {
        ArrayList<Integer> idList = new ArrayList<>();
        for (Photo photo : mPhotos) {
            idList.add(photo.getId());
        }
        return idList;
    }

    /**
     * Returns one more than the index of the first paid photo, or size + 1 when none is paid. For
     * example, prices [0, 0, 5] give 3, [0, 0] gives 3 and an empty wall gives 1.
     */
    private int getFreeAddPos() {//获取免费相片开始位置
        int pos = 0;
        for (; pos < mPhotos.size(); pos++) {
            if (mPhotos.get(pos).getPrice() > 0) {
                return pos + 1;
            }
        }
        return pos + 1;
    }

    /**
     * Only the photo-wall edit request code handles remove and primary-change results; the other
     * two accepted request codes only produce a file path, which then opens the crop screen.
     */
    private void handleActivityResult(ActivityResultEvent event) {
        String photoUrl = null;
        if (event.getRequestCode() == ActivityResultCode.UserPage.REQUEST_CODE_USER_INFO_PHOTO_WALL_EDIT) { // preview and edit
            switch (event.getResultCode()) {
                case ActivityResultCode.UserPage.RESULT_CODE_USER_INFO_PHOTO_WALL_REMOVE: { // photo deleted
                    List<Integer> ids = event.getData().getIntegerArrayListExtra("ids");
                    removePhoto(ids);
                    sendPhotoWallUpdateBroadcast();
                    break;
                }
                case ActivityResultCode.UserPage.RESULT_CODE_USER_INFO_PHOTO_WALL_HEAD: { // primary photo changed
                    List<Integer> curIds = event.getData().getIntegerArrayListExtra("ids");
                    swithPhoto(curIds);
                    sendPhotoWallUpdateBroadcast();
                    break;
                }
            }
        } else if (event.getRequestCode() == 315
                && event.getResultCode() == Activity.RESULT_OK) {
            photoUrl = event.getData().getStringExtra("photoPath");
        } else if (event.getRequestCode() == 324 && event.getResultCode() == Activity.RESULT_OK) {
            Uri uri = event.getData().getData();
            // A content Uri is turned into a file path before it goes to the crop screen.
            photoUrl = UriUtil.getRealPathFromURI(mContext,uri);
        }
        if (photoUrl != null) {
            // For example, a host with 2 paid photos gets the two-argument crop call, while a host
            // with 3 gets the call with the extra true and false flags.
            if (!mUser.isHost() || mChargePhotoNum >=3){//普通用户或者主播已付费相片大于等于3张(免费)
                StartActivityUtil.startCropPhotoActivity(mContext,photoUrl,true,false);
            }else {
                StartActivityUtil.startCropPhotoActivity(mContext,photoUrl);
            }
        }
    }

    /**
     * Removes only the first photo whose id is missing from curIds, so one call drops at most one
     * photo. For example, wall ids [4, 7, 9] with curIds [4, 9] remove 7. When no id is missing,
     * the list, view and count are left as they are.
     */
    private void removePhoto(List<Integer> curIds) {
        int remPos = -1;
        for (int i = 0; i < mPhotos.size(); i++) {
            if (curIds.indexOf(mPhotos.get(i).getId()) < 0) {
                remPos = i;
                break;
            }
        }
        if (remPos >= 0) {
            mPhotos.remove(remPos);
            mPhotoWallEditView.refresh();
            updateChargePhotoNum();
        }
    }

    /**
     * Moves the photo whose id comes first in curIds to the front and keeps the others in their
     * order, so [4, 7, 9] with curIds starting with 9 becomes [9, 4, 7]. A null or empty curIds,
     * or an id not on the wall, changes nothing. The paid count is not recomputed because a
     * reorder cannot change it.
     */
    private void swithPhoto(List<Integer> curIds) {
        if (curIds == null || curIds.size() <= 0) {
            return;
        }
        int swithPos = -1;
        int primaryId = curIds.get(0);
        for (int i = 0; i < mPhotos.size(); i++) {
            if (mPhotos.get(i).getId() == primaryId) {
                swithPos = i;
                break;
            }
        }
        if (swithPos >= 0 && swithPos < mPhotos.size()) {
            Photo photo = mPhotos.get(swithPos);
            mPhotos.remove(photo);
            mPhotos.add(0, photo);
            mPhotoWallEditView.refresh();
        }
    }



    /**
     * Treats the first photo as the avatar: its thumbnail becomes the head picture and its url the
     * poster picture, and the account user is saved before the list goes out. It needs a non-empty
     * mPhotos, and the cast needs the list to really be an ArrayList at runtime.
     */
    private void sendPhotoWallUpdateBroadcast() {
        mUser.setHeadPic(mPhotos.get(0).getThumbnail());
        mUser.setPosterPic(mPhotos.get(0).getUrl());
        AccountSdk.getInstance().setLoginUser(mUser);

        Intent intent = new Intent(ACTION_UPDATE_PHOTO_WALL);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_KEY_PHOTO_LIST, (ArrayList) mPhotos);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * Only called after a successful save has replaced mUser with the server's copy.
     */
    private void sendUserInfoUpdateBroadcast() {
        Intent intent = new Intent(ACTION_UPDATE_USER_INFO);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_KEY_USER_INFO, mUser);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * When the user has no country, the view keeps whatever it had from binding; when the code has
     * no display name, an empty name is shown but the tag is still set.
     */
    private void setToCountry(UserBean mUser) {
        if(mUser.getCountry()!=null&&!TextUtils.isEmpty(mUser.getCountry())){
            String show_country=CountryUtils.getCountryText(mContext,mUser.getCountry());
            mUserInfoEditView.setCountry(show_country != null ? show_country : "");
            mUserInfoEditView.setCountryTag(mUser.getCountry());
        }
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Base.EVENT_KEYBOARD_SHOW: // keyboard shown
                KeyboardShowEvent keyboardShowEvent = (KeyboardShowEvent) event;
                mUserInfoEditView.showKeyboard(keyboardShowEvent.getKeyboardHeight());
                break;
            case EventFactory.Base.EVENT_KEYBOARD_HIDE: // keyboard hidden
                // Focus is cleared and the keyboard height reset to 0 so the layout drops the
                // space it reserved for the keyboard.
                mUserInfoEditView.clearFocus();
                mUserInfoEditView.showKeyboard(0);
                break;
            case EventFactory.Base.EVENT_ACTIVITY_RESULT: // activity result
                handleActivityResult((ActivityResultEvent) event);
                break;
            case EventFactory.UserInfo.EVENT_ADD_PHOTO_RESULT: // photo added to wall
                mSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Base.EVENT_DISMISS_LOADING));
                ResultAddPhotoEvent addPhotoEvent = (ResultAddPhotoEvent) event;
                // Code 0 is success. The photo goes in at the position the result reports, then
                // that slot is refreshed, the avatar is broadcast again and the paid count is
                // recounted.
                if (addPhotoEvent.getCode() == 0) {
                    mPhotos.add(addPhotoEvent.getPosition(), addPhotoEvent.getPhoto());
                    mPhotoWallEditView.refresh(addPhotoEvent.getPosition());
                    sendPhotoWallUpdateBroadcast();
                    updateChargePhotoNum();
                } else {
                    Toast.makeText(mContext, mContext.getText(R.string.operation_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            case EventFactory.UserInfo.EVENT_RESULT_UPDATE_USER_INFO: // user info updated
                mSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Base.EVENT_DISMISS_LOADING));
                ResultUpdateUserInfoEvent resultUpdateUserInfoEvent = (ResultUpdateUserInfoEvent) event;
                // Success replaces mUser with the user returned in the result before it is stored
                // and broadcast, so edits sent through save reach mUser only this way.
                if (resultUpdateUserInfoEvent.getCode() == 0) {
                    mUser = resultUpdateUserInfoEvent.getUser();
                    AccountSdk.getInstance().setLoginUser(mUser);
                    sendUserInfoUpdateBroadcast();
                    // finish activity
                    mContext.finish();
                } else {
                    if (resultUpdateUserInfoEvent.getCode() == 2000013) { // nickname already used
                        Toast.makeText(mContext, mContext.getText(R.string.nickname_be_used), Toast.LENGTH_SHORT).show();
                    } else if (resultUpdateUserInfoEvent.getCode() == 2) { // network error
                        Toast.makeText(mContext, mContext.getText(R.string.network_unstable), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getText(R.string.text_save_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onPhotoClick(int pos, Photo photo) {
        EditUserPageMonitor.obtainMonitor().datumoshiEditUserPage();
        // Passes the current id order and whether the tapped photo is the primary one, i.e. at
        // position 0.
        StartActivityUtil.startPreviewAndEditActivity(mContext,photo,getIds(),pos == 0,pos);
    }

    @Override
    public void onAddClick() {
        EditUserPageMonitor.obtainMonitor().UploadPicEditUserPage();
        DialogUtil.showTakePhotoDialog(mContext);
    }

    @Override
    public boolean checkNickName(String nickName) {
        // A nickname containing any emoji is rejected with a tip, and false is returned.
        if (EmojiFilter.containsEmoji(nickName)) {
            Toast.makeText(mContext, mContext.getText(R.string.tip_nickname), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean checkIntro(String intro) {
        return true;
    }

    @Override
    public void save(UserBean user) {
        RequestUpdateUserInfoEvent requestUpdateUserInfoEvent = new RequestUpdateUserInfoEvent(user);
        mSender.sendEvent(requestUpdateUserInfoEvent);
        ShowLoadingEvent showLoadingEvent = new ShowLoadingEvent(true);
        mSender.sendEvent(showLoadingEvent);
    }

    @Override
    public void back() {
        // Confirmation is asked only when the edit view reports unsaved changes; cancel leaves the
        // screen open.
        if (mUserInfoEditView.needSave()) {
            DialogUtil.showCommonDialog(mContext, R.string.unsaved_message, new DialogUtil.DialogSureAndCancelListener() {
                @Override
                public void sure() {
                    mContext.finish();
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            mContext.finish();
        }
    }

    public void getChooseCountry(int requestCode, int resultCode, Intent data) {
        // A pick is applied only when both codes match and a non-empty country name came back; the
        // code is set as the tag as it arrives, even if it is null.
        if (requestCode == SelectCountryActivity.REQUEST_CODE
                && resultCode == SelectCountryActivity.RESULE_CODE) {
            if (data != null) {
                String country = data.getStringExtra("key_county");
                String country_code = data.getStringExtra("key_county_code");
                if (country != null && !TextUtils.isEmpty(country)) {
                    mUserInfoEditView.setCountryTag(country_code);
                    mUserInfoEditView.setCountry(country);
                }
            }
        }
    }

    /**
     * Counts from scratch each time; it runs after every add or removal so the crop-mode choice
     * sees the current number of paid photos.
     */
    private void updateChargePhotoNum(){
        mChargePhotoNum = 0;
        for (Photo photo : mPhotos){
            if (photo.getPrice() > 0) mChargePhotoNum++;
        }
    }
}
