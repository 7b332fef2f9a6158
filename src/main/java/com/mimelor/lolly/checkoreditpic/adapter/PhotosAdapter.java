/*
 * Builds every page of the photo pager up front and serves those same views to ViewPager, along
 * with an indicator icon for each page. create inflates one item view per Photo and wires its
 * close and unlock taps to an AdapterListener. It also sets pay-pane visibility and the icon from
 * the photo's pay state and price. The private constructor only keeps the two parallel arrays.
 */
package com.mimelor.lolly.checkoreditpic.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.lolly.views.CustomPhotoView;
import com.mimelor.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class PhotosAdapter extends PagerAdapter implements IconPagerAdapter {
    private View[] mViews;
    private int[] mIcons;

    public static PhotosAdapter create(Context context, boolean isSelf, List<Photo> photos, AdapterListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // views and icons always have one slot per photo, because getCount and getIconResId index
        // them in parallel.
        View[] views = new View[photos.size()];
        int[] icons = new int[photos.size()];
        for (int i = 0; i < photos.size(); i++) {
            View view = inflater.inflate(R.layout.item_photos, null);
            final CustomPhotoView cpvPhoto = (CustomPhotoView) view.findViewById(R.id.id_cpv_photo);
            View panePay = view.findViewById(R.id.id_pane_pay);
            TextView tvPrice = (TextView) view.findViewById(R.id.id_tv_price);
            TextView tvUnlock = (TextView) view.findViewById(R.id.id_tv_unlock);
            final Photo photo = photos.get(i);
            String url;
            // Falls back to the thumbnail when the full URL is null or empty.
            if (TextUtils.isEmpty(photo.getUrl())){
                url = UrlUtils.getResourceUrl(photo.getThumbnail());
            }else {
                url = UrlUtils.getResourceUrl(photo.getUrl());
            }
            // The second argument is true only for a photo that needs payment and is viewed by
            // someone other than its owner.
            cpvPhoto.setImageUrl(url, photo.needPay() && !isSelf);
            cpvPhoto.setFinishListener(new CustomPhotoView.FinishListener() {
                @Override
                public void finish() {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            });
            // The pay pane follows the same rule: it is visible only when payment is needed and
            // the viewer is not the owner.
            panePay.setVisibility(photo.needPay()&&!isSelf?View.VISIBLE : View.GONE);
            tvPrice.setText(photo.getPrice() + "");
            tvUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUnlock(photo);
                    }
                }
            });
            // The unlock button is hidden for the owner whatever the photo's price.
            tvUnlock.setVisibility(isSelf ? View.GONE : View.VISIBLE);
            views[i] = view;
            // The icon is chosen by price, not by pay state. A price of 0 gives the plain dot, and
            // any positive price gives the charge dot.
            if (photo.getPrice() > 0) {
                icons[i] = R.drawable.ic_indicator_charge;
            } else {
                icons[i] = R.drawable.ic_indicator;
            }
        }
        return new PhotosAdapter(views, icons);
    }

    private PhotosAdapter(View[] views, int[] icons) {
        mViews = views;
        mIcons = icons;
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
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Views are reused rather than created, so destroyItem must remove each one before it can
        // be added to a container again.
        container.addView(mViews[position]);
        return mViews[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews[position]);
    }

    public interface AdapterListener {
        /**
         * 图片解锁
         *
         * @param photo
         */
        void onUnlock(Photo photo);

        /**
         * 图片页面点击关闭事件
         */
        void onFinish();

    }
}
