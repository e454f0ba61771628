package com.alvaza.pkt;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int transparent = 0x7f04065c;

        private attr() {
        }
    }

    public static final class styleable {

        public static int[] VEVirtualView = {0x7f04065c};

        public static int VEVirtualView_transparent = 0;

        private styleable() {
        }
    }
}
