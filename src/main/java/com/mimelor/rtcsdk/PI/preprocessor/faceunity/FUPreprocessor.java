/*
 * Runs each camera texture through the faceunity beautify call, with one face-beautification item
 * whose handle sits in slot 1 of mBeautify_item. onSurfaceCreated loads the setup data and the
 * item package from assets once, then pushes the parameter fields to the item and sets
 * mInitialized. preprocess returns -2 until that flag is set, and after that it returns the
 * texture id from fuBeautifyImage. onSurfaceDestroyed destroys the handle in slot 1 and clears the
 * flag, so a later onSurfaceCreated runs the whole setup again. toggleBeautify swaps slot 1
 * between the handle and 0, and preprocess reads that slot on every frame.
 */
package com.mimelor.rtcsdk.PI.preprocessor.faceunity;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLES20;

import com.faceunity.wrapper.faceunity;
import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.preprocessor.FramePreprocessor;

import java.io.IOException;
import java.io.InputStream;

public class FUPreprocessor implements FramePreprocessor {

    Transcoder mTranscoder;

    /**
     * Values that initFuItemParam pushes to the beautification item. Only that method reads them,
     * so a change made after initialization takes effect at the next onSurfaceCreated.
     */
    float mFacebeautyColorLevel = 0.2f;
    float mFacebeautyBlurLevel = 6.0f;
    float mFacebeautyCheeckThin = 0.0f;
    float mFacebeautyEnlargeEye = 0.0f;
    float mFacebeautyRedLevel = 0.5f;
    int mFaceShape = 3;
    float mFaceShapeLevel = 0.0f;
    private String TAG = "FUPreprocessor";

    private Context mContext;
    /**
     * Written by the surface create and destroy callbacks and read by preprocess, which may run on
     * another thread; volatile makes each change visible there.
     */
    private volatile boolean mInitialized;
    private String mFilterName = "nature";

    /**
     * Passed to fuBeautifyImage and incremented once per processed frame. Nothing in this class
     * resets it, so it keeps counting across a surface destroy and re-create.
     */
    private int mFrameId = 0;

    private int mFacebeautyItem;

    private int mEffectItem;

    private int mHeartItem;

    /**
     * Three slots, but only slot 1 is read or written after setup. It holds the beautification
     * handle, or 0 while beautify is off.
     */
    private int[] mBeautify_item = new int[3];

    private boolean isBeautify = true;
    private boolean isSticker = true;

    private int fuTex;

    private byte[] camerabyte;

    public FUPreprocessor(Context ctx) {
        mContext = ctx;
    }

    @Override
    public void setTranscoder(Transcoder transcoder) {
        mTranscoder = transcoder;
    }

    @Override
    public void onSurfaceCreated() {
        PSLog.s(TAG, "onSurfaceCreated：" + mInitialized);
        // The guard stops a second onSurfaceCreated, without a destroy in between, from loading
        // the assets and creating another item.
        if (!mInitialized) {
            // initFaceUnity must run first, because it creates mFacebeautyItem and initFuItemParam
            // sets parameters on that handle.
            initFaceUnity();
            initFuItemParam();
            mInitialized = true;
            PSLog.s(TAG, "onSurfaceCreated finish");
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        PSLog.s(TAG, "onSurfaceChanged " + width + "*" + height + "：" + mInitialized);

    }

    @Override
    public int getTargetType() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Keeps a reference to the latest preview buffer; the array is not copied.
        camerabyte=data;
    }

    @Override
    public int preprocess(int tex, int width, int height, long timestamp) {
        if (!mInitialized) {
            // -2 tells the caller that no processed texture exists yet.
            return -2;
        } else {
            // The frame counter rises on every call. The item list holds slot 1 of mBeautify_item,
            // so toggleBeautify takes effect on this call.
            fuTex=faceunity.fuBeautifyImage(tex, 1, width, height, mFrameId++, new int[]{mBeautify_item[1]});
            return fuTex;
        }

    }

    @Override
    public void onSurfaceDestroyed() {
        PSLog.s(TAG, "onSurfaceDestroyed：" + mInitialized);
        if (mInitialized) {
            // The handle is destroyed and the slot cleared before fuOnDeviceLost. Clearing the
            // flag afterwards makes the next onSurfaceCreated reload everything.
            faceunity.fuDestroyItem(mBeautify_item[1]);
            mBeautify_item[1] = 0;
            faceunity.fuOnDeviceLost();
            mInitialized = false;
        }
    }


    /**
     * 设置美颜道具参数
     */

    private void initFuItemParam() {
        faceunity.fuItemSetParam(mEffectItem, "isAndroid", 1.0);
        faceunity.fuItemSetParam(mFacebeautyItem, "color_level", mFacebeautyColorLevel);
        faceunity.fuItemSetParam(mFacebeautyItem, "blur_level", mFacebeautyBlurLevel);
        faceunity.fuItemSetParam(mFacebeautyItem, "filter_name", mFilterName);
        faceunity.fuItemSetParam(mFacebeautyItem, "cheek_thinning", mFacebeautyCheeckThin);
        faceunity.fuItemSetParam(mFacebeautyItem, "eye_enlarging", mFacebeautyEnlargeEye);
        faceunity.fuItemSetParam(mFacebeautyItem, "face_shape", mFaceShape);
        faceunity.fuItemSetParam(mFacebeautyItem, "face_shape_level", mFaceShapeLevel);
        faceunity.fuItemSetParam(mFacebeautyItem, "red_level", mFacebeautyRedLevel);
    }

    private void initFaceUnity() {
        InputStream v3 = null;
        try {
            v3 = mContext.getAssets().open("v3.mp3");
            byte[] v3data = new byte[v3.available()];
            v3.read(v3data);
            v3.close();

            faceunity.fuSetup(v3data, null, AuthPack.A());

        } catch (IOException e) {
            e.printStackTrace();
        }

        // 加载美颜道具
        InputStream beauty = null;
        try {
            beauty = mContext.getAssets().open("face_beautification.mp3");
            byte[] item_data = new byte[beauty.available()];
            beauty.read(item_data);
            beauty.close();
            mFacebeautyItem = faceunity.fuCreateItemFromPackage(item_data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Slots 0 and 2 are zeroed, and slot 1 gets the new handle, which setBeautify then
        // overrides.
        mBeautify_item[0] = 0;
        mBeautify_item[1] = mFacebeautyItem;
        mBeautify_item[2] = 0;

        // This applies the current isBeautify, so a toggle made before initialization still holds.
        setBeautify();
    }

    public void toggleSticker() {
        isSticker = !isSticker;
        setSticker();
    }

    public void setSticker() {

    }

    public void toggleBeautify() {
        isBeautify = !isBeautify;
        setBeautify();
    }

    /**
     * preprocess passes the slot-1 value as its one-item list, so writing 0 here turns beautify
     * off from the next frame.
     */
    private void setBeautify() {
        if (isBeautify) {

            mBeautify_item[1] = mFacebeautyItem;
        } else {
            mBeautify_item[1] = 0;
        }
    }
}
