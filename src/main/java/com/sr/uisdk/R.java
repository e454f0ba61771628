package com.sr.uisdk;

public final class R {
    private R() {
    }

    public static final class array {
        public static int sr_audiosource = 2130903123;
        public static int sr_bit = 2130903124;
        public static int sr_border = 2130903125;
        public static int sr_direction = 2130903126;
        public static int sr_effect = 2130903127;
        public static int sr_frame = 2130903128;
        public static int sr_ns_level = 2130903129;
        public static int sr_resolving = 2130903130;
        public static int sr_watermark = 2130903131;

        private array() {
        }
    }

    public static final class color {
        public static int sr_272727 = 2131101491;
        public static int sr_3c3d3d = 2131101492;
        public static int sr_bg_color = 2131101493;
        public static int sr_cccccc = 2131101494;
        public static int transparent_black = 2131101175;

        private color() {
        }
    }

    public static final class dimen {
        public static int float_button_height = 2131166732;
        public static int float_button_width = 2131166733;
        public static int float_tools_h = 2131166734;
        public static int float_tools_w = 2131166735;
        public static int sr_float_padding_right = 2131166736;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int float_ver_rec = 2131235372;
        public static int icon_notification_record_pause = 2131235373;
        public static int icon_notification_record_resume = 2131235374;
        public static int sr_automatic_recognition = 2131235375;
        public static int sr_automatic_recognition_hengpin = 2131235376;
        public static int sr_automatic_recognition_shupin = 2131235377;
        public static int sr_close = 2131235378;
        public static int sr_edit_music_play = 2131235379;
        public static int sr_float_home = 2131235380;
        public static int sr_float_pause = 2131235381;
        public static int sr_float_resume = 2131235382;
        public static int sr_float_stop = 2131235383;
        public static int sr_main_pause = 2131235384;
        public static int sr_main_resume = 2131235385;
        public static int sr_mode_custom = 2131235386;
        public static int sr_open = 2131235387;
        public static int sr_recording_mode_biaoqing = 2131235388;
        public static int sr_recording_mode_chaoqing = 2131235389;
        public static int sr_recording_mode_gaoqing = 2131235390;
        public static int sr_selected = 2131235391;
        public static int sr_sw_n = 2131235392;
        public static int sr_sw_p = 2131235393;
        public static int sr_volume = 2131235394;
        public static int sr_volume_p = 2131235395;
        public static int sr_xuanfu_pause = 2131235396;

        private drawable() {
        }
    }

