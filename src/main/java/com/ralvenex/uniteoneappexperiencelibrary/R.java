package com.ralvenex.uniteoneappexperiencelibrary;

public final class R {

    public static final class anim {
        public static int fade_in = 2130771997;
        public static int fade_out = 2130771998;
        public static int from_left_in = 2130772000;
        public static int from_left_out = 2130772001;
        public static int from_right_in = 2130772002;
        public static int from_right_out = 2130772003;

        private anim() {
        }
    }

    public static final class animator {
        public static int slide_in_left = 2130837537;
        public static int slide_in_right = 2130837538;
        public static int slide_out_left = 2130837539;
        public static int slide_out_right = 2130837540;

        private animator() {
        }
    }

    public static final class attr {
        public static int accentColor = 2130968578;
        public static int colored = 2130968855;
        public static int coloredActive = 2130968856;
        public static int coloredInactive = 2130968857;
        public static int disableColor = 2130968939;
        public static int inactiveColor = 2130969136;
        public static int selectedBackgroundVisible = 2130969532;
        public static int tabLayoutId = 2130969652;
        public static int translucentNavigationEnabled = 2130969807;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131099698;
        public static int blackOpacity12 = 2131099699;
        public static int blackOpacity38 = 2131099700;
        public static int blackOpacity80 = 2131099701;
        public static int blackSubject = 2131099702;
        public static int blackTransparent99 = 2131099704;
        public static int blueLight = 2131099706;
        public static int box_stroke_color = 2131099707;
        public static int box_stroke_color_dark = 2131099708;
        public static int brightOrange = 2131099709;
        public static int call_from_personal_background = 2131099718;
        public static int card_view_stroke_color = 2131099721;
        public static int colorAccent = 2131099726;
        public static int colorBlack = 2131099727;
        public static int colorBottomNavigationActiveColored = 2131099728;
        public static int colorBottomNavigationBackground = 2131099729;
        public static int colorBottomNavigationDisable = 2131099730;
        public static int colorBottomNavigationInactiveColored = 2131099731;
        public static int colorBottomNavigationNotification = 2131099732;
        public static int colorBottomNavigationSelected = 2131099733;
        public static int colorBottomNavigationSelectedBackground = 2131099734;
        public static int colorBottomNavigationText = 2131099735;
        public static int colorButtonDisabled = 2131099736;
        public static int colorDark = 2131099737;
        public static int colorDarkGrayishViolet = 2131099738;
        public static int colorDarkRed = 2131099739;
        public static int colorLightCyan = 2131099740;
        public static int colorRed = 2131099742;
        public static int colorWhite = 2131099743;
        public static int colorWhiteOpacity74 = 2131099744;
        public static int darkBlue = 2131099750;
        public static int darkCyan = 2131099751;
        public static int darkGrey2 = 2131099752;
        public static int darkOrange = 2131099753;
        public static int disabled_color = 2131099799;
        public static int errorLightYellow = 2131099805;
        public static int errorYellow = 2131099807;
        public static int grayBackground = 2131099812;
        public static int grayLabel = 2131099813;
        public static int grayText = 2131099814;
        public static int grayText44Opacity = 2131099815;
        public static int grey = 2131099819;
        public static int icon_check = 2131099824;
        public static int input_text_color_hint = 2131099827;
        public static int lightCyan = 2131099828;
        public static int lightGrey = 2131099829;
        public static int lightGrey2 = 2131099830;
        public static int lightRed = 2131099831;
        public static int light_button_background_states = 2131099832;
        public static int material_button_background_color_selector = 2131100171;
        public static int material_button_text_color_selector = 2131100172;
        public static int material_text_button_text_color_selector = 2131100295;
        public static int menuDimColor = 2131100301;
        public static int mostlyBlack = 2131100303;
        public static int mycoBlue = 2131100359;
        public static int mycoBlueDisabled = 2131100360;
        public static int notification_icon = 2131100368;
        public static int pink = 2131100373;
        public static int strongRed = 2131100401;
        public static int text_input_end_icon_color_tint = 2131100417;
        public static int title_medium_gray = 2131100421;
        public static int transparent = 2131100425;
        public static int veryDarkGrey = 2131100432;
        public static int veryLightGray = 2131100433;

        private color() {
        }
    }

