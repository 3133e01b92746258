package com.yanzhenjie.years;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int wheel_val = 2131231154;
    }

    public static final class dimen {
        private dimen() {}

        public static final int years_dp_1 = 2131165667;

        public static final int years_dp_10 = 2131165668;

        public static final int years_dp_15 = 2131165669;

        public static final int years_dp_2 = 2131165670;

        public static final int years_dp_20 = 2131165671;

        public static final int years_dp_3 = 2131165672;

        public static final int years_dp_5 = 2131165673;

        public static final int years_dp_6 = 2131165674;

        public static final int years_sp_12 = 2131165675;

        public static final int years_sp_14 = 2131165676;

        public static final int years_sp_16 = 2131165677;

        public static final int years_sp_18 = 2131165678;

        public static final int years_sp_20 = 2131165679;
    }

    public static final class id {
        private id() {}

        public static final int tv_item;

        static {
            tv_item = 2131297194;
        }
    }

    public static final class layout {
        private layout() {}

        public static final int years_item;

        static {
            years_item = 2131493163;
        }
    }

}
