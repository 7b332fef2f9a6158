/*
 * Adds mSpace gaps between the cells of a RecyclerView that uses a GridLayoutManager, on inner
 * sides only. Vertical grids get bottom and right gaps, and horizontal grids get right and bottom
 * gaps. No gap is added after the final line of cells or after the last cell within each line.
 */
package com.mimelor.lolly.views;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {
    int mSpace;

    public GridSpacesItemDecoration(int space) {
        this.mSpace = space;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager lm = (GridLayoutManager)(parent.getLayoutManager());
        // 总个数
        int size = lm.getItemCount();
        // Counts cells in the final line. Size 7 with 3 spans gives 1, so only position 6 skips
        // the gap; size 6 gives 0, so positions 3 to 5 skip it.
        int ptpSize = size % lm.getSpanCount();// 最后一行多出的个数
        int position = parent.getChildAdapterPosition(view); //当前是第几个
        // Vertical grids treat rows as lines with spacing below. Horizontal grids swap this,
        // treating columns as lines with spacing to the right.
        if (lm.getOrientation() == OrientationHelper.VERTICAL) {//若是竖直滚动条
            //没有多余部分的情况   并且    是最后一行
            if(ptpSize == 0 && position > (size - lm.getSpanCount() - 1) ){
                //完整布局时的最后一行不用增加底部的偏移量
            }else{
                if( ptpSize != 0){
                    //有多余部分时，最后一行就是size - ptpSize到size位置，其他行则需要加底部偏移量
                    if(ptpSize != 0 && position > (size - ptpSize - 1) ){
                    }else{
                        outRect.bottom = mSpace;
                    }
                }else{
                    outRect.bottom = mSpace;
                }
            }
            //如果是每一行的最后一个 右边不需要加偏移量。（spanCount是一行的个数）
            if((position + 1) % lm.getSpanCount() != 0){
                // The slot within a line comes from the adapter position alone, so with 3 spans
                // positions 2, 5 and 8 get no right gap.
                outRect.right = mSpace;
            }
        } else {//若是水平滚动条
            if(ptpSize == 0 && position > (size - lm.getSpanCount() - 1) ){
                //完整布局时的最后一列
            }else{
                if( ptpSize != 0){
                    if(ptpSize != 0 && position > (size - ptpSize - 1) ){
                    }else{
                        outRect.right = mSpace;
                    }
                }else{
                    outRect.right = mSpace;
                }
            }
            // Same rule as the vertical case, applied to the bottom edge of each cell in a column.
            if((position + 1) % lm.getSpanCount() != 0){
                outRect.bottom = mSpace;
            }
        }
    }
}
