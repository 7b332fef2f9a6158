/*
 * Runs the chat overlay of a video screen: a vertical message list that fades out when idle, and a
 * send bar that sits above the soft keyboard. Touching the list fades it back in, and lifting the
 * finger schedules a fade-out through a Handler message delayed 3000 ms. New messages set the list
 * fully opaque, scroll to the end and restart that timer. Sending wraps the trimmed text in a
 * SendTextMsgEvent for the EventSender, and on success the returned message information is parsed
 * and appended. The send bar and its mask become visible only through showMessagePane, and
 * onDestory drops any pending fade-out.
 */
package com.mimelor.lolly.video.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.util.JsonParserUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.lolly.util.ToastUtils;
import com.mimelor.lolly.video.adapter.VideoMsgAdapter;
import com.mimelor.lolly.video.event.SendTextMsgEvent;
import com.mimelor.lolly.video.jsonbean.RecVideoTextMsg;
import com.mimelor.rongcloud.BaseMessage;
import com.mimelor.rongcloud.listener.ISendMessageCallback;

public class VideoMsgView {
    private static final String TAG="VideoMsgView";
    private RecyclerView recyclerView;
    private VideoMsgAdapter videoMsgAdapter;
    private FrameLayout paneMask;
    //聊天列表动画消失
    private ObjectAnimator hide_objectAnimator;
    //聊天列表动画显示
    private ValueAnimator show_objectAnimator;
    /**
     * Opacity of the list captured when the fade-in starts, so the fade-in runs from there to 1
     * instead of from 0; for example, from 0.4 at an animated value of 0.5 the list is set to 0.4
     * + 0.6 × 0.5 = 0.7.
     */
    private float alpha_list;
    /**
     * What-code of the delayed message that starts the fade-out; it is also used to cancel a
     * pending fade-out.
     */
    private static final int MsgWhat_ChatList = 1110;
    private EditText etMsg;
    private ImageView tvSend;
    private RelativeLayout rlSendMsg;
    private TextView tvClickToInput;

