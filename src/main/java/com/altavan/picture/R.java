package com.altavan.picture;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int picture_anim_album_dismiss = 2130772029;
        public static int picture_anim_album_show = 2130772030;
        public static int picture_anim_anticipate_interpolator = 2130772031;
        public static int picture_anim_down_out = 2130772032;
        public static int picture_anim_enter = 2130772033;
        public static int picture_anim_exit = 2130772034;
        public static int picture_anim_fade_in = 2130772035;
        public static int picture_anim_fade_out = 2130772036;
        public static int picture_anim_modal_in = 2130772037;
        public static int picture_anim_modal_out = 2130772038;
        public static int picture_anim_overshoot_interpolator = 2130772039;
        public static int picture_anim_up_in = 2130772040;
        public static int vecommon_scale_in = 2130772084;
        public static int vecommon_scale_out = 2130772085;

        private anim() {
        }
    }

    public static final class attr {
        public static int assetName = 2130968647;
        public static int captureMode = 2130968790;
        public static int flash = 2130969203;
        public static int implementationMode = 2130969318;
        public static int lensFacing = 2130969485;
        public static int panEnabled = 2130969720;
        public static int pinchToZoomEnabled = 2130969738;
        public static int quickScaleEnabled = 2130969798;
        public static int scaleType = 2130969876;
        public static int src = 2130969973;
        public static int tileBackgroundColor = 2130970152;
        public static int zoomEnabled = 2130970293;

        private attr() {
        }
    }

    public static final class color {
        public static int main_orange = 2131100374;
        public static int picture_color_20 = 2131100978;
        public static int picture_color_20c064 = 2131100979;
        public static int picture_color_394a3e = 2131100980;
        public static int picture_color_4d = 2131100981;
        public static int picture_color_4e4d4e = 2131100982;
        public static int picture_color_529BeA = 2131100983;
        public static int picture_color_53575e = 2131100984;
        public static int picture_color_70 = 2131100985;
        public static int picture_color_80 = 2131100986;
        public static int picture_color_9b = 2131100987;
        public static int picture_color_a83 = 2131100988;
        public static int picture_color_aab2bd = 2131100989;
        public static int picture_color_ba3 = 2131100990;
        public static int picture_color_bfe85d = 2131100991;
        public static int picture_color_black = 2131100992;
        public static int picture_color_blue = 2131100993;
        public static int picture_color_e = 2131100994;
        public static int picture_color_e0ff6100 = 2131100995;
        public static int picture_color_eb = 2131100996;
        public static int picture_color_ec = 2131100997;
        public static int picture_color_f0 = 2131100998;
        public static int picture_color_f2 = 2131100999;
        public static int picture_color_fa = 2131101000;
        public static int picture_color_fa632d = 2131101001;
        public static int picture_color_ff572e = 2131101002;
        public static int picture_color_ffd042 = 2131101003;
        public static int picture_color_ffe85d = 2131101004;
        public static int picture_color_grey = 2131101005;
        public static int picture_color_grey_3e = 2131101006;
        public static int picture_color_half_grey = 2131101007;
        public static int picture_color_half_white = 2131101008;
        public static int picture_color_light_grey = 2131101009;
        public static int picture_color_transparent = 2131101010;
        public static int picture_color_transparent_e0db = 2131101011;
        public static int picture_color_transparent_white = 2131101012;
        public static int picture_color_white = 2131101013;
        public static int picture_edit_text_color = 2131101014;
        public static int picture_filter_text_color = 2131101015;
        public static int picture_list_text_color = 2131101016;
        public static int picture_preview_text_color = 2131101017;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_background = 2131230874;
        public static int btn_brightness_n = 2131230990;
        public static int btn_brightness_p = 2131230991;
        public static int btn_contrast_n = 2131231005;
        public static int btn_contrast_p = 2131231006;
        public static int btn_edit_filter = 2131231007;
        public static int btn_edit_toning = 2131231010;
        public static int btn_saturation_n = 2131231021;
        public static int btn_saturation_p = 2131231022;
        public static int btn_sharpen_n = 2131231023;
        public static int btn_sharpen_p = 2131231024;
        public static int btn_toning_reset = 2131231028;
        public static int btn_vignette_n = 2131231029;
        public static int btn_vignette_p = 2131231030;
        public static int btn_white_n = 2131231031;
        public static int btn_white_p = 2131231032;
        public static int picture_anim_progress = 2131232763;
        public static int picture_btn_bottom_selector = 2131232764;
        public static int picture_btn_left_bottom_selector = 2131232765;
        public static int picture_btn_left_false = 2131232766;
        public static int picture_btn_left_true = 2131232767;
        public static int picture_btn_right_bottom_selector = 2131232768;
        public static int picture_btn_right_false = 2131232769;
        public static int picture_btn_right_true = 2131232770;
        public static int picture_checkbox_selector = 2131232771;
        public static int picture_dialog_custom_bg = 2131232772;
        public static int picture_dialog_shadow = 2131232773;
        public static int picture_gif_tag = 2131232774;
        public static int picture_icon_arrow_down = 2131232775;
        public static int picture_icon_arrow_up = 2131232776;
        public static int picture_icon_camera = 2131232777;
        public static int picture_icon_check = 2131232778;
        public static int picture_icon_checked = 2131232779;
        public static int picture_icon_data_error = 2131232780;
        public static int picture_icon_def = 2131232781;
        public static int picture_icon_delete = 2131232782;
        public static int picture_icon_delete_1 = 2131232783;
        public static int picture_icon_more = 2131232784;
        public static int picture_icon_no_data = 2131232785;
        public static int picture_icon_placeholder = 2131232786;
        public static int picture_icon_progress = 2131232787;
        public static int picture_icon_sel = 2131232788;
        public static int picture_icon_shadow_bg = 2131232789;
        public static int picture_icon_video = 2131232790;
        public static int picture_icon_video_play = 2131232791;
        public static int picture_icon_warning = 2131232792;
        public static int picture_icon_wechat_check = 2131232793;
        public static int picture_image_placeholder = 2131232794;
        public static int picture_item_select_bg = 2131232795;
        public static int picture_orange_oval = 2131232798;
        public static int picture_sb_bar = 2131232799;
        public static int picture_view_normal = 2131232800;
        public static int picture_view_press = 2131232801;
        public static int selector_toning_brightness = 2131233091;
        public static int selector_toning_contrast = 2131233092;
        public static int selector_toning_saturation = 2131233093;
        public static int selector_toning_sharpen = 2131233094;
        public static int selector_toning_vignette = 2131233095;
        public static int selector_toning_white = 2131233096;
        public static int shape_rect_round_black_f1 = 2131233168;
        public static int vepub_camera_effect_0 = 2131234665;

        private drawable() {
        }
    }

    public static final class id {
        public static int auto = 2131296436;
        public static int back = 2131296444;
        public static int bar_item_list = 2131296473;
        public static int bar_layout = 2131296474;
        public static int bottom_line = 2131296521;
        public static int btnCheck = 2131296569;
        public static int btnOk = 2131296612;
        public static int btn_back = 2131296704;
        public static int btn_cancel = 2131296734;
        public static int btn_commit = 2131296763;
        public static int btn_cut = 2131296776;
        public static int btn_ok = 2131296931;
        public static int btn_ratio = 2131296988;
        public static int centerCrop = 2131297168;
        public static int centerInside = 2131297169;
        public static int close_text = 2131297233;
        public static int console_page = 2131297305;
        public static int crop_ratio = 2131297352;
        public static int detail_player = 2131297422;
        public static int edit_next_btn = 2131297533;
        public static int filter_image = 2131297653;
        public static int filter_list = 2131297654;
        public static int filter_seekbar = 2131297655;
        public static int filter_tab = 2131297657;
        public static int filter_text = 2131297658;
        public static int first_image = 2131297664;
        public static int folder_list = 2131297714;
        public static int front = 2131297738;
        public static int ib_delete = 2131297844;
        public static int image = 2131297864;
        public static int imageView = 2131297866;
        public static int image_page = 2131297868;
        public static int image_view = 2131297870;
        public static int item_image = 2131297936;
        public static int item_text = 2131297942;
        public static int ivArrow = 2131297954;
        public static int ivPicture = 2131298023;
        public static int iv_icon_delete = 2131298147;
        public static int iv_image = 2131298148;
        public static int iv_play = 2131298189;
        public static int left_back = 2131298293;
        public static int line = 2131298309;
        public static int loading = 2131298556;
        public static int longImg = 2131298570;
        public static int mixed = 2131298710;
        public static int next_btn = 2131298788;
        public static int none = 2131298795;
        public static int off = 2131298819;
        public static int on = 2131298820;
        public static int palette_tab = 2131298876;
        public static int picture_count_tag = 2131298920;
        public static int picture_index_tag = 2131298921;
        public static int picture_recycler = 2131298922;
        public static int picture_tag = 2131298923;
        public static int picture_title = 2131298924;
        public static int preview_image = 2131298973;
        public static int preview_pager = 2131298978;
        public static int reset_btn = 2131299307;
        public static int rootView = 2131299449;
        public static int rootViewBg = 2131299450;
        public static int seekbar_text = 2131299673;
        public static int select_bar_layout = 2131299675;
        public static int select_image_list = 2131299678;
        public static int select_layout = 2131299680;
        public static int select_view_pic = 2131299682;
        public static int surfaceView = 2131299862;
        public static int text_layout = 2131299955;
        public static int text_tip = 2131299958;
        public static int textureView = 2131299969;
        public static int tip_image = 2131299990;
        public static int titleViewBg = 2131299994;
        public static int title_bar = 2131299995;
        public static int title_text = 2131299999;
        public static int top_line = 2131300019;
        public static int triangle = 2131300036;
        public static int tv1080p = 2131300046;
        public static int tv480p = 2131300047;
        public static int tv720p = 2131300048;
        public static int tvCamera = 2131300077;
        public static int tvCheck = 2131300080;
        public static int tvMediaNum = 2131300139;
        public static int tvTitle = 2131300209;
        public static int tv_confirm = 2131300323;
        public static int tv_content = 2131300330;
        public static int tv_duration = 2131300355;
        public static int tv_empty = 2131300362;
        public static int tv_folder_count = 2131300375;
        public static int tv_folder_name = 2131300376;
        public static int tv_isGif = 2131300401;
        public static int tv_long_chart = 2131300421;
        public static int tv_ok = 2131300452;
        public static int tv_sign = 2131300521;
        public static int ucrop = 2131300599;
        public static int ucrop_frame = 2131300600;
        public static int video = 2131300659;

        private id() {
        }
    }

    public static final class layout {
        public static int dialog_ad = 2131493035;
        public static int export_size_dialog = 2131493133;
        public static int picture_activity_crop_image = 2131493617;
        public static int picture_activity_external_preview = 2131493618;
        public static int picture_activity_image_edit_home = 2131493619;
        public static int picture_activity_video_play = 2131493620;
        public static int picture_album_folder_item = 2131493621;
        public static int picture_alert_dialog = 2131493622;
        public static int picture_fragment_edit_image_preview = 2131493623;
        public static int picture_fragment_filter_console = 2131493624;
        public static int picture_fragment_toning_console = 2131493625;
        public static int picture_image_grid_item = 2131493626;
        public static int picture_image_preview = 2131493627;
        public static int picture_item_camera = 2131493628;
        public static int picture_item_crop_ratio = 2131493629;
        public static int picture_item_filter = 2131493630;
        public static int picture_item_toning = 2131493631;
        public static int picture_preview = 2131493632;
        public static int picture_preview_title_bar = 2131493633;
        public static int picture_prompt_dialog = 2131493634;
        public static int picture_select_activity = 2131493635;
        public static int picture_select_pic_item = 2131493636;
        public static int picture_tip_edit_media_view = 2131493637;
        public static int picture_tip_next_edit_view = 2131493638;
        public static int picture_tip_next_media_view = 2131493639;
        public static int picture_tip_select_media_view = 2131493640;
        public static int picture_title_bar = 2131493641;
        public static int picture_wind_base_dialog = 2131493642;
        public static int picture_window_folder = 2131493643;

        private layout() {
        }
    }

    public static final class raw {
        public static int picture_music = 2131820551;

        private raw() {
        }
    }

    public static final class string {
        public static int isexport = 2131887306;
        public static int iskeep_watermark = 2131887307;
        public static int picture_camera = 2131888018;
        public static int picture_camera_image = 2131888019;
        public static int picture_camera_roll = 2131888020;
        public static int picture_camera_roll_num = 2131888021;
        public static int picture_camera_video = 2131888022;
        public static int picture_cancel = 2131888023;
        public static int picture_choose_limit_seconds = 2131888024;
        public static int picture_choose_max_seconds = 2131888025;
        public static int picture_choose_min_seconds = 2131888026;
        public static int picture_completed = 2131888027;
        public static int picture_confirm = 2131888028;
        public static int picture_data_exception = 2131888029;
        public static int picture_data_null = 2131888030;
        public static int picture_done = 2131888031;
        public static int picture_done_front_num = 2131888032;
        public static int picture_empty = 2131888033;
        public static int picture_error = 2131888034;
        public static int picture_gif_tag = 2131888035;
        public static int picture_go_setting = 2131888036;
        public static int picture_jurisdiction = 2131888037;
        public static int picture_know = 2131888038;
        public static int picture_long_chart = 2131888039;
        public static int picture_message_max_num = 2131888040;
        public static int picture_message_video_max_num = 2131888041;
        public static int picture_min_img_num = 2131888042;
        public static int picture_min_select_num = 2131888043;
        public static int picture_min_video_num = 2131888044;
        public static int picture_please = 2131888045;
        public static int picture_please_select = 2131888046;
        public static int picture_preview = 2131888047;
        public static int picture_preview_image_num = 2131888048;
        public static int picture_prompt = 2131888049;
        public static int picture_rule = 2131888050;
        public static int picture_s_1 = 2131888051;
        public static int picture_s_10 = 2131888052;
        public static int picture_s_11 = 2131888053;
        public static int picture_s_19 = 2131888054;
        public static int picture_s_2 = 2131888055;
        public static int picture_s_20 = 2131888056;
        public static int picture_s_21 = 2131888057;
        public static int picture_s_22 = 2131888058;
        public static int picture_s_23 = 2131888059;
        public static int picture_s_24 = 2131888060;
        public static int picture_s_29 = 2131888061;
        public static int picture_s_3 = 2131888062;
        public static int picture_s_30 = 2131888063;
        public static int picture_s_31 = 2131888064;
        public static int picture_s_32 = 2131888065;
        public static int picture_s_4 = 2131888066;
        public static int picture_s_5 = 2131888067;
        public static int picture_s_6 = 2131888068;
        public static int picture_s_7 = 2131888069;
        public static int picture_s_8 = 2131888070;
        public static int picture_s_9 = 2131888071;
        public static int picture_select = 2131888072;
        public static int picture_select_video_pic = 2131888073;
        public static int picture_take_picture = 2131888074;
        public static int picture_video_error = 2131888075;
        public static int picture_video_toast = 2131888076;

        private string() {
        }
    }

    public static final class style {
        public static int PictureThemeDialogWindowStyle = 2131952327;
        public static int PictureThemeWindowStyle = 2131952328;
        public static int Picture_Theme_AlertDialog = 2131952322;
        public static int Picture_Theme_Dialog = 2131952323;
        public static int Picture_Theme_Translucent = 2131952325;
        public static int dialog_style = 2131953248;
        public static int draft_rename_anim = 2131953251;

        private style() {
        }
    }

    public static final class styleable {
        public static int CameraView_captureMode = 0;
        public static int CameraView_flash = 1;
        public static int CameraView_lensFacing = 2;
        public static int CameraView_pinchToZoomEnabled = 3;
        public static int CameraView_scaleType = 4;
        public static int PictureLongScaleImageView_assetName = 0;
        public static int PictureLongScaleImageView_panEnabled = 1;
        public static int PictureLongScaleImageView_quickScaleEnabled = 2;
        public static int PictureLongScaleImageView_src = 3;
        public static int PictureLongScaleImageView_tileBackgroundColor = 4;
        public static int PictureLongScaleImageView_zoomEnabled = 5;
        public static int PreviewView_implementationMode = 0;
        public static int[] CameraView = {R.attr.captureMode, R.attr.flash, R.attr.lensFacing, R.attr.pinchToZoomEnabled, R.attr.scaleType};
        public static int[] PictureLongScaleImageView = {R.attr.assetName, R.attr.panEnabled, R.attr.quickScaleEnabled, R.attr.src, R.attr.tileBackgroundColor, R.attr.zoomEnabled};
        public static int[] PreviewView = {R.attr.implementationMode};

        private styleable() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132082688;

        private xml() {
        }
    }
}
