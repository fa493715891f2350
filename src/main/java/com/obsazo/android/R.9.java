package com.obsazo.android;

public final class R {
	/**For integer values in res/values/*.xml
	 */
	public static final class integer{
		public static final int default_circle_indicator_orientation=2131492865;
		
		public static final int default_title_indicator_footer_indicator_style=2131492866;
		
		public static final int default_title_indicator_line_position=2131492867;
		
		public static final int default_underline_indicator_fade_delay=2131492868;
		
		public static final int default_underline_indicator_fade_length=2131492869;
		
		public static final int num_cols=2131492864;
	}
	/** Android layout resource .xml*/
	public  static  final class layout{

		/** file res/layout/activity_bindaccts.xml */
		public static final int activity_bindaccts = 2130903040;

		/** file res/layout/activity_chat.xml*/
		public static final int activity_chat=2130903041;

		/** file res/layout/activity_classify.xml */
		public static final int activity_classify=2130903042;

		/** file res/layout/activity_comment.xml */
		public static final int activity_comment=2130903043;

		/** file res/layout/activity_daylogin.xml*/
		public static final int activity_daylogin=2130903044;

		/** file res/layout/activity_dialog.xml*/
		public static final int activity_dialog=2130903045;

		/** file res/layout/activity_discover_rank.xml*/
		public static final int activity_discover_rank=2130903046;

		/** file res/layout/activity_fans.xml*/
		public static final int activity_fans=2130903047;

		/** file res/layout/activity_getflowers.xml*/
		public static final int activity_getflowers=2130903048;

		/** file res/layout/activity_live.xml*/
		public static final int activity_live=2130903049;

		/** file res/layout/activity_live_ordersubmit.xml*/
		public static final int activity_live_ordersubmit =2130903050;

		/** file res/layout/activity_login.xml*/
		public static final int activity_login =2130903051;

		/** file res/layout/activity_multiple_rank.xml*/
		public static final int activity_multiple_rank =2130903052;

		/** file res/layout/activity_myattention.xml */
		public static final int activity_myattention =2130903053;

		/** file res/layout/activity_net_test.xml*/
		public static final int activity_net_test =2130903054;

		/** file res/layout/activity_new_star.xml*/
		public static final int activity_new_star =2130903055;

		/** file res/layout/activity_preview.xml*/
		public static final int activity_preview =2130903056;

		/** file res/layout/activity_ptr_expandable_list.xml */
		public static final int activity_ptr_expandable_list =2130903057;

		/** file res/layout/activity_ptr_grid.xml*/
		public static final int activity_ptr_grid =2130903058;

		/** file res/layout/activity_ptr_scrollview.xml*/
		public static final int activity_ptr_scrollview =2130903059;

		/** file res/layout/activity_search.xml */
		public static final int activity_search =2130903060;

		/** file res/layout/activity_text.xml*/
		public static final int activity_text =2130903061;

		/** file res/layout/activity_topic.xml*/
		public static final int activity_topic =2130903062;

		/** file res/layout/activity_userlogin.xml*/
		public static final int activity_userlogin =2130903063;

		/** file res/layout/activity_videoplayer.xml*/
		public static final int activity_videoplayer =2130903064;

		/** file res/layout/animation_balloon.xml*/
		public static final int animation_balloon =2130903065;

		/** file res/layout/animation_blessing.xml*/
		public static final int animation_blessing =2130903066;

		/** file res/layout/animation_car.xml*/
		public static final int animation_car =2130903067;

		/** file res/layout/animation_diamond.xml*/
		public static final int animation_diamond =2130903068;

		/** file res/layout/animation_firecracker.xml*/
		public static final int animation_firecracker =2130903069;

		/** file res/layout/animation_flower_1314.xml*/
		public static final int animation_flower_1314 =2130903070;

		/** file res/layout/animation_flowers.xml */
		public static final int animation_flowers =2130903071;

		/** file res/layout/animation_snow.xml */
		public static final int animation_snow =2130903072;

		/** file res/layout/app_splash.xml*/
		public static final int app_splash =2130903073;

		/** file res/layout/appsinit.xml*/
		public static final int appsinit =2130903074;

		/** file res/layout/appsinit_item.xml */
		public static final int appsinit_item =2130903075;

		/** file res/layout/appssets.xml*/
		public static final int appssets =2130903076;

		/** file res/layout/appswebpage.xml*/
		public static final int appswebpage =2130903077;

		/** file res/layout/change_account.xml*/
		public static final int change_account =2130903078;

		/** file res/layout/change_actor.xml */
		public static final int change_actor =2130903079;

		/** file res/layout/change_nick.xml*/
		public static final int change_nick =2130903080;

		/** file res/layout/change_remark.xml */
		public static final int change_remark =2130903081;

		/** file res/layout/charge_dialog_item.xml */
		public static final int charge_dialog_item =2130903082;

		/** file res/layout/comment_item.xml */
		public static final int comment_item =2130903083;

		/** file res/layout/commentpublish.xml */
		public static final int commentpublish =2130903084;

		/** file res/layout/dialog_charge.xml*/
		public static final int dialog_charge = 2130903085;

		/** file res/layout/dialog_flower.xml*/
		public static final int dialog_flower = 2130903086;