    Activity context;
    private String toUid;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the fade-out
     * starts on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MsgWhat_ChatList:
                    startChatListAnimteHide();
                    break;
            }
        }
    };
 View rootView;
    /**
     * All views are looked up in the activity's decor view, so the activity's layout must already
     * be set when this is constructed.
     */
    public VideoMsgView(Activity context,EventSender eventSender,String toUid) {
        this.context=context;
        rootView=context.getWindow().getDecorView();
        this.eventSender=eventSender;
        this.toUid=toUid;
        initView();
    }

    private void initView() {

        videoMsgAdapter = new VideoMsgAdapter(context);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_video_msg);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(videoMsgAdapter);

        paneMask = (FrameLayout) context.findViewById(R.id.id_pane_mask);
        paneMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideImm(true);
            }
        });
        // Returns false so the RecyclerView still receives the touch and can scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    // If a fade-out is running, it is cancelled and a fade-in starts from the
                    // current alpha. A fade-in already running is left alone. Otherwise the list
                    // fades in only when it is not fully opaque.
                    case MotionEvent.ACTION_DOWN:
                        //避免已经开始动画隐藏,




                        if(hide_objectAnimator!=null&&hide_objectAnimator.isStarted()){
                            hide_objectAnimator.cancel();
                            startChatListAnimateshow();
                        }else{
                            if(show_objectAnimator!=null&&show_objectAnimator.isStarted()){

                            }else {
                                if (recyclerView.getAlpha()!=1.0f)
                            {startChatListAnimateshow();}
                            }

                        }
                        LogUtils.e(TAG, "发生点击事件 - ACTION_DOWN");
                    break;
                    case MotionEvent.ACTION_MOVE:

                        // Dragging cancels the pending fade-out so the list stays visible while
                        // scrolling; the fade-out is scheduled again on UP or CANCEL.
                        mHandler.removeMessages(MsgWhat_ChatList);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        scheduleChatListHide();
                        break;


                }
                return false;
            }
        });


        etMsg = (EditText)  rootView.findViewById(R.id.et_video_msg);
        tvSend = (ImageView)  rootView.findViewById(R.id.tv_video_msg_send);
        rlSendMsg =  (RelativeLayout)  rootView.findViewById(R.id.rl_send_msg);
        tvClickToInput = (TextView)  rootView.findViewById(R.id.tv_click_to_input);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed, so whitespace-only input is refused with a toast instead of
                // being sent.
                String txtMsg=etMsg.getText().toString().trim();
                if(!TextUtils.isEmpty(txtMsg)) {
                    sendMsg(txtMsg);
                    showOrHideImm(true);
                }else
                    ToastUtils.toast(R.string.cannot_send_empty_content);
            }
        });
        etMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME send action is consumed; any other action returns false and keeps
                // its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    handled=true;
                    String txtMsg=etMsg.getText().toString().trim();
                    if(!TextUtils.isEmpty(txtMsg)) {
                        sendMsg(txtMsg);
                        showOrHideImm(true);
                    }else
                        ToastUtils.toast(R.string.cannot_send_empty_content);
                }
                return handled;
            }
        });
        tvClickToInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the input hint focuses the field and opens the soft keyboard.
                showOrHideImm(false);
            }
        });
    }

    private void startChatListAnimateshow() {

        // Built once and reused, so the listeners below are attached only once; each start runs
        // 2000 ms.
        if (show_objectAnimator == null) {
            show_objectAnimator = ValueAnimator.ofFloat(0,1);

            show_objectAnimator.setDuration(2000);
                show_objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cur = (float) animation.getAnimatedValue();
                    float va = alpha_list + (1.0f - alpha_list) * cur ;
                    recyclerView.setAlpha(va);
                }
            });
            show_objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Alpha is read at each start, not at creation, so a fade-in that interrupts a
                    // half-done fade-out continues smoothly from the current opacity.
                    alpha_list=recyclerView.getAlpha();
                }
            });

        }
        show_objectAnimator.start();
    }

    /**
     * 显示或隐藏输入法布局
     *
     * @param isHide true 时隐藏输入法，false 时显示输入法
     */
    private void showOrHideImm(boolean isHide) {
        // The show path requests focus on the field before toggling the keyboard. The hide path
        // clears focus and closes the keyboard using the field's window token.
        if (!isHide) {
            etMsg.requestFocus();
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            etMsg.clearFocus();
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
        }

    }

    public   void addNewMsg(RecVideoTextMsg textMsg){
        videoMsgAdapter.addNewMsg(textMsg);
        // Both animations are cancelled so neither overwrites the alpha of 1 set below on its next
        // frame.
        if (hide_objectAnimator!=null&&hide_objectAnimator.isStarted()){
            hide_objectAnimator.cancel();
        }
        if (show_objectAnimator!=null&&show_objectAnimator.isStarted()){
            show_objectAnimator.cancel();
        }
        recyclerView.setAlpha(1f);
        // The item count already includes the message just added, so count − 1 scrolls to that
        // message.
        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null,
                videoMsgAdapter.getItemCount() - 1);
        scheduleChatListHide();
    }

    private void scheduleChatListHide() {
        Message message = Message.obtain();
        message.what = MsgWhat_ChatList;
        // Any earlier pending fade-out is removed first, so at most one is queued and the 3000 ms
        // delay always counts from the latest event.
        mHandler.removeMessages(MsgWhat_ChatList);
        mHandler.sendEmptyMessageDelayed(MsgWhat_ChatList, 3000);
    }

    private void startChatListAnimteHide() {
        if (hide_objectAnimator == null) {
            // Animates the view's alpha property from an explicit 1 to 0, so a partly faded list
            // jumps back to full opacity when this starts.
            hide_objectAnimator = ObjectAnimator.ofFloat(recyclerView, "alpha", 1, 0);
            hide_objectAnimator.setDuration(2000);
        }
        hide_objectAnimator.start();
    }
    public void onDestory(){
        // Clears all pending messages. The null handler afterwards is what the send-success
        // callback checks before touching the views.
        mHandler.removeCallbacksAndMessages(null);
        mHandler=null;
    }
    EventSender eventSender;
    private void sendMsg(String txtMsg) {
        SendTextMsgEvent textMsgEvent=new SendTextMsgEvent(txtMsg, new ISendMessageCallback() {
            @Override
            public void onSuccess(String targetId, BaseMessage baseMessage) {
                // The view may have been destroyed while the send was in flight.
                if (mHandler == null) {
                    return;
                }
                // When the result carries no information, the failure is only logged and the typed
                // text stays in the field.
                if (baseMessage.getInformation() != null) {
                    RecVideoTextMsg videoTextMsg=
                            JsonParserUtil.getBean(baseMessage.getInformation().toString(),RecVideoTextMsg.class);
                    addNewMsg(videoTextMsg);
                    // The input is cleared only after a confirmed send, so a failed send keeps the
                    // user's text.
                    etMsg.setText("");
                    LogUtils.e(TAG,"发言一条信息成功  ");
                }else{
                    LogUtils.e(TAG,"发言一条信息失败  baseMessage.getInformation()==null");
                }

            }

            @Override
            public void onError(String targetId, BaseMessage baseMessage, int code) {
                LogUtils.e(TAG,"发言一条信息失败   onError  baseMessage："+baseMessage+",targetId:"+targetId+",code:"+code);
                // On error the user sees a toast with the target id, and the code is written to
                // the log.
                ToastUtils.toast("targetId:"+targetId);
            }

        });
        // Recipient of the message; the event is handed to the EventSender, which delivers it.
        textMsgEvent.toUid=toUid;
        eventSender.sendEvent(textMsgEvent);
    }
    public void showMessagePane(int height) {
        LogUtils.e(TAG, "接收到软键盘高度发生变化 - " + height+",hei :"+ScreenUtil.getNavigaationHei(context));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlSendMsg.getLayoutParams();
        // The bottom margin equals the reported keyboard height, which lifts the bar above the
        // keyboard; a height of 0 resets the margin.
        params.bottomMargin = height;
        rlSendMsg.setLayoutParams(params);
        // The mask is shown together with the bar, so a tap outside the bar reaches the mask's
        // click listener and closes the keyboard. When the height is zero or less, both are
        // hidden.
        if (height > 0) {
            paneMask.setVisibility(View.VISIBLE);
            rlSendMsg.setVisibility(View.VISIBLE);
        } else {
            paneMask.setVisibility(View.GONE);
            rlSendMsg.setVisibility(View.GONE);
        }

    }

}
