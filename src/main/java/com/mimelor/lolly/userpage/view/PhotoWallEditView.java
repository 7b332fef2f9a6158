/*
 * Shows an editable grid of photos in a three-column RecyclerView and sends each tap either to an
 * existing photo or to an add action. init, run by the constructor, sets the layout manager and
 * spacing once. bindData builds a new adapter for each list it gets. Both refresh methods use that
 * adapter, so bindData must run before either of them.
 */
package com.mimelor.lolly.userpage.view;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.adapter.PhotoWallEditAdapter;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.lolly.views.GridSpacesItemDecoration;

import java.util.List;

public class PhotoWallEditView {
    public interface Listener {
        void onPhotoClick(int pos, Photo photo);
        void onAddClick();
    }

    RecyclerView rvPhotos;
    Activity mContext;
    List<Photo> mPhotos;
    PhotoWallEditAdapter mAdapter;
    Listener mListener;

    int mColumns = 3;
    int mSpace = 8;

    public PhotoWallEditView(Activity context, Listener listener) {
        mContext = context;
        mListener = listener;
        init();
    }

    public void bindData(List<Photo> photos) {
        mPhotos = photos;
        // The adapter sizes its cells from the screen width less 32dp, the column count and the
        // 8dp gap converted to pixels.
        int contentWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(mContext, 32f);
        mAdapter = new PhotoWallEditAdapter(mContext, photos,
                contentWidth,
                mColumns, ScreenUtil.dip2px(mContext, mSpace));
        mAdapter.setOnItemClickListener(new PhotoWallEditAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (mListener != null) {
                    // A position past the last photo counts as the add cell. For example, with
                    // three photos, positions 0 to 2 call onPhotoClick and position 3 calls
                    // onAddClick.
                    if (pos < mPhotos.size())
                        mListener.onPhotoClick(pos, mPhotos.get(pos));
                    else
                        mListener.onAddClick();
                }
            }
        });
        rvPhotos.setAdapter(mAdapter);
    }

    public void refresh(int pos) {
        mAdapter.notifyDataSetChanged();
    }

    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    private void init() {
        rvPhotos = (RecyclerView) mContext.findViewById(R.id.id_rv_photo_wall);
        rvPhotos.setLayoutManager(new GridLayoutManager(mContext, mColumns));
        // The same 8dp gap, in pixels, is used here and in the adapter, so the decoration and the
        // cell sizing agree.
        rvPhotos.addItemDecoration(new GridSpacesItemDecoration(ScreenUtil.dip2px(mContext, mSpace)));
    }
}
