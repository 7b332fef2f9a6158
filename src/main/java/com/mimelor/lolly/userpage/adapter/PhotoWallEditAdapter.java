/*
 * Lays out the photo-wall editing grid as up to nine square cells, one per photo, plus a trailing
 * add cell while there are fewer than nine photos. The constructor fixes the cell width from the
 * available width, the column count and the gap, and onCreateViewHolder reuses that width as each
 * cell's height. Binding marks the first photo as the portrait and priced photos as paid, and
 * shows an add icon in the extra cell. Every cell click reports only its adapter position to the
 * optional listener.
 */
package com.mimelor.lolly.userpage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.sdk.imageload.ImageLoad;

import java.util.List;

public class PhotoWallEditAdapter extends RecyclerView.Adapter<PhotoWallEditAdapter.ViewHolder> {
    List<Photo> mPhotos;
    Context mContext;
    int mItemWidth;
    OnItemClickListener mListener;

    public PhotoWallEditAdapter(Context context, List<Photo> photos, int realWidth, int numColumn, int space) {
        this.mContext = context;
        this.mPhotos = photos;
        // Subtracts the gaps between columns and splits the rest evenly with integer division, so
        // a width of 330 with 3 columns and a gap of 15 gives (330 - 30) / 3 = 100.
        mItemWidth = (realWidth - (numColumn - 1) * space) / numColumn;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_edit_photo_wall, parent, false);
        v.getLayoutParams().height = mItemWidth;
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions past the end of the photo list belong to the add cell, which is bound with -1.
        if (position < mPhotos.size()) {
            holder.bindData(position);
        } else {
            holder.bindData(-1);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // For the add cell this position equals mPhotos.size(), one past the last
                    // photo.
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Three photos give four items, the fourth being the add cell. Nine or more photos give
        // exactly nine items and no add cell, so photos past the ninth are not shown.
        return mPhotos.size() < 9 ? mPhotos.size() + 1 : 9;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        View vBorder;
        TextView tvTag;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.id_iv_photo);
            vBorder = itemView.findViewById(R.id.id_v_border);
            tvTag = itemView.findViewById(R.id.id_tv_tag);
        }

        public void bindData(int position) {
            if (position != -1) {
                Photo photo = mPhotos.get(position);
                ImageLoad.displayRoundImg(ivPhoto, UrlUtils.getResourceUrl(photo.getThumbnail()), ScreenUtil.dip2px(mContext,5f),
                        R.mipmap.edit_profile_photo_default,true);
                // Views are recycled, so visibility is reset here before the branches below may
                // hide the border and tag again.
                vBorder.setVisibility(View.VISIBLE);
                tvTag.setVisibility(View.VISIBLE);
                if (position == 0) {
                    vBorder.setBackgroundResource(R.drawable.border_portrait);
                    tvTag.setBackgroundResource(R.drawable.bg_tag_portrait);
                    tvTag.setText(R.string.portrait);
                } else {
                    if (photo.getPrice() > 0) {
                        vBorder.setBackgroundResource(R.drawable.border_pay);
                        tvTag.setBackgroundResource(R.drawable.bg_tag_pay);
                        tvTag.setText(R.string.pay);
                    } else {
                        vBorder.setVisibility(View.GONE);
                        tvTag.setVisibility(View.GONE);
                    }
                }
            } else {
                ivPhoto.setImageResource(R.drawable.ic_btn_add);
                vBorder.setVisibility(View.GONE);
                tvTag.setVisibility(View.GONE);
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
