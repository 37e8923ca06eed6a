package com.jalralix.rp;

public final class R {
    public static final class anim {
        public static final int alpha_in=0x7f030000;
        public static final int alpha_out=0x7f030001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon_rp=0x7f020000;
        public static final int loading_rp=0x7f020001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
		public static final int errcode_success = 0x7f040001;
		public static final int errcode_cancel = 0x7f040002;
		public static final int errcode_deny = 0x7f040003;
		public static final int errcode_unknown = 0x7f040004;
    }
}
