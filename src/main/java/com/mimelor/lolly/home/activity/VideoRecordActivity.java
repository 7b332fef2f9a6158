/*
 * Builds the short-video record and publish screen. It inflates its layout, pads below the
 * toolbar, and creates a VideoRecordService and a VideoRecordPresenter sharing mEventSender,
 * registering the service first. The service is torn down before the base onDestroy.
 */
package com.mimelor.lolly.home.activity;

import android.os.Bundle;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.home.presenter.VideoRecordPresenter;
import com.mimelor.lolly.home.service.VideoRecordService;

/**
 * 小视频录制和发表
 */

public class VideoRecordActivity extends BaseEventActivity {

    /**
     * Public key string and two int codes, 0 and 1, exposed for other classes; this class does not
     * read them itself.
     */
    public static final String EXTRA_KEY = "jump_type";
    public static final int VIDEO_RECORD = 0;
    public static final int CALLED_RECORD = 1;

    private VideoRecordPresenter mVideoRecordPresenter;
    private VideoRecordService mVideoRecordService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videorecord);
        setTopPadding(R.id.rl_toolbar);
        init();
    }

    private void init() {
        // The service receives the activity itself as well as the sender, while the presenter is
        // built after it.
        mVideoRecordService = new VideoRecordService(this,mEventSender);
        registEventHandle(mVideoRecordService);

        mVideoRecordPresenter = new VideoRecordPresenter(this,mEventSender);
        registEventHandle(mVideoRecordPresenter);
    }

    @Override
    protected void onDestroy() {
        mVideoRecordService.onDestory();
        super.onDestroy();
    }
}
