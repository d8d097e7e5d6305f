package com.meizu.common;

public final class R {

    public static final class color {
        public static final int down_load_dot_color_dark=0x7f11007d;
        public static final int down_load_text_color_dark = 0x7f11007f;
        public static final int background_color=0x7f11004d;
        public static final int list_hovered_background=0x7f1100a1;
        public static final int mz_action_menu_textcolor_disabled = 0x7f110133;

        public static final int mz_list_link_text_color = 0x7f1101f1;

        public static final int mz_primary_text_light = 0x7f1101f5;
        public static final int mz_text_view_color_black = 0x7f1101f9;
        public static final int mz_theme_color_default = 0x7f110186;
        public static final int mz_theme_color_default_dark = 0x7f110187;
        public static final int mz_search_button_color = 0x7f1101f6;
        public static final int mz_search_button_text_color = 0x7f110172;
        public static final int mz_button_text_color_default = 0x7f1101ee;
        public static final int mc_action_menu_view_normal=0x7f1100ae;
        public static final int mc_action_menu_view_pressed=0x7f1100af;
        public static final int mc_label_text_view_default_text_color=0x7f1100e3;
        public static final int mc_label_text_view_default_background_color=0x7f1100e2;
        public static final int mc_chooser_text_color_unselected_disable=0x7f1100b5;
        public static final int mc_chooser_text_color_selected = 0x7f1100b3;
        public static final int mc_chooser_text_color_unselected  = 0x7f1100b4;
        public static final int mc_tip_color=0x7f110104;
        public static final int mc_fastscroll_letter_text_color=0x7f1100dd;
        public static final int mz_secondary_text_color_light=0x7f110174;
        public static final int mz_white_action_bar_textcolor=0x7f1101fc;
        public static final int mc_round_colorfulbg_color=0x7f1100f4;
        public static final int mc_fastscroll_letter_overlay_text_color=0x7f1100dc;
        public static final int mc_fastscroll_letter_background_color=0x7f1100db;
        public static final int down_load_text_color=0x7f11007e;
        public static final int down_load_dot_color=0x7f11007c;
        public static final int mc_btn_be_added_text_color=0x7f1100b1;
        public static final int mc_btn_normal_text_color=0x7f1100b2;
        public static final int mc_titlebar_background = 0x7f110105;
        public static final int mc_smartbar_background = 0x7f1100fd;
        public static final int mc_smartbar_divider = 0x7f1100fe;
        public static final int mc_galleryflow_album_foreground = 0x7f1100de;
        public static final int mc_galleryflow_album_title_color = 0x7f1100df;
        public static final int mc_galleryflow_album_title_shadow_color = 0x7f1100e0;
        public static final int mc_slide_notice_success_begin_color = 0x7f1100fb;
        public static final int mc_slide_notice_success_end_color = 0x7f1100fc;
        public static final int mc_slide_notice_failure_begin_color = 0x7f1100f9;
        public static final int mc_slide_notice_failure_end_color = 0x7f1100fa;
        public static final int mc_cir_progress_button_blank = 0x7f1100b6;
        public static final int mc_cir_progress_button_grey = 0x7f1100b9;
        public static final int mc_cir_progress_button_blue = 0x7f1100b7;
        public static final int mc_cir_progress_button_green = 0x7f1100b8;
        public static final int mc_cir_progress_button_red = 0x7f1100ba;
        public static final int mc_cir_progress_button_white = 0x7f1100bb;
        public static final int mc_badge_text_shadow_color = 0x7f1100b0;
        public static final int mc_text_color_black_alpha_40 = 0x7f110103;
        public static final int mc_content_toast_text_color_normal = 0x7f1100bd;
        public static final int mc_content_toast_text_color_error = 0x7f1100bc;
        public static final int mc_enhance_seekbar_circle_color = 0x7f1100d1;
        public static final int mc_enhance_seekbar_text_color = 0x7f1100d2;
        public static final int mc_enhance_stroke_blue = 0x7f1100d3;
        public static final int mz_action_bar_subtitle_color = 0x7f110130;
        public static final int mz_action_bar_search_text_color_hint=0x7f11012d;
        public static final int mz_stretch_search_textview_textcolor=0x7f110179;
        public static final int mz_search_button_pressed_color=0x7f110171;
        public static final int mz_action_bar_right_text_color=0x7f11012b;
        public static final int mz_action_bar_title_color=0x7f110132;
        public static final int mz_search_edit_text_light=0x7f110173;
        public static final int mz_action_menu_textcolor=0x7f1101e2;
        public static final int mc_image_view_shadow=0x7f1100e1;

        public static final int mz_picker_unselected_color=0x7f11016b;
        public static final int mc_picker_unselected_color_two=0x7f1100f3;
        public static final int mc_picker_unselected_color_one=0x7f1100f2;
        public static final int mz_picker_selected_color=0x7f110169;
        public static final int mc_picker_text_color=0x7f1100f0;

