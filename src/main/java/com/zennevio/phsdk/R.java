package com.zennevio.phsdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int btn_left = 2131296384;
        public static final int textView_title = 2131296957;
        public static final int personsign = 2131296777;
        public static final int actionButton = 2131296306;
        public static final int webView = 2131297040;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_test_phsdk = 2131492899;

        private layout() {
        }
    }
}
