/*
 * Drives the chat message list. It builds the list view with the initial messages and scrolls it
 * to the bottom, then changes the view in response to IM events: add, update, delete, history page
 * results and forced scroll. In the other direction, view callbacks become events sent through the
 * shared EventSender. Refresh asks for a history page, touch and resend are forwarded, and photo
 * taps either open a preview or start a purchase. The binded flag decides how a history page is
 * applied.
 */
package com.mimelor.lolly.chat.presenter;

import android.os.Vibrator;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.chat.event.AddMessageEvent;
import com.mimelor.lolly.chat.event.DeleteMessageEvent;
import com.mimelor.lolly.chat.event.PageMessageListEvent;
import com.mimelor.lolly.chat.event.PageMessageListResultEvent;
import com.mimelor.lolly.chat.event.PurchasePhotoMessageEvent;
import com.mimelor.lolly.chat.event.ReSendMsgEvent;
import com.mimelor.lolly.chat.event.UpdateMessageEvent;
import com.mimelor.lolly.chat.event.UpdateMessageListEvent;
import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage;
import com.mimelor.lolly.chat.view.ChatListView;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.monitor.AllOpenMonitor;
import com.mimelor.lolly.purchase.dialog.PurchaseDialog;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.util.DialogUtil;
import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.lolly.util.StartActivityUtil;

import java.util.List;

public class ChatListPresenter implements EventHandler, ChatListView.Listener {
    /**
     * Milliseconds passed to Vibrator.vibrate when a message arrives while the list is scrolled
     * far from the bottom.
     */
    static final int VIBRATE_DURATION = 200;    //消息震动时长
    BaseActivity mContext;
    ChatListView mChatListView;
    EventSender mEventSender;
    /**
     * Tells handlePageMessageListResultEvent whether to add history to bound data or to bind the
     * page as the first data.
     */
    boolean binded = false;

