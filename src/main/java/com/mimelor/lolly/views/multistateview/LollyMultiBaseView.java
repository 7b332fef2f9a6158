/*
 * Configures the multi-state base view with this module's layouts: error and no-network share
 * layout_error, alongside empty and loading layouts, while each subclass supplies the normal-state
 * layout. Tapping the error or no-network view calls the ReloadListener, and the empty view's text
 * can come from an XML attribute or from setEmptyText.
 */
package com.mimelor.lolly.views.multistateview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;
import com.selledor.administrator.feinnorecyclerview.base.MultiUiBaseView;

/**
 * 封装了多种状态的加载的布局
 */
public abstract class LollyMultiBaseView extends MultiUiBaseView {
    private ReloadListener mReloadListener;
    private TextView emptyView;
    /**
     * String resource id read from the first LollyMultiBaseView attribute; 0 when the attribute is
     * absent, meaning keep the layout's own text.
     */
    private int empty_layout_text;

    public LollyMultiBaseView(Context context) {
        this(context,null);
    }

    public LollyMultiBaseView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LollyMultiBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LollyMultiBaseView);
        empty_layout_text = ta.getResourceId(0,0);
        ta.recycle();
        // Runs after the superclass constructor but before any subclass constructor body, so
        // setNormalViewLayoutId implementations must not depend on subclass fields.
        setCommonViewId();
    }

    private void setCommonViewId() {
        setErrorLayoutId(R.layout.layout_error);
        setEmptyLayoutId(R.layout.layout_empty);
        setNoNetLayoutId(R.layout.layout_error);
        setLoadLayoutId(R.layout.layout_load);
        setNormalLayoutId(setNormalViewLayoutId());
    }

    /**
     * 设置正常状态的布局id
     */
    protected abstract int setNormalViewLayoutId();

    @Override
    protected void setToError(View error) {
        error.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setReloadListener may be called after the
                // error view exists; with none set a tap does nothing.
                if (mReloadListener != null){
                    mReloadListener.reload();
                }
            }
        });
    }

    @Override
    protected void setToNonet(View nonet) {
        nonet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReloadListener != null){
                    mReloadListener.reload();
                }
            }
        });
    }

    /**
     * 重新加载监听器
     */
    public void setReloadListener(ReloadListener reloadListener) {
        this.mReloadListener = reloadListener;
    }

    @Override
    protected void setToEmpty(View empty) {
        super.setToEmpty(empty);
        // The empty layout must contain a TextView with id tv_data.
        emptyView=(TextView)empty.findViewById(R.id.tv_data);
        if(empty_layout_text!=0){
            emptyView.setText(empty_layout_text);
        }
    }
    public void setEmptyText(int emptyText){
        // Before the empty view has been built this call does nothing, and the text is not
        // remembered for later.
        if(emptyView!=null){
            emptyView.setText(emptyText);
        }
    }


}