        public static final int mc_custom_date_picker_week_color=0x7f1100c9;
        public static final int mc_custom_date_picker_selected_tab_color=0x7f1100c6;
        public static final int mc_custom_date_picker_select_date_bg=0x7f1100c3;
        public static final int mc_custom_date_picker_selected_lunar_color=0x7f1100c5;
        public static final int mc_custom_date_picker_lunar_color=0x7f1100c2;
        public static final int mc_custom_date_picker_gregorian_text_normal=0x7f1100c1;
        public static final int mc_custom_date_picker_gregorian_text_disabled=0x7f1100c0;
        public static final int mc_custom_date_picker_event_remind_color=0x7f1100bf;
        public static final int mc_custom_date_picker_divider_color=0x7f1100be;
        public static final int mc_custom_date_picker_selected_gregorian_color=0x7f1100c4;
        public static final int mc_custom_date_picker_unselected_color=0x7f1100c7;
        public static final int mz_button_corner_text_color_default=0x7f1101ea;
        public static final int mz_button_corner_stroke_text_color_default=0x7f1101e9;

        public static final int mz_secondary_text_light=0x7f1101f8;

        public static final int mz_theme_color_level2_default = 0x7f11018a;
        public static final int mz_white_action_bar_textcolor_disabled = 0x7f110197;

        public static final int mz_action_bar_search_text_color_white =  0x7f11012f;

        public static final int mz_white_action_bar_textcolor_normal = 0x7f110198;


        public static final int mc_default_theme_color = 0x7f1100ca;
        public static final int mc_drawerscaledrawable_default_color = 0x7f1100cb;
        public static final int mc_empty_view_only_title_color = 0x7f1100ce;
        public static final int mc_empty_view_color_light = 0x7f1100cd;
        public static final int mc_empty_view_toast_title_color = 0x7f1100cf;
        public static final int mc_empty_view_toast_title_color_dark = 0x7f1100d0;
        public static final int mc_fast_scroll_letter_color_one=0x7f1100d6;
        public static final int mc_fast_scroll_letter_color_two=0x7f1100da;
        public static final int mc_fast_scroll_letter_color_three=0x7f1100d9;
        public static final int mc_fast_scroll_letter_color_four=0x7f1100d5;
        public static final int mc_fast_scroll_letter_color_five=0x7f1100d4;
        public static final int mc_fast_scroll_letter_color_six=0x7f1100d8;
        public static final int mc_fast_scroll_letter_color_seven=0x7f1100d7;

        public static final int mz_action_menu_textcolor_normal = 0x7f110134;

        public static final int mz_action_bar_search_text_color_hint_white =0x7f11012e;


        public static final int mz_button_positive_text_default = 0x7f1101eb;
        public static final int mz_button_positive_text_default_dark = 0x7f1101ec;

        public static final int mz_dialog_checked_text = 0x7f1101f0;

        public static final int mz_theme_color_level1_default = 0x7f110189;

        public static final int mc_custom_date_picker_unselected_tab_color=0x7f1100c8;

        public static final int mz_list_link_text_color_normal = 0x7f110163;
        public static final int mz_list_link_text_color_disabled = 0x7f110162;

        public static final int mz_theme_color_level10_default = 0x7f110188;

        public static final int mz_theme_color_level9_default = 0x7f110191;

        public static final int mz_theme_color_level8_default =0x7f110190;

        public static final int mz_theme_color_level7_default = 0x7f11018f;
        public static final int mz_theme_color_level6_default = 0x7f11018e;
        public static final int mz_theme_color_level5_default = 0x7f11018d;
        public static final int mz_theme_color_level4_default = 0x7f11018c;
        public static final int mz_theme_color_level3_default = 0x7f11018b;

        public static final int mz_background_dark =0x7f110143;

        public static final int mz_titlebar_background_divide_color = 0x7f110192;
        public static final int mz_titlebar_background_white = 0x7f110193;
        public static final int mz_titlebar_tab_divide_color = 0x7f110194;

        public static final int mz_dark_background_color_dark = 0x7f110153;
        public static final int mz_dark_background_divide_color = 0x7f110154;

        public static final int mc_loading_alert_bg_color=0x7f1100e4;
        public static final int mc_loading_view_background_dark=0x7f1100e5;
        public static final int mc_loading_view_background_light=0x7f1100e6;
        public static final int mc_loading_view_text_dark=0x7f1100e7;
        public static final int mc_loading_view_text_light=0x7f1100e8;

        public static final int mc_native_date_picker_day_after_color=0x7f1100e9;
        public static final int mc_native_date_picker_month_day_color=0x7f1100ea;
        public static final int mc_native_date_picker_select_date_color=0x7f1100eb;
        public static final int mc_native_date_picker_show_lunar_color=0x7f1100ec;
        public static final int mc_switch_track_on_enabled_color=0x7f110102;
        public static final int mc_switch_track_on_disabled_color=0x7f110101;
        public static final int mc_switch_track_off_enabled_color=0x7f110100;
        public static final int mc_switch_track_off_disabled_color=0x7f1100ff;