    public ChatListPresenter(BaseActivity context, List<BaseMessage> chatMessages, EventSender eventSender) {
        mContext = context;
        mEventSender = eventSender;
        mChatListView = new ChatListView(context, this);
        mChatListView.bindData(chatMessages);
        mChatListView.scrollToBottom(false);
        binded = true;
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            //添加多条消息
            case EventFactory.IM.EVENT_UPDATE_MESSAGE_LIST:
                handleUpdateMessageListEvent((UpdateMessageListEvent)event);
                break;

            //添加一条消息，需要滚动到底部
            case EventFactory.IM.EVENT_ADD_MESSAGE:
                handleAddMessageEvent((AddMessageEvent)event);
                break;

            //更新一条消息
            case EventFactory.IM.EVENT_UPDATE_MESSAGE:
                handleUpdateMessageEvent((UpdateMessageEvent)event);
                break;

            //强制滑动到底部
            case EventFactory.IM.EVENT_SCROLL_MESSAGE_LIST_TO_BOTTOM:
                mChatListView.scrollToBottom();
                break;

            //历史消息转载结果
            case EventFactory.IM.EVENT_PAGE_MESSAGE_LIST_RESULT:
                handlePageMessageListResultEvent((PageMessageListResultEvent)event);
                break;

            //删除列表中的消息
            case EventFactory.IM.EVENT_DELETE_MESSAGE:
                handleDeleteMessageEvent((DeleteMessageEvent)event);
                break;
            default:
                break;
        }
    }

    private void handleUpdateMessageListEvent(UpdateMessageListEvent event) {
    }

    private void handlePageMessageListResultEvent(PageMessageListResultEvent event) {
        // Only result code 0 is applied, and any other code leaves the view unchanged. When data
        // is bound, the page goes through addHistoryMessages and setRefresh. Otherwise it becomes
        // the list's data and is scrolled like in the constructor.
        if(event.getCode() == 0) {
            if(binded) {
                mChatListView.addHistoryMessages(event.getMessages());
                mChatListView.setRefresh();
            }
            else {
                mChatListView.bindData(event.getMessages());
                mChatListView.scrollToBottom(false);
                binded = true;
            }
        }
    }

    private void handleAddMessageEvent(AddMessageEvent event) {
        mChatListView.addMessage(event.getMessage());
        // If scrollY() is above the screen height, for example 2500 against a 1920 screen, the
        // phone vibrates and the position is kept. At 800 the list scrolls to the bottom.
        if(mChatListView.scrollY() > ScreenUtil.getScreenHeight()) {
            Vibrator vibrator = (Vibrator)mContext.getSystemService(mContext.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
        else {
            mChatListView.scrollToBottom();
        }
    }

    private void handleUpdateMessageEvent(UpdateMessageEvent event) {
        mChatListView.updateMessage(event.getMessage());
    }

    private void handleDeleteMessageEvent(DeleteMessageEvent event) {
        mChatListView.deleteMessage(event.getMessage());
    }

    private void pageMessageList() {
        PageMessageListEvent event = new PageMessageListEvent();
        mEventSender.sendEvent(event);
    }

    @Override
    public void onTouch() {
        //列表触摸时，通知输入控件隐藏输入键盘
        mEventSender.sendEvent(EventFactory.simple(EventFactory.IM.EVENT_CHAT_LIST_TOUCH));
    }

    @Override
    public void onRefresh() {
        // The refresh callback requests another page of history. The answer arrives as
        // EVENT_PAGE_MESSAGE_LIST_RESULT.
        pageMessageList();
    }

    @Override
    public void onResend(BaseMessage message) {
        ReSendMsgEvent event = new ReSendMsgEvent(message);
        mEventSender.sendEvent(event);
    }

    @Override
    public void onShowPhoto(PhotoMessage message) {
        showPhoto(message);
    }

    @Override
    public void onUnlockPhoto(PhotoMessage message) {
        // Only a photo that still needs payment and was sent by someone other than the logged-in
        // user opens the purchase flow. Own photos and paid or free ones do nothing here.
        if(message.needPay() && !message.sendUserId.equals(AccountSdk.getInstance().getSelfUid())) {
            purchase(message);
        }
    }

    private void showPhoto(PhotoMessage message) {
        // This is the same check as in onUnlockPhoto: a locked photo from someone else is not
        // previewed.
        if(message.needPay() && !message.sendUserId.equals(AccountSdk.getInstance().getSelfUid())) {
            return;
        }

        String url;
        // A non-empty local original path is previewed with the flag true. Otherwise the server
        // original URL is previewed with false.
        if(message.originUrl != null && !message.originUrl.equals("")) {
            url = message.originUrl;
            StartActivityUtil.startPreviewAndEditActivity(mContext, url, true);
        }
        else {
            url = message.serverOriginUrl;
            StartActivityUtil.startPreviewAndEditActivity(mContext, url, false);
        }
    }

    private void purchase(final PhotoMessage message) {
        UserBean user = (UserBean) AccountSdk.getInstance().getLoginUser();
        // The balance is checked before any dialog is made: a balance of 500 against a price of
        // 644 goes straight to the recharge prompt. The Photo then carries the server picture id
        // and price, and originMid names the message being bought.
        if(user.getBalance() >= message.price) {
            AllOpenMonitor.obtainMonitor().PurchaseOpne();
            Photo photo = new Photo();
            photo.setId(message.serverPicResId);
            photo.setPrice(message.price);

            PurchaseDialog dialog = new PurchaseDialog(mContext, photo, message.originMid, new PurchaseDialog.PurchaseListener() {
                @Override
                public void purchaseSuccess(Photo photo) {
                    // On success, the bought URL and pay state are written into this message
                    // object. If the pay state is now 1, showPhoto passes its payment check; then
                    // a PurchasePhotoMessageEvent sends the change on.
                    message.serverOriginUrl = photo.getUrl();
                    message.payState = photo.getPayState();

                    showPhoto(message);
                    updatePhotos(message);
                }
            }, mEventSender);

        }
        else {
            DialogUtil.showToReChange(mContext);
        }
    }

    private void updatePhotos(PhotoMessage message) {
        PurchasePhotoMessageEvent event = new PurchasePhotoMessageEvent(message);
        mEventSender.sendEvent(event);
    }

    public int getChatListCount(){
        return mChatListView.getChatListCount();
    }
}
