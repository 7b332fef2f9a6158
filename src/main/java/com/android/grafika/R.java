package com.android.grafika;

public final class R {
    public static final class array {
        public static final int cameraFilterNames = 0x7f030002;
        public static final int scheduledSwapAheadNames = 0x7f03000f;
        public static final int scheduledSwapUpdateNames = 0x7f030010;
    }
    
    public static final class dimen {
        public static final int activity_vertical_margin = 0x7f07004b;
        public static final int activity_horizontal_margin = 0x7f07004a;
    }
    
    public static final class drawable {
        public static final int ic_launcher = 0x7f080101;
        public static final int back = 0x7f08005b;
    }
    
    public static final class id {
        public static final int about_item = 0x7f090006;
        public static final int cameraFilter_spinner = 0x7f09003f;
        public static final int cameraOnTexture_surfaceView = 0x7f090040;
        public static final int cameraOutputFileLabel = 0x7f090041;
        public static final int cameraOutputFile_text = 0x7f090042;
        public static final int cameraParams_text = 0x7f090043;
        public static final int cameraPreview_afl = 0x7f090044;
        public static final int cameraPreview_surfaceView = 0x7f090045;
        public static final int canvasTextureView = 0x7f090048;
        public static final int canvasTextureViewCaption_text = 0x7f090049;
        public static final int capture_button = 0x7f09004a;
        public static final int capturedVideoDesc_text = 0x7f09004b;
        public static final int codeOpenGc_button = 0x7f090059;
        public static final int codeOpenHalt_button = 0x7f09005a;
        public static final int codecOpenMessage_text = 0x7f09005b;
        public static final int codecOpenStart_button = 0x7f09005c;
        public static final int colorBarSurfaceView = 0x7f09005e;
        public static final int continuousCapture_afl = 0x7f090091;
        public static final int continuousCapture_surfaceView = 0x7f090092;
        public static final int double1_texture_view = 0x7f0900a1;
        public static final int double2_texture_view = 0x7f0900a2;
        public static final int fboActivity_surfaceView = 0x7f0900b4;
        public static final int fboRecord_button = 0x7f0900b5;
        public static final int flatShading_checkbox = 0x7f0900c4;
        public static final int frameRateLabel_text = 0x7f0900c5;
        public static final int frameRateValue_text = 0x7f0900c6;
        public static final int gfxResultLabel_text = 0x7f0900c7;
        public static final int gfxResult_text = 0x7f0900c8;
        public static final int gfxRunTest_button = 0x7f0900c9;
        public static final int glTextureView = 0x7f0900cc;
        public static final int glTextureViewCaption_text = 0x7f0900cd;
        public static final int glesInfoFile_text = 0x7f0900ce;
        public static final int glesInfoSave_button = 0x7f0900cf;
        public static final int glesInfo_text = 0x7f0900d0;
        public static final int glesVersionLabel_text = 0x7f0900d1;
        public static final int glesVersionValue_text = 0x7f0900d2;
        public static final int hardwareScaler_surfaceView = 0x7f0900d4;
        public static final int locked60fps_checkbox = 0x7f090179;
        public static final int loopPlayback_checkbox = 0x7f09017a;
        public static final int movie_texture_view = 0x7f090181;
        public static final int multiSurfaceBounce_button = 0x7f090182;
        public static final int multiSurfaceMessage_text = 0x7f090183;
        public static final int multiSurfaceView1 = 0x7f090184;
        public static final int multiSurfaceView2 = 0x7f090185;
        public static final int multiSurfaceView3 = 0x7f090186;
        public static final int nowRecording_text = 0x7f090193;
        public static final int playMovieFile_spinner = 0x7f0901a5;
        public static final int playMovie_afl = 0x7f0901a6;
        public static final int playMovie_surface = 0x7f0901a7;
        public static final int play_stop_button = 0x7f0901a8;
        public static final int recDrawTwice_radio = 0x7f0901b8;
        public static final int recFbo_radio = 0x7f0901b9;
        public static final int recFramebuffer_radio = 0x7f0901ba;
        public static final int recording_text = 0x7f0901bb;
        public static final int regenerateContent_item = 0x7f0901bc;
        public static final int scheduledSwapAheadLabel_text = 0x7f0901e9;
        public static final int scheduledSwapAhead_spinner = 0x7f0901ea;
        public static final int scheduledSwapRefresh_text = 0x7f0901eb;
        public static final int scheduledSwapStatus_text = 0x7f0901ec;
        public static final int scheduledSwapUpdateLabel_text = 0x7f0901ed;
        public static final int scheduledSwapUpdate_spinner = 0x7f0901ee;
        public static final int scheduledSwap_surfaceView = 0x7f0901ef;
        public static final int softInputResult_text = 0x7f09020a;
        public static final int surfaceSizeFull_radio = 0x7f090218;
        public static final int surfaceSizeMedium_radio = 0x7f090219;
        public static final int surfaceSizeSmall_radio = 0x7f09021a;
        public static final int surfaceSizeTiny_radio = 0x7f09021b;
        public static final int surfaceSize_radiogroup = 0x7f09021c;
        public static final int textureResultLabel_text = 0x7f09022e;
        public static final int textureResult_text = 0x7f09022f;
        public static final int textureRunTest_button = 0x7f090230;
        public static final int tfcCameraParams_text = 0x7f090231;
        public static final int tfcRectSize_text = 0x7f090232;
        public static final int tfcRotateLabel_text = 0x7f090233;
        public static final int tfcRotate_seekbar = 0x7f090234;
        public static final int tfcSizeLabel_text = 0x7f090235;
        public static final int tfcSize_seekbar = 0x7f090236;
        public static final int tfcZoomArea_text = 0x7f090237;
        public static final int tfcZoomLabel_text = 0x7f090238;
        public static final int tfcZoom_seekbar = 0x7f090239;
        public static final int toggleRecording_button = 0x7f09023e;
        public static final int toggleRelease_button = 0x7f09023f;
        public static final int viewSizeLabel_text = 0x7f0902c4;
        public static final int viewSizeValue_text = 0x7f0902c5;
        public static final int workJobName_text = 0x7f0902cb;
        public static final int work_progress = 0x7f0902cc;
    }
    
