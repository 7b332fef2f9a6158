/*
 * Binds Fans.UsersBean rows from datas into item_fans views. Each row shows an avatar loaded
 * through UrlUtils.getResourceUrl with a default drawable, the nickname, and the score formatted
 * by ConstantUtils.showCommonMoney. The divider line is hidden on the last row. The holder looks
 * up its child views once so binding only sets content.
 */
package com.mimelor.lolly.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.home.jsonbean.Fans;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.sdk.imageload.ImageLoad;

/**
 * 粉丝列表
 */

public class FansAdapter extends MultiBaseAdapter<Fans.UsersBean, FansAdapter.FansViewHolder> {
    private static final String TAG = "FansAdapter";
    public FansAdapter(Context context) {
        super(context);
    }
    @Override
    public void bindData(FansViewHolder followViewHolder, int position) {
        Fans.UsersBean mUsersBean = datas.get(position);
        // Logs every bound row at error level.
        LogUtils.e(TAG,"一条粉丝信息 - "+mUsersBean);
        ImageLoad.displayAvaterImg(followViewHolder.mImHeared, UrlUtils.getResourceUrl(mUsersBean.getHeadPic()),  R.drawable.byn_avatar);
        // A null nickname is shown as an empty string, so a recycled holder never keeps a previous
        // row's name.
        followViewHolder.mTvName.setText(mUsersBean.getNickName()==null?"":mUsersBean.getNickName());
        // The score is turned into a String before formatting; showCommonMoney receives text, not
        // a number.
        followViewHolder.mTvCoins.setText(ConstantUtils.showCommonMoney(String.valueOf(mUsersBean.getScore())));
        // Both branches are needed because holders are reused. With 5 items, position 4 hides the
        // line, and a holder moved from position 4 to 2 gets it shown again.
        if(position == getItemCount() - 1){
            followViewHolder.vLine.setVisibility(View.GONE);
        }else{
            followViewHolder.vLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public FansViewHolder createHolder(ViewGroup parent, int viewType) {
        return new FansViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_fans, parent, false));
    }

    /**
     * Caches the four child views found in item_fans so bindData does no lookups.
     */
    static class FansViewHolder extends RecyclerView.ViewHolder {

        private  TextView mTvName;
        private ImageView mImHeared;
        private TextView mTvCoins;
        private View vLine;

        public FansViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mImHeared = (ImageView) itemView.findViewById(R.id.im_heared);
            mTvCoins = (TextView) itemView.findViewById(R.id.tv_coins);
            vLine = itemView.findViewById(R.id.v_line);
        }
    }

}
