package com.permission;

public final class R {
    private R() {
    }

    public static final class id {
        public static int tvCancel = 2131300078;
        public static int tvMsg = 2131300147;
        public static int tvSure = 2131300203;
        public static int tvTitle = 2131300209;

        private id() {
        }
    }

    public static final class layout {
        public static int permission_alert_dialog = 2131494183;
        public static int permission_dialog_alert_layout = 2131494184;
        public static int permission_tips_layout = 2131494185;

        private layout() {
        }
    }

    public static final class string {
        public static int permission__exit = 2131890585;
        public static int permission_album_permission_failed_alert = 2131890586;
        public static int permission_album_permission_failed_alert_setting = 2131890587;
        public static int permission_authorization = 2131887969;
        public static int permission_camera_permission_failed_alert = 2131890588;
        public static int permission_camera_permission_msg = 2131890589;
        public static int permission_camera_permission_title = 2131890590;
        public static int permission_dialog_message_permission = 2131890591;
        public static int permission_media_alert = 2131890592;
        public static int permission_media_audio_permission_failed_alert = 2131890593;
        public static int permission_media_audio_permission_msg = 2131890594;
        public static int permission_media_audio_permission_title = 2131890595;
        public static int permission_media_nes = 2131890596;
        public static int permission_media_pos = 2131890597;
        public static int permission_record_audio_permission_failed_alert = 2131890598;
        public static int permission_record_audio_permission_msg = 2131890599;
        public static int permission_record_audio_permission_title = 2131890600;
        public static int permission_sd_image_permission_msg = 2131890601;
        public static int permission_sd_permission_msg = 2131890602;
        public static int permission_sd_permission_title = 2131890603;
        public static int permission_sure = 2131890604;

        private string() {
        }
    }

    public static final class style {
        public static int permission_dialog = 2131953412;

        private style() {
        }
    }
}