    public static final class layout {
        public static final int activity_record_fbo = 0x7f0b0035;
        public static final int activity_gles_info = 0x7f0b0026;
        public static final int activity_texture_upload = 0x7f0b003e;
        public static final int work_dialog = 0x7f0b00d1;
        public static final int activity_continuous_capture = 0x7f0b0021;
        public static final int activity_camera_capture = 0x7f0b001b;
        public static final int activity_texture_from_camera = 0x7f0b003d;
        public static final int activity_play_movie = 0x7f0b002f;
        public static final int activity_multi_surface_test = 0x7f0b002d;
        public static final int activity_play_movie_surface = 0x7f0b0030;
        public static final int activity_main = 0x7f0b002c;
        public static final int about_dialog = 0x7f0b001a;
        public static final int activity_codec_open = 0x7f0b001e;
        public static final int activity_soft_input_surface = 0x7f0b003a;
        public static final int activity_chor_test = 0x7f0b001d;
        public static final int activity_double_decode = 0x7f0b0023;
        public static final int activity_texture_view_canvas = 0x7f0b003f;
        public static final int activity_texture_view_gl = 0x7f0b0040;
        public static final int activity_color_bar = 0x7f0b001f;
        public static final int activity_hardware_scaler = 0x7f0b0027;
        public static final int activity_read_pixels = 0x7f0b0032;
        public static final int activity_scheduled_swap = 0x7f0b0036;
    }
    
    public static final class menu {
        public static final int main = 0x7f0c0000;
    }
    
