package com.dradavex.msm2.googleplay;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int default_web_client_id = 2131820690;
        public static final int firebase_database_url = 2131820811;
        public static final int gcm_defaultSenderId = 2131820815;
        public static final int google_api_key = 2131820817;
        public static final int google_app_id = 2131820818;
        public static final int google_crash_reporting_api_key = 2131820819;
        public static final int google_storage_bucket = 2131820820;
        public static final int gpg_APP_ID = 2131820821;
        public static final int project_id = 2131820879;
        public static final int webclient_id = 2131820909;
    }
}
