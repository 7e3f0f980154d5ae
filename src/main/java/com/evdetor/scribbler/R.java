package com.evdetor.scribbler;

public final class R {

	public static final class anim {
		public static final int hover = 0x7f040000;
		public static final int rotate_clockwise = 0x7f040001;
		public static final int rotate_counterclockwise = 0x7f040002;
		public static final int slide_in = 0x7f040003;
		public static final int slide_left = 0x7f040004;
		public static final int slide_out = 0x7f040005;
		public static final int slide_right = 0x7f040006;
	}

	public static final class array {
		public static final int scribble_array = 0x7f070000;
	}

	public static final class attr {
		public static final int camera_id = 0x7f010001;
		public static final int show_fps = 0x7f010000;
	}

	public static final class color {
		public static final int apptheme_color = 0x7f080016;
		public static final int background_holo_dark = 0x7f080008;
		public static final int background_holo_light = 0x7f080007;
		public static final int border_holo_dark = 0x7f080009;
		public static final int design_background = 0x7f080013;
		public static final int design_color1 = 0x7f080010;
		public static final int design_color2 = 0x7f080011;
		public static final int design_color2_transparent = 0x7f080012;
		public static final int design_foreground = 0x7f080014;
		public static final int design_gray = 0x7f08000f;
		public static final int design_outline = 0x7f080015;
		public static final int design_white = 0x7f08000e;
		public static final int holo_blue_bright = 0x7f080006;
		public static final int holo_blue_light = 0x7f080005;
		public static final int material_500_gray = 0x7f080004;
		public static final int material_900_blue_gray = 0x7f080003;
		public static final int material_900_green = 0x7f080000;
		public static final int material_A400_green = 0x7f080002;
		public static final int material_A700_green = 0x7f080001;
		public static final int scribble_both = 0x7f08000c;
		public static final int scribble_green = 0x7f08000b;
		public static final int scribble_red = 0x7f08000a;
		public static final int transparent = 0x7f08000d;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f090000;
		public static final int activity_vertical_margin = 0x7f090001;
		public static final int neg_activity_horizontal_margin = 0x7f090002;
	}

