package com.altavan.mall;

public final class R {

    private R() {
    }

    public static final class attr {
        public static int label_check_maxNum = 2130969383;
        public static int label_check_type = 2130969384;
        public static int label_horizontalSpace = 2130969385;
        public static int label_item_background = 2130969386;
        public static int label_item_padding = 2130969387;
        public static int label_item_paddingBottom = 2130969388;
        public static int label_item_paddingLeft = 2130969389;
        public static int label_item_paddingRight = 2130969390;
        public static int label_item_paddingTop = 2130969391;
        public static int label_item_preview_count = 2130969392;
        public static int label_item_textColor = 2130969393;
        public static int label_item_textSize = 2130969394;
        public static int label_maxLines = 2130969395;
        public static int label_verticalSpace = 2130969396;

        private attr() {
        }
    }


    public static final class color {
        public static int bg_goods_submit_btn = 2131099692;
        public static int selector_detail_text_color = 2131101094;
        public static int selector_detail_type_bg_color = 2131101095;
        public static int selector_detail_type_text_color = 2131101096;
        public static int selector_goods_attr_color = 2131101101;
        public static int selector_payment_text_color = 2131101108;

        private color() {
        }
    }


    public static final class drawable {
        public static int bg_goods_off_bg = 2131230919;
        public static int label_item_bg = 2131232546;
        public static int mall_findpage_tablayout_indicator = 2131232576;
        public static int progressbar_bg = 2131232827;
        public static int sign_progressbar_bg = 2131233196;

        private drawable() {
        }
    }


