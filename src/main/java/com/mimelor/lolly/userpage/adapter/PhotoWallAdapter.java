/*
 * Shows a user's photos as pager pages, each with its own page-indicator icon. The static create
 * method inflates and fills every page view up front, one per photo. It stores the views and their
 * icon ids in two parallel arrays, and the pager then only attaches and detaches those same views.
 * Whether the page's user is the logged-in user decides if the pay pane and unlock button appear.
 * Clicks on a photo or on its unlock button go to the caller's AdapterListener, which may be null.
 */
package com.mimelor.lolly.userpage.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.userpage.model.UserInfo;
import com.mimelor.lolly.util.IntegerUtil;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.sdk.imageload.ImageLoad;
import com.mimelor.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class PhotoWallAdapter extends PagerAdapter implements IconPagerAdapter {

    /**
     * Index i of both arrays belongs to photo i of the list given to create, and both arrays have
     * that list's length.
     */
    private View[] mViews;
    private int[] mIcons;

    public static PhotoWallAdapter create(Context context, UserInfo user, final List<Photo> photos, final AdapterListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View[] views = new View[photos.size()];
        int[] icons = new int[photos.size()];
        // True when the page's user id equals the logged-in account's id after IntegerUtil.format;
        // the owner sees no pay pane and no unlock button.
        boolean isSelf = user.getUid() == IntegerUtil.format(AccountSdk.getInstance().getLoginUser().getUserId());
        for (int i = 0; i < photos.size(); i++) {
            View v = inflater.inflate(R.layout.item_photo_wall, null);
            ImageView ivPhoto = v.findViewById(R.id.id_iv_photo);
            View panePay = v.findViewById(R.id.id_pane_pay);
            TextView tvPrice = v.findViewById(R.id.id_tv_price);
            TextView tvUnlock = v.findViewById(R.id.id_tv_unlock);
            final Photo photo = photos.get(i);
            // The last argument is true only when the photo needs pay and the viewer is not the
            // owner, which is the same test that shows the pay pane below.
            ImageLoad.displayImg(ivPhoto, UrlUtils.getResourceUrl(photo.getThumbnail()), R.mipmap.poster_photo_default,photo.needPay()&& !isSelf);
            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {listener.onClick(photo);
                    }
                }
            });

            panePay.setVisibility(photo.needPay()&& !isSelf ? View.VISIBLE : View.GONE);
            tvPrice.setText("" + photo.getPrice());
            tvUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {listener.onUnlock(photo);
                    }
                }
            });
            // This depends only on ownership, not on needPay.
            tvUnlock.setVisibility(isSelf? View.GONE : View.VISIBLE);

            views[i] = v;
            // The icon tests the price rather than needPay, so a price of 5 gives
            // ic_indicator_charge and a price of 0 gives ic_indicator.
            if (photo.getPrice() > 0) {
                icons[i] = R.drawable.ic_indicator_charge;
            } else {
                icons[i] = R.drawable.ic_indicator;
            }
        }

        return new PhotoWallAdapter(views, icons);
    }

    private PhotoWallAdapter(View[] views, int[] icons) {
        super();
        this.mViews = views;
        this.mIcons = icons;
    }

    @Override
    public int getIconResId(int index) {
        return mIcons[index];
    }

    @Override
    public int getCount() {
        return mViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the prebuilt view for this position and returns that same view as the page key, so
        // isViewFromObject can compare by identity.
        container.addView(mViews[position]);
        return mViews[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews[position]);
    }

    public interface AdapterListener {
        public void onClick(Photo photo);

        public void onUnlock(Photo photo);
    }
}
