package com.yanzhenjie.wheel;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int wheel_val;

        static {
            wheel_val = 2131231154;
        }
    }

}
