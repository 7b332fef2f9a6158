/*
 * Screen for one conversation. onCreate reads the target user from intent extras and asks
 * RongConversationManager for a saved draft. It then builds a chat presenter, a chat service, a
 * list presenter seeded with the service's history messages, and a photo upload service, all
 * sharing mEventSender, and registers them as event handlers. Photo results (taken, picked,
 * cropped) arrive in onActivityResult and end in chatPresenter.sendPhotoMessage. On destroy, the
 * draft is saved or cleared from the presenter's input, and the presenter and service are torn
 * down.
 */
package com.mimelor.lolly.chat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.RongConversationManager;
import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.mimelor.lolly.chat.presenter.ChatListPresenter;
import com.mimelor.lolly.chat.presenter.ChatPresenter;
import com.mimelor.lolly.chat.service.ChatService;
import com.mimelor.lolly.user.service.UploadPhotoService;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.util.UploadPhotoUtil;
import com.mimelor.lolly.util.UriUtil;

import java.util.List;

public class ChatActivity extends BaseEventActivity {

    /**
     * Intent extra keys that a caller fills with the target user's id, nickname and head picture;
     * onCreate reads all three.
     */
    public static final String TO_USERID = "to_userid";
    public static final String TO_USER_NICKNAME = "to_user_nickname";
    public static final String TO_USER_HEAD_PIC = "to_user_head_pic";

    private String toUserId;
    private String toNickname;
    private String toHeadPic;
    /**
     * Non-empty draft loaded when the screen opened; onDestroy uses it to decide whether the
     * stored draft has to be cleared.
     */
    private String draftContent;

    private ChatPresenter chatPresenter;
    private ChatListPresenter chatListPresenter;
    private ChatService chatService;
    private UploadPhotoService uploadPhotoService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long startTime = System.currentTimeMillis();

        if (getIntent() != null) {
            toUserId = getIntent().getStringExtra(TO_USERID);
            toNickname = getIntent().getStringExtra(TO_USER_NICKNAME);
            toHeadPic = getIntent().getStringExtra(TO_USER_HEAD_PIC);
            RongConversationManager.getInstance().getDraftMessage(toUserId, new RongConversationManager.DraftMessageListener() {

                @Override
                public void getDraft(String draft) {
                    // Empty or null drafts are ignored, so draftContent stays null and onDestroy
                    // will not clear anything.
                    if (!TextUtils.isEmpty(draft)) {
                        draftContent = draft;
                        chatPresenter.setDraft(draftContent);
                    }
                }
            });
        }

        setContentView(R.layout.activity_chat);
        setTopPadding(R.id.rl_toolbar);

        // Each log line prints milliseconds elapsed since startTime, so setup steps can be timed
        // one after another.
        LogUtils.v("ChatActivity", "set content view:" + (System.currentTimeMillis() - startTime));
        chatPresenter = new ChatPresenter(this, mEventSender, toUserId, toNickname, toHeadPic);

        LogUtils.v("ChatActivity", "chat presenter inited:" + (System.currentTimeMillis() - startTime));
        // The service must exist before the list presenter, because the list is seeded with
        // chatService.getHistoryMessages().
        chatService = new ChatService(mEventSender, toUserId);

        LogUtils.v("ChatActivity", "chat service inited:" + (System.currentTimeMillis() - startTime));

        List<BaseMessage> messages = chatService.getHistoryMessages();
        chatListPresenter = new ChatListPresenter(this, messages, mEventSender);

        LogUtils.v("ChatActivity", "chat list presenter inited:" + (System.currentTimeMillis() - startTime));

        uploadPhotoService = new UploadPhotoService(mEventSender);

        LogUtils.v("ChatActivity", "upload photo service inited:" + (System.currentTimeMillis() - startTime));

        // Until this call the four objects only share mEventSender; registering them makes them
        // receive the activity's events.
        registEventHandle(chatService, uploadPhotoService, chatPresenter, chatListPresenter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        chatPresenter.onPause();
    }

    @Override
    public void doProfilePermission() {
        StartActivityUtil.startTakePhotoActivity(this);
    }

    @Override
    public void doWriteStorage() {
        UploadPhotoUtil.chooseLocalPhoto(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are dropped for every request code.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // photo taken
                case 315:
                    String localPath = data.getStringExtra("photoPath");
                    if (localPath != null) {
                        // When the target id is the literal "group", the last crop flag is true;
                        // otherwise it is false. The other arguments are the same in both
                        // branches.
                        if (toUserId.equals("group")) {
                            StartActivityUtil.startCropPhotoActivity(this, localPath, false, true, true);
                        } else {
                            StartActivityUtil.startCropPhotoActivity(this, localPath, false, true, false);
                        }
                    }
                    break;
                // local photo chosen
                case 324:
                    Uri imgUri = data.getData();
                    // The picked content Uri is turned into a file path; if that fails (null), no
                    // crop screen is started.
                    String pickedPath = UriUtil.getRealPathFromURI(this, imgUri);
                    if (pickedPath != null) {
                        if (toUserId.equals("group")) {
                            StartActivityUtil.startCropPhotoActivity(this, pickedPath, false, true, true);
                        } else {
                            StartActivityUtil.startCropPhotoActivity(this, pickedPath, false, true, false);
                        }
                    }
                    break;
                // photo cropped
                case 333:
                    String localOriginPath = data.getStringExtra("localOriginPath");
                    String localCropPath = data.getStringExtra("localCropPath");
                    // A missing price extra defaults to 0.
                    int price = data.getIntExtra("price", 0);
                    chatPresenter.sendPhotoMessage(localOriginPath, localCropPath, price);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RongConversationManager.getInstance().clearTargetMessageUnState(toUserId);
        if (chatPresenter != null) {
            // Draft rule: if the input is non-empty it is saved (for example "hi" is stored). If
            // the input is empty but a draft existed at open, the stored draft is cleared. If both
            // are empty, nothing is done.
            String draftMsg = chatPresenter.getInputMsg();
            if (!TextUtils.isEmpty(draftMsg)) {
                RongConversationManager.getInstance().saveDraft(toUserId, draftMsg);
            }
            if (TextUtils.isEmpty(draftMsg) && !TextUtils.isEmpty(draftContent)) {
                RongConversationManager.getInstance().clearDraft(toUserId);
            }
            chatPresenter.onDestroy();
            // The references are nulled after teardown, so the null checks above skip the work on
            // any later call.
            chatPresenter = null;
        }

        if (chatService != null) {
            chatService.destory();
            chatService = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation reaches the default handling only when the presenter allows it;
        // otherwise the press is consumed without effect.
        if (chatPresenter.canBack()) {
            super.onBackPressed();
        }
    }
}
