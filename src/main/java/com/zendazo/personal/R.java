package com.zendazo.personal;

public final class R {
    private R() {}

    public static final class color {
        public static int accent_blue = 0x7f050019;
        public static int accent_blue_glow = 0x7f05001a;
        public static int accent_error = 0x7f05001b;
        public static int accent_green = 0x7f05001c;
        public static int accent_green_dark = 0x7f05001d;
        public static int bg = 0x7f050026;
        public static int card = 0x7f050031;
        public static int card_border = 0x7f050032;
        public static int text_muted = 0x7f05030b;
        public static int text_primary = 0x7f05030c;

        private color() {}
    }

    public static final class drawable {
        public static int circle_blue = 0x7f070081;
        public static int ic_close_white = 0x7f070090;
        public static int ic_download_white = 0x7f070091;
        public static int ic_launcher = 0x7f070093;
        public static int ic_notifications = 0x7f07009b;
        public static int ic_refresh = 0x7f07009c;
        public static int ic_settings = 0x7f07009e;
        public static int ic_update_box = 0x7f07009f;
        public static int logo_linkahub = 0x7f0700a1;
        public static int tv_banner = 0x7f0700ed;
        public static int update_icon_bg = 0x7f0700ee;

        private drawable() {}
    }

    public static final class font {
        public static int space_grotesk = 0x7f080000;

        private font() {}
    }

    public static final class id {
        public static int btnDialogClose = 0x7f090059;
        public static int btnUpdateNow = 0x7f09005a;
        public static int txtUpdateMessage = 0x7f0901be;
        public static int txtUpdateVersion = 0x7f0901bf;

        private id() {}
    }

    public static final class layout {
        public static int dialog_update = 0x7f0c002c;

        private layout() {}
    }

    public static final class string {
        public static int app_icon = 0x7f0f001c;
        public static int app_name = 0x7f0f001d;
        public static int download = 0x7f0f0034;
        public static int empty_state = 0x7f0f0036;
        public static int error_loading = 0x7f0f0039;
        public static int install = 0x7f0f0041;
        public static int notifications_clear_all = 0x7f0f00e1;
        public static int notifications_empty = 0x7f0f00e2;
        public static int notifications_title = 0x7f0f00e3;
        public static int settings_dark_mode = 0x7f0f00f2;
        public static int settings_dark_mode_description = 0x7f0f00f3;
        public static int settings_theme_dark = 0x7f0f00f4;
        public static int settings_theme_light = 0x7f0f00f5;
        public static int settings_title = 0x7f0f00f6;
        public static int update_button = 0x7f0f00ff;
        public static int update_close_description = 0x7f0f0100;
        public static int update_message = 0x7f0f0101;
        public static int update_title = 0x7f0f0102;
        public static int update_version_label = 0x7f0f0103;

        private string() {}
    }

    public static final class style {
        public static int TextAppearance_LinkaHub_Brand = 0x7f1001d6;
        public static int TextAppearance_LinkaHub_Title = 0x7f1001d7;
        public static int Theme_ZendaZo = 0x7f100279;
        public static int ThemeOverlay_ZendaZo_Dialog = 0x7f1002ec;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f120000;

        private xml() {}
    }
}
