package com.ixnefen.pi_iroom;

public final class R {

    public static final class string {
        public static final int N_A = 2131689475;
        public static final int TrackType_audio = 2131689476;
        public static final int TrackType_metadata = 2131689477;
        public static final int TrackType_subtitle = 2131689478;
        public static final int TrackType_timedtext = 2131689479;
        public static final int TrackType_unknown = 2131689480;
        public static final int TrackType_video = 2131689481;
        public static final int VideoView_ar_16_9_fit_parent = 2131689482;
        public static final int VideoView_ar_4_3_fit_parent = 2131689483;
        public static final int VideoView_ar_aspect_fill_parent = 2131689484;
        public static final int VideoView_ar_aspect_fit_parent = 2131689485;
        public static final int VideoView_ar_aspect_wrap_content = 2131689486;
        public static final int VideoView_ar_match_parent = 2131689487;
        public static final int VideoView_error_button = 2131689488;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131689489;
        public static final int VideoView_error_text_unknown = 2131689490;
        public static final int VideoView_player_AndroidMediaPlayer = 2131689491;
        public static final int VideoView_player_IjkExoMediaPlayer = 2131689492;
        public static final int VideoView_player_IjkMediaPlayer = 2131689493;
        public static final int VideoView_player_none = 2131689494;
        public static final int VideoView_render_none = 2131689495;
        public static final int VideoView_render_surface_view = 2131689496;
        public static final int VideoView_render_texture_view = 2131689497;
        public static final int a_cache = 2131689498;
        public static final int app_name = 2131689532;
        public static final int bit_rate = 2131689541;
        public static final int close = 2131689567;
        public static final int exit = 2131689700;
        public static final int fps = 2131689709;
        public static final int load_cost = 2131689758;
        public static final int media_information = 2131689776;
        public static final int mi__selected_audio_track = 2131689778;
        public static final int mi__selected_subtitle_track = 2131689779;
        public static final int mi__selected_video_track = 2131689780;
        public static final int mi_bit_rate = 2131689781;
        public static final int mi_channels = 2131689782;
        public static final int mi_codec = 2131689783;
        public static final int mi_frame_rate = 2131689784;
        public static final int mi_language = 2131689785;
        public static final int mi_length = 2131689786;
        public static final int mi_media = 2131689787;
        public static final int mi_pixel_format = 2131689788;
        public static final int mi_player = 2131689789;
        public static final int mi_profile_level = 2131689790;
        public static final int mi_resolution = 2131689791;
        public static final int mi_sample_rate = 2131689792;
        public static final int mi_stream_fmt1 = 2131689793;
        public static final int mi_type = 2131689794;
        public static final int pref_key_aspect_ratio = 2131689833;
        public static final int pref_key_enable_background_play = 2131689834;
        public static final int pref_key_enable_detached_surface_texture = 2131689835;
        public static final int pref_key_enable_no_view = 2131689836;
        public static final int pref_key_enable_surface_view = 2131689837;
        public static final int pref_key_enable_texture_view = 2131689838;
        public static final int pref_key_last_directory = 2131689839;
        public static final int pref_key_media_codec_handle_resolution_change = 2131689840;
        public static final int pref_key_pixel_format = 2131689841;
        public static final int pref_key_player = 2131689842;
        public static final int pref_key_using_android_player = 2131689843;
        public static final int pref_key_using_media_codec = 2131689844;
        public static final int pref_key_using_media_codec_auto_rotate = 2131689845;
        public static final int pref_key_using_mediadatasource = 2131689846;
        public static final int pref_key_using_opensl_es = 2131689847;
        public static final int pref_speakerphone_default = 2131689848;
        public static final int pref_speakerphone_key = 2131689849;
        public static final int pref_summary_enable_background_play = 2131689850;
        public static final int pref_summary_enable_detached_surface_texture = 2131689851;
        public static final int pref_summary_enable_no_view = 2131689852;
        public static final int pref_summary_enable_surface_view = 2131689853;
        public static final int pref_summary_enable_texture_view = 2131689854;
        public static final int pref_summary_media_codec_handle_resolution_change = 2131689855;
        public static final int pref_summary_using_android_player = 2131689856;
        public static final int pref_summary_using_media_codec = 2131689857;
        public static final int pref_summary_using_media_codec_auto_rotate = 2131689858;
        public static final int pref_summary_using_mediadatasource = 2131689859;
        public static final int pref_summary_using_opensl_es = 2131689860;
        public static final int pref_title_enable_background_play = 2131689861;
        public static final int pref_title_enable_detached_surface_texture = 2131689862;
        public static final int pref_title_enable_no_view = 2131689863;
        public static final int pref_title_enable_surface_view = 2131689864;
        public static final int pref_title_enable_texture_view = 2131689865;
        public static final int pref_title_general = 2131689866;
        public static final int pref_title_ijkplayer_audio = 2131689867;
        public static final int pref_title_ijkplayer_video = 2131689868;
        public static final int pref_title_media_codec_handle_resolution_change = 2131689869;
        public static final int pref_title_misc = 2131689870;
        public static final int pref_title_pixel_format = 2131689871;
        public static final int pref_title_player = 2131689872;
        public static final int pref_title_render_view = 2131689873;
        public static final int pref_title_using_android_player = 2131689874;
        public static final int pref_title_using_media_codec = 2131689875;
        public static final int pref_title_using_media_codec_auto_rotate = 2131689876;
        public static final int pref_title_using_mediadatasource = 2131689877;
        public static final int pref_title_using_opensl_es = 2131689878;
        public static final int ps_ao = 2131689883;
        public static final int ps_br = 2131689884;
        public static final int ps_ve = 2131689885;
        public static final int recent = 2131689901;
        public static final int sample = 2131689913;
        public static final int seek_cost = 2131689921;
        public static final int seek_load_cost = 2131689922;
        public static final int settings = 2131689932;
        public static final int show_info = 2131689933;
        public static final int tcp_speed = 2131689948;
        public static final int toggle_player = 2131689996;
        public static final int toggle_ratio = 2131689997;
        public static final int toggle_render = 2131689998;
        public static final int tracks = 2131689999;
        public static final int v_cache = 2131690009;
        public static final int vdec = 2131690010;
    }

    public static final class layout {
        public static final int table_media_info = 2131427519;
        public static final int table_media_info_row1 = 2131427520;
        public static final int table_media_info_row2 = 2131427521;
        public static final int table_media_info_section = 2131427522;
    }

    public static final class id {
        public static final int name = 2131296650;
        public static final int table = 2131296804;
        public static final int value = 2131296962;
    }

    public static final class array {
        public static final int pref_entries_pixel_format = 2130903049;
        public static final int pref_entries_player = 2130903050;
        public static final int pref_entry_summaries_pixel_format = 2130903051;
        public static final int pref_entry_summaries_player = 2130903052;
        public static final int pref_entry_values_pixel_format = 2130903053;
        public static final int pref_entry_values_player = 2130903054;
    }
}