    public static final class id {
        public static int about_view = 2131296295;
        public static int add = 2131296358;
        public static int add_count = 2131296365;
        public static int address_layout = 2131296372;
        public static int address_line = 2131296373;
        public static int address_text = 2131296374;
        public static int address_tip = 2131296375;
        public static int advice = 2131296380;
        public static int ak_tab = 2131296391;
        public static int all_money = 2131296397;
        public static int ano_label_view_key = 2131296402;
        public static int attr_header = 2131296430;
        public static int back_home = 2131296446;
        public static int banner = 2131296449;
        public static int bar_layout = 2131296474;
        public static int bottom_layout = 2131296520;
        public static int btn_back = 2131296704;
        public static int btn_close = 2131296760;
        public static int btn_convert = 2131296768;
        public static int btn_submit = 2131297060;
        public static int c_icon = 2131297116;
        public static int c_text = 2131297117;
        public static int close = 2131297231;
        public static int close_btn = 2131297232;
        public static int code_layout = 2131297236;
        public static int coin_number = 2131297238;
        public static int coin_tab = 2131297239;
        public static int coin_text = 2131297240;
        public static int content_layout = 2131297316;
        public static int copy = 2131297325;
        public static int copy_btn = 2131297326;
        public static int count_text = 2131297328;
        public static int count_view = 2131297329;
        public static int country_code_list = 2131297331;
        public static int country_code_text = 2131297332;
        public static int country_image = 2131297334;
        public static int country_text = 2131297335;
        public static int coupon_text = 2131297336;
        public static int custom_integral = 2131297361;
        public static int custom_integral_group = 2131297362;
        public static int custom_integral_layout = 2131297363;
        public static int detail_text = 2131297423;
        public static int detail_time = 2131297424;
        public static int dialog_button = 2131297432;
        public static int dialog_close = 2131297433;
        public static int dialog_continue_button = 2131297434;
        public static int dialog_quit_button = 2131297440;
        public static int dialog_task_tip = 2131297463;
        public static int dialog_text = 2131297464;
        public static int dialog_tip = 2131297465;
        public static int discount = 2131297475;
        public static int edit_text = 2131297540;
        public static int enter_img = 2131297555;
        public static int enter_layout = 2131297556;
        public static int error_tip = 2131297561;
        public static int ex_text = 2131297600;
        public static int exp_progress = 2131297605;
        public static int goods_attr = 2131297757;
        public static int goods_freight = 2131297758;
        public static int goods_freight_text = 2131297759;
        public static int goods_image = 2131297760;
        public static int goods_image_banner = 2131297761;
        public static int goods_image_list = 2131297762;
        public static int goods_layout = 2131297763;
        public static int goods_line = 2131297764;
        public static int goods_money = 2131297765;
        public static int goods_money_text = 2131297766;
        public static int goods_name = 2131297767;
        public static int goods_price = 2131297768;
        public static int goods_remark = 2131297769;
        public static int grade_text = 2131297774;
        public static int icon_address = 2131297855;
        public static int icon_integral = 2131297857;
        public static int image_view = 2131297870;
        public static int input_address1 = 2131297901;
        public static int input_address2 = 2131297902;
        public static int input_area = 2131297903;
        public static int input_city = 2131297904;
        public static int input_code = 2131297905;
        public static int input_country = 2131297907;
        public static int input_integral = 2131297909;
        public static int input_mobile = 2131297910;
        public static int input_name = 2131297911;
        public static int input_text = 2131297913;
        public static int integral = 2131297915;
        public static int integral_group = 2131297916;
        public static int integral_layout = 2131297918;
        public static int integral_text = 2131297919;
        public static int iv_back = 2131298084;
        public static int k_coin = 2131298261;
        public static int k_coin_layout = 2131298263;
        public static int know = 2131298271;
        public static int layout = 2131298280;
        public static int layout_content = 2131298286;
        public static int like_goods_group = 2131298304;
        public static int like_goods_list = 2131298305;
        public static int like_goods_title = 2131298306;
        public static int line = 2131298309;
        public static int line_s = 2131298316;
        public static int loading_view = 2131298563;
        public static int look_logistics = 2131298571;
        public static int look_order_info = 2131298572;
        public static int market_value = 2131298627;
        public static int money_integral = 2131298715;
        public static int money_integral_layout = 2131298716;
        public static int money_text = 2131298717;
        public static int money_tip = 2131298718;
        public static int more_reward = 2131298725;
        public static int multi = 2131298755;
        public static int next_btn = 2131298788;
        public static int none = 2131298795;
        public static int not_create_dynamic = 2131298798;
        public static int notice_text = 2131298804;
        public static int novice_list = 2131298813;
        public static int novice_title = 2131298814;
        public static int open_btn = 2131298824;
        public static int or_goods_price = 2131298842;
        public static int order_freight = 2131298843;
        public static int order_freight_title = 2131298844;
        public static int order_info_bottom_line = 2131298845;
        public static int order_info_line = 2131298846;
        public static int order_info_title = 2131298847;
        public static int order_no = 2131298848;
        public static int order_price = 2131298849;
        public static int order_price_all = 2131298850;
        public static int order_price_all_text = 2131298851;
        public static int order_price_line = 2131298852;
        public static int order_price_title = 2131298853;
        public static int order_state = 2131298854;
        public static int order_time = 2131298855;
        public static int pager = 2131298871;
        public static int pay_line = 2131298895;
        public static int pay_state = 2131298896;
        public static int pay_success_icon = 2131298897;
        public static int pay_success_text = 2131298898;
        public static int phone_code = 2131298911;
        public static int picked_goods_group = 2131298915;
        public static int picked_goods_list = 2131298916;
        public static int picked_goods_title = 2131298917;
        public static int policies = 2131298950;
        public static int price_title = 2131298993;
        public static int quicken_img = 2131299045;
        public static int receive_btn = 2131299264;
        public static int recyclerView = 2131299275;
        public static int reduce_count = 2131299281;
        public static int refreshlayout = 2131299284;
        public static int reward_img = 2131299315;
        public static int reward_layout = 2131299316;
        public static int reward_list = 2131299317;
        public static int reward_memo = 2131299318;
        public static int reward_text = 2131299319;
        public static int scroll_layout = 2131299636;
        public static int send_text = 2131299687;
        public static int ship_code = 2131299707;
        public static int sign_btn = 2131299715;
        public static int sign_goods = 2131299716;
        public static int sign_posters = 2131299717;
        public static int sign_posters_layout = 2131299718;
        public static int sign_state = 2131299719;
        public static int sign_text = 2131299720;
        public static int single = 2131299722;
        public static int spec_line = 2131299761;
        public static int spec_text = 2131299762;
        public static int status_image = 2131299825;
        public static int statusbar = 2131299826;
        public static int strategy_layout = 2131299831;
        public static int submit_line = 2131299839;
        public static int subtitle = 2131299840;
        public static int sure_receipt = 2131299860;
        public static int sure_take_goods = 2131299861;
        public static int surplus_exp = 2131299865;
        public static int surplus_time = 2131299866;
        public static int surprise_layout = 2131299867;
        public static int surprised_task_layout = 2131299868;
        public static int swipeRefresh = 2131299888;
        public static int tab_layout = 2131299909;
        public static int task_btn = 2131299930;
        public static int task_finish = 2131299931;
        public static int task_memo = 2131299933;
        public static int task_title = 2131299934;
        public static int text_enter = 2131299951;
        public static int time_progress = 2131299984;
        public static int timer_text = 2131299988;
        public static int title = 2131299991;
        public static int title_bar = 2131299995;
        public static int title_text = 2131299999;
        public static int top_bg = 2131300018;
        public static int top_line = 2131300019;
        public static int tv_count = 2131300332;
        public static int tv_message = 2131300429;
        public static int tv_required = 2131300489;
        public static int tv_sign = 2131300521;
        public static int tv_title = 2131300558;
        public static int type_all = 2131300595;
        public static int type_in = 2131300596;
        public static int type_out = 2131300597;
        public static int up_image = 2131300609;
        public static int use_course = 2131300617;
        public static int user_cover = 2131300619;
        public static int user_name = 2131300623;
        public static int user_phone = 2131300624;
        public static int verify_success = 2131300653;
        public static int viewpager = 2131300697;
        public static int web_layout = 2131300724;

