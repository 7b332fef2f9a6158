/*
 * Runs a swipeable photo pager with an icon page indicator and passes photo taps and unlock
 * requests to a listener. The constructor finds both views in the Activity and records the
 * selected page through the indicator. Each bindData call builds a new adapter through
 * PhotoWallAdapter.create and moves back to the last selected page.
 */
package com.mimelor.lolly.userpage.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.adapter.PhotoWallAdapter;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.userpage.model.UserInfo;
import com.mimelor.viewpagerindicator.IconPageIndicator;

import java.util.List;

public class PhotoWallView {
    public interface PhotoWallViewListener {
        void onClick(Photo photo);

        void onUnlock(Photo photo);
    }

    private ViewPager vpPhotoWall;

    private PhotoWallViewListener mListener;
    private IconPageIndicator mIndicator;

    private Activity mContext;

    /**
     * Holds the page the user last selected, kept across bindData calls so that rebinding stays on
     * the same photo.
     */
    private int mCurrentPosition = 0;

    public PhotoWallView(Activity context, PhotoWallViewListener listener) {
        this.mContext = context;
        vpPhotoWall = (ViewPager) context.findViewById(R.id.id_vp_photo_wall);
        mIndicator = (IconPageIndicator) context.findViewById(R.id.id_ipi_photo_wall);
        // Only onPageSelected does anything: it records the position for the next bindData.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mListener = listener;
    }

    public void bindData(UserInfo userInfo, List<Photo> photoList) {
        PhotoWallAdapter adapter = PhotoWallAdapter.create(mContext, userInfo, photoList, new PhotoWallAdapter.AdapterListener() {
            @Override
            public void onClick(Photo photo) {
                if (mListener != null) {
                    mListener.onClick(photo);
                }
            }

            @Override
            public void onUnlock(Photo photo) {
                if (mListener != null) {
                    mListener.onUnlock(photo);
                }
            }
        });
        // The adapter is set first, then the indicator is linked to the pager and refreshed for
        // the new set of pages.
        vpPhotoWall.setAdapter(adapter);
        mIndicator.setViewPager(vpPhotoWall);
        // Returns to the remembered page. If the new list is shorter, ViewPager clamps the index
        // to its last page.
        vpPhotoWall.setCurrentItem(mCurrentPosition, true);
        mIndicator.notifyDataSetChanged();
        // The indicator is hidden for zero or one photo, when there is nothing to page through,
        // and shown for two or more.
        if (photoList == null || photoList.size() == 0 || photoList.size() == 1) {
            mIndicator.setVisibility(View.GONE);
        } else {
            mIndicator.setVisibility(View.VISIBLE);
        }
    }
}
