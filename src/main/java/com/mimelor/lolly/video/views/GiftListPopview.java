/*
 * Shows a bottom popup with a four-column grid of gifts, the user's balance and a recharge link,
 * and turns a tap on a gift into a send-gift event. The host id comes from the "user" JSON in the
 * activity's intent extras. The room id is read from the call manager at tap time. While the popup
 * is showing, it listens to BalanceManager to keep the balance label current. Every dismissal
 * unregisters that listener and announces that the list was hidden. The list starts empty with a
 * progress indicator until setGiftList supplies data.
 */
package com.mimelor.lolly.video.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.bean.User;
import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.monitor.VideoPageMonitor;
import com.mimelor.lolly.pay.utils.BalanceManager;
import com.mimelor.lolly.util.DialogUtil;
import com.mimelor.lolly.util.JsonParserUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.video.adapter.GiftListAdapter;
import com.mimelor.lolly.video.event.SendGiftEvent;
import com.mimelor.lolly.video.event.ShowGiftListEvent;
import com.mimelor.lolly.video.jsonbean.GiftBean;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.rtcsdk.CallManager;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GiftListPopview implements BalanceManager.BalanceListener {
    private static final String TAG = "GiftListPopview";
    private Activity mContext;
    private PopupWindow mPopupWindow;
    private List<GiftBean> giftList;
    private GiftListAdapter mGiftListAdapter;
    private EasyRecyclerView mRecyclerView;
    /**
     * Id of the user who receives gifts. It stays 0 when the "user" extra cannot be parsed.
     */
    private int hostId;

    private EventSender eventSender;
    private View rootView;
    private TextView tv_balance;
    private TextView tv_rechange;

    public GiftListPopview(Activity context, List<GiftBean> mlist,EventSender sender) {
        mContext = context;
        giftList = mlist;
        eventSender = sender;
        giftList = new ArrayList<GiftBean>();
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.pop_giftlist, null);
        tv_balance = (TextView) rootView.findViewById(R.id.tv_balance);
        tv_rechange = (TextView) rootView.findViewById(R.id.tv_rechange);
        mRecyclerView = (EasyRecyclerView)rootView.findViewById(R.id.rl_list);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext,4));
        // Requires the intent to have extras. The user id must be numeric text, or Integer.valueOf
        // throws NumberFormatException.
        User user = JsonParserUtil.getBean(mContext.getIntent().getExtras().getString("user"),User.class);
        if (user != null) {
            hostId = Integer.valueOf(user.getUserId());
        }
        mGiftListAdapter = new GiftListAdapter(mContext);
        mGiftListAdapter.addData(giftList);
        mRecyclerView.setAdapter(mGiftListAdapter);
        // The progress indicator stays until setGiftList switches the list to content or to the
        // empty state.
        mRecyclerView.showProgress();
        mGiftListAdapter.setOnItemClickListener(new MultiBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Users who are not logged in are sent to login and the popup stays open. For
                // logged-in users, the popup is dismissed after either the send or the recharge
                // prompt.
                if (! AccountSdk.getInstance().isLogin()) {
                    StartActivityUtil.startLoginActivity(mContext);
                } else {
                    // The price must be strictly below the balance. With a price of 10 and a
                    // balance of 10, the recharge dialog opens instead of a send.
                    if (giftList.get(position).getGiftPrice() < ((UserBean)AccountSdk.getInstance().getLoginUser()).getBalance()) {
                        LogUtils.e(TAG,"需要送礼的房间号 ："+ CallManager.getInstance().getRoomId()+
                                ",主播的id："+hostId);
                        // Sends one gift per tap. The picture goes along so the send result can
                        // show it.
                        SendGiftEvent sendGiftEvent = new SendGiftEvent(giftList.get(position).getGiftId(),1, hostId,
                                CallManager.getInstance().getRoomId(),giftList.get(position).getGiftPic());
                        eventSender.sendEvent(sendGiftEvent);
                    } else {
                        DialogUtil.showToReChange((BaseActivity)mContext);
                    }
                    dismiss();
                }
            }
        });
        tv_rechange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPageMonitor.obtainMonitor().RechargeVideoPage();
                StartActivityUtil.startRechangeChannelActivity(mContext);
            }
        });
        initpop();
    }

    private void initpop() {
        mPopupWindow = new PopupWindow(rootView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable, here fully transparent, is what lets outside taps and back
        // presses dismiss the window together with setOutsideTouchable.
        ColorDrawable cd = new ColorDrawable(Color.argb(0, 0, 0, 0));
        mPopupWindow.setBackgroundDrawable(cd);
        mPopupWindow.update();
        mPopupWindow.setAnimationStyle(R.style.popupwind_bottom);
        // Runs on every dismissal, including outside taps and back presses that bypass dismiss().
        // So the balance listener is always removed and the hide event is always sent.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BalanceManager.getInstance().unRegister(GiftListPopview.this);
                eventSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Video.EVENT_HIDE_GIT_LIST));
            }
        });
    }

    public void show() {
        if (mPopupWindow != null) {
            tv_balance.setText(String.format(mContext.getResources().getString(R.string.balance),String.valueOf(((UserBean)AccountSdk.getInstance().getLoginUser()).getBalance())));
            // Balance updates are listened for only while shown; every dismiss, including an
            // outside tap or back press, unregisters.
            BalanceManager.getInstance().register(this);
            mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // Tells listeners the popup height: 240 dp converted to pixels for this screen.
            eventSender.sendEvent(new ShowGiftListEvent(ScreenUtil.dip2px(mContext,240)));
        }
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            BalanceManager.getInstance().unRegister(this);
            mPopupWindow.dismiss();
        }
    }

    public List<GiftBean> getGiftList() {
        return giftList;
    }

    /**
     * Keeps the caller's list itself, which click handling indexes by position, so it must match
     * what the adapter shows.
     */
    public void setGiftList(List<GiftBean> mlist) {
        giftList = mlist;
        mGiftListAdapter.setDatas(mlist);
        if(mGiftListAdapter.getItemCount()>0){
            mRecyclerView.showRecycler();
        }else{
            mRecyclerView.showEmpty();
        }
    }

    public boolean hasData() {
        // Returns false for a null or empty list and true otherwise.
        return giftList ==null || giftList.size() == 0 ?false:true;
    }

    /**
     * Callback from BalanceManager while this popup is registered; it rewrites the label with the
     * new balance.
     */
    @Override
    public void curBalance(int balance) {
        tv_balance.setText(String.format(mContext.getResources().getString(R.string.balance),String.valueOf(balance)));
    }

    /**
     * Uses the same label format as curBalance, for callers that set the balance directly.
     */
    public void setBalance(int balance) {
        tv_balance.setText(String.format(mContext.getResources().getString(R.string.balance),String.valueOf(balance)));
    }
}
