package com.calbedor.component;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f020078;
        public static final int ic_launcher=0x7f02007a;
        public static final int icon=0x7f020081;
        public static final int push_icon=0x7f0200e6;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f0600eb;
        public static final int file_description=0x7f0600ee;
        public static final int file_image=0x7f0600ec;
        public static final int file_name=0x7f0600ed;
        public static final int file_progress=0x7f0600f2;
        public static final int file_size=0x7f0600f0;
        public static final int file_time=0x7f0600ef;
        public static final int menu_settings=0x7f0601fb;
        public static final int progress_horizontal=0x7f0600f1;
        public static final int push_notify_content=0x7f0600e7;
        public static final int push_notify_icon=0x7f0600e4;
        public static final int push_notify_time=0x7f0600e6;
        public static final int push_notify_title=0x7f0600e5;
    }
    public static final class layout {
        public static final int main=0x7f030023;
        public static final int notification_layout=0x7f03003c;
        public static final int notify_download_done=0x7f03003e;
        public static final int notify_itme=0x7f03003f;
    }
    public static final class menu {
        public static final int activity_main=0x7f0d0000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int hello_world=0x7f050002;
        public static final int menu_settings=0x7f050003;
        public static final int title_activity_main=0x7f050004;
    }
    public static final class style {
        public static final int AppTheme=0x7f0a0000;
    }
}
