package androidx.viewpager;

public final class R {
    public static final class attr {
        public static int alpha = 2130772679;
        public static int font = 2130772689;
        public static int fontProviderAuthority = 2130772681;
        public static int fontProviderCerts = 2130772684;
        public static int fontProviderFetchStrategy = 2130772685;
        public static int fontProviderFetchTimeout = 2130772686;
        public static int fontProviderPackage = 2130772682;
        public static int fontProviderQuery = 2130772683;
        public static int fontStyle = 2130772688;
        public static int fontVariationSettings = 2130772691;
        public static int fontWeight = 2130772690;
        public static int ttcIndex = 2130772692;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100962;
        public static int notification_icon_bg_color = 2131100963;
        public static int ripple_material_light = 2131101078;
        public static int secondary_text_default_material_light = 2131101083;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165309;
        public static int compat_button_inset_vertical_material = 2131165310;
        public static int compat_button_padding_horizontal_material = 2131165311;
        public static int compat_button_padding_vertical_material = 2131165312;
        public static int compat_control_corner_material = 2131165313;
        public static int compat_notification_large_icon_max_height = 2131165314;
        public static int compat_notification_large_icon_max_width = 2131165315;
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

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131232695;
        public static int notification_bg = 2131232696;
        public static int notification_bg_low = 2131232697;
        public static int notification_bg_low_normal = 2131232698;
        public static int notification_bg_low_pressed = 2131232699;
        public static int notification_bg_normal = 2131232700;
        public static int notification_bg_normal_pressed = 2131232701;
        public static int notification_icon_background = 2131232702;
        public static int notification_template_icon_bg = 2131232704;
        public static int notification_template_icon_low_bg = 2131232705;
        public static int notification_tile_bg = 2131232706;
        public static int notify_panel_notification_icon_bg = 2131232707;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131296342;
        public static int action_divider = 2131296344;
        public static int action_image = 2131296345;
        public static int action_text = 2131296351;
        public static int actions = 2131296353;
        public static int async = 2131296428;
        public static int blocking = 2131296507;
        public static int chronometer = 2131297194;
        public static int forever = 2131297717;
        public static int icon = 2131297852;
        public static int icon_group = 2131297856;
        public static int info = 2131297899;
        public static int italic = 2131297924;
        public static int line1 = 2131298310;
        public static int line3 = 2131298312;
        public static int normal = 2131298796;
        public static int notification_background = 2131298805;
        public static int notification_main_column = 2131298807;
        public static int notification_main_column_container = 2131298808;
        public static int right_icon = 2131299355;
        public static int right_side = 2131299356;
        public static int tag_transition_group = 2131299921;
        public static int tag_unhandled_key_event_manager = 2131299922;
        public static int tag_unhandled_key_listeners = 2131299923;
        public static int text = 2131299939;
        public static int text2 = 2131299940;
        public static int time = 2131299983;
        public static int title = 2131299991;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131361864;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131493583;
        public static int notification_action_tombstone = 2131493584;
        public static int notification_template_custom_big = 2131493591;
        public static int notification_template_icon_group = 2131493592;
        public static int notification_template_part_chronometer = 2131493596;
        public static int notification_template_part_time = 2131493597;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131889062;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131952481;
        public static int TextAppearance_Compat_Notification_Info = 2131952482;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952484;
        public static int TextAppearance_Compat_Notification_Time = 2131952487;
        public static int TextAppearance_Compat_Notification_Title = 2131952489;
        public static int Widget_Compat_NotificationActionContainer = 2131952885;
        public static int Widget_Compat_NotificationActionText = 2131952886;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 2;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 3;
        public static int[] ColorStateListItem = {16843173, 16843551, 2130772679, 2130772680};
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 6;
        public static int FontFamilyFont_fontStyle = 5;
        public static int FontFamilyFont_fontVariationSettings = 8;
        public static int FontFamilyFont_fontWeight = 7;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 3;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 4;
        public static int FontFamily_fontProviderFetchTimeout = 5;
        public static int FontFamily_fontProviderPackage = 1;
        public static int FontFamily_fontProviderQuery = 2;
        public static int FontFamily_fontProviderSystemFontFamily = 6;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] FontFamily = {2130772681, 2130772682, 2130772683, 2130772684, 2130772685, 2130772686, 2130772687};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130772688, 2130772689, 2130772690, 2130772691, 2130772692};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }

    private R() {
    }
}
