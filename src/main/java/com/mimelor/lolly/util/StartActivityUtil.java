/*
 * Builds explicit intents for the app's screens, attaches each screen's arguments as extras under
 * literal string keys, and starts them from the caller's context. Most launchers call
 * startActivity. The take-photo, crop, photo-wall edit, country-select and fast-recharge launchers
 * call startActivityForResult, so their caller must be an Activity and gets the outcome in
 * onActivityResult under the request code used there. Overloads chain down to the fullest variant
 * and supply default values on the way. The target screens can only find the extras under these
 * same key strings, so a renamed key must be changed on both sides.
 */
package com.mimelor.lolly.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.chat.activity.ChatActivity;
import com.mimelor.lolly.checkoreditpic.activity.PhotosActivity;
import com.mimelor.lolly.checkoreditpic.activity.PreviewAndEditActivity;
import com.mimelor.lolly.follow.activity.FollowListActivity;
import com.mimelor.lolly.h5.WebViewActivity;
import com.mimelor.lolly.home.activity.FansListActivity;
import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.home.activity.SearchUserActivity;
import com.mimelor.lolly.home.activity.VideoRecordActivity;
import com.mimelor.lolly.income.activity.IncomeActivity;
import com.mimelor.lolly.login.LoginActivity;
import com.mimelor.lolly.pay.activity.GPayActivity;
import com.mimelor.lolly.pay.activity.PaypalActivity;
import com.mimelor.lolly.pay.activity.RechangeTypeActivity;
import com.mimelor.lolly.pay.activity.RechargeCentActivity;
import com.mimelor.lolly.pay.activity.TransRechargeActivity;
import com.mimelor.lolly.setting.activity.SettingActivity;
import com.mimelor.lolly.user.activity.CompleteUserInfoActivity;
import com.mimelor.lolly.user.activity.CropPhotoActivity;
import com.mimelor.lolly.user.activity.TakePhotoActivity;
import com.mimelor.lolly.userpage.activity.SelectCountryActivity;
import com.mimelor.lolly.userpage.activity.UserInfoEditActivity;
import com.mimelor.lolly.userpage.activity.UserPageActivity;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.video.VideoActivity;
import com.evdeno.sdks.libpayment.bean.PaymentChannel;

import java.util.ArrayList;

public class StartActivityUtil {

    /**
     * The result comes back to this Activity's onActivityResult with request code 315.
     */
    public static void startTakePhotoActivity(Activity context) {
        Intent intent = new Intent(context, TakePhotoActivity.class);
        context.startActivityForResult(intent, 315);
    }

    /**
     * Defaults needUpload and needSetFee to true; the next overload then adds isMass as false.
     */
    public static void startCropPhotoActivity(Activity context, String picUrl) {
        startCropPhotoActivity(context, picUrl, true, true);
    }

    public static void startCropPhotoActivity(Activity context, String picUrl, boolean needUpload, boolean needSetFee) {
        startCropPhotoActivity(context, picUrl, needUpload, needSetFee, false);
    }

    /**
     * The photo path travels under "localOriginPath", not under its parameter name, and the crop
     * result returns with request code 333.
     */
    public static void startCropPhotoActivity(Activity context, String picUrl, boolean needUpload, boolean needSetFee, boolean isMass) {
        Intent intent = new Intent(context, CropPhotoActivity.class);
        intent.putExtra("localOriginPath", picUrl);
        intent.putExtra("needUpload", needUpload);
        intent.putExtra("needSetFee", needSetFee);
        intent.putExtra("isMass", isMass);
        context.startActivityForResult(intent, 333);
    }