		/** file res/layout/dialog_flower_item.xml*/
		public static final int dialog_flower_item = 2130903087;

		/** file res/layout/dialog_interaction_test.xml*/
		public static final int dialog_interaction_test = 2130903088;

		/** file res/layout/dialog_login.xml*/
		public static final int dialog_login = 2130903089;

		/** file res/layout/dialog_new_charge.xml */
		public static final int dialog_new_charge = 2130903090;

		/** file res/layout/dialog_select_time.xml*/
		public static final int dialog_select_time = 2130903091;

		/** file res/layout/dialog_share_to_other.xml */
		public static final int dialog_share_to_other = 2130903092;

		/** file res/layout/dialog_webview.xml*/
		public static final int dialog_webview = 2130903093;

		/** file res/layout/discover_rank_gallery_item.xml*/
		public static final int discover_rank_gallery_item = 2130903094;

		/** file res/layout/discover_rank_view.xml */
		public static final int discover_rank_view = 2130903095;

		/** file res/layout/discover_topic_info_item.xml*/
		public static final int discover_topic_info_item = 2130903096;

		/** file res/layout/discover_topic_item.xml */
		public static final int discover_topic_item = 2130903097;

		/** file res/layout/display_item.xml */
		public static final int display_item = 2130903098;

		/** file res/layout/feed_comment_item.xml*/
		public static final int feed_comment_item = 2130903099;

		/** file res/layout/feed_header.xml */
		public static final int feed_header = 2130903100;

		/** file res/layout/feed_item.xml*/
		public static final int feed_item = 2130903101;

		/** file res/layout/fillchecksum.xml*/
		public static final int fillchecksum = 2130903102;

		/** file res/layout/filllogistic.xml */
		public static final int filllogistic = 2130903103;

		/** file res/layout/fillpassword.xml*/
		public static final int fillpassword = 2130903104;

		/** file res/layout/fillphonenum.xml*/
		public static final int fillphonenum = 2130903105;

		/** file res/layout/filluserinfo.xml */
		public static final int filluserinfo = 2130903106;

		/** file res/layout/filter.xml*/
		public static final int filter = 2130903107;

		/** file res/layout/filter_item.xml */
		public static final int filter_item = 2130903108;

		/** file res/layout/filter_title.xml*/
		public static final int filter_title = 2130903109;

		/** file res/layout/flipper_title.xml*/
		public static final int flipper_title = 2130903110;

		/** file res/layout/flower_bg.xml*/
		public static final int flower_bg = 2130903111;

		/** file res/layout/followers.xml */
		public static final int followers = 2130903112;

		/** file res/layout/followers__fans_item.xml */
		public static final int followers__fans_item = 2130903113;

		/** file res/layout/following.xml*/
		public static final int following = 2130903114;

		/** file res/layout/following__star_item.xml */
		public static final int following__star_item = 2130903115;

		/** file res/layout/fragment_apply.xml */
		public static final int fragment_apply = 2130903116;

		/** file res/layout/fragment_discover.xml*/
		public static final int fragment_discover = 2130903117;

		/** file res/layout/fragment_feed.xml*/
		public static final int fragment_feed = 2130903118;

		/** file res/layout/fragment_login.xml*/
		public static final int fragment_login = 2130903119;

		/** file res/layout/fragment_news.xml*/
		public static final int fragment_news = 2130903120;

		/** file res/layout/fragment_search_content.xml*/
		public static final int fragment_search_content = 2130903121;

		/** file res/layout/fragment_search_star.xml*/
		public static final int fragment_search_star = 2130903122;

		/** file res/layout/gold_naming_buyout_dialog.xml*/
		public static final int gold_naming_buyout_dialog = 2130903123;

		/** file res/layout/gold_naming_confirm_dialog.xml*/
		public static final int gold_naming_confirm_dialog = 2130903124;

		/** file res/layout/gold_naming_dialog.xml */
		public static final int gold_naming_dialog = 2130903125;

		/** file res/layout/goods.xml*/
		public static final int goods = 2130903126;

		/** file res/layout/goods_binner.xml*/
		public static final int goods_binner = 2130903127;

		/** file res/layout/goods_binner_item.xml*/
		public static final int goods_binner_item = 2130903128;

		/** file res/layout/goods_item.xml */
		public static final int goods_item = 2130903129;

		/** file res/layout/goodsdetails.xml */
		public static final int goodsdetails = 2130903130;

		/** file res/layout/goodsdetails_flayer.xml */
		public static final int goodsdetails_flayer = 2130903131;

		/** file res/layout/goodsdetails_header.xml */
		public static final int goodsdetails_header = 2130903132;

		/** file res/layout/hintdialog.xml */
		public static final int hintdialog = 2130903133;

		/** file res/layout/home_page_header_item.xml */
		public static final int home_page_header_item = 2130903134;

		/** file res/layout/home_page_item.xml */
		public static final int home_page_item = 2130903135;

		/** file res/layout/inform_dialog.xml */
		public static final int inform_dialog = 2130903136;

		/** file res/layout/interaction_choose_theme_tips.xml */
		public static final int interaction_choose_theme_tips =2130903137;

		/** file res/layout/interaction_choose_title.xml */
		public static final int interaction_choose_title = 2130903138;

