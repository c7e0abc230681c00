/*
 * Groups integer resource identifiers into three nested holder classes: one for string resources,
 * one for layouts and one for view ids. The rest of the support package can then refer to them by
 * name. Every member is a public static final int set from a literal, which makes it a
 * compile-time constant. javac copies such a value into each class that reads it, so a changed
 * value only takes effect in classes that are recompiled. The constants can also serve as case
 * labels in a switch. None of the classes holds anything but these values.
 */
package com.seldedex.android.support;

/**
 * The outer class only namespaces StringIds, LayoutIds and ViewIds and declares no members of its
 * own. Callers reach the constants as ResourceIds.StringIds.app_name, ResourceIds.ViewIds.title
 * and so on.
 */
public final class ResourceIds {

    /**
     * String resource IDs
     *
     */
    public static final class StringIds {
        /**
         * The abc_ entries from here through abc_toolbar_collapse_description take consecutive
         * values. They run from 2131165184 up to 2131165200, each one above the previous, and form
         * the lowest run in this class.
         */
        public static final int abc_action_bar_home_description = 2131165184;
        public static final int abc_action_bar_home_description_format = 2131165185;
        public static final int abc_action_bar_home_subtitle_description_format = 2131165186;
        public static final int abc_action_bar_up_description = 2131165187;
        public static final int abc_action_menu_overflow_description = 2131165188;
        public static final int abc_action_mode_done = 2131165189;
        public static final int abc_activity_chooser_view_see_all = 2131165190;
        public static final int abc_activitychooserview_choose_application = 2131165191;
        public static final int abc_search_hint = 2131165192;
        public static final int abc_searchview_description_clear = 2131165193;
        public static final int abc_searchview_description_query = 2131165194;
        public static final int abc_searchview_description_search = 2131165195;
        public static final int abc_searchview_description_submit = 2131165196;
        public static final int abc_searchview_description_voice = 2131165197;
        public static final int abc_shareactionprovider_share_with = 2131165198;
        public static final int abc_shareactionprovider_share_with_application = 2131165199;
        public static final int abc_toolbar_collapse_description = 2131165200;
        /**
         * Past the abc_ run, listing order no longer follows value. Members are sorted by name:
         * app_name is 2131165318, appbar_scrolling_view_behavior below it is 2131165458, and
         * cancel drops back to 2131165325. Reordering or inserting a member here has no effect on
         * any value.
         */
        public static final int app_name = 2131165318;
        public static final int appbar_scrolling_view_behavior = 2131165458;
        public static final int cancel = 2131165325;
        /**
         * download_failed, downloading_file and downloading_update take the consecutive values
         * 2131165474 to 2131165476.
         */
        public static final int download_failed = 2131165474;
        public static final int downloading_file = 2131165475;
        public static final int downloading_update = 2131165476;
        /**
         * no_internet_message and no_internet_title are a consecutive pair, 2131165491 and
         * 2131165492.
         */
        public static final int no_internet_message = 2131165491;
        public static final int no_internet_title = 2131165492;
        /**
         * Although listed near the end by name, status_bar_notification_info_overflow has
         * 2131165229. That is lower than every other value here outside the leading abc_ run.
         */
        public static final int status_bar_notification_info_overflow = 2131165229;
        public static final int try_again = 2131165520;
        /**
         * update_notification_message, update_notification_title and update_success run
         * consecutively from 2131165522 to 2131165524. These are the highest string values in this
         * class.
         */
        public static final int update_notification_message = 2131165522;
        public static final int update_notification_title = 2131165523;
        public static final int update_success = 2131165524;
    }

