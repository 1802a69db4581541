/*
 * Holds int identifiers for string entries, with blank finals assigned in the static block and
 * initialized compile-time constants alongside them. The two groups interleave to cover 0x7f120003
 * through 0x7f12001d once each, with two further constants at 0x7f120103 and 0x7f12010e.
 */
package app.resources;

public final class Strings {
	/**
	 * Blank finals cannot be used as switch labels. Reading one initializes this class, so the
	 * static block below has already run when the value is seen.
	 */
	public static final int abc_action_bar_up_description;
	public static final int abc_menu_alt_shortcut_label;
	public static final int abc_menu_ctrl_shortcut_label;
	public static final int abc_menu_delete_shortcut_label;
	public static final int abc_menu_enter_shortcut_label;
	public static final int abc_menu_function_shortcut_label;
	public static final int abc_menu_meta_shortcut_label;
	public static final int abc_menu_shift_shortcut_label;
	public static final int abc_menu_space_shortcut_label;
	public static final int abc_menu_sym_shortcut_label;
	public static final int abc_prepend_shortcut_label;
	public static final int abc_searchview_description_search;
	
	/**
	 * This is a compile-time constant, copied into readers when they compile.
	 * abc_action_bar_home_description at 0x7f120003 is the lowest value in this class.
	 */
	public static final int abc_action_bar_home_description = 0x7f120003;
	public static final int abc_action_menu_overflow_description = 0x7f120005;
	public static final int abc_action_mode_done = 0x7f120006;
	public static final int abc_activity_chooser_view_see_all = 0x7f120007;
	public static final int abc_activitychooserview_choose_application = 0x7f120008;
	public static final int abc_capital_off = 0x7f120009;
	public static final int abc_capital_on = 0x7f12000a;
	public static final int abc_search_hint = 0x7f120015;
	public static final int abc_searchview_description_clear = 0x7f120016;
	public static final int abc_searchview_description_query = 0x7f120017;
	public static final int abc_searchview_description_submit = 0x7f120019;
	public static final int abc_searchview_description_voice = 0x7f12001a;
	public static final int abc_shareactionprovider_share_with = 0x7f12001b;
	public static final int abc_shareactionprovider_share_with_application = 0x7f12001c;
	public static final int abc_toolbar_collapse_description = 0x7f12001d;
	public static final int search_menu_title = 0x7f120103;
	public static final int status_bar_notification_info_overflow = 0x7f12010e;
	
	static {
		abc_action_bar_up_description = 0x7f120004;
		// The ten shortcut labels take consecutive values from 0x7f12000b to 0x7f120014, between
		// abc_capital_on at 0x7f12000a and abc_search_hint at 0x7f120015.
		abc_menu_alt_shortcut_label = 0x7f12000b;
		abc_menu_ctrl_shortcut_label = 0x7f12000c;
		abc_menu_delete_shortcut_label = 0x7f12000d;
		abc_menu_enter_shortcut_label = 0x7f12000e;
		abc_menu_function_shortcut_label = 0x7f12000f;
		abc_menu_meta_shortcut_label = 0x7f120010;
		abc_menu_shift_shortcut_label = 0x7f120011;
		abc_menu_space_shortcut_label = 0x7f120012;
		abc_menu_sym_shortcut_label = 0x7f120013;
		abc_prepend_shortcut_label = 0x7f120014;
		// 0x7f120018 falls between abc_searchview_description_query at 0x7f120017 and
		// abc_searchview_description_submit at 0x7f120019.
		abc_searchview_description_search = 0x7f120018;
	}
}
