/*
 * Splits the emoji list from EmojiUtil into fixed-size pages for a ViewPager, each shown as a
 * GridView. initData reads the page size from two integer resources, and warpData puts a delete
 * key in the last cell of every page and stores the pages in useList. A tap on any cell, delete
 * key included, goes to the OnEmojiClick callback.
 */
package com.mimelor.lolly.chat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.chat.jsonbean.Emoji;
import com.mimelor.lolly.util.EmojiUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiPageAdapter extends PagerAdapter {

    /**
     * Emojis plus inserted delete keys; the pages in useList are subList views over this list, so
     * it must not change structurally while they are in use.
     */
    private List<Emoji> dataList = new ArrayList<>();
    private List<List<Emoji>> useList = new ArrayList<>();
    private List<List<Emoji>> RTLDataList = new ArrayList<>();

    private Context context;
    private OnEmojiClick clickCallback;
    
    public EmojiPageAdapter(Context context, OnEmojiClick onEmojiClick){
        this.context = context;
        this.clickCallback = onEmojiClick;
        initData();
    }

    /**
     * Clearing first lets this run again without duplicating emojis or old delete keys; call
     * notifyDataSetChanged afterwards so the pager redraws.
     */
    public void initData(){
        dataList.clear();
        dataList.addAll(EmojiUtil.getInstance().getEmojiList());
        int raw = context.getResources().getInteger(R.integer.expression_row_num_normal);
        int raw_count = context.getResources().getInteger(R.integer.expression_column_num_normal);
        warpData(raw_count, raw);
    }

    //包装数据
    private void warpData(int rawCount, int raw){
        useList.clear();
        int onePageCount = rawCount * raw;
        if(dataList.size() > 0){
            // A full page holds onePageCount - 1 emojis, since its last cell is a delete key.
            int count = dataList.size() / (onePageCount - 1);
            int i;
            for (i = 0; i < count; i ++) {
                Emoji delete = new Emoji();
                delete.setDelete(true);
                delete.setImageUri(R.drawable.icon_emoji_delete);
                // Example with 21 cells a page and 45 emojis: count is 2, so delete keys go in at
                // indexes 20 and 41 and the list grows to 47; each insert shifts later items,
                // which the next index already allows for.
                dataList.add(i * onePageCount + (onePageCount - 1), delete);
            }
            // In the example 47 % 21 is 5, so a delete key ends the partial last page; with
            // exactly 40 emojis the size is already 42 and nothing is added.
            if (dataList.size() % onePageCount != 0) {
                Emoji delete = new Emoji();
                delete.setDelete(true);
                delete.setImageUri(R.drawable.icon_emoji_delete);
                dataList.add(delete);
            }
            if (dataList.size() % onePageCount == 0) {
                int num = dataList.size() / onePageCount;
                for (i = 0; i < num; i ++) {
                    useList.add(dataList.subList(i * onePageCount, (i + 1) * onePageCount));
                }
            } else {
                int num = dataList.size() / onePageCount;

                for (i = 0; i < num; i++) {
                    useList.add(dataList.subList(i * onePageCount, (i + 1) * onePageCount));
                }

                // After the loop i equals num, so this takes the remaining cells: indexes 42 to 47
                // in the example.
                useList.add(dataList.subList(i * onePageCount, dataList.size()));
            }
        }
    }

    @Override
    public int getCount() {
        return useList == null? 0: useList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View expressionView = LayoutInflater.from(context).inflate(R.layout.emoji_pager_view, null);

        initCustomExpressionByBaseData(expressionView, useList.get(position));
        if (expressionView.getParent() == null)
            container.addView(expressionView);
        return expressionView;
    }

    private void initCustomExpressionByBaseData(View expressionCustomView, final List<Emoji> data){
        GridView gridview = (GridView) expressionCustomView
                .findViewById(R.id.gridview);
        BaseAdapter expressionGridAdapter = new EmojiGridAdapter(context, data);
        gridview.setAdapter(expressionGridAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Delete keys reach the callback too, marked by setDelete(true), so the receiver
                // must tell them apart.
                if(clickCallback != null && data.get(position) != null)
                    clickCallback.onClick(data.get(position));
            }
        });
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager re-create every page on notifyDataSetChanged, so pages
        // rebuilt by initData are shown.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public interface OnEmojiClick{
        void onClick(Emoji emoji);
    }
}
