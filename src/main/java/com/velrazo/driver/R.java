package com.velrazo.driver;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int mbs=0x7f020000;
        public static final int mbs48=0x7f020001;
    }
    public static final class id {
        public static final int button_cancel=0x7f060003;
        public static final int button_delay=0x7f060013;
        public static final int button_login=0x7f06000c;
        public static final int button_logout=0x7f060012;
        public static final int button_send=0x7f060002;
        public static final int delay_spinner=0x7f060000;
        public static final int distance=0x7f060010;
        public static final int driver_name=0x7f06000d;
        public static final int editLogin=0x7f060005;
        public static final int editPassword=0x7f060007;
        public static final int editRoute=0x7f060009;
        public static final int enableSound=0x7f06000a;
        public static final int error_message=0x7f06000b;
        public static final int explanation=0x7f060001;
        public static final int next_address=0x7f06000f;
        public static final int route_num_name=0x7f06000e;
        public static final int stops=0x7f060011;
        public static final int textLogin=0x7f060004;
        public static final int textPassword=0x7f060006;
        public static final int textRoute=0x7f060008;
    }
    public static final class layout {
        public static final int delay=0x7f030000;
        public static final int login=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class raw {
        public static final int beep=0x7f040000;
        public static final int bleep=0x7f040001;
        public static final int ding=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int delay_spinner_prompt=0x7f050003;
        public static final int title_left=0x7f050001;
        public static final int title_right=0x7f050002;
    }
}
