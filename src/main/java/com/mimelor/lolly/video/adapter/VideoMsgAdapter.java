/*
 * Shows video chat text messages in a RecyclerView, one item_video_msg_list row per
 * RecVideoTextMsg. The adapter owns its list: notifyData replaces the whole content and addNewMsg
 * appends one message, and both refresh every row with notifyDataSetChanged. onBindViewHolder
 * styles each row from the message flags. Fast recharge rows get white text on a fixed colour;
 * other rows use a selector whose selected state separates own messages from the other side's.
 */
package com.mimelor.lolly.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.video.jsonbean.RecVideoTextMsg;

import java.util.ArrayList;
import java.util.List;

public class VideoMsgAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Never reassigned, so it starts empty and changes only through notifyData and addNewMsg.
     */
    private List<RecVideoTextMsg> dataList = new ArrayList<>();

    public VideoMsgAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View contentView = mInflater.inflate(R.layout.item_video_msg_list,parent,false);
        return new VideoMsgHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VideoMsgHolder msgHolder = (VideoMsgHolder) holder;
        RecVideoTextMsg videoTextMsg = dataList.get(position);
        msgHolder.tvMsg.setText( videoTextMsg.textMsg);
        // Both branches set text colour and background, so a recycled row never keeps the other
        // branch's look.
        if (videoTextMsg.isFastRecharge){
            msgHolder.tvMsg.setTextColor(mContext.getResources().getColor(R.color.white));
            msgHolder.tvMsg.setBackgroundColor(mContext.getResources().getColor(R.color.fastRechargeTextBg));
        }else {
            msgHolder.tvMsg.setTextColor(mContext.getResources().getColorStateList(R.color.video_chat_text));
            msgHolder.tvMsg.setBackground(mContext.getResources().getDrawable(R.drawable.select_video_chat_bg));
            // Own messages are marked selected and messages from the other side are not; the
            // video_chat_text colour list and the select_video_chat_bg drawable take their look
            // from that state.
            if (videoTextMsg.isFromOther ){
                msgHolder.tvMsg.setSelected(false);
            }else {
                msgHolder.tvMsg.setSelected(true);
            }
        }



    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void notifyData( List<RecVideoTextMsg> dataList){
        // Items are copied into the owned list, so later changes to the caller's list show only
        // after notifyData is called again; null or empty input leaves the list empty.
        this.dataList.clear();
        if (dataList != null && dataList.size() >0){
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void addNewMsg(RecVideoTextMsg textMsg ) {
        // A null message is ignored and triggers no refresh.
        if (textMsg != null){
            dataList.add(textMsg);
            notifyDataSetChanged();
        }

    }


    private class VideoMsgHolder extends RecyclerView.ViewHolder{

        private TextView tvMsg;

        public VideoMsgHolder(View view) {
            super(view);
            tvMsg =( TextView) view.findViewById(R.id.tv_video_msg);
        }
    }


}
