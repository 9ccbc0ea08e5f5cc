package com.quamevo.khbd.g;

public final class R {

    public static final class color {
        public static int colorAccent = 2131034161;
        public static int colorBlack = 2131034162;
        public static int colorBlue = 2131034163;
        public static int colorGray = 2131034164;
        public static int colorOrange = 2131034165;
        public static int colorPrimary = 2131034166;
        public static int colorPrimaryDark = 2131034167;
        public static int colorWhite = 2131034168;

        private color() {
        }
    }

    public static final class drawable {
        public static int dialog_privacy_bg = 2131165361;
        public static int facebook_btn_login = 2131165362;
        public static int googleg_color = 2131165363;
        public static int goolge_btn_login = 2131165366;
        public static int ic_launcher = 2131165371;
        public static int ic_launcher_background = 2131165372;
        public static int ic_launcher_background2 = 2131165373;
        public static int ic_launcher_foreground = 2131165374;
        public static int login_bg = 2131165383;
        public static int login_logo = 2131165384;
        public static int splash = 2131165465;
        public static int splash_p = 2131165466;
        public static int textview_border = 2131165468;

        private drawable() {
        }
    }

    public static final class id {
        public static int BtnView = 2131230723;
        public static int FrameLayout1 = 2131230726;
        public static int btn_enter = 2131230830;
        public static int btn_exit = 2131230831;
        public static int buttonFacebookLogin = 2131230833;
        public static int buttonGoogleLogin = 2131230834;
        public static int imageView = 2131230970;
        public static int imageView2 = 2131230971;
        public static int ll_btn_bottom = 2131230995;
        public static int myFbButton = 2131231058;
        public static int tv_content = 2131231237;
        public static int tv_title = 2131231238;
        public static int webiew = 2131231254;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_privacy_policy = 2131427357;
        public static int mylogin = 2131427438;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int adjust_secrect = 2131755035;
        public static int adjust_token = 2131755036;
        public static int app_name = 2131755038;
        public static int default_web_client_id = 2131755091;
        public static int desc_google_icon = 2131755092;
        public static int disconnect = 2131755093;
        public static int facebook_app_id = 2131755099;
        public static int fb_login_protocol_scheme = 2131755100;
        public static int fb_secret = 2131755101;
        public static int gcm_defaultSenderId = 2131755103;
        public static int google_api_key = 2131755104;
        public static int google_app_id = 2131755105;
        public static int google_client_id = 2131755106;
        public static int google_crash_reporting_api_key = 2131755107;
        public static int google_secret = 2131755108;
        public static int google_storage_bucket = 2131755109;
        public static int login_bg_content = 2131755113;
        public static int logo_pic = 2131755114;
        public static int privacy_agree = 2131755216;
        public static int privacy_exit = 2131755217;
        public static int project_id = 2131755218;
        public static int sign_out = 2131755225;
        public static int signed_out = 2131755226;
        public static int signed_out_facebook = 2131755227;
        public static int signed_out_google = 2131755228;
        public static int title_text = 2131755230;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820553;
        public static int Base_Theme_Vh5_hanban = 2131820659;
        public static int MyLoginDialogTheme = 2131820864;
        public static int PrivacyThemeDialog = 2131820879;
        public static int Theme_Vh5_hanban = 2131821177;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    private R() {
    }
}
