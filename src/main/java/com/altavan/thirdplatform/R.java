package com.altavan.thirdplatform;

public final class R {
    private R() {
    }

    public static final class string {
        public static int login_cancel = 2131890681;
        public static int login_failed = 2131890682;
        private string() {
        }

        public static int cancel = 2131886399;
        public static int share_success = 2131888700;
        public static int share_failed = 2131888695;
        public static int share_cancel = 2131888691;
        public static int not_exist_platform_share = 2131887889;
        public static int unsupported_platform_share = 2131889293;
        public static int facebook_app_id = 2131887041;
        public static int fb_login_protocol_scheme = 2131887067;
        public static int google_api_key = 2131887194;
        public static int google_secret_id = 2131887197;
        public static int server_client_id = 2131888660;
        public static int report = 2131888386;
        public static int more = 2131887753;
        public static int share_douyin = 2131888693;
        public static int share_facebook = 2131888694;
        public static int share_instagram = 2131888697;
        public static int share_mail = 2131888698;
        public static int share_snapchat = 2131888699;
        public static int share_tiktok = 2131888702;
        public static int share_twitter = 2131888703;
        public static int share_wechat = 2131888705;
        public static int share_wechat_moments = 2131888706;
        public static int share_weibo = 2131888707;
        public static int share_whatsapp = 2131888708;
        public static int share_youtube = 2131888709;

    }

    public static final class drawable {
        private drawable() {
        }

        public static int share_log = 2131233194;
    }

    public static final class id {
        private id() {
        }

        public static int item_image = 2131297936;

        public static int item_text = 2131297942;

        public static int shareList = 2131299695;
        public static int close_text = 2131297233;

    }

    public static final class layout {
        private layout() {
        }

        public static int comm_dialog_share = 2131493017;

        public static int item_dialog_share = 2131493368;
    }
}
