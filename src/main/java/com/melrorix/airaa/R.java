package com.melrorix.airaa;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f060021;

    public static int blue = 0x7f060022;

    public static int brown_primary = 0x7f060029;

    public static int dark_blue_primary = 0x7f060041;

    public static int dark_grey = 0x7f060042;

    public static int default_1 = 0x7f060044;

    public static int default_bg = 0x7f060045;

    public static int green = 0x7f060074;

    public static int grey = 0x7f060075;

    public static int ic_launcher_background = 0x7f060078;

    public static int light_grey = 0x7f060079;

    public static int m3_dark_background = 0x7f060090;

    public static int m3_dark_error = 0x7f060093;

    public static int m3_dark_errorContainer = 0x7f060094;

    public static int m3_dark_onBackground = 0x7f060097;

    public static int m3_dark_onError = 0x7f060098;

    public static int m3_dark_onErrorContainer = 0x7f060099;

    public static int m3_dark_onPrimary = 0x7f06009a;

    public static int m3_dark_onPrimaryContainer = 0x7f06009b;

    public static int m3_dark_onSecondary = 0x7f06009c;

    public static int m3_dark_onSecondaryContainer = 0x7f06009d;

    public static int m3_dark_onSurface = 0x7f06009e;

    public static int m3_dark_onSurfaceVariant = 0x7f06009f;

    public static int m3_dark_onTertiary = 0x7f0600a0;

    public static int m3_dark_onTertiaryContainer = 0x7f0600a1;

    public static int m3_dark_outline = 0x7f0600a2;

    public static int m3_dark_primary = 0x7f0600a3;

    public static int m3_dark_primaryContainer = 0x7f0600a4;

    public static int m3_dark_secondary = 0x7f0600a6;

    public static int m3_dark_secondaryContainer = 0x7f0600a7;

    public static int m3_dark_surface = 0x7f0600a8;

    public static int m3_dark_surfaceVariant = 0x7f0600a9;

    public static int m3_dark_tertiary = 0x7f0600aa;

    public static int m3_dark_tertiaryContainer = 0x7f0600ab;

    public static int m3_light_background = 0x7f0600c1;

    public static int m3_light_error = 0x7f0600c2;

    public static int m3_light_errorContainer = 0x7f0600c3;

    public static int m3_light_onBackground = 0x7f0600c4;

    public static int m3_light_onError = 0x7f0600c5;

    public static int m3_light_onErrorContainer = 0x7f0600c6;

    public static int m3_light_onPrimary = 0x7f0600c7;

    public static int m3_light_onPrimaryContainer = 0x7f0600c8;

    public static int m3_light_onSecondary = 0x7f0600c9;

    public static int m3_light_onSecondaryContainer = 0x7f0600ca;

    public static int m3_light_onSurface = 0x7f0600cb;

    public static int m3_light_onSurfaceVariant = 0x7f0600cc;

    public static int m3_light_onTertiary = 0x7f0600cd;

    public static int m3_light_onTertiaryContainer = 0x7f0600ce;

    public static int m3_light_outline = 0x7f0600cf;

    public static int m3_light_primary = 0x7f0600d0;

    public static int m3_light_primaryContainer = 0x7f0600d1;

    public static int m3_light_secondary = 0x7f0600d2;

    public static int m3_light_secondaryContainer = 0x7f0600d3;

    public static int m3_light_surface = 0x7f0600d4;

    public static int m3_light_surfaceVariant = 0x7f0600d5;

    public static int m3_light_tertiary = 0x7f0600d6;

    public static int m3_light_tertiaryContainer = 0x7f0600d7;

    public static int orange_primary = 0x7f06033c;

    public static int peach_primary = 0x7f06033d;

    public static int pink_primary = 0x7f06033e;

    public static int purple_primary = 0x7f060347;

    public static int red = 0x7f060348;

    public static int white = 0x7f060357;

    public static int yellow_primary = 0x7f060358;

    private color() {}
  }

  public static final class drawable {
    public static int account_circle_24px = 0x7f0800d3;

    public static int airaa_face = 0x7f0800d4;

    public static int airaa_real = 0x7f0800d5;

    public static int bg = 0x7f0800d8;

    public static int bg_auth = 0x7f0800d9;

    public static int bg_black = 0x7f0800da;

    public static int bg_chat_highlight = 0x7f0800db;

    public static int bg_circle = 0x7f0800dc;

    public static int bg_circle_25 = 0x7f0800dd;

    public static int bg_message_box = 0x7f0800de;

    public static int bg_message_user = 0x7f0800df;

    public static int bg_ob1 = 0x7f0800e0;

    public static int bg_ob2 = 0x7f0800e1;

    public static int bg_ob3 = 0x7f0800e2;

    public static int bg_red = 0x7f0800e3;

    public static int bg_shadow = 0x7f0800e4;

    public static int bg_signupbuttonbg = 0x7f0800e5;

    public static int bg_splash = 0x7f0800e6;

    public static int bg_transparent = 0x7f0800e7;

    public static int bg_white10 = 0x7f0800e8;

    public static int bg_white100 = 0x7f0800e9;

    public static int bg_white25 = 0x7f0800ea;

    public static int bg_whiteedt = 0x7f0800eb;

    public static int bottom_nav_selector = 0x7f0800ec;

    public static int dot_selector = 0x7f080115;

    public static int gradient_auth = 0x7f080121;

    public static int ic_add_2_24px = 0x7f08012c;

    public static int ic_add_reaction_24px = 0x7f08012d;

    public static int ic_arrow_back_ios_24px = 0x7f08012f;

    public static int ic_arrow_down_24px = 0x7f080130;

    public static int ic_arrow_forward_ios_24px = 0x7f080131;

    public static int ic_arrow_up_24px = 0x7f080132;

    public static int ic_bluetooth_24px = 0x7f080133;

    public static int ic_call_24px = 0x7f080134;

    public static int ic_call_end_24px = 0x7f08013b;

    public static int ic_chat_24px = 0x7f08013c;

    public static int ic_check_24px = 0x7f08013d;

    public static int ic_close_24px = 0x7f080140;

    public static int ic_color_24px = 0x7f080141;

    public static int ic_delete_24px = 0x7f080142;

    public static int ic_dialpad_24px = 0x7f080143;

    public static int ic_double_check_24px = 0x7f080144;

    public static int ic_edit_24px = 0x7f080145;

    public static int ic_google_icon = 0x7f080146;

    public static int ic_graphic_eq_24px = 0x7f080147;

    public static int ic_heart_24 = 0x7f080148;

    public static int ic_hide_source_24px = 0x7f080149;

    public static int ic_image_24px = 0x7f08014a;

    public static int ic_info_24px = 0x7f08014b;

    public static int ic_keyboard_alt_24px = 0x7f08014c;

    public static int ic_keyboard_double_arrow_left_24px = 0x7f08014e;

    public static int ic_keyboard_double_arrow_up_24px = 0x7f08014f;

    public static int ic_launcher_background = 0x7f080150;

    public static int ic_launcher_foreground = 0x7f080151;

    public static int ic_lock_24px = 0x7f080152;

    public static int ic_logout_24px = 0x7f080153;

    public static int ic_more_vert_24px = 0x7f080157;

    public static int ic_notifications_24px = 0x7f08015c;

    public static int ic_notifications_off_24px = 0x7f08015d;

    public static int ic_pause_24px = 0x7f080161;

    public static int ic_person_24px = 0x7f080162;

    public static int ic_person_off_24px = 0x7f080163;

    public static int ic_phone_callback_24px = 0x7f080164;

    public static int ic_phone_forwarded_24px = 0x7f080165;

    public static int ic_phone_missed_24px = 0x7f080166;

    public static int ic_photo_camera_24px = 0x7f080167;

    public static int ic_play_arrow_24px = 0x7f080168;

    public static int ic_privacy_policy_24px = 0x7f080169;

    public static int ic_search_24px = 0x7f08016a;

    public static int ic_send_24px = 0x7f08016c;

    public static int ic_sim_card_24px = 0x7f08016d;

    public static int ic_terms_of_use_24px = 0x7f08016e;

    public static int ic_thumb_up_24px = 0x7f08016f;

    public static int ic_videocam_24px = 0x7f080170;

    public static int ic_visibility_24px = 0x7f080171;

    public static int ic_visibility_off_24px = 0x7f080172;

    public static int ic_volume_up_24px = 0x7f080173;

    public static int item_dot_selected = 0x7f080176;

    public static int item_dot_unselected = 0x7f080177;

    public static int logo = 0x7f080180;

    public static int logo_outline = 0x7f080181;

    public static int pfp_airaa = 0x7f0801ca;

    public static int pfp_airaa_blur = 0x7f0801cb;

    public static int pfp_airaa_cropped = 0x7f0801cc;

    public static int phone_callback_24px = 0x7f0801cd;

    public static int read = 0x7f0801d0;

    private drawable() {}
  }

  public static final class font {
    public static int nunito_black = 0x7f090000;

    public static int nunito_bold = 0x7f090001;

    public static int nunito_extrabold = 0x7f090002;

    public static int nunito_extralight = 0x7f090003;

    public static int nunito_font_file = 0x7f090004;

    public static int nunito_light = 0x7f090005;

    public static int nunito_medium = 0x7f090006;

    public static int nunito_normal = 0x7f090007;

    public static int nunito_semibold = 0x7f090008;

    private font() {}
  }

  public static final class id {
    public static int account = 0x7f0a0031;

    public static int account_recycler_view = 0x7f0a0032;

    public static int all = 0x7f0a004e;

    public static int all_calls_recycler_view = 0x7f0a0050;

    public static int arrow_left = 0x7f0a0057;

    public static int audioCall = 0x7f0a005a;

    public static int audio_delete = 0x7f0a005b;

    public static int audio_layout = 0x7f0a005c;

    public static int audio_play_button = 0x7f0a005d;

    public static int audio_time = 0x7f0a005e;

    public static int audio_waveform = 0x7f0a005f;

    public static int back_button = 0x7f0a0066;

    public static int bg_pfp = 0x7f0a006d;

    public static int birthday = 0x7f0a006e;

    public static int birthday_value = 0x7f0a006f;

    public static int block_message = 0x7f0a0070;

    public static int bluetooth = 0x7f0a0072;

    public static int btnContinue = 0x7f0a007d;

    public static int buttonNext = 0x7f0a007e;

    public static int call = 0x7f0a0081;

    public static int call_checkbox = 0x7f0a0083;

    public static int call_duration = 0x7f0a0084;

    public static int call_end = 0x7f0a0085;

    public static int call_log_info = 0x7f0a0086;

    public static int call_tabs = 0x7f0a0087;

    public static int call_view_pager = 0x7f0a0088;

    public static int cancel_button = 0x7f0a0089;

    public static int chat = 0x7f0a0094;

    public static int close_preview_image = 0x7f0a009d;

    public static int constraintLayout2 = 0x7f0a00a4;

    public static int contact = 0x7f0a00a5;

    public static int container = 0x7f0a00a6;

    public static int delete_button = 0x7f0a00b9;

    public static int delete_messages = 0x7f0a00ba;

    public static int dots_container = 0x7f0a00cb;

    public static int editText = 0x7f0a00da;

    public static int edit_button = 0x7f0a00db;

    public static int emoji = 0x7f0a00e0;

    public static int emoji_picker_view = 0x7f0a00ea;

    public static int etEmail = 0x7f0a00f1;

    public static int etName = 0x7f0a00f2;

    public static int etPassword = 0x7f0a00f3;

    public static int etPassword2 = 0x7f0a00f4;

    public static int forgot_password = 0x7f0a0109;

    public static int googleSignInButton = 0x7f0a0111;

    public static int gotoLogin = 0x7f0a0112;

    public static int gotoSignUp = 0x7f0a0113;

    public static int header_container = 0x7f0a011a;

    public static int icon = 0x7f0a0123;

    public static int icon_call = 0x7f0a0124;

    public static int imageView = 0x7f0a012b;

    public static int imageView1 = 0x7f0a012c;

    public static int imageView2 = 0x7f0a012d;

    public static int imageView4 = 0x7f0a012e;

    public static int imageView5 = 0x7f0a012f;

    public static int image_caption_text = 0x7f0a0130;

    public static int image_container = 0x7f0a0131;

    public static int image_menu = 0x7f0a0132;

    public static int image_message_view = 0x7f0a0133;

    public static int info_label = 0x7f0a0138;

    public static int info_value = 0x7f0a0139;

    public static int inputLayout = 0x7f0a013a;

    public static int input_barrier = 0x7f0a013b;

    public static int item_icon = 0x7f0a013f;

    public static int item_title = 0x7f0a0140;

    public static int joining_date = 0x7f0a0142;

    public static int layout_signup = 0x7f0a0147;

    public static int linearLayout = 0x7f0a014f;

    public static int linearLayout2 = 0x7f0a0150;

    public static int linearLayout3 = 0x7f0a0151;

    public static int lock_container = 0x7f0a0154;

    public static int lock_icon = 0x7f0a0155;

    public static int main = 0x7f0a0158;

    public static int menu_container = 0x7f0a0172;

    public static int menu_item_icon = 0x7f0a0173;

    public static int menu_item_text = 0x7f0a0174;

    public static int menu_recycler_view = 0x7f0a0175;

    public static int message_bubble = 0x7f0a0177;

    public static int message_container = 0x7f0a0178;

    public static int message_text = 0x7f0a0179;

    public static int mic = 0x7f0a017a;

    public static int missed = 0x7f0a017d;

    public static int missed_calls_recycler_view = 0x7f0a017e;

    public static int mute = 0x7f0a019e;

    public static int name = 0x7f0a019f;

    public static int name_airaa = 0x7f0a01a0;

    public static int onboarding_description = 0x7f0a01b6;

    public static int onboarding_image_background = 0x7f0a01b7;

    public static int onboarding_title = 0x7f0a01b8;

    public static int pfp_airaa = 0x7f0a01d6;

    public static int pfp_edit = 0x7f0a01d7;

    public static int pfp_user = 0x7f0a01d8;

    public static int pfps = 0x7f0a01d9;

    public static int preview_image = 0x7f0a01de;

    public static int progressBar = 0x7f0a01df;

    public static int read = 0x7f0a01e4;

    public static int recents = 0x7f0a01e5;

    public static int recyclerView = 0x7f0a01e7;

    public static int recyclerView_personal_info = 0x7f0a01e8;

    public static int search_button = 0x7f0a01ff;

    public static int search_close = 0x7f0a0200;

    public static int search_down = 0x7f0a0202;

    public static int search_layout = 0x7f0a0205;

    public static int search_position = 0x7f0a0208;

    public static int search_text = 0x7f0a020a;

    public static int search_up = 0x7f0a020b;

    public static int signInButton = 0x7f0a0216;

    public static int signUpButton = 0x7f0a0217;

    public static int sleep = 0x7f0a021b;

    public static int speaker = 0x7f0a0224;

    public static int status = 0x7f0a0236;

    public static int status_dot = 0x7f0a0237;

    public static int status_layout = 0x7f0a0238;

    public static int textView1 = 0x7f0a0255;

    public static int textView10 = 0x7f0a0256;

    public static int textView11 = 0x7f0a0257;

    public static int textView12 = 0x7f0a0258;

    public static int textView5 = 0x7f0a0259;

    public static int textView7 = 0x7f0a025a;

    public static int textView8 = 0x7f0a025b;

    public static int textView9 = 0x7f0a025c;

    public static int theme_color_view = 0x7f0a0266;

    public static int theme_name_text = 0x7f0a0267;

    public static int timeStamp = 0x7f0a0269;

    public static int time_awake = 0x7f0a026a;

    public static int time_division = 0x7f0a026b;

    public static int time_sleep = 0x7f0a026c;

    public static int top_bar = 0x7f0a0273;

    public static int tv2 = 0x7f0a0280;

    public static int tv3 = 0x7f0a0281;

    public static int typing_animation_view = 0x7f0a0282;

    public static int upload_pfp = 0x7f0a0287;

    public static int user_name = 0x7f0a0289;

    public static int vert_menu = 0x7f0a028b;

    public static int vibe = 0x7f0a028e;

    public static int vibes_selection = 0x7f0a028f;

    public static int videoCall = 0x7f0a0290;

    public static int video_call = 0x7f0a0291;

    public static int view1 = 0x7f0a0292;

    public static int view2 = 0x7f0a0293;

    public static int viewPager = 0x7f0a0294;

    public static int visualInputLayout = 0x7f0a029e;

    private id() {}
  }

  public static final class layout {
    public static int activity_base = 0x7f0d001c;

    public static int activity_call = 0x7f0d001d;

    public static int activity_call_end = 0x7f0d001e;

    public static int activity_chat = 0x7f0d001f;

    public static int activity_login = 0x7f0d0020;

    public static int activity_on_boarding = 0x7f0d0021;

    public static int activity_set_up = 0x7f0d0022;

    public static int activity_signup = 0x7f0d0023;

    public static int activity_splash_screen = 0x7f0d0024;

    public static int activity_user_profile = 0x7f0d0025;

    public static int dialog_theme_item = 0x7f0d0039;

    public static int fragment_account = 0x7f0d003f;

    public static int fragment_all_calls = 0x7f0d0040;

    public static int fragment_call = 0x7f0d0041;

    public static int fragment_missed_calls = 0x7f0d0042;

    public static int item_account_setting = 0x7f0d0046;

    public static int item_call = 0x7f0d0047;

    public static int item_custom_menu = 0x7f0d0048;

    public static int item_fragment_onboarding = 0x7f0d0049;

    public static int item_message_ai = 0x7f0d004a;

    public static int item_message_ai_audio = 0x7f0d004b;

    public static int item_message_ai_typing = 0x7f0d004c;

    public static int item_message_user = 0x7f0d004d;

    public static int item_message_user_audio = 0x7f0d004e;

    public static int item_message_user_image = 0x7f0d004f;

    public static int item_profile_info = 0x7f0d0050;

    public static int popup_custom_menu = 0x7f0d008a;

    public static int time_division = 0x7f0d008f;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_nav_menu = 0x7f0f0000;

    public static int call_menu = 0x7f0f0001;

    public static int vert_menu = 0x7f0f0002;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f100000;

    public static int ic_launcher_round = 0x7f100001;

    private mipmap() {}
  }

  public static final class raw {
    public static int receive = 0x7f12000b;

    public static int send = 0x7f12000c;

    public static int typing_animation = 0x7f12000d;

    public static int typing_animation2 = 0x7f12000e;

    private raw() {}
  }

  public static final class string {
    public static int ai_name = 0x7f13001b;

    public static int app_name = 0x7f13001f;

    public static int default_web_client_id = 0x7f130045;

    public static int device = 0x7f130046;

    public static int gcm_defaultSenderId = 0x7f130067;

    public static int google_api_key = 0x7f130068;

    public static int google_app_id = 0x7f130069;

    public static int google_crash_reporting_api_key = 0x7f13006a;

    public static int google_storage_bucket = 0x7f13006b;

    public static int project_id = 0x7f1300d8;

    public static int user_name = 0x7f1300e0;

    private string() {}
  }

  public static final class style {
    public static int App_MaterialAlertDialog = 0x7f14000b;

    public static int App_ShapeAppearance_AlertDialog = 0x7f14000c;

    public static int Theme_Airaa = 0x7f140212;

    public static int Theme_Airaa_Brown = 0x7f140213;

    public static int Theme_Airaa_DarkBlue = 0x7f140214;

    public static int Theme_Airaa_Green = 0x7f140215;

    public static int Theme_Airaa_Orange = 0x7f140216;

    public static int Theme_Airaa_Pink = 0x7f140217;

    public static int Theme_Airaa_Purple = 0x7f140218;

    public static int Theme_Airaa_Red = 0x7f140219;

    public static int Theme_Airaa_Yellow = 0x7f14021a;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f160000;

    public static int data_extraction_rules = 0x7f160001;

    public static int file_paths = 0x7f160002;

    public static int provider_paths = 0x7f160004;

    private xml() {}
  }
}
