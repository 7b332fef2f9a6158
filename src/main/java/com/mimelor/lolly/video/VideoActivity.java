/*
 * Hosts the video call screen. onCreate sets window flags, builds the chat/gift presenter and the
 * video presenter, and requests camera, microphone and storage permissions. Only when permission
 * is granted does doPermission start the engine, create the message and gift services, and
 * register all four handlers for events. If permission is denied, an incoming call is rejected and
 * the screen closes. Each resume briefly wakes the screen, and onDestroy tears down whatever was
 * created.
 */
package com.mimelor.lolly.video;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.video.services.GiftService;
import com.mimelor.lolly.video.services.VideoMsgService;
import com.mimelor.rtcsdk.CallManager;

/**
 * 视频聊天 Activity
 */
public class VideoActivity extends BaseEventActivity {

    //处理礼物的逻辑
    GiftService giftService;
    //管理聊天和礼物的View
    ChatAndGiftPresenter chatAndGiftPresenter;
    //视频通话的逻辑
    VideoPresenter videoPresenter;
    /**
     * Set only in doPermission, so it stays null if permission was never granted.
     */
    VideoMsgService videoMsgService;


    /**
     * MO-MT
     */
    public static final String EXTRA_KEY_TYPE = "type";
    //主动呼叫
    public static final int TYPE_CALL = 0;
    //来电呼叫
    public static final int TYPE_ANSWER = 1;

    public static final String EXTRA_KEY_SDK_TYPE = "sdk_type";

    public static final String EXTRA_KEY_FROM_TYPE = "from_type";

    public static final int FROM_TYPE_USER_PAGE = 1;

    public static final String EXTRA_KEY_USER = "user";

    public static final String NOT_SHOW_BULR_ANIMA = "not_show_bulr_anima";


    public static final String RECHARGE_FAST_SHOWTEXT = "recharge_fast_showtext";

    public static final int RECHARGE_COOMMON = 0;

    public static final int RECHARGE_FAST = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //锁屏时显示、保持屏幕常亮、透明状态栏
        getWindow().addFlags(67633280);
        setContentView(R.layout.activity_video);
        // Built before permissions are requested, but this presenter receives events only after
        // doPermission registers it.
        chatAndGiftPresenter = new ChatAndGiftPresenter(this, mEventSender);
        videoPresenter = new VideoPresenter(this, mEventSender);
        // The result is handled by the doPermission and doPermissionDenied overrides below.
        requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks are needed because doPermission may never have run, leaving videoMsgService
        // unset.
        if (videoMsgService != null) {
            videoMsgService.onDestroy();
            videoMsgService = null;
        }
        if (chatAndGiftPresenter != null) {
            chatAndGiftPresenter.onDestroy();
            chatAndGiftPresenter = null;
        }
        if (videoPresenter != null) {
            videoPresenter.onDestroy();
            videoPresenter = null;
        }
    }

    @Override
    public void onBackPressed() {
        //通话中屏蔽返回键
    }


    @Override
    public void doPermission() {
        // The engine is started only here, after permission is granted.
        videoPresenter.initEngine();
        videoMsgService = new VideoMsgService(mEventSender);
        giftService = new GiftService(mEventSender);
        registEventHandle(videoMsgService, chatAndGiftPresenter, giftService, videoPresenter);
    }

    @Override
    public void doPermissionDenied() {
        // A missing extra defaults to 0, which is TYPE_CALL, so only the answering side rejects
        // the pending call before finishing.
        if (getIntent().getIntExtra(EXTRA_KEY_TYPE, 0) == TYPE_ANSWER) {
            CallManager.getInstance().reject();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        videoPresenter.onactivityResult(requestCode, resultCode, data);
    }

    private void wakeUp() {
        //唤醒屏幕
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. Releasing it right
        // away wakes the screen without holding a wake lock.
        PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "bright");
        wl.acquire();
        wl.release();
    }

}
