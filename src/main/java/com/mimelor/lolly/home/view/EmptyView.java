/*
 * Inflates an empty-state view and sizes it to the screen width and to the screen height left
 * after the banner, status bar, title bar and bottom bar.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimelor.lolly.R;
import com.mimelor.lolly.util.ScreenUtil;

public class EmptyView {
    private Activity context;
    private View vEmptyView;
    public EmptyView(Activity context){
        this.context=context;
        initView();
    }
    private void initView(){
        vEmptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, null);
        int width= ScreenUtil.getScreenWidth();
        // The width / 3 term matches the banner height; for example 1920 tall and 1080 wide starts
        // at 1920 − 360 before the status, title and bottom heights are subtracted.
        int height=ScreenUtil.getScreenHeight()- width/3- ScreenUtil.getStatusBarHeight()
                -context.getResources().getDimensionPixelOffset(R.dimen.title_height)
                -context.getResources().getDimensionPixelOffset(R.dimen.home_bottom_height);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,height);
        vEmptyView.setLayoutParams(layoutParams);
    }

    public View getvEmptyView() {
        return vEmptyView;
    }
}
