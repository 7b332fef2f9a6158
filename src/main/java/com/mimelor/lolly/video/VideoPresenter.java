/*
 * Runs one video call screen by linking the view, the shared call manager, a media engine and the
 * balance manager. The constructor reads the call type, origin, SDK type and peer user from the
 * activity's intent extras. It then starts ringing media and registers this object as a call and
 * balance listener. initEngine must be called next: it picks and attaches an engine, then either
 * dials or takes over the incoming session. Call-manager callbacks update the view, the call
 * record and the low-balance warnings. Each disconnect ends in finishWithToast, and onDestroy
 * hangs up any non-idle call and detaches from both managers.
 */
package com.mimelor.lolly.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.Toast;

import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.bean.User;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.base.events.KeyboardShowEvent;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.monitor.CallPageMonitor;
import com.mimelor.lolly.monitor.DialingTransaction;
import com.mimelor.lolly.monitor.VideoPageMonitor;
import com.mimelor.lolly.pay.activity.TransRechargeActivity;
import com.mimelor.lolly.pay.utils.BalanceManager;
import com.mimelor.lolly.proflie.entity.MediaConfig;
import com.mimelor.lolly.proflie.manager.MediaConfigManager;
import com.mimelor.lolly.toast.ToastCompat;
import com.mimelor.lolly.util.IntegerUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.util.ToastUtils;
import com.mimelor.lolly.video.event.OneMinRechargeEvent;
import com.mimelor.lolly.video.event.ShowGiftListEvent;
import com.mimelor.lolly.video.utils.CallingMediaUtils;
import com.mimelor.lolly.video.views.VideoView;
import com.mimelor.rtcsdk.CallManager;
import com.mimelor.rtcsdk.PI.PIiRoomMediaEngine;
import com.mimelor.rtcsdk.agora.AgoraMediaEngine;
import com.mimelor.rtcsdk.bean.AccountChangeItem;
import com.mimelor.rtcsdk.iMediaEngine;
import com.mimelor.sdk.net.Convert;

import java.util.Random;

/**
 * One instance serves one call activity and handles view button presses, call-manager callbacks
 * and balance updates; mContext is that activity and is used for finishing, toasts and resources.
 */