		/** file res/layout/interaction_connect_playing.xml */
		public static final int interaction_connect_playing = 2130903139;

		/** file res/layout/interaction_playing.xml */
		public static final int interaction_playing = 2130903140;

		/** file res/layout/interaction_playing_fans.xml*/
		public static final int interaction_playing_fans = 2130903141;

		/** file res/layout/interaction_prise.xml*/
		public static final int interaction_prise = 2130903142;

		/** file res/layout/interaction_prise_count.xml */
		public static final int interaction_prise_count = 2130903143;

		/** file res/layout/interaction_prise_fans.xml*/
		public static final int interaction_prise_fans = 2130903144;

		/** file res/layout/interaction_shake_result.xml*/
		public static final int interaction_shake_result = 2130903145;

		/** file res/layout/interaction_shake_theme.xml */
		public static final int interaction_shake_theme = 2130903146;

		/** file res/layout/item2_listview_discover.xml*/
		public static final int item2_listview_discover = 2130903147;

		/** file res/layout/item_fans_list.xml */
		public static final int item_fans_list = 2130903148;

		/** file res/layout/item_getflowers_list.xml */
		public static final int item_getflowers_list = 2130903149;

		/** file res/layout/item_gridview_discover.xml*/
		public static final int item_gridview_discover = 2130903150;

		/** file res/layout/item_head_rank.xml*/
		public static final int item_head_rank = 2130903151;

		/** file res/layout/item_listview_discover.xml */
		public static final int item_listview_discover = 2130903152;

		/** file res/layout/item_live_list.xml */
		public static final int item_live_list = 2130903153;

		/** file res/layout/item_live_manage.xml */
		public static final int item_live_manage = 2130903154;

		/** file res/layout/item_multiple_list.xml */
		public static final int item_multiple_list = 2130903155;

		/** file res/layout/item_myattention_list.xml */
		public static final int item_myattention_list = 2130903156;

		/** file res/layout/item_news.xml*/
		public static final int item_news = 2130903157;

		/** file res/layout/item_newstar_list.xml */
		public static final int item_newstar_list = 2130903158;

		/** file res/layout/item_preview_listview.xml*/
		public static final int item_preview_listview = 2130903159;

		/** file res/layout/item_rank.xml*/
		public static final int item_rank = 2130903160;

		/** file res/layout/item_search.xml */
		public static final int item_search = 2130903161;

		/** file res/layout/item_search2.xml */
		public static final int item_search2 = 2130903162;

		/** file res/layout/item_search_list.xml */
		public static final int item_search_list = 2130903163;

		/** file res/layout/list_foot_loading.xml*/
		public static final int list_foot_loading = 2130903164;

		/** file res/layout/list_header_empty.xml*/
		public static final int list_header_empty = 2130903165;

		/** file res/layout/list_header_empty_small.xml*/
		public static final int list_header_empty_small = 2130903166;

		/** file res/layout/list_heard.xml */
		public static final int list_heard = 2130903167;

		/** file res/layout/list_loadding.xml*/
		public static final int list_loadding = 2130903168;

		/** file res/layout/list_loadmore.xml */
		public static final int list_loadmore = 2130903169;

		/** file res/layout/listview_footer.xml */
		public static final int listview_footer = 2130903170;

		/** file res/layout/live_activity.xml */
		public static final int live_activity = 2130903171;

		/** file res/layout/live_activity_purchase.xml*/
		public static final int live_activity_purchase = 2130903172;

		/** file res/layout/live_activity_stamina.xml*/
		public static final int live_activity_stamina = 2130903173;

		/** file res/layout/live_element.xml */
		public static final int live_element = 2130903174;

		/** file res/layout/live_fragment_body_comment.xml*/
		public static final int live_fragment_body_comment = 2130903175;

		/** file res/layout/live_fragment_body_interact.xml*/
		public static final int live_fragment_body_interact = 2130903176;

		/** file res/layout/live_layout_commentcontrol_publish.xml*/
		public static final int live_layout_commentcontrol_publish = 2130903177;

		/** file res/layout/live_layout_cost.xml*/
		public static final int live_layout_cost = 2130903178;

		/** file res/layout/live_layout_flowerranking.xml*/
		public static final int live_layout_flowerranking = 2130903179;

		/** file res/layout/live_layout_footer.xml */
		public static final int live_layout_footer = 2130903180;

		/** file res/layout/live_layout_footer_flowerlayout.xml*/
		public static final int live_layout_footer_flowerlayout = 2130903181;

		/** file res/layout/live_layout_footer_flowerlayout_header.xml */
		public static final int live_layout_footer_flowerlayout_header = 2130903182;

		/** file res/layout/live_layout_footer_normallayout_optionslayout.xml */
		public static final int live_layout_footer_normallayout_optionslayout=2130903183;

		/** file res/layout/live_layout_taskarea_viewbuygoods.xml */
		public static final int live_layout_taskarea_viewbuygoods = 2130903184;

		/** file res/layout/live_layout_taskarea_viewicelayer.xml*/
		public static final int live_layout_taskarea_viewicelayer= 2130903185;

		/** file res/layout/live_layout_taskarea_viewnext.xml*/
		public static final int live_layout_taskarea_viewnext = 2130903186;