        public static final int mc_empty_view_color_dark = 0x7f1100cc;

        public static final int mz_background_light=0x7f110144;
        public static final int mz_transparent=0x7f110196;

        public static final int mz_hint_foreground_light=0x7f11015d;
        public static final int mz_hint_text_color_light=0x7f11015e;
        public static final int mz_bright_foreground_light=0x7f110146;
        public static final int mz_bright_foreground_disabled_light=0x7f110145;
        public static final int mz_dim_foreground_light=0x7f110156;
        public static final int mz_dim_foreground_disabled_light=0x7f110155;
        public static final int transparent=0x7f1101b9;
        public static final int secondary_text_default_material_light=0x7f1101b1;

        public static final int mz_picker_text_color=0x7f11016a;
        public static final int white=0x7f1101bd;
        public static final int progress_color_black=0x7f1101a7;
        public static final int progress_normal_color=0x7f1101a8;
        public static final int progress_solid_color=0x7f1101a9;


        public static final int mc_pager_indicator_fill_color=0x7f1100ed;
        public static final int mc_pager_indicator_highlight_color=0x7f1100ee;
        public static final int mc_selection_button_text_color=0x7f1100f8;
        public static final int mz_cir_btn_color_disable=0x7f11014a;
        public static final int mz_actionbar_progress_primary=0x7f110135;
        public static final int mz_btn_dialog_alert_pressed=0x7f110148;
        public static final int mz_btn_dialog_alert_long_pressed=0x7f110147;

        public static final int mz_dark_action_bar_textcolor_normal=0x7f110151;
        public static final int mz_dark_action_bar_title_textcolor=0x7f110152;
        public static final int mz_dark_action_bar_textcolor_disabled=0x7f110150;
        public static final int mz_dark_action_bar_tab_select_textcolor=0x7f11014f;

        public static final int mz_translucent=0x7f110195;
        public static final int mz_list_comment_right_text_color_red=0x7f110160;
        public static final int mz_list_comment_right_text_color_grey=0x7f11015f;

        public static final int mz_alert_showat_bottom_blue = 0x7f110138;

        public static final int mz_alert_showat_bottom_red = 0x7f110139;

        public static final int mc_picker_selected_color=0x7f1100ef;
        public static final int mc_picker_unselected_color=0x7f1100f1;
        public static final int mc_search_button_color=0x7f1100f5;
        public static final int mc_search_edit_hint_textcolor=0x7f1100f6;
        public static final int mc_search_edit_textcolor=0x7f1100f7;
        public static final int mz_alert_dialog_edittext_highlighted_color=0x7f110136;
        public static final int mz_alert_dialog_edittext_text_color=0x7f110137;
        public static final int mz_buttonbar_color=0x7f110149;
        public static final int mz_circle_progressbar_color_blue=0x7f11014b;
        public static final int mz_circle_progressbar_color_white=0x7f11014c;
        public static final int mz_circle_progressbar_rim_color_blue=0x7f11014d;
        public static final int mz_circle_progressbar_rim_color_white=0x7f11014e;
        public static final int mz_edge_effect_color=0x7f110157;
        public static final int mz_edittext_preference_hint_text_color=0x7f110158;
        public static final int mz_foreground_hight_light=0x7f110159;
        public static final int mz_highlighted_text_dark=0x7f11015a;
        public static final int mz_highlighted_text_light=0x7f11015b;
        public static final int mz_list_item_background_dark_color=0x7f110161;
        public static final int mz_list_text_color=0x7f110164;
        public static final int mz_list_text_color_alpha_4=0x7f110165;
        public static final int mz_list_text_color_alpha_50=0x7f110166;
        public static final int mz_list_text_color_dark_alpha_20=0x7f110167;
        public static final int mz_list_text_color_dark_alpha_60=0x7f110168;
        public static final int mz_popup_checked_text_color=0x7f1101f2;
        public static final int mz_popup_text_light=0x7f11016c;
        public static final int mz_popup_text_light_dark=0x7f11016d;
        public static final int mz_popup_text_light_disabled=0x7f11016e;
        public static final int mz_popup_text_light_disabled_dark=0x7f11016f;
        public static final int mz_search_button_boder_color=0x7f110170;
        public static final int mz_selection_button_text_color=0x7f110175;
        public static final int mz_slidingmenu_background_light=0x7f110176;
        public static final int mz_slidingmenu_item_activated=0x7f110177;
        public static final int mz_staic_hint_text_color_light=0x7f110178;
        public static final int mz_text_view_color_black_alpha_40=0x7f11017b;

    }
    public static final class bool {
        public static final int isTablet =0x7f0f0003;

    }
}
