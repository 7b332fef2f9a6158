package com.mimelor.lolly.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.RongConversationManager;
import com.mimelor.lolly.home.jsonbean.RongWebUIMessageBean;
import com.mimelor.lolly.home.util.ChatTimeUtils;
import com.mimelor.lolly.userpage.model.UserInfo;
import com.mimelor.lolly.userpage.service.UserInfoRepository;
import com.mimelor.lolly.util.EmojiUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.sdk.imageload.ImageLoad;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 会话消息
 */

public class IMChatAdapter extends MultiBaseAdapter<RongWebUIMessageBean, IMChatAdapter.IMChatHolder> {

    private static final String TAG = "IMChatAdapter";
    /**
     * Unused by bindData; time text comes from ChatTimeUtils instead.
     */
    private DateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy");
    private Date mDate = new Date();

    public IMChatAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(final IMChatHolder imChatHolder, int position) {
        final RongWebUIMessageBean bean = datas.get(position);
        imChatHolder.mTvTime.setText(ChatTimeUtils.getChatTime(mContext, bean.getChatTime()));
        // 加载用户信息
        if (TextUtils.isEmpty(bean.getCharUserHead()) || TextUtils.isEmpty(bean.getCharUserName())) {
            UserInfoRepository.getInstance().loadUserInfo(
                    Integer.valueOf(bean.getCharTargeId()),true, new UserInfoRepository.LoadCallback() {
                        @Override
                        public void success(UserInfo userInfo) {
                            // The callback may arrive after this holder has been recycled for
                            // another row, so it can overwrite that row's name and avatar.
                            bean.setCharUserName(userInfo.getNickName());
                            bean.setCharUserHead(userInfo.getHeadPic());
                            imChatHolder.mTvName.setText(userInfo.getNickName());
                            ImageLoad.displayAvaterImgErr(imChatHolder.mImHeared, UrlUtils.getResourceUrl(userInfo.getHeadPic()), R.drawable.byn_avatar);
                            // 缓存融云的用户信息
                            RongConversationManager.getInstance().setUserInfo(bean.getCharTargeId(), userInfo.getNickName(), userInfo.getHeadPic());
                        }

                        @Override
                        public void fail(int errCode) {
                            imChatHolder.mImHeared.setImageResource(R.drawable.byn_avatar);
                            // On failure the name is cleared and the avatar reset, so recycled
                            // rows don't show stale user data.
                            imChatHolder.mTvName.setText("");
                        }
                    });
        } else {
            ImageLoad.displayAvaterImgErr(imChatHolder.mImHeared, UrlUtils.getResourceUrl(bean.getCharUserHead()), R.drawable.byn_avatar);
            imChatHolder.mTvName.setText(bean.getCharUserName());
        }

        // 未读消息
        if (bean.getCharUnReadCount() > 0) {
            imChatHolder.lRedPoint.setVisibility(View.VISIBLE);
        } else {
            imChatHolder.lRedPoint.setVisibility(View.GONE);
        }

        // 消息状态
        if (bean.getCharMessageState() == 3) {
            // 最近一条会话是草稿
            if (bean.getCharMessageExtra() != null && !TextUtils.isEmpty(bean.getCharMessageExtra())) {
                // 仅仅显示草稿，不显示草稿箱中的内容
                imChatHolder.mImException.setVisibility(View.GONE);
                imChatHolder.mTvDraft.setVisibility(View.VISIBLE);
            } else {
                // mTvDraft 不显示
                imChatHolder.mImException.setVisibility(View.GONE);
                imChatHolder.mTvDraft.setVisibility(View.GONE);
            }

        } else if (bean.getCharMessageState() == 2) {
            imChatHolder.mImException.setImageResource(R.drawable.message_btn_caveat);
            imChatHolder.mImException.setVisibility(View.VISIBLE);
            imChatHolder.mTvDraft.setVisibility(View.GONE);
        } else if (bean.getCharMessageState() == 1) {
            imChatHolder.mImException.setVisibility(View.GONE);
            imChatHolder.mTvDraft.setVisibility(View.GONE);
        }else{
            imChatHolder.mImException.setVisibility(View.GONE);
            imChatHolder.mTvDraft.setVisibility(View.GONE);
        }

        // 内容
        if (bean.getCharMessageType() == 1) {
            imChatHolder.mTvContent.setText(R.string.image);
        } else if (bean.getCharMessageType() == 2) {
            imChatHolder.mTvContent.setText(R.string.picture_unlock);
        } else {
            EmojiUtil.getInstance().handlerEmojiText(mContext, imChatHolder.mTvContent, bean.getCharMessageExtra());
        }

        if (position == getItemCount() - 1) {
            imChatHolder.vLine.setVisibility(View.GONE);
        } else {
            imChatHolder.vLine.setVisibility(View.VISIBLE);
        }

        // 获取未读消息数量
        RongConversationManager.getInstance().getTargetUnreadCount(bean.getCharTargeId(), new RongConversationManager.UnReadCountListener() {
            @Override
            public void unreadCount(int count) {
                if (count <= 0) {
                    imChatHolder.mTvUnRead.setVisibility(View.INVISIBLE);
                } else {
                    imChatHolder.mTvUnRead.setVisibility(View.VISIBLE);
                    // Counts above 99 are capped as "99+"; zero or negative hides the badge but
                    // keeps its space (INVISIBLE).
                    if (count <= 99) {
                        imChatHolder.mTvUnRead.setText(String.valueOf(count));
                    } else {
                        imChatHolder.mTvUnRead.setText("99+");
                    }
                }
            }
        });

    }

