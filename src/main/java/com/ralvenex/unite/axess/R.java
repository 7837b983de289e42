package com.ralvenex.unite.axess;

public final class R {

    private R() {
    }

    public static final class attr {

        private attr() {
        }

        public static int type   = 2130969812;

    }

    public static final class color {

        private color() {
        }

        public static int action_back_background_color   = 2131099676;

        public static int alert_item_dialog_color   = 2131099680;

        public static int availability_activity_bg_color   = 2131099687;

        public static int availability_list_item_bg_color   = 2131099688;

        public static int availability_list_title_text_color   = 2131099689;

        public static int availability_no_server_connection_background   = 2131099690;

        public static int axess_primary   = 2131099691;

        public static int black   = 2131099698;

        public static int colorButtonDisabled   = 2131099736;

        public static int colorLightGrayBackground   = 2131099741;

        public static int context_bar_disabled_text   = 2131099745;

        public static int context_bar_enabled_text   = 2131099746;

        public static int dialog_button_normal   = 2131099792;

        public static int dialog_button_pressed   = 2131099793;

        public static int disabled_textview_selector   = 2131099800;

        public static int gray_39   = 2131099816;

        public static int gray_95   = 2131099817;

        public static int gray_95_alternative   = 2131099818;

        public static int input_message_error   = 2131099826;

        public static int menuTextColor   = 2131100302;

        public static int noalerts   = 2131100363;

        public static int noalerts_explained   = 2131100364;

        public static int sort_disabled   = 2131100397;

        public static int sort_pressed   = 2131100398;

        public static int splash_screen_bg   = 2131100399;

        public static int system_status_warning_divider_color   = 2131100410;

        public static int system_status_warning_layout_background_red   = 2131100411;

        public static int system_status_warning_layout_background_yellow   = 2131100412;

        public static int system_warning_fragment_backgound   = 2131100413;

        public static int toolbarColor   = 2131100422;

        public static int transparent   = 2131100425;

        public static int unite_axess_logo   = 2131100426;

        public static int usersview_divider   = 2131100431;

        public static int white   = 2131100435;

    }

    public static final class dimen {

        private dimen() {
        }

        public static int about_margin_bottom   = 2131165265;

        public static int about_screen_margin   = 2131165266;

        public static int alert_dialog_text_margin   = 2131165286;

        public static int alert_dialog_text_size_large   = 2131165288;

        public static int alert_dialog_title_text_margin_bottom   = 2131165290;

        public static int alert_dialog_title_text_margin_top   = 2131165291;

        public static int availability_activity_title_top_margin   = 2131165318;

        public static int availability_item_height   = 2131165323;

        public static int availability_list_divider_height   = 2131165324;

        public static int availability_status_left_margin   = 2131165325;

        public static int availability_view_item_side_padding   = 2131165329;

        public static int contact_search_title_text_size   = 2131165385;

        public static int contact_search_title_vertical_padding   = 2131165386;

        public static int context_bar_menu_item_layout_width   = 2131165387;

        public static int context_bar_menu_item_padding_top   = 2131165388;

        public static int context_bar_menu_item_text_size   = 2131165389;

        public static int default_button_size   = 2131165406;

        public static int disclaimer_image_size   = 2131165463;

        public static int licenses_padding   = 2131165503;

        public static int menu_fragment_padding   = 2131165847;

        public static int menu_fragment_text_size   = 2131165848;

        public static int more_menu_row_height   = 2131165852;

        public static int text_size_normal   = 2131166198;

        public static int text_size_small   = 2131166199;

    }

    public static final class id {

        private id() {
        }

        public static int about_button   = 2131296272;

        public static int active_notification_view   = 2131296332;

        public static int activity_main_layout   = 2131296335;

        public static int affected_alerts_label   = 2131296337;

        public static int affected_alerts_value   = 2131296338;

        public static int affected_devices_label   = 2131296339;

        public static int affected_devices_value   = 2131296340;

        public static int alert_label   = 2131296348;

        public static int alert_value   = 2131296351;

        public static int app_name   = 2131296362;

        public static int application_name_text_view   = 2131296363;

        public static int australian_sponsor   = 2131296370;

        public static int availability_list_view   = 2131296376;

        public static int availability_view   = 2131296377;

        public static int back_btn   = 2131296380;

        public static int background   = 2131296381;

        public static int body   = 2131296389;

        public static int bottom_navigation   = 2131296396;

        public static int bulk_delete   = 2131296406;

        public static int cancel_filters   = 2131296423;

        public static int check_mark_image_view   = 2131296436;

        public static int close   = 2131296447;

        public static int close_button   = 2131296450;

        public static int close_image_view   = 2131296451;

        public static int connectivityStatus   = 2131296460;

        public static int container   = 2131296464;

