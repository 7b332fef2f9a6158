/*
 * Tracks the app's live activities through lifecycle callbacks and keeps a foreground/background
 * flag. init must run first: it registers the callbacks and creates the list and handler, which
 * are null until then. Created activities are appended and destroyed ones removed, so the list is
 * in creation order. Resuming a non-splash activity cancels the pending event flush, marks the app
 * as in the foreground, and spends any stored login key on one chat-token request. Pausing one
 * marks the app as in the background and schedules the flush.
 */
package com.mimelor.lolly.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.home.activity.SplashActivity;
import com.mimelor.lolly.user.service.UserService;
import com.mimelor.lolly.video.VideoActivity;
import com.mimelor.recordupload.BaseEvent;
import com.mimelor.rongcloud.RongCloudService;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifeUtils implements Application.ActivityLifecycleCallbacks {
	private final static  String  TAG="ActivityLifeUtils";
	private List<Activity> activities;
	private Handler mHandler;
	private boolean isBackground = true;
	    /**
	     * The same instance is posted on pause and removed on resume, so removeCallbacks can
	     * cancel an earlier post.
	     */
	    Runnable backRunnable=new Runnable() {
         @Override
         public void run() {
			 BaseEvent.obtain().flush();
         }
     };
	private ActivityLifeUtils() {
	}


	public static ActivityLifeUtils getInstance() {
		return InnerClass.M_ACTIVITY_LIFE_UTILS;
	}

	public void init(Application application) {
		application.registerActivityLifecycleCallbacks(this);
		activities=new ArrayList<Activity>();
		// Handler() binds to the calling thread's Looper, so init has to be called on a thread
		// that has one, normally the main thread.
		mHandler=new Handler();
	}
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activities.add(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		LogUtils.i(TAG,"------app回到前台-----activity:" + activity.getLocalClassName());
		// The splash screen is matched by substring of its class name, so any activity whose local
		// name contains it is ignored here and in onActivityPaused.
		if(!activity.getLocalClassName().contains(SplashActivity.class.getSimpleName()))
		{
			mHandler.removeCallbacks(backRunnable);
			isBackground = false;
			if (!TextUtils.isEmpty(UserService.getUserService().loginKey)) {
				UserService.getUserService().getTokenByLoginKey(
						UserService.getUserService().loginKey,
						new RongCloudService.RongConnectListener() {
							@Override
							public void onSuccess(String userid) {
								Log.e("ActivityLifeUtils",
										"getTokenByLoginKey onSuccess" + userid);
								// Only success is forwarded to the single registered listener;
								// failures and bad tokens are just logged.
								if (mConnectRongListener != null)
									mConnectRongListener.success();
							}

							@Override
							public void onFail(
									RongIMClient.ErrorCode errorCode) {
								Log.e("ActivityLifeUtils",
										"getTokenByLoginKey onFail" + errorCode);
							}

							@Override
							public void onTokenIncorrect() {
								Log.e("ActivityLifeUtils",
										"getTokenByLoginKey onTokenIncorrect");
							}
						});
				// The key is cleared as soon as the request starts and does not wait for its
				// result, so each stored key triggers one token request however often activities
				// resume.
				UserService.getUserService().loginKey = null;
			}
		}

	}

	@Override
	public void onActivityPaused(final Activity activity) {
		if(!activity.getLocalClassName().contains(SplashActivity.class.getSimpleName())){
			// flush pending events unless another activity resumes within 3 seconds
			mHandler.postDelayed(backRunnable, 1000*3);
			// The flag flips at once while the flush waits. Moving from A to B runs A's pause
			// before B's resume, so it goes true then false.
			isBackground = true;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

		if(activities==null&&activities.isEmpty())
			return;
		if(activities.contains(activity))
			activities.remove(activity);

	}

	/**
	 * This scans the whole list, so a VideoActivity anywhere in the stack counts, not only the top
	 * one.
	 */
	public boolean isHasVideoActivity(){
		if(activities.size()>0){
			int size=activities.size();
			for(int i=0;i<size;i++){
				if(activities.get(i) instanceof VideoActivity){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Only the most recently created live activity is inspected. The result is true only when
	 * cls's simple name starts with "HomeActivity" and that activity is a HomeActivity; any other
	 * cls gives false.
	 */
	public boolean isInTargeActivity(Class<?> cls){
		if(activities.size()>0){
			int size=activities.size();
			Log.e(TAG,"最上边的act ： "+activities.get(size-1).getClass().getSimpleName());
			if(cls.getSimpleName().startsWith("HomeActivity")&&activities.get(size-1) instanceof HomeActivity){
				return true;
			}
		}
		return false;
	}
	public boolean isBackground() {
		return isBackground;
	}

	public void setBackground(boolean background) {
		isBackground = background;
	}

	/**
	 * Holder idiom: the singleton is built on the first getInstance call, and the JVM's class
	 * initialisation makes that thread-safe.
	 */
	private static class InnerClass {
		private static final ActivityLifeUtils M_ACTIVITY_LIFE_UTILS = new ActivityLifeUtils();
	}

	/**
	 * A single listener slot; each setConnectRongListener call replaces the previous one.
	 */
	private ConnectRongListener mConnectRongListener;

	public void setConnectRongListener(ConnectRongListener listener) {
		mConnectRongListener = listener;
	}

	public interface ConnectRongListener {
		void success();
	}
}
