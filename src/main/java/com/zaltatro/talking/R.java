package com.zaltatro.talking;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black = 0x7f070006;
        public static final int blue = 0x7f070004;
        public static final int green = 0x7f070002;
        public static final int linear = 0x7f070001;
        public static final int red = 0x7f070000;
        public static final int review = 0x7f070007;
        public static final int reviewtime = 0x7f070008;
        public static final int sortgreen = 0x7f07000a;
        public static final int sortgrey = 0x7f07000b;
        public static final int transparent = 0x7f07000c;
        public static final int voicegray = 0x7f070003;
        public static final int white = 0x7f070009;
        public static final int yellow = 0x7f070005;
    }
    public static final class dimen {
        public static final int about_closebtn_height = 0x7f090005;
        public static final int about_howplay_marginleft = 0x7f090007;
        public static final int about_layout_height = 0x7f090004;
        public static final int about_layout_width = 0x7f090006;
        public static final int loading_layout_marginbottom = 0x7f090003;
        public static final int textLargeSize = 0x7f090000;
        public static final int textMediumSize = 0x7f090001;
        public static final int textMinSize = 0x7f090002;
    }
    public static final class drawable {
        public static final int auth_follow_cb_chd = 0x7f020000;
        public static final int auth_follow_cb_unc = 0x7f020001;
        public static final int auth_title_back = 0x7f020002;
        public static final int btn_back_nor = 0x7f020003;
        public static final int btn_cancel_back = 0x7f020004;
        public static final int btn_close = 0x7f020005;
        public static final int btn_drum = 0x7f020006;
        public static final int btn_drum_default = 0x7f020007;
        public static final int btn_drum_pressed = 0x7f020008;
        public static final int btn_gramophone = 0x7f020009;
        public static final int btn_gramophone_default = 0x7f02000a;
        public static final int btn_gramophone_pressed = 0x7f02000b;
        public static final int btn_info = 0x7f02000c;
        public static final int btn_info_default = 0x7f02000d;
        public static final int btn_info_pressed = 0x7f02000e;
        public static final int btn_mike = 0x7f02000f;
        public static final int btn_mike_default = 0x7f020010;
        public static final int btn_mike_pressed = 0x7f020011;
        public static final int btn_piano = 0x7f020012;
        public static final int btn_piano_default = 0x7f020013;
        public static final int btn_piano_pressed = 0x7f020014;
        public static final int btn_question = 0x7f020015;
        public static final int btn_question_default = 0x7f020016;
        public static final int btn_question_pressed = 0x7f020017;
        public static final int button_close_normal = 0x7f020018;
        public static final int edittext_back = 0x7f020019;
        public static final int gray_point = 0x7f02001a;
        public static final int howtoplay = 0x7f02001b;
        public static final int ic_launcher = 0x7f02001c;
        public static final int img_cancel = 0x7f02001d;
        public static final int info_background = 0x7f02001e;
        public static final int logo_douban = 0x7f02001f;
        public static final int logo_email = 0x7f020020;
        public static final int logo_evernote = 0x7f020021;
        public static final int logo_facebook = 0x7f020022;
        public static final int logo_foursquare = 0x7f020023;
        public static final int logo_googleplus = 0x7f020024;
        public static final int logo_kaixin = 0x7f020025;
        public static final int logo_linkedin = 0x7f020026;
        public static final int logo_neteasemicroblog = 0x7f020027;
        public static final int logo_qzone = 0x7f020028;
        public static final int logo_renren = 0x7f020029;
        public static final int logo_shortmessage = 0x7f02002a;
        public static final int logo_sinaweibo = 0x7f02002b;
        public static final int logo_sohumicroblog = 0x7f02002c;
        public static final int logo_tencentweibo = 0x7f02002d;
        public static final int logo_twitter = 0x7f02002e;
        public static final int logo_wechat = 0x7f02002f;
        public static final int logo_wechatmoments = 0x7f020030;
        public static final int logo_youdao = 0x7f020031;
        public static final int pin = 0x7f020032;
        public static final int progress_horizontal = 0x7f020033;
        public static final int share = 0x7f020034;
        public static final int share_tb_back = 0x7f020035;
        public static final int share_vp_back = 0x7f020036;
        public static final int splash_default = 0x7f020037;
        public static final int ssdk_auth_title_back = 0x7f020038;
        public static final int ssdk_back_arr = 0x7f020039;
        public static final int ssdk_logo = 0x7f02003a;
        public static final int ssdk_title_div = 0x7f02003b;
        public static final int title_back = 0x7f02003c;
        public static final int title_shadow = 0x7f02003d;
        public static final int white_point = 0x7f02003e;
    }
    public static final class id {
        public static final int about = 0x7f0a0012;
        public static final int closebutton = 0x7f0a0010;
        public static final int common_dialog_btn_cancel = 0x7f0a0001;
        public static final int common_dialog_btn_ok = 0x7f0a0000;
        public static final int common_dialog_title_text = 0x7f0a0002;
        public static final int download_notification_icon = 0x7f0a000b;
        public static final int download_notification_left_layout = 0x7f0a000a;
        public static final int download_notification_progress = 0x7f0a000c;
        public static final int download_notification_progressbar = 0x7f0a000e;
        public static final int download_notification_root_layout = 0x7f0a0009;
        public static final int download_notification_title = 0x7f0a000d;
        public static final int drum_btn = 0x7f0a0004;
        public static final int gramophone_btn = 0x7f0a0005;
        public static final int howtoplay = 0x7f0a0011;
        public static final int info = 0x7f0a000f;
        public static final int info_btn = 0x7f0a001b;
        public static final int menu_gridview = 0x7f0a001a;
        public static final int menu_item_id = 0x7f0a0016;
        public static final int menu_item_image = 0x7f0a0017;
        public static final int menu_item_text = 0x7f0a0018;
        public static final int menu_view_id = 0x7f0a0019;
        public static final int mike_btn = 0x7f0a0006;
        public static final int piano_btn = 0x7f0a0007;
        public static final int progress_info = 0x7f0a0013;
        public static final int question_btn = 0x7f0a0008;
        public static final int scene = 0x7f0a0003;
        public static final int share_btn = 0x7f0a001c;
        public static final int splash = 0x7f0a0015;
        public static final int surfaceView = 0x7f0a0014;
    }
    public static final class integer {
        public static final int config_ver = 0x7f080000;
        public static final int imgpackage_stamp = 0x7f080001;
    }
    public static final class layout {
        public static final int bottom_layout = 0x7f030000;
        public static final int download_notification = 0x7f030001;
        public static final int info = 0x7f030002;
        public static final int infocontent = 0x7f030003;
        public static final int loading_layout = 0x7f030004;
        public static final int main = 0x7f030005;
        public static final int menu_item = 0x7f030006;
        public static final int menu_view = 0x7f030007;
        public static final int right_top_layout = 0x7f030008;
        public static final int splash_activity = 0x7f030009;
    }
    public static final class raw {
        public static final int appid = 0x7f050000;
        public static final int channel = 0x7f050001;
        public static final int pid = 0x7f050002;
    }
    public static final class string {
        public static final int app_name = 0x7f060027;
        public static final int cancel = 0x7f060019;
        public static final int close = 0x7f060046;
        public static final int config_url = 0x7f060025;
        public static final int douban = 0x7f060013;
        public static final int downloading_cancel = 0x7f06004e;
        public static final int downloading_fail = 0x7f060053;
        public static final int downloading_hide = 0x7f06004f;
        public static final int downloading_message = 0x7f06004d;
        public static final int email = 0x7f06000f;
        public static final int evernote = 0x7f060015;
        public static final int facebook = 0x7f06000b;
        public static final int find_update = 0x7f060051;
        public static final int finish = 0x7f06001a;
        public static final int foursquare = 0x7f060018;
        public static final int get_image_package_url_fail_message = 0x7f060047;
        public static final int google_plus_client_inavailable = 0x7f060004;
        public static final int googleplus = 0x7f060017;
        public static final int hello = 0x7f060026;
        public static final int imgpackageurl = 0x7f060023;
        public static final int kaixin = 0x7f06000e;
        public static final int linkedin = 0x7f060016;
        public static final int list_friends = 0x7f060022;
        public static final int loading = 0x7f060028;
        public static final int loading_dialog_message = 0x7f060045;
        public static final int multi_share = 0x7f06001e;
        public static final int neteasemicroblog = 0x7f060012;
        public static final int network_not_available = 0x7f060048;
        public static final int notifacation_download_file = 0x7f060055;
        public static final int notifacation_unzip_file = 0x7f060054;
        public static final int qzone = 0x7f060008;
        public static final int ready_download_message = 0x7f06004b;
        public static final int renren = 0x7f06000d;
        public static final int sdcard_has_no_enough_space = 0x7f06004a;
        public static final int sdcard_no_available = 0x7f060049;
        public static final int select_one_plat_at_least = 0x7f060021;
        public static final int setting = 0x7f060029;
        public static final int setting_child_mode = 0x7f06002e;
        public static final int setting_child_mode_key = 0x7f06003f;
        public static final int setting_child_mode_summary = 0x7f06002f;
        public static final int setting_listen_long = 0x7f06002c;
        public static final int setting_listen_long_key = 0x7f06003e;
        public static final int setting_listen_long_summary = 0x7f06002d;
        public static final int setting_pitch = 0x7f060033;
        public static final int setting_pitch_key = 0x7f060043;
        public static final int setting_pitch_title = 0x7f060036;
        public static final int setting_pitch_title_summary = 0x7f060037;
        public static final int setting_push = 0x7f060030;
        public static final int setting_push_notification = 0x7f060031;
        public static final int setting_push_notification_key = 0x7f060040;
        public static final int setting_push_notification_summary = 0x7f060032;
        public static final int setting_switch_pitch_key = 0x7f060042;
        public static final int setting_switch_pitch_title = 0x7f060034;
        public static final int setting_switch_pitch_title_summary = 0x7f060035;
        public static final int setting_version = 0x7f060038;
        public static final int setting_version_key = 0x7f060041;
        public static final int setting_version_name = 0x7f060039;
        public static final int setting_version_summary = 0x7f06003a;
        public static final int setting_version_update = 0x7f06003b;
        public static final int setting_version_update_key = 0x7f060044;
        public static final int setting_version_update_summary = 0x7f06003c;
        public static final int setting_violence = 0x7f06002a;
        public static final int setting_violence_key = 0x7f06003d;
        public static final int setting_violence_summary = 0x7f06002b;
        public static final int share = 0x7f06001d;
        public static final int share_canceled = 0x7f060020;
        public static final int share_completed = 0x7f06001f;
        public static final int share_content = 0x7f060057;
        public static final int share_failed = 0x7f060005;
        public static final int share_to = 0x7f06001c;
        public static final int sharing = 0x7f06001b;
        public static final int shortmessage = 0x7f060010;
        public static final int sinaweibo = 0x7f060006;
        public static final int sohumicroblog = 0x7f060011;
        public static final int start_update = 0x7f060052;
        public static final int tencentweibo = 0x7f060007;
        public static final int twitter = 0x7f06000c;
        public static final int unzip_file_message = 0x7f060050;
        public static final int update_download_message = 0x7f06004c;
        public static final int update_imgpackage_message = 0x7f060056;
        public static final int upgradeurl = 0x7f060024;
        public static final int website = 0x7f060001;
        public static final int wechat = 0x7f060009;
        public static final int wechat_client_inavailable = 0x7f060003;
        public static final int wechatmoments = 0x7f06000a;
        public static final int weibo_oauth_regiseter = 0x7f060000;
        public static final int weibo_upload_content = 0x7f060002;
        public static final int youdao = 0x7f060014;
    }
    public static final class style {
        public static final int TalkingKugou_Dialog = 0x7f0b0000;
    }
    public static final class xml {
        public static final int preferences = 0x7f040000;
    }
}
