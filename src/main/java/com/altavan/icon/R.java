package com.altavan.icon;

/** Resource ids of the icon module (its drawables), in the form of the other hand-written R classes. */
public final class R {
    private R() {
    }

    public static final class drawable {
        public static int icon_bt_conect_bt = 2131235397;
        public static int icon_bt_conect_wifi = 2131235398;
        public static int bg_persion_info_cover = 2131235331;
        public static int default_round_avatar = 2131235332;
        public static int extended_warranty = 2131235333;
        public static int icon_ak_coin = 2131235334;
        public static int icon_back_black = 2131235335;
        public static int icon_back_white = 2131232213;
        public static int icon_back_white_dynamic = 2131235337;
        public static int icon_dynamic_details_progress = 2131235338;
        public static int icon_dynamic_list_progress = 2131235339;
        public static int icon_dynamic_menu_more = 2131235340;
        public static int icon_dynamic_no_media_cover = 2131235341;
        public static int icon_dynamic_player_pause = 2131235342;
        public static int icon_dynamic_player_play = 2131235343;
        public static int icon_dynamic_share = 2131235344;
        public static int icon_login_douyin = 2131235367;
        public static int icon_login_email = 2131235345;
        public static int icon_login_facebook = 2131235368;
        public static int icon_login_google = 2131235369;
        public static int icon_login_twitter = 2131235370;
        public static int icon_login_wechat = 2131235371;
        public static int icon_login_input_clear = 2131235346;
        public static int icon_login_owd_show = 2131235347;
        public static int icon_login_pwd_hide = 2131235348;
        public static int icon_mine_draft = 2131235349;
        public static int icon_mine_set = 2131235350;
        public static int icon_new_talk = 2131235351;
        public static int icon_notice_mine = 2131235352;
        public static int icon_share_facebook = 2131235353;
        public static int icon_share_instagram = 2131235354;
        public static int icon_share_mail = 2131235355;
        public static int icon_share_moments = 2131235356;
        public static int icon_share_more = 2131235357;
        public static int icon_share_report = 2131235358;
        public static int icon_share_snapchat = 2131235359;
        public static int icon_share_tiktok = 2131235360;
        public static int icon_share_twitter = 2131235361;
        public static int icon_share_wechat = 2131235362;
        public static int icon_share_whatsapp = 2131235363;
        public static int icon_share_youtube = 2131235364;
        public static int icon_talk_hot = 2131235365;
        public static int pic_default_img = 2131235366;

        private drawable() {
        }
    }
}