        public static int content_liner_layout   = 2131296468;

        public static int context_bar_menuitem_button   = 2131296469;

        public static int context_bar_menuitem_icon   = 2131296470;

        public static int context_bar_menuitem_text   = 2131296471;

        public static int context_bar_status_filter   = 2131296472;

        public static int context_bar_status_root   = 2131296473;

        public static int context_bar_status_sort   = 2131296474;

        public static int conversation_bulk_delete   = 2131296482;

        public static int conversation_close   = 2131296483;

        public static int conversation_compose   = 2131296484;

        public static int conversation_compose_close   = 2131296485;

        public static int conversation_details_close   = 2131296486;

        public static int conversation_edit   = 2131296487;

        public static int conversation_select_all   = 2131296488;

        public static int dangerous_permission_para   = 2131296498;

        public static int dangerous_permission_rational_textview   = 2131296499;

        public static int dangerous_permission_settings_button   = 2131296500;

        public static int delete   = 2131296508;

        public static int description   = 2131296515;

        public static int dialog_permissions_bottom_bar   = 2131296522;

        public static int dialog_permissions_top_bar   = 2131296523;

        public static int disclaimer   = 2131296531;

        public static int divider   = 2131296533;

        public static int edit   = 2131296548;

        public static int eifu_email   = 2131296556;

        public static int eifu_id   = 2131296557;

        public static int eifu_intro   = 2131296558;

        public static int eifu_paper   = 2131296559;

        public static int eifu_req   = 2131296560;

        public static int eifu_url   = 2131296561;

        public static int exit   = 2131296571;

        public static int failed_text_view   = 2131296579;

        public static int filter   = 2131296584;

        public static int fragment_about_UDI   = 2131296594;

        public static int fragment_about_app_version   = 2131296595;

        public static int fragment_about_date_of_Manufacture   = 2131296596;

        public static int fragment_about_device_model   = 2131296597;

        public static int fragment_about_item_UDI   = 2131296598;

        public static int fragment_about_item_number   = 2131296599;

        public static int fragment_about_os_version   = 2131296600;

        public static int fragment_about_server_name   = 2131296601;

        public static int fragment_about_server_url   = 2131296602;

        public static int fragment_about_server_version   = 2131296603;

        public static int fragment_about_user_name   = 2131296604;

        public static int fragment_about_version_in_disclaimer   = 2131296605;

        public static int fragment_about_version_number_in_disclaimer   = 2131296606;

        public static int fragment_action_bar_background   = 2131296607;

        public static int fragment_action_bar_button_left   = 2131296608;

        public static int fragment_action_bar_button_right   = 2131296609;

        public static int fragment_action_bar_caption   = 2131296610;

        public static int fragment_action_bar_left   = 2131296611;

        public static int fragment_action_bar_main   = 2131296612;

        public static int fragment_action_bar_menu   = 2131296613;

        public static int fragment_add_site_add_site_layout   = 2131296614;

        public static int fragment_add_site_alert_icon   = 2131296615;

        public static int fragment_add_site_alert_text   = 2131296616;

        public static int fragment_add_site_app_version   = 2131296617;

        public static int fragment_add_site_bottom_bar   = 2131296618;

        public static int fragment_add_site_bottom_logo   = 2131296619;

        public static int fragment_add_site_bottom_logo2   = 2131296620;

        public static int fragment_add_site_bottom_shadow   = 2131296621;

        public static int fragment_add_site_error_layout   = 2131296622;

        public static int fragment_add_site_footer   = 2131296623;

        public static int fragment_add_site_layout   = 2131296624;

        public static int fragment_add_site_process_button   = 2131296625;

        public static int fragment_add_site_progress_circle   = 2131296626;

        public static int fragment_add_site_title   = 2131296627;

        public static int fragment_add_site_url   = 2131296628;

        public static int fragment_alert_list   = 2131296629;

        public static int fragment_chat_list   = 2131296630;

        public static int fragment_confirmation_body   = 2131296631;

        public static int fragment_confirmation_negative   = 2131296632;

        public static int fragment_context_bar_filter   = 2131296634;

        public static int fragment_context_bar_left_layout   = 2131296635;

        public static int fragment_context_bar_main   = 2131296636;

        public static int fragment_context_bar_right_layout   = 2131296637;

        public static int fragment_context_bar_sort   = 2131296638;

        public static int fragment_custom_action_bar_about   = 2131296639;

        public static int fragment_custom_action_bar_expanded   = 2131296640;

        public static int fragment_custom_action_bar_help   = 2131296641;

        public static int fragment_custom_action_bar_logger_settings   = 2131296642;

        public static int fragment_custom_action_bar_logout   = 2131296643;

        public static int fragment_custom_action_bar_menu   = 2131296644;

