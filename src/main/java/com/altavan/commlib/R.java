package com.altavan.commlib;

public final class R {

    public static final class anim {
        public static int anim_stay = 2130771982;
        public static int anim_zoom_in = 2130771983;
        public static int anim_zoom_out = 2130771984;
        public static int dialog_enter_anim = 2130772003;
        public static int dialog_exit_anim = 2130772005;
        public static int fade_in_short = 2130772007;
        public static int fade_out_short = 2130772008;
        public static int feedback_new_dialog_exit = 2130772009;

        private anim() {
        }
    }

    public static final class attr {
        public static int animAlphaStart = 2130968633;
        public static int animDuration = 2130968634;
        public static int backgroundColor = 2130968673;
        public static int borderColor = 2130968744;
        public static int borderWidth = 2130968747;
        public static int collapseIndicator = 2130968878;
        public static int expandCollapseToggleId = 2130969153;
        public static int expandIndicator = 2130969154;
        public static int expandToggleOnTextClick = 2130969155;
        public static int expandToggleType = 2130969156;
        public static int expandableTextId = 2130969157;
        public static int isRadiusAdjustBounds = 2130969339;
        public static int lineSpacingExtra = 2130969496;
        public static int lineSpacingMultiplier = 2130969497;
        public static int maxCollapsedLines = 2130969595;
        public static int maxLines = 2130969601;
        public static int max_select = 2130969605;
        public static int radius = 2130969800;
        public static int radiusBottomLeft = 2130969801;
        public static int radiusBottomRight = 2130969802;
        public static int radiusTopLeft = 2130969803;
        public static int radiusTopRight = 2130969804;
        public static int tag_gravity = 2130970050;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131099697;
        public static int blue_button_text_color_normal = 2131099714;
        public static int blue_button_text_color_select = 2131099715;
        public static int blue_deep = 2131099716;
        public static int blue_light = 2131099717;
        public static int blue_light_unenable = 2131099718;
        public static int comm_dialog_background = 2131099780;
        public static int comm_dialog_divider_color = 2131099781;
        public static int comm_dialog_message_text_color = 2131099782;
        public static int comm_dialog_title_text_color = 2131099783;
        public static int comm_selector_black_text = 2131099784;
        public static int comm_text_color = 2131099785;
        public static int comm_text_color_black = 2131099786;
        public static int comm_text_color_black_unenable = 2131099787;
        public static int comm_uneable_text_color = 2131099788;
        public static int gray_dark = 2131099911;
        public static int gray_dark_unenable = 2131099912;
        public static int gray_deep = 2131099913;
        public static int gray_deep_unenable = 2131099914;
        public static int gray_light = 2131099915;
        public static int gray_light_unenable = 2131099916;
        public static int red = 2131101075;
        public static int red2 = 2131101076;
        public static int selector_blue_button_text_color = 2131101091;
        public static int tip_text_color = 2131101165;
        public static int title_text_color = 2131101166;
        public static int translucent_black_percent_30 = 2131101170;
        public static int translucent_black_percent_50 = 2131101171;
        public static int translucent_white_percent_30 = 2131101172;
        public static int white = 2131101485;

        private color() {
        }
    }

    public static final class dimen {
        public static int title_bar_height = 2131166630;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_tip_text = 2131230943;
        public static int comm_blue_button_bg_normal = 2131231095;
        public static int comm_blue_button_bg_pressed = 2131231096;
        public static int comm_blue_button_bg_select = 2131231097;
        public static int comm_blue_button_bg_unenable = 2131231098;
        public static int comm_dialog_bottom_bg = 2131231099;
        public static int comm_dialog_center_bg = 2131231100;
        public static int comm_switch_thumb_off = 2131231101;
        public static int comm_switch_thumb_on = 2131231102;
        public static int comm_switch_track_off = 2131231103;
        public static int comm_switch_track_on = 2131231104;
        public static int dialog_loading = 2131231185;
        public static int dialog_loading_img = 2131231186;
        public static int ic_akaso_app = 2131231331;
        public static int icon_close = 2131232224;
        public static int load_bg = 2131232551;
        public static int loading_bg = 2131232554;
        public static int selector_blue_button = 2131233013;
        public static int shape_rotate = 2131233173;
        public static int shape_rotate_1 = 2131233174;
        public static int shape_round_gray57 = 2131233178;
        public static int shape_warranty_btn = 2131233193;
        public static int switch_custom_thumb_selector = 2131233432;
        public static int switch_custom_track_selector = 2131233433;
        public static int warranty_banner_en = 2131235297;
        public static int warranty_close = 2131235298;
        public static int warranty_de = 2131235299;
        public static int warranty_de_new = 2131235300;
        public static int warranty_en = 2131235301;
        public static int warranty_en_new = 2131235302;
        public static int warranty_es = 2131235303;
        public static int warranty_es_new = 2131235304;
        public static int warranty_fr = 2131235305;
        public static int warranty_fr_new = 2131235306;
        public static int warranty_it = 2131235307;
        public static int warranty_it_new = 2131235308;
        public static int warranty_ja_new = 2131235309;
        public static int warranty_jp = 2131235310;

