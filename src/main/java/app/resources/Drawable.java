/*
 * Maps names to fixed int identifiers for drawable entries; other code reads the fields, and
 * nothing here computes or changes a value after class initialization. The fields come in two
 * kinds that differ in when their value is bound: blank finals filled in by the static block, and
 * constants given in their declarations. Both kinds share one numbering. Merged by value, they
 * cover 0x7f080010 through 0x7f080065 with each number used once, then sparser runs up to
 * 0x7f08014c.
 */
package app.resources;

/**
 * Declared final, so it cannot be subclassed; it has only the implicit constructor and no instance
 * fields, so an instance carries nothing.
 */
public final class Drawable {
	/**
	 * The blank finals from here through abc_textfield_search_material are not constant variables.
	 * Each read goes to this class at runtime and first triggers its static initialization. They
	 * cannot serve as switch case labels or annotation element values, because both require
	 * compile-time constants.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha;
	public static final int abc_btn_borderless_material;
	public static final int abc_btn_check_material;
	public static final int abc_btn_check_material_anim;
	public static final int abc_btn_colored_material;
	public static final int abc_btn_default_mtrl_shape;
	public static final int abc_btn_radio_material;
	public static final int abc_btn_radio_material_anim;
	public static final int abc_cab_background_internal_bg;
	public static final int abc_cab_background_top_material;
	public static final int abc_cab_background_top_mtrl_alpha;
	public static final int abc_dialog_material_background;
	public static final int abc_edit_text_material;
	public static final int abc_ic_ab_back_material;
	public static final int abc_ic_commit_search_api_mtrl_alpha;
	public static final int abc_ic_menu_copy_mtrl_am_alpha;
	public static final int abc_ic_menu_cut_mtrl_alpha;
	public static final int abc_ic_menu_paste_mtrl_am_alpha;
	public static final int abc_ic_menu_selectall_mtrl_alpha;
	public static final int abc_ic_menu_share_mtrl_alpha;
	public static final int abc_list_divider_mtrl_alpha;
	/**
	 * Within this block, names run alphabetically and values rise with them. For example,
	 * abc_list_divider_mtrl_alpha at 0x7f08003b is followed by abc_menu_hardkey_panel_mtrl_mult at
	 * 0x7f080046, and the numbers between are taken by initialized constants further down,
	 * abc_list_focused_holo at 0x7f08003c through abc_list_selector_holo_light at 0x7f080045.
	 */
	public static final int abc_menu_hardkey_panel_mtrl_mult;
	public static final int abc_popup_background_mtrl_mult;
	public static final int abc_ratingbar_indicator_material;
	public static final int abc_ratingbar_material;
	public static final int abc_ratingbar_small_material;
	public static final int abc_seekbar_thumb_material;
	public static final int abc_seekbar_tick_mark_material;
	public static final int abc_seekbar_track_material;
	public static final int abc_spinner_mtrl_am_alpha;
	public static final int abc_spinner_textfield_background_material;
	public static final int abc_switch_thumb_material;
	public static final int abc_switch_track_mtrl_alpha;
	public static final int abc_tab_indicator_material;
	public static final int abc_text_cursor_material;
	public static final int abc_text_select_handle_left_mtrl_dark;
	public static final int abc_text_select_handle_left_mtrl_light;
	public static final int abc_text_select_handle_middle_mtrl_dark;
	public static final int abc_text_select_handle_middle_mtrl_light;
	public static final int abc_text_select_handle_right_mtrl_dark;
	public static final int abc_text_select_handle_right_mtrl_light;
	public static final int abc_textfield_activated_mtrl_alpha;
	public static final int abc_textfield_default_mtrl_alpha;
	public static final int abc_textfield_search_activated_mtrl_alpha;
	public static final int abc_textfield_search_default_mtrl_alpha;
	public static final int abc_textfield_search_material;
	
