package com.ralvenex.messagemgrservicelibrary;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher = 2131231078;

        private drawable() {}
    }

    public static final class string {
        public static int messagemgr_app_name = 2131755350;
        public static int p_clear_images_when_docked = 2131755487;
        public static int p_clear_images_when_docked_brief_help = 2131755488;
        public static int p_clear_images_when_docked_full_help = 2131755489;
        public static int p_clear_messages_when_docked = 2131755490;
        public static int p_clear_messages_when_docked_brief_help = 2131755491;
        public static int p_clear_messages_when_docked_full_help = 2131755492;
        public static int p_enum_no = 2131755493;
        public static int p_enum_yes = 2131755494;
        public static int p_group_in_charger = 2131755495;
        public static int provider_permission_read_description = 2131755516;
        public static int provider_permission_read_label = 2131755517;

        private string() {}
    }

    public static final class xml {
        public static int capability_manifest = 2131951616;

        private xml() {}
    }

    
}