    @Override
    public IMChatHolder createHolder(ViewGroup parent, int viewType) {
        return new IMChatHolder(LayoutInflater.from(mContext).inflate(R.layout.item_imchat, parent, false));
    }

    /**
     * Moves the conversation to the top: any existing entry with the same target id is dropped
     * first, so the list holds at most one entry per id.
     */
    public void updata(RongWebUIMessageBean bean) {
        int len = getItemCount();
        for (int i = 0; i < len; i++) {
            // == compares the ids by reference if they are Strings, so a match is only found when
            // both beans hold the same instance.
            if (bean.getCharTargeId() == datas.get(i).getCharTargeId()) {
                LogUtils.i(TAG, "updata - 查询到该ID：" + bean.getCharTargeId());
                datas.remove(i);
                break;
            }
        }

        LogUtils.i(TAG, "updata - 准备插入该数据：" + bean.getCharTargeId());

        // The new bean always goes to index 0, whether or not an old entry was found.
        datas.add(0, bean);
        notifyDataSetChanged();
    }

    @Override
    public void remove(RongWebUIMessageBean messageBean) {
        // If no entry matches, pos stays 0 and the first item is removed instead.
        int pos = 0;
        int count = datas.size();
        for (int i = 0; i < count; i++) {
            // Target ids are compared with ==, the same reference-based test as in updata.
            if (datas.get(i).getCharTargeId() == messageBean.getCharTargeId()) {
                pos = i;
                break;
            }
        }
        // Delegates to the position-based remove of the base adapter.
        remove(pos);
    }

    static class IMChatHolder extends RecyclerView.ViewHolder {

        private TextView mTvName;
        private ImageView mImHeared;
        private ImageView mImException;
        private TextView mTvContent;
        private View vLine;
        private View lRedPoint;
        private TextView mTvTime;
        private TextView mTvUnRead;
        private TextView mTvDraft;

        public IMChatHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mImHeared = (ImageView) itemView.findViewById(R.id.im_heared);
            mImException = (ImageView) itemView.findViewById(R.id.im_exception);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
            vLine = itemView.findViewById(R.id.v_line);
            lRedPoint = itemView.findViewById(R.id.ll_red_point);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mTvUnRead = (TextView) itemView.findViewById(R.id.tv_unread);
            mTvDraft = (TextView) itemView.findViewById(R.id.tv_draft);
        }
    }
}