	/**
	 * Fields from here to tooltip_frame_light are constant variables. A class that reads one
	 * stores the number itself when compiled, so changing a value here leaves already compiled
	 * readers on the old number until they are recompiled. Reading such a field does not
	 * initialize this class.
	 */
	public static final int abc_action_bar_item_background_material = 0x7f080011;
	/**
	 * The numbered frames take consecutive values, _000 at 0x7f080015 and _015 at 0x7f080016, and
	 * sit between abc_btn_check_material_anim at 0x7f080014 and abc_btn_colored_material at
	 * 0x7f080017 from the blank-final block.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080015;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080016;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08001b;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08001c;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08001d;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08001e;
	public static final int abc_control_background_material = 0x7f080022;
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080026;
	public static final int abc_ic_clear_material = 0x7f080027;
	public static final int abc_ic_go_search_api_material = 0x7f080029;
	public static final int abc_ic_menu_overflow_material = 0x7f08002c;
	public static final int abc_ic_search_api_material = 0x7f080030;
	/**
	 * The star icons in three sizes take six consecutive values, 0x7f080031 to 0x7f080036, with
	 * full stars first and then half stars.
	 */
	public static final int abc_ic_star_black_16dp = 0x7f080031;
	public static final int abc_ic_star_black_36dp = 0x7f080032;
	public static final int abc_ic_star_black_48dp = 0x7f080033;
	public static final int abc_ic_star_half_black_16dp = 0x7f080034;
	public static final int abc_ic_star_half_black_36dp = 0x7f080035;
	public static final int abc_ic_star_half_black_48dp = 0x7f080036;
	public static final int abc_ic_voice_search_api_material = 0x7f080037;
	public static final int abc_item_background_holo_dark = 0x7f080038;
	public static final int abc_item_background_holo_light = 0x7f080039;
	public static final int abc_list_divider_material = 0x7f08003a;
	public static final int abc_list_focused_holo = 0x7f08003c;
	public static final int abc_list_longpressed_holo = 0x7f08003d;
	public static final int abc_list_pressed_holo_dark = 0x7f08003e;
	public static final int abc_list_pressed_holo_light = 0x7f08003f;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f080040;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f080041;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f080042;
	public static final int abc_list_selector_disabled_holo_light = 0x7f080043;
	public static final int abc_list_selector_holo_dark = 0x7f080044;
	public static final int abc_list_selector_holo_light = 0x7f080045;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08004b;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08004c;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08004d;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08004e;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f08004f;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f080058;
	public static final int abc_vector_test = 0x7f080065;
	/**
	 * After abc_vector_test at 0x7f080065, the values jump to 0x7f08009a; no field in this class
	 * holds a value in between. The checkbox and radio entries then run consecutively to
	 * 0x7f0800a1.
	 */
	public static final int btn_checkbox_checked_mtrl = 0x7f08009a;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08009b;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f08009c;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08009d;
	public static final int btn_radio_off_mtrl = 0x7f08009e;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08009f;
	public static final int btn_radio_on_mtrl = 0x7f0800a0;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800a1;
	/**
	 * The notification entries fill 0x7f08012f to 0x7f08013a consecutively, and the two tooltip
	 * frames follow at 0x7f08014b and 0x7f08014c.
	 */
	public static final int notification_action_background = 0x7f08012f;
	public static final int notification_bg = 0x7f080130;
	public static final int notification_bg_low = 0x7f080131;
	public static final int notification_bg_low_normal = 0x7f080132;
	public static final int notification_bg_low_pressed = 0x7f080133;
	public static final int notification_bg_normal = 0x7f080134;
	public static final int notification_bg_normal_pressed = 0x7f080135;
	public static final int notification_icon_background = 0x7f080136;
	public static final int notification_template_icon_bg = 0x7f080137;
	public static final int notification_template_icon_low_bg = 0x7f080138;
	public static final int notification_tile_bg = 0x7f080139;
	public static final int notify_panel_notification_icon_bg = 0x7f08013a;
	public static final int tooltip_frame_dark = 0x7f08014b;
	public static final int tooltip_frame_light = 0x7f08014c;
	
