package com.dradavex.facebookads;

public final class R {

    public static final class attr {
        public static final int adSize = 2130968610;
        public static final int adSizes = 2130968611;
        public static final int adUnitId = 2130968612;
        public static final int buttonSize = 2130968684;
        public static final int circleCrop = 2130968692;
        public static final int colorScheme = 2130968707;
        public static final int imageAspectRatio = 2130968771;
        public static final int imageAspectRatioAdjust = 2130968772;
        public static final int scopeUris = 2130968891;

        private attr() {
        }
    }

    public static final class color {
        public static final int bg_black = 2131099710;
        public static final int colorAccent = 2131099733;
        public static final int colorPrimary = 2131099734;
        public static final int colorPrimaryDark = 2131099735;
        public static final int common_google_signin_btn_text_dark = 2131099736;
        public static final int common_google_signin_btn_text_dark_default = 2131099737;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099738;
        public static final int common_google_signin_btn_text_dark_focused = 2131099739;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099740;
        public static final int common_google_signin_btn_text_light = 2131099741;
        public static final int common_google_signin_btn_text_light_default = 2131099742;
        public static final int common_google_signin_btn_text_light_disabled = 2131099743;
        public static final int common_google_signin_btn_text_light_focused = 2131099744;
        public static final int common_google_signin_btn_text_light_pressed = 2131099745;
        public static final int common_google_signin_btn_tint = 2131099746;

        private color() {
        }
    }

    public static final class drawable {
        public static final int closebutton = 2131230953;
        public static final int common_full_open_on_phone = 2131230954;
        public static final int common_google_signin_btn_icon_dark = 2131230955;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230956;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230957;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230958;
        public static final int common_google_signin_btn_icon_disabled = 2131230959;
        public static final int common_google_signin_btn_icon_light = 2131230960;
        public static final int common_google_signin_btn_icon_light_focused = 2131230961;
        public static final int common_google_signin_btn_icon_light_normal = 2131230962;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230963;
        public static final int common_google_signin_btn_text_dark = 2131230964;
        public static final int common_google_signin_btn_text_dark_focused = 2131230965;
        public static final int common_google_signin_btn_text_dark_normal = 2131230966;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230967;
        public static final int common_google_signin_btn_text_disabled = 2131230968;
        public static final int common_google_signin_btn_text_light = 2131230969;
        public static final int common_google_signin_btn_text_light_focused = 2131230970;
        public static final int common_google_signin_btn_text_light_normal = 2131230971;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230972;
        public static final int googleg_disabled_color_18 = 2131231038;
        public static final int googleg_standard_color_18 = 2131231039;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_layout = 2131361871;
        public static final int ad_placement_title = 2131361872;
        public static final int ad_test_back = 2131361874;
        public static final int ad_test_delete = 2131361875;
        public static final int ad_test_fyber = 2131361876;
        public static final int ad_test_grid = 2131361877;
        public static final int ad_test_hide = 2131361878;
        public static final int ad_test_load = 2131361879;
        public static final int ad_test_log_level_grid = 2131361880;
        public static final int ad_test_logs = 2131361881;
        public static final int ad_test_logs_scroll = 2131361882;
        public static final int ad_test_placement = 2131361883;
        public static final int ad_test_placement_grid = 2131361884;
        public static final int ad_test_placment_scroll = 2131361885;
        public static final int ad_test_settings = 2131361886;
        public static final int ad_test_show = 2131361887;
        public static final int ad_test_show_nopreload = 2131361888;
        public static final int ad_test_toggle_data_consent = 2131361889;
        public static final int ad_text_log = 2131361890;
        public static final int adjust_height = 2131361893;
        public static final int adjust_width = 2131361894;
        public static final int auto = 2131361968;
        public static final int call_to_action_text = 2131361987;
        public static final int center = 2131361988;
        public static final int close_button = 2131361996;
        public static final int container = 2131362003;
        public static final int dark = 2131362010;
        public static final int icon_image = 2131362166;
        public static final int icon_only = 2131362167;
        public static final int light = 2131362199;
        public static final int log_levels_title = 2131362206;
        public static final int main_image = 2131362207;
        public static final int newsflash_adview = 2131362354;
        public static final int none = 2131362356;
        public static final int normal = 2131362357;
        public static final int progressBar = 2131362383;
        public static final int progress_bar = 2131362385;
        public static final int radio = 2131362390;
        public static final int sampleVideoPlayer = 2131362410;
        public static final int standard = 2131362454;
        public static final int tableRow1 = 2131362461;
        public static final int text = 2131362477;
        public static final int text2 = 2131362478;
        public static final int title = 2131362490;
        public static final int videoOverlay = 2131362499;
        public static final int videoPlayerWithAdPlayback = 2131362500;
        public static final int webview = 2131362509;
        public static final int wide = 2131362511;
        public static final int wrap_content = 2131362515;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427344;

        private integer() {
        }
    }

    public static final class layout {
        public static final int adtestlogselect = 2131492894;
        public static final int adtestmain = 2131492895;
        public static final int adtestplacementbutton = 2131492896;
        public static final int adtestplacementinspect = 2131492897;
        public static final int adtestplacements = 2131492898;
        public static final int adtestsettings = 2131492899;
        public static final int amazonadview = 2131492900;
        public static final int fragment_video = 2131492948;
        public static final int houseadview = 2131492954;
        public static final int ima_view = 2131492968;
        public static final int mopubnativeview = 2131493024;
        public static final int newsflash = 2131493025;

        private layout() {
        }
    }

    public static final class raw {
        public static final int settings = 2131755015;

        private raw() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131820669;
        public static final int common_google_play_services_enable_text = 2131820670;
        public static final int common_google_play_services_enable_title = 2131820671;
        public static final int common_google_play_services_install_button = 2131820672;
        public static final int common_google_play_services_install_text = 2131820673;
        public static final int common_google_play_services_install_title = 2131820674;
        public static final int common_google_play_services_notification_ticker = 2131820676;
        public static final int common_google_play_services_unknown_issue = 2131820677;
        public static final int common_google_play_services_unsupported_text = 2131820678;
        public static final int common_google_play_services_update_button = 2131820679;
        public static final int common_google_play_services_update_text = 2131820680;
        public static final int common_google_play_services_update_title = 2131820681;
        public static final int common_google_play_services_updating_text = 2131820682;
        public static final int common_google_play_services_wear_update_text = 2131820683;
        public static final int common_open_on_phone = 2131820684;
        public static final int common_signin_button_text = 2131820685;
        public static final int common_signin_button_text_long = 2131820686;
        public static final int s1 = 2131820887;
        public static final int s2 = 2131820888;
        public static final int s3 = 2131820889;
        public static final int s4 = 2131820890;
        public static final int s5 = 2131820891;
        public static final int s6 = 2131820892;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131886408;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        private styleable() {
        }
    }

    private R() {
    }
}