    /**
     * Layout resource IDs
     *
     */
    public static final class LayoutIds {
        /**
         * The abc_ layouts from here through abc_select_dialog_material are twenty-four
         * consecutive values, 2130903040 to 2130903063. As with strings, members are listed by
         * name rather than by value.
         */
        public static final int abc_action_bar_title_item = 2130903040;
        public static final int abc_action_bar_up_container = 2130903041;
        public static final int abc_action_bar_view_list_nav_layout = 2130903042;
        public static final int abc_action_menu_item_layout = 2130903043;
        public static final int abc_action_menu_layout = 2130903044;
        public static final int abc_action_mode_bar = 2130903045;
        public static final int abc_action_mode_close_item_material = 2130903046;
        public static final int abc_activity_chooser_view = 2130903047;
        public static final int abc_activity_chooser_view_list_item = 2130903048;
        public static final int abc_alert_dialog_material = 2130903049;
        public static final int abc_dialog_title_material = 2130903050;
        public static final int abc_expanded_menu_layout = 2130903051;
        public static final int abc_list_menu_item_checkbox = 2130903052;
        public static final int abc_list_menu_item_icon = 2130903053;
        public static final int abc_list_menu_item_layout = 2130903054;
        public static final int abc_list_menu_item_radio = 2130903055;
        public static final int abc_popup_menu_item_layout = 2130903056;
        public static final int abc_screen_content_include = 2130903057;
        public static final int abc_screen_simple = 2130903058;
        public static final int abc_screen_simple_overlay_action_mode = 2130903059;
        public static final int abc_screen_toolbar = 2130903060;
        public static final int abc_search_dropdown_item_icons_2line = 2130903061;
        public static final int abc_search_view = 2130903062;
        public static final int abc_select_dialog_material = 2130903063;
        /**
         * The nine design_ layouts take the consecutive values 2130903089 through 2130903097, with
         * a gap between them and the abc_ run above.
         */
        public static final int design_layout_snackbar = 2130903089;
        public static final int design_layout_snackbar_include = 2130903090;
        public static final int design_layout_tab_icon = 2130903091;
        public static final int design_layout_tab_text = 2130903092;
        public static final int design_navigation_item = 2130903093;
        public static final int design_navigation_item_header = 2130903094;
        public static final int design_navigation_item_separator = 2130903095;
        public static final int design_navigation_item_subheader = 2130903096;
        public static final int design_navigation_menu = 2130903097;
        /**
         * The eight notification_ layouts run consecutively from 2130903120 to 2130903127.
         */
        public static final int notification_media_action = 2130903120;
        public static final int notification_media_cancel_action = 2130903121;
        public static final int notification_template_big_media = 2130903122;
        public static final int notification_template_big_media_narrow = 2130903123;
        public static final int notification_template_lines = 2130903124;
        public static final int notification_template_media = 2130903125;
        public static final int notification_template_part_chronometer = 2130903126;
        public static final int notification_template_part_time = 2130903127;
        /**
         * The three select_dialog_ layouts run from 2130903144 to 2130903146.
         * support_simple_spinner_dropdown_item and update_layout follow on their own, and
         * update_layout's 2130903170 is the highest layout value here.
         */
        public static final int select_dialog_item_material = 2130903144;
        public static final int select_dialog_multichoice_material = 2130903145;
        public static final int select_dialog_singlechoice_material = 2130903146;
        public static final int support_simple_spinner_dropdown_item = 2130903159;
        public static final int update_layout = 2130903170;
    }

    /**
     * View IDs
     *
     */
    public static final class ViewIds {

