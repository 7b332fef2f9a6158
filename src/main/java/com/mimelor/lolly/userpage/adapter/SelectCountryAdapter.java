/*
 * Lists countries as rows that show each country's name and dial code. Row views are inflated in
 * createHolder and filled in bindData, using the datas list and mContext held by the
 * MultiBaseAdapter superclass.
 */
package com.mimelor.lolly.userpage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.model.SortCountryBean;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;

public class SelectCountryAdapter extends MultiBaseAdapter<SortCountryBean, SelectCountryAdapter.SelectCountrtViewHolder> {
    public SelectCountryAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(SelectCountrtViewHolder viewHolder, int position) {
        // The position indexes straight into datas, so it must be below the list's size.
        SortCountryBean sortCountryBean = datas.get(position);
        viewHolder.mTvCountryName.setText(sortCountryBean.getName());
        viewHolder.mTvCountrtNumber.setText(sortCountryBean.getDial_code());
    }

    @Override
    public SelectCountrtViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent so layout params apply, but without attaching, since
        // RecyclerView does the attaching itself.
        return new SelectCountrtViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_selectcountry, parent, false));
    }

    static class SelectCountrtViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvCountryName;
        private TextView mTvCountrtNumber;

        public SelectCountrtViewHolder(View itemView) {
            super(itemView);
            mTvCountryName = itemView.findViewById(R.id.tv_country_name);
            mTvCountrtNumber = itemView.findViewById(R.id.tv_country_number);
        }
    }
}
