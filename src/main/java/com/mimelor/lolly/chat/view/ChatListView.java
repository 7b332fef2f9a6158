/*
 * Wraps the chat RecyclerView: it feeds message lists into a ChatListAdapter and relays adapter
 * clicks, touches and pull-to-history requests to a Listener. bindData must come before the add,
 * update, delete and scroll methods, because they dereference the adapter it creates. It also
 * keeps a running scroll offset, reset by scrollToBottom, and a latch that stops repeated history
 * refreshes.
 */
package com.mimelor.lolly.chat.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.mimelor.lolly.R;
import com.mimelor.lolly.chat.adapter.ChatListAdapter;
import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage;

import java.util.List;

public class ChatListView implements ChatListAdapter.Listener {

    public interface Listener {
        void onResend(BaseMessage message);

        void onShowPhoto(PhotoMessage message);

        void onUnlockPhoto(PhotoMessage message);

        void onRefresh();

        void onTouch();
    }

    RecyclerView rvChatList;

    ChatListAdapter mAdapter;
    Activity mContext;
    Listener mListener;

    public ChatListView(Activity activity, Listener listener) {
        mContext = activity;
        mListener = listener;
        rvChatList = (RecyclerView) activity.findViewById(R.id.id_rv_msg_list);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        rvChatList.setLayoutManager(llm);
        rvChatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reports every touch on the list, then returns false so normal scrolling still
                // happens.
                mListener.onTouch();
                return false;
            }
        });
        rvChatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Accumulates the negated dy, so scrolling up toward older messages makes scrollY
                // positive; for example, dy of -30 and then -20 gives 50.
                scrollY = scrollY - dy;
                LinearLayoutManager chatLayoutManager = (LinearLayoutManager) rvChatList.getLayoutManager();
                int firstVisibleItem = chatLayoutManager.findFirstVisibleItemPosition();

                // Fires onRefresh once when the first item becomes visible, then latches
                // isRefreshing. Until setRefresh clears the latch, further scrolling at the top
                // sends nothing.
                if (firstVisibleItem == 0) {
                    if (mListener != null && !isRefreshing) {
                        mListener.onRefresh();
                        isRefreshing = true;
                    }
                }
            }
        });
    }

    public void bindData(List<BaseMessage> messageList) {
        mAdapter = new ChatListAdapter(mContext, messageList, this);
        rvChatList.setAdapter(mAdapter);
    }

    public void addMessage(BaseMessage message) {
        mAdapter.addMessage(message);
    }

    public void updateMessage(BaseMessage message) {
        mAdapter.updateMessage(message);
    }

    public void addHistoryMessages(List<BaseMessage> messageList) {
        // Inserts older messages at index 0, above the current ones.
        mAdapter.addMessages(messageList, 0);
    }

    public void deleteMessage(BaseMessage message) {
        mAdapter.deleteMessage(message);
    }

    public void scrollToBottom() {
        scrollToBottom(true);
    }

    /**
     * Jumps to the last item, smoothly or instantly, and does nothing on an empty list. It always
     * resets scrollY to 0, which marks the list as at the bottom.
     */
    public void scrollToBottom(boolean animation) {
        if (mAdapter.getItemCount() > 0) {
            if (animation) {
                rvChatList.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            } else {
                rvChatList.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
        scrollY = 0;
    }

    int scrollY;

    public int scrollY() {
        return scrollY;
    }

    boolean isRefreshing = false;

    /**
     * Must be called once a history load finishes; otherwise onRefresh never fires again.
     */
    public void setRefresh() {
        isRefreshing = false;
    }

    @Override
    public void onErrorClick(BaseMessage message) {
        mListener.onResend(message);
    }

    @Override
    public void onPhotoClick(PhotoMessage message) {
        mListener.onShowPhoto(message);
    }

    @Override
    public void onUnlockClick(PhotoMessage message) {
        mListener.onUnlockPhoto(message);
    }

    public int getChatListCount() {
        // The only member that tolerates a missing adapter; it returns 0 before bindData has run.
        return mAdapter != null ? mAdapter.getMessageSize() : 0;
    }
}