    public static final class id {
        public static int app_sr_pause = 2131300800;
        public static int app_sr_stop = 2131300801;
        public static int autoLayout = 2131300802;
        public static int btnLeft = 2131296605;
        public static int btnWmPermission = 2131300803;
        public static int cameraMenuLayout = 2131300804;
        public static int contentLayout = 2131297314;
        public static int cvAudioSource = 2131300805;
        public static int fhdLayout = 2131300806;
        public static int flCover = 2131300807;
        public static int float_back_home = 2131300808;
        public static int float_camera = 2131300809;
        public static int float_camera_parent = 2131300810;
        public static int float_centerMenu = 2131300811;
        public static int float_sr_record = 2131300812;
        public static int float_tools = 2131300813;
        public static int frameLayout = 2131300814;
        public static int hdLayout = 2131300815;
        public static int ivCameraClose = 2131300816;
        public static int ivCameraFull = 2131300817;
        public static int ivCameraSwitch = 2131300818;
        public static int ivClose = 2131297973;
        public static int ivColorSure = 2131300819;
        public static int ivHome = 2131300820;
        public static int ivMute = 2131300821;
        public static int ivPause = 2131300822;
        public static int ivSRRecord = 2131300823;
        public static int ivStop = 2131300824;
        public static int ivVip = 2131300825;
        public static int iv_close = 2131298096;
        public static int iv_more = 2131298168;
        public static int iv_play = 2131298189;
        public static int iv_player_close = 2131300826;
        public static int iv_player_progress = 2131300827;
        public static int iv_screens_recording = 2131300828;
        public static int iv_video_library = 2131300829;
        public static int landscapeLayout = 2131300830;
        public static int ll_resolving = 2131300831;
        public static int ll_screens_recording = 2131300832;
        public static int ll_video_library = 2131300833;
        public static int lvContent = 2131298584;
        public static int mainLayout = 2131298612;
        public static int notification_duration = 2131300834;
        public static int notification_pause = 2131300835;
        public static int notification_progress = 2131300836;
        public static int notification_start = 2131300837;
        public static int notification_stop = 2131300838;
        public static int orientationLayout = 2131300839;
        public static int portraitLayout = 2131300840;
        public static int qualityLayout = 2131300841;
        public static int recStartIngLayout = 2131300842;
        public static int recStartLayout = 2131300843;
        public static int recordLayout = 2131300844;
        public static int rl_delete = 2131300845;
        public static int rl_download = 2131300846;
        public static int rl_move = 2131300847;
        public static int rl_resolving = 2131300848;
        public static int rv_data = 2131299491;
        public static int sbStrokeWdith = 2131299555;
        public static int sbSubtitleColorAlpha = 2131299556;
        public static int sb_app = 2131300849;
        public static int sb_mic = 2131300850;
        public static int scrollColorPicker = 2131299632;
        public static int sdCustom = 2131300851;
        public static int sdLayout = 2131300852;
        public static int sfl = 2131300853;
        public static int srMainLayout = 2131300854;
        public static int srRecordingLayout = 2131300855;
        public static int sr_paint_back = 2131300856;
        public static int sr_paint_close = 2131300857;
        public static int sr_paint_color = 2131300858;
        public static int sr_paint_color_layout = 2131300859;
        public static int sr_paint_delete = 2131300860;
        public static int sr_paint_menu_layout = 2131300861;
        public static int sr_paint_shot = 2131300862;
        public static int startRecord = 2131300863;
        public static int swFloatWind = 2131300864;
        public static int swPaint = 2131300865;
        public static int swShot = 2131300866;
        public static int title = 2131299991;
        public static int tvBorderValue = 2131300867;
        public static int tvColorAlphaPercent = 2131300083;
        public static int tvDialogItem = 2131300095;
        public static int tvEffectValue = 2131300868;
        public static int tvEffectValueApp = 2131300869;
        public static int tvFloatDuration = 2131300870;
        public static int tvNoData = 2131300157;
        public static int tvNsValue = 2131300871;
        public static int tvOrientation = 2131300872;
        public static int tvOsdValue = 2131300873;
        public static int tvQuality = 2131300874;
        public static int tvRecordDuration = 2131300875;
        public static int tvSdSize = 2131300876;
        public static int tv_bit = 2131300877;
        public static int tv_custom = 2131300339;
        public static int tv_daxiao = 2131300878;
        public static int tv_direction = 2131300879;
        public static int tv_frame = 2131300880;
        public static int tv_name = 2131300439;
        public static int tv_player_status = 2131300881;
        public static int tv_resolution = 2131300493;
        public static int tv_resolving = 2131300882;
        public static int tv_screens_recording = 2131300883;
        public static int tv_shichang = 2131300884;
        public static int tv_shijian = 2131300885;
        public static int tv_sure = 2131300886;
        public static int tv_video_library = 2131300887;
        public static int tv_volume = 2131300580;
        public static int vPaintView = 2131300888;
        public static int view = 2131300674;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_screen_record_layout = 2131494186;
        public static int float_camera_layout = 2131494187;
        public static int float_main_screen_capture_window_layout = 2131494188;
        public static int float_paint_layout = 2131494189;
        public static int float_tools_layout = 2131494190;
        public static int layout_notification = 2131494191;
        public static int layout_notification_convert = 2131494192;
        public static int sr_activity_vip_layout = 2131494193;
        public static int sr_dialog_listview = 2131494194;
        public static int sr_dialog_listview_item = 2131494195;
        public static int sr_dialog_video_library_move = 2131494196;
        public static int sr_float_app_sr = 2131494197;
        public static int sr_fragment_record_layout = 2131494198;
        public static int sr_fragment_video_library_layout = 2131494199;
        public static int sr_item_video_library = 2131494200;
        public static int sr_pop_orientation_layout = 2131494201;
        public static int sr_pop_size_layout = 2131494202;
        public static int sr_volume_layout = 2131494203;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131886255;
        public static int dialog_neg = 2131890605;
        public static int dialog_pos = 2131890606;
        public static int float_bg_button_dialog = 2131890607;
        public static int float_button_dialog = 2131890608;
        public static int float_sr_camera_error = 2131890609;
        public static int float_sr_camera_ondisconnected = 2131890610;
        public static int permission_audio_error = 2131887967;
        public static int permission_camera_error = 2131887970;
        public static int permission_failed = 2131890611;
        public static int permission_write_exteranal_error = 2131890612;
        public static int select_sr_size_custom = 2131890613;
        public static int select_sr_size_h = 2131890614;
        public static int select_sr_size_x = 2131890615;
        public static int select_sr_size_xx = 2131890616;
        public static int shot_failed = 2131890617;
        public static int shot_success = 2131890618;
        public static int sr_auth_activity = 2131890619;
        public static int sr_auto = 2131890620;
        public static int sr_cancel = 2131890621;
        public static int sr_convert_video_notification = 2131890622;
        public static int sr_delete_video_tips = 2131890623;
        public static int sr_duplicate_record = 2131890624;
        public static int sr_landscape = 2131890625;
        public static int sr_no_bg_start_permission = 2131890626;
        public static int sr_no_float_permission = 2131890627;
        public static int sr_notification_info = 2131890628;
        public static int sr_notification_shot_info = 2131890629;
        public static int sr_ns = 2131890630;
        public static int sr_orientation_auto = 2131890631;
        public static int sr_orientation_landscape = 2131890632;
        public static int sr_orientation_portrait = 2131890633;
        public static int sr_osd = 2131890634;
        public static int sr_permission_alert_msg = 2131890635;
        public static int sr_permission_camera = 2131890636;
        public static int sr_permission_read_audio = 2131890637;
        public static int sr_permission_read_photo = 2131890638;
        public static int sr_permission_read_video = 2131890639;
        public static int sr_permission_record_audio = 2131890640;
        public static int sr_permission_write_external_storage = 2131890641;
        public static int sr_portrait = 2131890642;
        public static int sr_post_notifications = 2131890643;
        public static int sr_record_pause = 2131890644;
        public static int sr_record_prepareing = 2131890645;
        public static int sr_record_resume = 2131890646;
        public static int sr_recorder_dialog_move = 2131890647;
        public static int sr_recorder_saved_to_album = 2131890648;
        public static int sr_recorder_successfully_deleted = 2131890649;
        public static int sr_recording_bit_rate = 2131890650;
        public static int sr_recording_cannot_update_param = 2131890651;
        public static int sr_recording_cannt_shot = 2131890652;
        public static int sr_recording_direction = 2131890653;
        public static int sr_recording_frame_rate = 2131890654;
        public static int sr_recording_resolution = 2131890655;
        public static int sr_sd_size = 2131890656;
        public static int sr_sound_effect = 2131890657;
        public static int sr_sound_effect2 = 2131890658;
        public static int sr_sure = 2131890659;

        private string() {
        }
    }

    public static final class style {
        public static int sr_listviewDialog = 2131953413;
        public static int sr_selectDialog = 2131953414;

        private style() {
        }
    }
}