        public static int fragment_custom_action_bar_settings   = 2131296645;

        public static int fragment_custom_action_bar_test_settings   = 2131296646;

        public static int fragment_filterbydialog_category_all   = 2131296647;

        public static int fragment_filterbydialog_category_radiogroup   = 2131296648;

        public static int fragment_filterbydialog_prio_all   = 2131296649;

        public static int fragment_filterbydialog_prio_radiogroup   = 2131296650;

        public static int fragment_filterbydialog_status_all   = 2131296651;

        public static int fragment_filterbydialog_status_radiogroup   = 2131296652;

        public static int fragment_fullscreen_page_left   = 2131296653;

        public static int fragment_help_webview   = 2131296654;

        public static int fragment_logoutconfirmation_body   = 2131296655;

        public static int fragment_logoutconfirmation_caption   = 2131296656;

        public static int fragment_logoutconfirmation_negative   = 2131296657;

        public static int fragment_logoutconfirmation_positive   = 2131296658;

        public static int fragment_menu_about   = 2131296659;

        public static int fragment_menu_container   = 2131296660;

        public static int fragment_menu_help   = 2131296661;

        public static int fragment_menu_logger_settings   = 2131296662;

        public static int fragment_menu_logger_settings_separator   = 2131296663;

        public static int fragment_menu_logout   = 2131296664;

        public static int fragment_menu_my_profile   = 2131296665;

        public static int fragment_menu_settings   = 2131296666;

        public static int fragment_menu_settings_separator   = 2131296667;

        public static int fragment_menu_test_settings   = 2131296668;

        public static int fragment_menu_test_settings_separator   = 2131296669;

        public static int fragment_services   = 2131296670;

        public static int fragment_sortorderdialog_sortbycategory   = 2131296671;

        public static int fragment_sortorderdialog_sortbypriority   = 2131296672;

        public static int fragment_sortorderdialog_sortbytime   = 2131296673;

        public static int fragment_sortorderdialog_title   = 2131296674;

        public static int fragment_splash_bottom_bar   = 2131296675;

        public static int fragment_splash_profile   = 2131296676;

        public static int fragment_splash_progress_circle   = 2131296677;

        public static int fragment_splash_welcome_text   = 2131296678;

        public static int fragment_system_warning   = 2131296679;

        public static int fragment_userdirectory_noresults_title   = 2131296680;

        public static int fragment_userdirectory_progress   = 2131296681;

        public static int fragment_userdirectory_searchview   = 2131296682;

        public static int help_button   = 2131296695;

        public static int image   = 2131296717;

        public static int is_test_environment_text   = 2131296729;

        public static int location_label   = 2131296746;

        public static int location_value   = 2131296747;

        public static int logger_settings_button   = 2131296750;

        public static int login_profile   = 2131296755;

        public static int login_progress_bar   = 2131296756;

        public static int login_user_profile   = 2131296757;

        public static int logout   = 2131296758;

        public static int malaysia_authorized_representative   = 2131296763;

        public static int md_icon   = 2131296789;

        public static int mdds_catalogue_number   = 2131296790;

        public static int mdds_caution   = 2131296791;

        public static int mdds_ce   = 2131296792;

        public static int mdds_date_of_Manufacture   = 2131296793;

        public static int mdds_icon_i   = 2131296794;

        public static int mdds_manufacturer   = 2131296795;

        public static int mdds_root   = 2131296796;

        public static int menuImageView   = 2131296797;

        public static int more_menu_container_layout   = 2131296811;

        public static int more_menu_layout   = 2131296812;

        public static int my_profile   = 2131296838;

        public static int not_possible_to_change_status_container   = 2131296859;

        public static int notification_permission_para   = 2131296864;

        public static int notification_permission_rational_textview   = 2131296865;

        public static int notification_permission_settings_button   = 2131296866;

        public static int overlay_permission_para   = 2131296876;

        public static int overlay_permission_rational_textview   = 2131296877;

        public static int overlay_permission_settings_button   = 2131296878;

        public static int permission_para   = 2131296892;

        public static int permission_rational_textview   = 2131296893;

        public static int permission_settings_button   = 2131296894;

        public static int permission_settings_button_text   = 2131296895;

        public static int permission_title_textview   = 2131296896;

        public static int privacy_policy_item   = 2131296910;

        public static int profile_view   = 2131296912;

        public static int progressBar1   = 2131296913;

        public static int progress_indicator   = 2131296917;

        public static int reason_label   = 2131296922;

        public static int reason_value   = 2131296923;

        public static int role_label   = 2131296935;

        public static int role_value   = 2131296936;

        public static int select_all   = 2131296986;

        public static int services_close   = 2131296995;

        public static int services_datasend_help   = 2131296996;

