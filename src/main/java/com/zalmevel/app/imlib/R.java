package com.zalmevel.app.imlib;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int overlay_msg_enter = 2130772137;
        public static int overlay_msg_exit = 2130772138;

        private anim() {
        }
    }

    public static final class color {
        public static int et_admin_bg = 2131100203;
        public static int et_admin_text = 2131100204;
        public static int et_customer_bg = 2131100214;
        public static int et_customer_text = 2131100215;
        public static int et_host_bg = 2131100226;
        public static int et_host_text = 2131100227;
        public static int et_manager_bg = 2131100248;
        public static int et_manager_text = 2131100249;
        public static int et_member_role_admin_bg = 2131100250;
        public static int et_member_role_customer_bg = 2131100251;
        public static int et_member_role_host_bg = 2131100252;
        public static int et_member_role_manager_bg = 2131100253;

        private color() {
        }
    }

    public static final class drawable {
        public static int et_ic_image_error_default = 2131231781;
        public static int et_ic_user_icon = 2131231896;
        public static int et_ic_default_group_avatar_big = 2131231696;
        public static int et_ic_default_entity_round = 2131231694;
        public static int et_ic_default_entity = 2131231693;
        public static int et_ic_default_avatar = 2131231692;
        public static int et_ic_default_group_avatar_round = 2131231697;
        public static int et_ic_default_group_avatar = 2131231695;
        public static int person_man = 2131234671;
        public static int et_ic_go_out = 2131231778;
        public static int et_ic_business_trip = 2131231678;
        public static int et_ic_absence = 2131231669;
        public static int et_topic_end_remind = 2131232016;
        public static int et_ic_video_error_not_exit = 2131231899;
        public static int et_ic_image_error_big = 2131231780;
        public static int et_icon_helper = 2131231918;
        public static int et_ic_file_excel = 2131231711;
        public static int et_ic_file_apk = 2131231708;
        public static int et_ic_file_video = 2131231721;
        public static int et_ic_file_ppt = 2131231719;
        public static int et_ic_file_word = 2131231723;
        public static int et_ic_file_pdf = 2131231717;
        public static int et_ic_file_ofd = 2131231716;
        public static int et_ic_file_html = 2131231713;
        public static int et_ic_file_mp3 = 2131231714;
        public static int et_ic_file_zip = 2131231724;
        public static int et_ic_file_txt = 2131231720;
        public static int et_ic_file_exe = 2131231712;
        public static int et_ic_file_default = 2131231710;
        public static int et_ic_file_oct = 2131231715;
        public static int et_ic_rich_entity_default = 2131231879;
        public static int icon_robot = 2131233908;
        public static int et_ic_user_share = 2131231897;
        public static int person_faleman = 2131234670;
        public static int et_ic_default_groupshare = 2131231698;
        public static int et_ic_statistics_assistant = 2131231885;
        public static int et_ic_image_error_not_exit = 2131231782;
        public static int et_ic_default_otherteam = 2131231699;
        public static int et_im_robot_default = 2131231935;
        public static int et_ic_other_team = 2131231866;
        public static int et_ic_consult = 2131231690;
        public static int et_ic_msg_center_watchapply = 2131231835;
        public static int et_ic_msg_center_workdynamic = 2131231836;
        public static int et_ic_msg_center_atmine = 2131231816;
        public static int et_ic_msg_center_superiors = 2131231827;
        public static int et_ic_msg_center_teamshare = 2131231828;
        public static int et_ic_msg_center_todayschedule = 2131231829;
        public static int et_ic_msg_center_todaytask = 2131231830;
        public static int et_ic_msg_center_todoflow = 2131231831;
        public static int et_ic_msg_center_unfinishedentity = 2131231832;
        public static int et_ic_msg_center_unread = 2131231833;
        public static int et_ic_msg_center_unreadblog = 2131231834;
        public static int message_upload_exception = 2131234315;
        public static int file_uploading_bg = 2131232193;
        public static int message_upload_pause = 2131234316;
        public static int et_ic_msg_center_receiveapply = 2131231823;
        public static int et_ic_msg_center_reminder = 2131231824;
        public static int et_ic_msg_center_replayme_blog = 2131231825;
        public static int round_sharp_white = 2131234922;
        public static int et_online_status_offline = 2131231943;
        public static int et_online_status_offline_dark = 2131231944;
        public static int blue_track = 2131231051;
        public static int message_upload_again = 2131234314;
        public static int et_ic_msg_center_sharedapply = 2131231826;
        public static int overlay_msg_gary_bg = 2131234630;
        public static int gray_track = 2131232305;
        public static int et_ic_search_type_single_chat = 2131231883;
        public static int et_ic_search_type_group = 2131231880;
        public static int track = 2131235583;
        public static int et_ic_search_type_people = 2131231882;
        public static int et_ic_search_type_group_chat = 2131231881;
        public static int et_ic_msg_center_commentme_blog = 2131231817;
        public static int et_ic_msg_center_delayentity = 2131231818;
        public static int et_ic_msg_center_newcomment = 2131231820;
        public static int et_ic_msg_center_newfinish = 2131231821;
        public static int et_ic_msg_center_newuserjoin = 2131231822;
        public static int et_ic_msg_center_joincompanyapply = 2131231819;
        public static int quick_instruct_icon = 2131234758;
        public static int et_ic_file_picture = 2131231718;
        public static int et_ic_file_assistant = 2131231709;
        public static int et_ic_msg_center_announce = 2131231815;
        public static int et_ic_mutli_msg_asst = 2131231837;
        public static int et_ic_file_video_new = 2131231722;
        public static int et_online_status_online_win_dark = 2131231960;
        public static int et_online_status_online_mobile_web_dark = 2131231954;
        public static int et_online_status_online_pad_dark = 2131231956;
        public static int et_online_status_online_pc_dark = 2131231958;
        public static int et_online_status_online_ios = 2131231947;
        public static int et_online_status_online_mac = 2131231951;
        public static int et_online_status_online_mac_dark = 2131231952;
        public static int et_online_status_online_mobile_web = 2131231953;
        public static int et_online_status_online_ios_dark = 2131231948;
        public static int et_online_status_online_win = 2131231959;
        public static int et_online_status_online_pc = 2131231957;
        public static int et_online_status_online_pad = 2131231955;
        public static int et_online_status_online_ipad_dark = 2131231950;
        public static int et_online_status_online_ipad = 2131231949;
        public static int et_online_status_online_android_dark = 2131231946;
        public static int et_online_status_online_android = 2131231945;
        public static int et_online_status_leave = 2131231941;
        public static int et_online_status_leave_dark = 2131231942;
        public static int et_online_status_push_dark = 2131231962;
        public static int et_online_status_push = 2131231961;
        public static int et_wechat_message_icon_customer = 2131232041;
        public static int et_wechat_message_icon_production = 2131232051;
        public static int et_wechat_message_icon_salechance = 2131232052;
        public static int et_wechat_message_icon_document = 2131232042;
        public static int et_wechat_message_icon_hr = 2131232046;
        public static int et_wechat_message_icon_blog = 2131232035;
        public static int et_wechat_message_icon_attend = 2131232034;
        public static int et_wechat_message_icon_contract = 2131232040;
        public static int et_wechat_message_icon_clue = 2131232037;
        public static int et_wechat_message_icon_competitor = 2131232038;
        public static int et_wechat_message_icon_calendar = 2131232036;
        public static int et_wechat_message_icon_unknown = 2131232054;
        public static int et_wechat_message_icon_workflow = 2131232055;
        public static int et_wechat_message_icon_placard = 2131232049;
        public static int et_wechat_message_icon_task = 2131232053;
        public static int et_wechat_message_icon_order = 2131232048;
        public static int et_wechat_message_icon_contact = 2131232039;
        public static int et_wechat_message_icon_email = 2131232043;
        public static int et_wechat_message_icon_market_activity = 2131232047;
        public static int et_wechat_message_icon_form = 2131232044;
        public static int et_wechat_message_icon_worktarget = 2131232057;
        public static int et_wechat_message_icon_formdatareport = 2131232045;
        public static int et_wechat_message_icon_price = 2131232050;
        public static int et_wechat_message_icon_workreport = 2131232056;

        private drawable() {
        }
    }

    public static final class id {
        public static int overlay_msg_content = 2131364770;
        public static int overlay_msg_icon = 2131364771;
        public static int overlay_msg_time = 2131364772;
        public static int overlay_msg_title = 2131364773;
        public static int overlay_rl_layout = 2131364774;
        public static int rl_top = 2131365194;

        private id() {
        }
    }

    public static final class mipmap {
        public static int weapp_ic_launcher = 2131755122;

        private mipmap() {
        }
    }

    public static final class layout {
        public static int overlay_msg_layout = 2131559205;

        private layout() {
        }
    }

    public static final class string {
        public static int et_go_out_ing = 2131953589;
        public static int et_unknown = 2131953747;
        public static int et_app_workreport_shortname = 2131953526;
        public static int et_business_trip_ing = 2131953535;
        public static int et_absence_ing = 2131953438;
        public static int et_app_calendar_shortname = 2131953460;
        public static int et_app_speaker_shortname = 2131953506;
        public static int et_relate_entity = 2131953721;
        public static int et_app_contact_remind_title = 2131953467;
        public static int et_app_calendar_title = 2131953461;
        public static int et_app_mail_shortname = 2131953494;
        public static int et_app_form_shortname = 2131953485;
        public static int et_app_biaoge = 2131953457;
        public static int et_app_datasource_shortname = 2131953477;
        public static int et_app_formdatareport_shortname = 2131953487;
        public static int et_app_formdatareport_title = 2131953488;
        public static int et_app_form_title = 2131953486;
        public static int et_app_datasource_title = 2131953478;
        public static int et_check_more = 2131953546;
        public static int et_app_placard_shortname = 2131953498;
        public static int et_app_task_title = 2131953515;
        public static int et_app_contact_remind_shortname = 2131953466;
        public static int et_app_workflow_shortname = 2131953524;
        public static int et_app_wechat_shortname = 2131953522;
        public static int et_app_target_title = 2131953513;
        public static int et_app_task_shortname = 2131953514;
        public static int et_app_feedback_title = 2131953484;
        public static int et_app_attend_title = 2131953455;
        public static int et_app_department_title = 2131953480;
        public static int et_app_tag_shortname = 2131953510;
        public static int et_app_clue_title = 2131953463;
        public static int et_location_is = 2131953657;
        public static int et_app_mail = 2131953493;
        public static int et_app_user_shortname = 2131953520;
        public static int et_app_target_shortname = 2131953512;
        public static int et_app_product_shortname = 2131953500;
        public static int et_app_customer_shortname = 2131953475;
        public static int et_app_all_shortname = 2131953450;
        public static int et_app_tag_title = 2131953511;
        public static int et_app_user_title = 2131953521;
        public static int et_collecting = 2131953552;
        public static int et_im_collection = 2131953610;
        public static int et_app_product_title = 2131953501;
        public static int et_app_feedback_shortname = 2131953483;
        public static int et_app_workreport_title = 2131953527;
        public static int et_app_competitor_title = 2131953465;
        public static int et_app_speaker_title = 2131953507;
        public static int et_app_statistical_shortname = 2131953508;
        public static int et_connected = 2131953555;
        public static int et_app_share_shortname = 2131953504;
        public static int et_net_error_disconnected = 2131953686;
        public static int et_network_error = 2131953687;
        public static int et_chat_history = 2131953541;
        public static int et_app_clue_shortname = 2131953462;
        public static int et_app_share_title = 2131953505;
        public static int et_app_statistical_title = 2131953509;
        public static int et_app_attachment_shortname = 2131953452;
        public static int et_app_hr_title = 2131953492;
        public static int et_service_error_disconnected = 2131953735;
        public static int et_all_read = 2131953448;
        public static int et_app_tmsnotice_title = 2131953518;
        public static int et_app_department_shortname = 2131953479;
        public static int et_contains = 2131953557;
        public static int et_eteams_consult_collection = 2131953577;
        public static int et_unhandled = 2131953746;
        public static int et_my_other_team = 2131953685;
        public static int et_app_contract_shortname = 2131953470;
        public static int et_copy = 2131953558;
        public static int et_app_document_shortname = 2131953481;
        public static int et_app_contact_title = 2131953469;
        public static int et_chat_record_with_count = 2131953543;
        public static int et_app_market_activity_title = 2131953496;
        public static int et_app_group_shortname = 2131953489;
        public static int et_app_contract_title = 2131953471;
        public static int et_app_name = 2131953497;
        public static int et_app_contact_shortname = 2131953468;
        public static int et_not_support_type = 2131953697;
        public static int et_no_permission = 2131953695;
        public static int et_empty = 2131953573;
        public static int et_login_failed = 2131953661;
        public static int et_app_tmsnotice_shortname = 2131953517;
        public static int et_app_workflow_title = 2131953525;
        public static int et_read = 2131953716;
        public static int et_app_market_activity_shortname = 2131953495;
        public static int et_handled = 2131953604;
        public static int et_unread = 2131953748;
        public static int et_app_hr_shortname = 2131953491;
        public static int et_app_competitor_shortname = 2131953464;
        public static int et_app_salechance_title = 2131953503;
        public static int et_app_placard_title = 2131953499;
        public static int et_entity_type = 2131953575;
        public static int et_app_wechat_title = 2131953523;
        public static int et_private_chat = 2131953713;
        public static int et_app_document_title = 2131953482;
        public static int et_app_team_share_title = 2131953516;
        public static int et_notification_chat_message = 2131953699;
        public static int et_handle_status = 2131953603;
        public static int et_disconnected = 2131953564;
        public static int et_msg_type_pic = 2131953679;
        public static int et_app_attend_title_h5 = 2131953456;
        public static int et_app_group_title = 2131953490;
        public static int et_all = 2131953445;
        public static int et_all_member = 2131953446;
        public static int et_all_people = 2131953447;
        public static int et_app_all_title = 2131953451;
        public static int et_app_attachment_title = 2131953453;
        public static int et_app_attend_shortname = 2131953454;
        public static int et_app_blog_shortname = 2131953458;
        public static int et_app_blog_title = 2131953459;
        public static int et_app_crm_Comment = 2131953472;
        public static int et_app_crm_summary_shortname = 2131953473;
        public static int et_app_crm_summary_title = 2131953474;
        public static int et_app_customer_title = 2131953476;
        public static int et_app_salechance_shortname = 2131953502;
        public static int et_app_unknown = 2131953519;
        public static int et_at_or_reply_me = 2131953529;
        public static int et_audio_chat = 2131953530;
        public static int et_connecting = 2131953556;
        public static int et_disconnected_other_client = 2131953565;
        public static int et_distinguish_qr_code = 2131953567;
        public static int et_eteams_helper = 2131953578;
        public static int et_forward = 2131953585;
        public static int et_group_admin = 2131953590;
        public static int et_group_chat = 2131953591;
        public static int et_group_customer = 2131953592;
        public static int et_group_host = 2131953594;
        public static int et_group_manager = 2131953597;
        public static int et_hh_mm = 2131953605;
        public static int et_hh_mm_ss = 2131953606;
        public static int et_hh_mm_ss_yesterday = 2131953607;
        public static int et_hh_mm_yesterday = 2131953608;
        public static int et_im_connect = 2131953611;
        public static int et_im_disconnected = 2131953612;
        public static int et_im_entity_attachment = 2131953613;
        public static int et_im_entity_attend = 2131953614;
        public static int et_im_entity_blog = 2131953615;
        public static int et_im_entity_competitor = 2131953616;
        public static int et_im_entity_contact = 2131953617;
        public static int et_im_entity_contact_remind = 2131953618;
        public static int et_im_entity_contract = 2131953619;
        public static int et_im_entity_customer = 2131953620;
        public static int et_im_entity_document = 2131953621;
        public static int et_im_entity_hr = 2131953622;
        public static int et_im_entity_mainline = 2131953623;
        public static int et_im_entity_product = 2131953624;
        public static int et_im_entity_salechance = 2131953625;
        public static int et_im_entity_statistical = 2131953626;
        public static int et_im_entity_tag = 2131953627;
        public static int et_im_entity_task = 2131953628;
        public static int et_im_entity_work_report = 2131953629;
        public static int et_im_entity_workflow = 2131953630;
        public static int et_logged_out = 2131953659;
        public static int et_message_type_not_supported = 2131953666;
        public static int et_mm_dd = 2131953668;
        public static int et_mm_dd_hh_mm_ss = 2131953669;
        public static int et_msg_default = 2131953670;
        public static int et_msg_length_limit = 2131953671;
        public static int et_msg_preview = 2131953672;
        public static int et_msg_revoke = 2131953673;
        public static int et_msg_revoke_failed = 2131953674;
        public static int et_msg_type_entity = 2131953675;
        public static int et_msg_type_file = 2131953676;
        public static int et_msg_type_location = 2131953677;
        public static int et_msg_type_media = 2131953678;
        public static int et_msg_type_pic_text = 2131953680;
        public static int et_msg_type_shake = 2131953681;
        public static int et_msg_type_topic = 2131953682;
        public static int et_msg_type_txt = 2131953683;
        public static int et_msg_type_voice = 2131953684;
        public static int et_new_reply = 2131953690;
        public static int et_notice = 2131953698;
        public static int et_p_revoke = 2131953705;
        public static int et_read_status = 2131953717;
        public static int et_someone_at_me = 2131953737;
        public static int et_someone_send_shake = 2131953738;
        public static int et_someone_withdraw_msg = 2131953739;
        public static int et_system = 2131953742;
        public static int et_video = 2131953751;
        public static int et_video_chat = 2131953752;
        public static int et_weaver_root_path = 2131953761;
        public static int et_yyyy_mm = 2131953774;
        public static int et_yyyy_mm_dd = 2131953775;
        public static int et_yyyy_mm_dd_hh_mm_ss = 2131953776;

        private string() {
        }
    }
}
