package com.zalmevel.teams.permission;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class drawable {
        public static int huawei_auto_1 = 2131232360;

        public static int huawei_auto_2 = 2131232361;

        public static int huawei_auto_3 = 2131232362;

        public static int huawei_auto_4 = 2131232363;

        public static int huawei_battery_1 = 2131232364;

        public static int huawei_battery_2 = 2131232365;

        public static int huawei_battery_3 = 2131232366;

        public static int huawei_battery_4 = 2131232367;

        public static int huawei_battery_5 = 2131232368;

        public static int huawei_notification_1 = 2131232369;

        public static int huawei_notification_2 = 2131232370;

        public static int huawei_notification_3 = 2131232371;

        public static int huawei_notification_4 = 2131232372;

        public static int huawei_notification_5 = 2131232373;

        public static int one_plus_battery_2 = 2131234593;

        public static int one_plus_battery_3 = 2131234594;

        public static int one_plus_battery_4 = 2131234595;

        public static int one_plus_battery_5 = 2131234596;

        public static int one_plus_notification_2 = 2131234597;

        public static int one_plus_notification_3 = 2131234598;

        public static int one_plus_notification_4 = 2131234599;

        public static int one_plus_notification_5 = 2131234600;

        public static int one_plus_setting_app = 2131234601;

        public static int oppo_auto_1 = 2131234605;

        public static int oppo_auto_2 = 2131234606;

        public static int oppo_auto_3 = 2131234607;

        public static int oppo_auto_4 = 2131234608;

        public static int oppo_battery_1 = 2131234609;

        public static int oppo_battery_2 = 2131234610;

        public static int oppo_battery_3 = 2131234611;

        public static int oppo_battery_4 = 2131234612;

        public static int oppo_notification_1 = 2131234613;

        public static int oppo_notification_2 = 2131234614;

        public static int oppo_notification_3 = 2131234615;

        public static int oppo_notification_4 = 2131234616;

        public static int oppo_notification_5 = 2131234617;

        public static int oppo_notification_6 = 2131234618;

        public static int run_bg_guide_dialog = 2131234928;

        public static int run_bg_guide_permissions_btn = 2131234929;

        public static int run_bg_guide_permissions_open = 2131234930;

        public static int vivo_auto_1 = 2131235715;

        public static int vivo_auto_2 = 2131235716;

        public static int vivo_auto_3 = 2131235717;

        public static int vivo_auto_4 = 2131235718;

        public static int vivo_auto_5 = 2131235719;

        public static int vivo_battery_1 = 2131235720;

        public static int vivo_battery_2 = 2131235721;

        public static int vivo_battery_3 = 2131235722;

        public static int vivo_battery_4 = 2131235723;

        public static int vivo_notification_1 = 2131235724;

        public static int vivo_notification_2 = 2131235725;

        public static int vivo_notification_3 = 2131235726;

        public static int vivo_notification_4 = 2131235727;

        public static int vivo_notification_5 = 2131235728;

        public static int vivo_notification_6 = 2131235729;

        public static int xiaomi_auto_1 = 2131235929;

        public static int xiaomi_auto_2 = 2131235930;

        public static int xiaomi_auto_3 = 2131235931;

        public static int xiaomi_auto_4 = 2131235932;

        public static int xiaomi_auto_5 = 2131235933;

        public static int xiaomi_battery_1 = 2131235934;

        public static int xiaomi_battery_2 = 2131235935;

        public static int xiaomi_battery_3 = 2131235936;

        public static int xiaomi_battery_4 = 2131235937;

        public static int xiaomi_battery_5 = 2131235938;

        public static int xiaomi_battery_6 = 2131235939;

        public static int xiaomi_notification_1 = 2131235940;

        public static int xiaomi_notification_2 = 2131235941;

        public static int xiaomi_notification_3 = 2131235942;

        public static int xiaomi_notification_4 = 2131235943;

        public static int xiaomi_notification_5 = 2131235944;

        public static int xiaomi_notification_6 = 2131235945;

        private drawable() {}
    }

    public static final class id {
        public static int run_btn_dialog = 2131365254;

        public static int run_iv_detail = 2131365255;

        public static int run_permission_quick_header = 2131365256;

        public static int run_quick_setup_failed = 2131365257;

        public static int run_tab_layout_permissions = 2131365258;

        public static int run_tip_header_layout = 2131365259;

        public static int run_tv_dialog_title = 2131365260;

        public static int run_tv_message1 = 2131365261;

        public static int run_tv_message2 = 2131365262;

        public static int run_tv_msg_desc1 = 2131365263;

        public static int run_tv_msg_desc2 = 2131365264;

        public static int run_tv_no_remind = 2131365265;

        public static int run_tv_quick_setup = 2131365266;

        public static int run_tv_quick_setup_desc = 2131365267;

        public static int run_tv_title = 2131365268;

        public static int run_view_pager = 2131365269;

        private id() {}
    }

    public static final class layout {
        public static int run_activity_guide_dialog = 2131559287;

        public static int run_fragment_guide_permissions = 2131559288;

        public static int run_item_guide_permissions = 2131559289;

        public static int run_recycler_view = 2131559290;

        private layout() {}
    }

    public static final class mipmap {
        public static int run_ic_dialog_header = 2131755121;

        private mipmap() {}
    }

    public static final class string {
        public static int run_guide_dialog_message1 = 2131956829;

        public static int run_guide_dialog_message2 = 2131956830;

        public static int run_guide_dialog_title = 2131956831;

        public static int run_guide_notification_big_title = 2131956832;

        public static int run_guide_permissions_auto_start_tab = 2131956833;

        public static int run_guide_permissions_auto_start_title = 2131956834;

        public static int run_guide_permissions_battery_tab = 2131956835;

        public static int run_guide_permissions_battery_title = 2131956836;

        public static int run_guide_permissions_desc1 = 2131956837;

        public static int run_guide_permissions_desc2 = 2131956838;

        public static int run_guide_permissions_failed = 2131956839;

        public static int run_guide_permissions_no_more_remind = 2131956840;

        public static int run_guide_permissions_notification_tab = 2131956841;

        public static int run_guide_permissions_notification_title = 2131956842;

        public static int run_guide_permissions_one_key_open = 2131956843;

        private string() {}
    }
}