    public static final class dimen {
        public static int alert_dialog_bottom_margin = 2131165278;
        public static int alert_dialog_height = 2131165281;
        public static int alert_dialog_text_margin = 2131165286;
        public static int alert_dialog_text_size = 2131165287;
        public static int alert_dialog_width = 2131165292;
        public static int availability_icon_margin_start = 2131165319;
        public static int availability_icon_margin_top = 2131165320;
        public static int bottom_navigation_height = 2131165334;
        public static int bottom_navigation_icon = 2131165335;
        public static int bottom_navigation_icon_size = 2131165336;
        public static int bottom_navigation_margin_bottom = 2131165337;
        public static int bottom_navigation_margin_top_active = 2131165338;
        public static int bottom_navigation_margin_top_inactive = 2131165339;
        public static int bottom_navigation_max_width = 2131165340;
        public static int bottom_navigation_min_width = 2131165341;
        public static int bottom_navigation_notification_elevation = 2131165342;
        public static int bottom_navigation_notification_height = 2131165343;
        public static int bottom_navigation_notification_margin_left = 2131165344;
        public static int bottom_navigation_notification_margin_left_active = 2131165345;
        public static int bottom_navigation_notification_margin_top = 2131165346;
        public static int bottom_navigation_notification_margin_top_active = 2131165347;
        public static int bottom_navigation_notification_margin_top_classic = 2131165348;
        public static int bottom_navigation_notification_padding = 2131165349;
        public static int bottom_navigation_notification_radius = 2131165350;
        public static int bottom_navigation_notification_text_size = 2131165351;
        public static int bottom_navigation_notification_width = 2131165352;
        public static int bottom_navigation_padding_left = 2131165353;
        public static int bottom_navigation_padding_right = 2131165354;
        public static int bottom_navigation_small_active_max_width = 2131165355;
        public static int bottom_navigation_small_active_min_width = 2131165356;
        public static int bottom_navigation_small_inactive_max_width = 2131165357;
        public static int bottom_navigation_small_inactive_min_width = 2131165358;
        public static int bottom_navigation_small_margin_bottom = 2131165359;
        public static int bottom_navigation_small_margin_top = 2131165360;
        public static int bottom_navigation_small_margin_top_active = 2131165361;
        public static int bottom_navigation_small_selected_width_difference = 2131165362;
        public static int bottom_navigation_text_size_active = 2131165363;
        public static int bottom_navigation_text_size_forced_active = 2131165364;
        public static int bottom_navigation_text_size_forced_inactive = 2131165365;
        public static int bottom_navigation_text_size_inactive = 2131165366;
        public static int dialog_image_margin = 2131165458;
        public static int dialog_text_size = 2131165460;
        public static int extra_large_text = 2131165472;
        public static int header_title_size = 2131165476;
        public static int image_size = 2131165493;
        public static int image_size_small = 2131165494;
        public static int large_text = 2131165502;
        public static int login_error_size = 2131165508;
        public static int login_margin_bottom_small = 2131165510;
        public static int login_width_fields = 2131165511;
        public static int logout_confirmation_popup_margin = 2131165512;
        public static int margin_20 = 2131165808;
        public static int margin_22 = 2131165809;
        public static int mid_text = 2131165850;
        public static int minus_padding_8 = 2131165851;
        public static int more_menu_top_margin = 2131165853;
        public static int more_menu_top_margin_with_test_banner = 2131165854;
        public static int mtrl_btn_elevation = 2131165878;
        public static int no_space = 2131166057;
        public static int padding_10 = 2131166115;
        public static int padding_12 = 2131166117;
        public static int padding_14 = 2131166118;
        public static int padding_15 = 2131166119;
        public static int padding_16 = 2131166120;
        public static int padding_18 = 2131166121;
        public static int padding_2 = 2131166122;
        public static int padding_24 = 2131166125;
        public static int padding_26 = 2131166126;
        public static int padding_28 = 2131166127;
        public static int padding_3 = 2131166128;
        public static int padding_30 = 2131166129;
        public static int padding_32 = 2131166130;
        public static int padding_34 = 2131166131;
        public static int padding_36 = 2131166132;
        public static int padding_38 = 2131166133;
        public static int padding_4 = 2131166134;
        public static int padding_40 = 2131166135;
        public static int padding_48 = 2131166136;
        public static int padding_5 = 2131166137;
        public static int padding_50 = 2131166138;
        public static int padding_6 = 2131166139;
        public static int padding_64 = 2131166140;
        public static int padding_8 = 2131166141;
        public static int padding_80 = 2131166142;
        public static int padding_90 = 2131166143;
        public static int size_280dp = 2131166170;
        public static int size_320dp = 2131166171;
        public static int small_text = 2131166172;
        public static int team_avatar_size = 2131166196;
        public static int toolbar_height = 2131166200;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int avatar_placeholder = 2131230877;
        public static int card_background = 2131230937;
        public static int circle = 2131230964;
        public static int circle_with_border = 2131230965;
        public static int circle_with_border_selected = 2131230966;
        public static int custom_popup_background = 2131230985;
        public static int ic_arrow_back_24 = 2131231049;
        public static int ic_bottomnav_more = 2131231052;
        public static int ic_bottomnav_more_selected = 2131231053;
        public static int ic_bottomnav_placeholder = 2131231054;
        public static int ic_bottomnav_placeholder_selected = 2131231055;
        public static int ic_status_available_24px = 2131231103;
        public static int ic_status_busy_24px = 2131231104;
        public static int ic_status_dnd_24px = 2131231105;
        public static int ic_status_offlne_24px = 2131231106;
        public static int notification_background = 2131231236;
        public static int pin_edit_text_background = 2131231289;
        public static int popup_background = 2131231290;
        public static int profile_shape = 2131231294;
        public static int user_avatar_background = 2131231389;

