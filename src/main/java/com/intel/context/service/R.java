package com.intel.context.service;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int startButton=0x7f050001;
        public static final int stopButton=0x7f050002;
        public static final int text=0x7f050000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int CAC_App=0x7f040002;
        public static final int hello=0x7f040000;
		public static final int Start_CAC_Service = 0x7f040003;
		public static final int Stop_CAC_Service = 0x7f040004;
    }
}
