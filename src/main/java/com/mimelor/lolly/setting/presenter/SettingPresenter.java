/*
 * Drives the settings view. It builds a SettingView showing the app version and display language,
 * requests initial data with EVENT_SETTING_INIT, and reacts to events on the shared sender. An
 * init-final event fills in the cache size. A clear-cache request shows a confirm dialog whose
 * confirm button shows progress and forwards the request to the service. Success and failure both
 * hide progress and re-read the image disk cache size. The activity must be a BaseActivity,
 * because several branches cast it.
 */
package com.mimelor.lolly.setting.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.setting.event.SettingInitFinalEvent;
import com.mimelor.lolly.setting.view.SettingView;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.util.DialogUtil;
import com.mimelor.sdk.imageload.ImageLoad;

public class SettingPresenter implements EventHandler{

    private static final String TAG = "SettingPresenter";
    protected EventSender eventSender;
    private SettingView mSettingView;
    protected Activity activity;

    public SettingPresenter(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        // initView runs first so that mSettingView is already set when any reply to the init event
        // reaches handleEvent.
        initView();
        // request the initial setting data
        eventSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Home.EVENT_SETTING_INIT));
    }

    private void initView() {
        mSettingView = new SettingView(activity, eventSender);
        mSettingView.setVersionName(ConstantUtils.getVersionName(activity));
        mSettingView.setLanguage(getSPLanguage());
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Home.EVENT_SETTING_INIT_FINAL: // 获取缓存大小
                // Any event with this id must be a SettingInitFinalEvent, or the cast throws
                // ClassCastException.
                setToInitData((SettingInitFinalEvent) event);
                break;
            case EventFactory.Home.EVENT_CLEAR_CACHE_SUCCESS://清除缓存成功
                ((BaseActivity)activity).dismissProgress();
                mSettingView.setCacheSize(ImageLoad.getDiskCacheSize(activity));
                break;
            case EventFactory.Home.EVENT_CLEAR_CACHE_FAIL://清除缓存失败
                ((BaseActivity)activity).dismissProgress();
                // Failure is handled like success: the size is re-read from disk, so the view
                // shows what is actually left after a partial clear.
                mSettingView.setCacheSize(ImageLoad.getDiskCacheSize(activity));
                break;
            case EventFactory.Home.EVENT_REQUEST_CLEAR_IMG: // ask before clearing the cache
                DialogUtil.showCommonDialog((BaseActivity)activity, R.string.is_clear_cache, new DialogUtil.DialogSureAndCancelListener() {
                    @Override
                    public void sure() {
                        ((BaseActivity)activity).showProgress(true);
                        eventSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Home.EVENT_REQUEST_CLEAR_IMG_TO_SERVICE));
                    }

                    @Override
                    public void cancel() {
                    }
                });
                break;
        }
    }
    private void setToInitData(SettingInitFinalEvent event) {
		// A null or empty size leaves the view's current value unchanged.
		if (event.getCacheSize() != null && !TextUtils.isEmpty(event.getCacheSize())) {
            mSettingView.setCacheSize(event.getCacheSize());
        }
    }
    
    /**
     * If no language is stored, the app's current language is used. Its index in language_list
     * picks the label at the same index in language_text_list; for example, a match at index 2
     * returns text_items[2]. No match falls back to index 0, so language_text_list must be at
     * least as long as language_list.
     */
    private String getSPLanguage(){
    	String sp_language = MyApplication.getInstance().getAppSharedPreferences().getString("language", "");
		if(TextUtils.isEmpty(sp_language)){
			sp_language = MyApplication.getInstance().getAppLanguage();
		}
		
		String[] items = activity.getResources().getStringArray(R.array.language_list);
		int pos = 0;
		for(int i=0;i<items.length;i++){
			if(items[i].equals(sp_language)){
				pos = i;
				break;
			}
		}
		
		String[] text_items = activity.getResources().getStringArray(R.array.language_text_list);
		
		return text_items[pos];
    }
}
