package com.ralvenex.uniteidentityprovider;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int alert_dialog = 2131492898;

        private layout() {
        }
    }

    public static final class id {
        public static int confirm_button = 2131296458;
        public static int text = 2131297073;

        private id() {
        }
    }

    public static final class string {
        public static int confirm = 2131755162;
        public static int csa_not_installed = 2131755180;
        public static int forward_alert = 2131755264;
        public static int invalid_uri = 2131755285;
        public static int not_licensed = 2131755421;
        public static int shared_from = 2131755554;
        public static int test_environment = 2131755617;
        public static int unite_identity_provider_app_name = 2131755627;
        public static int user_not_logged_in = 2131755634;

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogButton = 2131820549;
        public static int AlertDialogStyle = 2131820553;
        public static int AlertDialogText = 2131820554;
        public static int MandatoryRolesLogoutAlertDialogStyle = 2131820856;

        private style() {
        }
    }

    public static final class color {
        public static int blueLight = 2131099706;
        public static int colorBlack = 2131099727;
        public static int colorWhite = 2131099743;
        public static int warning_bg_color = 2131100434;

        private color() {
        }
    }

    public static final class dimen {
        public static int alert_dialog_height = 2131165281;
        public static int alert_dialog_left_right_margins = 2131165282;
        public static int alert_dialog_small_margin = 2131165283;
        public static int alert_dialog_text_margin = 2131165286;
        public static int alert_dialog_text_size = 2131165287;
        public static int alert_dialog_text_size_large = 2131165288;
        public static int alert_dialog_title_text_margin_bottom = 2131165290;
        public static int alert_dialog_title_text_margin_top = 2131165291;
        public static int alert_dialog_width = 2131165292;
        public static int mandatory_roles_alert_dialog_width = 2131165807;
        public static int padding_10 = 2131166115;
        public static int padding_100 = 2131166116;
        public static int padding_12 = 2131166117;
        public static int padding_16 = 2131166120;
        public static int padding_20 = 2131166123;
        public static int padding_200 = 2131166124;
        public static int padding_24 = 2131166125;
        public static int padding_8 = 2131166141;

        private dimen() {
        }
    }
}
