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
        public static int permission_alert_dialog = 2131494204;
        public static int permission_dialog_alert_layout = 2131494205;
        public static int permission_tips_layout = 2131494206;

        private layout() {
        }
    }

    public static final class string {
        public static int permission__exit = 2131890660;
        public static int permission_album_permission_failed_alert = 2131890661;
        public static int permission_album_permission_failed_alert_setting = 2131890662;
        public static int permission_authorization = 2131887969;
        public static int permission_camera_permission_failed_alert = 2131890663;
        public static int permission_camera_permission_msg = 2131890664;
        public static int permission_camera_permission_title = 2131890665;
        public static int permission_dialog_message_permission = 2131890666;
        public static int permission_media_alert = 2131890667;
        public static int permission_media_audio_permission_failed_alert = 2131890668;
        public static int permission_media_audio_permission_msg = 2131890669;
        public static int permission_media_audio_permission_title = 2131890670;
        public static int permission_media_nes = 2131890671;
        public static int permission_media_pos = 2131890672;
        public static int permission_record_audio_permission_failed_alert = 2131890673;
        public static int permission_record_audio_permission_msg = 2131890674;
        public static int permission_record_audio_permission_title = 2131890675;
        public static int permission_sd_image_permission_msg = 2131890676;
        public static int permission_sd_permission_msg = 2131890677;
        public static int permission_sd_permission_title = 2131890678;
        public static int permission_sure = 2131890679;

        private string() {
        }
    }

    public static final class style {
        public static int permission_dialog = 2131953415;

        private style() {
        }
    }
}
