/*
 * FrameLayout that inflates a layout of five ViewStubs (content, error, empty, load, no-network)
 * and inflates each stub the first time its state is shown. After inflation, the matching setTo*
 * hook runs once so subclasses can bind the new view. showState then shows the requested view and
 * hides the other inflated ones, and records the state. A layout id setter only affects a stub
 * that has not yet been inflated, so it must be called before the matching show call.
 */
package com.selledor.administrator.feinnorecyclerview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.selledor.administrator.feinnorecyclerview.R;

/**
 * 根据不同情况展示不同界面，初始化根据自己需求填写
 * <p>
 * 自定义的view，继承自FrameLayout，里面有5个ViewStub来填充布局
 */

public class MultiUiBaseView extends FrameLayout
{

    //定义展示的状态类型*****************************************************************************
    public static final int SHOW_NORMAL = 0;
    /**
     * Keys passed to showState and returned by getSHOW_STATE.
     */
    public static final int SHOW_ERROR = 1;
    public static final int SHOW_EMPTY = 2;
    public static final int SHOW_LOAD = 3;
    public static final int SHOW_NONET = 4;

    //设置保存展示的view*****************************************************************************
    protected View mViewContent;
    protected ViewStub mContent;
    protected View mViewError;
    protected ViewStub mError;
    protected View mViewEmpty;
    protected ViewStub mEmpty;
    protected View mViewLoad;
    protected ViewStub mLoad;
    protected View mViewNonet;
    protected ViewStub mNonet;

    //保存上一次的状态便于再次要显示的时候i.e.,更新数据的时候，重新获取状态*****************************************************************************
    private int SHOW_STATE = SHOW_NORMAL;

    //初始化外面的参数*****************************************************************************

    public MultiUiBaseView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // The one- and two-argument constructors both end here, so initView runs once for each
        // construction path.
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MultiUiBaseView(Context context)
    {
        this(context, null);
    }

    public MultiUiBaseView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    protected void initView(Context context)
    {
        // Inflates with this view as the root, so the stubs become its children and findViewById
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.view_fission_baseview, this);
        // The casts assume these ids are ViewStubs in view_fission_baseview.
        mNonet = (ViewStub) findViewById(R.id.v_nonet);
        mEmpty = (ViewStub) findViewById(R.id.v_empty);
        mError = (ViewStub) findViewById(R.id.v_error);
        mLoad = (ViewStub) findViewById(R.id.v_load);
        mContent = (ViewStub) findViewById(R.id.v_content);
    }


    //设置正常数据界面的布局和初始化正常布局*****************************************************************************

    public View getNormalView()
    {
        // Returns the cached view, throws when no layout was set, and otherwise inflates the
        // content stub once and caches the result.
        if (mViewContent != null)
        {
            return mViewContent;
        } else if (mContent.getLayoutResource() == 0)
        {
            // A layout resource of 0 means setNormalLayoutId was never called with a real id.
            throw new NullPointerException("have no normal view layout id");
        } else
        {
            mViewContent = mContent.inflate();
            return mViewContent;
        }
    }

    //设置对应权限的界面的布局*****************************************************************************

    public void setNormalLayoutId(int layoutId)
    {
        // Takes effect only if the content stub has not yet been inflated.
        mContent.setLayoutResource(layoutId);
    }

    public void setErrorLayoutId(int layoutId)
    {
        mError.setLayoutResource(layoutId);
    }

    public void setEmptyLayoutId(int layoutId)
    {
        mEmpty.setLayoutResource(layoutId);
    }

    public void setLoadLayoutId(int layoutId)
    {
        mLoad.setLayoutResource(layoutId);
    }

    public void setNoNetLayoutId(int layoutId)
    {
        mNonet.setLayoutResource(layoutId);
    }

    //展示对应权限界面*****************************************************************************
    public void showErrorView()
    {
        // The first call inflates the stub and runs setToError once; later calls only switch
        // visibility.
        if (mViewError == null)
        {
            mViewError = mError.inflate();
            setToError(mViewError);
        }
        showState(SHOW_ERROR);
    }

    public void showEmptyView()
    {
        if (mViewEmpty == null)
        {
            // Runs only the first time the empty view is shown.
            mViewEmpty = mEmpty.inflate();
            setToEmpty(mViewEmpty);
        }
        showState(SHOW_EMPTY);
    }

    public void showNormalView()
    {
        if (mViewContent == null)
        {
            // Inflating a stub whose layout was never set throws, so setNormalLayoutId must come
            // first.
            mViewContent = mContent.inflate();
            setToNormal(mViewContent);
        }
        showState(SHOW_NORMAL);
    }

    public void showLoadView()
    {
        if (mViewLoad == null)
        {
            // Runs only the first time the loading view is shown.
            mViewLoad = mLoad.inflate();
            setToLoad(mViewLoad);
        }
        showState(SHOW_LOAD);
    }

    public void showNonetView()
    {
        if (mViewNonet == null)
        {
            // Runs only the first time the no-network view is shown.
            mViewNonet = mNonet.inflate();
            setToNonet(mViewNonet);
        }
        showState(SHOW_NONET);
    }

    //最后展示状态i.e，现在点击准备展示的界面*****************************************************************************

    private void showState(int stateType)
    {
        Log.e("wqq", "点击准备展示的view的type：" + stateType);
        // Views never inflated are skipped because their stubs take no space. For example, calling
        // showLoadView and then showNormalView leaves the load view GONE and the content view
        // VISIBLE.
        if (mViewNonet != null)
        {
            mViewNonet.setVisibility(stateType == SHOW_NONET ? View.VISIBLE : View.GONE);
        }
        if (mViewEmpty != null)
        {
            mViewEmpty.setVisibility(stateType == SHOW_EMPTY ? View.VISIBLE : View.GONE);
        }
        if (mViewError != null)
        {
            mViewError.setVisibility(stateType == SHOW_ERROR ? View.VISIBLE : View.GONE);
        }
        if (mViewLoad != null)
        {
            mViewLoad.setVisibility(stateType == SHOW_LOAD ? View.VISIBLE : View.GONE);
        }

        if (mViewContent != null)
        {
            mViewContent.setVisibility(stateType == SHOW_NORMAL ? View.VISIBLE : View.GONE);
        }

        // Recorded even when the matching view could not be made visible.
        SHOW_STATE = stateType;
    }

    public int getSHOW_STATE()
    {
        // Returns SHOW_NORMAL before any show method has run.
        return SHOW_STATE;
    }
    //对应权限的界面操作*****************************************************************************

    protected void setToNormal(View normal)
    {

    }

    /**
     * Hook run once, right after the error stub inflates; empty by default.
     */
    protected void setToError(View error)
    {

    }

    /**
     * Hook run once, right after the empty stub inflates; empty by default.
     */
    protected void setToEmpty(View empty)
    {

    }

    /**
     * Hook run once, right after the no-network stub inflates; empty by default.
     */
    protected void setToNonet(View nonet)
    {

    }

    /**
     * Hook run once, right after the loading stub inflates; empty by default.
     */
    protected void setToLoad(View load)
    {

    }


}
