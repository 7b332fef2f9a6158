/*
 * Builds an auto-sliding banner pager that loops endlessly. The constructor inflates the layout
 * and sends a banner list request; bindData later receives the list, pads it with a copy of the
 * last item in front and of the first at the end, and sets the adapter. A Runnable posted on the
 * handler advances the page every slipInterval; it is stopped on window detach and restarted on
 * attach. When scrolling settles on a padding copy, the pager jumps without animation to the
 * matching real page, which makes the wrap look seamless.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.adapter.BannerAdapterFactory;
import com.mimelor.lolly.home.jsonbean.Banner;
import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.lolly.views.XCircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class BannerView {

    private Activity context;
    private ViewPager vpAd;
    private XCircleIndicator indicator;
    /**
     * Delay between automatic slides in milliseconds, 5000; static, so shared by every banner.
     */
    public static long slipInterval = 5 * 1000;
    /**
     * Static and shared by all instances; this class only clears it on finger lift, and the slider
     * skips a step while it is true.
     */
    public static boolean isTouching = false;
    public RelativeLayout rllytAd;
    private List<Banner> bannerList = new ArrayList<>();
    /**
     * False while a touch-driven scroll is running, so the slider does not fight the user's drag.
     */
    private boolean vpIsIdle = true;

    public BannerView(Activity context, EventSender eventSender) {
        this.context = context;
        initView();
        eventSender.sendEvent(EventFactory.simple(EventFactory.Home.EVENT_REQUEST_BANNER_LIST));
    }

    protected void initView() {
        rllytAd = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.fragment_home_host_banner, null);
        vpAd = (ViewPager) rllytAd.findViewById(R.id.vp_banner);
        indicator= (XCircleIndicator) rllytAd.findViewById(R.id.xCircleIndicator);
        // Removing before posting keeps at most one pending slide when the view is attached again.
        rllytAd.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.removeCallbacks(adSliper);
                if (!bannerList.isEmpty()) handler.postDelayed(adSliper, slipInterval);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(adSliper);
            }
        });
    }

    /**
     * Used only to post and cancel adSliper; messages are ignored. Field initializers run before
     * the constructor body, so it already exists when initView runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    /**
     * Moves one page forward, or back to position 0 from the last, then always posts itself again,
     * so it keeps running until removeCallbacks is called.
     */
    private Runnable adSliper = new Runnable() {
        @Override
        public void run() {
            if (vpAd!=null&&!isTouching&&vpIsIdle) {
                int currentItem = vpAd.getCurrentItem();
                if (currentItem<bannerList.size()-1){
                    vpAd.setCurrentItem(currentItem + 1);
                }else{
                    vpAd.setCurrentItem(0);
                }
            }
            handler.postDelayed(this, slipInterval);
        }
    };

    public void bindData(List<Banner> data) {
        bannerList.clear();
        bannerList.addAll(data);
        if (bannerList.size() >0 ) {
            int width = ScreenUtil.getScreenWidth();
            // Banner height is a third of the screen width, for example 1080 wide gives 360 high.
            int height = width / 3;
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(width, height);
            vpAd.setLayoutParams(rParams);
        }
        if (bannerList.size() > 1) {
            // For [A, B, C] this gives [C, A, B, C, A]; after the insert, index 1 holds the old
            // first item A.
            bannerList.add(0, bannerList.get(bannerList.size() - 1));
            bannerList.add(bannerList.get(1));
        }
        vpAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) isTouching = false;
                // Returning false lets the pager still handle the touch.
                return false;
            }
        });
        vpAd.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (isTouching) vpIsIdle = false;
            }

            @Override
            public void onPageSelected(int position) {
                // Padding copies at both ends do not move the indicator.
                if (position == 0 || position == vpAd.getAdapter().getCount() - 1) {
                    return;
                }
                indicator.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int curr = vpAd.getCurrentItem();
                    // With the five-item padded list, lastReal is 3: settling on 0 jumps to 3 (C),
                    // settling on 4 jumps to 1 (A).
                    int lastReal = vpAd.getAdapter().getCount() - 2;
                    if (curr == 0) {
                        vpAd.setCurrentItem(lastReal, false);
                    } else if (curr > lastReal) {
                        vpAd.setCurrentItem(1, false);
                    }
                    vpIsIdle = true;
                }
            }
        });

        if (bannerList.size()==1){
            indicator.setVisibility(View.GONE);
        }else{
            int currentPage=0;
            // The count passed here includes the two padding copies.
            indicator.initData(bannerList.size(),0, true);
            indicator.setCurrentPage(currentPage);
        }

        vpAd.setAdapter(BannerAdapterFactory.obtainPagerAdapter(context, bannerList));
        // Starts on the first real item, not the front padding copy.
        if (bannerList.size() > 1) vpAd.setCurrentItem(1);
        handler.removeCallbacks(adSliper);
        handler.postDelayed(adSliper, slipInterval);

    }

    public View getBanner() {
        return rllytAd;
    }
}