        public static int services_datasendhelp_close   = 2131296997;

        public static int services_list_back   = 2131296998;

        public static int settings_button   = 2131296999;

        public static int settings_close   = 2131297000;

        public static int showimage_close   = 2131297009;

        public static int sort   = 2131297018;

        public static int status_image_view   = 2131297044;

        public static int systemErrorIndeterminateProgressBar   = 2131297052;

        public static int system_alerts_list   = 2131297053;

        public static int test_close   = 2131297072;

        public static int text   = 2131297073;

        public static int text_view   = 2131297086;

        public static int title   = 2131297097;

        public static int title_text_view   = 2131297101;

        public static int toast_layout_root   = 2131297104;

        public static int toolbar   = 2131297106;

        public static int top_container   = 2131297112;

        public static int unit   = 2131297124;

        public static int userdirectory_close   = 2131297129;

        public static int view_conversation_notification_date   = 2131297138;

        public static int view_conversation_notification_sender   = 2131297139;

        public static int view_conversation_notification_text   = 2131297140;

        public static int view_notification_body   = 2131297142;

        public static int view_notification_colour   = 2131297143;

        public static int view_notification_date   = 2131297144;

        public static int view_notification_icon   = 2131297145;

        public static int view_notification_subject   = 2131297146;

        public static int view_ongoingnotification_alerts   = 2131297148;

        public static int view_ongoingnotification_conversations   = 2131297149;

        public static int view_ongoingnotification_counter   = 2131297150;

        public static int view_ongoingnotification_icon   = 2131297151;

        public static int view_ongoingnotification_loggedin   = 2131297152;

        public static int view_ongoingnotification_logo   = 2131297153;

        public static int view_settings_fragment_wrapper_content   = 2131297154;

        public static int view_userdirectory_name   = 2131297161;

        public static int view_userdirectory_section   = 2131297162;

        public static int view_userdirectory_section_divider   = 2131297163;

        public static int view_userdirectory_section_text   = 2131297164;

        public static int warning_time   = 2131297168;

    }

    public static final class integer {

        private integer() {
        }

        public static int fragment_animation_time   = 2131361800;

        public static int menu_animation_time   = 2131361830;

        public static int notification_limit_chars   = 2131361852;

        public static int notification_limit_words   = 2131361853;

        public static int sortfilter_animationtime   = 2131361858;

        public static int task_open_enter_alpha_animation_duration   = 2131361860;

        public static int task_open_enter_alpha_animation_offset   = 2131361861;

        public static int task_open_enter_translate_animation_duration   = 2131361862;

        public static int task_open_enter_translate_animation_offset   = 2131361863;

        public static int task_open_exit_alpha_animation_duration   = 2131361864;

        public static int task_open_exit_dummy_alpha_animation_duration   = 2131361865;

        public static int task_open_exit_scale_animation_duration   = 2131361866;

        public static int task_open_exit_translate_animation_duration   = 2131361867;

    }

    public static final class layout {

        private layout() {
        }

        public static int activity_add_site   = 2131492892;

        public static int activity_availability   = 2131492893;

        public static int activity_main   = 2131492895;

        public static int activity_splash   = 2131492897;

        public static int axess_left_page   = 2131492899;

        public static int axess_right_page   = 2131492900;

        public static int contact_search_activity   = 2131492904;

        public static int dialog_permissions   = 2131492922;

        public static int disable_battery_optimization_dialog   = 2131492923;

        public static int fragment_about   = 2131492926;

        public static int fragment_action_bar   = 2131492927;

        public static int fragment_confirmation   = 2131492931;

        public static int fragment_context_bar   = 2131492932;

        public static int fragment_filterbydialog   = 2131492935;

        public static int fragment_help   = 2131492936;

        public static int fragment_logout_confirmation   = 2131492938;

        public static int fragment_main_action_bar   = 2131492939;

        public static int fragment_menu   = 2131492940;

        public static int fragment_no_services_gridview   = 2131492941;

        public static int fragment_sortorderdialog   = 2131492944;

        public static int fragment_system_warnings   = 2131492945;

        public static int system_warning_item   = 2131493031;

        public static int toolbar   = 2131493032;

        public static int view_alert_notification   = 2131493037;

        public static int view_availability_list_item   = 2131493044;

        public static int view_axess_toast   = 2131493045;

        public static int view_context_bar_menuitem   = 2131493053;

        public static int view_context_bar_status   = 2131493054;

        public static int view_conversation_notification   = 2131493056;

        public static int view_overlay_yellow_warning   = 2131493069;

        public static int view_persistent_notification   = 2131493070;

        public static int view_profile   = 2131493071;

        public static int view_settings_fragment_wrapper   = 2131493072;

        public static int view_users   = 2131493079;

    }