	public static final class drawable {
		public static final int add_scribble = 0x7f020000;
		public static final int android_icon = 0x7f020001;
		public static final int apptheme_scrubber_control_disabled_holo = 0x7f020002;
		public static final int apptheme_scrubber_control_focused_holo = 0x7f020003;
		public static final int apptheme_scrubber_control_normal_holo = 0x7f020004;
		public static final int apptheme_scrubber_control_pressed_holo = 0x7f020005;
		public static final int apptheme_scrubber_control_selector_holo_light = 0x7f020006;
		public static final int apptheme_scrubber_primary_holo = 0x7f020007;
		public static final int apptheme_scrubber_progress_horizontal_holo_light = 0x7f020008;
		public static final int apptheme_scrubber_secondary_holo = 0x7f020009;
		public static final int apptheme_scrubber_track_holo_light = 0x7f02000a;
		public static final int button = 0x7f02000b;
		public static final int camera_base = 0x7f02000c;
		public static final int camera_press_on = 0x7f02000d;
		public static final int erc_logo = 0x7f02000e;
		public static final int gip_logo = 0x7f02000f;
		public static final int home_camera = 0x7f020010;
		public static final int home_gallery = 0x7f020011;
		public static final int hover_android = 0x7f020012;
		public static final int ic_action_action_help = 0x7f020013;
		public static final int ic_action_add_coutout = 0x7f020014;
		public static final int ic_action_camera = 0x7f020015;
		public static final int ic_action_content_discard = 0x7f020016;
		public static final int ic_action_content_new_picture = 0x7f020017;
		public static final int ic_action_content_save = 0x7f020018;
		public static final int ic_action_device_access_camera = 0x7f020019;
		public static final int ic_action_gallery = 0x7f02001a;
		public static final int ic_add_scribble = 0x7f02001b;
		public static final int ic_add_scribble_press = 0x7f02001c;
		public static final int ic_back = 0x7f02001d;
		public static final int ic_back_180x180 = 0x7f02001e;
		public static final int ic_background_scribble = 0x7f02001f;
		public static final int ic_camera = 0x7f020020;
		public static final int ic_camera_capture = 0x7f020021;
		public static final int ic_camera_capture_press = 0x7f020022;
		public static final int ic_foreground_scribble = 0x7f020023;
		public static final int ic_gline = 0x7f020024;
		public static final int ic_green_scribble = 0x7f020025;
		public static final int ic_grline = 0x7f020026;
		public static final int ic_home_camera = 0x7f020027;
		public static final int ic_home_camera_press = 0x7f020028;
		public static final int ic_home_gallery = 0x7f020029;
		public static final int ic_home_gallery_press = 0x7f02002a;
		public static final int ic_launcher = 0x7f02002b;
		public static final int ic_logo = 0x7f02002c;
		public static final int ic_navigation_accept = 0x7f02002d;
		public static final int ic_red_scribble = 0x7f02002e;
		public static final int ic_rline = 0x7f02002f;
		public static final int ic_v = 0x7f020030;
		public static final int ic_zoom_click = 0x7f020031;
		public static final int ic_zoom_off = 0x7f020032;
		public static final int ic_zoom_on = 0x7f020033;
		public static final int loading_10 = 0x7f020034;
		public static final int loading_circle = 0x7f020035;
		public static final int loading_circle_shadow = 0x7f020036;
		public static final int loading_element_circle = 0x7f020037;
		public static final int loading_element_scissors = 0x7f020038;
		public static final int loading_element_scissors_shadow = 0x7f020039;
		public static final int rounded_background = 0x7f02003a;
		public static final int rounded_button = 0x7f02003b;
		public static final int rounded_button_blur = 0x7f02003c;
		public static final int rounded_button_sticker = 0x7f02003d;
		public static final int scribble_back_button = 0x7f02003e;
		public static final int scribble_front_button = 0x7f02003f;
		public static final int scrubber_control_disabled_material = 0x7f020040;
		public static final int scrubber_control_normal_material = 0x7f020041;
		public static final int scrubber_control_pressed_material = 0x7f020042;
		public static final int tail_android = 0x7f020043;
		public static final int technion_logo = 0x7f020044;
		public static final int tutorial1 = 0x7f020045;
		public static final int tutorial2 = 0x7f020046;
		public static final int tutorial3 = 0x7f020047;
		public static final int tutorial4 = 0x7f020048;
		public static final int undo_base = 0x7f020049;
		public static final int undo_press_on = 0x7f02004a;
		public static final int zoom_in = 0x7f02004b;
		public static final int zoom_off_button = 0x7f02004c;
		public static final int zoom_on_button = 0x7f02004d;
	}

	public static final class id {
		public static final int action_about = 0x7f060034;
		public static final int action_add_cutout = 0x7f060031;
		public static final int action_camera = 0x7f060005;
		public static final int action_discard = 0x7f060030;
		public static final int action_from_gallery = 0x7f060032;
		public static final int action_gallery = 0x7f060006;
		public static final int action_help = 0x7f060036;
		public static final int action_ok = 0x7f06002f;
		public static final int action_save = 0x7f060033;
		public static final int action_settings = 0x7f060035;
		public static final int any = 0x7f060000;
		public static final int back = 0x7f060001;
		public static final int blur_bar = 0x7f06001e;
		public static final int blur_layout = 0x7f06001c;
		public static final int blur_seek_message = 0x7f06001d;
		public static final int bottom_bar = 0x7f060010;
		public static final int camera_capture = 0x7f06001a;
		public static final int camera_layout = 0x7f060019;
		public static final int camera_preview = 0x7f06000a;
		public static final int camera_undo = 0x7f06001b;
		public static final int details_layout = 0x7f060011;
		public static final int details_seperator = 0x7f060012;
		public static final int effect_blur = 0x7f060017;
		public static final int effect_gray = 0x7f060018;
		public static final int effect_stick_camera = 0x7f060016;
		public static final int effects_layout = 0x7f060015;
		public static final int floating_layout = 0x7f060022;
		public static final int front = 0x7f060002;
		public static final int goto_back = 0x7f06002b;
		public static final int goto_next = 0x7f06002c;
		public static final int gray_bar = 0x7f060021;
		public static final int gray_layout = 0x7f06001f;
		public static final int gray_seek_message = 0x7f060020;
		public static final int image_view_back = 0x7f06000e;
		public static final int image_view_draw = 0x7f06000f;
		public static final int image_view_move = 0x7f06000b;
		public static final int instrcutions_layout = 0x7f060013;
		public static final int layout_background = 0x7f060026;
		public static final int layout_foreground = 0x7f060025;
		public static final int loading_circle_part = 0x7f060027;
		public static final int loading_element_part = 0x7f060028;
		public static final int loading_text = 0x7f060029;
		public static final int move_view_back = 0x7f060009;
		public static final int move_view_layout = 0x7f060008;
		public static final int pager = 0x7f06002a;
		public static final int scibble_message = 0x7f060014;
		public static final int scribble_button = 0x7f060023;
		public static final int scribble_layout = 0x7f06000c;
		public static final int scribble_zoom = 0x7f060024;
		public static final int scribble_zoom_view = 0x7f06000d;
		public static final int tutorial_image = 0x7f06002d;
		public static final int tutorial_instruct = 0x7f06002e;
		public static final int welcome_android = 0x7f060004;
		public static final int welcome_layout = 0x7f060003;
		public static final int work_layout = 0x7f060007;
	}

