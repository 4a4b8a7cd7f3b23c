package com.dradavex.ads;

public final class R {
    private R() {}

    public static final class color {
        public static final int bg_black=0x7f06003e;

        public static final int colorAccent=0x7f060055;
        public static final int colorPrimary=0x7f060056;
        public static final int colorPrimaryDark=0x7f060057;

        private color() {}
    }

    public static final class drawable {
        public static final int closebutton=0x7f0800e9;

        private drawable() {}
    }

    public static final class id {
        public static final int ad_layout=0x7f0a004f;
        public static final int ad_placement_title=0x7f0a0050;
        public static final int ad_test_back=0x7f0a0052;
        public static final int ad_test_delete=0x7f0a0053;
        public static final int ad_test_fyber=0x7f0a0054;
        public static final int ad_test_grid=0x7f0a0055;
        public static final int ad_test_hide=0x7f0a0056;
        public static final int ad_test_load=0x7f0a0057;
        public static final int ad_test_log_level_grid=0x7f0a0058;
        public static final int ad_test_logs=0x7f0a0059;
        public static final int ad_test_logs_scroll=0x7f0a005a;
        public static final int ad_test_placement=0x7f0a005b;
        public static final int ad_test_placement_grid=0x7f0a005c;
        public static final int ad_test_placment_scroll=0x7f0a005d;
        public static final int ad_test_settings=0x7f0a005e;
        public static final int ad_test_show=0x7f0a005f;
        public static final int ad_test_show_nopreload=0x7f0a0060;
        public static final int ad_test_toggle_data_consent=0x7f0a0061;
        public static final int ad_text_log=0x7f0a0062;

        public static final int call_to_action_text=0x7f0a00c3;
        public static final int close_button=0x7f0a00cc;
        public static final int container=0x7f0a00d3;

        public static final int icon_image=0x7f0a0176;

        public static final int log_levels_title=0x7f0a019e;

        public static final int main_image=0x7f0a019f;

        public static final int newsflash_adview=0x7f0a0232;

        public static final int progressBar=0x7f0a024f;

        public static final int progress_bar=0x7f0a0251;

        public static final int sampleVideoPlayer=0x7f0a026a;

        public static final int tableRow1=0x7f0a029d;

        public static final int text=0x7f0a02ad;

        public static final int title=0x7f0a02ba;

        public static final int videoOverlay=0x7f0a02c3;
        public static final int videoPlayerWithAdPlayback=0x7f0a02c4;
        public static final int webview=0x7f0a02cd;

        private id() {}
    }

    public static final class layout {
        public static final int adtestlogselect=0x7f0c001e;
        public static final int adtestmain=0x7f0c001f;
        public static final int adtestplacementbutton=0x7f0c0020;
        public static final int adtestplacementinspect=0x7f0c0021;
        public static final int adtestplacements=0x7f0c0022;
        public static final int adtestsettings=0x7f0c0023;
        public static final int amazonadview=0x7f0c0024;
        public static final int fragment_video=0x7f0c0054;
        public static final int houseadview=0x7f0c005a;
        public static final int ima_view=0x7f0c0068;
        public static final int mopubnativeview=0x7f0c00a0;
        public static final int newsflash=0x7f0c00a1;

        private layout() {}
    }

    public static final class raw {
        public static final int settings=0x7f100007;
        private raw() {}
    }
}
