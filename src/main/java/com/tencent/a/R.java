package com.tencent.a;

public final class R {
    public static boolean enabled = true;

    public R() {
    }

    public static boolean isEnabled() {
        return true;
    }

    public static final class layout {
        public static final int setup_sdk_share_info = 0x7F010001;

        public layout() {
        }
    }

}
