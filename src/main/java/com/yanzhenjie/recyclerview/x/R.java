package com.yanzhenjie.recyclerview.x;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int contentViewId = 2130968992;

        public static int leftViewId = 2130969483;

        public static int rightViewId = 2130969823;
        public static int alpha = 2130968630;
        public static int coordinatorLayoutStyle = 2130969002;
        public static int font = 2130969240;
        public static int fontProviderAuthority = 2130969242;
        public static int fontProviderCerts = 2130969243;
        public static int fontProviderFetchStrategy = 2130969245;
        public static int fontProviderFetchTimeout = 2130969246;
        public static int fontProviderPackage = 2130969247;
        public static int fontProviderQuery = 2130969248;
        public static int fontStyle = 2130969250;
        public static int fontVariationSettings = 2130969251;
        public static int fontWeight = 2130969252;
        public static int keylines = 2130969378;
        public static int layoutManager = 2130969403;
        public static int layout_anchor = 2130969405;
        public static int layout_anchorGravity = 2130969406;
        public static int layout_behavior = 2130969407;
        public static int layout_dodgeInsetEdges = 2130969456;
        public static int layout_insetEdge = 2130969469;
        public static int layout_keyline = 2130969470;
        public static int reverseLayout = 2130969822;
        public static int spanCount = 2130969938;
        public static int stackFromEnd = 2130969975;
        public static int statusBarBackground = 2130969994;
        public static int ttcIndex = 2130970208;
        public static int fastScrollEnabled = 2130969194;
        public static int fastScrollHorizontalThumbDrawable = 2130969195;
        public static int fastScrollHorizontalTrackDrawable = 2130969196;
        public static int fastScrollVerticalThumbDrawable = 2130969197;
        public static int fastScrollVerticalTrackDrawable = 2130969198;
    }

    public static final class color {
        private color() {
        }

        public static int notification_action_color_filter = 2131100962;
        public static int notification_icon_bg_color = 2131100963;
        public static int ripple_material_light = 2131101078;
        public static int secondary_text_default_material_light = 2131101083;

        public static int x_recycler_color_loading_color1 = 2131101487;

        public static int x_recycler_color_loading_color3 = 2131101489;

        public static int x_recycler_color_loading_color2 = 2131101488;

        public static int x_recycler_color_text_gray = 2131101490;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int compat_button_inset_horizontal_material = 2131165309;
        public static int compat_button_inset_vertical_material = 2131165310;
        public static int compat_button_padding_horizontal_material = 2131165311;
        public static int compat_button_padding_vertical_material = 2131165312;
        public static int compat_control_corner_material = 2131165313;
        public static int compat_notification_large_icon_max_height = 2131165314;
        public static int compat_notification_large_icon_max_width = 2131165315;
        public static int fastscroll_default_thickness = 2131165788;
        public static int fastscroll_margin = 2131165790;
        public static int fastscroll_minimum_range = 2131165791;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165821;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165822;
        public static int item_touch_helper_swipe_escape_velocity = 2131165823;
        public static int notification_action_icon_size = 2131166476;
        public static int notification_action_text_size = 2131166477;
        public static int notification_big_circle_margin = 2131166478;
        public static int notification_content_margin_start = 2131166479;
        public static int notification_large_icon_height = 2131166480;
        public static int notification_large_icon_width = 2131166481;
        public static int notification_main_column_padding_top = 2131166482;
        public static int notification_media_narrow_margin = 2131166483;
        public static int notification_right_icon_size = 2131166484;
        public static int notification_right_side_padding_top = 2131166485;
        public static int notification_small_icon_background_padding = 2131166486;
        public static int notification_small_icon_size_as_large = 2131166487;
        public static int notification_subtext_size = 2131166488;
        public static int notification_top_pad = 2131166489;
        public static int notification_top_pad_large_text = 2131166490;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int notification_template_icon_bg = 2131232704;
        public static int notification_template_icon_low_bg = 2131232705;

        public static int notify_panel_notification_icon_bg = 2131232707;
        public static int notification_action_background = 2131232695;
        public static int notification_bg = 2131232696;
        public static int notification_bg_low = 2131232697;
        public static int notification_bg_low_normal = 2131232698;
        public static int notification_bg_low_pressed = 2131232699;
        public static int notification_bg_normal = 2131232700;
        public static int notification_bg_normal_pressed = 2131232701;
        public static int notification_icon_background = 2131232702;
        public static int notification_tile_bg = 2131232706;
    }

    public static final class id {
        private id() {
        }

        public static int async = 2131296428;
        public static int blocking = 2131296507;
        public static int end = 2131297550;
        public static int forever = 2131297717;
        public static int icon_group = 2131297856;
        public static int info = 2131297899;
        public static int italic = 2131297924;
        public static int left = 2131298291;
        public static int line1 = 2131298310;
        public static int line3 = 2131298312;
        public static int none = 2131298795;
        public static int normal = 2131298796;
        public static int start = 2131299808;
        public static int tag_transition_group = 2131299921;
        public static int tv_load_more_message = 2131300414;
        public static int text = 2131299939;
        public static int text2 = 2131299940;
        public static int title = 2131299991;
        public static int item_touch_helper_previous_elevation = 2131297943;
        public static int tag_unhandled_key_event_manager = 2131299922;
        public static int tag_unhandled_key_listeners = 2131299923;
        public static int action_container = 2131296342;
        public static int action_divider = 2131296344;
        public static int action_image = 2131296345;
        public static int action_text = 2131296351;
        public static int actions = 2131296353;
        public static int bottom = 2131296515;
        public static int chronometer = 2131297194;
        public static int icon = 2131297852;
        public static int notification_background = 2131298805;
        public static int notification_main_column = 2131298807;
        public static int notification_main_column_container = 2131298808;
        public static int progress_bar = 2131299004;
        public static int right = 2131299351;
        public static int right_icon = 2131299355;
        public static int right_side = 2131299356;
        public static int time = 2131299983;
        public static int top = 2131300014;
        public static int swipe_content = 2131299889;
        public static int swipe_left = 2131299891;
        public static int swipe_right = 2131299892;
    }

    public static final class integer {
        private integer() {
        }

        public static int status_bar_notification_info_maxnum = 2131361864;
    }

    public static final class layout {
        private layout() {
        }

        public static int notification_action = 2131493583;
        public static int notification_action_tombstone = 2131493584;
        public static int notification_template_custom_big = 2131493591;
        public static int notification_template_icon_group = 2131493592;
        public static int notification_template_part_chronometer = 2131493596;
        public static int notification_template_part_time = 2131493597;
        public static int x_recycler_view_load_more = 2131494164;
        public static int x_recycler_view_item = 2131494163;
    }

    public static final class string {
        private string() {
        }

        public static int status_bar_notification_info_overflow = 2131889062;
        public static int x_recycler_data_empty = 2131890516;
        public static int x_recycler_more_not = 2131890519;
        public static int x_recycler_load_more_message = 2131890518;
        public static int x_recycler_load_error = 2131890517;
        public static int x_recycler_click_load_more = 2131890515;
    }

    public static final class style {
        private style() {
        }

        public static int Widget_Support_CoordinatorLayout = 2131953196;
        public static int Widget_Compat_NotificationActionContainer = 2131952885;
        public static int Widget_Compat_NotificationActionText = 2131952886;
        public static int TextAppearance_Compat_Notification = 2131952481;
        public static int TextAppearance_Compat_Notification_Info = 2131952482;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952484;

        public static int TextAppearance_Compat_Notification_Title = 2131952489;
        public static int TextAppearance_Compat_Notification_Time = 2131952487;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int SwipeMenuLayout_contentViewId = 0x00000000;
        public static int SwipeMenuLayout_leftViewId = 0x00000001;
        public static int SwipeMenuLayout_rightViewId = 0x00000002;

        public static int[] SwipeMenuLayout = {
                2130968992,
                2130969483,
                2130969823
        };

        public static int[] ColorStateListItem = {
                16843173,
                16843551,
                16844359,
                2130968630,
                2130969379
        };

        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_lStar = 4;
        public static int[] CoordinatorLayout = {
                2130969378,
                2130969994
        };

        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int[] CoordinatorLayout_Layout = {
                16842931,
                2130969405,
                2130969406,
                2130969407,
                2130969456,
                2130969469,
                2130969470
        };

        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int[] FontFamily = {
                2130969242,
                2130969243,
                2130969244,
                2130969245,
                2130969246,
                2130969247,
                2130969248,
                2130969249
        };
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] FontFamilyFont = {
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130969240,
                2130969250,
                2130969251,
                2130969252,
                2130970208
        };

        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int[] GradientColor = {
                16843165,
                16843166,
                16843169,
                16843170,
                16843171,
                16843172,
                16843265,
                16843275,
                16844048,
                16844049,
                16844050,
                16844051
        };

        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_type = 2;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int[] GradientColorItem = {
                16843173,
                16844052
        };

        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;

        public static int[] RecyclerView = {
                16842948,
                16842987,
                16842993,
                2130969194,
                2130969195,
                2130969196,
                2130969197,
                2130969198,
                2130969403,
                2130969822,
                2130969938,
                2130969975
        };
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
    }
}