    public static final class drawable {

        private drawable() {
        }

        public static int action_bar_background_myco   = 2131230839;

        public static int action_bar_menu   = 2131230840;

        public static int action_bar_menu_no_services   = 2131230841;

        public static int action_bar_menu_with_services   = 2131230842;

        public static int action_bar_right_arrow   = 2131230843;

        public static int action_bar_shadow   = 2131230844;

        public static int addressbar   = 2131230845;

        public static int appicon_nocategory_notification   = 2131230866;

        public static int appicon_notification   = 2131230867;

        public static int appicon_ticker   = 2131230868;

        public static int axess_radiobutton   = 2131230880;

        public static int bottombar_pressed   = 2131230897;

        public static int btn_action_bar_close   = 2131230898;

        public static int btn_action_bar_close_pressed   = 2131230899;

        public static int btn_action_bar_menu_myco   = 2131230900;

        public static int btn_action_bar_menu_pressed_myco   = 2131230901;

        public static int btn_action_bar_right_arrow   = 2131230902;

        public static int btn_action_bar_right_arrow_pressed   = 2131230903;

        public static int btn_bullit_checked_pressed   = 2131230904;

        public static int btn_bullit_marked   = 2131230905;

        public static int btn_bullit_normal   = 2131230906;

        public static int btn_bullit_normal_pressed   = 2131230907;

        public static int btn_category_normal   = 2131230908;

        public static int btn_error   = 2131230913;

        public static int btn_filter_normal   = 2131230914;

        public static int btn_pending_normal   = 2131230915;

        public static int btn_priority_normal   = 2131230916;

        public static int btn_sort_normal   = 2131230921;

        public static int btn_time_normal   = 2131230922;

        public static int button_close   = 2131230927;

        public static int button_menuitem   = 2131230934;

        public static int central_phonebook_close_button_icon   = 2131230957;

        public static int central_phonebook_close_button_pressed_icon   = 2131230958;

        public static int confirm_button_divider   = 2131230980;

        public static int contact_search_close_button   = 2131230981;

        public static int default_profile   = 2131230986;

        public static int dialogbutton_background   = 2131230995;

        public static int generic_event_circle_type_small   = 2131231034;

        public static int generic_event_shield_type_small   = 2131231035;

        public static int generic_event_square_type_small   = 2131231036;

        public static int generic_event_star_type_small   = 2131231037;

        public static int generic_event_triangle_type_small   = 2131231038;

        public static int ic_apps_24dp   = 2131231047;

        public static int ic_apps_pressed_24dp   = 2131231048;

        public static int ic_arrow_back_24   = 2131231049;

        public static int ic_caution_symbol   = 2131231063;

        public static int ic_chevron_right_24px   = 2131231067;

        public static int ic_hamburger_24dp   = 2131231074;

        public static int ic_hamburger_pressed_24dp   = 2131231075;

        public static int ic_launcher   = 2131231078;

        public static int ic_md_symbol   = 2131231083;

        public static int ic_mdds_note_symbol   = 2131231084;

        public static int ic_more_new   = 2131231085;

        public static int ic_more_pressed_new   = 2131231086;

        public static int ic_more_xml   = 2131231087;

        public static int ic_ref_symbol   = 2131231099;

        public static int ic_udi_symbol   = 2131231109;

        public static int lock_locked   = 2131231130;

        public static int lock_unlocked   = 2131231131;

        public static int login_ascom   = 2131231132;

        public static int login_ascom_hd   = 2131231133;

        public static int login_bottom_bar   = 2131231134;

        public static int login_bottom_bar_shadow   = 2131231135;

        public static int login_brain   = 2131231136;

        public static int login_text_input   = 2131231138;

        public static int mdds_catalogue_number   = 2131231164;

        public static int mdds_caution   = 2131231165;

        public static int mdds_ce   = 2131231166;

        public static int mdds_date_of_manufacture   = 2131231167;

        public static int mdds_manufacturer   = 2131231168;

        public static int mdds_note   = 2131231169;

        public static int menu_background   = 2131231174;

        public static int menu_divider   = 2131231175;

        public static int message_badge   = 2131231179;

        public static int pending_badge   = 2131231277;

        public static int progress_indicator   = 2131231308;

        public static int progress_small   = 2131231309;

        public static int radio_button_checked   = 2131231317;

        public static int radio_button_selector   = 2131231318;

        public static int radio_button_unchecked   = 2131231319;

        public static int sort_background   = 2131231343;

        public static int theme_splash_myco   = 2131231373;

        public static int topbar_right   = 2131231382;

        public static int transparent   = 2131231383;

        public static int welcome_screen_background   = 2131231402;

    }

    public static final class xml {

        private xml() {
        }

        public static int file_paths   = 2131951617;