        private id() {
        }
    }


    public static final class layout {
        public static int activity_all_reward = 2131492895;
        public static int activity_detailed_home = 2131492912;
        public static int activity_goods_detail = 2131492933;
        public static int activity_goods_list = 2131492934;
        public static int activity_order_detail = 2131492955;
        public static int activity_order_list = 2131492957;
        public static int activity_pay_success = 2131492959;
        public static int activity_pre_payment_detail = 2131492963;
        public static int activity_puy_web = 2131492969;
        public static int activity_reward_detail = 2131492973;
        public static int activity_sgin_in = 2131492980;
        public static int actvity_input_address = 2131492997;
        public static int dialog_create_dynamic_quit = 2131493050;
        public static int dialog_first_login = 2131493063;
        public static int dialog_first_send_work = 2131493066;
        public static int dialog_goods_convert = 2131493067;
        public static int dialog_guide_more_task = 2131493068;
        public static int dialog_guide_verify_email = 2131493069;
        public static int dialog_logistics = 2131493075;
        public static int dialog_open_reward = 2131493083;
        public static int dialog_quicken = 2131493088;
        public static int dialog_select_country = 2131493102;
        public static int dialog_send_email = 2131493105;
        public static int dialog_surprised_task = 2131493106;
        public static int dialog_to_retain = 2131493113;
        public static int dialog_verify_email = 2131493118;
        public static int fragment_all_reward = 2131493147;
        public static int fragment_coin_detail = 2131493162;
        public static int fragment_coin_type_detail = 2131493163;
        public static int fragment_surprised_mall = 2131493315;
        public static int header_mall = 2131493323;
        public static int item_all_reward = 2131493335;
        public static int item_all_reward_exprees = 2131493336;
        public static int item_all_reward_receive = 2131493337;
        public static int item_country_code = 2131493353;
        public static int item_detail = 2131493356;
        public static int item_goods = 2131493403;
        public static int item_goods_attrs_content = 2131493404;
        public static int item_goods_attrs_header = 2131493405;
        public static int item_goods_detail_image = 2131493406;
        public static int item_order_goods = 2131493436;
        public static int item_order_list = 2131493437;
        public static int item_pay_goods = 2131493440;
        public static int item_pay_hor_goods = 2131493441;
        public static int item_pre_payment_goods = 2131493444;
        public static int item_reward = 2131493450;
        public static int item_reward_detail = 2131493451;
        public static int item_surpried_task = 2131493467;
        public static int item_surprise_delicate_goods = 2131493468;
        public static int item_surprise_goods = 2131493469;
        public static int item_task_header = 2131493472;
        public static int layout_fotter_loadmore = 2131493501;
        public static int view_order_payment = 2131494156;
        public static int vs_input_edit = 2131494160;
        public static int vs_input_text = 2131494161;

