package com.obrirex.gotest100.iq;

/**
 * @hide
 */
public final class R {
    /** @hide */
    public static final class style {
        /** @hide */
        public static final int CustomTheme=0x7f080000;
    }
    /** @hide */
    public static final class string {
        /** @hide */
        public static final int about=0x7f07000e;
        /** @hide */
        public static final int ad_indicator=0x7f070038;
        /** @hide */
        public static final int answer_comments=0x7f070034;
        /** @hide */
        public static final int app_main_title_general=0x7f070008;
        /** @hide */
        public static final int app_name_full=0x7f070000;
        /** @hide */
        public static final int app_name_short=0x7f070001;
        /** @hide */
        public static final int app_secondary_title=0x7f070009;
        /** @hide */
        public static final int appwall=0x7f07000f;
        /** @hide */
        public static final int category_name_1=0x7f07003a;
        /** @hide */
        public static final int category_name_2=0x7f07003b;
        /** @hide */
        public static final int check_available_apps=0x7f07000c;
        /** @hide */
        public static final int choose_test_mode=0x7f07001a;
        /** @hide */
        public static final int click_grid_view_to_show_question=0x7f07002a;
        /** @hide */
        public static final int close_exam_comfirm=0x7f070017;
        /** @hide */
        public static final int correct_answer=0x7f070033;
        /** @hide */
        public static final int current_point=0x7f07003c;
        /** @hide */
        public static final int current_point_Insufficient=0x7f07003d;
        /** @hide */
        public static final int exam_has_been_saved=0x7f070019;
        /** @hide */
        public static final int exam_simulator_name=0x7f070039;
        /** @hide */
        public static final int help=0x7f07000d;
        /** @hide */
        public static final int paid=0x7f07003e;
        /** @hide */
        public static final int press_back_again_to_exit=0x7f070010;
        /** @hide */
        public static final int prompt_answers_checking=0x7f07001d;
        /** @hide */
        public static final int prompt_app_initializing=0x7f07001b;
        /** @hide */
        public static final int prompt_check_all_products_fail=0x7f070029;
        /** @hide */
        public static final int prompt_check_update_fail=0x7f070028;
        /** @hide */
        public static final int prompt_check_upgrade_package_failed=0x7f070025;
        /** @hide */
        public static final int prompt_checking_upgrade_package=0x7f070024;
        /** @hide */
        public static final int prompt_exam_already_first_quesiton=0x7f07001f;
        /** @hide */
        public static final int prompt_exam_already_last_quesiton=0x7f070020;
        /** @hide */
        public static final int prompt_exam_already_last_quesiton_and_submit=0x7f070021;
        /** @hide */
        public static final int prompt_exam_time_is_up=0x7f07001e;
        /** @hide */
        public static final int prompt_no_uncompleted_exam=0x7f070027;
        /** @hide */
        public static final int prompt_no_upgrade_package=0x7f070026;
        /** @hide */
        public static final int prompt_questions_loading=0x7f07001c;
        /** @hide */
        public static final int prompt_save_exam_status=0x7f070018;
        /** @hide */
        public static final int prompt_uncompleted_exam=0x7f070022;
        /** @hide */
        public static final int prompt_upgrade_confirm=0x7f070023;
        /** @hide */
        public static final int question_num_prompt=0x7f07002f;
        /** @hide */
        public static final int questions_are_not_completed=0x7f070015;
        /** @hide */
        public static final int rate=0x7f070031;
        /** @hide */
        public static final int rate_name_1=0x7f070002;
        /** @hide */
        public static final int rate_name_2=0x7f070003;
        /** @hide */
        public static final int rate_name_3=0x7f070004;
        /** @hide */
        public static final int rate_name_4=0x7f070005;
        /** @hide */
        public static final int rate_name_5=0x7f070006;
        /** @hide */
        public static final int rate_name_6=0x7f070007;
        /** @hide */
        public static final int resume_last_exam=0x7f07000b;
        /** @hide */
        public static final int score=0x7f070030;
        /** @hide */
        public static final int show_answer=0x7f070014;
        /** @hide */
        public static final int spent_point=0x7f07003f;
        /** @hide */
        public static final int submit=0x7f07002d;
        /** @hide */
        public static final int test_mode_exercise=0x7f07002b;
        /** @hide */
        public static final int test_mode_study=0x7f07002c;
        /** @hide */
        public static final int time=0x7f070032;
        /** @hide */
        public static final int time_is_not_up=0x7f070016;
        /** @hide */
        public static final int time_left=0x7f07002e;
        /** @hide */
        public static final int to_next_question=0x7f070012;
        /** @hide */
        public static final int to_prev_question=0x7f070011;
        /** @hide */
        public static final int to_results=0x7f070013;
        /** @hide */
        public static final int upgrade=0x7f07000a;
        /** @hide */
        public static final int upgrade_download_failed=0x7f070036;
        /** @hide */
        public static final int upgrade_download_ok=0x7f070037;
        /** @hide */
        public static final int upgrade_download_started=0x7f070035;
    }
    /** @hide */
    public static final class raw {
        /** @hide */
        public static final int help=0x7f040000;
        /** @hide */
        public static final int logo=0x7f040001;
        /** @hide */
        public static final int privdata=0x7f040002;
        /** @hide */
        public static final int statements=0x7f040003;
    }
    /** @hide */
    public static final class layout {
        /** @hide */
        public static final int about=0x7f030000;
        /** @hide */
        public static final int ad_block=0x7f030001;
        /** @hide */
        public static final int answer_item=0x7f030002;
        /** @hide */
        public static final int exam=0x7f030003;
        /** @hide */
        public static final int exam_questions=0x7f030004;
        /** @hide */
        public static final int exam_results=0x7f030005;
        /** @hide */
        public static final int exam_save_status=0x7f030006;
        /** @hide */
        public static final int help=0x7f030007;
        /** @hide */
        public static final int image_preview=0x7f030008;
        /** @hide */
        public static final int logo_block=0x7f030009;
        /** @hide */
        public static final int main=0x7f03000a;
        /** @hide */
        public static final int main_button=0x7f03000b;
        /** @hide */
        public static final int main_button_row_layout=0x7f03000c;
        /** @hide */
        public static final int tmp_exam=0x7f03000d;
        /** @hide */
        public static final int upgrade_notification=0x7f03000e;
    }
    /** @hide */
    public static final class id {
        /** @hide */
        public static final int ad_block=0x7f090003;
        /** @hide */
        public static final int ad_text=0x7f090004;
        /** @hide */
        public static final int answer=0x7f090007;
        /** @hide */
        public static final int answer_comments=0x7f090018;
        /** @hide */
        public static final int answer_comments_img=0x7f090019;
        /** @hide */
        public static final int answer_result=0x7f090016;
        /** @hide */
        public static final int app_icon=0x7f090034;
        /** @hide */
        public static final int btn_layout=0x7f090011;
        /** @hide */
        public static final int btn_left=0x7f09001a;
        /** @hide */
        public static final int btn_middle=0x7f09001b;
        /** @hide */
        public static final int btn_right=0x7f09001c;
        /** @hide */
        public static final int build_number=0x7f090001;
        /** @hide */
        public static final int button_group_layout=0x7f090032;
        /** @hide */
        public static final int contents_layout=0x7f09002e;
        /** @hide */
        public static final int correct_answer=0x7f090017;
        /** @hide */
        public static final int exam_general_prompt_layout=0x7f09000b;
        /** @hide */
        public static final int grid_view=0x7f090023;
        /** @hide */
        public static final int image_view=0x7f090027;
        /** @hide */
        public static final int layout_ad=0x7f090008;
        /** @hide */
        public static final int layout_group=0x7f09002f;
        /** @hide */
        public static final int logo=0x7f09002c;
        /** @hide */
        public static final int logo_block=0x7f09002b;
        /** @hide */
        public static final int message_view=0x7f090025;
        /** @hide */
        public static final int multi_answer_options_layout=0x7f090015;
        /** @hide */
        public static final int pkg_name=0x7f090035;
        /** @hide */
        public static final int progress=0x7f090036;
        /** @hide */
        public static final int progress_bar=0x7f090038;
        /** @hide */
        public static final int progress_bar_layout=0x7f090037;
        /** @hide */
        public static final int question_img=0x7f090013;
        /** @hide */
        public static final int question_num=0x7f090005;
        /** @hide */
        public static final int question_num_prompt=0x7f09000c;
        /** @hide */
        public static final int question_topic=0x7f090012;
        /** @hide */
        public static final int questions_layout=0x7f09000f;
        /** @hide */
        public static final int rate=0x7f090020;
        /** @hide */
        public static final int result=0x7f090006;
        /** @hide */
        public static final int results_layout=0x7f09001d;
        /** @hide */
        public static final int results_summary_layout=0x7f090033;
        /** @hide */
        public static final int save_exam_status_checkbox=0x7f090026;
        /** @hide */
        public static final int score=0x7f09001f;
        /** @hide */
        public static final int score_layout=0x7f09001e;
        /** @hide */
        public static final int scroll_view=0x7f090010;
        /** @hide */
        public static final int single_answer_options_layout=0x7f090014;
        /** @hide */
        public static final int submit=0x7f090024;
        /** @hide */
        public static final int textview_ad=0x7f090030;
        /** @hide */
        public static final int textview_point=0x7f090031;
        /** @hide */
        public static final int time=0x7f090022;
        /** @hide */
        public static final int time_layout=0x7f090021;
        /** @hide */
        public static final int time_left=0x7f09000e;
        /** @hide */
        public static final int time_left_layout=0x7f09000d;
        /** @hide */
        public static final int title=0x7f09002d;
        /** @hide */
        public static final int title_main=0x7f090009;
        /** @hide */
        public static final int title_secondary=0x7f09000a;
        /** @hide */
        public static final int top_most_layout=0x7f090000;
        /** @hide */
        public static final int upgrade_result=0x7f090039;
        /** @hide */
        public static final int web_view=0x7f090002;
        /** @hide */
        public static final int zoom_in=0x7f09002a;
        /** @hide */
        public static final int zoom_layout=0x7f090028;
        /** @hide */
        public static final int zoom_out=0x7f090029;
    }
    /** @hide */
    public static final class drawable {
        /** @hide */
        public static final int awardpoint=0x7f020000;
        /** @hide */
        public static final int background=0x7f020001;
        /** @hide */
        public static final int drawable_answer_normal=0x7f020002;
        /** @hide */
        public static final int drawable_answer_pressed=0x7f020003;
        /** @hide */
        public static final int drawable_answer_wrong=0x7f020004;
        /** @hide */
        public static final int drawable_app_logo=0x7f020005;
        /** @hide */
        public static final int drawable_restangle_border=0x7f020006;
        /** @hide */
        public static final int icon=0x7f020007;
        /** @hide */
        public static final int icon_about=0x7f020008;
        /** @hide */
        public static final int icon_app_logo=0x7f020009;
        /** @hide */
        public static final int icon_correct=0x7f02000a;
        /** @hide */
        public static final int icon_help=0x7f02000b;
        /** @hide */
        public static final int icon_last_exam=0x7f02000c;
        /** @hide */
        public static final int icon_other_apps=0x7f02000d;
        /** @hide */
        public static final int icon_to_next=0x7f02000e;
        /** @hide */
        public static final int icon_to_prev=0x7f02000f;
        /** @hide */
        public static final int icon_upgrade=0x7f020010;
        /** @hide */
        public static final int icon_upgrade_failed=0x7f020011;
        /** @hide */
        public static final int icon_upgrade_ok=0x7f020012;
        /** @hide */
        public static final int icon_upgrade_progress_0=0x7f020013;
        /** @hide */
        public static final int icon_upgrade_progress_1=0x7f020014;
        /** @hide */
        public static final int icon_upgrade_progress_2=0x7f020015;
        /** @hide */
        public static final int icon_upgrading=0x7f020016;
        /** @hide */
        public static final int icon_wrong=0x7f020017;
        /** @hide */
        public static final int icon_zoom_in=0x7f020018;
        /** @hide */
        public static final int icon_zoom_out=0x7f020019;
        /** @hide */
        public static final int main_button_group_background=0x7f02001a;
        /** @hide */
        public static final int main_button_normal=0x7f02001b;
        /** @hide */
        public static final int main_button_pressed=0x7f02001c;
    }
    /** @hide */
    public static final class dimen {
        /** @hide */
        public static final int common_padding_vertical=0x7f060006;
        /** @hide */
        public static final int screen_padding_bottom=0x7f060003;
        /** @hide */
        public static final int screen_padding_left=0x7f060001;
        /** @hide */
        public static final int screen_padding_right=0x7f060002;
        /** @hide */
        public static final int screen_padding_top=0x7f060000;
        /** @hide */
        public static final int size_prompt_text=0x7f060007;
        /** @hide */
        public static final int table_column_seperator=0x7f060004;
        /** @hide */
        public static final int table_row_padding_top=0x7f060005;
    }
    /** @hide */
    public static final class color {
        /** @hide */
        public static final int answer_normal_background=0x7f050003;
        /** @hide */
        public static final int answer_wrong_background=0x7f050004;
        /** @hide */
        public static final int frame_border_color=0x7f050002;
        /** @hide */
        public static final int main_button_background=0x7f050005;
        /** @hide */
        public static final int main_section_bg_color=0x7f050000;
        /** @hide */
        public static final int screen_back_ground=0x7f050001;
    }
    /** @hide */
    public static final class attr {
    }
}
