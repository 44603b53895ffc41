package com.dorsazo.showtoptools;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int app_item_normal = 2131165270;
        public static final int app_item_press_shape = 2131165271;
        public static final int bg = 2131165274;
        public static final int bg_no_signal = 2131165275;
        public static final int checkbox_background = 2131165284;
        public static final int dialog_background = 2131165290;
        public static final int dialog_ir_bg = 2131165291;
        public static final int fillet_button = 2131165292;
        public static final int hdmi = 2131165293;
        public static final int ic_launcher_background = 2131165296;
        public static final int ic_launcher_foreground = 2131165297;
        public static final int icon_apk = 2131165305;
        public static final int icon_movie_2 = 2131165306;
        public static final int icon_music_2 = 2131165307;
        public static final int icon_other_2 = 2131165308;
        public static final int icon_pic_2 = 2131165309;
        public static final int icon_software_2 = 2131165310;
        public static final int ir_image = 2131165311;
        public static final int left = 2131165312;
        public static final int list_item_bg_source_color_selector = 2131165313;
        public static final int listview_background = 2131165314;
        public static final int loading = 2131165315;
        public static final int loadings = 2131165316;
        public static final int power_back = 2131165358;
        public static final int select_bg = 2131165359;
        public static final int showtop_tv = 2131165360;
        public static final int usb = 2131165365;
        public static final int user_guide_bg = 2131165366;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int back = 2131689502;
        public static final int cancel = 2131689505;
        public static final int check_usb = 2131689509;
        public static final int checksource = 2131689510;
        public static final int color_model = 2131689513;
        public static final int color_model0 = 2131689514;
        public static final int color_model1 = 2131689515;
        public static final int color_model2 = 2131689516;
        public static final int color_model3 = 2131689517;
        public static final int color_model4 = 2131689518;
        public static final int color_model5 = 2131689519;
        public static final int colse = 2131689520;
        public static final int connection = 2131689521;
        public static final int copy = 2131689522;
        public static final int disconnected = 2131689523;
        public static final int enter_usb = 2131689524;
        public static final int hdmi_tips = 2131689529;
        public static final int loading_data = 2131689533;
        public static final int loop_player = 2131689534;
        public static final int no_signal = 2131689616;
        public static final int nosignal = 2131689617;
        public static final int not_support = 2131689618;
        public static final int ok = 2131689619;
        public static final int ota = 2131689620;
        public static final int reminds = 2131689626;
        public static final int remove = 2131689627;
        public static final int showtop_tv = 2131689629;
        public static final int source = 2131689630;
        public static final int source_select = 2131689631;
        public static final int successfullyconnected = 2131689633;
        public static final int switch_hdmi = 2131689634;
        public static final int switch_usb = 2131689635;
        public static final int u_disk = 2131689636;
        public static final int udiskscan = 2131689637;
        public static final int usb = 2131689638;
        public static final int verification = 2131689639;
        public static final int warning = 2131689640;
        public static final int warning_message = 2131689641;

        private string() {
        }
    }

    public static final class anim {
        public static final int activity_in = 2130771980;
        public static final int activity_out = 2130771981;
        public static final int dialog_in = 2130771998;
        public static final int dialog_out = 2130771999;
        public static final int enter_dialog_anim = 2130772000;
        public static final int exit_dialog_anim = 2130772001;
        public static final int float_in = 2130772002;
        public static final int float_out = 2130772003;
        public static final int layout_in = 2130772005;
        public static final int layout_out = 2130772006;
        public static final int loading_rotat = 2130772007;
        public static final int set_menu_topbar_in = 2130772011;
        public static final int set_menu_topbar_out = 2130772012;
        public static final int slide_in_left = 2130772013;
        public static final int slide_in_right = 2130772014;
        public static final int slide_out_left = 2130772015;
        public static final int slide_out_right = 2130772016;
        public static final int time_dialog_enter_anim = 2130772017;
        public static final int time_dialog_exit_anim = 2130772018;

        private anim() {
        }
    }

    public static final class id {
        public static final int back = 2131230807;
        public static final int back_image = 2131230808;
        public static final int button_image = 2131230821;
        public static final int button_name = 2131230822;
        public static final int cancel = 2131230825;
        public static final int gridview = 2131230924;
        public static final int hdmi_1 = 2131230929;
        public static final int hdmi_2 = 2131230930;
        public static final int hdmi_3 = 2131230931;
        public static final int hdmi_index = 2131230932;
        public static final int hint = 2131230935;
        public static final int image = 2131230945;
        public static final int info = 2131230948;
        public static final int info_layout = 2131230949;
        public static final int ir_name = 2131230952;
        public static final int iv_show = 2131230959;
        public static final int layout = 2131230963;
        public static final int listview = 2131230972;
        public static final int loop_playback = 2131230973;
        public static final int main = 2131230974;
        public static final int msg_image = 2131231007;
        public static final int msg_text = 2131231008;
        public static final int ok = 2131231052;
        public static final int saomiao = 2131231084;
        public static final int showtop_tv = 2131231114;
        public static final int surface = 2131231147;
        public static final int surfaceView = 2131231148;
        public static final int surface_view = 2131231149;
        public static final int test_scan = 2131231168;
        public static final int test_scan_hint = 2131231169;
        public static final int text1 = 2131231171;
        public static final int text2 = 2131231172;
        public static final int text3 = 2131231173;
        public static final int tishi = 2131231189;
        public static final int title = 2131231190;
        public static final int tv_show = 2131231205;
        public static final int tv_view = 2131231206;
        public static final int usb = 2131231211;
        public static final int video = 2131231214;

        private id() {
        }
    }

    public static final class color {
        public static final int alpha_0_white = 2131034139;
        public static final int alpha_30_white = 2131034140;
        public static final int alpha_80_white = 2131034141;
        public static final int alpha_white = 2131034142;
        public static final int arc_blue = 2131034145;
        public static final int backgroound_bottom = 2131034146;
        public static final int background = 2131034147;
        public static final int background_top = 2131034152;
        public static final int black = 2131034153;
        public static final int black_60 = 2131034154;
        public static final int blud = 2131034155;
        public static final int blue = 2131034156;
        public static final int blue_common = 2131034157;
        public static final int caldroid_white = 2131034166;
        public static final int colorAccent = 2131034172;
        public static final int colorPrimary = 2131034173;
        public static final int colorPrimaryDark = 2131034174;
        public static final int color_grey = 2131034175;
        public static final int common = 2131034176;
        public static final int common_color = 2131034177;
        public static final int cutting_line = 2131034178;
        public static final int darkred = 2131034179;
        public static final int dialog_bg = 2131034218;
        public static final int eight = 2131034223;
        public static final int first = 2131034226;
        public static final int five = 2131034227;
        public static final int float_background = 2131034228;
        public static final int four = 2131034231;
        public static final int gray = 2131034232;
        public static final int green = 2131034233;
        public static final int line_self = 2131034236;
        public static final int org = 2131034705;
        public static final int pink = 2131034706;
        public static final int red = 2131034716;
        public static final int select_off = 2131034723;
        public static final int select_on = 2131034724;
        public static final int seven = 2131034725;
        public static final int six = 2131034726;
        public static final int three = 2131034736;
        public static final int transparent = 2131034739;
        public static final int two = 2131034740;
        public static final int wheel_bg = 2131034741;
        public static final int wheel_unselect_text = 2131034742;
        public static final int white = 2131034743;
        public static final int wifi_common_color = 2131034744;
        public static final int withe = 2131034745;

        private color() {
        }
    }

    public static final class dimen {
        public static final int app_icon_size = 2131099730;
        public static final int bar_plate_size_text = 2131099732;
        public static final int chartPaddingTop = 2131099736;
        public static final int chart_height = 2131099737;
        public static final int control_height = 2131099746;
        public static final int dip_80 = 2131099797;
        public static final int dp_10 = 2131099800;
        public static final int dp_20 = 2131099801;
        public static final int dp_30 = 2131099802;
        public static final int dp_4 = 2131099803;
        public static final int dp_40 = 2131099804;
        public static final int dp_5 = 2131099805;
        public static final int dp_50 = 2131099806;
        public static final int dp_500 = 2131099807;
        public static final int editTextWidth = 2131099808;
        public static final int fab_margin = 2131099809;
        public static final int fab_size_normal = 2131099810;
        public static final int hint_height = 2131099819;
        public static final int inputPanel_width = 2131099822;
        public static final int label_size = 2131099826;
        public static final int layout_margin = 2131099827;
        public static final int leftPanel_padding = 2131099828;
        public static final int parmeter_settings_text_size = 2131100232;
        public static final int rightPanel_padding = 2131100233;
        public static final int setting_text = 2131100234;
        public static final int setting_textSize = 2131100235;
        public static final int showResult_width = 2131100236;
        public static final int sign_buttonTextSize = 2131100237;
        public static final int sign_textSize = 2131100238;
        public static final int size_terminal = 2131100239;
        public static final int sp_12 = 2131100240;
        public static final int sp_14 = 2131100241;
        public static final int sp_16 = 2131100242;
        public static final int sp_18 = 2131100243;
        public static final int stroke_width = 2131100244;
        public static final int textSize = 2131100258;

        private dimen() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427356;
        public static final int activity_media_controller = 2131427357;
        public static final int activity_usb_list = 2131427358;
        public static final int adapter_layout = 2131427359;
        public static final int color_dialog = 2131427360;
        public static final int connect_disconnect_dialog = 2131427361;
        public static final int content_main = 2131427362;
        public static final int enter_dialog = 2131427379;
        public static final int file_item_view = 2131427380;
        public static final int file_item_view_v = 2131427381;
        public static final int ir_button_item = 2131427382;
        public static final int no_support_dialog = 2131427429;
        public static final int nosignal_dialog = 2131427430;
        public static final int picture = 2131427437;
        public static final int play = 2131427438;
        public static final int player = 2131427439;
        public static final int player_layout = 2131427440;
        public static final int scanning_dialog = 2131427441;
        public static final int source_dialog = 2131427445;
        public static final int switch_channel_hdmi_dialog = 2131427447;
        public static final int switch_channel_usb_dialog = 2131427448;
        public static final int tvsource_dialog = 2131427464;
        public static final int update_dialog = 2131427465;

        private layout() {
        }
    }

    public static final class integer {
        public static final int dialog_animation_time = 2131296264;
        public static final int max_action_buttons = 2131296288;

        private integer() {
        }
    }

    public static final class mipmap {
        public static final int back = 2131558400;
        public static final int checkbox_select_checked = 2131558401;
        public static final int checkbox_select_unchecked = 2131558402;
        public static final int checkbox_unselect_checked = 2131558403;
        public static final int checkbox_unselect_unchecked = 2131558404;
        public static final int connect = 2131558405;
        public static final int connect2 = 2131558406;
        public static final int disconnect = 2131558407;
        public static final int disconnect2 = 2131558408;
        public static final int folder = 2131558409;
        public static final int folder_back = 2131558410;
        public static final int hdmi = 2131558411;
        public static final int ic_launcher = 2131558412;
        public static final int ic_launcher_round = 2131558413;
        public static final int image = 2131558414;
        public static final int movie = 2131558415;
        public static final int movie2 = 2131558416;
        public static final int movie3 = 2131558417;
        public static final int no_signal_image = 2131558418;
        public static final int power_normal = 2131558419;
        public static final int power_press = 2131558420;
        public static final int saomiao = 2131558421;
        public static final int showtop_tv = 2131558422;
        public static final int shutuo = 2131558423;
        public static final int usb = 2131558424;

        private mipmap() {
        }
    }

    public static final class style {
        public static final int ActionSheetDialogRight = 2131755008;
        public static final int Center_DialogRight = 2131755285;
        public static final int DialogRight = 2131755286;
        public static final int Theme_ShowTopTools = 2131755584;
        public static final int customDialog = 2131756030;

        private style() {
        }
    }
}