public class VideoPresenter implements EventHandler, VideoView.VideoViewListener,
        CallManager.CallListener, BalanceManager.BalanceListener {
    private static final String TAG = "VideoPresenter";
    iMediaEngine mediaEngine;
    CallManager mCallManager = CallManager.getInstance();
    EventSender mEventSender;
    Activity mContext;
    /**
     * True from dial until the user cancels or the call connects; onDisconnected checks it to
     * decide whether the reason text goes back as an activity result instead of a toast.
     */
    boolean isDialing = false;
    private int mCallType;
    private int mFromType;
    private UserBean mUser;
    VideoView mView;
    /**
     * Flipped on every blur toggle and used only to choose which monitor event is logged; the blur
     * itself is toggled through the call manager.
     */
    private boolean isColseBlur;
    private String mSdkType;
    String sdkType;
    /**
     * One-shot latches for the low-balance warnings in onExpenses; curBalance clears them again
     * when the balance rises.
     */
    private boolean balanceOneMin;
    private boolean balanceHalfMin;
    private String toUserId;

    /**
     * The intent must carry extras with "type", "from_type", "sdk_type" and a "user" JSON string,
     * because each is read without a null check.
     */
    public VideoPresenter(Activity context, EventSender eventSender) {
        mContext = context;
        mEventSender = eventSender;
        // randomText supplies the stored display style, 0 or 1, that the view is built with.
        mView = new VideoView(context, this, randomText());
        mCallManager.addListener(this);
        mCallType = context.getIntent().getExtras().getInt("type");
        mFromType = context.getIntent().getExtras().getInt("from_type");
        mSdkType = context.getIntent().getExtras().getString("sdk_type");
        mUser = Convert.fromJson(context.getIntent().getExtras().getString("user"), UserBean.class);
        // Both branches set toUserId the same way; only dial also marks isDialing and starts a
        // call record, while haveCall just shows the incoming screen and rings.
        if (mCallType == VideoActivity.TYPE_CALL) {
            toUserId = mUser.getUserId();
            dial(mUser);
        } else {
            toUserId = mUser.getUserId();
            haveCall(mUser);
        }
        // Registered last and unregistered in onDestroy, so curBalance can arrive at any point
        // while the screen exists.
        BalanceManager.getInstance().register(this);
    }

    public void initEngine() {
        // Only answering with a non-Agora SDK type uses the PI engine, whose shutdown callback
        // finishes the activity; outgoing calls and Agora answers use the Agora engine. When
        // answering, mSdkType must be non-null for toLowerCase.
        if (mCallType == VideoActivity.TYPE_ANSWER && !mSdkType.toLowerCase().equals(AgoraMediaEngine.SDK_TYPE)) {
            mediaEngine = new PIiRoomMediaEngine(mContext, mView.getRootLayout(), AccountSdk.getInstance().getLoginUser().getUserId(),new PIiRoomMediaEngine.ShutDownCallback() {
                @Override
                public void onDestroy() {
                    mContext.finish();
                }
            });
        } else {
            mediaEngine = new AgoraMediaEngine(mContext, mView.getRootLayout(),
                    mView.getSmallRootLayout(), "YOUR_AGORA_APP_ID", IntegerUtil.format(AccountSdk.getInstance().getLoginUser().getUserId()));
        }
        // The engine is attached before dialing or init, so the manager has a media engine when
        // the call proceeds.
        mCallManager.attachMediaEngine(mediaEngine);
        if (mediaEngine.supportBeautify()) {
            mView.showBlurToggle();
        }
        // An outgoing call creates a new DialingTransaction shared by manager and engine; an
        // answer reuses the transaction already held by the manager and casts it to
        // DialingTransaction.
        if (mCallType == VideoActivity.TYPE_CALL) {
            mCallManager.dial(IntegerUtil.format(mUser.getUserId()));
            DialingTransaction transaction = new DialingTransaction();
            transaction.dial(IntegerUtil.format(mUser.getUserId()));
            mCallManager.setTransaction(transaction);
            mediaEngine.setTransaction(transaction);
            mediaEngine.init();
        } else {
            mediaEngine.setTransaction((DialingTransaction) mCallManager.getTransaction());
            mediaEngine.init();
            if (mCallManager.getStatus() == CallManager.STATUS_BEING_CALLED) {
                mediaEngine.toggleBlur();
            } else {
                // When answering, the call must already be in STATUS_BEING_CALLED; any other
                // status is treated as a disconnect with code 6. Code 6 has no case in
                // onDisconnected, so the activity closes without a toast.
                onDisconnected(6, 0);
            }
        }
    }

    /**
     * A null or empty content shows no toast. finish is called here only when no engine exists or
     * the engine is Agora; for the PI engine, the ShutDownCallback set in initEngine is the code
     * that calls finish.
     */
    void finishWithToast(String content) {
        if (content != null && !"".equals(content)) {
            ToastCompat.makeText(mContext, content, Toast.LENGTH_SHORT).show();
        }
        if (mediaEngine != null) {
            mediaEngine.shutDown();
            if (mediaEngine instanceof AgoraMediaEngine) {
                mContext.finish();
            }
        } else {
            mContext.finish();
        }
    }

    public void onDestroy() {
        CallingMediaUtils.clearCallingMedia();
        // STATUS_IDLE is taken to mean there is no active call; any other status is hung up before
        // the listener and engine are detached.
        if (mCallManager.getStatus() != CallManager.STATUS_IDLE) {
            // The shared transaction is cleared after detaching, so the singleton manager keeps
            // none of this call's state.
            mCallManager.hangup();
        }
        mCallManager.removeListener(this);
        mCallManager.detachMediaEngine();
        mCallManager.setTransaction(null);
        mView.onDestory();
        BalanceManager.getInstance().unRegister(this);
    }

    /**
     * Starts a calling record for the host before the ringing screen appears; onCallingTime later
     * updates that record with the elapsed time.
     */
    void dial(UserBean host) {
        isDialing = true;
        CallRecordManager.getCallRecordManager().initCallingRecord(host);
        mView.dial(host);
        CallingMediaUtils.startCallingMedia(mContext);
    }

    void haveCall(UserBean user) {
        mView.haveCall(user);
        CallingMediaUtils.startCallingMedia(mContext);
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Base.EVENT_ACTIVITY_RESUME:
                if (mediaEngine != null) {
                    mediaEngine.onResume();
                }
                break;
            case EventFactory.Base.EVENT_ACTIVITY_PAUSE:
                if (mediaEngine != null) {
                    mediaEngine.onPause();
                }
                break;
            case EventFactory.Base.EVENT_KEYBOARD_SHOW:

                KeyboardShowEvent keyboardShowEvent = (KeyboardShowEvent) event;
                // For example, at density 3 with an 800 px keyboard, bottom = 198 + 800 = 998 px,
                // which keeps the window above the keyboard.
                int bottom = ScreenUtil.dip2px(mContext, 66) +
                        keyboardShowEvent.getKeyboardHeight();
                int right = ScreenUtil.dip2px(mContext, 16);
                updateSmallWindow(bottom, right);
                break;
            case EventFactory.Base.EVENT_KEYBOARD_HIDE:
            case EventFactory.Video.EVENT_HIDE_GIT_LIST:
                resetSmallWindow();
                break;
            case EventFactory.Video.EVENT_SHOW_GIT_LIST:
                ShowGiftListEvent showGiftListEvent = (ShowGiftListEvent) event;
                // Unlike the keyboard case, no extra dp margin is added; the window sits exactly
                // at the gift list height.
                bottom = showGiftListEvent.getGiftListHeight();
                right = ScreenUtil.dip2px(mContext, 16);
                updateSmallWindow(bottom, right);
                break;
        }
    }

    @Override
    public void onCameraSwitch() {
        mCallManager.toggleCamera();
    }

    @Override
    public void onCancel() {
        // isDialing is cleared first, so the later cancel disconnect is shown as a toast rather
        // than returned as an activity result.
        isDialing = false;
        mCallManager.cancelDial();
    }

    @Override
    public void onReject() {
        mCallManager.reject();
    }

    @Override
    public void onAnswer() {
        mCallManager.answer();
    }

    @Override
    public void onGift() {
    }

    @Override
    public void onRecharge(int type) {
        // Type values other than the two handled here do nothing. The fast path needs the whole
        // config chain down to balance.android to be non-null, and otherwise shows an
        // operation-failed toast.
        if(type == VideoActivity.RECHARGE_COOMMON){
            VideoPageMonitor.obtainMonitor().RechargeVideoPage();
            StartActivityUtil.startRechangeChannelActivity(mContext);
        }else if(type == VideoActivity.RECHARGE_FAST){
            MediaConfig mediaConfig = MediaConfigManager.getInstance().currentConfig();
            if (mediaConfig != null && mediaConfig.data != null && mediaConfig.data.balance != null && mediaConfig.data.balance.android != null) {
                StartActivityUtil.startFastActivity(mContext, String.valueOf(mediaConfig.data.balance.android.productId), mediaConfig.data.balance.android.localProductId);
            }else{
                ToastUtils.toast(R.string.operation_fail);
            }
        }
    }

    @Override
    public void onHangup() {
        // Which page close is logged depends on status: STATUS_BEING_CALLED for the call page,
        // STATUS_CONNECTING for the video page.
        if (mCallManager.getStatus() == CallManager.STATUS_BEING_CALLED) {
            CallPageMonitor.obtainMonitor().CloseCallPage();
        } else if (mCallManager.getStatus() == CallManager.STATUS_CONNECTING) {
            VideoPageMonitor.obtainMonitor().CloseCallVideoPage();
        }
        // In any other status no monitor event is logged, but the hangup still goes to the
        // manager.
        mCallManager.hangup();
    }

    @Override
    public void onBlurSwitch() {
        // The flag is flipped before logging, so true means blur is now being turned off. The page
        // logged depends on status: STATUS_BEING_CALLED for the call page, STATUS_CONNECTING for
        // the video page.
        isColseBlur = !isColseBlur;
        if (isColseBlur) {
            if (mCallManager.getStatus() == CallManager.STATUS_BEING_CALLED) {
                CallPageMonitor.obtainMonitor().FoggyCloseCallPage();
            } else if (mCallManager.getStatus() == CallManager.STATUS_CONNECTING) {
                VideoPageMonitor.obtainMonitor().FoggyCloseVideoPage();
            }
        } else {
            if (mCallManager.getStatus() == CallManager.STATUS_BEING_CALLED) {
                CallPageMonitor.obtainMonitor().FoggyOpenCallPage();
            } else if (mCallManager.getStatus() == CallManager.STATUS_CONNECTING) {
                VideoPageMonitor.obtainMonitor().FoggyOpenVideoPage();
            }
        }
        mCallManager.toggleBlur();
    }

    @Override
    public void onConnected() {
        isDialing = false;
        CallingMediaUtils.clearCallingMedia();
        mView.connected();
        if (mCallType == VideoActivity.TYPE_CALL) {
            UserBean userBean = (UserBean) AccountSdk.getInstance().getLoginUser();
            if (userBean.getFreeTime() > 0) {
                userBean.setFreeTime(userBean.getFreeTime() - 1);
            }
        }
    }

    @Override
    public void onDisconnected(int code, int balance) {
        // Codes without a case, such as the 6 sent from initEngine, leave content empty, so no
        // toast is shown.
        String content = "";
        switch (code) {
            case CallManager.DISCONNECTED_REASON_DIALING_TIMEOUT:
                content = mContext.getString(R.string.time_out);
                break;
            case CallManager.DISCONNECTED_REASON_ON_HANGUP:
                content = mContext.getString(R.string.video_hung_up);
                break;
            case CallManager.DISCONNECTED_REASON_DIALING_FAILED:
                content = mContext.getString(R.string.broadcaster_busy_now);
                break;
            case CallManager.DISCONNECTED_REASON_MEDIA_DISCONNECTED:
                content = mContext.getString(R.string.no_respond);
                break;
            case CallManager.DISCONNECTED_REASON_ON_REJECTED:
                content = mContext.getString(R.string.video_refused);
                break;
            case CallManager.DISCONNECTED_REASON_ANSWER_FAILED:
                content = mContext.getString(R.string.connection_unstable);
                break;
            case CallManager.DISCONNECTED_REASON_SIGNALING_CHANNEL_ERROR:
                content = mContext.getString(R.string.no_respond);
                break;
            case CallManager.DISCONNECTED_REASON_CANCEL:
                content = mContext.getString(R.string.video_cancel);
                break;
            case CallManager.DISCONNECTED_REASON_INSUFFICIENT_ACCOUNT:
                // The cached user is updated only when the reported balance is non-negative: free
                // time becomes zero and the balance is replaced. A negative value leaves the cache
                // as it is.
                if (balance >= 0) {
                    UserBean userBean = (UserBean) AccountSdk.getInstance().getLoginUser();
                    userBean.setFreeTime(0);
                    userBean.setBalance(balance);
                }
                content = mContext.getString(R.string.insufficient_balance_tip);
                break;
        }
        // When the call was opened from a user page and is still dialing, the reason goes back in
        // a "title" extra with RESULT_OK, and content is cleared so no toast is shown as well.
        if (mFromType == VideoActivity.FROM_TYPE_USER_PAGE && isDialing) {
            Intent intent = new Intent();
            intent.putExtra("title", content);
            mContext.setResult(Activity.RESULT_OK, intent);
            content = "";
        }
        finishWithToast(content);
    }

    @Override
    public void onTimeoutRemind() {
        Toast.makeText(mContext, R.string.host_not_online, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDialing(User host, int callId, String sdkType) {
    }

    @Override
    public void onIncome(AccountChangeItem item) {
        mView.updateIncome(item.changeAmount);
        LogUtils.e(TAG, "通知的变更展示 - onIncome - " + item.changeAmount);
    }

    @Override
    public void onExpenses(AccountChangeItem item) {
        // The new balance is passed to BalanceManager before the checks below, which read the
        // application's current user rather than item.balance. For example, with a host price of
        // 60, a balance of 120 or less shows the tip and the fast-recharge button, and 240 or less
        // sends OneMinRechargeEvent; each fires once until curBalance clears its latch.
        BalanceManager.getInstance().changeBalance(item.balance);
        LogUtils.e(TAG, "通知的变更展示 - onExpenses - " + item.changeAmount + ",total:" + item.balance);

        if (MyApplication.getInstance().getCurrentUser().getBalance() <= mUser.getHostAttribute().getPrice() * 2 && !balanceHalfMin) {
            balanceHalfMin = true;
            Toast.makeText(mContext, mContext.getString(R.string.balance_tip), Toast.LENGTH_SHORT).show();
            mView.showOrHideFastRecharge(true);
        }

        if (MyApplication.getInstance().getCurrentUser().getBalance() <= mUser.getHostAttribute().getPrice() * 4 && !balanceOneMin) {
            balanceOneMin = true;
            mEventSender.sendEvent(new OneMinRechargeEvent());
        }
    }

    @Override
    public void onCallingTime(int time) {
        // 记录（时常变化）
        CallRecordManager.getCallRecordManager().updateCallingRecord(time);
        // The elapsed time is given unchanged to both the call record and the view.
        mView.updateTime(time);
    }

    /**
     * Does nothing before initEngine has created an engine. The window is 90x160 dp, anchored by
     * margins from the bottom-right corner. For example, on a 1080x1920 px screen at density 3
     * with the 115 dp reset margins, the result is left 762, top 1095, right 1032, bottom 1575.
     */
    private void updateSmallWindow(int bottom, int right) {
        if (mediaEngine != null) {
            Rect rect = new Rect();
            int videoWidth = ScreenUtil.dip2px(mContext, 90);
            int videoHeight = ScreenUtil.dip2px(mContext, 160);
            rect.top = mContext.getResources().getDisplayMetrics().heightPixels - videoHeight - bottom;
            rect.bottom = rect.top + videoHeight;
            rect.left = mContext.getResources().getDisplayMetrics().widthPixels - videoWidth - right;
            rect.right = rect.left + videoWidth;
            mediaEngine.updateWindows(rect);
        }
    }

    private void resetSmallWindow() {
        // 115 dp from the bottom and 16 dp from the right is the default position used whenever
        // the keyboard or gift list hides.
        int bottom = ScreenUtil.dip2px(mContext, 115);
        int right = ScreenUtil.dip2px(mContext, 16);
        updateSmallWindow(bottom, right);
    }

    @Override
    public void curBalance(int totalBalance) {
        // Only outgoing calls reset the latches. With a non-negative price, passing the 4× test
        // also passes the nested 2× test, so both latches reset together; a balance between 2× and
        // 4× resets neither.
        if (mCallType == VideoActivity.TYPE_CALL && totalBalance > mUser.getHostAttribute().getPrice() * 4) {
            balanceOneMin = false;

            if (totalBalance > mUser.getHostAttribute().getPrice() * 2) {
                balanceHalfMin = false;
            }
        }
    }

    public void onactivityResult(int requestCode, int resultCode, Intent data) {
        // A recharge result with the expected request and result keys hides the fast-recharge
        // button; any other result leaves it visible.
        if (requestCode == TransRechargeActivity.REQUEST_KEY && resultCode == TransRechargeActivity.RESULT_KEY) {
            mView.showOrHideFastRecharge(false);
        }
    }

    /**
     * 首次随机选择显示样式（0 或 1）并保存，之后沿用保存的值
     *
     * @return
     */
    private int randomText() {
        int type = MyApplication.getInstance().getAppSharedPreferences().getInt("from_type", -1);
        // -1 means no style has been stored yet under the "from_type" preference key, which is
        // separate from the intent extra of the same name. nextInt(2) gives 0 or 1, and commit
        // writes it before the value is returned.
        if (type == -1) {
            type = new Random().nextInt(2);
            MyApplication.getInstance().getAppSharedPreferences().edit()
                    .putInt("from_type", type).commit();
        }
        return type;
    }
}