    public static final class string {
        public static final int GC = 0x7f0f0002;
        public static final int aboutButton_text = 0x7f0f0038;
        public static final int about_item = 0x7f0f0039;
        public static final int about_text = 0x7f0f003a;
        public static final int action_settings = 0x7f0f003b;
        public static final int app_name = 0x7f0f003c;
        public static final int bounce = 0x7f0f0049;
        public static final int cameraOutputFileLabel_text = 0x7f0f0051;
        public static final int cameraOutputFile_text = 0x7f0f0052;
        public static final int cancel = 0x7f0f0053;
        public static final int canvasTextureViewCaption = 0x7f0f0056;
        public static final int capture = 0x7f0f0057;
        public static final int codecOpenCountMsg = 0x7f0f0060;
        public static final int codecOpenCountTitle = 0x7f0f0061;
        public static final int codecOpenMessage = 0x7f0f0062;
        public static final int contentGenerationFailedMsg = 0x7f0f00d8;
        public static final int contentGenerationFailedTitle = 0x7f0f00d9;
        public static final int did_not_complete = 0x7f0f00df;
        public static final int failed = 0x7f0f00e5;
        public static final int flatShaded = 0x7f0f00e9;
        public static final int frameRateFormat = 0x7f0f00ee;
        public static final int frameRateLabel = 0x7f0f00ef;
        public static final int gfxResultLabel_text = 0x7f0f00f4;
        public static final int gfxRunTest_button = 0x7f0f00f5;
        public static final int glTextureViewCaption = 0x7f0f00f7;
        public static final int glesVersionLabel = 0x7f0f00f8;
        public static final int glesVersionValue = 0x7f0f00f9;
        public static final int halt = 0x7f0f0100;
        public static final int hello_world = 0x7f0f0101;
        public static final int locked60fps_checkbox = 0x7f0f011f;
        public static final int loopPlayback_checkbox = 0x7f0f012d;
        public static final int multiSurfaceMessage = 0x7f0f0143;
        public static final int nowRecording = 0x7f0f0151;
        public static final int nowSaving = 0x7f0f0152;
        public static final int ok = 0x7f0f0153;
        public static final int play_button_text = 0x7f0f0166;
        public static final int preparing_content = 0x7f0f0197;
        public static final int rebindHack_checkbox = 0x7f0f01a9;
        public static final int recDrawTwice = 0x7f0f01aa;
        public static final int recFramebuffer = 0x7f0f01ab;
        public static final int recOffscreen = 0x7f0f01ac;
        public static final int recordingFailed = 0x7f0f01b3;
        public static final int recordingSucceeded = 0x7f0f01b4;
        public static final int regenerateContent_item = 0x7f0f01b5;
        public static final int running_test = 0x7f0f01b8;
        public static final int save = 0x7f0f01ba;
        public static final int scheduledSwapAheadLabel = 0x7f0f01bb;
        public static final int scheduledSwapRefresh = 0x7f0f01bc;
        public static final int scheduledSwapStatus = 0x7f0f01bd;
        public static final int scheduledSwapUpdateLabel = 0x7f0f01be;
        public static final int secondsOfVideo = 0x7f0f01c0;
        public static final int selectTest_text = 0x7f0f01c3;
        public static final int start_button = 0x7f0f01cf;
        public static final int state_ready = 0x7f0f01d1;
        public static final int state_running = 0x7f0f01d2;
        public static final int stop_button_text = 0x7f0f01d4;
        public static final int succeeded = 0x7f0f01d5;
        public static final int surfaceSizeFull = 0x7f0f01d7;
        public static final int surfaceSizeMedium = 0x7f0f01d8;
        public static final int surfaceSizeSmall = 0x7f0f01d9;
        public static final int surfaceSizeTiny = 0x7f0f01da;
        public static final int textureResultLabel_text = 0x7f0f01e8;
        public static final int textureRunTest_button = 0x7f0f01e9;
        public static final int tfcCameraParams = 0x7f0f01ea;
        public static final int tfcRectSize = 0x7f0f01eb;
        public static final int tfcRotateLabel = 0x7f0f01ec;
        public static final int tfcSizeLabel = 0x7f0f01ed;
        public static final int tfcZoomArea = 0x7f0f01ee;
        public static final int tfcZoomLabel = 0x7f0f01ef;
        public static final int title_activity_camera_capture = 0x7f0f01f3;
        public static final int title_activity_chor_test = 0x7f0f01f4;
        public static final int title_activity_codec_open = 0x7f0f01f5;
        public static final int title_activity_continuous_capture = 0x7f0f01f6;
        public static final int title_activity_double_decode = 0x7f0f01f7;
        public static final int title_activity_gles_info = 0x7f0f01f8;
        public static final int title_activity_hardware_scaler = 0x7f0f01f9;
        public static final int title_activity_live_camera = 0x7f0f01fa;
        public static final int title_activity_multi_surface_test = 0x7f0f01fb;
        public static final int title_activity_play_movie = 0x7f0f01fc;
        public static final int title_activity_play_movie_surface = 0x7f0f01fd;
        public static final int title_activity_read_pixels = 0x7f0f01fe;
        public static final int title_activity_record_fbo = 0x7f0f01ff;
        public static final int title_activity_soft_input_surface = 0x7f0f0200;
        public static final int title_activity_texture_upload = 0x7f0f0201;
        public static final int title_activity_texture_view_canvas = 0x7f0f0202;
        public static final int title_activity_texture_view_gl = 0x7f0f0203;
        public static final int title_color_bar = 0x7f0f0204;
        public static final int title_scheduled_swap = 0x7f0f0205;
        public static final int title_texture_from_camera = 0x7f0f0207;
        public static final int toggleRecordingOff = 0x7f0f0208;
        public static final int toggleRecordingOn = 0x7f0f0209;
        public static final int toggleReleaseCallbackOff = 0x7f0f020a;
        public static final int toggleReleaseCallbackOn = 0x7f0f020b;
        public static final int useBlitFramebuffer = 0x7f0f0217;
        public static final int usec_per_iteration = 0x7f0f0218;
        public static final int videoRunTest_button = 0x7f0f021c;
        public static final int viewSizeLabel = 0x7f0f0221;
        public static final int workJobName_text = 0x7f0f0223;
    }
    
    public static final class style {
        public static final int AppTheme = 0x7f100016;
        public static final int AppBaseTheme = 0x7f100015;
    }
}