        public static int fragment_settings_when_ascom_login_installed   = 2131951618;

        public static int fragmented_preferences   = 2131951619;

        public static int fragmented_settings   = 2131951620;

        public static int network_security_config   = 2131951621;

    }

    public static final class raw {

        private raw() {
        }

        public static int no_network   = 2131689482;

    }

    public static final class string {

        private string() {
        }

        public static int ContactSearch   = 2131755008;

        public static int about_about   = 2131755036;

        public static int about_call_id   = 2131755037;

        public static int about_close   = 2131755038;

        public static int about_device_model   = 2131755039;

        public static int about_for_smart_devices   = 2131755040;

        public static int about_msg_no   = 2131755041;

        public static int about_os_version   = 2131755042;

        public static int about_server   = 2131755043;

        public static int about_user_id   = 2131755044;

        public static int about_user_name   = 2131755045;

        public static int about_version   = 2131755046;

        public static int actionbar_background_description   = 2131755048;

        public static int actionbar_shadow_description   = 2131755049;

        public static int add_site_bottom_bar_description   = 2131755050;

        public static int add_site_description   = 2131755051;

        public static int add_site_error_icon_description   = 2131755052;

        public static int add_site_error_message_description   = 2131755053;

        public static int add_site_hint   = 2131755054;

        public static int add_site_information   = 2131755055;

        public static int add_site_not_a_valid_url   = 2131755056;

        public static int add_site_not_acceptable   = 2131755057;

        public static int add_site_process_button   = 2131755058;

        public static int add_site_process_button_description   = 2131755059;

        public static int add_site_progress_bar_description   = 2131755060;

        public static int add_site_request_timeout   = 2131755061;

        public static int add_site_service_unavailable   = 2131755062;

        public static int add_site_shadow_description   = 2131755063;

        public static int add_site_successful   = 2131755064;

        public static int add_site_url_field_description   = 2131755065;

        public static int address   = 2131755066;

        public static int address_value   = 2131755067;

        public static int affected_sources   = 2131755068;

        public static int airstrip_back   = 2131755069;

        public static int alert_details_close   = 2131755070;

        public static int alert_details_delete   = 2131755071;

        public static int alert_details_delete_confirmation_body   = 2131755072;

        public static int alert_details_delete_confirmation_cancel   = 2131755073;

        public static int alert_details_delete_confirmation_delete   = 2131755074;

        public static int alert_details_delete_confirmation_title   = 2131755075;

        public static int alerts_delete_confirmation_body   = 2131755078;

        public static int alerts_delete_confirmation_title   = 2131755079;

        public static int alerts_menu_bulk_delete   = 2131755080;

        public static int alerts_menu_cancel_filters   = 2131755081;

        public static int alerts_menu_edit   = 2131755082;

        public static int alerts_menu_filter   = 2131755083;

        public static int alerts_menu_filtering_by   = 2131755084;

        public static int alerts_menu_select_all   = 2131755085;

        public static int alerts_menu_sort   = 2131755086;

        public static int alerts_menu_sorting_by   = 2131755087;

        public static int allowed_to_act   = 2131755089;

        public static int allowed_to_act_info   = 2131755090;

        public static int app_is_running_in_background   = 2131755092;

        public static int app_name_axess   = 2131755094;

        public static int application_name   = 2131755097;

        public static int application_not_licensed   = 2131755098;

        public static int australian_sponsor   = 2131755099;

        public static int availability_activity_set_your_status   = 2131755100;

        public static int availability_available   = 2131755101;

        public static int availability_busy   = 2131755102;

        public static int availability_failed_to_set_status   = 2131755103;

        public static int availability_logout   = 2131755104;

        public static int availability_no_service_connection   = 2131755105;

        public static int availability_not_possible_to_change_status   = 2131755106;

        public static int availability_tap_to_change_status_or_logout   = 2131755107;

        public static int brand_name   = 2131755116;

        public static int build_date   = 2131755117;

        public static int cancel   = 2131755140;

        public static int charger_logout_toast   = 2131755145;

        public static int contact_search_close_activity_button_descriprion   = 2131755169;

        public static int contextbar_icon_description   = 2131755170;

        public static int conversation_details_no_contacts_found   = 2131755176;

        public static int conversation_details_unknown_user   = 2131755177;

        public static int conversation_title   = 2131755178;

        public static int dangerous_permissions_info   = 2131755181;

        public static int data_send_failed   = 2131755182;

        public static int data_send_failed_ok   = 2131755183;

        public static int data_send_failed_retry   = 2131755184;

        public static int data_send_next   = 2131755185;

        public static int data_send_success   = 2131755186;

        public static int disclaimer   = 2131755193;

        public static int disclaimer_item_number_body   = 2131755194;