	static {
		// This block runs once, when the class is first initialized. Java requires each blank
		// final above to be assigned here exactly once, so adding or removing such a field without
		// its matching line here fails compilation. Assignments follow declaration order, with
		// values ascending from 0x7f080010 to 0x7f080064.
		abc_ab_share_pack_mtrl_alpha = 0x7f080010;
		abc_btn_borderless_material = 0x7f080012;
		abc_btn_check_material = 0x7f080013;
		abc_btn_check_material_anim = 0x7f080014;
		abc_btn_colored_material = 0x7f080017;
		abc_btn_default_mtrl_shape = 0x7f080018;
		abc_btn_radio_material = 0x7f080019;
		abc_btn_radio_material_anim = 0x7f08001a;
		abc_cab_background_internal_bg = 0x7f08001f;
		abc_cab_background_top_material = 0x7f080020;
		abc_cab_background_top_mtrl_alpha = 0x7f080021;
		abc_dialog_material_background = 0x7f080023;
		abc_edit_text_material = 0x7f080024;
		abc_ic_ab_back_material = 0x7f080025;
		abc_ic_commit_search_api_mtrl_alpha = 0x7f080028;
		abc_ic_menu_copy_mtrl_am_alpha = 0x7f08002a;
		abc_ic_menu_cut_mtrl_alpha = 0x7f08002b;
		abc_ic_menu_paste_mtrl_am_alpha = 0x7f08002d;
		abc_ic_menu_selectall_mtrl_alpha = 0x7f08002e;
		abc_ic_menu_share_mtrl_alpha = 0x7f08002f;
		// 0x7f08003b is one above abc_list_divider_material at 0x7f08003a, a field given its value
		// in its declaration, so the two kinds of field are numbered as one sequence.
		abc_list_divider_mtrl_alpha = 0x7f08003b;
		abc_menu_hardkey_panel_mtrl_mult = 0x7f080046;
		abc_popup_background_mtrl_mult = 0x7f080047;
		abc_ratingbar_indicator_material = 0x7f080048;
		abc_ratingbar_material = 0x7f080049;
		abc_ratingbar_small_material = 0x7f08004a;
		abc_seekbar_thumb_material = 0x7f080050;
		abc_seekbar_tick_mark_material = 0x7f080051;
		abc_seekbar_track_material = 0x7f080052;
		abc_spinner_mtrl_am_alpha = 0x7f080053;
		abc_spinner_textfield_background_material = 0x7f080054;
		abc_switch_thumb_material = 0x7f080055;
		abc_switch_track_mtrl_alpha = 0x7f080056;
		abc_tab_indicator_material = 0x7f080057;
		abc_text_cursor_material = 0x7f080059;
		abc_text_select_handle_left_mtrl_dark = 0x7f08005a;
		abc_text_select_handle_left_mtrl_light = 0x7f08005b;
		abc_text_select_handle_middle_mtrl_dark = 0x7f08005c;
		abc_text_select_handle_middle_mtrl_light = 0x7f08005d;
		abc_text_select_handle_right_mtrl_dark = 0x7f08005e;
		abc_text_select_handle_right_mtrl_light = 0x7f08005f;
		abc_textfield_activated_mtrl_alpha = 0x7f080060;
		abc_textfield_default_mtrl_alpha = 0x7f080061;
		abc_textfield_search_activated_mtrl_alpha = 0x7f080062;
		abc_textfield_search_default_mtrl_alpha = 0x7f080063;
		// This is the highest blank-final value, 0x7f080064, directly below abc_vector_test at
		// 0x7f080065, where the gap-free run ends.
		abc_textfield_search_material = 0x7f080064;
	}
}
