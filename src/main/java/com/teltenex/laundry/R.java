package com.teltenex.laundry;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int activity_translate_in = 0x7f040000;
        public static final int activity_translate_out = 0x7f040001;
        public static final int popup_enter = 0x7f040002;
        public static final int popup_exit = 0x7f040003;
        public static final int push_bottom_in=0x7f040004;
        public static final int push_bottom_out=0x7f040005;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int eggplant = 0x7f060001;
        public static final int saffron = 0x7f060000;
        public static final int sienna = 0x7f060002;
        public static final int holo_blue_light = 0x7f060003;
        public static final int holo_green_light = 0x7f060004;
        public static final int holo_red_light = 0x7f060005;
        public static final int holo_blue_dark = 0x7f060006;
        public static final int holo_green_dark = 0x7f060007;
        public static final int holo_red_dark = 0x7f060008;
        public static final int holo_purple = 0x7f060009;
        public static final int holo_orange_light = 0x7f06000a;
        public static final int holo_orange_dark = 0x7f06000b;
        public static final int holo_blue_bright = 0x7f06000c;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080000;
        public static final int activity_vertical_margin = 0x7f080001;
    }
    public static final class drawable {
        public static final int bg_bombbox=0x7f020000;
        public static final int bg_transparent=0x7f020001;
        public static final int bt_nobgd=0x7f020002;
        public static final int btn_cancel=0x7f020003;
        public static final int btn_cancel_pressed=0x7f020004;
        public static final int btn_cancel_selector=0x7f020005;
        public static final int btn_ok_n=0x7f020006;
        public static final int btn_ok_p=0x7f020007;
        public static final int btn_ok_selector=0x7f020008;
        public static final int corner_log=0x7f020009;
        public static final int corner_login=0x7f02000a;
        public static final int dialog_bottom_bg=0x7f02000b;
        public static final int editview_shape=0x7f02000c;
        public static final int gridview_addpic=0x7f02000d;
        public static final int grzx_ptoto=0x7f02000e;
        public static final int grzx_xiaojiantou=0x7f02000f;
        public static final int ic_launc=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int ic_pulltorefresh_arrow=0x7f020012;
        public static final int ic_pulltorefresh_arrow_up=0x7f020013;
        public static final int ic_richpush_actionbar_back=0x7f020014;
        public static final int ic_richpush_actionbar_divider=0x7f020015;
        public static final int icon_addpic_unfocused=0x7f020016;
        public static final int meimei_show=0x7f020017;
        public static final int meimei_showing=0x7f020018;
        public static final int msp_demo_title=0x7f020019;
        public static final int msp_demo_title_bg=0x7f02001a;
        public static final int msp_icon=0x7f02001b;
        public static final int pull_end_image_frame_00=0x7f02001c;
        public static final int pull_end_image_frame_01=0x7f02001d;
        public static final int pull_end_image_frame_02=0x7f02001e;
        public static final int pull_end_image_frame_03=0x7f02001f;
        public static final int pull_end_image_frame_04=0x7f020020;
        public static final int pull_end_image_frame_05=0x7f020021;
        public static final int qr_code_bgg=0x7f020022;
        public static final int refreshing_image_frame_01=0x7f020023;
        public static final int refreshing_image_frame_02=0x7f020024;
        public static final int refreshing_image_frame_03=0x7f020025;
        public static final int refreshing_image_frame_05=0x7f020026;
        public static final int refreshing_image_frame_06=0x7f020027;
        public static final int refreshing_image_frame_07=0x7f020028;
        public static final int richpush_btn_selector=0x7f020029;
        public static final int scan_line_new=0x7f02002a;
        public static final int shadow=0x7f02002b;
        public static final int text_while=0x7f02002c;
        public static final int user_icon=0x7f02002d;
        public static final int work=0x7f02002e;
        public static final int worker=0x7f02002f;
        public static final int xiyigj_logo=0x7f020030;
        public static final int xiyigj_logo_icon_72=0x7f020031;
    }
    public static final class id {
        public static final int Regiser_forget = 0x7f090023;
        public static final int Regiser_register = 0x7f09003b;
        public static final int Verif_forget = 0x7f09001f;
        public static final int Verif_register = 0x7f090037;
        public static final int about_version_code = 0x7f09000e;
        public static final int action_settings = 0x7f09007a;
        public static final int actionbarLayoutId = 0x7f09005c;
        public static final int appName = 0x7f090026;
        public static final int appName_web_b = 0x7f090042;
        public static final int appName_web_c = 0x7f09004a;
        public static final int appName_web_d = 0x7f09004d;
        public static final int appName_web_e = 0x7f090050;
        public static final int appName_youhunquan_a = 0x7f09003f;
        public static final int auto_focus = 0x7f090000;
        public static final int backBtn = 0x7f090066;
        public static final int btn_code = 0x7f090012;
        public static final int cancelBtn = 0x7f090065;
        public static final int cancel_picture = 0x7f090049;
        public static final int capture_container = 0x7f090015;
        public static final int capture_crop_view = 0x7f090017;
        public static final int capture_mask_bottom = 0x7f090019;
        public static final int capture_mask_left = 0x7f09001a;
        public static final int capture_mask_right = 0x7f09001b;
        public static final int capture_mask_top = 0x7f090016;
        public static final int capture_preview = 0x7f090014;
        public static final int capture_scan_line = 0x7f090018;
        public static final int chengShi = 0x7f090025;
        public static final int code_btn = 0x7f090011;
        public static final int code_edittext = 0x7f090010;
        public static final int code_img = 0x7f090013;
        public static final int content = 0x7f09006b;
        public static final int decode = 0x7f090001;
        public static final int decode_failed = 0x7f090002;
        public static final int decode_succeeded = 0x7f090003;
        public static final int encode_failed = 0x7f090004;
        public static final int encode_succeeded = 0x7f090005;
        public static final int fragment = 0x7f090073;
        public static final int fuWuQuYu = 0x7f090027;
        public static final int fullWebView = 0x7f090061;
        public static final int funBtn = 0x7f090068;
        public static final int getVerif_forget = 0x7f090020;
        public static final int getVerif_register = 0x7f090038;
        public static final int gridview = 0x7f09000c;
        public static final int h5pay=0x7f090072;
        public static final int image_view_icon = 0x7f090069;
        public static final int imgRichpushBtnBack = 0x7f09005e;
        public static final int imgView = 0x7f09005f;
        public static final int item_grida_image = 0x7f090059;
        public static final int item_popupwindows_Photo = 0x7f090057;
        public static final int item_popupwindows_camera = 0x7f090056;
        public static final int item_popupwindows_cancel = 0x7f090058;
        public static final int launch_product_query = 0x7f090006;
        public static final int ll_popup = 0x7f090055;
        public static final int parent = 0x7f090054;
        public static final int message = 0x7f09006c;
        public static final int login_login = 0x7f09002e;
        public static final int menu_settings = 0x7f090079;
        public static final int mainLayout = 0x7f090024;
        public static final int negativeButton = 0x7f09006e;
        public static final int password_register = 0x7f09003a;
        public static final int passwrod_forget = 0x7f090022;
        public static final int pay = 0x7f090071;
        public static final int phnum_register = 0x7f090036;
        public static final int phonenum_forget = 0x7f09001e;
        public static final int phonenum_login = 0x7f09002c;
        public static final int pickPhotoBtn = 0x7f090064;
        public static final int popLayoutId = 0x7f09005a;
        public static final int pop_layout = 0x7f090062;
        public static final int positiveButton = 0x7f09006d;
        public static final int product_price = 0x7f090070;
        public static final int product_subject = 0x7f09006f;
        public static final int progressBar = 0x7f090021;
        public static final int progressBar2 = 0x7f09003c;
        public static final int progressBar_register = 0x7f090039;
        public static final int progressBar_login = 0x7f09002f;
        public static final int pull_to_load_image = 0x7f090076;
        public static final int pull_to_load_progress = 0x7f090077;
        public static final int pull_to_load_text = 0x7f090075;
        public static final int pull_to_refresh_header = 0x7f090074;
        public static final int pull_to_refresh_image = 0x7f090078;
        public static final int pwd_login = 0x7f09002d;
        public static final int quit = 0x7f090007;
        public static final int register_login = 0x7f090031;
        public static final int restart_preview = 0x7f090008;
        public static final int result_image = 0x7f09003d;
        public static final int result_text = 0x7f09003e;
        public static final int return_scan_result = 0x7f090009;
        public static final int right_Btn = 0x7f09002b;
        public static final int rlRichpushTitleBar = 0x7f09005d;
        public static final int search_book_contents_failed = 0x7f09000a;
        public static final int search_book_contents_succeeded = 0x7f09000b;
        public static final int split = 0x7f09000f;
        public static final int swipe_container = 0x7f090029;
        public static final int swipe_containerB = 0x7f090043;
        public static final int swipe_containerC = 0x7f09004b;
        public static final int swipe_containerD = 0x7f09004e;
        public static final int swipe_containerE = 0x7f090051;
        public static final int swipe_container_a = 0x7f090040;
        public static final int takePhotoBtn = 0x7f090063;
        public static final int title = 0x7f09006a;
        public static final int titleTxt = 0x7f090067;
        public static final int topView= 0x7f090032;
        public static final int topView_register = 0x7f090034;
        public static final int topView_forget = 0x7f09001c;
        public static final int tvRichpushTitle = 0x7f090060;
        public static final int tvTop = 0x7f090033;
        public static final int tvTop_forget = 0x7f09001d;
        public static final int tvTop_register = 0x7f090035;
        public static final int tv_net = 0x7f090028;
        public static final int up_picture = 0x7f090048;
        public static final int webView = 0x7f09002a;
        public static final int webView_a = 0x7f090041;
        public static final int webView_b = 0x7f090044;
        public static final int webView_c = 0x7f09004c;
        public static final int webView_d = 0x7f09004f;
        public static final int webView_e = 0x7f090052;
        public static final int webViewC_gridView1 = 0x7f090047;
        public static final int webViewC_imageView1 = 0x7f090053;
        public static final int webViewC__LinearLayout = 0x7f090046;
        public static final int webViewCLayout = 0x7f090045;
        public static final int webview = 0x7f09000d;
        public static final int wjmms_login = 0x7f090030;
        public static final int wvPopwin=0x7f09005b;
    }
    public static final class layout {
        public static final int activity_barcode = 0x7f030000;
        public static final int activity_capture = 0x7f030001;
        public static final int activity_forgot_password = 0x7f030002;
        public static final int activity_main = 0x7f030003;
        public static final int activity_no_log = 0x7f030004;
        public static final int activity_opay = 0x7f030005;
        public static final int activity_pay = 0x7f030006;
        public static final int activity_pay_web = 0x7f030007;
        public static final int activity_registere = 0x7f030008;
        public static final int activity_result = 0x7f030009;
        public static final int activity_web_act_pay = 0x7f03000a;
        public static final int activity_web_view_a = 0x7f03000b;
        public static final int activity_web_view_b = 0x7f03000c;
        public static final int activity_web_view_c = 0x7f03000d;
        public static final int activity_web_view_d = 0x7f03000e;
        public static final int activity_web_view_e = 0x7f03000f;
        public static final int griditem_addpic = 0x7f030010;
        public static final int item_popupwindows = 0x7f030011;
        public static final int item_published_grida = 0x7f030012;
        public static final int jpush_popwin_layout=0x7f030013;
        public static final int jpush_webview_layout=0x7f030014;
        public static final int layout_dialog_pic=0x7f030015;
        public static final int layout_titlebar=0x7f030016;
        public static final int list_item=0x7f030017;
        public static final int my_dialog=0x7f030018;
        public static final int pay_external=0x7f030019;
        public static final int pay_main=0x7f03001a;
        public static final int refresh_footer=0x7f03001b;
        public static final int refresh_header=0x7f03001c;
        public static final int web=0x7f03001d;



    }
    public static final class menu {
        public static final int main = 0x7f0b0000;
        public static final int web_view = 0x7f0b0001;
    }
    public static final class raw {
        public static final int beep = 0x7f050000;
        public static final int keep = 0x7f050001;
    }
    public static final class string {
        public static final int APIPayMoneyWeiXinURL = 0x7f070033;
        public static final int APIone_pay = 0x7f070034;
        public static final int ChooseEnough = 0x7f070019;
        public static final int ChooseHint = 0x7f07001a;
        public static final int ChooseOne = 0x7f070015;
        public static final int ChooseThree = 0x7f070017;
        public static final int ChooseTow = 0x7f070016;
        public static final int NoChoose = 0x7f070014;
        public static final int action_settings = 0x7f070023;
        public static final int app_name = 0x7f070002;
        public static final int basic_action_1 = 0x7f07001b;
        public static final int basic_action_2 = 0x7f07001c;
        public static final int basic_del = 0x7f07001d;
        public static final int cancel = 0x7f070009;
        public static final int ceshi_url = 0x7f070035;
        public static final int domain = 0x7f070000;
        public static final int errcode_cancel = 0x7f07000b;
        public static final int errcode_deny = 0x7f07000c;
        public static final int errcode_pay_cancel = 0x7f070010;
        public static final int errcode_pay_comm = 0x7f07000f;
        public static final int errcode_pay_deny = 0x7f070011;
        public static final int errcode_pay_failed = 0x7f070012;
        public static final int errcode_pay_success = 0x7f07000e;
        public static final int errcode_pay_unknown = 0x7f070013;
        public static final int errcode_success = 0x7f07000a;
        public static final int errcode_unknown = 0x7f07000d;

        public static final int exitHint = 0x7f070018;
        public static final int forgot_url = 0x7f07003a;
        public static final int hello_world = 0x7f070024;
        public static final int login_url = 0x7f070037;
        public static final int menu_settings = 0x7f070006;
        public static final int millid = 0x7f070003;
        public static final int mobile = 0x7f070001;
        public static final int ok = 0x7f070008;
        public static final int pull_to_refresh_footer_pull_label = 0x7f070030;
        public static final int pull_to_refresh_footer_refreshing_label = 0x7f070031;
        public static final int pull_to_refresh_footer_release_label = 0x7f07002f;
        public static final int pull_to_refresh_header_last_time = 0x7f07002c;
        public static final int pull_to_refresh_pull_label = 0x7f07002b;
        public static final int pull_to_refresh_refreshing_label = 0x7f07002e;
        public static final int pull_to_refresh_release_label = 0x7f07002d;
        public static final int pushmsg_center_no_more_msg = 0x7f070032;
        public static final int register_url = 0x7f070038;
        public static final int rfid = 0x7f070004;
        public static final int str_green = 0x7f07001f;
        public static final int str_orange = 0x7f07001e;
        public static final int str_red = 0x7f070020;
        public static final int str_sky_blue = 0x7f070022;
        public static final int str_yellow = 0x7f070021;
        public static final int title_activity_n = 0x7f070027;
        public static final int title_activity_nnnn = 0x7f070026;
        public static final int title_activity_s = 0x7f070029;
        public static final int title_activity_title = 0x7f070025;
        public static final int title_activity_vv = 0x7f070028;
        public static final int title_activity_web_act_pay = 0x7f07002a;
        public static final int title_activity_web_view = 0x7f070036;
        public static final int title_alert = 0x7f070007;
        public static final int version = 0x7f070005;
        public static final int yanzheng_url = 0x7f070039;
    }
    public static final class style {

        public static final int AppBaseTheme = 0x7f0a0001;

		/** Application theme.  */
        public static final int AppTheme = 0x7f0a0002;

        public static final int Transparent = 0x7f0a0003;

        public static final int MyDialogStyle = 0x7f0a0000;


        public static final int activityTheme = 0x7f0a0004;
        public static final int PopupAnimation = 0x7f0a0005;
        public static final int text_18_ffffff = 0x7f0a0006;
        public static final int text_16_666666 = 0x7f0a0007;
        public static final int sdw_white = 0x7f0a0008;
        public static final int sdw_79351b = 0x7f0a0009;
        public static final int text_15_ffffff_sdw = 0x7f0a000a;
        public static final int text_15_666666_sdw = 0x7f0a000b;

        public static final int Dialog = 0x7f0a000c;
    }

}
