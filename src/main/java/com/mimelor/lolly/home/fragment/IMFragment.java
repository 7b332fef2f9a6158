/*
 * Runs the home screen's instant-messaging tab: it inflates the tab layout, builds a top-function
 * presenter, a chat-list presenter and a message service on one event sender, and registers the
 * three as event handlers. From onCreate to onDestroy it is the application's connect listener, so
 * a successful connection refreshes the host activity and the chat list.
 */
package com.mimelor.lolly.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimelor.lolly.BaseEventFragment;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.home.presenter.IMChatListPresenter;
import com.mimelor.lolly.home.presenter.IMTopFunctionPresenter;
import com.mimelor.lolly.home.service.IMMessageService;
import com.mimelor.lolly.util.ActivityLifeUtils;

public class IMFragment extends BaseEventFragment implements ActivityLifeUtils.ConnectRongListener {
	private IMTopFunctionPresenter mIMTopFunctionPresenter;
	private IMChatListPresenter mIMChatListPresenter;
	private IMMessageService mIMMessageService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any view exists, so success can be called while the presenters are
		// still null, which is why success checks the chat-list presenter.
		MyApplication.getInstance().setConnectRongListener(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_im, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTopPadding(view, R.id.rl_toolbar);
		mIMTopFunctionPresenter = new IMTopFunctionPresenter(getActivity(), eventSender, view);
		mIMChatListPresenter = new IMChatListPresenter(getActivity(), eventSender, view);
		mIMMessageService = new IMMessageService(getActivity(),eventSender);
		registEventHandle(mIMTopFunctionPresenter, mIMChatListPresenter,mIMMessageService);
	}

	@Override
	public void onResume() {
		super.onResume();
		// No null check because onViewCreated creates the presenter, and since onCreateView always
		// returns a view, the lifecycle runs it before onResume.
		mIMChatListPresenter.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mIMChatListPresenter.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because a fragment can be destroyed without its view ever being created.
		if (mIMTopFunctionPresenter != null) mIMTopFunctionPresenter.onDestroy();
		if (mIMMessageService != null) mIMMessageService.onDestory();
		MyApplication.getInstance().setConnectRongListener(null);
	}

	/**
	 * Casts the activity to HomeActivity, so this fragment must be hosted by a HomeActivity.
	 */
	@Override
	public void success() {
		((HomeActivity) getActivity()).refresh();
		if (mIMChatListPresenter != null) mIMChatListPresenter.reFresh();
	}

}