        private drawable() {
        }
    }

    public static final class id {
        public static int ImageButton = 2131296276;
        public static int TextView = 2131296291;
        public static int btn_cancel = 2131296734;
        public static int btn_center_text = 2131296758;
        public static int btn_confirm = 2131296764;
        public static int btn_left_text = 2131296858;
        public static int btn_retry = 2131296998;
        public static int btn_right_text = 2131297002;
        public static int btn_text = 2131297071;
        public static int center = 2131297167;
        public static int close = 2131297231;
        public static int close_text = 2131297233;
        public static int dialog_loading_view = 2131297439;
        public static int divider = 2131297478;
        public static int error_text = 2131297560;
        public static int et_input = 2131297582;
        public static int expand_collapse = 2131297607;
        public static int expandable_text = 2131297609;
        public static int fl_content = 2131297686;
        public static int g_price = 2131297745;
        public static int guideline_left = 2131297799;
        public static int guideline_right = 2131297800;
        public static int integral = 2131297915;
        public static int integral_image = 2131297917;
        public static int iv_icon = 2131298146;
        public static int iv_image = 2131298148;
        public static int iv_warranty = 2131298249;
        public static int iv_warranty_btn = 2131298250;
        public static int iv_warranty_close = 2131298251;
        public static int k_coin = 2131298261;
        public static int k_coin_image = 2131298262;
        public static int left = 2131298291;
        public static int ll_button = 2131298422;
        public static int ll_center_text = 2131298423;
        public static int ll_empty = 2131298444;
        public static int ll_error = 2131298446;
        public static int ll_loading = 2131298463;
        public static int ll_warranty_close = 2131298549;
        public static int loading_emptyimg = 2131298559;
        public static int loading_errorimg = 2131298560;
        public static int loading_progress = 2131298561;
        public static int lv_menu = 2131298586;
        public static int progressBar1 = 2131299000;
        public static int right = 2131299351;
        public static int state_image = 2131299815;
        public static int state_message = 2131299816;
        public static int state_title = 2131299819;
        public static int subtitle = 2131299840;
        public static int text_tip = 2131299958;
        public static int tipTextView = 2131299989;
        public static int title = 2131299991;
        public static int triangle = 2131300036;
        public static int tv_cancel = 2131300293;
        public static int tv_comfirm = 2131300301;
        public static int tv_message = 2131300429;
        public static int tv_title = 2131300558;
        public static int tv_warranty_btn = 2131300582;
        public static int vertical_divider = 2131300655;
        public static int viewHolder = 2131300681;

        private id() {
        }
    }

