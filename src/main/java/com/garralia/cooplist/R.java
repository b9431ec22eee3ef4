package com.garralia.cooplist;

public final class R {
    public static final class array {
        public static final int datetimepicker_options = 2131165184;
        public static final int permissions = 2131165185;
        public static final int preferences_notifications_keys = 2131165187;
        public static final int preferences_notifications_values = 2131165186;
    }

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adUnitId = 2130771969;
        public static final int cameraBearing = 2130771971;
        public static final int cameraTargetLat = 2130771972;
        public static final int cameraTargetLng = 2130771973;
        public static final int cameraTilt = 2130771974;
        public static final int cameraZoom = 2130771975;
        public static final int mapType = 2130771970;
        public static final int uiCompass = 2130771976;
        public static final int uiRotateGestures = 2130771977;
        public static final int uiScrollGestures = 2130771978;
        public static final int uiTiltGestures = 2130771979;
        public static final int uiZoomControls = 2130771980;
        public static final int uiZoomGestures = 2130771981;
        public static final int useViewLifecycle = 2130771982;
        public static final int zOrderOnTop = 2130771983;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131230729;
        public static final int common_signin_btn_dark_text_default = 2131230720;
        public static final int common_signin_btn_dark_text_disabled = 2131230722;
        public static final int common_signin_btn_dark_text_focused = 2131230723;
        public static final int common_signin_btn_dark_text_pressed = 2131230721;
        public static final int common_signin_btn_default_background = 2131230728;
        public static final int common_signin_btn_light_text_default = 2131230724;
        public static final int common_signin_btn_light_text_disabled = 2131230726;
        public static final int common_signin_btn_light_text_focused = 2131230727;
        public static final int common_signin_btn_light_text_pressed = 2131230725;
        public static final int common_signin_btn_text_dark = 2131230730;
        public static final int common_signin_btn_text_light = 2131230731;
    }

    public static final class dimen {
        public static final int layout_padding = 2131427328;
        public static final int listitem_share_img_padding = 2131427332;
        public static final int listitem_share_img_width = 2131427331;
        public static final int listitem_textsize = 2131427329;
        public static final int listitem_textsize_small = 2131427330;
    }

    public static final class drawable {
        public static final int common_signin_btn_icon_dark = 2130837504;
        public static final int common_signin_btn_icon_disabled_dark = 2130837505;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837506;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837507;
        public static final int common_signin_btn_icon_disabled_light = 2130837508;
        public static final int common_signin_btn_icon_focus_dark = 2130837509;
        public static final int common_signin_btn_icon_focus_light = 2130837510;
        public static final int common_signin_btn_icon_light = 2130837511;
        public static final int common_signin_btn_icon_normal_dark = 2130837512;
        public static final int common_signin_btn_icon_normal_light = 2130837513;
        public static final int common_signin_btn_icon_pressed_dark = 2130837514;
        public static final int common_signin_btn_icon_pressed_light = 2130837515;
        public static final int common_signin_btn_text_dark = 2130837516;
        public static final int common_signin_btn_text_disabled_dark = 2130837517;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837518;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837519;
        public static final int common_signin_btn_text_disabled_light = 2130837520;
        public static final int common_signin_btn_text_focus_dark = 2130837521;
        public static final int common_signin_btn_text_focus_light = 2130837522;
        public static final int common_signin_btn_text_light = 2130837523;
        public static final int common_signin_btn_text_normal_dark = 2130837524;
        public static final int common_signin_btn_text_normal_light = 2130837525;
        public static final int common_signin_btn_text_pressed_dark = 2130837526;
        public static final int common_signin_btn_text_pressed_light = 2130837527;
        public static final int ic_launcher = 2130837528;
        public static final int ic_plusone_medium_off_client = 2130837529;
        public static final int ic_plusone_small_off_client = 2130837530;
        public static final int ic_plusone_standard_off_client = 2130837531;
        public static final int ic_plusone_tall_off_client = 2130837532;
    }

    public static final class id {
        public static final int actionmode_item_delete = 2131296286;
        public static final int actionmode_item_edit = 2131296287;
        public static final int actionmode_list_delete = 2131296289;
        public static final int actionmode_list_edit = 2131296290;
        public static final int actionmode_list_share = 2131296288;
        public static final int actionmode_share_delete = 2131296291;
        public static final int actionmode_share_edit = 2131296292;
        public static final int contextmenu_list_remove = 2131296295;
        public static final int contextmenu_list_rename = 2131296293;
        public static final int contextmenu_list_share = 2131296294;
        public static final int cooplist_btn_additem = 2131296264;
        public static final int cooplist_lstv_listitems = 2131296262;
        public static final int cooplist_spnr_lists = 2131296261;
        public static final int cooplist_txt_additem = 2131296263;
        public static final int createAccount_email_txt = 2131296265;
        public static final int createAccount_password2_txt = 2131296268;
        public static final int createAccount_password_txt = 2131296267;
        public static final int createAccount_username_txt = 2131296266;
        public static final int dialog_item_input_name_txt = 2131296273;
        public static final int dialog_list_input_name_txt = 2131296275;
        public static final int hybrid = 2131296260;
        public static final int linearLayout1 = 2131296274;
        public static final int listitem_item_name = 2131296276;
        public static final int listitem_list_itemcount = 2131296278;
        public static final int listitem_list_name = 2131296277;
        public static final int listitem_list_shared = 2131296279;
        public static final int listitem_share_img_alter = 2131296283;
        public static final int listitem_share_img_owner = 2131296282;
        public static final int listitem_share_img_read = 2131296285;
        public static final int listitem_share_img_write = 2131296284;
        public static final int listitem_share_txt_name = 2131296281;
        public static final int listitem_share_view_header = 2131296280;
        public static final int lists_lists_listview = 2131296269;
        public static final int login_email_txt = 2131296270;
        public static final int login_password_txt = 2131296271;
        public static final int menu_create_account_create = 2131296296;
        public static final int menu_items_new_item = 2131296297;
        public static final int menu_lists_logout = 2131296300;
        public static final int menu_lists_new_list = 2131296299;
        public static final int menu_login_create = 2131296302;
        public static final int menu_login_login = 2131296301;
        public static final int menu_settings = 2131296298;
        public static final int menu_shares_new_share = 2131296303;
        public static final int none = 2131296256;
        public static final int normal = 2131296257;
        public static final int satellite = 2131296258;
        public static final int shares_listview = 2131296272;
        public static final int terrain = 2131296259;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361792;
    }

    public static final class layout {
        public static final int activity_cooplist = 2130903040;
        public static final int activity_create_account = 2130903041;
        public static final int activity_lists = 2130903042;
        public static final int activity_login = 2130903043;
        public static final int activity_shares = 2130903044;
        public static final int dialog_item_input = 2130903045;
        public static final int dialog_layout_createlist = 2130903046;
        public static final int dialog_layout_input = 2130903047;
        public static final int dialog_layout_sharelist = 2130903048;
        public static final int dialog_list_input = 2130903049;
        public static final int listitem_item = 2130903050;
        public static final int listitem_list = 2130903051;
        public static final int listitem_share = 2130903052;
    }

    public static final class menu {
        public static final int actionmode_item = 2131492864;
        public static final int actionmode_list = 2131492865;
        public static final int actionmode_share = 2131492866;
        public static final int contextmenu_list = 2131492867;
        public static final int create_account = 2131492868;
        public static final int items = 2131492869;
        public static final int lists = 2131492870;
        public static final int login = 2131492871;
        public static final int shares = 2131492872;
    }

    public static final class string {
        public static final int actionmode_share_edit = 2131034167;
        public static final int actionmode_title_selectedcount = 2131034166;
        public static final int activity_title_items = 2131034144;
        public static final int activity_title_lists = 2131034143;
        public static final int activity_title_shares = 2131034145;
        public static final int app_name = 2131034112;
        public static final int auth_client_needs_enabling_title = 2131034138;
        public static final int auth_client_needs_installation_title = 2131034139;
        public static final int auth_client_needs_update_title = 2131034140;
        public static final int auth_client_play_services_err_notification_msg = 2131034141;
        public static final int auth_client_requested_by_msg = 2131034142;
        public static final int auth_client_using_bad_version_title = 2131034137;
        public static final int clear = 2131034113;
        public static final int date = 2131034114;
        public static final int common_google_play_services_enable_button = 2131034123;
        public static final int common_google_play_services_enable_text = 2131034122;
        public static final int common_google_play_services_enable_title = 2131034121;
        public static final int common_google_play_services_install_button = 2131034120;
        public static final int common_google_play_services_install_text_phone = 2131034118;
        public static final int common_google_play_services_install_text_tablet = 2131034119;
        public static final int common_google_play_services_install_title = 2131034117;
        public static final int common_google_play_services_invalid_account_text = 2131034129;
        public static final int common_google_play_services_invalid_account_title = 2131034128;
        public static final int common_google_play_services_network_error_text = 2131034127;
        public static final int common_google_play_services_network_error_title = 2131034126;
        public static final int common_google_play_services_unknown_issue = 2131034130;
        public static final int common_google_play_services_unsupported_date_text = 2131034133;
        public static final int common_google_play_services_unsupported_text = 2131034132;
        public static final int common_google_play_services_unsupported_title = 2131034131;
        public static final int common_google_play_services_update_button = 2131034134;
        public static final int common_google_play_services_update_text = 2131034125;
        public static final int common_google_play_services_update_title = 2131034124;
        public static final int common_signin_button_text = 2131034135;
        public static final int common_signin_button_text_long = 2131034136;
        public static final int progress_message = 2131034116;
        public static final int time = 2131034115;
        public static final int confirm_message = 2131034174;
        public static final int create_account = 2131034187;
        public static final int create_account_created = 2131034180;
        public static final int create_account_email_missing = 2131034177;
        public static final int create_account_password_missing = 2131034178;
        public static final int create_account_password_missmatch = 2131034179;
        public static final int dialog_item_edit_title = 2131034169;
        public static final int dialog_item_new_title = 2131034168;
        public static final int dialog_list_edit_title = 2131034171;
        public static final int dialog_list_new_title = 2131034170;
        public static final int dialog_share_header_permissions = 2131034173;
        public static final int dialog_share_search_user_title = 2131034172;
        public static final int login_user_not_exists = 2131034176;
        public static final int login_wrong_password = 2131034175;
        public static final int menu_new_item = 2131034151;
        public static final int menu_new_list = 2131034150;
        public static final int menu_new_share = 2131034152;
        public static final int menu_title_list_create = 2131034146;
        public static final int menu_title_list_remove = 2131034147;
        public static final int menu_title_list_rename = 2131034149;
        public static final int menu_title_list_share = 2131034148;
        public static final int permission_alter = 2131034185;
        public static final int permission_owner = 2131034186;
        public static final int permission_read = 2131034183;
        public static final int permission_write = 2131034184;
        public static final int progress_generic_message = 2131034181;
        public static final int progress_login_message = 2131034182;
        public static final int delete = 2131034188;
        public static final int edit = 2131034189;
        public static final int email = 2131034190;
        public static final int log_in = 2131034191;
        public static final int log_out = 2131034192;
        public static final int name = 2131034193;
        public static final int password = 2131034194;
        public static final int settings = 2131034195;
        public static final int settings_category_title_notifications = 2131034153;
        public static final int settings_notifications_key_item_delete = 2131034158;
        public static final int settings_notifications_key_item_edit = 2131034157;
        public static final int settings_notifications_key_item_new = 2131034156;
        public static final int settings_notifications_key_list_edit = 2131034159;
        public static final int settings_notifications_key_share = 2131034160;
        public static final int settings_notifications_value_item_delete = 2131034163;
        public static final int settings_notifications_value_item_edit = 2131034162;
        public static final int settings_notifications_value_item_new = 2131034161;
        public static final int settings_notifications_value_list_edit = 2131034164;
        public static final int settings_notifications_value_share = 2131034165;
        public static final int settings_preference_summary_notifications = 2131034155;
        public static final int settings_preference_title_notifications = 2131034154;
        public static final int share = 2131034196;
        public static final int shared = 2131034197;
        public static final int username = 2131034198;
        public static final int users = 2131034199;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = { 2130771968, 2130771969 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adUnitId = 1;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] MapAttrs = { 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
                2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983 };
    }

    public static final class xml {
        public static final int settings = 2130968576;
    }
}