		/** file res/layout/live_layout_taskarea_viewrank.xml*/
		public static final int live_layout_taskarea_viewrank= 2130903187;

		/** file res/layout/live_layout_taskarea_viewrule.xml */
		public static final int live_layout_taskarea_viewrule= 2130903188;

		/** file res/layout/live_layout_taskarea_viewshowgoods.xml */
		public static final int live_layout_taskarea_viewshowgoods = 2130903189;

		/** file res/layout/live_layout_taskarea_viewspell.xml*/
		public static final int live_layout_taskarea_viewspell= 2130903190;

		/** file res/layout/live_layout_taskarea_viewstore.xml*/
		public static final int live_layout_taskarea_viewstore=2130903191;

		/** file res/layout/live_layout_taskarea_viewtask.xml */
		public static final int live_layout_taskarea_viewtask= 2130903192;

		/** file res/layout/live_layout_videolayer.xml*/
		public static final int live_layout_videolayer= 2130903193;

		/** file res/layout/live_listitem_comment.xml */
		public static final int live_listitem_comment= 2130903194;

		/** file res/layout/live_listitem_flowerobject.xml*/
		public static final int live_listitem_flowerobject= 2130903195;

		/** file res/layout/live_listitem_flowerselect.xml*/
		public static final int live_listitem_flowerselect= 2130903196;

		/** file res/layout/live_listitem_livegoods.xml */
		public static final int live_listitem_livegoods= 2130903197;

		/** file res/layout/live_listitem_livegoodspre.xml */
		public static final int live_listitem_livegoodspre= 2130903198;

		/** file res/layout/live_listitem_ranking.xml*/
		public static final int live_listitem_ranking= 2130903199;

		/** file res/layout/live_listitem_task.xml*/
		public static final int live_listitem_task= 2130903200;

		/** file res/layout/live_listitem_taskoption_after.xml*/
		public static final int live_listitem_taskoption_after= 2130903201;

		/** file res/layout/live_listitem_taskoption_befor.xml */
		public static final int live_listitem_taskoption_befor= 2130903202;

		/** file res/layout/live_star_lists.xml*/
		public static final int live_star_lists= 2130903203;

		/** file res/layout/live_user_lists.xml*/
		public static final int live_user_lists= 2130903204;

		/** file res/layout/main_player.xml */
		public static final int main_player= 2130903205;

		/** file res/layout/mediaplaye_contronl.xml */
		public static final int mediaplaye_contronl= 2130903206;

		/** file res/layout/mmalert_dialog_menu_layout.xml */
		public static final int mmalert_dialog_menu_layout= 2130903207;

		/** file res/layout/mmalert_dialog_menu_list_layout.xml*/
		public static final int mmalert_dialog_menu_list_layout= 2130903208;

		/** file res/layout/mmalert_dialog_menu_list_layout_cancel.xml*/
		public static final int mmalert_dialog_menu_list_layout_cancel= 2130903209;

		/** file res/layout/mmalert_dialog_menu_list_layout_special.xml*/
		public static final int mmalert_dialog_menu_list_layout_special= 2130903210;

		/** file res/layout/mmalert_dialog_menu_list_layout_title.xml*/
		public static final int mmalert_dialog_menu_list_layout_title= 2130903211;

		/** file res/layout/mmalert_webalert.xml*/
		public static final int mmalert_webalert= 2130903212;


		/** file res/layout/navi.xml */
		public static final int navi= 2130903213;

		/** file res/layout/navibar_item.xml*/
		public static final int navibar_item= 2130903214;

		/** file res/layout/navimsg_item.xml */
		public static final int navimsg_item= 2130903215;

		/** file res/layout/new_live_activity_hot_pic.xml */
		public static final int new_live_activity_hot_pic= 2130903216;

		/** file res/layout/new_live_comment_item.xml */
		public static final int new_live_comment_item= 2130903217;

		/** file res/layout/new_live_page.xml */
		public static final int new_live_page= 2130903218;

		/** file res/layout/order.xml*/
		public static final int order= 2130903219;

		/** file res/layout/order_item.xml */
		public static final int order_item= 2130903220;

		/** file res/layout/orderdetails.xml */
		public static final int orderdetails= 2130903221;

		/** file res/layout/orderfillin.xml */
		public static final int orderfillin= 2130903222;

		/** file res/layout/orderfinish.xml */
		public static final int orderfinish= 2130903223;

		/** file res/layout/orderremark.xml */
		public static final int orderremark= 2130903224;

		/** file res/layout/others_set_accout.xml */
		public static final int others_set_accout= 2130903225;

		/** file res/layout/pay.xml*/
		public static final int pay= 2130903226;

		/** file res/layout/pay_result.xml */
		public static final int pay_result= 2130903227;

		/** file res/layout/picker_datetime.xml */
		public static final int picker_datetime= 2130903228;

		/** file res/layout/player_test.xml*/
		public static final int player_test= 2130903229;

		/** file res/layout/present_comment_item.xml */
		public static final int present_comment_item= 2130903230;

		/** file res/layout/present_dialog.xml*/
		public static final int present_dialog= 2130903231;

		/** file res/layout/present_dialog_point_view.xml */
		public static final int present_dialog_point_view= 2130903232;