        private drawable() {
        }
    }

    public static final class id {
        public static int availability_icon = 2131296375;
        public static int border = 2131296391;
        public static int bottom_navigation_container = 2131296397;
        public static int bottom_navigation_initials_text_view = 2131296398;
        public static int bottom_navigation_item_icon = 2131296399;
        public static int bottom_navigation_item_title = 2131296400;
        public static int bottom_navigation_notification = 2131296401;
        public static int cancel_button = 2131296422;
        public static int confirm_button = 2131296458;
        public static int divider = 2131296533;
        public static int icon = 2131296704;
        public static int image_container = 2131296719;
        public static int logout_text_view = 2131296759;
        public static int pin_edit_text = 2131296899;
        public static int pin_edittext_input = 2131296900;
        public static int profile_image = 2131296911;
        public static int rootLayout = 2131296938;
        public static int text = 2131297073;
        public static int user_text_view = 2131297128;

        private id() {
        }
    }

    public static final class layout {
        public static int bottom_navigation_item = 2131492901;
        public static int confirmation_logout_dialog = 2131492903;
        public static int drop_down_item = 2131492924;
        public static int pin_logout_dialog = 2131493008;
        public static int pin_unlock_dialog = 2131493009;

        private layout() {
        }
    }

    private R() {
    }

