package com.norsatia.android.flashlight;

public final class R {
    public static final class anim {
        /**  Animation for transition a new configuration screen. 
         */
        public static final int zoom_enter=0x7f040000;
        /**  Animation for transition a new configuration screen. 
         */
        public static final int zoom_exit=0x7f040001;
        public static final int zoom_image_in_enter=0x7f040002;
        public static final int zoom_image_in_exit=0x7f040003;
    }
    public static final class array {
        public static final int OnOff=0x7f060000;
        public static final int control_button=0x7f060001;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int flashlight_bright=0x7f020000;
        public static final int flashlight_normal=0x7f020001;
        public static final int flashlight_off=0x7f020002;
        public static final int ic_menu_help=0x7f020003;
        public static final int ic_menu_info_details=0x7f020004;
        public static final int ic_menu_preferences=0x7f020005;
        public static final int icon=0x7f020006;
    }
    public static final class id {
        public static final int ad=0x7f090003;
        public static final int button_big=0x7f090000;
        public static final int button_small=0x7f090001;
        public static final int config_button=0x7f090005;
        public static final int imageView=0x7f090002;
        public static final int info_button=0x7f090006;
        public static final int menu_group=0x7f090004;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int menu=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int buttons=0x7f07000d;
        public static final int control_button=0x7f07000f;
        public static final int flashlight=0x7f07000c;
        public static final int full_screen=0x7f07000b;
        public static final int information=0x7f070011;
        public static final int mode_selected=0x7f070010;
        public static final int pause_no=0x7f070004;
        public static final int pause_pref=0x7f070008;
        public static final int pause_yes=0x7f070003;
        public static final int start_no=0x7f070002;
        public static final int start_pref=0x7f070007;
        public static final int start_yes=0x7f070001;
        public static final int stop_no=0x7f070006;
        public static final int stop_pref=0x7f070009;
        public static final int stop_yes=0x7f070005;
        public static final int toggle=0x7f07000e;
        public static final int yes=0x7f07000a;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor=0;
        public static final int com_admob_android_ads_AdView_keywords=3;
        public static final int com_admob_android_ads_AdView_primaryTextColor=1;
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
    }
}