		/** file res/layout/present_item.xml */
		public static final int present_item= 2130903233;

		/** file res/layout/pull_to_refresh_header.xml */
		public static final int pull_to_refresh_header= 2130903234;

		/** file res/layout/pull_to_refresh_header_horizontal.xml */
		public static final int pull_to_refresh_header_horizontal= 2130903235;

		/** file res/layout/pull_to_refresh_header_vertical.xml */
		public static final int pull_to_refresh_header_vertical= 2130903236;

		/** file res/layout/register_fill_info.xml*/
		public static final int register_fill_info= 2130903237;

		/** file res/layout/search_content_item.xml */
		public static final int search_content_item= 2130903238;

		/** file res/layout/sex_dialog.xml*/
		public static final int sex_dialog= 2130903239;

		/** file res/layout/shake_page.xml */
		public static final int shake_page= 2130903240;

		/** file res/layout/shake_umeng_socialize_scrshot_snapshot.xml */
		public static final int shake_umeng_socialize_scrshot_snapshot= 2130903241;

		/** file res/layout/shake_umeng_socialize_share_dlg.xml */
		public static final int shake_umeng_socialize_share_dlg= 2130903242;

		/** file res/layout/share_dialog.xml*/
		public static final int share_dialog= 2130903243;

		/** file res/layout/slidingmenu_frame_center.xml */
		public static final int slidingmenu_frame_center= 2130903244;

		/** file res/layout/slidingmenu_frame_left.xml*/
		public static final int slidingmenu_frame_left= 2130903245;

		/** file res/layout/slidingmenu_frame_right.xml*/
		public static final int slidingmenu_frame_right= 2130903246;

		/** file res/layout/slidingmenumain.xml*/
		public static final int slidingmenumain= 2130903247;

		/** file res/layout/splash_item.xml */
		public static final int splash_item= 2130903248;

		/** file res/layout/star_header.xml */
		public static final int star_header= 2130903249;

		/** file res/layout/star_page.xml*/
		public static final int star_page= 2130903250;

		/** file res/layout/starintro_dialog.xml */
		public static final int starintro_dialog= 2130903251;

		/** file res/layout/start_live.xml */
		public static final int start_live= 2130903252;

		/** file res/layout/test_layout.xml*/
		public static final int test_layout= 2130903253;

		/** file res/layout/test_share.xml */
		public static final int test_share= 2130903254;

		/** file res/layout/titlebar.xml */
		public static final int titlebar= 2130903255;

		/** file res/layout/tqq_info_activity.xml */
		public static final int tqq_info_activity= 2130903256;

		/** file res/layout/umeng_common_download_notification.xml */
		public static final int umeng_common_download_notification= 2130903257;

		/** file res/layout/umeng_fb_activity_contact.xml */
		public static final int umeng_fb_activity_contact= 2130903258;

		/** file res/layout/umeng_fb_activity_conversation.xml */
		public static final int umeng_fb_activity_conversation= 2130903259;

		/** file res/layout/umeng_fb_list_header.xml*/
		public static final int umeng_fb_list_header= 2130903260;

		/** file res/layout/umeng_fb_list_item.xml*/
		public static final int umeng_fb_list_item= 2130903261;

		/** file res/layout/umeng_fb_new_reply_alert_dialog.xml */
		public static final int umeng_fb_new_reply_alert_dialog= 2130903262;

		/** file res/layout/umeng_socialize_actionbar.xml*/
		public static final int umeng_socialize_actionbar= 2130903263;

		/** file res/layout/umeng_socialize_at_item.xml */
		public static final int umeng_socialize_at_item= 2130903264;

		/** file res/layout/umeng_socialize_at_overlay.xml*/
		public static final int umeng_socialize_at_overlay= 2130903265;

		/** file res/layout/umeng_socialize_at_view.xml */
		public static final int umeng_socialize_at_view= 2130903266;

		/** file res/layout/umeng_socialize_base_alert_dialog.xml */
		public static final int umeng_socialize_base_alert_dialog= 2130903267;

		/** file res/layout/umeng_socialize_base_alert_dialog_button.xml */
		public static final int umeng_socialize_base_alert_dialog_button= 2130903268;

		/** file res/layout/umeng_socialize_bind_select_dialog.xml */
		public static final int umeng_socialize_bind_select_dialog= 2130903269;

		/** file res/layout/umeng_socialize_comment_content.xml */
		public static final int umeng_socialize_comment_content= 2130903270;

		/** file res/layout/umeng_socialize_comment_detail.xml */
		public static final int umeng_socialize_comment_detail= 2130903271;

		/** file res/layout/umeng_socialize_comment_detail_nomap.xml */
		public static final int umeng_socialize_comment_detail_nomap= 2130903272;

		/** file res/layout/umeng_socialize_comment_item.xml */
		public static final int umeng_socialize_comment_item= 2130903273;

		/** file res/layout/umeng_socialize_comment_more.xml*/
		public static final int umeng_socialize_comment_more= 2130903274;

		/** file res/layout/umeng_socialize_comment_view.xml */
		public static final int umeng_socialize_comment_view= 2130903275;

		/** file res/layout/umeng_socialize_composer_header.xml */
		public static final int umeng_socialize_composer_header= 2130903276;