    public static final class string {
        public static int app_name_navigation = 2131755095;
        public static int cancel_text = 2131755141;
        public static int confirm_text = 2131755163;
        public static int log_out = 2131755289;
        public static int logout_dialog_text = 2131755302;
        public static int no = 2131755417;
        public static int one_app_alerts = 2131755474;
        public static int one_app_ascom_login = 2131755475;
        public static int one_app_chats = 2131755476;
        public static int one_app_more = 2131755477;
        public static int one_app_patients = 2131755478;
        public static int one_app_staff_directory = 2131755479;
        public static int one_app_tasks = 2131755480;
        public static int one_app_wrong_path_for_activity = 2131755481;
        public static int pin_logout_dialog_text = 2131755508;
        public static int test_environment = 2131755617;
        public static int unlock = 2131755630;
        public static int unlock_pin_dialog_text = 2131755631;
        public static int wrong_pin_try_again = 2131755641;
        public static int yes = 2131755642;

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogLogOutButton = 2131820551;
        public static int AlertDialogNoButton = 2131820552;
        public static int AlertDialogStyle = 2131820553;
        public static int AlertDialogText = 2131820554;
        public static int AlertDialogYesButton = 2131820556;
        public static int AlertDialog_BlueButtons = 2131820548;
        public static int ErrorText = 2131820848;
        public static int FullScreenDialog = 2131820851;
        public static int HeaderTitleAppearence = 2131820853;
        public static int LoginErrorText = 2131820855;
        public static int MaterialAlertDialog_App = 2131820857;
        public static int MaterialDialog_OneApp_M3_DialogNegativeButton = 2131820878;
        public static int MaterialDialog_OneApp_M3_Material3AlertDialog = 2131820879;
        public static int MaterialDialog_OneApp_M3_Material3DialogHost = 2131820880;
        public static int MyPickerDialogStyle = 2131820884;
        public static int MyTimePickerSpinnerStyle = 2131820885;
        public static int NoUiAppCompatTheme = 2131820886;
        public static int OneAppTheme = 2131820888;
        public static int ShapeAppearance_App_SmallComponent = 2131820953;
        public static int ShapeAppearance_OneApp_MediumComponent = 2131820988;
        public static int SingleLineCardStyleTextView = 2131821008;
        public static int SpinnerSelectionAppearence = 2131821009;
        public static int TestEnvironmentTextStyle = 2131821014;
        public static int TextAppearance_OneApp_Body1 = 2131821133;
        public static int TextAppearance_OneApp_Body1_Bold = 2131821134;
        public static int TextAppearance_OneApp_Body1_Error = 2131821135;
        public static int TextAppearance_OneApp_Body1_Italic = 2131821136;
        public static int TextAppearance_OneApp_Body2 = 2131821137;
        public static int TextAppearance_OneApp_Body2_Bold = 2131821138;
        public static int TextAppearance_OneApp_Body2_Gray = 2131821139;
        public static int TextAppearance_OneApp_Button = 2131821140;
        public static int TextAppearance_OneApp_Button_Grey = 2131821141;
        public static int TextAppearance_OneApp_Caption = 2131821142;
        public static int TextAppearance_OneApp_Headline6 = 2131821143;
        public static int TextAppearance_OneApp_M3_BodyMedium = 2131821144;
        public static int TextAppearance_OneApp_M3_BodyMedium_BlackOpacity80 = 2131821145;
        public static int TextAppearance_OneApp_M3_BodySmall = 2131821146;
        public static int TextAppearance_OneApp_M3_LabelMedium = 2131821147;
        public static int TextAppearance_OneApp_M3_LabelSmall = 2131821148;
        public static int TextAppearance_OneApp_M3_TitleLarge = 2131821149;
        public static int TextAppearance_OneApp_M3_TitleMedium = 2131821150;
        public static int TextAppearance_OneApp_Overline = 2131821151;
        public static int TextAppearance_OneApp_Overline_MediumEmphasis = 2131821152;
        public static int TextAppearance_OneApp_Subtitle1 = 2131821153;
        public static int TextAppearance_OneApp_Subtitle2 = 2131821154;
        public static int TextAppearance_OneApp_Subtitle2_Bold = 2131821155;
        public static int TextAppearance_OneApp_Subtitle2_Error = 2131821156;
        public static int ThemeOverlay_OneApp_CheckBox = 2131821373;
        public static int ThemeOverlay_OneApp_MaterialAlertDialog = 2131821374;
        public static int Widget_OneApp_Button = 2131821750;
        public static int Widget_OneApp_Button_Blue = 2131821751;
        public static int Widget_OneApp_Button_Large = 2131821752;
        public static int Widget_OneApp_Button_Large_Dialog = 2131821753;
        public static int Widget_OneApp_Button_Large_Dialog_Blue = 2131821754;
        public static int Widget_OneApp_Button_OutlinedButton = 2131821755;
        public static int Widget_OneApp_Button_OutlinedButton_Red = 2131821756;
        public static int Widget_OneApp_Button_TextButton = 2131821757;
        public static int Widget_OneApp_Button_TextButton_Large = 2131821758;
        public static int Widget_OneApp_Button_TextButton_Large_Dialog = 2131821759;
        public static int Widget_OneApp_Button_TextButton_Large_Dialog_Blue = 2131821760;
        public static int Widget_OneApp_CardView = 2131821761;
        public static int Widget_OneApp_CardView_Borderless = 2131821762;
        public static int Widget_OneApp_CheckBox = 2131821763;
        public static int Widget_OneApp_Chip = 2131821764;
        public static int Widget_OneApp_PopupMenu_Overflow = 2131821765;
        public static int Widget_OneApp_ProgressBar = 2131821766;
        public static int Widget_OneApp_RadioButton = 2131821767;
        public static int Widget_OneApp_TextInputLayout_OutlinedBox = 2131821768;
        public static int Widget_OneApp_TextInputLayout_OutlinedBox_ExposedDropdownMenu = 2131821769;
        public static int Widget_OneApp_Toolbar_Primary = 2131821770;

        private style() {
        }
    }

    public static final class styleable {
        public static int BottomNavigationBehavior_Params_accentColor = 0;
        public static int BottomNavigationBehavior_Params_colored = 1;
        public static int BottomNavigationBehavior_Params_coloredActive = 2;
        public static int BottomNavigationBehavior_Params_coloredInactive = 3;
        public static int BottomNavigationBehavior_Params_disableColor = 4;
        public static int BottomNavigationBehavior_Params_inactiveColor = 5;
        public static int BottomNavigationBehavior_Params_selectedBackgroundVisible = 6;
        public static int BottomNavigationBehavior_Params_tabLayoutId = 7;
        public static int BottomNavigationBehavior_Params_translucentNavigationEnabled = 8;
        public static int[] BottomNavigationBehavior_Params = {R.attr.accentColor, R.attr.colored, R.attr.coloredActive, R.attr.coloredInactive, R.attr.disableColor, R.attr.inactiveColor, R.attr.selectedBackgroundVisible, R.attr.tabLayoutId, R.attr.translucentNavigationEnabled};

        private styleable() {
        }
    }
}
