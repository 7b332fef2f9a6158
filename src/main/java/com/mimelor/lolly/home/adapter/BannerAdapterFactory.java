/*
 * Turns a list of Banner into a BannerPagerAdapter with one full-size ImageView per banner, kept
 * in list order. Each view loads its picture from a network URL or a local resource depending on
 * the banner type. On touch-down it sets the static BannerView.isTouching flag. On click it opens
 * a web page or the recharge screen by link type, then reports that link type to MainPageMonitor.
 */
package com.mimelor.lolly.home.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.home.jsonbean.Banner;
import com.mimelor.lolly.home.view.BannerView;
import com.mimelor.lolly.monitor.MainPageMonitor;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.sdk.imageload.ImageLoad;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapterFactory {
    private static final String TAG = BannerAdapterFactory.class.getName();

    public static BannerPagerAdapter obtainPagerAdapter(Context context, List<Banner> bannerList) {
        List<View> views = getBannerViews(context, bannerList);
        return new BannerPagerAdapter(views);
    }

    private static List<View> getBannerViews(final Context context, List<Banner> compaigns) {
        List<View> views = new ArrayList<>();
        // The view at index i comes from banner i, so page order follows the list; an empty list
        // yields an adapter with no pages.
        for (int i = 0; i < compaigns.size(); i++) {
            final Banner compaign = compaigns.get(i);
            View view = getBannerView(context, compaign);
            views.add(view);
        }
        return views;
    }

    private static View getBannerView(final Context context, final Banner banner) {
        ImageView view = new ImageView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // FIT_XY stretches the picture to fill the view without keeping its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(lp);
        // A banner whose type is neither network nor local gets no image at all.
        if (banner.getType() == Banner.TYPE_NETWORK) {
            ImageLoad.displayImg(view, banner.getPicUrl(), 0);
        } else if (banner.getType() == Banner.TYPE_LOCAL) {
            view.setBackgroundResource(banner.getPicRes());
        }
        // Returning false leaves the touch unconsumed, so the click listener below still fires.
        // The flag is only set true here; nothing in this class clears it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                   BannerView.isTouching = true;
                }
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (banner.getLinkType() == Banner.TYPE_LINK_H5) {
                    // The web page opens with the title taken from R.string.lolly_terms, whatever
                    // the banner is.
                    StartActivityUtil.startWebViewActivity(context, banner.getLinkH5Url(),
                            context.getResources().getString(R.string.lolly_terms));
                }else if (banner.getLinkType() == Banner.TYPE_LINK_RECHARGE){
                    StartActivityUtil.startRechangeChannelActivity(context);
                }
                // The monitor is notified on every click, including link types that open nothing.
                MainPageMonitor.obtainMonitor().banner(banner.getLinkType());
            }
        });
        return view;
    }

}
