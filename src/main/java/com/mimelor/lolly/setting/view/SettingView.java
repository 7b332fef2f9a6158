/*
 * Binds the settings screen to actions. The constructor finds the text rows and click targets in
 * the activity's window, the set methods show text the caller supplies, and onClick sends the
 * clear-cache request, opens the language dialog, or logs out. It keeps the activity so it can
 * finish it and start other screens.
 */
package com.mimelor.lolly.setting.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.util.DialogUtil;
import com.mimelor.lolly.util.LanguageUtil;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.rongcloud.RongCloudService;
import com.zenlenix.account.AccountSdk;

/**
 * The settings rows in the activity layout: image cache (tap asks to clear it, event 1565),
 * language, version and logout.
 */
public class SettingView implements View.OnClickListener {

    private Activity activity;
    private EventSender eventSender;
    private TextView tvCacheSize;
    private TextView tvLanguage;
    private TextView tvVersion;

    public SettingView(Activity activity, EventSender eventSender) {
        this.activity = activity;
        this.eventSender = eventSender;
        // Views are found through the decor view, so the activity must already have set its
        // content view; otherwise the lookups return null and setOnClickListener throws.
        View rootView = activity.getWindow().getDecorView();
        tvCacheSize = rootView.findViewById(R.id.tv_setting_cache);
        tvLanguage = rootView.findViewById(R.id.tv_setting_language);
        tvVersion = rootView.findViewById(R.id.tv_setting_version);
        rootView.findViewById(R.id.im_back).setOnClickListener(this);
        rootView.findViewById(R.id.rl_setting_cache).setOnClickListener(this);
        rootView.findViewById(R.id.rl_setting_language).setOnClickListener(this);
        rootView.findViewById(R.id.tv_setting_logout).setOnClickListener(this);
    }

    public void setCacheSize(String cacheSize) {
        // The text is shown exactly as passed, such as the string carried by
        // SettingInitFinalEvent.
        tvCacheSize.setText(cacheSize);
    }

    public void setLanguage(String language) {
        tvLanguage.setText(language);
    }

    public void setVersionName(String versionName) {
        tvVersion.setText(versionName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                activity.finish();
                break;
            case R.id.rl_setting_cache:
                // This only asks for the clear. The size row stays unchanged until someone calls
                // setCacheSize again.
                eventSender.sendEvent(EventFactory.simple(EventFactory.Home.EVENT_REQUEST_CLEAR_IMG));
                break;
            case R.id.rl_setting_language:
                // The dialog is given the current app language; the switch and the home restart
                // run only from its callback once a tag is picked.
                DialogUtil.showSwitchLanguageDialog(activity, MyApplication.getInstance().getAppLanguage(),
                        new DialogUtil.SwitchLanguageCallback() {
                            @Override
                            public void onSwitch(String tag) {
                                LanguageUtil.switchLanguage(activity, tag);
                                // Home is singleTask: this closes the screens above it and it
                                // rebuilds itself in the new language.
                                StartActivityUtil.startHomeActivity(activity, true);
                            }
                        });
                break;
            case R.id.tv_setting_logout:
                // Logs out of the account first, then the messaging service, then opens login.
                // Finishing this screen keeps back from returning to settings.
                AccountSdk.getInstance().logout();
                RongCloudService.getRongCloudService().logout();
                StartActivityUtil.startLoginActivity(activity);
                activity.finish();
                break;
        }
    }
}