		/** file res/layout/umeng_socialize_facebook_login_activity_layout.xml */
		public static final int umeng_socialize_facebook_login_activity_layout= 2130903277;

		/** file res/layout/umeng_socialize_failed_load_page.xml */
		public static final int umeng_socialize_failed_load_page= 2130903278;

		/** file res/layout/umeng_socialize_full_alert_dialog.xml */
		public static final int umeng_socialize_full_alert_dialog= 2130903279;

		/** file res/layout/umeng_socialize_full_alert_dialog_item.xml */
		public static final int umeng_socialize_full_alert_dialog_item= 2130903280;

		/** file res/layout/umeng_socialize_full_curtain.xml */
		public static final int umeng_socialize_full_curtain= 2130903281;

		/** file res/layout/umeng_socialize_oauth_dialog.xml*/
		public static final int umeng_socialize_oauth_dialog= 2130903282;

		/** file res/layout/umeng_socialize_post_comment.xml */
		public static final int umeng_socialize_post_comment= 2130903283;

		/** file res/layout/umeng_socialize_post_comment_platform.xml */
		public static final int umeng_socialize_post_comment_platform= 2130903284;

		/** file res/layout/umeng_socialize_post_share.xml */
		public static final int umeng_socialize_post_share= 2130903285;

		/** file res/layout/umeng_socialize_pull_to_refresh_header.xml */
		public static final int umeng_socialize_pull_to_refresh_header= 2130903286;

		/** file res/layout/umeng_socialize_shareboard_item.xml */
		public static final int umeng_socialize_shareboard_item= 2130903287;

		/** file res/layout/umeng_socialize_simple_spinner_item.xml */
		public static final int umeng_socialize_simple_spinner_item= 2130903288;

		/** file res/layout/umeng_socialize_titile_bar.xml */
		public static final int umeng_socialize_titile_bar= 2130903289;

		/** file res/layout/umeng_socialize_titile_bar_comment.xml */
		public static final int umeng_socialize_titile_bar_comment= 2130903290;

		/** file res/layout/umeng_socialize_ucenter.xml */
		public static final int umeng_socialize_ucenter= 2130903291;

		/** file res/layout/umeng_socialize_ucenter_platform_item.xml */
		public static final int umeng_socialize_ucenter_platform_item= 2130903292;

		/** file res/layout/umeng_update_dialog.xml */
		public static final int umeng_update_dialog= 2130903293;

		/** file res/layout/update_password.xml*/
		public static final int update_password= 2130903294;

		/** file res/layout/user_come_comment.xml */
		public static final int user_come_comment= 2130903295;

		/** file res/layout/user_coming.xml*/
		public static final int user_coming= 2130903296;

		/** file res/layout/userjoinin.xml*/
		public static final int userjoinin= 2130903297;

		/** file res/layout/usermdfinf.xml*/
		public static final int usermdfinf= 2130903298;

		/** file res/layout/usermdfpwd.xml*/
		public static final int usermdfpwd= 2130903299;

		/** file res/layout/usersignin.xml*/
		public static final int usersignin= 2130903300;

		/** file res/layout/ustar.xml */
		public static final int ustar= 2130903301;

		/** file res/layout/ustar_item.xml*/
		public static final int ustar_item= 2130903302;

		/** file res/layout/ustardetails.xml */
		public static final int ustardetails= 2130903303;

		/** file res/layout/ustardetails__goods_item.xml */
		public static final int ustardetails__goods_item= 2130903304;

		/** file res/layout/ustardetails_footer.xml */
		public static final int ustardetails_footer= 2130903305;

		/** file res/layout/ustardetails_header.xml */
		public static final int ustardetails_header= 2130903306;

		/** file res/layout/ustarhome__stardetails.xml */
		public static final int ustarhome__stardetails= 2130903307;

		/** file res/layout/version.xml*/
		public static final int version= 2130903308;

		/** file res/layout/videomake.xml*/
		public static final int videomake= 2130903309;

		/** file res/layout/videoplay.xml */
		public static final int videoplay= 2130903310;

		/** file res/layout/videoplaypro.xml*/
		public static final int videoplaypro= 2130903311;

		/** file res/layout/videorecord.xml */
		public static final int videorecord= 2130903312;

		/** file res/layout/view_alertdialog.xml*/
		public static final int view_alertdialog= 2130903313;

		/** file res/layout/voicemake.xml */
		public static final int voicemake= 2130903314;

		/** file res/layout/voiceplay.xml */
		public static final int voiceplay= 2130903315;

		/** file res/layout/webalert.xml*/
		public static final int webalert= 2130903316;

		/** file res/layout/welcome.xml */
		public static final int welcome= 2130903317;

		/** file res/layout/widget_payment.xml */
		public static final int widget_payment= 2130903318;

		/** file res/layout/wish_item.xml*/
		public static final int wish_item= 2130903319;

		/** file res/layout/wishpublish.xml*/
		public static final int wishpublish= 2130903320;

		/** file res/layout/wishustar.xml */
		public static final int wishustar= 2130903321;

		/** file res/layout/wishustar_item.xml */
		public static final int wishustar_item= 2130903322;

		/** file res/layout/wxwebview.xml */
		public static final int wxwebview= 2130903323;

