package com.altavan.supersteady;

public final class R {
    private R() {
    }

    public static final class raw {
        private raw() {
        }

        public static int kdconfig = 2131820545;
        public static int kdconfig_b8lite = 2131820546;
        public static int kdconfig_b8liteimx386 = 2131820547;
        public static int kdconfig_go = 2131820548;
        public static int kdconfig_kyp = 2131820549;
    }
}
