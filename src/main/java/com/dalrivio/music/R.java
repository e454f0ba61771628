package com.dalrivio.music;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int vemusic_isSide = 2130970254;

        private attr() {
        }
    }

    public static final class color {
        public static int vemusic_baseline_color = 2131101389;
        public static int vemusic_confirm_exits = 2131101390;
        public static int vemusic_linear_seekbar_color = 2131101391;
        public static int vemusic_main_color = 2131101392;
        public static int vemusic_main_orange = 2131101393;
        public static int vemusic_menu_color_n = 2131101394;
        public static int vemusic_menu_color_p = 2131101395;
        public static int vemusic_play_orange = 2131101396;
        public static int vemusic_progress_between = 2131101397;
        public static int vemusic_progress_n = 2131101398;
        public static int vemusic_rb_textcolor_n = 2131101399;
        public static int vemusic_theme_color = 2131101400;
        public static int vemusic_volume_text_color_99 = 2131101401;

        private color() {
        }
    }

    public static final class dimen {
        public static int rangeseekbar_height = 2131166510;
        public static int state_width = 2131166580;
        public static int text_size_rangseekbar_bigger = 2131166602;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int vecamera_edit_music_seekbar_thumbs = 2131233593;
        public static int vecamera_rangseekbar_hint = 2131233792;
        public static int vemusic_collect_n = 2131234591;
        public static int vemusic_collect_p = 2131234592;
        public static int vemusic_down_ic = 2131234593;
        public static int vemusic_edittext_background = 2131234594;
        public static int vemusic_effect_ic = 2131234595;
        public static int vemusic_file = 2131234596;
        public static int vemusic_file_n = 2131234597;
        public static int vemusic_file_p = 2131234598;
        public static int vemusic_history_label_bg = 2131234599;
        public static int vemusic_import_menu_bg = 2131234600;
        public static int vemusic_import_video = 2131234601;
        public static int vemusic_import_video_n = 2131234602;
        public static int vemusic_import_video_p = 2131234603;
        public static int vemusic_menu_textcolor = 2131234604;
        public static int vemusic_shape_music_library_additem_bg = 2131234605;
        public static int vemusic_store_ic = 2131234606;
        public static int vemusic_store_n = 2131234607;
        public static int vemusic_store_p = 2131234608;
        public static int vemusic_tab_indicator = 2131234609;
        public static int vemusic_url = 2131234610;
        public static int vemusic_url_n = 2131234611;
        public static int vemusic_url_p = 2131234612;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnImport = 2131296600;
        public static int dataLayout = 2131297400;
        public static int down_state = 2131297485;
        public static int duration = 2131297508;
        public static int etSearch = 2131297567;
        public static int etUrl = 2131297570;
        public static int flexBox = 2131297699;
        public static int fragmentParent = 2131297725;
        public static int frame_btn = 2131297735;
        public static int historyLayout = 2131297820;
        public static int icon = 2131297852;
        public static int item_add = 2131297926;
        public static int ivClose = 2131297973;
        public static int ivCollect = 2131297974;
        public static int ivDelete = 2131297983;
        public static int ivDown = 2131297985;
        public static int ivSearch = 2131298038;
        public static int mainContent = 2131298610;
        public static int mainParent = 2131298613;
        public static int name = 2131298770;
        public static int play_state = 2131298945;
        public static int progress = 2131298998;
        public static int rbImportFile = 2131299103;
        public static int rbImportVideo = 2131299105;
        public static int rbStore = 2131299155;
        public static int rl_preview = 2131299425;
        public static int rvData = 2131299467;
        public static int seek = 2131299665;
        public static int tabLayout = 2131299906;
        public static int tabMenu = 2131299907;
        public static int tvCancel = 2131300078;
        public static int tvLabel = 2131300130;
        public static int tvTitle = 2131300209;
        public static int tv_prompt = 2131300478;
        public static int urlDownload = 2131300613;
        public static int urlLayout = 2131300614;
        public static int vStubHint = 2131300638;
        public static int viewpager2 = 2131300698;
        public static int vpager2 = 2131300710;

        private id() {
        }
    }

    public static final class layout {
        public static int vemusic_fragment = 2131493979;
        public static int vemusic_fragment_item_pager = 2131493980;
        public static int vemusic_fragment_search = 2131493981;
        public static int vemusic_import = 2131493982;
        public static int vemusic_import_file_layout = 2131493983;
        public static int vemusic_import_store_layout = 2131493984;
        public static int vemusic_import_video_layout = 2131493985;
        public static int vemusic_item_effect = 2131493986;
        public static int vemusic_item_foot = 2131493987;
        public static int vemusic_item_sound = 2131493988;
        public static int vemusic_main_layout = 2131493989;
        public static int vemusic_search_result_none = 2131493990;
        public static int vemusic_search_result_title = 2131493991;
        public static int vemusic_search_tag = 2131493992;
        public static int vemusic_url_down_layout = 2131493993;
        public static int vemusic_url_hint_layout = 2131493994;

        private layout() {
        }
    }

    public static final class string {
        public static int vemusic_already_bottom = 2131890287;
        public static int vemusic_effect = 2131890288;
        public static int vemusic_import = 2131890289;
        public static int vemusic_import_file = 2131890290;
        public static int vemusic_import_video = 2131890291;
        public static int vemusic_loading = 2131890292;
        public static int vemusic_music_edit_hint = 2131890293;
        public static int vemusic_music_import_file_title = 2131890294;
        public static int vemusic_music_import_video_title = 2131890295;
        public static int vemusic_music_store = 2131890296;
        public static int vemusic_music_url_info = 2131890297;
        public static int vemusic_music_url_title = 2131890298;
        public static int vemusic_parse_url_downloading = 2131890299;
        public static int vemusic_parse_url_failed = 2131890300;
        public static int vemusic_parse_url_ing = 2131890301;
        public static int vemusic_permission_media_audio_failed = 2131890302;
        public static int vemusic_please_check_network = 2131890303;
        public static int vemusic_search_history = 2131890304;
        public static int vemusic_search_material_hint = 2131890305;
        public static int vemusic_search_menu_file = 2131890306;
        public static int vemusic_search_menu_url = 2131890307;
        public static int vemusic_search_menu_video = 2131890308;
        public static int vemusic_search_no_data = 2131890309;
        public static int vemusic_title = 2131890310;
        public static int vemusic_up_load_more = 2131890311;
        public static int vemusic_url_downlaod = 2131890312;
        public static int vemusic_use = 2131890313;

        private string() {
        }
    }

    public static final class style {
        public static int vemusic__tabTextAppearance = 2131953392;
        public static int vemusic_baseline_style = 2131953393;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] vemusic_RangeSeekBar = {2130970254};
        public static int vemusic_RangeSeekBar_vemusic_isSide = 0;

        private styleable() {
        }
    }
}
