/*
 * Shows a ranking list with two row layouts. Position 0 uses the header layout and every other
 * position uses the body layout, as chosen by getItemViewType and built in createHolder. Body rows
 * at positions 1 and 2 show medal images, and later rows show their 1-based rank as text. On every
 * row the chat icon is visible only when a user is logged in and the row is not that user. Tapping
 * the icon opens a chat with the row's user id, nickname and avatar URL.
 */
package com.mimelor.lolly.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.R;
import com.mimelor.lolly.home.jsonbean.Rank;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.sdk.imageload.ImageLoad;

/**
 * 多布局显示排名列表
 */

public class RankMultiBaseAdapter extends MultiBaseAdapter<Rank.UsersBean, RecyclerView.ViewHolder> {
    private static final String TAG = "RankMultiBaseAdapter";
    /**
     * View-type codes returned by getItemViewType and compared in createHolder; they are instance
     * fields, not constants.
     */
    private int HEARED = 0;
    private int BODY = 1;

    public RankMultiBaseAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(RecyclerView.ViewHolder viewHolder, int position) {
        // Final so the anonymous click listeners can capture it. Each bind attaches a fresh
        // listener tied to the current row, replacing any left on a recycled holder.
        final Rank.UsersBean rankBean = datas.get(position);
        LogUtils.e(TAG, "需要绑定的数据：" + rankBean);
        // The holder class follows getItemViewType, so only position 0 arrives here as a
        // HearedViewHolder.
        if (viewHolder instanceof HearedViewHolder) {
            HearedViewHolder hearedViewHolder = (HearedViewHolder) viewHolder;
            ImageLoad.displayAvaterImg(hearedViewHolder.im_heared, UrlUtils.getResourceUrl(rankBean.getHeadPic()), R.drawable.byn_avatar);
            hearedViewHolder.tv_name.setText(rankBean.getNickName() == null ? "" : rankBean.getNickName());
            hearedViewHolder.tv_income_coins.setText(ConstantUtils.showCommonMoney(String.valueOf(rankBean.getScore())));
            // The header's divider is hidden only when the header is the sole row; with 3 items it
            // stays visible.
            if (getItemCount() == 1) {
                hearedViewHolder.v_line.setVisibility(View.GONE);
            } else {
                hearedViewHolder.v_line.setVisibility(View.VISIBLE);
            }
            if (AccountSdk.getInstance().isLogin()) {
                // The logged-in user id string is compared to the numeric userId turned into text,
                // e.g. userId 42 matches "42". A match hides the chat icon so users cannot message
                // themselves.
                if (AccountSdk.getInstance().getLoginUser().getUserId().equals(String.valueOf(rankBean.getUserId()))) {
                    hearedViewHolder.im_chat.setVisibility(View.GONE);
                } else {
                    hearedViewHolder.im_chat.setVisibility(View.VISIBLE);
                }
            } else {
                // Logged-out users never see the chat icon.
                hearedViewHolder.im_chat.setVisibility(View.GONE);
            }

            // The listener is set even when the icon is hidden, so its visibility alone decides
            // whether it can be tapped.
            hearedViewHolder.im_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivityUtil.startChatActivity(mContext, String.valueOf(rankBean.getUserId()), rankBean.getNickName(), UrlUtils.getResourceUrl(rankBean.getHeadPic()));
                }
            });

        } else {
            BodyViewHolder bodyViewHolder = (BodyViewHolder) viewHolder;
            // Positions are zero-based, so positions 1 and 2 are second and third place. The text
            // view is made INVISIBLE rather than GONE, keeping the row layout stable.
            if (position == 1) {
                bodyViewHolder.im_rank.setVisibility(View.VISIBLE);
                bodyViewHolder.tv_rank.setVisibility(View.INVISIBLE);
                bodyViewHolder.im_rank.setImageResource(R.drawable.ranking_ranking_no2);
            } else if (position == 2) {
                bodyViewHolder.im_rank.setVisibility(View.VISIBLE);
                bodyViewHolder.tv_rank.setVisibility(View.INVISIBLE);
                bodyViewHolder.im_rank.setImageResource(R.drawable.ranking_ranking_no3);
            } else {
                bodyViewHolder.tv_rank.setVisibility(View.VISIBLE);
                bodyViewHolder.im_rank.setVisibility(View.INVISIBLE);
                // Rank text is position plus one; position 5 shows "6".
                bodyViewHolder.tv_rank.setText(String.valueOf(position + 1));
            }
            // Avatar loading, the null-safe nickname and the score formatting follow the same
            // rules as the header row.
            ImageLoad.displayAvaterImg(bodyViewHolder.im_head, UrlUtils.getResourceUrl(rankBean.getHeadPic()), R.drawable.byn_avatar);
            bodyViewHolder.tv_name.setText(rankBean.getNickName() != null ? rankBean.getNickName() : "");
            bodyViewHolder.tv_income_coins.setText(ConstantUtils.showCommonMoney(String.valueOf(rankBean.getScore())));
            if (AccountSdk.getInstance().isLogin()) {
                if (AccountSdk.getInstance().getLoginUser().getUserId().equals(String.valueOf(rankBean.getUserId()))) {
                    bodyViewHolder.im_chat.setVisibility(View.GONE);
                } else {
                    bodyViewHolder.im_chat.setVisibility(View.VISIBLE);
                }
            } else {
                bodyViewHolder.im_chat.setVisibility(View.GONE);
            }

            bodyViewHolder.im_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivityUtil.startChatActivity(mContext, String.valueOf(rankBean.getUserId()), rankBean.getNickName(), UrlUtils.getResourceUrl(rankBean.getHeadPic()));
                }
            });
            // The last body row hides its divider; with 4 items only position 3 does.
            if (position == getItemCount() - 1) {
                bodyViewHolder.v_line.setVisibility(View.GONE);
            } else {
                bodyViewHolder.v_line.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Any viewType other than HEARED falls through to the body layout.
        if (viewType == HEARED) {
            return new HearedViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rank_heared, parent, false));
        } else {
            return new BodyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rank_body, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is a header; the header is therefore whatever item sits at index
        // 0 of datas.
        return position == 0 ? HEARED : BODY;
    }

    /**
     * Caches the header row's child views from item_rank_heared for bindData.
     */
    class HearedViewHolder extends RecyclerView.ViewHolder {

        private ImageView im_heared;
        private TextView tv_name;
        private ImageView im_chat;
        private TextView tv_income_coins;
        private View v_line;

        public HearedViewHolder(View itemView) {
            super(itemView);
            im_heared = (ImageView) itemView.findViewById(R.id.im_heared);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            im_chat = (ImageView) itemView.findViewById(R.id.im_chat);
            tv_income_coins = (TextView) itemView.findViewById(R.id.tv_income_coins);
            v_line = itemView.findViewById(R.id.v_line);
        }
    }

    /**
     * Caches the body row's child views from item_rank_body. It includes both the medal image and
     * the rank text, and bindData toggles between them.
     */
    class BodyViewHolder extends RecyclerView.ViewHolder {

        private ImageView im_rank;
        private ImageView im_head;
        private ImageView im_chat;
        private TextView tv_name;
        private TextView tv_income_coins;
        private TextView tv_rank;
        private View v_line;

        public BodyViewHolder(View itemView) {
            super(itemView);
            im_rank = (ImageView) itemView.findViewById(R.id.im_rank);
            im_head = (ImageView) itemView.findViewById(R.id.im_head);
            im_chat = (ImageView) itemView.findViewById(R.id.im_chat);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_income_coins = (TextView) itemView.findViewById(R.id.tv_income_coins);
            tv_rank = (TextView) itemView.findViewById(R.id.tv_rank);
            v_line = itemView.findViewById(R.id.v_line);
        }
    }


}
