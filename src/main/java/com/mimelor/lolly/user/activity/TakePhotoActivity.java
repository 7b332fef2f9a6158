/*
 * Shows a live camera preview in a GLSurfaceView and turns taps into photo capture, camera
 * switching or closing. CameraSurfaceRenderer is given mHandler; messages arriving there carry
 * either a SurfaceTexture or captured pixel bytes back to this activity. The camera opens only
 * once both things exist, in either order: the TakePhotoService, created on permission grant, and
 * a SurfaceTexture. The preview size is then pushed to the renderer on the GL thread. Each new
 * camera frame requests one render, and a capture ends with TakePhotoService saving the file and
 * finishing this activity with the photo path as its result.
 */
package com.mimelor.lolly.user.activity;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.user.service.TakePhotoService;

/**
 * 拍照界面
 */

public class TakePhotoActivity extends BaseEventActivity implements SurfaceTexture.OnFrameAvailableListener, View.OnClickListener {
    public static final String TAG = TakePhotoActivity.class.getSimpleName();
    /**
     * Message codes for mHandler: value 1 expects a SurfaceTexture in msg.obj, value 2 expects a
     * byte array.
     */
    public static final int MSG_SET_SURFACE_TEXTURE = 1;    //设置SurfaceTexture
    public static final int MSG_TAKE_PICTURE = 2;           //拍摄照片
    /**
     * Intent extra key under which TakePhotoService returns the saved file's absolute path as the
     * activity result.
     */
    public static final String PHOTO_PATH = "photoPath";    //照片保存路径

    private ImageView ivTakePhoto;                          //拍照按钮
    private LinearLayout ivClose, ivCameraSwitch, ivSwitchBeauty;
    private GLSurfaceView glSurfaceView;                    //相机预览的GLSurfaceView
    private CameraSurfaceRenderer renderer;                 //glSurfaceView的相机渲染器
    private TakePhotoService takePhotoService;              //拍照服务，定义有关的拍照动作

    private SurfaceTexture mSurfaceTexture;

    private String path;
    private OrientationEventListener mOrEventListener;

    /**
     * Built on the main thread with the no-argument constructor, so both handle methods run on the
     * UI looper whichever thread posted the message; unknown codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_SURFACE_TEXTURE:
                    handleSetSurfaceTexture((SurfaceTexture) msg.obj);
                    break;
                case MSG_TAKE_PICTURE:
                    handleTakePicture((byte[]) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);

        ivTakePhoto = (ImageView) findViewById(R.id.iv_ugc_take_photo);
        ivTakePhoto.setOnClickListener(this);
        ivCameraSwitch = (LinearLayout) findViewById(R.id.iv_ugc_camera_switch);
        ivCameraSwitch.setOnClickListener(this);
        ivClose = (LinearLayout) findViewById(R.id.ll_take_photo_cancel);
        ivClose.setOnClickListener(this);

        glSurfaceView = (GLSurfaceView) findViewById(R.id.surface_ugc_host_photo);
        // An OpenGL ES 2.0 context has to be requested before setRenderer is called.
        glSurfaceView.setEGLContextClientVersion(2);
        renderer = new CameraSurfaceRenderer(this, mHandler);
        glSurfaceView.setRenderer(renderer);
        // In when-dirty mode a frame is drawn only on requestRender, which onFrameAvailable calls
        // once per camera frame.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // The outcome arrives through doProfilePermission or doProfilePermissionDenied;
        // takePhotoService exists only after a grant.
        requestProfilePermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause. Nulling the texture makes setUp wait for a fresh
        // MSG_SET_SURFACE_TEXTURE after resume before it reopens the camera.
        if (takePhotoService != null) {
            takePhotoService.closeCamera();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture = null;
        }
        // notifyPausing runs on the GL thread, and is queued before glSurfaceView.onPause is asked
        // to pause that thread.
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.notifyPausing();
            }
        });
        glSurfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glSurfaceView.onResume();
    }

    @Override
    public void doProfilePermission() {
        initCamera();
    }

    @Override
    public void doProfilePermissionDenied() {
        finish();
    }

    private void initCamera() {
        // If the SurfaceTexture has already arrived, setUp opens the camera now; otherwise
        // handleSetSurfaceTexture will open it later.
        takePhotoService = new TakePhotoService(this);
        setUp();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_ugc_take_photo:
                onTakePhoto();
                break;
            case R.id.iv_ugc_camera_switch:
                onCameraSwitch();
                break;
            case R.id.ll_take_photo_cancel:
                onClose();
                break;
            default:
                break;
        }
    }

    /**
     * 拍照
     */
    private void onTakePhoto() {
        // Capture is handed to the renderer; saving happens only when a MSG_TAKE_PICTURE message
        // with the bytes reaches mHandler.
        renderer.takePicture();
    }

    /**
     * 关闭
     */
    private void onClose() {
        finish();
    }

    /**
     * 打开相册
     */
    private void onChoosePic() {
    }

    /**
     * 前后摄像头切换
     */
    private void onCameraSwitch() {
        // Closes the current camera and reopens the one facing the other way on the same
        // SurfaceTexture.
        takePhotoService.switchMirror();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onClose();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Called for each new camera frame, this triggers exactly one draw in when-dirty mode.
        glSurfaceView.requestRender();
    }

    private void handleSetSurfaceTexture(SurfaceTexture st) {
        mSurfaceTexture = st;
        setUp();
    }

    private void handleTakePicture(byte[] data) {
        // takePhoto writes the file, sets the result and finishes this activity itself.
        takePhotoService.takePhoto(data, renderer.mIncomingHeight, renderer.mIncomingWidth);
    }

    private void setUp() {
        // Both values come from independent paths, the permission grant and a handler message, so
        // whichever arrives second opens the camera.
        if (mSurfaceTexture != null && takePhotoService != null) {
            takePhotoService.openCamera(mSurfaceTexture);
            mSurfaceTexture.setOnFrameAvailableListener(this);
            // Runs on the GL thread. getPreviewSize is null when no camera is open, and then the
            // renderer keeps its current size.
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (takePhotoService.getPreviewSize() == null) {
                        return;
                    }
                    renderer.setCameraPreviewSize(takePhotoService.getPreviewSize().width, takePhotoService.getPreviewSize().height);
                }
            });
        }
    }
}