    public static final class layout {
        public static int comm_dialog_bottom_confirm = 2131493013;
        public static int comm_dialog_center_input = 2131493014;
        public static int comm_dialog_center_tips = 2131493015;
        public static int comm_dialog_list_menu = 2131493016;
        public static int comm_dialog_tips = 2131493018;
        public static int dialog_app_loading = 2131493037;
        public static int dialog_comm = 2131493042;
        public static int dialog_login_tips = 2131493074;
        public static int dialog_message_tips = 2131493077;
        public static int dialog_tips = 2131493110;
        public static int dialog_tips_new = 2131493111;
        public static int dialog_warranty = 2131493119;
        public static int dialog_warranty2 = 2131493120;
        public static int expandabletextview = 2131493132;
        public static int goods_price_view = 2131493320;
        public static int layout_contact_state = 2131493494;
        public static int layout_empty = 2131493499;
        public static int layout_error = 2131493500;
        public static int layout_loading = 2131493504;
        public static int layout_white = 2131493515;
        public static int link_akaso_device_tips = 2131493517;
        public static int popupwindow_menu = 2131493647;
        public static int popupwindow_menu_item = 2131493648;
        public static int tip_layout = 2131493713;
        public static int tip_text = 2131493714;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131886255;
        public static int app_prompt = 2131886261;
        public static int commlib_data_error = 2131886506;
        public static int commlib_error_retry = 2131886507;
        public static int commlib_no_data = 2131886508;
        public static int commlib_retry = 2131886509;
        public static int commlib_s1 = 2131886510;
        public static int commlib_s2 = 2131886511;
        public static int commlib_s3 = 2131886512;
        public static int conect_fail = 2131886535;
        public static int data_parsing_error = 2131886625;
        public static int guide_10 = 2131887208;
        public static int guide_11 = 2131887209;
        public static int guide_12 = 2131887210;
        public static int guide_13 = 2131887211;
        public static int guide_14 = 2131887212;
        public static int guide_15 = 2131887213;
        public static int guide_16 = 2131887214;
        public static int guide_17 = 2131887215;
        public static int guide_18 = 2131887216;
        public static int guide_19 = 2131887217;
        public static int guide_2 = 2131887218;
        public static int guide_20 = 2131887219;
        public static int guide_21 = 2131887220;
        public static int guide_22 = 2131887221;
        public static int guide_23 = 2131887222;
        public static int guide_24 = 2131887223;
        public static int guide_25 = 2131887224;
        public static int guide_26 = 2131887225;
        public static int guide_27 = 2131887226;
        public static int guide_28 = 2131887227;
        public static int guide_29 = 2131887228;
        public static int guide_3 = 2131887229;
        public static int guide_30 = 2131887230;
        public static int guide_31 = 2131887231;
        public static int guide_4 = 2131887232;
        public static int guide_5 = 2131887233;
        public static int guide_6 = 2131887234;
        public static int guide_7 = 2131887235;
        public static int guide_8 = 2131887236;
        public static int guide_9 = 2131887237;
        public static int network_socket_time_out = 2131887853;
        public static int not_network = 2131887895;
        public static int request_address_not_exist = 2131888390;
        public static int request_redirect_other_address = 2131888392;
        public static int request_sever_refuse = 2131888393;
        public static int server_error = 2131888661;
        public static int tip_1 = 2131889229;
        public static int tip_2 = 2131889230;
        public static int tip_3 = 2131889231;
        public static int tip_4 = 2131889232;
        public static int to_akaso_app_download = 2131889240;

        private string() {
        }
    }

    public static final class style {
        public static int ActionBar_Title = 2131951616;
        public static int BlueButton = 2131952258;
        public static int BottomDialog = 2131952260;
        public static int CommBottomDiaog = 2131952266;
        public static int CommCenterDiaog = 2131952267;
        public static int CommDiaog = 2131952268;
        public static int CommTitleBarTitle = 2131952269;
        public static int ConstraintBlueButton = 2131952270;
        public static int Widget_Design_MultilineCollapsingToolbar = 2131952892;
        public static int WindowAnimationFade = 2131953208;
        public static int dialogWindowAnim = 2131953241;

        private style() {
        }
    }

