/*
 * Binds user search results to list rows. The base MultiBaseAdapter calls createHolder to inflate
 * item_searchuser and cache its three views in a SearchUserViewHolder. It then calls bindData to
 * fill those views from the SearchUser at that position in the inherited datas list. A null
 * nickname or uid is shown as empty text rather than "null".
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
import com.mimelor.lolly.home.jsonbean.SearchUser;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.sdk.imageload.ImageLoad;

public class SearchUserAdapter extends MultiBaseAdapter<SearchUser, SearchUserAdapter.SearchUserViewHolder> {

    private static final String TAG = "SearchUserAdapter";

    /**
     * Set from the same constructor argument as the base class; VideoRecordAdapter reads an
     * inherited mContext, so this field hides that one inside this class.
     */
    private Context mContext;
    public SearchUserAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void bindData(SearchUserViewHolder holder, int position) {
        SearchUser user = datas.get(position);
        // UrlUtils turns the avatar path into a full URL, and byn_avatar is passed as the default
        // drawable.
        ImageLoad.displayAvaterImg(holder.mImHeared, UrlUtils.getResourceUrl(user.getHp()), R.drawable.byn_avatar);
        holder.mTvName.setText(user.getNk() == null ? "" : user.getNk());
        // R.string.id is used as a format pattern, so it must hold one format specifier that takes
        // the uid, or an empty string when the uid is null.
        holder.mTvUserId.setText(String.format(mContext.getResources().getString(R.string.id), user.getUid() == null ? "" : user.getUid()));
    }

    @Override
    public SearchUserViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        return new SearchUserViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_searchuser, parent, false));
    }

    // =========================================================================================== viewholer

    static class SearchUserViewHolder extends RecyclerView.ViewHolder{

        private TextView mTvUserId;

        private TextView mTvName;

        private ImageView mImHeared;

        public SearchUserViewHolder(View itemView) {
            super(itemView);
            mTvUserId = (TextView)itemView.findViewById(R.id.tv_user_id);
            mTvName = (TextView)itemView.findViewById(R.id.tv_user_name);
            mImHeared = (ImageView)itemView.findViewById(R.id.im_heared);
        }
    }
}