        public static int disclaimer_udi_body   = 2131755195;

        public static int disclaimer_udi_title   = 2131755196;

        public static int disclaimer_version_title   = 2131755197;

        public static int dnd_warning   = 2131755198;

        public static int filter_by_category   = 2131755206;

        public static int filter_by_category_a   = 2131755207;

        public static int filter_by_category_anesthesia_deliver_unit   = 2131755208;

        public static int filter_by_category_assistance_call   = 2131755209;

        public static int filter_by_category_b   = 2131755210;

        public static int filter_by_category_balloon   = 2131755211;

        public static int filter_by_category_bed   = 2131755212;

        public static int filter_by_category_blood_filtration   = 2131755213;

        public static int filter_by_category_blood_gas_analyzer   = 2131755214;

        public static int filter_by_category_c   = 2131755215;

        public static int filter_by_category_clinical_decision   = 2131755216;

        public static int filter_by_category_code_a   = 2131755217;

        public static int filter_by_category_code_b   = 2131755218;

        public static int filter_by_category_code_blue   = 2131755219;

        public static int filter_by_category_d   = 2131755220;

        public static int filter_by_category_default   = 2131755221;

        public static int filter_by_category_e   = 2131755222;

        public static int filter_by_category_emergency   = 2131755223;

        public static int filter_by_category_enteral   = 2131755224;

        public static int filter_by_category_fire   = 2131755225;

        public static int filter_by_category_heart_lung_machine   = 2131755226;

        public static int filter_by_category_incubator   = 2131755227;

        public static int filter_by_category_infusion_pump   = 2131755228;

        public static int filter_by_category_lab   = 2131755229;

        public static int filter_by_category_lavatory_call   = 2131755230;

        public static int filter_by_category_medical_call   = 2131755231;

        public static int filter_by_category_monitoring   = 2131755232;

        public static int filter_by_category_nurse_call   = 2131755233;

        public static int filter_by_category_personal   = 2131755234;

        public static int filter_by_category_pm_technical   = 2131755235;

        public static int filter_by_category_push_button_1   = 2131755236;

        public static int filter_by_category_push_button_2   = 2131755237;

        public static int filter_by_category_rtls   = 2131755238;

        public static int filter_by_category_scale   = 2131755239;

        public static int filter_by_category_service_call   = 2131755240;

        public static int filter_by_category_syringe   = 2131755241;

        public static int filter_by_category_task   = 2131755242;

        public static int filter_by_category_temperature   = 2131755243;

        public static int filter_by_category_thermo   = 2131755244;

        public static int filter_by_category_uncategorized   = 2131755245;

        public static int filter_by_category_ventilator   = 2131755246;

        public static int filter_by_category_volumetric   = 2131755247;

        public static int filter_by_category_workflow   = 2131755248;

        public static int filter_by_category_workflow_1   = 2131755249;

        public static int filter_by_category_workflow_2   = 2131755250;

        public static int filter_by_category_workflow_3   = 2131755251;

        public static int filter_by_category_workflow_4   = 2131755252;

        public static int filter_by_category_workflow_5   = 2131755253;

        public static int filter_by_category_xray   = 2131755254;

        public static int filter_by_category_zone   = 2131755255;

        public static int filter_by_prio   = 2131755256;

        public static int filter_by_prio_alarm   = 2131755257;

        public static int filter_by_prio_high   = 2131755258;

        public static int filter_by_prio_low   = 2131755259;

        public static int filter_by_prio_normal   = 2131755260;

        public static int filter_by_status   = 2131755261;

        public static int filter_by_status_answered   = 2131755262;

        public static int filter_by_status_waiting   = 2131755263;

        public static int help_page_name   = 2131755265;

        public static int ignore_battery_optimization_permission_button_text   = 2131755269;

        public static int ignore_battery_optimization_permission_info   = 2131755270;

        public static int image_failed_to_download   = 2131755280;

        public static int instructions   = 2131755283;

        public static int instructions_requirements   = 2131755284;

        public static int license_link   = 2131755287;

        public static int licenses   = 2131755288;

        public static int login_login_failed   = 2131755299;

        public static int login_no_access_rights   = 2131755300;

        public static int login_title   = 2131755301;

        public static int lost_conection_to_alarm_sources   = 2131755303;

        public static int malaysia_authorized_representative   = 2131755315;

        public static int menu_divider_description   = 2131755341;

        public static int menu_shadow_description   = 2131755348;

        public static int more_info   = 2131755351;

        public static int my_profile   = 2131755415;

        public static int not_enough_system_supervisors   = 2131755420;

        public static int notification_logged_in   = 2131755459;

        public static int notification_logged_out   = 2131755460;

        public static int notification_permission_button_text   = 2131755461;

        public static int notification_permission_info   = 2131755462;

