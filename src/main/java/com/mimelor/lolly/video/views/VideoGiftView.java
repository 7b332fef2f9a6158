/*
 * Wires the call screen's gift icon, gift animation view and gift popup together. Construction
 * finds both views in the activity's decor view, builds the popup and sends a gift-list request.
 * The owner must pass the resulting ResponseGiftListEvent back to setToGiftToPop. Tapping the icon
 * shows the popup, addGitToView plays a received gift's animation, and onDestory shuts the
 * animation down and dismisses the popup.
 */
package com.mimelor.lolly.video.views;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.video.event.ResponseGiftListEvent;
import com.mimelor.lolly.video.jsonbean.GiftBean;
import com.mimelor.lolly.views.CustomGiftView;

import java.util.ArrayList;

public class VideoGiftView implements View.OnClickListener{

    private static final String TAG = "VideoGiftView";
    Activity context;
    View rootView;
    EventSender eventSender;
    private GiftListPopview mGiftListPopview;

    private String toUid;
    private ImageView ivGift;
    private CustomGiftView ll_git_view;

    public VideoGiftView(Activity context, EventSender sender, String uid){
        this.context = context;
        // Views are looked up across the whole window, so both ids must exist in the activity's
        // current layout.
        rootView = context.getWindow().getDecorView();
        eventSender = sender;
        toUid = uid;
        initView();
        // Runs after initView, so the popup exists before the gift-list request is sent.
        requestGiftList();
    }

    private void initView() {
        ivGift = (ImageView) rootView.findViewById(R.id.id_iv_gift);
        ll_git_view = (CustomGiftView) rootView.findViewById(R.id.ll_git_view);
        ivGift.setOnClickListener(this);
        initGiftPop();
    }

    /**
     * 结束礼物动画动画
     */
    public void onDestory(){
        ll_git_view.shutDown();
        if (mGiftListPopview != null) {
            mGiftListPopview.dismiss();
            mGiftListPopview = null;
        }
    }


    private void requestGiftList(){
        eventSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Video.EVENT_REQUEST_GIFT_LIST));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_gift:
                mGiftListPopview.show();
                break;
        }
    }

    private void initGiftPop(){
        // Passes no list: the popup starts empty and is filled later by setToGiftToPop.
        mGiftListPopview = new GiftListPopview(context, null, eventSender);
    }

    public void addGitToView(GiftBean giftBean){
        LogUtils.e(TAG,"接受到一条添加动画的需求");
       ll_git_view.setVisibility(View.VISIBLE);
       ll_git_view.addAnimate(giftBean);
    }

    public void setToGiftToPop(ResponseGiftListEvent event){
        if (event.code == 0) {
            LogUtils.e(TAG,"请求礼物列表成功");
            // Only a successful, non-empty list replaces the popup's contents. An empty or failed
            // response leaves the earlier list and its progress or empty state in place.
            if (event.giftBeans != null && event.giftBeans.size() > 0) {
                mGiftListPopview.setGiftList(event.giftBeans);
                // The cast requires the event's list to be an ArrayList. The same list is handed
                // to the animation view so it can cache the gifts ahead of use.
                ll_git_view.needCacheGifts((ArrayList<GiftBean>) event.giftBeans);
            }else {
                LogUtils.e(TAG,"请求礼物列表成功  -- 但是空");
            }
        } else {
            LogUtils.e(TAG,"请求礼物列表失败");
        }
    }

}
