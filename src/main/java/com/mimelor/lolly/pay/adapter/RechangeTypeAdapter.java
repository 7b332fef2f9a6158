/*
 * Shows one row per payment channel code string, choosing an icon and a label for each code it
 * recognises. The codes "1", "4" and "5" each map to a fixed drawable and string resource. The
 * rows come from MultiBaseAdapter's datas list.
 */
package com.mimelor.lolly.pay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;

public class RechangeTypeAdapter extends MultiBaseAdapter<String, RechangeTypeAdapter.RechangeTypeViewHolder> {

    public RechangeTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(RechangeTypeViewHolder viewHolder, int position) {
        String channel = datas.get(position);
        // The null check comes before equals, so a null entry does not throw. A null or
        // unrecognised code sets neither the image nor the text, so the row keeps whatever the
        // layout or an earlier bind left in those views.
        if (channel != null && channel.equals("1")){
            viewHolder.mImRechangeType.setImageResource(R.drawable.recharge_google_default);
            viewHolder.mTvRechangeText.setText(R.string.google_pay);
        }else if (channel != null && channel.equals("4")){
            viewHolder.mImRechangeType.setImageResource(R.drawable.recharge_other_default);
            viewHolder.mTvRechangeText.setText(R.string.gpay_pay);
        }else if (channel != null && channel.equals("5")){
            viewHolder.mImRechangeType.setImageResource(R.drawable.recharge_paypal);
            viewHolder.mTvRechangeText.setText(R.string.paypal_pay);
        }
    }

    @Override
    public RechangeTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rechange_type, parent, false);
        return new RechangeTypeViewHolder(view);
    }

    //----------------------------------------Viewholder---------------------------------------
    static class RechangeTypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImRechangeType;
        private TextView mTvRechangeText;

        /**
         * The views are looked up once per holder and reused on every bind.
         */
        public RechangeTypeViewHolder(View itemView) {
            super(itemView);
            mImRechangeType = (ImageView) itemView.findViewById(R.id.im_rechange_type);
            mTvRechangeText = (TextView) itemView.findViewById(R.id.tv_rechange_text);
        }
    }
}
