/*
 * Shows the chat conversation list inside a multi-state recycler found under the given root view.
 * Rows come in as whole lists or single updates and go through IMChatAdapter. A refresh and a
 * long-press on a row are handed to the caller's IMListener. A tap records a monitor event and
 * opens the chat screen for that row's target.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.adapter.IMChatAdapter;
import com.mimelor.lolly.home.jsonbean.RongWebUIMessageBean;
import com.mimelor.lolly.monitor.MessagePageMonitor;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;
import com.selledor.administrator.feinnorecyclerview.base.MultiUiBaseView;

import java.util.List;

public class IMChatListView implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "IMChatListView";
    protected Activity activity;
    protected EventSender eventSender;
    private MultiRecyclerview mMultiRecyclerview;
    private RecyclerView mRecyclerView;
    private LollyBaseUiView mLollyBaseUiView;
    private IMChatAdapter mIMChatAdapter;
    private View rootView;
    /**
     * May be null; every use checks it first.
     */
    private IMListener imListener;

    public IMChatListView(Activity mMainActivity, EventSender mEventSender, final View mRootView, IMListener listener) {
        eventSender = mEventSender;
        activity = mMainActivity;
        rootView = mRootView;
        imListener = listener;
        initView();
    }

    /**
     * Lets the owner reload the list and decide what to do with a row the user long-pressed.
     */
    public interface IMListener{
        void reload();
        void delete(RongWebUIMessageBean bean);
    }

    @Override
    public void onRefresh() {
        if (imListener != null) imListener.reload();
    }

    public void showLoad(){
        mMultiRecyclerview.showLoadView();
    }

    public void showEmpty(){
        mMultiRecyclerview.showEmptyView();
    }

    /**
     * Replaces every row, then switches to the normal state.
     */
    public void showNormalView(List<RongWebUIMessageBean> messageBeans){
        mIMChatAdapter.setDatas(messageBeans);
        mMultiRecyclerview.showNormalView();
    }

    public void updataItem(RongWebUIMessageBean messageBean){
        // Switches out of any loading or empty state first, so the updated row can be seen.
        if (mMultiRecyclerview.getSHOW_STATE() != MultiUiBaseView.SHOW_NORMAL) mMultiRecyclerview.showNormalView();
        mIMChatAdapter.updata(messageBean);
    }

    /**
     * Returns the rows left so the caller can tell when the list has become empty.
     */
    public int deleteItem(RongWebUIMessageBean bean){
        mIMChatAdapter.remove(bean);
        return mIMChatAdapter.getItemCount();
    }
    /**
     * Relies on rootView and activity having been set by the constructor before this runs.
     */
    private void initView() {
        mMultiRecyclerview = (MultiRecyclerview) rootView.findViewById(R.id.ery_view);
        mLollyBaseUiView = (LollyBaseUiView) mMultiRecyclerview.getNormalView();
        mRecyclerView = (RecyclerView) mLollyBaseUiView.getBodyView();
        mIMChatAdapter = new IMChatAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mIMChatAdapter);
        mIMChatAdapter.setOnLongClickListener(new MultiBaseAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(View view, int position) {
                // Only hands the pressed item to the listener; the row stays until deleteItem is
                // called.
                if (imListener != null) imListener.delete(mIMChatAdapter.getItem(position));
            }
        });
        //Item点击响应事件 - 跳转到聊天页
        mIMChatAdapter.setOnItemClickListener(new MultiBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MessagePageMonitor.obtainMonitor().headPicMessagePage();
                // Passes the row's target id, user name and head image to the chat screen; the id
                // goes through String.valueOf.
                StartActivityUtil.startChatActivity(activity, String.valueOf(mIMChatAdapter.getItem(position).getCharTargeId()), mIMChatAdapter.getItem(position).getCharUserName(), mIMChatAdapter.getItem(position).getCharUserHead());
            }
        });
    }
}