	public static final class layout {
		public static final int activity_about = 0x7f030000;
		public static final int activity_main = 0x7f030001;
		public static final int dialog_color = 0x7f030002;
		public static final int dialog_loading = 0x7f030003;
		public static final int fragment_pager = 0x7f030004;
		public static final int fragment_pager_list = 0x7f030005;
	}

	public static final class menu {
		public static final int main = 0x7f0c0000;
	}

	public static final class string {
		public static final int about = 0x7f0a0024;
		public static final int action_add_background = 0x7f0a000f;
		public static final int action_add_cutout = 0x7f0a0009;
		public static final int action_discard = 0x7f0a000c;
		public static final int action_from_camera = 0x7f0a000e;
		public static final int action_from_gallery = 0x7f0a000d;
		public static final int action_load = 0x7f0a0015;
		public static final int action_pick_scribble = 0x7f0a0014;
		public static final int action_save = 0x7f0a0005;
		public static final int action_scribble_add = 0x7f0a0013;
		public static final int action_scribble_back = 0x7f0a0011;
		public static final int action_scribble_front = 0x7f0a0010;
		public static final int action_seek_blur = 0x7f0a000a;
		public static final int action_seek_gray = 0x7f0a000b;
		public static final int action_settings = 0x7f0a0004;
		public static final int action_v = 0x7f0a0006;
		public static final int action_zoom = 0x7f0a0012;
		public static final int app_about = 0x7f0a0001;
		public static final int app_name = 0x7f0a0000;
		public static final int app_settings = 0x7f0a0002;
		public static final int app_tutorial = 0x7f0a0003;
		public static final int back = 0x7f0a0007;
		public static final int color_dialog_background = 0x7f0a0023;
		public static final int color_dialog_foreground = 0x7f0a0022;
		public static final int color_dialog_header = 0x7f0a0021;
		public static final int effect_blur_string = 0x7f0a001d;
		public static final int effect_gray_string = 0x7f0a001e;
		public static final int effect_stick_camera_string = 0x7f0a001f;
		public static final int effect_stick_gallery_string = 0x7f0a0020;
		public static final int figtree = 0x7f0a0025;
		public static final int hello_world = 0x7f0a001c;
		public static final int loadingtype = 0x7f0a0016;
		public static final int next = 0x7f0a0008;
		public static final int pref_figtree = 0x7f0a0026;
		public static final int pref_levelset = 0x7f0a0027;
		public static final int savingtype = 0x7f0a0017;
		public static final int tutorial1_explain = 0x7f0a0028;
		public static final int tutorial2_explain = 0x7f0a0029;
		public static final int tutorial3_explain = 0x7f0a002a;
		public static final int tutorial4_explain = 0x7f0a002b;
		public static final int wait = 0x7f0a0018;
		public static final int waitalpha = 0x7f0a0019;
		public static final int waitblur = 0x7f0a001a;
		public static final int waitgray = 0x7f0a001b;
	}

	public static final class style {
		public static final int ActionBarTheme = 0x7f0b0002;
		public static final int AppBaseTheme = 0x7f0b0000;
		public static final int AppTheme = 0x7f0b0001;
		public static final int MyDialog = 0x7f0b0003;
		public static final int SeekBarAppTheme = 0x7f0b0004;
		public static final int _AppTheme = 0x7f0b0005;
	}

	public static final class styleable {
		public static final int CameraBridgeViewBase_camera_id = 1;
		public static final int CameraBridgeViewBase_show_fps = 0;
		public static final int[] CameraBridgeViewBase = {
			0x7f010000, 0x7f010001
		};
	}

	public static final class xml {
		public static final int pref = 0x7f050000;
	}
}