		/** file res/layout/melviria_dialog.xml */
		public static final int melviria_dialog= 2130903324;

		/** file res/layout/melviria_dialog_progress.xml */
		public static final int melviria_dialog_progress= 2130903325;

		/** file res/layout/xlistview_footer.xml */
		public static final int xlistview_footer= 2130903326;

		/** file res/layout/xlistview_header.xml */
		public static final int xlistview_header= 2130903327;

		/** file res/layout/xxxxxx.xml */
		public static final int xxxxxx= 2130903328;

		/** file res/layout/xyh_activity_gallery.xml */
		public static final int xyh_activity_gallery= 2130903329;

		/** file res/layout/xyh_activity_liveend.xml*/
		public static final int xyh_activity_liveend= 2130903330;

		/** file res/layout/xyh_activity_programme.xml*/
		public static final int xyh_activity_programme= 2130903331;

		/** file res/layout/xyh_activity_programmecomment.xml */
		public static final int xyh_activity_programmecomment= 2130903332;

		/** file res/layout/xyh_activity_programmedetails.xml */
		public static final int xyh_activity_programmedetails= 2130903333;

		/** file res/layout/xyh_activity_programmeended.xml */
		public static final int xyh_activity_programmeended= 2130903334;

		/** file res/layout/xyh_activity_test.xml */
		public static final int xyh_activity_test= 2130903335;

		/** file res/layout/xyh_fragment_empty.xml */
		public static final int xyh_fragment_empty= 2130903336;

		/** file res/layout/xyh_fragment_home.xml*/
		public static final int xyh_fragment_home= 2130903337;

		/** file res/layout/xyh_fragment_homegoods.xml*/
		public static final int xyh_fragment_homegoods= 2130903338;

		/** file res/layout/xyh_fragment_homelives.xml*/
		public static final int xyh_fragment_homelives= 2130903339;

		/** file res/layout/xyh_fragment_homenew2.xml*/
		public static final int xyh_fragment_homenew2= 2130903340;

		/** file res/layout/xyh_fragment_homewishs.xml */
		public static final int xyh_fragment_homewishs= 2130903341;

		/** file res/layout/xyh_fragment_programmedetails_left.xml */
		public static final int xyh_fragment_programmedetails_left= 2130903342;

		/** file res/layout/xyh_fragment_programmedetails_main.xml */
		public static final int xyh_fragment_programmedetails_main= 2130903343;

		/** file res/layout/xyh_fragment_programmedetails_right.xml */
		public static final int xyh_fragment_programmedetails_right= 2130903344;

		/** file res/layout/xyh_layout_binner.xml */
		public static final int xyh_layout_binner= 2130903345;

		/** file res/layout/xyh_layout_dailyfreecoins.xml*/
		public static final int xyh_layout_dailyfreecoins= 2130903346;

		/** file res/layout/xyh_layout_home_titlebarcustom.xml */
		public static final int xyh_layout_home_titlebarcustom= 2130903347;

		/** file res/layout/xyh_layout_homeitem_header.xml */
		public static final int xyh_layout_homeitem_header= 2130903348;

		/** file res/layout/xyh_layout_homenew2_footer.xml */
		public static final int xyh_layout_homenew2_footer= 2130903349;

		/** file res/layout/xyh_layout_homenew2_header.xml */
		public static final int xyh_layout_homenew2_header= 2130903350;

		/** file res/layout/xyh_layout_hometitlebar_viewpagerindicator.xml */
		public static final int xyh_layout_hometitlebar_viewpagerindicator= 2130903351;

		/** file res/layout/xyh_layout_live_pre.xml */
		public static final int xyh_layout_live_pre= 2130903352;

		/** file res/layout/xyh_layout_programmedetails_left_header.xml */
		public static final int xyh_layout_programmedetails_left_header= 2130903353;

		/** file res/layout/xyh_layout_programmedetails_right_header.xml */
		public static final int xyh_layout_programmedetails_right_header= 2130903354;

		/** file res/layout/xyh_layout_programmeended_rankflowers.xml */
		public static final int xyh_layout_programmeended_rankflowers= 2130903355;

		/** file res/layout/xyh_layout_programmeended_rankranking.xml */
		public static final int xyh_layout_programmeended_rankranking= 2130903356;

		/** file res/layout/xyh_listitem__comment_item.xml */
		public static final int xyh_listitem__comment_item= 2130903357;

		/** file res/layout/xyh_listitem__display_item.xml */
		public static final int xyh_listitem__display_item= 2130903358;

		/** file res/layout/xyh_listitem_binner.xml */
		public static final int xyh_listitem_binner= 2130903359;

		/** file res/layout/xyh_listitem_dailyfreecoins.xml*/
		public static final int xyh_listitem_dailyfreecoins= 2130903360;

		/** file res/layout/xyh_listitem_gallery.xml */
		public static final int xyh_listitem_gallery= 2130903361;

		/** file res/layout/xyh_listitem_goodsthin.xml*/
		public static final int xyh_listitem_goodsthin= 2130903362;

		/** file res/layout/xyh_listitem_home111.xml*/
		public static final int xyh_listitem_home111= 2130903363;

		/** file res/layout/xyh_listitem_home212.xml*/
		public static final int xyh_listitem_home212= 2130903364;

