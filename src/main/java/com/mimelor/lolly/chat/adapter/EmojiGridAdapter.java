/*
 * Backs one grid page with a list of Emoji. Each cell is a plain ImageView showing the emoji's
 * drawable, and the delete key is drawn like any other cell.
 */
package com.mimelor.lolly.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.chat.jsonbean.Emoji;

import java.util.List;

/**
 * One page of the emoji panel: a square image cell per emoji (the delete key included).
 */
public class EmojiGridAdapter extends BaseAdapter {

    private Context context;
    private List<Emoji> data;

    public EmojiGridAdapter(Context context, List<Emoji> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Emoji getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // Only new cells get the size and scale settings, because a recycled convertView already
        // has them. Each cell fills the column width and takes emoji_cell_size as its height.
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = context.getResources().getDimensionPixelSize(R.dimen.emoji_cell_size);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // Set on every call, because a recycled cell may still show another emoji.
        imageView.setImageResource(data.get(position).getImageUri());
        return imageView;
    }
}