    public static void startCompleteUserInfoActivity(Context context) {
        Intent intent = new Intent(context, CompleteUserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only a MyApplication context gets FLAG_ACTIVITY_NEW_TASK; any other non-Activity context,
     * such as a service, is passed on without the flag.
     */
    public static void startLoginActivity(Context context) {
            LogUtils.i("fission_login","---startLoginActivity---context:"+context);
            Intent intent = new Intent(context, LoginActivity.class);
            // 从 Application 上下文启动时需要 NEW_TASK 标记
            if(context instanceof MyApplication){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

    }

    /**
     * The peer user id is stored under "toUid".
     */
    public static void startVideoActivity(Context context,String toUserId) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("toUid",toUserId);
        context.startActivity(intent);
    }

    /**
     * A plain start passes restart as false.
     */
    public static void startHomeActivity(Context context) {
        startHomeActivity(context,false);
    }

    public static void startHomeActivity(Context context, boolean restart) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("restart",restart);
        context.startActivity(intent);
    }

    public static void startFollowListActivity(Context context){
        Intent intent = new Intent(context, FollowListActivity.class);
        context.startActivity(intent);
    }

    public static void startRechangeChannelActivity(Context context){
        Intent intent = new Intent(context,RechangeTypeActivity.class);
        context.startActivity(intent);
    }

    /**
     * The channel object and its key are packed into a nested Bundle stored under "key_bundle", so
     * the receiver must first read that bundle and then "key_product" and "key_channel" from it;
     * putSerializable requires PaymentChannel to be Serializable.
     */
    public static void startRechangeProductActivity(Context context,PaymentChannel products,String key){
        Intent intent = new Intent(context,RechargeCentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_product",products);
        bundle.putString("key_channel",key);
        intent.putExtra("key_bundle",bundle);
        context.startActivity(intent);
    }

    public static void startFansActivity(Context context){
        Intent intent = new Intent(context, FansListActivity.class);
        context.startActivity(intent);
    }

    /**
     * The id goes in as an int under "uid", so it has to be read back as an int extra, not a
     * string.
     */
    public static void startUserPageActivity(Context context, int userId) {
        Intent intent = new Intent(context,UserPageActivity.class);
        intent.putExtra("uid",userId);
        context.startActivity(intent);
    }

    public static void startSearchUserActivity(Context context){
        Intent intent = new Intent(context,SearchUserActivity.class);
        context.startActivity(intent);
    }

    /**
     * Wraps a bare URI in a new Photo that has only its url set, opens the viewer in mode 0, and
     * marks under "local_res" whether the URI points to a local file.
     */
    public static void startPreviewAndEditActivity(Context context, String photoUri, boolean local){
        Photo photo = new Photo();
        photo.setUrl(photoUri);
        Intent intent = new Intent(context,PreviewAndEditActivity.class);
        intent.putExtra("mode",0);
        intent.putExtra("photo",photo);
        intent.putExtra("local_res",local);
        context.startActivity(intent);
    }

    /**
     * Defaults isSelf to false.
     */
    public static void startPreviewAndEditActivityPre(Context context, Photo photo){
        startPreviewAndEditActivityPre(context,photo,false);
    }

    /**
     * Same mode 0 viewer as the URI variant, but takes a full Photo and sends "isSelf" instead of
     * "local_res".
     */
    public static void startPreviewAndEditActivityPre(Context context, Photo photo, boolean isSelf){
        Intent intent = new Intent(context,PreviewAndEditActivity.class);
        intent.putExtra("mode",0);
        intent.putExtra("photo",photo);
        intent.putExtra("isSelf",isSelf);
        context.startActivity(intent);
    }

    /**
     * Mode 1 is the editing variant; the isHearedView argument is stored under the key
     * "isHeadView", and the edit result returns under
     * ActivityResultCode.UserPage.REQUEST_CODE_USER_INFO_PHOTO_WALL_EDIT.
     */
    public static void startPreviewAndEditActivity(Activity context, Photo photo, ArrayList<Integer> ids, boolean isHearedView
            , int position){
        Intent intent = new Intent(context,PreviewAndEditActivity.class);
        intent.putExtra("mode",1);
        intent.putExtra("photo",photo);
        intent.putExtra("ids",ids);
        intent.putExtra("isHeadView",isHearedView);
        intent.putExtra("position",position);
        context.startActivityForResult(intent, ActivityResultCode.UserPage.REQUEST_CODE_USER_INFO_PHOTO_WALL_EDIT);
    }

    /**
     * The photo list goes under "photos" and the index of the first photo to show under
     * "position".
     */
    public static void startPhotosActivity(Context context, ArrayList<Photo> photos, boolean isSelf,
                                           int initializePosition) {
        Intent intent = new Intent(context, PhotosActivity.class);
        intent.putExtra("photos",photos);
        intent.putExtra("position",initializePosition);
        intent.putExtra("isSelf",isSelf);
        context.startActivity(intent);
    }

    /**
     * Unlike the recharge launcher, the Bundle here is merged into the intent's own extras with
     * putExtras, so "photo_list" is read straight from the intent.
     */
    public static void startUserInfoEditActivity(Context context, ArrayList<Photo> photos) {
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("photo_list",photos);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The peer's id, nickname and avatar are passed as three separate strings.
     */
    public static void startChatActivity(Context context, String toUid, String toNickname, String toHeadPic){
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("to_userid", toUid);
        intent.putExtra("to_user_nickname", toNickname);
        intent.putExtra("to_user_head_pic", toHeadPic);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException; the
     * chosen country returns under SelectCountryActivity.REQUEST_CODE.
     */
    public static void startSelectCountryActivity(Context context){
        Intent intent = new Intent(context, SelectCountryActivity.class);
        ((Activity) context).startActivityForResult(intent, SelectCountryActivity.REQUEST_CODE);
    }

    public static void startIncomeActivity(Context context){
        Intent intent = new Intent(context, IncomeActivity.class);
        context.startActivity(intent);
    }

    public static void startSettingActivity(Context context){
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * A call without a title passes an empty string.
     */
    public static void startWebViewActivity(Context context, String url){
        startWebViewActivity(context,url,"");
    }

    public static void startWebViewActivity(Context context, String url,String title){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    /**
     * The type value travels under "jump_type".
     */
    public static void startVideoRecordActivity(Context context,int type){
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra("jump_type",type);
        context.startActivity(intent);
    }

    /**
     * The GPay and PayPal launchers carry the same two values but under different key prefixes,
     * "gpay_" and "paypal_", one prefix per target screen.
     */
    public static void startGPayActivity(Context context, String productId, boolean isFristRechange){
        Intent intent = new Intent(context, GPayActivity.class);
        intent.putExtra("gpay_product_id", productId);
        intent.putExtra("gpay_is_first", isFristRechange);
        context.startActivity(intent);
    }

    public static void startPaypalActivity(Context context, String productId, boolean isFristRechange){
        Intent intent = new Intent(context, PaypalActivity.class);
        intent.putExtra("paypal_product_id", productId);
        intent.putExtra("paypal_is_first", isFristRechange);
        context.startActivity(intent);
    }


    /**
     * The extra keys and the request code are constants on TransRechargeActivity, so the sender
     * and the receiver use the same values.
     */
    public static void startFastActivity(Activity context,String productId,int localProductId){
        Intent intent = new Intent(context, TransRechargeActivity.class);
        intent.putExtra(TransRechargeActivity.EXTRA_KEY,productId);
        intent.putExtra(TransRechargeActivity.EXTRA_LOCAL_KEY,localProductId);
        context.startActivityForResult(intent, TransRechargeActivity.REQUEST_KEY);
    }
}
