/*
 * Builds a home banner image sized to the full screen width and one third of that in height, and
 * opens a web page when it is tapped.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.lolly.util.StartActivityUtil;

/**
 * Desc: 首页单张Banner
 */

public class SinglePicBannerView {
    private Activity context;
    private ImageView ivBanner;

    public SinglePicBannerView(Activity context) {
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with a null parent gives no layout params, hence the explicit params below; on
        // a screen 1080 pixels wide the banner is 1080 by 360.
        ivBanner = (ImageView) LayoutInflater.from(context).inflate(R.layout.fragment_home_host_single_banner, null);
        int bannerH = ScreenUtil.getScreenWidth() / 3;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(), bannerH);
        ivBanner.setLayoutParams(params);
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens if the URL is missing or empty. Otherwise the app language is
                // added as lg, after "?" or "&" depending on whether the URL already has a query,
                // so "page" becomes "page?lg=xx".
                String weekStarUrl = UrlManager.getUrl("static_html5_convention");
                if (!TextUtils.isEmpty(weekStarUrl)) {
                    if (!weekStarUrl.contains("?")) weekStarUrl += "?";
                    else weekStarUrl += "&";
                    weekStarUrl += "lg=" + MyApplication.getInstance().getAppLanguage();
                    StartActivityUtil.startWebViewActivity(context, weekStarUrl);
                }
            }
        });
    }

    /**
     * The banner is never attached here; callers add it to their own layout.
     */
    public ImageView getIvBanner() {
        return ivBanner;
    }
}