        /**
         * View ids are written as hexadecimal literals, unlike the decimal literals in the two
         * classes above; the compiled int is the same either way. accept_btn has 0x7f0e01a2, the
         * highest value in this class. Together with dismiss_btn and the four page_ entries it
         * forms a consecutive run from 0x7f0e019d up.
         */
        public static final int accept_btn = 0x7f0e01a2;
        public static final int action0 = 0x7f0e0124;
        public static final int action_bar = 0x7f0e0061;
        /**
         * action_bar_activity_content has 0x7f0e0000, the lowest view value. action_bar_spinner,
         * action_menu_divider and action_menu_presenter follow it at 0x7f0e0001 to 0x7f0e0003,
         * even though they are not adjacent by name.
         */
        public static final int action_bar_activity_content = 0x7f0e0000;
        public static final int action_bar_container = 0x7f0e0060;
        public static final int action_bar_root = 0x7f0e005c;
        public static final int action_bar_spinner = 0x7f0e0001;
        public static final int action_bar_subtitle = 0x7f0e0045;
        public static final int action_bar_title = 0x7f0e0044;
        public static final int action_context_bar = 0x7f0e0062;
        public static final int action_divider = 0x7f0e0128;
        public static final int action_menu_divider = 0x7f0e0002;
        public static final int action_menu_presenter = 0x7f0e0003;
        public static final int action_mode_bar = 0x7f0e005e;
        public static final int action_mode_bar_stub = 0x7f0e005d;
        public static final int action_mode_close_button = 0x7f0e0046;
        public static final int activity_chooser_view_content = 0x7f0e0047;
        public static final int alertTitle = 0x7f0e0051;
        public static final int always = 0x7f0e003c;
        public static final int beginning = 0x7f0e0038;
        public static final int bottom = 0x7f0e0024;
        public static final int buttonPanel = 0x7f0e0057;
        public static final int cancel_action = 0x7f0e0125;
        public static final int center = 0x7f0e0025;
        public static final int center_horizontal = 0x7f0e0026;
        public static final int center_vertical = 0x7f0e0027;
        public static final int checkbox = 0x7f0e0059;
        public static final int chronometer = 0x7f0e012b;
        public static final int clip_horizontal = 0x7f0e0033;
        public static final int clip_vertical = 0x7f0e0034;
        public static final int collapseActionView = 0x7f0e003d;
        public static final int contentPanel = 0x7f0e0052;
        public static final int custom = 0x7f0e0056;
        public static final int customPanel = 0x7f0e0055;
        public static final int decor_content_parent = 0x7f0e005f;
        public static final int default_activity_button = 0x7f0e004a;
        public static final int disableHome = 0x7f0e0017;
        public static final int dismiss_btn = 0x7f0e01a1;
        public static final int edit_query = 0x7f0e0063;
        public static final int end = 0x7f0e0028;
        public static final int end_padder = 0x7f0e0130;
        public static final int enterAlways = 0x7f0e001e;
        public static final int enterAlwaysCollapsed = 0x7f0e001f;
        public static final int exitUntilCollapsed = 0x7f0e0020;
        public static final int expand_activities_button = 0x7f0e0048;
        public static final int expanded_menu = 0x7f0e0058;
        public static final int fill = 0x7f0e0035;
        public static final int fill_horizontal = 0x7f0e0036;
        public static final int fill_vertical = 0x7f0e0029;
        public static final int fixed = 0x7f0e0041;
        public static final int home = 0x7f0e000c;
        public static final int homeAsUp = 0x7f0e0018;
        public static final int icon = 0x7f0e004c;
        public static final int ifRoom = 0x7f0e003e;
        public static final int image = 0x7f0e0049;
        public static final int info = 0x7f0e012f;
        public static final int left = 0x7f0e002a;
        public static final int line1 = 0x7f0e0129;
        public static final int line3 = 0x7f0e012d;
        public static final int listMode = 0x7f0e0014;
        public static final int list_item = 0x7f0e004b;
        public static final int media_actions = 0x7f0e0127;
        public static final int middle = 0x7f0e0039;
        public static final int mini = 0x7f0e0037;
        public static final int multiply = 0x7f0e002e;
        public static final int never = 0x7f0e003f;
        public static final int none = 0x7f0e0019;
        public static final int normal = 0x7f0e0015;
        /**
         * page_title, page_image, page_subtitle and page_message hold 0x7f0e019d to 0x7f0e01a0 in
         * that order. That order differs from the alphabetical listing, so the values cannot be
         * inferred from position.
         */
        public static final int page_image = 0x7f0e019e;
        public static final int page_message = 0x7f0e01a0;
        public static final int page_subtitle = 0x7f0e019f;
        public static final int page_title = 0x7f0e019d;
        public static final int parallax = 0x7f0e0022;
        public static final int parentPanel = 0x7f0e004e;
        public static final int pin = 0x7f0e0023;
        public static final int progress_circular = 0x7f0e000f;
        public static final int progress_horizontal = 0x7f0e0010;
        public static final int radio = 0x7f0e005b;
        public static final int right = 0x7f0e002b;
        public static final int screen = 0x7f0e002f;
        public static final int scroll = 0x7f0e0021;
        public static final int scrollView = 0x7f0e0053;
        public static final int scrollable = 0x7f0e0042;
        public static final int search_badge = 0x7f0e0065;
        public static final int search_bar = 0x7f0e0064;
        public static final int search_button = 0x7f0e0066;
        public static final int search_close_btn = 0x7f0e006b;
        public static final int search_edit_frame = 0x7f0e0067;
        public static final int search_go_btn = 0x7f0e006d;
        public static final int search_mag_icon = 0x7f0e0068;
        public static final int search_plate = 0x7f0e0069;
        public static final int search_src_text = 0x7f0e006a;
        public static final int search_voice_btn = 0x7f0e006e;
        public static final int select_dialog_listview = 0x7f0e006f;
        public static final int shortcut = 0x7f0e005a;
        public static final int showCustom = 0x7f0e001a;
        public static final int showHome = 0x7f0e001b;
        public static final int showTitle = 0x7f0e001c;
        public static final int snackbar_action = 0x7f0e00d3;
        public static final int snackbar_text = 0x7f0e00d2;
        public static final int split_action_bar = 0x7f0e0011;
        public static final int src_atop = 0x7f0e0030;
        public static final int src_in = 0x7f0e0031;
        public static final int src_over = 0x7f0e0032;
        public static final int start = 0x7f0e002c;
        public static final int status_bar_latest_event_content = 0x7f0e0126;
        public static final int submit_area = 0x7f0e006c;
        public static final int tabMode = 0x7f0e0016;
        public static final int text = 0x7f0e012e;
        public static final int text2 = 0x7f0e012c;
        public static final int textSpacerNoButtons = 0x7f0e0054;
        public static final int time = 0x7f0e012a;
        public static final int title = 0x7f0e004d;
        public static final int title_template = 0x7f0e0050;
        public static final int top = 0x7f0e002d;
        public static final int topPanel = 0x7f0e004f;
        public static final int up = 0x7f0e0012;
        public static final int useLogo = 0x7f0e001d;
        public static final int view_offset_helper = 0x7f0e0013;
        public static final int withText = 0x7f0e0040;
        public static final int wrap_content = 0x7f0e0043;

    }
}
