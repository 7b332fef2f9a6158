/*
 * Drives a video-call record screen by finding the list container, back button and title in the
 * activity's window, placing a VideoRecordAdapter in the inner RecyclerView and exposing calls
 * that switch the container between loading, empty, error and normal states. The constructor
 * stores every listener before initView and initEvent run, because initEvent hands them to the
 * widgets. For paging, getRequestId reads the conversation id of the first or last row, and
 * showNormal merges each page into the adapter. A long press only reports the row to DeleteRecord,
 * and deleteItem removes a row by position.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.activity.VideoRecordActivity;
import com.mimelor.lolly.home.adapter.VideoRecordAdapter;
import com.mimelor.lolly.home.jsonbean.VideoRecordBean;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;
import com.selledor.administrator.feinnorecyclerview.base.PullOrMoreListener;

import java.util.ArrayList;

public class VideoRecordView {

	private static final String TAG = "VideoRecordView";

	private View rootView;
	private MultiRecyclerview mMultiRecyclerview;
	private LollyBaseUiView mLollyBaseUiView;
	private RecyclerView mRecyclerView;
	private VideoRecordAdapter mVideoRecordAdapter;

	private TextView mTvTitle;
	private ImageView mImBack;

	/**
	 * Passed to the adapter and compared with VideoRecordActivity.VIDEO_RECORD on item click to
	 * choose between the host id and the user id.
	 */
	private int type;   //type: 0 打过的电话  1 接过的电话
	/**
	 * 长按删除记录的回调
	 */
	private DeleteRecord mDeleteRecord;

	/**
	 * 上下文使用
	 */
	protected Activity activity;
	/**
	 * 事件派发器
	 */
	protected EventSender eventSender;

	/**
	 * These three listeners are kept only so initEvent can attach them to the list widgets.
	 */
	private ReloadListener  reloadListener;
	private PullOrMoreListener pullOrMoreListener;
	private VideoRecordAdapter.NoUserInfoListener listener;

	/**
	 * 初始化视频记录View
	 *
	 * @param mActivity
	 * @param mEventsendr
	 * @param type            type: 0 为打电话 1为接电话
	 * @param mDeleteRecord   删除记录监听
	 * @param pullOrMoreListener   刷新监听
	 */
	public VideoRecordView(Activity mActivity, EventSender mEventsendr, int type, DeleteRecord mDeleteRecord,
						   PullOrMoreListener pullOrMoreListener,  ReloadListener reloadListener,VideoRecordAdapter.NoUserInfoListener listener) {
		this.eventSender = mEventsendr;
		this.activity = mActivity;
		this.type = type;
		this.listener=listener;
		this.mDeleteRecord = mDeleteRecord;
		this.pullOrMoreListener=pullOrMoreListener;
		this.reloadListener=reloadListener;
		// Views are looked up in the whole decor view, so the activity must already have its
		// content view set, or findViewById returns null and initEvent throws a
		// NullPointerException.
		rootView = activity.getWindow().getDecorView();
		initView();
		initEvent();
	}


	/**
	 * The parameter shadows the field type. Type 0 gives the first row's conversation id and type
	 * 1 the last row's; an empty string comes back for a missing or empty adapter or any other
	 * type. For example, rows with ids 90, 80 and 70 give "90" for 0 and "70" for 1.
	 */
	public String getRequestId(int type) {
		int count = 0;
		String id = "";
		if (mVideoRecordAdapter == null || mVideoRecordAdapter.getItemCount() == 0) {
			return id;
		}
		if (type == 0) {   //加载最新
			id = String.valueOf(mVideoRecordAdapter.getItem(0).getConversationId());
		} else if (type == 1) {//加载更多
			count = mVideoRecordAdapter.getItemCount();
			id = String.valueOf(mVideoRecordAdapter.getItem(count - 1).getConversationId());
		}
		return id;
	}

	public void deleteItem(int position) {
		// The position is not checked here.
		mVideoRecordAdapter.remove(position);
	}

	public ArrayList<VideoRecordBean> getList() {
		// Returns null when there is no adapter or it holds no list.
		if (mVideoRecordAdapter == null || mVideoRecordAdapter.getDatas() == null) {
			return null;
		}
		return (ArrayList<VideoRecordBean>) mVideoRecordAdapter.getDatas();
	}

	private void initView() {
		mMultiRecyclerview = (MultiRecyclerview) rootView.findViewById(R.id.rl_view);
		mImBack = (ImageView) rootView.findViewById(R.id.im_back);
		mTvTitle = (TextView) rootView.findViewById(R.id.tv_title);
	}

	private void initEvent() {
		mMultiRecyclerview.setReloadListener(reloadListener); //重试监听
		// The normal view is cast to LollyBaseUiView and its body to RecyclerView; the layout
		// manager is set before the adapter is attached.
		mLollyBaseUiView = (LollyBaseUiView) mMultiRecyclerview.getNormalView();
		mLollyBaseUiView.setSupprotPullOrMore(true, true);//支持刷新 和加载更多
		mLollyBaseUiView.setPullOrMoreListener(pullOrMoreListener);//加载的监听

		mRecyclerView = (RecyclerView) mLollyBaseUiView.getBodyView();
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		mVideoRecordAdapter = new VideoRecordAdapter(activity, type,listener);
		mRecyclerView.setAdapter(mVideoRecordAdapter);
		mVideoRecordAdapter.setOnItemClickListener(new MultiBaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The chosen id is parsed with Integer.valueOf, which throws NumberFormatException
				// if the id is not numeric.
				if (type == VideoRecordActivity.VIDEO_RECORD) {
					StartActivityUtil.startUserPageActivity(activity,
							Integer.valueOf(mVideoRecordAdapter.getItem(position).getHostId()));
				} else {
					StartActivityUtil.startUserPageActivity(activity,
							Integer.valueOf(mVideoRecordAdapter.getItem(position).getUserId()));
				}
			}
		});
		mVideoRecordAdapter.setOnLongClickListener(new MultiBaseAdapter.OnLongClickListener() {
			@Override
			public void onLongClick(View view, int position) {
				// The row is not removed here; only its position and conversation id go to
				// DeleteRecord.
				if (mDeleteRecord != null) {
					mDeleteRecord.deleteItem(position, mVideoRecordAdapter.getItem(position).getConversationId());
				}
			}
		});

		mImBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
	}

	public void setTitle(int resTitle) {
		mTvTitle.setText(resTitle);
	}

	public void showLoad() {
		mMultiRecyclerview.showLoadView();
	}

	public void showEmpty() {
		mMultiRecyclerview.showEmptyView();
		// When logged out, the login screen opens. A logged-in user who is not a host sees
		// R.string.call_host as the empty text, while hosts keep the default text.
		if (!AccountSdk.getInstance().isLogin()) {
			StartActivityUtil.startLoginActivity(activity);
		}else if(!((UserBean) AccountSdk.getInstance().getLoginUser()).isHost()){
			mMultiRecyclerview.setEmptyText(R.string.call_host);
		}
	}

	public void showError() {
		mMultiRecyclerview.showErrorView();
	}

	public void showNormal(ArrayList<VideoRecordBean> list, boolean isHead) {
		// The pull or load-more indicator is stopped before the data changes.
		cancelMoreOrPull();//刷新 or 加载 取消

		// A head refresh puts the newer rows before the current ones and keeps the first 20,
		// working on a copy. For example, 5 new and 30 old rows become rows 0 to 19.
		if (isHead) {//刷新,如果大于20个，只保留前20个数据
			ArrayList<VideoRecordBean> datas =  new ArrayList<>();
			if (list != null) datas.addAll(list);
			datas.addAll(mVideoRecordAdapter.getDatas());
			int size = datas.size();
			if(size > 20){
				// Removal runs from the end down to index 20, so the indices still to be removed
				// stay valid.
				for(int i=size-1;i>=20;i--){
					datas.remove(i);
				}
			}
			mVideoRecordAdapter.setDatas(datas);
		} else {

			// Load more appends the page after the existing rows.
			mVideoRecordAdapter.addData(list);

		}
		// The normal view is shown after either branch, even when the page is empty.
		mMultiRecyclerview.showNormalView();
	}


	//设置底部加载状态
	public void changeFootState(int state) {
		// State values are those defined by LollyBaseUiView.
		mLollyBaseUiView.adjustFootView(state);
	}


	//获取底部加载状态
	public int getFootState() {
		return mLollyBaseUiView.getFootViewState();
	}


	//取消刷新 or 加载
	public void cancelMoreOrPull() {
		mLollyBaseUiView.cancelState();

	}


	public int getListCount() {
		// Gives 0 before the adapter exists.
		return mVideoRecordAdapter != null && mVideoRecordAdapter.getItemCount()>0 ?  mVideoRecordAdapter.getItemCount() :0;
	}


	public void notifyView() {
		// Redraws every row from the current data and does nothing before the adapter exists.
		if (mVideoRecordAdapter != null) {
			mVideoRecordAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除记录
	 */
	public interface DeleteRecord {
		/**
		 * Receives the adapter position and that row's conversation id.
		 */
		public void deleteItem(int position, int id);
	}

}