        public static int ok   = 2131755473;

        public static int overlay_permission_button_text   = 2131755483;

        public static int overlay_permission_info   = 2131755484;

        public static int paper_instructions   = 2131755496;

        public static int permission_dialog_title   = 2131755502;

        public static int post_notifications_permission_info   = 2131755509;

        public static int privacy_policy_link   = 2131755511;

        public static int retrieving_alerts   = 2131755521;

        public static int schedule_alarm_permission_revoker   = 2131755522;

        public static int services_about   = 2131755531;

        public static int services_help   = 2131755532;

        public static int services_logger_settings   = 2131755533;

        public static int services_logout   = 2131755534;

        public static int services_logout_confirmation_body   = 2131755535;

        public static int services_menu_title   = 2131755536;

        public static int services_settings   = 2131755537;

        public static int services_test_settings   = 2131755538;

        public static int settings_charger_category_title   = 2131755539;

        public static int settings_charger_logout_summary   = 2131755540;

        public static int settings_charger_logout_title   = 2131755541;

        public static int settings_lockscreen_app   = 2131755543;

        public static int settings_lockscreen_category_title   = 2131755544;

        public static int settings_lockscreen_normal   = 2131755545;

        public static int settings_lockscreen_overview   = 2131755546;

        public static int settings_lockscreen_title   = 2131755547;

        public static int settings_phone_action_call   = 2131755548;

        public static int settings_phone_action_dial   = 2131755549;

        public static int settings_phone_action_title   = 2131755550;

        public static int settings_phone_category   = 2131755551;

        public static int settings_supervision_sound_description   = 2131755552;

        public static int settings_supervision_sound_title   = 2131755553;

        public static int software_identifier   = 2131755557;

        public static int software_identifier_value   = 2131755558;

        public static int sort_by_category   = 2131755559;

        public static int sort_by_priority   = 2131755560;

        public static int sort_by_time   = 2131755561;

        public static int sort_by_title   = 2131755562;

        public static int splash_description   = 2131755563;

        public static int splash_title_description   = 2131755564;

        public static int splash_welcome_message   = 2131755565;

        public static int supervision_dialog_error_title   = 2131755571;

        public static int supervision_dialog_warning_title   = 2131755572;

        public static int supervision_error_login_no_network   = 2131755573;

        public static int supervision_error_login_no_socket   = 2131755574;

        public static int supervision_error_no_network   = 2131755575;

        public static int supervision_error_no_socket   = 2131755576;

        public static int supervision_notification_channel_name   = 2131755577;

        public static int system_status   = 2131755578;

        public static int system_unreliable_notification_text   = 2131755614;

        public static int system_unreliable_text   = 2131755615;

        public static int time_yesterday   = 2131755619;

        public static int udi_version   = 2131755625;

        public static int uniteservice_permission_description   = 2131755628;

        public static int uniteservice_permission_label   = 2131755629;

        public static int uri_failed   = 2131755632;

        public static int users_no_result_explained   = 2131755635;

        public static int users_no_result_title   = 2131755636;

        public static int users_query_hint   = 2131755637;

        public static int you_are_being_logged_out   = 2131755643;

    }

    public static final class anim {

        private anim() {
        }

        public static int decelerate_quart   = 2130771992;

        public static int hide_dialog   = 2130772004;

        public static int menu_collapse   = 2130772015;

        public static int menu_expand   = 2130772016;

        public static int show_dialog   = 2130772021;

        public static int task_open_enter   = 2130772022;

        public static int task_open_exit   = 2130772023;

        public static int window_hide   = 2130772024;

        public static int window_show   = 2130772025;

    }

    public static final class style {

        private style() {
        }

        public static int AboutText   = 2131820544;

        public static int AboutText_Bold   = 2131820545;

        public static int AppFullScreenTheme   = 2131820564;

        public static int AppTheme   = 2131820565;

        public static int AppThemeSplash   = 2131820566;

        public static int AvailabilityTheme   = 2131820567;

        public static int FilterSorting_Title   = 2131820850;

        public static int Filter_Title   = 2131820849;

        public static int FullScreenDialogTheme   = 2131820852;

        public static int MedicFragmentWhiteTheme   = 2131820882;

        public static int MoreMenuRow   = 2131820883;

        public static int NoUiAppCompatTheme   = 2131820886;

        public static int RadioButton_Axess   = 2131820934;

        public static int ToolbarTheme   = 2131821375;

        public static int Widget_App_Toolbar_Primary   = 2131821378;

        public static int Window_Animation   = 2131821772;

    }

    public static final class styleable {

        private styleable() {
        }

        public static int[] ActionBarFragment  = {
            2130969812
        };

        public static int ActionBarFragment_type   = 0;

    }

}
