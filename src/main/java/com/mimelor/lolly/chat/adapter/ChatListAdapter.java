/*
 * Renders a conversation in a RecyclerView. Each BaseMessage is wrapped in a MessageBean that
 * records, at insertion time, whether its timestamp header is shown. getItemViewType picks a
 * holder from the message class and from whether the sender is the logged-in account. Holders bind
 * text, avatars loaded asynchronously from UserInfoRepository, send state and photo lock state,
 * and forward photo, error and unlock taps to the Listener. One empty spacer row always follows
 * the messages, so the item count is the message count plus one. Messages are appended with
 * addMessage, inserted in batches with addMessages, and updated or removed by matching mid.
 */
package com.mimelor.lolly.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.R;
import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.mimelor.lolly.chat.jsonbean.message.SystemMessage;
import com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage;
import com.mimelor.lolly.chat.jsonbean.message.im.PurchaseMessage;
import com.mimelor.lolly.chat.jsonbean.message.im.TextMessage;
import com.mimelor.lolly.userpage.model.UserInfo;
import com.mimelor.lolly.userpage.service.UserInfoRepository;
import com.mimelor.lolly.util.DateUtil;
import com.mimelor.lolly.util.EmojiUtil;
import com.mimelor.lolly.util.IntegerUtil;
import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.sdk.imageload.ImageLoad;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.MessageViewHolder> {

    static final int VIEW_TYPE_TEXT = 0;
    static final int VIEW_TYPE_IMAGE = 1;
    static final int VIEW_TYPE_TEXT_SELF = 2;
    static final int VIEW_TYPE_IMAGE_SELF = 3;
    static final int VIEW_TYPE_SYSTEM = 4;
    static final int VIEW_TYPE_EMPTY = 5;
    /**
     * 5 * 60 * 1000 = 300,000 ms. A message shows its time when more than this has passed since
     * the reference time.
     */
    static final int INVISIBLE_TIME_INTERVAL = 5 * 60 * 1000;

    /**
     * Send time of the last message appended by addMessage that showed its time. 0 means none yet,
     * so the next appended message always shows its time. addMessages neither reads nor changes
     * it.
     */
    long mLastShowTime = 0L;
    int invisibleTimeCount = 0;
    LayoutInflater mInflater;
    Context mContext;
    Listener mListener;
    List<MessageBean> messageBeans;

    public ChatListAdapter(Context context, List<BaseMessage> messages, Listener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mInflater = LayoutInflater.from(mContext);
        this.messageBeans = new ArrayList<>();
        // The initial messages go through addMessage, so they get the same time-header rule as
        // later appends.
        for (BaseMessage message : messages) {
            addMessage(message);
        }
    }

    /**
     * Inserts a batch starting at index and keeps its order. Spacing is judged only within the
     * batch, from a local reference that starts at 0, so the first message of the batch always
     * shows its time. For example, times 1,000,000, 1,100,000 and 1,500,000 show times on the
     * first and third messages. The bean already sitting after the batch keeps its flag.
     */
    public void addMessages(List<BaseMessage> messages, int index) {
        // 连续时间超过5分钟显示时间
        long lastMsgTime = 0L;
        for (BaseMessage message : messages) {
            MessageBean messageBean = new MessageBean();
            messageBean.message = message;
            if (lastMsgTime == 0L || (message.sendTime - lastMsgTime > INVISIBLE_TIME_INTERVAL)) {
                messageBean.showTime = true;
                lastMsgTime = message.sendTime;
            }
            messageBeans.add(index, messageBean);
            notifyItemInserted(index);
            // Advancing index places each following message after the one just inserted,
            // preserving the batch order.
            index++;
        }
    }

    public void addMessage(BaseMessage message) {
        MessageBean messageBean = new MessageBean();
        messageBean.message = message;
        // 连续时间超过5分钟显示时间
        if (mLastShowTime == 0L || (message.sendTime - mLastShowTime > INVISIBLE_TIME_INTERVAL)) {
            messageBean.showTime = true;
            // The reference moves only when a time is shown, not on every message. With a time
            // shown at 1,000,000, a message at 1,200,000 (gap 200,000) hides its time, and one at
            // 1,400,000 (gap 400,000) shows it and becomes the new reference.
            mLastShowTime = message.sendTime;
        }
        messageBeans.add(messageBean);
        // The new bean is the last data row; the spacer row stays after it.
        notifyItemInserted(messageBeans.size() - 1);
    }

    /**
     * Merges the new data into the existing message object of the first bean with a matching mid
     * and redraws only that row. If no mid matches, nothing changes. The bean's showTime flag is
     * kept.
     */
    public void updateMessage(BaseMessage message) {
        for (int i = 0; i < messageBeans.size(); i++) {
            MessageBean messageBean = messageBeans.get(i);
            if (messageBean.message.mid == message.mid) {
                messageBean.message.update(message);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void deleteMessage(BaseMessage message) {
        for (int i = 0; i < messageBeans.size(); i++) {
            MessageBean messageBean = messageBeans.get(i);
            if (messageBean.message.mid == message.mid) {
                // Only the first matching bean is removed. The neighbouring beans' showTime flags
                // are not recomputed after removal.
                messageBeans.remove(messageBean);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Counts messages only, while getItemCount also includes the spacer row.
     */
    public int getMessageSize() {
        return messageBeans.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type not listed below.
        MessageViewHolder messageVH = null;
        switch (viewType) {
            case VIEW_TYPE_TEXT:
                messageVH = new TextMessageVH(mInflater.inflate(R.layout.item_msg_list_text, parent, false));
                break;
            case VIEW_TYPE_IMAGE:
                messageVH = new ImageMessageVH(mInflater.inflate(R.layout.item_msg_list_img, parent, false));
                break;
            case VIEW_TYPE_TEXT_SELF:
                messageVH = new SelfTextMessageVH(mInflater.inflate(R.layout.item_msg_list_text_self, parent, false));
                break;
            case VIEW_TYPE_IMAGE_SELF:
                messageVH = new SelfImageMessageVH(mInflater.inflate(R.layout.item_msg_list_img_self, parent, false));
                break;
            case VIEW_TYPE_SYSTEM:
                messageVH = new SystemMessageVH(mInflater.inflate(R.layout.item_msg_list_system, parent, false));
                break;
            case VIEW_TYPE_EMPTY:
                // A bare View with no layout, so it contains no id_tv_time child.
                View emptySpace = new View(mContext);
                messageVH = new EmptyHolder(emptySpace);
        }
        return messageVH;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // The spacer position equals messageBeans.size(), so it is never bound.
        if (position < messageBeans.size()) {
            holder.bindData(messageBeans.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the trailing spacer row.
        return messageBeans.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // While no account is logged in, each call launches the login screen and makes the row an
        // empty spacer, so no message content is drawn.
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(mContext);
            return VIEW_TYPE_EMPTY;
        }
        if (position == messageBeans.size()) {
            return VIEW_TYPE_EMPTY;
        }
        BaseMessage message = messageBeans.get(position).message;
        if (message instanceof TextMessage) {
            // Own messages are detected by comparing the sender id string with the logged-in
            // user's id.
            if (message.sendUserId.equals(AccountSdk.getInstance().getLoginUser().getUserId())) {
                return VIEW_TYPE_TEXT_SELF;
            } else {
                return VIEW_TYPE_TEXT;
            }
        }

        if (message instanceof PhotoMessage) {
            if (message.sendUserId.equals(AccountSdk.getInstance().getLoginUser().getUserId())) {
                return VIEW_TYPE_IMAGE_SELF;
            } else {
                return VIEW_TYPE_IMAGE;
            }
        }

        if (message instanceof PurchaseMessage) {
            return VIEW_TYPE_SYSTEM;
        }

        // System messages reuse the text layout; TextMessageVH handles them in its non-TextMessage
        // branch.
        if (message instanceof SystemMessage) {
            return VIEW_TYPE_TEXT;
        }
        // RecyclerView.Adapter returns 0 here by default, which is the same value as
        // VIEW_TYPE_TEXT.
        return super.getItemViewType(position);
    }

    /**
     * Implemented by the owner of the adapter to act on taps; each callback receives the message
     * of the tapped row.
     */
    public interface Listener {
        void onPhotoClick(PhotoMessage message);

        void onErrorClick(BaseMessage message);

        void onUnlockClick(PhotoMessage message);
    }

    /**
     * Base holder that fills the time header. boundBean records the bean currently shown, so
     * asynchronous callbacks can tell whether the holder was recycled to another message.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView tvTime;
        MessageBean boundBean;

        public MessageViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.id_tv_time);
        }

        public void bindData(MessageBean messageBean) {
            boundBean = messageBean;
            tvTime.setVisibility(messageBean.showTime ? View.VISIBLE : View.GONE);

            // Format choice: a message sent the same day as now shows "HH:mm" (e.g. 14:05). One
            // sent after the instant seven days before now shows the weekday name plus time.
            // Anything older shows "dd/MM/yyyy HH:mm". The text is set even when the header is
            // hidden.
            Calendar c = Calendar.getInstance();
            long now = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_YEAR, -7);
            long week = c.getTimeInMillis();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            if (DateUtil.isSameDay(messageBean.message.sendTime, now)) {
                sdf = new SimpleDateFormat("HH:mm");
            } else if (messageBean.message.sendTime > week) {
                sdf = new SimpleDateFormat("EEEE HH:mm");
            }
            tvTime.setText(sdf.format(messageBean.message.sendTime));
        }
    }

    class TextMessageVH extends MessageViewHolder {

        ImageView ivHeader;
        TextView tvContent;

        public TextMessageVH(View itemView) {
            super(itemView);
            ivHeader = (ImageView) itemView.findViewById(R.id.id_iv_header);
            tvContent = (TextView) itemView.findViewById(R.id.id_tv_content);
        }

        @Override
        public void bindData(MessageBean messageBean) {
            super.bindData(messageBean);
            if (messageBean.message instanceof TextMessage) {
                final TextMessage message = (TextMessage) messageBean.message;
                // The avatar is reset to the default first, so a recycled row does not keep the
                // previous sender's picture while loading.
                ivHeader.setImageResource(R.drawable.default_avatar);
                UserInfoRepository.getInstance().loadUserInfo(IntegerUtil.format(message.sendUserId), true, new UserInfoRepository.LoadCallback() {
                    @Override
                    public void success(UserInfo userInfo) {
                        // The result is dropped if this holder has since been bound to a different
                        // message object. On failure, the default avatar stays.
                        if (boundBean == null || boundBean.message != message) {
                            return;
                        }
                        ImageLoad.displayAvaterImg(ivHeader, UrlUtils.getResourceUrl(userInfo.getHeadPic()), R.drawable.default_avatar);
                    }

                    @Override
                    public void fail(int errCode) {

                    }
                });
                ivHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StartActivityUtil.startUserPageActivity(mContext, IntegerUtil.format(message.sendUserId));
                    }
                });
                EmojiUtil.getInstance().handlerEmojiText(mContext, tvContent, message.content);
            } else {
                // Reached for SystemMessage rows: the avatar is a fixed app image and the text
                // comes from getContent().
                SystemMessage message = (SystemMessage) messageBean.message;
                ivHeader.setImageResource(R.drawable.message_lolly);
                EmojiUtil.getInstance().handlerEmojiText(mContext, tvContent, message.getContent());
            }
        }
    }

    /**
     * Base holder for the user's own messages. It adds the send-failed and sending indicators on
     * top of the time header.
     */
    class SelfMessageVH extends MessageViewHolder {

        ImageView ivError;
        ProgressBar pbSending;

        public SelfMessageVH(View itemView) {
            super(itemView);
            ivError = (ImageView) itemView.findViewById(R.id.id_iv_error);
            pbSending = (ProgressBar) itemView.findViewById(R.id.id_pb_sending);
        }

        @Override
        public void bindData(final MessageBean messageBean) {
            super.bindData(messageBean);
            // Both indicators are hidden first because holders are reused across messages with
            // different states.
            ivError.setVisibility(View.INVISIBLE);
            pbSending.setVisibility(View.INVISIBLE);
            // Only the failed and sending states are handled; any other state leaves both
            // indicators hidden.
            switch (messageBean.message.state) {
                // send failed
                case BaseMessage.STATE_FAILED:
                    ivError.setVisibility(View.VISIBLE);
                    ivError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onErrorClick(messageBean.message);
                        }
                    });
                    break;
                // sending
                case BaseMessage.STATE_SENDING:
                    pbSending.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    class SelfTextMessageVH extends SelfMessageVH {

        TextView tvContent;

        public SelfTextMessageVH(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.id_tv_content);
        }

        @Override
        public void bindData(MessageBean messageBean) {
            super.bindData(messageBean);
            TextMessage message = (TextMessage) messageBean.message;
            EmojiUtil.getInstance().handlerEmojiText(mContext, tvContent, message.content);
        }
    }

    class SelfImageMessageVH extends SelfMessageVH {
        ImageView ivPhoto;
        TextView tvLockState;

        public SelfImageMessageVH(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.id_iv_photo);
            tvLockState = (TextView) itemView.findViewById(R.id.id_tv_lock_state);
        }

        @Override
        public void bindData(MessageBean messageBean) {
            super.bindData(messageBean);
            final PhotoMessage message = (PhotoMessage) messageBean.message;

            // A non-empty local crop path is preferred; otherwise the server crop URL is resolved
            // and loaded. Both use a 5 dp corner radius and the same placeholder.
            if (message.cropUrl != null && !message.cropUrl.equals("")) {
                ImageLoad.displayRoundFileImg(ivPhoto, message.cropUrl, ScreenUtil.dip2px(mContext, 5), R.mipmap.chat_photo_default);
            } else {
                ImageLoad.displayRoundImg(ivPhoto, UrlUtils.getResourceUrl(message.serverCropUrl), ScreenUtil.dip2px(mContext, 5), R.mipmap.chat_photo_default);
            }
            // The lock label appears only for priced photos (price > 0). Its text and icon both
            // follow needPay().
            tvLockState.setVisibility(message.price > 0 ? View.VISIBLE : View.GONE);
            tvLockState.setText(message.needPay() ? R.string.text_not_viewed : R.string.text_unlockd);
            Drawable img;
            if (message.needPay()) {
                img = mContext.getResources().getDrawable(R.mipmap.ic_lock);
            } else {
                img = mContext.getResources().getDrawable(R.mipmap.ic_unlock);
            }
            // setCompoundDrawables draws only drawables whose bounds are already set, so the
            // bounds are sized to the drawable's minimum size.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvLockState.setCompoundDrawables(null, null, img, null);

            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPhotoClick(message);
                }
            });
        }
    }

    /**
     * Holder for photos sent by the other party. It shows the sender avatar, the photo, a pay pane
     * with the price while payment is needed, and a lock label once the photo is paid.
     */
    class ImageMessageVH extends MessageViewHolder {

        ImageView ivHeader;
        ImageView ivPhoto;
        View panePay;
        TextView tvPrice;
        TextView tvUnlock;
        TextView tvLockState;

        public ImageMessageVH(View itemView) {
            super(itemView);
            ivHeader = (ImageView) itemView.findViewById(R.id.id_iv_header);
            ivPhoto = (ImageView) itemView.findViewById(R.id.id_iv_photo);
            panePay = itemView.findViewById(R.id.id_pane_pay);
            tvPrice = (TextView) itemView.findViewById(R.id.id_tv_price);
            tvUnlock = (TextView) itemView.findViewById(R.id.id_tv_unlock);
            tvLockState = (TextView) itemView.findViewById(R.id.id_tv_lock_state);
        }

        @Override
        public void bindData(MessageBean messageBean) {
            super.bindData(messageBean);
            final PhotoMessage message = (PhotoMessage) messageBean.message;
            ivHeader.setImageResource(R.drawable.default_avatar);
            // Same avatar reset and stale-result check as in TextMessageVH.
            UserInfoRepository.getInstance().loadUserInfo(IntegerUtil.format(message.sendUserId), true, new UserInfoRepository.LoadCallback() {
                @Override
                public void success(UserInfo userInfo) {
                    if (boundBean == null || boundBean.message != message) {
                        return;
                    }
                    ImageLoad.displayAvaterImg(ivHeader, UrlUtils.getResourceUrl(userInfo.getHeadPic()), R.drawable.default_avatar);
                }

                @Override
                public void fail(int errCode) {

                }
            });

            ivHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivityUtil.startUserPageActivity(mContext, IntegerUtil.format(message.sendUserId));
                }
            });

            ImageLoad.displayRoundImg(ivPhoto, UrlUtils.getResourceUrl(message.serverCropUrl), ScreenUtil.dip2px(mContext, 5), R.mipmap.chat_photo_default, true, message.needPay());

            // Appending "" turns the number into a String, so setText shows the digits rather than
            // treating the value as a resource id.
            panePay.setVisibility(message.needPay() ? View.VISIBLE : View.GONE);
            tvPrice.setText(message.price + "");

            // Here the lock label depends on isPaid(), not on price > 0 as in SelfImageMessageVH.
            tvLockState.setVisibility(message.isPaid() ? View.VISIBLE : View.GONE);
            tvLockState.setText(message.needPay() ? R.string.text_not_viewed : R.string.text_unlockd);
            Drawable img;
            if (message.needPay()) {
                img = mContext.getResources().getDrawable(R.mipmap.ic_lock);
            } else {
                img = mContext.getResources().getDrawable(R.mipmap.ic_unlock);
            }
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvLockState.setCompoundDrawables(null, null, img, null);

            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPhotoClick(message);
                }
            });

            tvUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onUnlockClick(message);
                }
            });
        }
    }

    /**
     * Renders PurchaseMessage rows, whose text is built by the message itself from the context.
     */
    class SystemMessageVH extends MessageViewHolder {

        TextView tvContent;

        public SystemMessageVH(View itemView) {
            super(itemView);

            tvContent = (TextView) itemView.findViewById(R.id.id_tv_content);
        }

        @Override
        public void bindData(MessageBean messageBean) {
            super.bindData(messageBean);
            PurchaseMessage message = (PurchaseMessage) messageBean.message;
            tvContent.setText(message.getContent(mContext));
        }
    }

    /**
     * Used for the spacer row and for every row while logged out. Its tvTime is null because the
     * bare View has no time child, so bindData is overridden to do nothing.
     */
    class EmptyHolder extends MessageViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(MessageBean messageBean) {

        }
    }

    /**
     * Pairs a message with its showTime flag. The flag is decided once, when the bean is inserted.
     */
    class MessageBean {

        BaseMessage message;
        boolean showTime;
    }
}
