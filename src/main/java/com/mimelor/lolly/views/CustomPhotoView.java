/*
 * Full-screen image viewer built on PhotoView, with a loading spinner. setImageUrl shows the
 * spinner and loads through ImageLoad, then swaps in the drawable on success or the default
 * picture on failure. setImagePath hands a local path straight to ImageLoad with that same
 * default. A tap on the image or elsewhere on the view calls the FinishListener, if one is set, so
 * the host can close the viewer.
 */
package com.mimelor.lolly.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mimelor.lolly.R;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.sdk.imageload.ImageLoad;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CustomPhotoView extends RelativeLayout {
    private static final String TAG = "CustomPhotoView";
    private FinishListener mFinishListener;

    /**
     * May be null, in which case taps do nothing.
     */
    public void setFinishListener(FinishListener mFinishListener) {
        this.mFinishListener = mFinishListener;
    }

    public interface FinishListener{
        void finish();
    }

    public CustomPhotoView(Context context) {
        this(context, null);
    }

    public CustomPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with this as parent and attached, so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_customphotoview, this, true);
        mPhotoView = (PhotoView) findViewById(R.id.im_photo);
        mProgressBar = (ProgressBar) findViewById(R.id.pgb_view);
        //添加事件
        mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (null != mFinishListener){
                    mFinishListener.finish();
                }
            }
        });
        // Both tap listeners are set so that taps on the drawn image and taps elsewhere on the
        // view each reach the finish callback.
        mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (null != mFinishListener){
                    mFinishListener.finish();
                }
            }
        });
    }

    private PhotoView mPhotoView;
    private ProgressBar mProgressBar;

    public void showErrorImg(){
        showExecation();
    }

    public void setImageUrl(String url) {
        setImageUrl(url, false);
    }

    /**
     * blur is passed through to ImageLoad. The spinner stays visible until one of the two
     * callbacks runs.
     */
    public void setImageUrl(String url, boolean blur) {
        mProgressBar.setVisibility(VISIBLE);
        LogUtils.e(TAG,"准备开始加载图片："+url);
        ImageLoad.loadImageListener(getContext(), url, blur, new ImageLoad.LoadImageListener() {
            @Override
            public void loadSuccess(Drawable resource) {
                mPhotoView.setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                LogUtils.e(TAG,"下载成功一张图片 wid:"+resource.getIntrinsicWidth()+",hei:"+resource.getIntrinsicHeight());
                mPhotoView.setImageDrawable(resource);
            }

            @Override
            public void loadFail() {
                showExecation();
            }
        });
    }

    /**
     * This path shows no spinner, and R.mipmap.photo_default is passed as the fallback image.
     */
    public void setImagePath(String path){
        mPhotoView.setVisibility(VISIBLE);
        ImageLoad.displayImg(getContext(),mPhotoView,path,R.mipmap.photo_default);
    }

    private void setMatTop() {
        // Puts the spinner near mid-screen at half the screen height minus 25 dp, e.g. 960 px
        // minus 25 dp on a 1920 px tall screen.
        int marTop = ScreenUtil.getScreenHeight() / 2 - ScreenUtil.dp2px(25);

        LayoutParams params = (LayoutParams) mProgressBar.getLayoutParams();
        params.topMargin = marTop;
        LogUtils.e(TAG,"需要距离顶端 : " + params.topMargin);

        mProgressBar.setLayoutParams(params);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void reLayout(int wid, int hei) {
        // Scales the height to the screen width while keeping the aspect ratio, e.g. a 800 × 600
        // image on a 1080 px wide screen gives 1080 * 600 / 800 = 810. This is integer division,
        // and wid must not be 0.
        int reHei = ScreenUtil.getScreenWidth() * hei / wid;

        ViewGroup.LayoutParams params = mPhotoView.getLayoutParams();
        params.height = reHei;
        params.width = ScreenUtil.getScreenWidth();
        LogUtils.e(TAG,"shezhitu hei :"+params.height+",wid:"+params.width);
        setLayoutParams(params);
    }

    /**
     * Shared by the failure callback and showErrorImg: it shows the default picture, hides the
     * spinner and makes the photo visible.
     */
    private void showExecation(){
        mPhotoView.setImageResource(R.mipmap.photo_default);
        mProgressBar.setVisibility(GONE);
        mPhotoView.setVisibility(View.VISIBLE);
    }
}
