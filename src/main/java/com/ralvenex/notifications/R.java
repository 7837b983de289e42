package com.ralvenex.notifications;

public final class R
{
    private R() {}

    public static final class drawable
    {
        private drawable() {}

        public static int anesthesia_bw = 2131230864;
        public static int assistancecall_type_bw = 2131230874;
        public static int balloon_pump_bw = 2131230886;
        public static int bed_alerts_bw = 2131230890;
        public static int blood_filter_bw = 2131230892;
        public static int blood_gas_bw = 2131230895;
        public static int category_a_type_bw = 2131230939;
        public static int category_b_type_bw = 2131230942;
        public static int category_c_type_bw = 2131230945;
        public static int category_d_type_bw = 2131230948;
        public static int category_e_type_bw = 2131230951;
        public static int cdss_bw = 2131230955;
        public static int code_type_a_bw = 2131230975;
        public static int code_type_b_bw = 2131230976;
        public static int code_type_bw = 2131230977;
        public static int emergencycall_type_bw = 2131231018;
        public static int enteral_pump_bw = 2131231021;
        public static int fail_bw = 2131231025;
        public static int fire_type_bw = 2131231028;
        public static int heart_lung_bw = 2131231040;
        public static int incubator_bw = 2131231115;
        public static int infusion_pump_bw = 2131231118;
        public static int lab_type_bw = 2131231121;
        public static int lavatorycall_type_bw = 2131231125;
        public static int man_down_bw = 2131231151;
        public static int man_down_sent_bw = 2131231153;
        public static int medicalcall_type_bw = 2131231171;
        public static int montoring_type_bw = 2131231183;
        public static int no_move_bw = 2131231231;
        public static int no_move_sent_bw = 2131231233;
        public static int nursecall_type_bw = 2131231266;
        public static int personal_type_bw = 2131231279;
        public static int personal_type_sent_bw = 2131231281;
        public static int phone_bw = 2131231285;
        public static int push_button_1_bw = 2131231311;
        public static int push_button_2_bw = 2131231314;
        public static int rtls_bw = 2131231323;
        public static int scale_bw = 2131231326;
        public static int servicecall_type_bw = 2131231336;
        public static int syringe_bw = 2131231349;
        public static int system_alert_icon_bw = 2131231351;
        public static int system_newconv_type_bw = 2131231352;
        public static int system_ok_bw = 2131231353;
        public static int task_bw = 2131231357;
        public static int technical_type_bw = 2131231360;
        public static int temperature_bw = 2131231364;
        public static int test_alarm_bw = 2131231366;
        public static int test_alarm_sent_bw = 2131231367;
        public static int thermo_regulation_bw = 2131231374;
        public static int ventilator_bw = 2131231394;
        public static int volumetric_pump_bw = 2131231397;
        public static int walkietalkie_bw = 2131231399;
        public static int workflow_1_bw = 2131231404;
        public static int workflow_2_bw = 2131231407;
        public static int workflow_3_bw = 2131231410;
        public static int workflow_4_bw = 2131231413;
        public static int workflow_5_bw = 2131231416;
        public static int workflow_bw = 2131231419;
        public static int x_ray_type_bw = 2131231422;
        public static int zone_bw = 2131231425;
    }

    public static final class raw
    {
        private raw() {}

        public static int alarm = 2131689472;
        public static int beep1 = 2131689473;
        public static int beep2 = 2131689474;
        public static int beep3 = 2131689475;
        public static int beep4 = 2131689476;
        public static int beep5 = 2131689477;
        public static int beep6 = 2131689478;
        public static int beep7 = 2131689479;
        public static int conversation = 2131689480;
        public static int info = 2131689481;
        public static int no_network = 2131689482;
        public static int warning = 2131689483;
    }
}
