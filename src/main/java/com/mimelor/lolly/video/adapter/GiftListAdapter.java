/*
 * Fills a RecyclerView list of gifts on top of MultiBaseAdapter. createHolder inflates one
 * item_giftlist row and keeps its icon and text views in a GiftViewholder. bindData then fills
 * that holder from the GiftBean at the same position in the inherited datas list. Each row shows
 * the gift icon, loaded from the gift resource path through UrlUtils and ImageLoad, and the gift
 * price as text.
 */
package com.mimelor.lolly.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.lolly.video.jsonbean.GiftBean;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.sdk.imageload.ImageLoad;

public class GiftListAdapter extends MultiBaseAdapter<GiftBean,GiftListAdapter.GiftViewholder> {


    private static final String TAG = "GiftListAdapter";
    private LayoutInflater mLayoutInflater;

    public GiftListAdapter(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindData(GiftViewholder holder, int position) {

        // position must be a valid index into datas, or get throws.
        GiftBean mGiftBean = datas.get(position);
        LogUtils.e(TAG,"礼物的 pic："+ mGiftBean.getGiftPic()+",res:"+mGiftBean.getGiftRes());
        // The icon comes from getGiftRes, not getGiftPic; the line above logs both values.
        ImageLoad.displayImg(holder.im_gift_icon, UrlUtils.getResourceUrl(mGiftBean.getGiftRes()));
        holder.tv_gift_count.setText(String.valueOf(mGiftBean.getGiftPrice()));

    }

    @Override
    public GiftViewholder createHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the row layout's params without adding
        // the view, because RecyclerView attaches rows itself.
        return new GiftViewholder(mLayoutInflater.inflate(R.layout.item_giftlist,parent,false));
    }

    /**
     * Keeps the view lookups made once per inflated row, so bindData does not call findViewById on
     * every bind.
     */
    static  class GiftViewholder extends RecyclerView.ViewHolder{

        private   TextView tv_gift_count;
        private   ImageView im_gift_icon;

        public GiftViewholder(View itemView) {
            super(itemView);
            tv_gift_count = (TextView) itemView.findViewById(R.id.tv_gift_count);
            im_gift_icon = (ImageView) itemView.findViewById(R.id.im_gift_icon);
        }

    }
}
