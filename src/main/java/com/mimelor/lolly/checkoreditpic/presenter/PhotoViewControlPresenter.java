/*
 * Drives the delete and set-as-head actions on the preview screen. The constructor first reads
 * mode, head flag, id list, position and photo from the activity's Intent. It then builds
 * PhotoViewControlView from those values and routes the view's two button callbacks to deletePics
 * and setHeads. Each action shows progress and sends an edited copy of the id list as a request
 * event. handleEvent later receives the matching result event and hides progress. On success it
 * returns the server's walls list to the caller with a result code and finishes the activity; on
 * failure it shows a toast.
 */
package com.mimelor.lolly.checkoreditpic.presenter;

import android.app.Activity;
import android.content.Intent;

import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.checkoreditpic.activity.PreviewAndEditActivity;
import com.mimelor.lolly.checkoreditpic.event.RequestDeleteResultUserInfoWallsPhotoEvent;
import com.mimelor.lolly.checkoreditpic.event.RequestDeleteUserInfoWallsPhotoEvent;
import com.mimelor.lolly.checkoreditpic.event.RequestHeadResultUserInfoWallsPhotoEvent;
import com.mimelor.lolly.checkoreditpic.event.RequestHeadUserInfoWallsPhotoEvent;
import com.mimelor.lolly.checkoreditpic.view.PhotoViewControlView;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.util.ActivityResultCode;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.ToastUtils;

import java.util.ArrayList;

public class PhotoViewControlPresenter implements EventHandler {
	private static final String TAG = "PhotoViewControlPresenter";

	protected EventSender eventSender;
	protected Activity activity;
	private PhotoViewControlView mPhotoViewControlView;

	private Photo mPhoto;
	private int mode;
	private int position;
	private ArrayList<Integer> ids;
	private boolean isHead;

	public PhotoViewControlPresenter(Activity activity, EventSender eventSender) {
		this.eventSender = eventSender;
		this.activity = activity;

		// initDate must run before init, because the view is built from the fields initDate fills.
		initDate();
		init();
	}

	@Override
	public void handleEvent(EventFactory.FissionEvent event) {
		switch (event.getEventId()) {
			case EventFactory.UserInfo.EVENT_DELETE_USER_INFO_PHOTO_WALL_FINAL:
				// The event id guarantees the cast to the matching result type. Progress is
				// dismissed after the result is handled, whatever the outcome.
				setToDeletePicResult((RequestDeleteResultUserInfoWallsPhotoEvent) event);
				((BaseActivity) activity).dismissProgress();
				break;
			case EventFactory.UserInfo.EVENT_HEAD_USER_INFO_PHOTO_WALL_FINAL:
				setToHeadPicResult((RequestHeadResultUserInfoWallsPhotoEvent) event);
				((BaseActivity) activity).dismissProgress();
				break;

			default :
				break;
		}
	}

	/**
	 * 删除图片接口回调
	 */
	private void setToDeletePicResult(RequestDeleteResultUserInfoWallsPhotoEvent event) {
		// Success needs code 0 and a non-empty walls list. An empty list counts as failure and
		// only shows a toast, so the screen stays open.
		if (event != null && event.getCode() == 0) {// 请求成功
			if (event.getPhotoNet() != null && event.getPhotoNet().getWallsList() != null && event.getPhotoNet().getWallsList().size() > 0) {
				Intent intent = new Intent();
				intent.putIntegerArrayListExtra(PreviewAndEditActivity.EXTRA_KEY_IDS, (ArrayList<Integer>) event.getPhotoNet().getWallsList());
				// The caller gets the server's id list, not the local copy, as the new order of
				// the wall.
				activity.setResult(ActivityResultCode.UserPage.RESULT_CODE_USER_INFO_PHOTO_WALL_REMOVE, intent);
				activity.finish();
			} else {
				ToastUtils.toast(R.string.operation_fail);
			}
		} else {
			ToastUtils.toast(R.string.operation_fail);
		}
	}

	/**
	 * 设置头像请求结果回调
	 */
	private void setToHeadPicResult(RequestHeadResultUserInfoWallsPhotoEvent event) {
		if (event != null && event.getCode() == 0) {// 请求成功
			if (event.getPhotoNet() != null && event.getPhotoNet().getWallsList() != null && event.getPhotoNet().getWallsList().size() > 0) {
				Intent intent = new Intent();
				intent.putIntegerArrayListExtra(PreviewAndEditActivity.EXTRA_KEY_IDS, (ArrayList<Integer>) event.getPhotoNet().getWallsList());
				activity.setResult(ActivityResultCode.UserPage.RESULT_CODE_USER_INFO_PHOTO_WALL_HEAD, intent);
				activity.finish();
			} else {
				ToastUtils.toast(R.string.operation_fail);
			}
		} else {
			ToastUtils.toast(R.string.operation_fail);
		}
	}

	/**
	 * PhotoViewControlView监听事件
	 */
	private void init() {
		// A missing id list gives the view a count of 0.
		mPhotoViewControlView = new PhotoViewControlView(activity, eventSender,
				mode, mPhoto, isHead, ids == null ? 0 : ids.size());
		mPhotoViewControlView
				.setControlPicListener(new PhotoViewControlView.ControlPicListener() {

					@Override
					public void setHead() {
						setHeads();
					}

					@Override
					public void deletePic() {
						deletePics();
					}
				});
	}

	/**
	 * 检查状态，如果为true表示数据没问题
	 */
	private boolean checkState() {
		// position defaults to -1 when the extra is absent, so this check blocks actions opened
		// without a position or with an empty id list.
		return ids != null && ids.size() != 0 && position >= 0;
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		mode = activity.getIntent().getIntExtra(PreviewAndEditActivity.EXTRA_KEY_MODE, 0);
		isHead = activity.getIntent().getBooleanExtra(
				PreviewAndEditActivity.EXTRA_KEY_IS_HEAD_VIEW, false);
		ids = activity.getIntent().getIntegerArrayListExtra(
				PreviewAndEditActivity.EXTRA_KEY_IDS);
		position = activity.getIntent().getIntExtra(
				PreviewAndEditActivity.EXTRA_KEY_POSITION, -1);
		mPhoto = (Photo) activity.getIntent().getSerializableExtra(PreviewAndEditActivity.EXTRA_KEY_PHOTO);
	}

	/**
	 * 删除大图
	 */
	private void deletePics() {
		if (checkState()) {
			ArrayList<Integer> newIds = new ArrayList<Integer>(ids);
			// remove(int) drops the entry at that index, not an element equal to it. For example,
			// ids [7,3,9] with position 1 sends [7,9].
			newIds.remove(position);
			((BaseActivity) activity).showProgress(true);
			// A copy of the id list is changed and sent, so ids stays intact if the request fails
			// and a retry removes the same entry.
			eventSender.sendEvent(new RequestDeleteUserInfoWallsPhotoEvent(newIds));
		}
	}

	/**
	 * 设置头图
	 */
	private void setHeads() {
		LogUtils.e(TAG, "准备设置头像 -- ");
		if (checkState()) {
			LogUtils.e(TAG, "准备设置头像 -- ddd ");
			ArrayList<Integer> newIds = new ArrayList<Integer>(ids);
			newIds.remove(position);
			// The photo's id goes to the front of the list. For example, ids [7,3,9], position 1
			// and photo id 3 give [3,7,9].
			newIds.add(0, mPhoto.getId());
			((BaseActivity) activity).showProgress(true);
			eventSender.sendEvent(new RequestHeadUserInfoWallsPhotoEvent(newIds));
		}
	}

}