		/** file res/layout/xyh_listitem_homeepg_icontext.xml */
		public static final int xyh_listitem_homeepg_icontext= 2130903365;

		/** file res/layout/xyh_listitem_homeepg_textonly.xml*/
		public static final int xyh_listitem_homeepg_textonly= 2130903366;

		/** file res/layout/xyh_listitem_homeliveenditem.xml*/
		public static final int xyh_listitem_homeliveenditem= 2130903367;

		/** file res/layout/xyh_listitem_homeliveenditem2.xml */
		public static final int xyh_listitem_homeliveenditem2= 2130903368;

		/** file res/layout/xyh_listitem_homeliveingitem.xml */
		public static final int xyh_listitem_homeliveingitem= 2130903369;

		/** file res/layout/xyh_listitem_homelivepre_c2_item.xml*/
		public static final int xyh_listitem_homelivepre_c2_item= 2130903370;

		/** file res/layout/xyh_listitem_homelivepreitem.xml */
		public static final int xyh_listitem_homelivepreitem= 2130903371;

		/** file res/layout/xyh_listitem_homewish.xml*/
		public static final int xyh_listitem_homewish= 2130903372;

		/** file res/layout/xyh_listitem_special.xml*/
		public static final int xyh_listitem_special= 2130903373;

		/** file res/layout/yh_activity_programmedetails_bak.xml */
		public static final int yh_activity_programmedetails_bak= 2130903374;

		/** file res/layout/ysx_nvideo_live_activity_nvideo.xml*/
		public static final int ysx_nvideo_live_activity_nvideo= 2130903375;

		/** file res/layout/ysx_vplayerlib_videoview.xml*/
		public static final int ysx_vplayerlib_videoview= 2130903376;
	}
	
	/** All Android raw resources
	 */
	public static final class raw{

		public static final int game_ico_mobile_shake = 2131034112;

		public static final int live01_task_show = 2131034113;

		public static final int live02_countdown_green_yellow = 2131034114;

		public static final int live03_countdown_red = 2131034115;

		public static final int live04_countdown_end = 2131034116;

		public static final int live05_click = 2131034117;

		public static final int live06_voting_result = 2131034118;

		public static final int live07_right = 2131034119;

		public static final int live08_wrong = 2131034120;

		public static final int live09_timeout = 2131034121;

		public static final int live10_score_plus = 2131034122;

		public static final int live11_combo_3 = 2131034123;

		public static final int live12_combo_5 = 2131034124;

		public static final int live13_score_list = 2131034125;

		public static final int live14_open_store = 2131034126;

		public static final int live15_charge_success = 2131034127;

		public static final int live16_hp_tips = 2131034128;

		public static final int live17_raise = 2131034129;

		public static final int live18_flower = 2131034130;

		public static final int live19_freeze = 2131034131;

		public static final int live20_unfreeze = 2131034132;

		public static final int livelist = 2131034133;

		public static final int shake_animation_cut = 2131034134;

		public static final int shake_ico_mobile_shake = 2131034135;
	}

	/** All Android string resources
	 */
	public static final class string{

		public static final int UMAppUpdate = 2131100274;

		public static final int UMBreak_Network = 2131100266;

		public static final int UMDialog_InstallAPK = 2131100278;

		public static final int UMGprsCondition = 2131100272;

		public static final int UMIgnore = 2131100276;

		public static final int UMNewVersion = 2131100268;

		public static final int UMNotNow = 2131100275;

		public static final int UMTargetSize = 2131100271;

		public static final int UMToast_IsUpdating = 2131100277;

		public static final int UMUpdateCheck = 2131100279;

		public static final int UMUpdateContent = 2131100269;

		public static final int UMUpdateNow = 2131100273;

		public static final int UMUpdateSize = 2131100270;

		public static final int UMUpdateTitle = 2131100267;

		public static final int action_settings = 2131100063;

		public static final int app_back = 2131100280;

		public static final int app_cancel = 2131100282;

		public static final int app_continue = 2131100283;

		public static final int app_delete = 2131100288;

		public static final int app_edit = 2131100293;

		public static final int app_find = 2131100292;

		public static final int app_finish = 2131100291;

		public static final int app_name = 2131099648;

		public static final int app_nextstep = 2131100289;

		public static final int app_ok = 2131100281;

		public static final int app_prevstep = 2131100290;

		public static final int app_save = 2131100287;

		public static final int app_send = 2131100285;

		public static final int app_set = 2131100286;

		public static final int app_share = 2131100314;

		public static final int app_tip = 2131100284;

		public static final int appcfg_aroot_directory = 2131099649;
		public static final int appcfg_cache_directory = 2131099650;
		public static final int appcfg_photo_directory = 2131099653;
		public static final int appcfg_service_phone = 2131099656;
		public static final int appcfg_share_directory = 2131099651;
		public static final int appcfg_video_directory = 2131099652;
		public static final int appcfg_voice_directory = 2131099654;
		public static final int appcfg_weibo_address = 2131099655;

		public static final int applet_seccode_tip = 2131100296;
		public static final int applet_secimg_change = 2131100295;
		public static final int applet_secimg_title = 2131100294;

		public static final int applet_seccode_fail_tip = 2131100297;

		public static final int boy = 2131100088;

	}

	
}