        private layout() {
        }
    }


    public static final class string {
        public static int coin_detail_text_1 = 2131886436;
        public static int coin_detail_text_10 = 2131886437;
        public static int coin_detail_text_11 = 2131886438;
        public static int coin_detail_text_12 = 2131886439;
        public static int coin_detail_text_13 = 2131886440;
        public static int coin_detail_text_14 = 2131886441;
        public static int coin_detail_text_15 = 2131886442;
        public static int coin_detail_text_16 = 2131886443;
        public static int coin_detail_text_17 = 2131886444;
        public static int coin_detail_text_18 = 2131886445;
        public static int coin_detail_text_19 = 2131886446;
        public static int coin_detail_text_2 = 2131886447;
        public static int coin_detail_text_20 = 2131886448;
        public static int coin_detail_text_21 = 2131886449;
        public static int coin_detail_text_22 = 2131886450;
        public static int coin_detail_text_23 = 2131886451;
        public static int coin_detail_text_24 = 2131886452;
        public static int coin_detail_text_25 = 2131886453;
        public static int coin_detail_text_26 = 2131886454;
        public static int coin_detail_text_27 = 2131886455;
        public static int coin_detail_text_28 = 2131886456;
        public static int coin_detail_text_29 = 2131886457;
        public static int coin_detail_text_3 = 2131886458;
        public static int coin_detail_text_30 = 2131886459;
        public static int coin_detail_text_35 = 2131886460;
        public static int coin_detail_text_36 = 2131886461;
        public static int coin_detail_text_37 = 2131886462;
        public static int coin_detail_text_38 = 2131886463;
        public static int coin_detail_text_39 = 2131886464;
        public static int coin_detail_text_4 = 2131886465;
        public static int coin_detail_text_5 = 2131886466;
        public static int coin_detail_text_6 = 2131886467;
        public static int coin_detail_text_7 = 2131886468;
        public static int coin_detail_text_8 = 2131886469;
        public static int coin_detail_text_9 = 2131886470;
        public static int mall_text_1 = 2131887495;
        public static int mall_text_10 = 2131887496;
        public static int mall_text_100 = 2131887497;
        public static int mall_text_101 = 2131887498;
        public static int mall_text_102 = 2131887499;
        public static int mall_text_103 = 2131887500;
        public static int mall_text_104 = 2131887501;
        public static int mall_text_105 = 2131887502;
        public static int mall_text_106 = 2131887503;
        public static int mall_text_107 = 2131887504;
        public static int mall_text_108 = 2131887505;
        public static int mall_text_109 = 2131887506;
        public static int mall_text_11 = 2131887507;
        public static int mall_text_110 = 2131887508;
        public static int mall_text_111 = 2131887509;
        public static int mall_text_112 = 2131887510;
        public static int mall_text_113 = 2131887511;
        public static int mall_text_114 = 2131887512;
        public static int mall_text_115 = 2131887513;
        public static int mall_text_116 = 2131887514;
        public static int mall_text_117 = 2131887515;
        public static int mall_text_118 = 2131887516;
        public static int mall_text_119 = 2131887517;
        public static int mall_text_12 = 2131887518;
        public static int mall_text_120 = 2131887519;
        public static int mall_text_121 = 2131887520;
        public static int mall_text_122 = 2131887521;
        public static int mall_text_123 = 2131887522;
        public static int mall_text_124 = 2131887523;
        public static int mall_text_125 = 2131887524;
        public static int mall_text_126 = 2131887525;
        public static int mall_text_127 = 2131887526;
        public static int mall_text_128 = 2131887527;
        public static int mall_text_129 = 2131887528;
        public static int mall_text_130 = 2131887529;
        public static int mall_text_131 = 2131887530;
        public static int mall_text_132 = 2131887531;
        public static int mall_text_133 = 2131887532;
        public static int mall_text_134 = 2131887533;
        public static int mall_text_135 = 2131887534;
        public static int mall_text_136 = 2131887535;
        public static int mall_text_137 = 2131887536;
        public static int mall_text_138 = 2131887537;
        public static int mall_text_139 = 2131887538;
        public static int mall_text_14 = 2131887539;
        public static int mall_text_140 = 2131887540;
        public static int mall_text_141 = 2131887541;
        public static int mall_text_142 = 2131887542;
        public static int mall_text_143 = 2131887543;
        public static int mall_text_144 = 2131887544;
        public static int mall_text_145 = 2131887545;
        public static int mall_text_146 = 2131887546;
        public static int mall_text_147 = 2131887547;
        public static int mall_text_148 = 2131887548;
        public static int mall_text_149 = 2131887549;
        public static int mall_text_15 = 2131887550;
        public static int mall_text_150 = 2131887551;
        public static int mall_text_151 = 2131887552;
        public static int mall_text_152 = 2131887553;
        public static int mall_text_153 = 2131887554;
        public static int mall_text_154 = 2131887555;
        public static int mall_text_155 = 2131887556;
        public static int mall_text_156 = 2131887557;
        public static int mall_text_157 = 2131887558;
        public static int mall_text_158 = 2131887559;
        public static int mall_text_159 = 2131887560;
        public static int mall_text_16 = 2131887561;
        public static int mall_text_160 = 2131887562;
        public static int mall_text_161 = 2131887563;
        public static int mall_text_162 = 2131887564;
        public static int mall_text_163 = 2131887565;
        public static int mall_text_164 = 2131887566;
        public static int mall_text_165 = 2131887567;
        public static int mall_text_166 = 2131887568;
        public static int mall_text_167 = 2131887569;
        public static int mall_text_168 = 2131887570;
        public static int mall_text_169 = 2131887571;
        public static int mall_text_17 = 2131887572;
        public static int mall_text_18 = 2131887573;
        public static int mall_text_19 = 2131887574;
        public static int mall_text_2 = 2131887575;
        public static int mall_text_20 = 2131887576;
        public static int mall_text_21 = 2131887577;
        public static int mall_text_22 = 2131887578;
        public static int mall_text_23 = 2131887579;
        public static int mall_text_24 = 2131887580;
        public static int mall_text_25 = 2131887581;
        public static int mall_text_26 = 2131887582;
        public static int mall_text_27 = 2131887583;
        public static int mall_text_28 = 2131887584;
        public static int mall_text_29 = 2131887585;
        public static int mall_text_3 = 2131887586;
        public static int mall_text_30 = 2131887587;
        public static int mall_text_31 = 2131887588;
        public static int mall_text_32 = 2131887589;
        public static int mall_text_33 = 2131887590;
        public static int mall_text_34 = 2131887591;
        public static int mall_text_35 = 2131887592;
        public static int mall_text_36 = 2131887593;
        public static int mall_text_37 = 2131887594;
        public static int mall_text_38 = 2131887595;
        public static int mall_text_39 = 2131887596;
        public static int mall_text_4 = 2131887597;
        public static int mall_text_40 = 2131887598;
        public static int mall_text_41 = 2131887599;
        public static int mall_text_42 = 2131887600;
        public static int mall_text_43 = 2131887601;
        public static int mall_text_44 = 2131887602;
        public static int mall_text_45 = 2131887603;
        public static int mall_text_46 = 2131887604;
        public static int mall_text_47 = 2131887605;
        public static int mall_text_48 = 2131887606;
        public static int mall_text_49 = 2131887607;
        public static int mall_text_5 = 2131887608;
        public static int mall_text_50 = 2131887609;
        public static int mall_text_51 = 2131887610;
        public static int mall_text_52 = 2131887611;
        public static int mall_text_53 = 2131887612;
        public static int mall_text_54 = 2131887613;
        public static int mall_text_55 = 2131887614;
        public static int mall_text_56 = 2131887615;
        public static int mall_text_57 = 2131887616;
        public static int mall_text_58 = 2131887617;
        public static int mall_text_59 = 2131887618;
        public static int mall_text_6 = 2131887619;
        public static int mall_text_60 = 2131887620;
        public static int mall_text_61 = 2131887621;
        public static int mall_text_62 = 2131887622;
        public static int mall_text_63 = 2131887623;
        public static int mall_text_64 = 2131887624;
        public static int mall_text_65 = 2131887625;
        public static int mall_text_66 = 2131887626;
        public static int mall_text_67 = 2131887627;
        public static int mall_text_68 = 2131887628;
        public static int mall_text_69 = 2131887629;
        public static int mall_text_7 = 2131887630;
        public static int mall_text_70 = 2131887631;
        public static int mall_text_71 = 2131887632;
        public static int mall_text_72 = 2131887633;
        public static int mall_text_73 = 2131887634;
        public static int mall_text_74 = 2131887635;
        public static int mall_text_75 = 2131887636;
        public static int mall_text_77 = 2131887637;
        public static int mall_text_78 = 2131887638;
        public static int mall_text_79 = 2131887639;
        public static int mall_text_8 = 2131887640;
        public static int mall_text_80 = 2131887641;
        public static int mall_text_81 = 2131887642;
        public static int mall_text_82 = 2131887643;
        public static int mall_text_83 = 2131887644;
        public static int mall_text_84 = 2131887645;
        public static int mall_text_85 = 2131887646;
        public static int mall_text_86 = 2131887647;
        public static int mall_text_87 = 2131887648;
        public static int mall_text_88 = 2131887649;
        public static int mall_text_89 = 2131887650;
        public static int mall_text_9 = 2131887651;
        public static int mall_text_90 = 2131887652;
        public static int mall_text_91 = 2131887653;
        public static int mall_text_92 = 2131887654;
        public static int mall_text_93 = 2131887655;
        public static int mall_text_94 = 2131887656;
        public static int mall_text_95 = 2131887657;
        public static int mall_text_96 = 2131887658;
        public static int mall_text_97 = 2131887659;
        public static int mall_text_98 = 2131887660;
        public static int mall_text_99 = 2131887661;

        private string() {
        }
    }


    public static final class style {
        public static int MallFindPageTabItem = 2131952281;
        public static int button_padding_style = 2131953224;

        private style() {
        }
    }


    public static final class styleable {
        public static int[] AnoLabelView = {2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396};
        public static int AnoLabelView_label_check_maxNum = 0;
        public static int AnoLabelView_label_check_type = 1;
        public static int AnoLabelView_label_horizontalSpace = 2;
        public static int AnoLabelView_label_item_background = 3;
        public static int AnoLabelView_label_item_padding = 4;
        public static int AnoLabelView_label_item_paddingBottom = 5;
        public static int AnoLabelView_label_item_paddingLeft = 6;
        public static int AnoLabelView_label_item_paddingRight = 7;
        public static int AnoLabelView_label_item_paddingTop = 8;
        public static int AnoLabelView_label_item_preview_count = 9;
        public static int AnoLabelView_label_item_textColor = 10;
        public static int AnoLabelView_label_item_textSize = 11;
        public static int AnoLabelView_label_maxLines = 12;
        public static int AnoLabelView_label_verticalSpace = 13;

        private styleable() {
        }
    }

}
