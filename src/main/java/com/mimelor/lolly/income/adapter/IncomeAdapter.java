/*
 * Feeds an expandable list of daily income, where each IncomeBean is one group row showing a date
 * and a combined income figure, and each group has exactly one child row showing the time, photo
 * and gift parts. Rows are added only through addData, which notifies the list. clearList empties
 * the list without notifying, so the screen changes only at the next notify. The open or closed
 * look of a group comes from the bean's isOpen flag, not from the isExpanded argument.
 */
package com.mimelor.lolly.income.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.income.model.IncomeBean;
import com.mimelor.lolly.util.ConstantUtils;

import java.util.ArrayList;

/**
 * 文件描述：收益列表数据适配器
 */

public class IncomeAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private ArrayList<IncomeBean> mIncomeBeans;

    public IncomeAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        mIncomeBeans = new ArrayList<>();
    }

    public void clearList() {
        mIncomeBeans.clear();
    }

    //添加数据
    public void addData(ArrayList<IncomeBean> datas) {
        // addAll throws a NullPointerException for a null list.
        mIncomeBeans.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mIncomeBeans == null ? 0 : mIncomeBeans.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every group has one child, although getChild returns null; the child view reads its
        // values from the group's bean.
        return 1;
    }

    @Override
    public IncomeBean getGroup(int i) {
        if (mIncomeBeans == null || mIncomeBeans.size() == 0 || i >= mIncomeBeans.size()) {
            return null;
        }
        return mIncomeBeans.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
        // Ids come from positions, with group 2 child 0 giving 62, so they change when rows shift,
        // matching hasStableIds returning false.
        return i * 31;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i * 31 + i1 * 57;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        IncomeBean incomeBean = mIncomeBeans.get(groupPosition);
        ParentViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_income_parent,parent,false);
            holder = new ParentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }

        //分割线
        if(incomeBean.isOpen()) {//打开
            holder.vLine.setVisibility(View.GONE);
        }else if(!incomeBean.isOpen() && groupPosition == getGroupCount() -1){//关闭
            holder.vLine.setVisibility(View.GONE);
        }else{
            holder.vLine.setVisibility(View.VISIBLE);
        }

        // The arrow's selected state follows the bean's isOpen flag.
        holder.mImClose.setSelected(incomeBean.isOpen());//展开关闭状体

        // The time, photo and gift values are combined with + and then formatted by
        // showCommonMoney before being put into the income_number text.
        holder.mTvIncome.setText(String.format(mContext.getResources().getString(R.string.income_number),
                ConstantUtils.showCommonMoney(String.valueOf(incomeBean.getTiemIncome()+incomeBean.getPhotoIncome()+incomeBean.getGiftIncome())))
                );
        holder.mTvDate.setText(getTimes(incomeBean.getDay()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // There is no child data of its own, so the child row reads the group's bean.
        IncomeBean incomeBean = mIncomeBeans.get(groupPosition);
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_income_child,parent,false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.mTvHourIncome.setText(ConstantUtils.showCommonMoney(String.valueOf(incomeBean.getTiemIncome())));
        holder.mTvImgIncome.setText(ConstantUtils.showCommonMoney(String.valueOf(incomeBean.getPhotoIncome())));
        holder.mTvGiftIncome.setText(ConstantUtils.showCommonMoney(String.valueOf(incomeBean.getGiftIncome())));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows cannot be selected.
        return false;
    }

    /**
     * Stored as the view's tag, so a recycled convertView skips the findViewById lookups.
     */
    public static class ParentViewHolder {
        private TextView mTvDate;
        private TextView mTvIncome;
        private View vLine;
        private ImageView mImClose;

        public ParentViewHolder(View convertView) {
            mTvDate = (TextView) convertView.findViewById(R.id.tv_time);
            mTvIncome = (TextView) convertView.findViewById(R.id.tv_income_count);
            vLine = convertView.findViewById(R.id.v_line);
            mImClose = (ImageView) convertView.findViewById(R.id.im_close_expand);
        }
    }

    public static class ChildViewHolder {
        private TextView mTvHourIncome;
        private TextView mTvImgIncome;
        private TextView mTvGiftIncome;

        public ChildViewHolder(View convertView) {
            mTvHourIncome = (TextView) convertView.findViewById(R.id.tv_hour_income);
            mTvImgIncome = (TextView) convertView.findViewById(R.id.tv_image_income);
            mTvGiftIncome = (TextView) convertView.findViewById(R.id.tv_gift_income);
        }
    }

    /**
     * Zero or below gives an empty string. Otherwise digits 4 to 5 are treated as the month and
     * the rest as the day, so 12345678 gives "56/78". The value needs at least six digits, or
     * substring throws.
     */
    private String getTimes(int time) {
        if(time <=0){
            return "";
        }
        String month = String.valueOf(time).substring(4,6);
        String day = String.valueOf(time).substring(6);
        return month+"/"+day;
    }
}