    public static final class styleable {
        public static int CollapsingToolbarLayoutExtension_lineSpacingExtra;
        public static int CollapsingToolbarLayoutExtension_lineSpacingMultiplier = 1;
        public static int CollapsingToolbarLayoutExtension_maxLines = 2;
        public static int ExpandableTextView_animAlphaStart;
        public static int ExpandableTextView_animDuration = 1;
        public static int ExpandableTextView_collapseIndicator = 2;
        public static int ExpandableTextView_ep_contract_color = 3;
        public static int ExpandableTextView_ep_contract_text = 4;
        public static int ExpandableTextView_ep_end_color = 5;
        public static int ExpandableTextView_ep_expand_color = 6;
        public static int ExpandableTextView_ep_expand_text = 7;
        public static int ExpandableTextView_ep_link_color = 8;
        public static int ExpandableTextView_ep_link_res = 9;
        public static int ExpandableTextView_ep_max_line = 10;
        public static int ExpandableTextView_ep_mention_color = 11;
        public static int ExpandableTextView_ep_need_always_showright = 12;
        public static int ExpandableTextView_ep_need_animation = 13;
        public static int ExpandableTextView_ep_need_contract = 14;
        public static int ExpandableTextView_ep_need_convert_url = 15;
        public static int ExpandableTextView_ep_need_expand = 16;
        public static int ExpandableTextView_ep_need_link = 17;
        public static int ExpandableTextView_ep_need_mention = 18;
        public static int ExpandableTextView_ep_need_self = 19;
        public static int ExpandableTextView_ep_self_color = 20;
        public static int ExpandableTextView_expandCollapseToggleId = 21;
        public static int ExpandableTextView_expandIndicator = 22;
        public static int ExpandableTextView_expandToggleOnTextClick = 23;
        public static int ExpandableTextView_expandToggleType = 24;
        public static int ExpandableTextView_expandableTextId = 25;
        public static int ExpandableTextView_maxCollapsedLines = 26;
        public static int RoundButton_backgroundColor;
        public static int RoundButton_borderColor = 1;
        public static int RoundButton_borderWidth = 2;
        public static int RoundButton_isRadiusAdjustBounds = 3;
        public static int RoundButton_radius = 4;
        public static int RoundButton_radiusBottomLeft = 5;
        public static int RoundButton_radiusBottomRight = 6;
        public static int RoundButton_radiusTopLeft = 7;
        public static int RoundButton_radiusTopRight = 8;
        public static int RoundFrameLayout_backgroundColor;
        public static int RoundFrameLayout_borderColor = 1;
        public static int RoundFrameLayout_borderWidth = 2;
        public static int RoundFrameLayout_isRadiusAdjustBounds = 3;
        public static int RoundFrameLayout_radius = 4;
        public static int RoundFrameLayout_radiusBottomLeft = 5;
        public static int RoundFrameLayout_radiusBottomRight = 6;
        public static int RoundFrameLayout_radiusTopLeft = 7;
        public static int RoundFrameLayout_radiusTopRight = 8;
        public static int RoundLinearLayout_backgroundColor;
        public static int RoundLinearLayout_borderColor = 1;
        public static int RoundLinearLayout_borderWidth = 2;
        public static int RoundLinearLayout_isRadiusAdjustBounds = 3;
        public static int RoundLinearLayout_radius = 4;
        public static int RoundLinearLayout_radiusBottomLeft = 5;
        public static int RoundLinearLayout_radiusBottomRight = 6;
        public static int RoundLinearLayout_radiusTopLeft = 7;
        public static int RoundLinearLayout_radiusTopRight = 8;
        public static int RoundRelativeLayout_backgroundColor;
        public static int RoundRelativeLayout_borderColor = 1;
        public static int RoundRelativeLayout_borderWidth = 2;
        public static int RoundRelativeLayout_isRadiusAdjustBounds = 3;
        public static int RoundRelativeLayout_radius = 4;
        public static int RoundRelativeLayout_radiusBottomLeft = 5;
        public static int RoundRelativeLayout_radiusBottomRight = 6;
        public static int RoundRelativeLayout_radiusTopLeft = 7;
        public static int RoundRelativeLayout_radiusTopRight = 8;
        public static int TagFlowLayout_max_select;
        public static int TagFlowLayout_tag_gravity = 1;
        public static int[] CollapsingToolbarLayoutExtension = {2130969496, 2130969497, 2130969601};
        public static int[] ExpandableTextView = {2130968633, 2130968634, 2130968878, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969595};
        public static int[] RoundButton = {2130968673, 2130968744, 2130968747, 2130969339, 2130969800, 2130969801, 2130969802, 2130969803, 2130969804};
        public static int[] RoundFrameLayout = {2130968673, 2130968744, 2130968747, 2130969339, 2130969800, 2130969801, 2130969802, 2130969803, 2130969804};
        public static int[] RoundLinearLayout = {2130968673, 2130968744, 2130968747, 2130969339, 2130969800, 2130969801, 2130969802, 2130969803, 2130969804};
        public static int[] RoundRelativeLayout = {2130968673, 2130968744, 2130968747, 2130969339, 2130969800, 2130969801, 2130969802, 2130969803, 2130969804};
        public static int[] TagFlowLayout = {2130969605, 2130970050};

        private styleable() {
        }
    }

    private R() {
    }
}
