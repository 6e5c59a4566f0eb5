package com.zennevio.jssdk;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int tv = 2131296997;
        public static final int tv_auth = 2131297006;
        public static final int tv_name = 2131297017;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_test_jssdk = 2131492898;
    }
}
