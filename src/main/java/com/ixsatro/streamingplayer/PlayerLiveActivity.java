/*
 * Plays a live video stream and layers a live-room interface over it: chat, likes, flowers, props,
 * room naming, a gift combo counter, a rank list and fan tasks. onCreate reads the intent extras,
 * builds the views, creates the StreamingPlayer and registers SocketHandler with
 * MelviriaSocketService before asking to enter the room. Socket pushes arrive at SocketHandler as
 * raw protobuf bytes; flower and props items are queued in mFlower_list and mPropsAnimList, and
 * FlowerThread and PropsThread poll those queues and hand work to the main thread. Background
 * threads and timers never touch views directly: they post what codes to UIhandler, which changes
 * the views and drops queue heads. HTTP replies from RequestHelper go to FlowerRankCallback and
 * NamingStatusCallback, which refill the rank list or the naming banner. Playback starts in each
 * onResume and stops in onStop; onDestroy ends the worker loops, unregisters the socket handler
 * and leaves the room.
 */
package com.ixsatro.streamingplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.InvalidProtocolBufferException;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.MelviriaSocketService;
import com.obsazo.android.R;
import com.obsazo.animation.AnimationSetUtils;
import com.obsazo.dialog.GoldNamingBuyoutDialog;
import com.obsazo.dialog.GoldNamingDialog;
import com.obsazo.dialog.LoginDialog;
import com.obsazo.dialog.PresentDialog;
import com.obsazo.dialog.ShareDialog;
import com.obsazo.dialog.StarIntroDialog;
import com.obsazo.image.GlideCircleTransform;
import com.obsazo.image.ImageConstant;
import com.obsazo.interaction.manager.InteractionFansManager;
import com.obsazo.interaction.view.BaseInteractionView;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.helper.LiveJsonToItemHelper;
import com.obsazo.live.ui.activity.LivePurchaseActivity;
import com.obsazo.live.ui.adapter.LiveGoodsPreAcapter;
import com.obsazo.live.ui.model.LiveGoods;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.prise.HeartLayout;
import com.obsazo.ui.BaseWebPageActivity;
import com.obsazo.dialog.ChargeDialog.DialogChargeAdapter;
import com.obsazo.ui.adapter.DialogFlowerAdapter;
import com.obsazo.ui.adapter.FlowerRankAdapter;
import com.obsazo.ui.model.UserItem;
import com.obsazo.util.Utils;
import com.obsazo.widget.ParticleView;
import com.obsazo.widget.PercentageLayout;
import com.obsazo.widget.PresentCommentView;
import com.obsazo.widget.RefreshLayout;
import com.obsazo.widget.RoundProgressBar;
import com.obsazo.widget.ShakeListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.io.BitmapEffects;
import mobi.melviria.common.util.Logggz;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;

public class PlayerLiveActivity extends Activity implements
		StreamingPlayerListener, View.OnClickListener, View.OnTouchListener,
		ShakeListener.OnShakeListener, MelviriaSocketService.onMelviRiaSocketServiceLisner,
		AnimationSetUtils.onAnimationEndLisner, RefreshLayout.OnLoadListener,
		SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener,
		PresentDialog.onDoubleHit {
	/**
	 * Built in onCreate around player_layout, with this activity as its listener. play is called
	 * on every onResume and again from onConnectionFailed, stop in onStop, and onDestroy releases
	 * it and sets it to null so later null checks skip it.
	 */
	private StreamingPlayer mStreamingPlayer;
	private ShakeListener shakeListener;
	private RelativeLayout rl_flowers_props;
	private RelativeLayout rl_props;
	/**
	 * Passed as the live flag to every play call; nothing in this class reassigns it.
	 */
	private boolean isLive = true;
	/**
	 * Replaced in onCreate by the "liveurl" extra and reused unchanged for every play and retry.
	 */
	private String mVideoUrl = "";
	/**
	 * FIFO of flower notifications, used as a lock as well as a list. SocketHandler appends whole
	 * batches under the lock, FlowerThread reads the head under the lock, and UIhandler removes
	 * the head once it has acted on it.
	 */
	private ArrayList<XyhPbComm.pb_flower_notify_data> mFlower_list = new ArrayList<XyhPbComm.pb_flower_notify_data>();
	/**
	 * Both ids fall back to -1 when the intent lacks the extra, because getIntExtra returns its
	 * default then.
	 */
	private int live_id = -1;
	private int programmeid = -1;

	/**
	 * Flower counts offered in the flower grid, one per cell. It stays null until a SvrLiveInfo
	 * message sets it, so the adapter built in initView starts with a null list.
	 */
	private List<Integer> flowerList = null;
	/**
	 * Debounce stamp for the send button. It is updated on every tap, including suppressed ones,
	 * so taps at 0 s, 0.8 s and 1.6 s send only once: the first passes because the stamp starts at
	 * 0, and each later tap is within 1000 ms of the one before.
	 */
	private long lastClicktime = 0;
	/**
	 * Filled by LiveGoodsListAsyncTask on success; the charge confirm click reads the entry at
	 * chargePosition from it.
	 */
	private List<LiveGoods> goods_list = null;

	/**
	 * Queue of props notifications. It is only touched on the main thread, by SocketHandler and by
	 * the runnables PropsThread posts, which is why no lock guards it.
	 */
	private ArrayList<XyhPbComm.pb_props_notify_data> mPropsAnimList = new ArrayList<XyhPbComm.pb_props_notify_data>();
	/**
	 * Gate that lets one props animation start at a time. PropsThread sets it before starting the
	 * head's animation. It is cleared by onEnd, by the combo path of UI_SHOW_FLOWER, or when the
	 * present is unknown or startAnim throws.
	 */
	private boolean isPropsAnimRun = false;
	/**
	 * volatile because PropsThread reads it in its loop on a background thread while onDestroy
	 * writes it on the main thread, and the write has to become visible to that loop.
	 */
	private volatile boolean isPropsThreadRun = true;
	private String headUrl = null;

	/**
	 * Backing lists for the two rank adapters. checkItem clears both, and a refresh reply clears
	 * only the one belonging to the active tab before appending.
	 */
	private List<FlowerRankAdapter.NowRankItem> mNowList = new ArrayList<FlowerRankAdapter.NowRankItem>();
	private List<FlowerRankAdapter.NowRankItem> mHistoryList = new ArrayList<FlowerRankAdapter.NowRankItem>();
	private XyhPbCs.SvrLiveNotice svrLiveNotice = null;
	/**
	 * Set by onRefresh so the next successful reply replaces the active list instead of appending
	 * to it. It also keeps a second pull-to-refresh from starting while one is in flight, and
	 * FlowerRankCallback clears it on every outcome.
	 */
	private boolean isRefreshing = false;
	/**
	 * 1-based page of the rank list. checkItem and onRefresh reset it to 1, and onLoad advances it
	 * only while it is below mTotalPage.
	 */
	private int mCurpage = 1;
	/**
	 * Active rank tab. 1 asks getNowFlowerRank and fills mNowList, 2 asks reqFlowersTop and fills
	 * mHistoryList.
	 */
	private int itemNum = 1;

	/**
	 * Last non-empty nicks seen for the left and right actors. setActorNick stores them, and a new
	 * now-rank adapter receives both.
	 */
	private String actor_left = "";
	private String actor_right = "";
	private FrameLayout player_layout;

	/**
	 * Replaced by the "starid" extra in onCreate, which can leave it null when the extra is
	 * absent; the star intro click therefore checks for null and empty before using it.
	 */
	private String starId = "0";
	private InteractionFansManager mFansManager = null;
	private boolean isNeedSendUdpState = true;
	private int dropPercent = -1;
	private int dropTemp = 0;
	private RelativeLayout rl_parent;
	/**
	 * Shared animation set handed to every props startAnim call. Its end listener is this
	 * activity, so onEnd fires when a props animation finishes.
	 */
	AnimationSetUtils mPropsSet;

	private String mCover;
	private String mStarName;

	/**
	 * Timer for the 10 s comment auto-hide. doHideCommentTask replaces it on every call and
	 * onDestroy cancels it.
	 */
	private Timer mTimer;

	private SurfaceView mPublishSurface;
	private LinearLayoutManager linearLayoutManager;
	private RecyclingImageView iv_presenter_big;

	private ViewPager mViewPager;

	/**
	 * The three ViewPager pages by index: 0 is the rank list, 1 the live overlay, 2 an empty
	 * layout. MyPagerAdapter serves these same view objects for the whole life of the activity.
	 */
	private ArrayList<View> pages = new ArrayList<View>();

	private View live_rank;

	private ListView mListView;

	private TextView totalNum;

	private RefreshLayout mRefreshLayout;

	private RelativeLayout rl_left;
	private RelativeLayout rl_right;
	private CheckBox cb_left;
	private CheckBox cb_right;

	private RelativeLayout rl_actor_right_parent;
	private RecyclingImageView rv_left_pic;
	private RecyclingImageView rv_right_pic;
	private TextView tv_actor_left;
	private TextView tv_actor_right;
	private RelativeLayout rl_gold_headview;

	private View live_element;
	private RelativeLayout rl_gold_naming;
	private RelativeLayout rl_gold_naming_content;
	private TextView tv_gold_naming;
	private RecyclingImageView rv_gold_headview;
	private ImageView iv_gold_naming;
	private ImageView iv_gold_naming_mark;
	private ImageView iv_gold_naming_bg;

	private LinearLayout ll_present;

	private HeartLayout rl_hot_anim;

	private View focus_point1;
	private View focus_point2;
	private View focus_point3;

	private LinearLayout ll_container_point;

	private RelativeLayout rl_white_point;
	private RelativeLayout rl_white_point2;
	private RelativeLayout rl_white_point3;

	/**
	 * Four like-icon animations. addHotAnim picks one with nextInt(4), so the array needs at least
	 * four entries.
	 */
	private int[] hot_anim_list;
	/**
	 * Background drawables for message rows; only index 8 is read in this class, for warning
	 * broadcasts.
	 */
	private int[] coment_bg_list;

	private int[] hot_anim_pic_list;
	private Animation loadAnimation;

	/**
	 * Inflates new_live_page into live_element without attaching it; initInteractionPage later
	 * adds it to the ViewPager as page 1. Views in that page are looked up through live_element,
	 * while views of the player_test content layout, such as tv_name, rl_connect_page and
	 * iv_presenter_big, use the activity's findViewById. The method reads mStarName and headUrl,
	 * so onCreate must read the extras before calling it.
	 */
	private void initView() {
		// Asks the window to start with the soft keyboard hidden, so the comment box does not
		// raise the keyboard when the page opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		live_element = View.inflate(this, R.layout.new_live_page, null);
		rl_parent = (RelativeLayout) live_element.findViewById(R.id.rl_parent);
		rl_props = (RelativeLayout) live_element.findViewById(R.id.rl_props);
		rl_flowers_props = (RelativeLayout) live_element
				.findViewById(R.id.rl_flowers_props);

		interaction_button = (RelativeLayout) live_element
				.findViewById(R.id.interaction_button);
		interaction_button.setOnClickListener(this);

		ll_actor = (LinearLayout) live_element.findViewById(R.id.ll_actor);
		rl_actor_right_parent = (RelativeLayout) live_element
				.findViewById(R.id.rl_actor_right_parent);
		rv_left_pic = (RecyclingImageView) live_element
				.findViewById(R.id.rv_left_pic);
		rv_right_pic = (RecyclingImageView) live_element
				.findViewById(R.id.rv_right_pic);
		tv_actor_left = (TextView) live_element
				.findViewById(R.id.tv_actor_left);
		tv_actor_right = (TextView) live_element
				.findViewById(R.id.tv_actor_right);
		rl_gold_headview = (RelativeLayout) live_element
				.findViewById(R.id.rl_gold_headview);
		rl_gold_naming = (RelativeLayout) live_element
				.findViewById(R.id.rl_gold_naming);
		rl_gold_naming.setOnClickListener(this);

		rl_gold_naming_content = (RelativeLayout) live_element
				.findViewById(R.id.rl_gold_naming_content);

		tv_gold_naming = (TextView) live_element
				.findViewById(R.id.tv_gold_naming);

		rv_gold_headview = (RecyclingImageView) live_element
				.findViewById(R.id.rv_gold_headview);
		iv_gold_naming = (ImageView) live_element
				.findViewById(R.id.iv_gold_naming);

		iv_gold_naming_mark = (ImageView) live_element
				.findViewById(R.id.iv_gold_naming_mark);

		iv_gold_naming_bg = (ImageView) live_element
				.findViewById(R.id.iv_gold_naming_bg);

		mPropsSet = new AnimationSetUtils();
		mPropsSet.setAnimationEndLisner(this);

		// Taps on the live page go to onTouch, which either closes the comment input or sends a
		// like.
		live_element.findViewById(R.id.activity_live).setOnTouchListener(this);

		hot_anim_list = new int[4];
		hot_anim_list[0] = R.anim.new_live_hot_anim01;
		hot_anim_list[1] = R.anim.new_live_hot_anim02;
		hot_anim_list[2] = R.anim.new_live_hot_anim03;
		hot_anim_list[3] = R.anim.new_live_hot_anim_04;

		hot_anim_pic_list = new int[6];
		hot_anim_pic_list[0] = R.drawable.livestream_ico_fav01;
		hot_anim_pic_list[1] = R.drawable.livestream_ico_fav02;
		hot_anim_pic_list[2] = R.drawable.livestream_ico_fav03;
		hot_anim_pic_list[3] = R.drawable.livestream_ico_fav04;
		hot_anim_pic_list[4] = R.drawable.livestream_ico_fav05;
		hot_anim_pic_list[5] = R.drawable.livestream_ico_fav06;

		coment_bg_list = new int[12];
		coment_bg_list[0] = R.drawable.user_comment_bg01;
		coment_bg_list[1] = R.drawable.user_comment_bg02;
		coment_bg_list[2] = R.drawable.user_comment_bg03;
		coment_bg_list[3] = R.drawable.user_comment_bg04;
		coment_bg_list[4] = R.drawable.user_comment_bg05;
		coment_bg_list[5] = R.drawable.user_comment_bg06;
		coment_bg_list[6] = R.drawable.user_comment_bg07;
		coment_bg_list[7] = R.drawable.user_comment_bg08;
		coment_bg_list[8] = R.drawable.user_comment_bg09;
		coment_bg_list[9] = R.drawable.user_comment_bg10;
		coment_bg_list[10] = R.drawable.user_comment_bg11;
		coment_bg_list[11] = R.drawable.user_comment_bg12;

		rl_white_point = (RelativeLayout) live_element
				.findViewById(R.id.rl_white_point);
		rl_white_point2 = (RelativeLayout) live_element
				.findViewById(R.id.rl_white_point2);
		rl_white_point3 = (RelativeLayout) live_element
				.findViewById(R.id.rl_white_point3);

		// The three rotating points run their animations from the start and are never stopped in
		// this class.
		rl_white_point.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.interaction_white_point_rotate));
		rl_white_point2.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.interaction_white_point_rotate2));
		rl_white_point3.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.interaction_white_point_rotate3));

		rl_hot_anim = (HeartLayout) live_element.findViewById(R.id.rl_hot_anim);
		live_pic_small = (RecyclingImageView) live_element
				.findViewById(R.id.live_pic_small);
		live_pic_small.setOnClickListener(this);
		tv_praise = (TextView) live_element.findViewById(R.id.tv_praise);
		tv_online = (TextView) live_element.findViewById(R.id.tv_online);
		ll_comment = (LinearLayout) live_element
				.findViewById(R.id.ll_comment);
		ll_present = (LinearLayout) live_element
				.findViewById(R.id.ll_present);

		iv_user_pic = (RecyclingImageView) live_element
				.findViewById(R.id.iv_user_pic);

		tv_send = (TextView) live_element.findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);

		ll_bottom = (LinearLayout) live_element
				.findViewById(R.id.ll_bottom);
		live_element.findViewById(R.id.iv_flower).setOnClickListener(this);

		// Must run after live_element is inflated, because every view it binds except the round
		// counter lives in that page.
		initFLower();

		dialog_share_to_other = (RelativeLayout) live_element
				.findViewById(R.id.dialog_share_to_other);
		live_element.findViewById(R.id.iv_friend)
				.setOnClickListener(this);
		live_element.findViewById(R.id.iv_wechat)
				.setOnClickListener(this);
		live_element.findViewById(R.id.iv_weibo).setOnClickListener(
				this);
		live_element.findViewById(R.id.iv_qzone).setOnClickListener(
				this);
		live_element.findViewById(R.id.tv_cancel)
				.setOnClickListener(this);
		live_element
				.findViewById(R.id.share_dialog_iv_close)
				.setOnClickListener(this);

		mdialog_flower = (PercentageLayout) live_element
				.findViewById(R.id.dialog_flower);
		flower_dialog_tv_stamina = (TextView) live_element
				.findViewById(R.id.tv_have_money);
		// The flower dialog's grid click and onPositionChange parse this label back with
		// Integer.parseInt, so it has to hold a plain number when a cell is chosen.
		if (UserCommon.isLogged())
			flower_dialog_tv_stamina.setText(GlobalCurrentData.getLogin()
					.getStamina() + "");
		flower_dialog_tv_tips = (TextView) live_element
				.findViewById(R.id.tv_need_flower_tips);
		mGrid_flower = (GridView) live_element.findViewById(R.id.grid_flower);

		// Temporary adapter over the null flowerList; a SvrLiveInfo message later replaces the
		// grid's adapter with one built on the real counts.
		mDialogFlowerAdapter = new DialogFlowerAdapter(getLayoutInflater(),
				flowerList, null);
		mGrid_flower.setAdapter(mDialogFlowerAdapter);

		tv_confirm = (TextView) live_element
				.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		live_element.findViewById(R.id.iv_money_dialog_close)
				.setOnClickListener(this);

		// Recomputes the confirm button for the tapped cell: cost is count times flowerNeedStami,
		// compared with the balance shown in the label. For count 10, a price of 5 and a balance
		// of 30, the cost is 50 and the button offers a 20 shortfall in the recharge style; at a
		// balance of 60 it shows the plain confirm style.
		mGrid_flower.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				String sSelect = ((TextView) mGrid_flower.getChildAt(position)
						.findViewById(R.id.tv_dialog_flower_item_number))
						.getText().toString();
				String sCurrent = flower_dialog_tv_stamina.getText().toString();
				int sNeed = Integer.parseInt(sSelect) * flowerNeedStami
						- Integer.parseInt(sCurrent);

				if ((Integer.parseInt(sSelect) * flowerNeedStami) > Integer
						.parseInt(sCurrent)) {
					tv_confirm.setText("还差" + sNeed + "星钻,马上充值");
					tv_confirm
							.setBackgroundResource(R.drawable.dialog_charge_confirm);
					tv_confirm.setTextColor(Color.parseColor("#ca57e3"));
				} else {
					tv_confirm.setText("确定");
					tv_confirm
							.setBackgroundResource(R.drawable.dialog_flower_confirm);
					tv_confirm.setTextColor(Color.parseColor("#ce64e5"));
				}

				// Walks the visible cells so that only the tapped one is marked selected and
				// coloured, and stores its index in flowrPosition.
				for (int x = 0; x < mGrid_flower.getChildCount(); x++) {
					if (x == position) {
						flowrPosition = x;
						mGrid_flower.getChildAt(x)
								.findViewById(R.id.iv_dialog_flower_itme_bg)
								.setSelected(true);
						((TextView) mGrid_flower.getChildAt(x).findViewById(
								R.id.tv_dialog_flower_item_number))
								.setTextColor(Color.parseColor("#ca57e3"));
					} else {
						mGrid_flower.getChildAt(x)
								.findViewById(R.id.iv_dialog_flower_itme_bg)
								.setSelected(false);
						((TextView) mGrid_flower.getChildAt(x).findViewById(
								R.id.tv_dialog_flower_item_number))
								.setTextColor(Color.parseColor("#ffffff"));
					}
				}
			}

		});

		ll_hot = (RelativeLayout) live_element
				.findViewById(R.id.ll_hot);
		iv_flower = (ImageView) live_element.findViewById(R.id.iv_flower);
		iv_share = (ImageView) live_element.findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.live_name);
		tv_name.setText("欢迎来到" + mStarName + "的直播");

		et_send = (EditText) live_element.findViewById(R.id.et_comment);
		// Switches the bottom bar into typing mode: avatar and send button shown, share, flower
		// and like controls hidden. Returning false lets the EditText still handle the touch, so
		// it takes focus and raises the keyboard. isInput tells the next tap on the page to undo
		// this.
		et_send.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isInput = true;
					iv_user_pic.setVisibility(View.VISIBLE);
					tv_send.setVisibility(View.VISIBLE);
					iv_share.setVisibility(View.GONE);
					iv_flower.setVisibility(View.GONE);
					ll_hot.setVisibility(View.GONE);
					et_send.setBackgroundResource(R.drawable.comment_corner);
					et_send.setTextColor(Color.parseColor("#666666"));
				}
				return false;
			}
		});

		// The connect page sits in the activity layout and covers the player. onPlaying hides it,
		// and the live-ended paths show it again as an end screen.
		rl_connect_page = (RelativeLayout) findViewById(R.id.rl_connect_page);
		tv_connect_tips = (TextView) findViewById(R.id.tv_connect_tips);

		iv_shadom1 = (ImageView) findViewById(R.id.iv_shadom);

		// The two shadow sweeps run while the connect page waits for playback; the live-ended
		// paths clear them.
		iv_shadom1.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.new_live_connect_translate));
		iv_shadom2 = (ImageView) findViewById(R.id.iv_shadom2);
		iv_shadom2.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.new_live_connect_translate2));

		live_element.findViewById(R.id.iv_close)
				.setOnClickListener(this);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);

		iv_mao = (ImageView) live_element.findViewById(R.id.iv_mao);
		iv_hot = (ImageView) live_element.findViewById(R.id.iv_hot);

		// Particle layer sized 15 px under the screen in each dimension and appended to
		// ll_surface.
		ParticleView view = new ParticleView(this, GlobalApplication.screenWidth-15,
				GlobalApplication.screenHeight-15);
		LinearLayout ll_surface = (LinearLayout) live_element
				.findViewById(R.id.ll_surface);
		ll_surface.addView(view);
		iv_presenter_big = (RecyclingImageView) findViewById(R.id.iv_presenter_big);

		// The same head URL fills both the large connecting-screen image and the small avatar in
		// the live page.
		iv_presenter_big.loadUrl(headUrl,
				ImageLoaderOptionsHelper.getNewLivePic(0));
		live_pic_small.loadUrl(headUrl,
				ImageLoaderOptionsHelper.getNewLivePic(0));

		// Page 0 of the ViewPager: the rank list with pull-to-refresh handled by onRefresh and
		// load-more handled by onLoad.
		live_rank = View.inflate(this, R.layout.live_user_lists, null);

		mRefreshLayout = (RefreshLayout) live_rank.findViewById(R.id.swipe);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadListener(this);
		mRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		mListView = (ListView) live_rank.findViewById(R.id.lv_now_flower);
		totalNum = (TextView) live_rank.findViewById(R.id.tv_totalNum);

		rl_left = (RelativeLayout) live_rank.findViewById(R.id.rl_left);
		rl_right = (RelativeLayout) live_rank.findViewById(R.id.rl_right);
		cb_left = (CheckBox) live_rank.findViewById(R.id.cb_left);
		cb_right = (CheckBox) live_rank.findViewById(R.id.cb_right);
		cb_left.setOnClickListener(this);
		cb_right.setOnClickListener(this);

		mProgressView = (RoundProgressBar) live_element
				.findViewById(R.id.progressview);

		Typeface customFont = Typeface.createFromAsset(getAssets(),
				"font/AVENGEANCE MIGHTIEST AVENGER.ttf");
		tv_x = (TextView) live_element.findViewById(R.id.tv_x);
		tv_doublehit_count = (TextView) live_element.findViewById(R.id.tv_count);
		tv_x.setTypeface(customFont);
		tv_doublehit_count.setTypeface(customFont);

		rl_doublehit = (RelativeLayout) live_element
				.findViewById(R.id.rl_doublehit);

		scrollComentView = (ScrollView) live_element
				.findViewById(R.id.scroll_comment);
		// Any touch on the comment column shows it and pushes the auto-hide 10 s further out.
		// Returning false keeps scrolling working.
		scrollComentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					uiHandler.sendEmptyMessage(UI_SHOW_COMMENT);
					doHideCommentTask();
				}
				return false;
			}
		});

		viewDouble = (ImageView) live_element
				.findViewById(R.id.iv_button_double);
		viewDouble.setOnClickListener(this);
		// The combo button sends on ACTION_DOWN rather than on click. Each press sends the current
		// present, adds one to the combo count and sets the progress back to 0, which restarts
		// doubleThread's 3 s countdown.
		viewDouble.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tv_x.setTextColor(Color.parseColor("#fff482"));
					tv_doublehit_count.setTextColor(Color
							.parseColor("#fff482"));
					// Balance left after this send. With a balance of 70 and a cost of 40, x is
					// 30, below 40, so the button is disabled and its counter hidden; with a
					// balance of 100, x is 60 and the button stays active.
					int x = GlobalCurrentData.getLogin().getStamina()
							- mPresentDialog.getCurrentPayCrystal();
					if (mPresentDialog != null) {

						mPresentDialog.sendPresent();
						mDoubleHitCount++;
						mDoubleHitProgress = 0;
						tv_doublehit_count.setText(mDoubleHitCount + "");
					}
					// Disable the combo button once the balance can't cover another send
					if (UserCommon.isLogged()
							&& x < mPresentDialog.getCurrentPayCrystal()) {
						viewDouble
								.setBackgroundResource(R.drawable.btn_combo_disable);
						viewDouble.setClickable(false);
						tv_doublehit_count.setVisibility(View.GONE);
						tv_x.setVisibility(View.GONE);
					} else {
						viewDouble
								.setBackgroundResource(R.drawable.double_hit_button_bg);
						viewDouble.setClickable(true);
						tv_doublehit_count.setVisibility(View.VISIBLE);
						tv_x.setVisibility(View.VISIBLE);
					}
					break;
				// Release restores the idle colour that the press replaced.
				case MotionEvent.ACTION_UP:
					tv_x.setTextColor(Color.parseColor("#ff7335"));
					tv_doublehit_count.setTextColor(Color.parseColor("#ff7335"));
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Must run after initView, because it puts live_rank and live_element into pages and hands
	 * rl_parent to InteractionFansManager.
	 */
	private void initInteractionPage() {
		mFansManager = new InteractionFansManager(rl_parent, this);
		mFansManager.setLiveId(live_id);
		mFansManager.setMainPlayerActivity(this);
		TextView view = new TextView(this);
		ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		view.setLayoutParams(layoutParams);
		ll_container_point = (LinearLayout) findViewById(R.id.ll_container_point);
		focus_point1 = findViewById(R.id.view_focus_point1);
		focus_point2 = findViewById(R.id.view_focus_point2);
		focus_point3 = findViewById(R.id.view_focus_point3);
		pages.add(live_rank);
		pages.add(live_element);
		pages.add(new RelativeLayout(this));
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MyPagerAdapter());
		// The start page is set before the page listener is registered, so the initial selection
		// of page 1 does not run onPageSelected or fire a rank request.
		mViewPager.setCurrentItem(1);
		mViewPager.setOnPageChangeListener(this);

		// Plays the hide animation on the comment column once at start-up.
		hideComment();
	}

	/**
	 * Only plays an animation and never changes visibility. UI_HIDE_COMMENT calls it on the main
	 * thread.
	 */
	public void hideComment() {
		ll_comment.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.comment_hide));
	}

	/**
	 * Counterpart of hideComment, reached through UI_SHOW_COMMENT whenever a new row is added or
	 * the column is touched.
	 */
	public void showComment() {
		ll_comment.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.comment_show));
	}

	/**
	 * Every call pushes the comment auto-hide back to 10 s from now. mTimer is cancelled and
	 * replaced, because a cancelled java.util.Timer throws IllegalStateException on schedule.
	 */
	public void doHideCommentTask() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTimer.cancel();
		mTimer = null;
		mTimer = new Timer();
		mTimer.schedule(new CommentHideTask(), 10000);
	}

	/**
	 * Runs on the Timer's own thread, so it posts UI_HIDE_COMMENT to uiHandler instead of touching
	 * ll_comment directly.
	 */
	public class CommentHideTask extends TimerTask {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(UI_HIDE_COMMENT);
		}
	}

	/**
	 * Serves the prebuilt views in pages instead of creating new ones. instantiateItem returns the
	 * view itself, so isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object arg2) {
			// Detaching the view on destroy lets the same object be added again later; a View with
			// a parent cannot be added to another container.
			container.removeView(pages.get(position));
		}
	}

	/**
	 * item 1 fills the left actor slot and item 2 the right; any other value does nothing. The
	 * head URL is the relative path from the message appended to ImageConstant.PB_IAMGE_URL, drawn
	 * through the circular Glide transform.
	 */
	private void setActorLayout(
			XyhPbComm.pb_user_info_structOrBuilder user_info, int item) {

		if (item == 1) {
			ll_actor.setVisibility(View.VISIBLE);
			glideRequest
					.load(ImageConstant.PB_IAMGE_URL
							+ user_info.getHeadImageUrlNPR())
					.transform(circleTransform).into(rv_left_pic);
		} else if (item == 2) {
			rl_actor_right_parent.setVisibility(View.VISIBLE);
			glideRequest
					.load(ImageConstant.PB_IAMGE_URL
							+ user_info.getHeadImageUrlNPR())
					.transform(circleTransform).into(rv_right_pic);
		}
	}

	private void setActorNick(
			XyhPbComm.pb_user_info_structOrBuilder user_info, int item) {
		if (item == 1) {
			// An empty nick keeps the earlier label, so a message without a nick does not blank
			// the actor name.
			if (!user_info.getNick().equals("")) {
				actor_left = user_info.getNick();
				tv_actor_left.setText(actor_left);
			}
		} else if (item == 2) {
			if (!user_info.getNick().equals("")) {
				actor_right = user_info.getNick();
				tv_actor_right.setText(actor_right);
			}
		}
	}

	/**
	 * Switches the rank tab's look and resets its state: both adapters become null so the next
	 * reply builds a fresh adapter and sets the total label, both lists are emptied and the page
	 * goes back to 1. Callers set itemNum and send the request afterwards.
	 */
	private void checkItem(int item) {
		if (item == 1) {
			rl_left.setBackgroundResource(R.drawable.bg_live_list_left);
			rl_right.setBackgroundResource(R.drawable.bg_live_list_right2);
			cb_left.setChecked(true);
			cb_right.setChecked(false);
			mNowAdapter = null;
			mHistoryAdapter = null;

		} else if (item == 2) {
			rl_left.setBackgroundResource(R.drawable.bg_live_list_left2);
			rl_right.setBackgroundResource(R.drawable.bg_live_list_right);
			cb_left.setChecked(false);
			cb_right.setChecked(true);
			mHistoryAdapter = null;
			mNowAdapter = null;

		}
		mNowList.clear();
		mHistoryList.clear();
		totalNum.setText("收到0星豆");
		mCurpage = 1;
	}

	private ScrollView scrollComentView;

	private TextView tv_send;

	private Thread doubleThread = null;

	private LoginDialog mLoginDialog = null;

	private TextView tv_name;

	/**
	 * Selected cell in the flower grid; SvrLiveInfo selects the last count by default.
	 */
	private int flowrPosition = 0;

	private ImageView iv_share;

	private ImageView iv_flower;

	private RelativeLayout ll_hot;

	TextView flower_dialog_tv_tips;

	TextView flower_dialog_tv_stamina;

	/**
	 * Price of one flower from SvrLiveInfo. It is 0 until that message arrives, so every cost
	 * compares as 0 before then.
	 */
	private int flowerNeedStami;

	private GridView mGrid_flower;

	private TextView tv_confirm;

	private LinearLayout ll_bottom;

	private RecyclingImageView iv_user_pic;

	private EditText et_send;

	private LinearLayout ll_comment;

	private RecyclingImageView live_pic_small;

	private TextView tv_online;

	private TextView tv_praise;

	/**
	 * True while the comment input is open. et_send's touch listener sets it and onTouch clears
	 * it.
	 */
	private boolean isInput = false;

	DialogFlowerAdapter mDialogFlowerAdapter = null;
	DialogChargeAdapter mDialogChargeAdapter = null;

	private int chargePosition = 0;
	private RelativeLayout dialog_share_to_other;

	private PercentageLayout mdialog_flower;

	/**
	 * Binds the big flower overlay that startFloerBig animates and applies the bundled font to its
	 * three labels. tv_flower_round_text comes from the activity layout rather than live_element.
	 */
	private void initFLower() {
		Typeface customFont = Typeface.createFromAsset(getAssets(),
				"font/AVENGEANCE MIGHTIEST AVENGER.ttf");
		tv_flower_number = (TextView) live_element
				.findViewById(R.id.tv_flower_number);
		tv_flower_sender = (TextView) live_element
				.findViewById(R.id.tv_flower_sender);
		tv_flower_recever = (TextView) live_element
				.findViewById(R.id.tv_flower_recever);

		tv_flower_number.setTypeface(customFont);
		tv_flower_sender.setTypeface(customFont);
		tv_flower_recever.setTypeface(customFont);
		iv_flower1 = (ImageView) live_element.findViewById(R.id.iv1);
		iv_flower2 = (ImageView) live_element.findViewById(R.id.iv2);
		iv_flower3 = (ImageView) live_element.findViewById(R.id.iv3);
		iv_flower4 = (ImageView) live_element.findViewById(R.id.iv4);
		rl_flower = (RelativeLayout) live_element.findViewById(R.id.rl_flower);
		tv_flower_round_text = (TextView) findViewById(R.id.tv_flower_number_round);
	}

	/**
	 * Order matters: the extras are read first because initView uses mStarName and headUrl, the
	 * views are built before the player takes player_layout, and SocketHandler is registered
	 * before reqEnterLive. The message handlers are created after initView, so the listeners
	 * initView installs only use uiHandler once input arrives later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_test);

		// Every extra is read here, before any view setup, because initView and the requests below
		// use these values.
		mVideoUrl = getIntent().getStringExtra("liveurl");
		Logggz.d("playerdev", "播放流地址:" + mVideoUrl);
		starId = getIntent().getStringExtra("starid");
		programmeid = getIntent().getIntExtra("programmeid", -1);

		headUrl = getIntent().getStringExtra("headurl");
		live_id = getIntent().getIntExtra("liveid", -1);
		live_name = getIntent().getStringExtra("livename");

		mStarName = getIntent().getStringExtra("starname");
		mCover = getIntent().getStringExtra("cover");

		// Makes this activity the socket service listener, which is how onOpened is called after a
		// reconnect.
		MelviriaSocketService.setOnYuanSocketServiceLisner(this);
		Logggz.d("anrtest", "初始化数据");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		circleTransform = new GlideCircleTransform(this);
		// Variant of the circle transform that crops to corners of radius 5 through BitmapEffects;
		// chat avatars use it, while actor and naming heads use circleTransform.
		roundTransform = new GlideCircleTransform(this) {
			@Override
			protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
					int outWidth, int outHeight) {
				return BitmapEffects.roundCrop(pool, toTransform, 5);
			}

		};
		// One Glide request manager, tied to this activity, is reused for every image load in the
		// class.
		glideRequest = Glide.with(this);
		mLoginDialog = new LoginDialog(this);
		Logggz.d("player", "流地址 :" + mVideoUrl);

		loadAnimation = AnimationUtils.loadAnimation(this,
				R.anim.buyout_scale);

		initView();
		initInteractionPage();

		player_layout = (FrameLayout) findViewById(R.id.player);

		Logggz.d("anrtest", "初始化view");
		mStreamingPlayer = new StreamingPlayer(this, player_layout);
		mStreamingPlayer.setStreamingPlayerListener(this);
		mSocketHandler = new SocketHandler();
		uiHandler = new UIhandler();
		// From here on SocketHandler receives the service's messages, until onDestroy removes it.
		MelviriaSocketService.addHandler(mSocketHandler);

		Logggz.d("anrtest", "oncreate完成");

		// true makes the reply update the naming banner instead of opening a naming dialog.
		RequestHelper.getNamingStatus(this, starId, live_id, programmeid,
				new NamingStatusCallback(true));

		GlobalApplication.getInstance().setFirstInLisner(new MyFirstInLisner());

		// Sent last, once SocketHandler is registered, so the RspEnterLive reply is handled by
		// this activity's handler.
		MelviriaSocketService.reqEnterLive(live_id, 0);
	}

	ImageView iv_mao;
	private RelativeLayout rl_doublehit;
	private TextView tv_doublehit_count;
	private ImageView viewDouble;
	RelativeLayout rl_flower;

	private RelativeLayout interaction_button;

	ImageView iv_flower1;
	ImageView iv_flower2;
	ImageView iv_flower3;
	ImageView iv_flower4;
	private TextView tv_x;

	private boolean isWaitForDoublehit = false;
	private ImageView iv_shadom1;
	private ImageView iv_shadom2;
	private TextView tv_connect_tips;

	/**
	 * Playback restarts on every resume because onStop stops it. A new ShakeListener is made each
	 * time and onPause stops it. The history pull runs on its own thread and the live request on
	 * an AsyncTask, keeping both off the main thread.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		GlobalApplication.setActivity(this);
		GlobalApplication.getInstance().startFistWatch();
		// Start stamp for the watch-time report; onStop applies the same conversion to the current
		// time and subtracts this value.
		startTime = Utils.getMill(Utils.getTime2(System.currentTimeMillis() / 1000 + ""));

		mStreamingPlayer.play(mVideoUrl, isLive, Environment
				.getExternalStorageDirectory().getPath() + "/");

		mStreamingPlayer.setViewRatio(1);

		// A fresh listener on each resume pairs with the stop call in onPause.
		shakeListener = new ShakeListener(this);
		shakeListener.setOnShakeListener(this);

		new Thread(new Runnable() {

			@Override
			public void run() {
				MelviriaSocketService.reqPullHistoryMessage(programmeid);
			}
		}).start();
		new HttpRequestLive().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// shakeListener was created in onResume, which always precedes onPause.
		shakeListener.stop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Logggz.d("anrtest", "软键盘变化");
	}
	private int startTime = 0;

	/**
	 * Reports how long the page was watched since the last onResume, then stops playback so it
	 * does not continue in the background.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		int endTime = Utils.getMill(Utils.getTime2(System.currentTimeMillis() / 1000 + ""));
		int totalTime = endTime - startTime;
		RequestHelper.reqFeedInfo(this, programmeid, totalTime, 0, new FeedInfoCallback());

		GlobalApplication.setActivity(this);
		if (mStreamingPlayer != null) {
			mStreamingPlayer.stop();
		}
	}

	/**
	 * Runs requestLive on a background thread; the result is discarded.
	 */
	class HttpRequestLive extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			RequestHelper.requestLive(PlayerLiveActivity.this,
					"" + live_id);
			return null;
		}

	}

	@Override
	public void onShake() {
		// The fans manager decides when a shake counts. The flag is cleared before doShake, so
		// further shakes during the same task do nothing until the manager sets it again.
		if (mFansManager != null && mFansManager.isNeedShake()) {
			mFansManager.setNeedShake(false);
			mFansManager.doShake();
			Logggz.d("interaction", "yaoyiyao");
			Vibrator vibrator;
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrator pattern: wait 100 ms, vibrate 400 ms, pause 100 ms, vibrate 400 ms; -1
			// plays it once without repeating.
			long[] pattern = { 100, 400, 100, 400 };
			vibrator.vibrate(pattern, -1);

		}
	}

	private Handler uiHandler;
	private SocketHandler mSocketHandler = null;
	TextView tv_flower_number;
	TextView tv_flower_sender;

	/**
	 * Checks the head of mFlower_list every 100 ms until onDestroy clears isFlowerThreadRun. The
	 * values 108, 365 and 520 are gated by isSmallFlowerRun. 1314 is gated by isShowFlowerAnim, so
	 * a second big animation cannot start while one is playing. Any other value starts nothing.
	 */
	private class FlowerThread extends Thread {

		@Override
		public void run() {
			while (isFlowerThreadRun) {

				Logggz.d("umeng",
						"献花线程:" + mFlower_list.size() + "---"
								+ isShowFlowerAnim);
				// The head is read under the same lock SocketHandler uses for addAll, so a batch
				// append cannot interleave with the read.
				synchronized (mFlower_list) {
				if (mFlower_list.size() > 0) {
					// The thread may post a message for the same head again before UIhandler runs,
					// so each UIhandler case checks the head's value again before removing it.
					switch (mFlower_list.get(0).getFlowerValue()) {
					case 108:
						if (!isSmallFlowerRun) {
							uiHandler
									.sendEmptyMessage(UI_SHOW_FLOWE_108);
						}
						break;
					case 365:
						if (!isSmallFlowerRun) {
							uiHandler
									.sendEmptyMessage(UI_SHOW_FLOWE_365);
						}
						break;
					case 520:
						if (!isSmallFlowerRun) {
							uiHandler
									.sendEmptyMessage(UI_SHOW_FLOWE_520);
						}
						break;
					case 1314:
						if (!isShowFlowerAnim) {
							uiHandler
									.sendEmptyMessage(UI_SHOW_FLOWE_1314);
						}
						break;
					}
					// This thread never removes entries from mFlower_list.
				}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * True from startFloerBig until the last step of its animation chain. FlowerThread and
	 * UIhandler check it so a second 1314 waits its turn.
	 */
	private boolean isShowFlowerAnim = false;
	/**
	 * volatile because onDestroy clears it on the main thread while FlowerThread reads it in its
	 * loop.
	 */
	private volatile boolean isFlowerThreadRun = true;

	/**
	 * The four flower images animate together. When the fourth animation ends, the sender label is
	 * hidden and the number fades, then the sender fades, and that last end hides the overlay and
	 * clears isShowFlowerAnim. The arguments come from the queue head: flower value, sender nick
	 * and target.
	 */
	private void startFloerBig(int flowerNumber, String sender, String recever) {
		isShowFlowerAnim = true;
		tv_flower_number.setText(flowerNumber + "");
		tv_flower_recever.setText(recever);
		tv_flower_sender.setText(sender);
		Animation anim1 = AnimationUtils.loadAnimation(this,
				R.anim.live_activity_flower_anim1);
		Animation anim2 = AnimationUtils.loadAnimation(this,
				R.anim.live_activity_flower_anim2);
		Animation anim3 = AnimationUtils.loadAnimation(this,
				R.anim.live_activity_flower_anim3);
		final Animation anim4 = AnimationUtils.loadAnimation(this,
				R.anim.live_activity_flower_anim4);
		anim2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				iv_flower2.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		anim3.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				iv_flower3.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		anim4.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				iv_flower4.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The sender label is hidden first so the number step shows alone, and it becomes
				// visible again when the last animation starts.
				tv_flower_sender.setVisibility(View.GONE);
				Animation anim1 = AnimationUtils.loadAnimation(
						PlayerLiveActivity.this, R.anim.alpha_flower_anim1);
				anim1.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						tv_flower_number.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						tv_flower_number.setVisibility(View.GONE);
						Animation anim2 = AnimationUtils.loadAnimation(
								PlayerLiveActivity.this, R.anim.alpha_flower_anim2);
						anim2.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								tv_flower_sender.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// End of the chain; clearing isShowFlowerAnim here allows the next
								// 1314 entry to play.
								rl_flower.setVisibility(View.GONE);
								isShowFlowerAnim = false;
								tv_flower_sender.setVisibility(View.GONE);
							}
						});
						tv_flower_sender.startAnimation(anim2);
					}
				});
				tv_flower_number.startAnimation(anim1);
			}
		});

		// The overlay is made visible before its children start animating.
		rl_flower.setVisibility(View.VISIBLE);
		iv_flower1.setVisibility(View.VISIBLE);
		iv_flower1.startAnimation(anim1);

		iv_flower2.setVisibility(View.VISIBLE);
		iv_flower2.startAnimation(anim2);

		iv_flower3.setVisibility(View.VISIBLE);
		iv_flower3.startAnimation(anim3);

		iv_flower4.setVisibility(View.VISIBLE);
		iv_flower4.startAnimation(anim4);
	}

	/**
	 * what codes for uiHandler only. SocketHandler is a separate handler, so these values cannot
	 * clash with the protocol's CmdType values.
	 */
	private final static int UI_HIDE_CONNECT_PAGE = 0x00000003;
	private final static int UI_SHOW_FLOWE_108 = 0x00000004;
	private final static int UI_SHOW_FLOWE_365 = 0x00000005;
	private final static int UI_SHOW_FLOWE_520 = 0x00000006;
	private final static int UI_SHOW_FLOWE_1314 = 0x00000007;
	private final static int UI_DOUIBLEHIT_PROGRESS_CHANGE = 0x00000008;
	private final static int UI_HIDE_DOUBLE = 0x00000009;
	private final static int UI_CHANGE_DOUBLEHIT_COUNT = 0x0000000A;
	private final static int UI_HIDE_COMMENT = 0x0000000B;
	private final static int UI_SHOW_COMMENT = 0x0000000C;
	private final static int UI_REMOVE_PRESENT = 0x0000000D;
	private final static int UI_REMOVE_GOLD_NAMING = 0x0000000E;
	/**
	 * Underscores in numeric literals need Java 7 or later.
	 */
	private final static int UI_REMOVE_COMMENT = 0x0006_0001;
	private final static int UI_SHOW_FLOWER = 0x0006_0002;
	private final static int UI_REMOVE_HOT = 0x0006_0003;
	private final static int UI_CLOSE_DIALOG = 0x63;
	private final static int UI_SHOW_DIALOG = 0x64;

	/**
	 * Created in onCreate on the main thread, so every case runs there; FlowerThread,
	 * doubleThread, timers and animation callbacks post to it instead of touching views directly.
	 */
	private class UIhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_HIDE_CONNECT_PAGE:
				rl_connect_page.setVisibility(View.GONE);
				break;
			case UI_SHOW_FLOWE_108:
				Logggz.d("umeng", "启动108动画");
				// The value check confirms the head is still a 108 before removing it, because
				// FlowerThread may have posted twice for one entry. This case only drops the entry
				// and clears isSmallFlowerRun; it starts no view work.
				if (mFlower_list.size() > 0
						&& mFlower_list.get(0).getFlowerValue() == 108) {
					synchronized (mFlower_list) {
						mFlower_list.remove(0);
					}
					isSmallFlowerRun = false;
				}

				break;
			case UI_SHOW_FLOWE_365:
				Logggz.d("umeng", "启动365动画 ");
				if (mFlower_list.size() > 0
						&& mFlower_list.get(0).getFlowerValue() == 365) {
					synchronized (mFlower_list) {
						mFlower_list.remove(0);
					}
					isSmallFlowerRun = false;
				}

				break;
			case UI_SHOW_FLOWE_520:
				Logggz.d("umeng", "启动520动画");
				if (mFlower_list.size() > 0
						&& mFlower_list.get(0).getFlowerValue() == 520) {
					synchronized (mFlower_list) {
						mFlower_list.remove(0);
					}
					isSmallFlowerRun = false;
				}

				break;
			case UI_SHOW_FLOWE_1314:
				Logggz.d("umeng", "启动1314动画");
				// isShowFlowerAnim is checked again here because several 1314 messages can be
				// queued before the first starts its chain. The head's fields are read before the
				// entry is removed.
				if (mFlower_list.size() > 0 && !isShowFlowerAnim
						&& mFlower_list.get(0).getFlowerValue() == 1314) {
					startFloerBig(mFlower_list.get(0)
							.getFlowerValue(), mFlower_list.get(0).getNick(),
							mFlower_list.get(0).getFlowerTarget());
					synchronized (mFlower_list) {
						mFlower_list.remove(0);
					}
				}
				break;
			case UI_DOUIBLEHIT_PROGRESS_CHANGE:
				mProgressView.setProgress(mDoubleHitProgress);
				break;
			// Ends the combo: hides the overlay and re-enables the flower button that doubleHit
			// disabled.
			case UI_HIDE_DOUBLE:
				rl_doublehit.setVisibility(View.GONE);
				iv_flower.setClickable(true);
				break;
			case UI_CHANGE_DOUBLEHIT_COUNT:
				tv_doublehit_count.setText(mDoubleHitCount + "");
				break;
			case UI_HIDE_COMMENT:
				hideComment();
				break;
			case UI_SHOW_COMMENT:
				showComment();
				break;
			// Removes index 0, the oldest row, rather than the view that faded; each fade-out is
			// posted 15 s after its row was added.
			case UI_REMOVE_PRESENT:
				if (ll_present.getChildCount() > 0) {
					ll_present.removeViewAt(0);
				}

				break;
			// Removes the exact naming row carried in msg.obj, so rows added meanwhile stay put.
			case UI_REMOVE_GOLD_NAMING:
				ll_present.removeView((View) msg.obj);
				break;
			case UI_REMOVE_COMMENT:
				if (ll_comment.getChildCount() > 0) {
					ll_comment.removeViewAt(0);
				}
				break;
			// Renders the text row for the head of mPropsAnimList, which PropsThread has just
			// started animating, then drops that head. A present missing from the animation box is
			// dropped at once, and the break skips the final removal so only one entry goes. Props
			// with hits go to the combo rows and props without hits get a single timed row.
			case UI_SHOW_FLOWER:
				Logggz.d("presentanim", "通知栏消息");
				// The size check matters because this message is also sent after startAnim throws.
				if (mPropsAnimList.size() > 0) {
					if (GlobalApplication.getPresentAnimBox().getPresent(
							mPropsAnimList.get(0).getPropsId()) == null) {
						if (mPropsAnimList.size() > 0) {
							mPropsAnimList.remove(0);
						}
						isPropsAnimRun = false;
						break;
					}
					final String senderNick = mPropsAnimList.get(0).getNick();

					// Props with hits can be combined into one running comment per sender
					if (GlobalApplication.getPresentAnimBox()
							.getPresent(mPropsAnimList.get(0).getPropsId())
							.getHits() != 0) {
						// Combo props clear the gate at once, so PropsThread can start the next
						// entry without waiting for onEnd.
						isPropsAnimRun = false;
						Logggz.d("presentanim", "可连击道具");
						// One combo row per sender nick, for as long as mPresentMap holds the
						// nick.
						if (!mPresentMap.containsKey(mPropsAnimList.get(0)
								.getNick())) {
							PresentCommentView commentView = new PresentCommentView(
									PlayerLiveActivity.this, ll_present,
									mPropsAnimList.get(0).getNick());

							commentView.setStrokeColor(GlobalApplication
									.getPresentAnimBox()
									.getPresent(
											mPropsAnimList.get(0)
													.getPropsId())
									.getPropColor());
							// With five or more rows, the row at count minus 5 is hidden before
							// the new one is added. With 7 rows, index 2 is hidden, and indices 0
							// and 1 were hidden by earlier calls, so five rows stay visible.
							if (ll_present.getChildCount() >= 5) {

								Logggz.d("playerdev", "超出5个暂时移除掉"
										+ (ll_present.getChildCount() - 5));
								ll_present.getChildAt(
										ll_present.getChildCount() - 5)
										.setVisibility(View.GONE);
							}
							Logggz.d("presentanim", "可连击道具111111111");
							commentView.addToParent();
							commentView.setUserName(mPropsAnimList.get(0)
									.getNick());
							commentView.setComment("送出了"
									+ GlobalApplication.getPresentAnimBox()
											.getPresent(
													mPropsAnimList.get(0)
															.getPropsId())
											.getPropName());
							mPresentMap.put(senderNick, commentView);
							// The sender's entry leaves mPresentMap after 3000 ms on the UI
							// thread. Another combo prop from the same nick inside that window
							// calls doubleHit on the existing row. After it, the nick gets a new
							// row.
							if (mTimer == null) {
								mTimer = new Timer();
							}
							Logggz.d("presentanim", "可连击道具2222222222222");
							// The row itself is the token, so a later
							// removeCallbacksAndMessages(hitView) cancels only this sender's
							// pending expiry.
							uiHandler.postAtTime(new Runnable() {
								@Override
								public void run() {
									if (mPresentMap.containsKey(senderNick))
										mPresentMap.remove(senderNick);
								}

							}, commentView, SystemClock.uptimeMillis() + 3000);
							commentView
									.setBackgroud(
											R.drawable.flower_comment_bg,
											GlobalApplication
													.getPresentAnimBox()
													.getPresent(
															mPropsAnimList
																	.get(0)
																	.getPropsId())
													.getPropColor());

							commentView
									.setIcon(GlobalApplication
											.getPresentAnimBox()
											.getPropMsgIcoDrawable(
													mPropsAnimList.get(0)
															.getPropsId()));
							commentView.setHashMap(mPresentMap);
							Logggz.d("presentanim", "可连击道具3333333333333");
						} else {
							// Same sender within the window: the existing row takes the hit and
							// its expiry is moved 3000 ms past this hit. Hits at 0 s, 2 s and 4 s
							// keep the row until 7 s.
							mPresentMap.get(mPropsAnimList.get(0).getNick())
									.doubleHit();

							Logggz.d("presentanim", "可连击道具44444444444");
							PresentCommentView hitView = mPresentMap.get(senderNick);
							uiHandler.removeCallbacksAndMessages(hitView);
							uiHandler.postAtTime(new Runnable() {
								@Override
								public void run() {
									if (mPresentMap.containsKey(senderNick))
										mPresentMap.remove(senderNick);
								}

							}, hitView, SystemClock.uptimeMillis() + 3000);
						}
					}
					// Props without hits get a one-off row whose background is a GradientDrawable,
					// so flower_three_bg must stay a shape drawable for the cast to work.
					if (GlobalApplication.getPresentAnimBox()
							.getPresent(mPropsAnimList.get(0).getPropsId())
							.getHits() == 0) {
						Logggz.d("presentanim", "不可连击道具11111111111");
						final View view = getLayoutInflater().inflate(
								R.layout.user_come_comment, null);
						View viewbg = view.findViewById(R.id.ll_comment_bg);
						viewbg.setBackgroundResource(R.drawable.flower_three_bg);
						GradientDrawable myGrad = (GradientDrawable) viewbg
								.getBackground();
						Logggz.d("presentanim", "不可连击道具222222222");
						String color = GlobalApplication
								.getPresentAnimBox()
								.getPresent(mPropsAnimList.get(0).getPropsId())
								.getPropColor();
						// The present's colour is applied only when Utils.isRGB accepts it;
						// otherwise the drawable keeps its own colour.
						if (Utils.isRGB(color)) {
							myGrad.setColor(Color.parseColor(color));
						}
						Logggz.d("presentanim", "不可连击道具3333333333");
						view.findViewById(R.id.iv_comment_icon)
								.setBackgroundDrawable(
										GlobalApplication.getPresentAnimBox()
												.getPropMsgIcoDrawable(
														mPropsAnimList.get(0)
																.getPropsId()));
						((TextView) view.findViewById(R.id.tv_user_name))
								.setText(mPropsAnimList.get(0).getNick()
										+ "送出了"
										+ GlobalApplication
												.getPresentAnimBox()
												.getPresent(
														mPropsAnimList.get(0)
																.getPropsId())
												.getPropName());

						Logggz.d("presentanim", "不可连击道具444444444");
						// Same five-visible limit as the combo rows.
						if (ll_present.getChildCount() >= 5) {

							Logggz.d("playerdev", "超出5个暂时移除掉"
									+ (ll_present.getChildCount() - 5));
							ll_present.getChildAt(
									ll_present.getChildCount() - 5)
									.setVisibility(View.GONE);
						}
						ll_present.addView(view);

						scrollDown();
						uiHandler.sendEmptyMessage(UI_SHOW_COMMENT);
						doHideCommentTask();
						Logggz.d("presentanim", "不可连击道具555555555");
						// Created on the main thread inside handleMessage, so the fade runs there
						// 15 s later, and its end sends UI_REMOVE_PRESENT.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								Animation anim = AnimationUtils.loadAnimation(
										PlayerLiveActivity.this,
										R.anim.alpha_hide_300);
								view.startAnimation(anim);
								anim.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										uiHandler
												.sendEmptyMessage(UI_REMOVE_PRESENT);
									}
								});
							}
						}, 15000);
					}
				}
				// Drops the head whose animation PropsThread started, so the next tick starts the
				// following entry.
				if (mPropsAnimList.size() > 0) {
					mPropsAnimList.remove(0);
				}
				break;
			// Each like icon sends this when its animation ends. Icons are added in order with
			// rising delays, so removing index 0 removes the oldest.
			case UI_REMOVE_HOT:
				rl_hot_anim.removeViewAt(0);
				break;
			// The isFinishing check keeps MyFirstInLisner from showing or dismissing the dialog on
			// an activity that is closing.
			case UI_SHOW_DIALOG:
				if (mLoginDialog != null && !isFinishing()) {
					mLoginDialog.show();
				}
				break;
			case UI_CLOSE_DIALOG:
				if (mLoginDialog != null && !isFinishing()) {
					mLoginDialog.dismiss();
				}
				break;

			// Unknown codes clear any further queued copies of the same code.
			default:

				if (uiHandler != null) {
					uiHandler.removeMessages(msg.what);
				}
				break;
			}
		}
	}

	/**
	 * Posts count like icons, each 200 ms after the previous one. The field delay keeps growing
	 * across calls, and SvrLiveNotice resets it only when fewer than 35 icons are on screen. From
	 * delay 0, a count of 3 posts at 200, 400 and 600 ms; if the next notice finds 35 or more
	 * icons, its batch continues from 800 ms. A zero or negative count posts nothing.
	 */
	private void addHotAnim(int count) {
		for (int x = 0; x < count; x++) {
			delay += 200;
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ImageView hotview = new ImageView(PlayerLiveActivity.this);
					hotview.setImageBitmap(GlobalApplication.getPriseAnimBox()
							.getPriseDrawable());
					// Sizes and margin are raw pixels, not dp.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(56,
							50);
					params.rightMargin = 62;
					hotview.setLayoutParams(params);
					// The random animation is picked from hot_anim_list; the image comes from the
					// shared like-animation box.
					Animation anim = AnimationUtils
							.loadAnimation(PlayerLiveActivity.this,
									hot_anim_list[new Random().nextInt(4)]);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							uiHandler.sendEmptyMessage(UI_REMOVE_HOT);
						}
					});

					hotview.startAnimation(anim);
					rl_hot_anim.addView(hotview);
				}
			}, delay);
		}
	}

	@Override
	public void onConnecting() {
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onBuffering(int arg0) {

	}

	/**
	 * uiHandler is null until onCreate assigns it after the player is created, hence the check.
	 */
	@Override
	public void onPlaying() {
		Logggz.d("playertest", "onplaying直播间开始播放");
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(UI_HIDE_CONNECT_PAGE);
		}
	}

	@Override
	public void onSeekFinished() {

	}

	@Override
	public void onSeekFailed() {

	}

	@Override
	public void onTimeout() {

	}

	@Override
	public void onReconnecting() {

	}

	private TextView tv_back;

	/**
	 * Retries at once with the same URL and ratio; nothing in this class counts or delays the
	 * retries.
	 */
	@Override
	public void onConnectionFailed() {
		mStreamingPlayer.play(mVideoUrl, isLive, Environment
				.getExternalStorageDirectory().getPath() + "/");

		mStreamingPlayer.setViewRatio(1);

	}

	@Override
	public void onStoppedByEOF() {

	}

	@Override
	public void onStoppedByError() {

	}

	@Override
	public void onPlayTimeChanged(float arg0) {

	}

	TextView tv_flower;
	TextView tv_flower_recever;
	TextView tv_flower_round_text;

	private RoundProgressBar mProgressView;

	/**
	 * Registered on the live page's root. While the comment input is open, a tap hides the
	 * keyboard and restores the bottom bar. Otherwise it sends one like through the socket on a
	 * Timer thread, keeping the socket call off the main thread. Returning false lets the touch
	 * continue to child views.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		getLayoutInflater().inflate(R.layout.new_live_comment_item, null);
		if (isInput) {
			isInput = false;
			if (getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}

			iv_user_pic.setVisibility(View.GONE);
			tv_send.setVisibility(View.GONE);
			iv_share.setVisibility(View.VISIBLE);
			iv_flower.setVisibility(View.VISIBLE);
			ll_hot.setVisibility(View.VISIBLE);

			et_send.setBackgroundResource(R.drawable.new_live_edit_bg);
			et_send.setTextColor(Color.parseColor("#ffffff"));
		} else {
			// A tap on the live page while not typing sends a like
			final Timer timer = new Timer();
			// The task cancels its own Timer after its single run, which ends the Timer thread.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					MelviriaSocketService.ReqAddSupport(live_id, 1);
					timer.cancel();
				}
			};
			timer.schedule(task, 0);
		}
		return false;
	}

	/**
	 * Routes every click listener installed in initView; the ids without a case here fall to
	 * default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			iv_user_pic.setVisibility(View.GONE);
			tv_send.setVisibility(View.GONE);
			iv_share.setVisibility(View.VISIBLE);
			iv_flower.setVisibility(View.VISIBLE);
			ll_hot.setVisibility(View.VISIBLE);
			et_send.setBackgroundResource(R.drawable.new_live_edit_bg);
			et_send.setTextColor(Color.parseColor("#ffffff"));
			// Comments are sent only when more than 1000 ms passed since the previous tap; the bar
			// is restored either way.
			if (System.currentTimeMillis() - lastClicktime > 1000) {
				sendCommentClick();

			}
			lastClicktime = System.currentTimeMillis();
			break;
		// Leaving the room is attempted after finish, and any exception from the socket call is
		// caught so the close always goes through.
		case R.id.iv_close:
			GlobalApplication.setActivity(null);
			finish();
			try {
				MelviriaSocketService.reqLeaveLive(live_id);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.iv_flower:
			// The present dialog is built once and reused. Registering this activity as its
			// double-hit listener is what makes it call doubleHit.
			if (UserCommon.isLogged()) {
				if (mPresentDialog == null) {
					mPresentDialog = new PresentDialog(this, live_id,
							programmeid);
					mPresentDialog.setOnDoubleHitLisner(this);
				}
				mPresentDialog.show();
			} else {
				if (mLoginDialog != null) {
					mLoginDialog.show();
				}
			}
			break;
		case R.id.iv_share:

			// Opens the share dialog for this programme with the star name, live name and cover
			// from the intent.
			new ShareDialog().showDialog(this, mStarName, live_name, mCover,
					live_id, programmeid, starId, "programme", true);
			break;
		case R.id.tv_back:
			finish();
			break;
		// isFastClick drops rapid repeats. checkItem resets the page to 1 before the request, so
		// the first page of the current rank loads.
		case R.id.cb_left:
			if (!Utils.isFastClick()) {
				checkItem(1);
				itemNum = 1;
				RequestHelper.getNowFlowerRank(PlayerLiveActivity.this,
						starId + "", programmeid + "", mCurpage + "",
						new FlowerRankCallback());
			}

			break;
		case R.id.cb_right:
			if (!Utils.isFastClick()) {
				checkItem(2);
				itemNum = 2;
				RequestHelper.reqFlowersTop(PlayerLiveActivity.this, starId,
						mCurpage + "", new FlowerRankCallback());
			}
		case R.id.interaction_button:
			if (!Utils.isFastClick()) {
				showInteractionButton();
			}
			break;
		// Stores the chosen goods in LiveCurrentData for the purchase screen and opens it with
		// request code 12134.
		case R.id.charge_tv_confirm:

			LiveCurrentData.setWsLiveGoods(goods_list.get(chargePosition));
			Intent intent = new Intent();
			AnalysisHelper.onEvent(PlayerLiveActivity.this, LiveGoodsPreAcapter.class, "click_livegoodspre");
			intent.setClass(PlayerLiveActivity.this, LivePurchaseActivity.class);
			intent.putExtra("liveid", live_id);
			intent.putExtra("programmeid", programmeid);
			startActivityForResult(intent, 12134);
			break;
		case R.id.iv_money_dialog_close:
			mdialog_flower.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_cancel:
		case R.id.share_dialog_iv_close:

			dialog_share_to_other.setVisibility(View.GONE);
			break;
		// Same send step as pressing the combo button: one more present, count plus one, countdown
		// restarted.
		case R.id.tv_count:
			if (mPresentDialog != null) {

				mPresentDialog.sendPresent();
				mDoubleHitCount++;
				mDoubleHitProgress = 0;
				tv_doublehit_count.setText(mDoubleHitCount + "");
			}
			break;
		// Needs a login, and opens the star intro only when starId is non-empty.
		case R.id.live_pic_small:
			if (UserCommon.isLogged()) {
				StarIntroDialog dialog = new StarIntroDialog();
				dialog.setLiveId(live_id);
				Logggz.d("playerdev", "弹框传递的starid:" + starId);
				if (starId != null && !starId.equals("")) {
					dialog.showDialog(this, starId);
				}
			} else {
				if (mLoginDialog != null) {
					mLoginDialog.show();
				}
			}

			break;
		// Asks for the current naming status with false, so the reply opens the buyout or bidding
		// dialog instead of updating the banner.
		case R.id.rl_gold_naming:
			if (!Utils.isFastClick()) {
				if (UserCommon.isLogged()) {

					RequestHelper.getNamingStatus(PlayerLiveActivity.this,
							starId, live_id, programmeid,
							new NamingStatusCallback(false));

				} else {
					if (mLoginDialog != null) {
						mLoginDialog.show();
					}
				}
			}
			break;
		default:
			break;
		}
	}


	private PresentDialog mPresentDialog = null;

	ImageView iv_hot;

	/**
	 * Called after the socket reconnects. Entering the room and pulling history again restores the
	 * room state, on a background thread to keep the socket calls off the main thread.
	 */
	@Override
	public void onOpened() {
		Logggz.d("anrtest", "socket重连上了，直播房间重新进入");
		new Thread(new Runnable() {

			@Override
			public void run() {
				MelviriaSocketService.reqEnterLive(live_id, 0);
				MelviriaSocketService.reqPullHistoryMessage(programmeid);
			}
		}).start();

	}

	/**
	 * Called by mPropsSet when a props animation ends; clearing the gate lets PropsThread start
	 * the next entry.
	 */
	@Override
	public void onEnd(int what) {
		isPropsAnimRun = false;
		Logggz.d("presentanim", "动画结束");
	}

	private int mTotalPage;
	private int mTotal;

	private String live_name;
	private Drawable mCommentUserDrawable = null;

	/**
	 * Every 50 ms posts a check to the main thread, so all reads of mPropsAnimList and
	 * isPropsAnimRun happen there without locks. When the queue is non-empty and no animation
	 * runs, it starts the head's animation and immediately sends UI_SHOW_FLOWER, which renders the
	 * text row and drops the head.
	 */
	private class PropsThread extends Thread {

		@Override
		public void run() {
			while (isPropsThreadRun) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mPropsAnimList != null && mPropsAnimList.size() > 0
								&& !isPropsAnimRun) {
							// Set before startAnim so the next 50 ms tick cannot start a second
							// animation for the same head.
							isPropsAnimRun = true;
							try {
								GlobalApplication
										.getPresentAnimBox()
										.startAnim(
												mPropsAnimList.get(0)
														.getPropsId(),
												mPropsSet,
												rl_props,
												mPropsAnimList.get(0).getNick(),
												mPropsAnimList.get(0).getPropsValue());
								uiHandler
										.sendEmptyMessage(UI_SHOW_FLOWER);
							} catch (Exception e) {
								// On a failure the head still goes through UI_SHOW_FLOWER, so it
								// is dropped rather than retried forever, and the gate is
								// reopened.
								Logggz.d("playerdev", "献花内存溢出");
								uiHandler.sendEmptyMessage(UI_SHOW_FLOWER);
								isPropsAnimRun = false;
								// Runs on the main thread; if the worker has stopped, a new one
								// takes over the polling.
								if (mPropsThread != null && !mPropsThread.isAlive()) {
									isPropsThreadRun = true;
									mPropsThread = new PropsThread();
									mPropsThread.start();
								}
							}
						}
					}
				});
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private LinearLayout ll_actor;

	private RequestManager glideRequest;

	private GlideCircleTransform circleTransform;
	private GlideCircleTransform roundTransform;

	private RelativeLayout rl_connect_page;

	private Thread mPropsThread = null;

	/**
	 * Support count from the previous SvrLiveNotice; the difference from the new count sets how
	 * many like icons to animate.
	 */
	private int priseCount = 0;
	/**
	 * The first notice only records the baseline, so the room's existing likes are not animated on
	 * entry.
	 */
	private boolean isFirstToLive = true;
	/**
	 * Sender nick to that sender's live combo row; entries expire 3 s after the sender's latest
	 * hit.
	 */
	private HashMap<String, PresentCommentView> mPresentMap = new HashMap<String, PresentCommentView>();

	/**
	 * Countdown ticks from 0 to 30, one every 100 ms. Every send sets it back to 0, and
	 * doubleThread ends the combo when it reaches 30.
	 */
	private int mDoubleHitProgress = 0;
	/**
	 * Starts at 1, rises by one per extra send and returns to 1 when the combo ends.
	 */
	private int mDoubleHitCount = 1;

	/**
	 * Fetches the user's balance on a background thread, then on the main thread stores the
	 * "power" value in the logged-in user and shows it in both dialog labels. Failures are
	 * reported through ToastShow instead of being thrown.
	 */
	private class UpdateStaminaAsyncTask extends
	AsyncTask<String, Integer, String> {

@Override
protected void onPreExecute() {
	super.onPreExecute();
}

@Override
protected String doInBackground(String... params) {

	return RequestHelper.getDynamicInfo(PlayerLiveActivity.this);
}

@Override
protected void onPostExecute(String result) {
	super.onPostExecute(result);
	try {
		JsonResult jsonResult = new JsonResult(result);
		if (jsonResult.isSuccess(PlayerLiveActivity.this)) {
			// Read before the login check so the labels update even for a guest.
			int stamina = jsonResult.getIntListJson("power");
			if (UserCommon.isLogged()) {
				GlobalCurrentData.getLogin().setStamina(stamina);
			}
			flower_dialog_tv_stamina.setText(stamina + "");
			charge_dialog_tv_stamina.setText(stamina + "");

		}
	} catch (Exception e) {
		ToastShow.printStackTrace(PlayerLiveActivity.this, e);
	}

}

}

	/**
	 * Loads the goods preview list for this live and programme; only a successful reply replaces
	 * goods_list.
	 */
	private class LiveGoodsListAsyncTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.liveGoodsListPre(PlayerLiveActivity.this,
					live_id, programmeid);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(PlayerLiveActivity.this)) {
					List<LiveGoods> lstLiveGoods = LiveJsonToItemHelper
							.toWsLiveGoodsList(jsonResult);
					goods_list = lstLiveGoods;
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(PlayerLiveActivity.this, ex);
			}
		}
	}

	/**
	 * Receives the app-wide seconds count for a first visit. Showing and dismissing the login
	 * dialog go through uiHandler so they run on the main thread.
	 */
	private class MyFirstInLisner implements GlobalApplication.firstInLisner {

		@Override
		public void firstInclock(int seconds) {
			if (GlobalApplication.hasActivity()) {
				// Guests are asked to log in from 270 s and the page closes at 300 s
				if (seconds >= 270) {
					// Exactly 300 closes the page; 270 to 299 keeps a guest's login prompt up and
					// closes it once the user has logged in.
					if (seconds == 300) {
						finish();
					} else {
						// Built against the app's current activity if the one from onCreate is
						// gone.
						if (mLoginDialog == null) {
							mLoginDialog = new LoginDialog(GlobalApplication.getActivity());
						}

						if (UserCommon.isLogged()) {
							uiHandler.sendEmptyMessage(UI_CLOSE_DIALOG);
						} else {
							uiHandler.sendEmptyMessage(UI_SHOW_DIALOG);
						}
						// The prompt shows the seconds left: at 285 s it shows 15.
						mLoginDialog.setTips(String.format(getString(R.string.dialog_login_tips2), 300 - seconds));
					}
				} else {
					if (UserCommon.isLogged()) {
						uiHandler.sendEmptyMessage(UI_CLOSE_DIALOG);
					}
				}
			}
		}

	}

	/**
	 * Posting waits until the newly added row has been laid out, so fullScroll reaches the real
	 * bottom rather than the old one.
	 */
	private void scrollDown() {
		scrollComentView.post(new Runnable() {
			@Override
			public void run() {
				scrollComentView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Adds a naming notice to the present column, styled for buyout or bidding. After 15 s it
	 * fades, and its end sends UI_REMOVE_GOLD_NAMING with the view itself so exactly this row is
	 * removed.
	 */
	public void addGoldNamingInfo(boolean isBuyout, String nick) {
		final View view = getLayoutInflater().inflate(
				R.layout.user_come_comment, null);
		if (isBuyout) {
			view.findViewById(R.id.ll_comment_bg).setBackgroundResource(
					R.drawable.live_buyout_bg);
			view.findViewById(R.id.iv_comment_icon).setBackgroundResource(
					R.drawable.ico_msgbox_name02);
			TextView tv_user_name = ((TextView) view
					.findViewById(R.id.tv_user_name));
			tv_user_name.setText(nick + " 全天冠名了本直播间");
			tv_user_name.setTextColor(Color.parseColor("#fff54f"));
		} else {
			view.findViewById(R.id.ll_comment_bg).setBackgroundResource(
					R.drawable.live_bidding_bg);
			view.findViewById(R.id.iv_comment_icon).setBackgroundResource(
					R.drawable.ico_msgbox_name01);
			TextView tv_user_name = ((TextView) view
					.findViewById(R.id.tv_user_name));
			tv_user_name.setText(nick + " 竞价冠名了本直播间");
			tv_user_name.setTextColor(Color.parseColor("#c05d14"));
		}

		ll_present.addView(view);
		// Created on the calling thread, which is the main thread for the NamingStatusCallback
		// path that calls this method.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(
						PlayerLiveActivity.this, R.anim.alpha_hide_300);
				view.startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Message msg = Message.obtain();
						msg.obj = view;
						msg.what = UI_REMOVE_GOLD_NAMING;
						uiHandler.sendMessage(msg);
					}
				});
			}
		}, 15000);
	}

	private boolean isSmallFlowerRun = false;

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Any page change resets the rank list to the current-rank tab at page 1, and landing on page
	 * 0 fetches it. The three dots mark the selected page.
	 */
	@Override
	public void onPageSelected(int position) {
		checkItem(1);
		itemNum = 1;
		// Only the rank page needs data; pages 1 and 2 just move the dot.
		if (position == 0) {
			RequestHelper.getNowFlowerRank(PlayerLiveActivity.this,
					starId + "", programmeid + "", mCurpage + "",
					new FlowerRankCallback());
			focus_point1.setVisibility(View.VISIBLE);
			focus_point2.setVisibility(View.GONE);
			focus_point3.setVisibility(View.GONE);
		} else if (position == 1) {
			focus_point2.setVisibility(View.VISIBLE);
			focus_point1.setVisibility(View.GONE);
			focus_point3.setVisibility(View.GONE);
		} else if (position == 2) {
			focus_point3.setVisibility(View.VISIBLE);
			focus_point2.setVisibility(View.GONE);
			focus_point1.setVisibility(View.GONE);
		}
	}

	private int currentTarget = 2;
	private int currentFlower = 1;

	/**
	 * Ignored while a refresh is in flight. The old rows stay visible until the reply arrives and
	 * clears the list.
	 */
	@Override
	public void onRefresh() {
		if (!isRefreshing) {
			mCurpage = 1;
			isRefreshing = true;
			mRefreshLayout.setRefreshing(true);
			if (itemNum == 1) {

				RequestHelper.getNowFlowerRank(PlayerLiveActivity.this,
						starId + "", programmeid + "", mCurpage + "",
						new FlowerRankCallback());
			} else if (itemNum == 2) {
				RequestHelper.reqFlowersTop(PlayerLiveActivity.this, starId,
						mCurpage + "", new FlowerRankCallback());
			}
		}
	}

	/**
	 * Loads the next page only while pages remain. mTotalPage is 0 before the first reply, so
	 * nothing loads then; with mTotalPage 3 and mCurpage 3 nothing loads either.
	 */
	@Override
	public void onLoad() {
		if (mCurpage < mTotalPage) {
			mCurpage++;
			mRefreshLayout.setLoading(true);
			if (itemNum == 1) {
				RequestHelper.getNowFlowerRank(PlayerLiveActivity.this,
						starId + "", programmeid + "", mCurpage + "",
						new FlowerRankCallback());
			} else if (itemNum == 2) {
				RequestHelper.reqFlowersTop(PlayerLiveActivity.this, starId,
						mCurpage + "", new FlowerRankCallback());
			}
		}
	}

	private FlowerRankAdapter mNowAdapter;
	private FlowerRankAdapter mHistoryAdapter;

	/**
	 * Shared by both tabs. It reads itemNum when the reply arrives, so a reply that lands after a
	 * tab switch fills the newly selected list.
	 */
	private class FlowerRankCallback extends BaseResultCallback<String> {
		@Override
		public void onError(Request request, Exception e) {
			mRefreshLayout.setRefreshing(false);
			mRefreshLayout.setLoading(false);
			isRefreshing = false;
		}

		@Override
		public void success(String result) {
			mRefreshLayout.setRefreshing(false);
			mRefreshLayout.setLoading(false);
			try {
				JsonResult jsonResult = new JsonResult(result);
				Logggz.e("rankdev", "星豆：" + result);
				if (jsonResult.isSuccess(PlayerLiveActivity.this)) {
					ArrayList<FlowerRankAdapter.NowRankItem> rankList = GlobalApplication
							.getGson()
							.fromJson(
									jsonResult.getListJson("ranks"),
									new TypeToken<ArrayList<FlowerRankAdapter.NowRankItem>>() {
									}.getType());
					// Total pages drive onLoad, and the flower total feeds the header label.
					mTotalPage = jsonResult.getIntListJson("totalPage");
					mTotal = jsonResult.getIntListJson("totalFlower");
					// A refresh reply replaces the list and any other reply appends to it.
					if (itemNum == 1) {
						if (isRefreshing) {
							mNowList.clear();
							isRefreshing = false;
						}
						mNowList.addAll(rankList);
						// A new adapter, and the total label, only after checkItem has nulled the
						// adapter; later pages only notify the existing one.
						if (mNowAdapter == null) {
							totalNum.setText("收到" + mTotal + "星豆");
							mNowAdapter = new FlowerRankAdapter(
									PlayerLiveActivity.this, 1);
							mNowAdapter.setActorNick(actor_left, actor_right);
							mNowAdapter.setListData(mNowList);
							mListView.setAdapter(mNowAdapter);
						} else {
							mNowAdapter.setListData(mNowList);
							mNowAdapter.notifyDataSetChanged();
						}
					} else if (itemNum == 2) {
						if (isRefreshing) {
							mHistoryList.clear();
							isRefreshing = false;
						}

						mHistoryList.addAll(rankList);
						if (mHistoryAdapter == null) {
							totalNum.setText("收到" + mTotal + "星豆");
							mHistoryAdapter = new FlowerRankAdapter(
									PlayerLiveActivity.this, 2);
							mHistoryAdapter.setListData(mHistoryList);
							mListView.setAdapter(mHistoryAdapter);
						} else {
							mHistoryAdapter.setListData(mHistoryList);
							mHistoryAdapter.notifyDataSetChanged();
						}
					}

				}
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
			// Cleared on every outcome, including a failed parse, so pull-to-refresh works again.
			isRefreshing = false;

		}
	}

	/**
	 * true updates the room's naming banner and is used at start-up and on each SvrReqNotify;
	 * false comes from a banner click and opens a dialog instead.
	 */
	private class NamingStatusCallback extends BaseResultCallback<String> {
		private boolean isSocketMsg = true;

		public NamingStatusCallback(boolean isSocketMsg) {
			this.isSocketMsg = isSocketMsg;
		}

		@Override
		public void success(String result) {
			Logggz.e("rankdev", "冠名__" + result);

			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(PlayerLiveActivity.this)) {
					int status = jsonResult.getIntListJson("status");
					int singlePrice = jsonResult.getIntListJson("singlePrice");
					int dayPrice = jsonResult.getIntListJson("dayPrice");
					String nick = jsonResult.getListJson("nick");
					String roomName = jsonResult.getListJson("roomName");
					String roomHead = jsonResult.getListJson("roomHead");

					// status 1: bidding naming, 2: full-day buyout, otherwise none
					if (isSocketMsg) {
						// Bidding style: head, banner background, sign and text colour change, and
						// a bidding notice goes into the present column.
						if (status == 1) {
							iv_gold_naming.setVisibility(View.VISIBLE);
							tv_gold_naming.setText(roomName);
							glideRequest.load(roomHead).transform(circleTransform)
									.into(rv_gold_headview);
							rl_gold_headview
									.setBackgroundResource(R.drawable.bidding_head_bg);
							iv_gold_naming_bg
									.setBackgroundResource(R.drawable.bg_bidding);

							iv_gold_naming
									.setBackgroundResource(R.drawable.font_sign_01);
							tv_gold_naming.setTextColor(Color
									.parseColor("#c05d14"));
							addGoldNamingInfo(false, nick);
						} else if (status == 2) {
							iv_gold_naming.setVisibility(View.VISIBLE);
							tv_gold_naming.setText(roomName);
							glideRequest.load(roomHead).transform(circleTransform)
									.into(rv_gold_headview);
							rl_gold_headview
									.setBackgroundResource(R.drawable.buyout_head_bg);

							iv_gold_naming
									.setBackgroundResource(R.drawable.font_sign_02);
							iv_gold_naming_bg
									.setBackgroundResource(R.drawable.bg_name_purple);
							tv_gold_naming.setTextColor(Color
									.parseColor("#fff54f"));

							iv_gold_naming_mark.setVisibility(View.VISIBLE);

							addGoldNamingInfo(true, nick);
							// The shared scale animation plays on the mark; once it ends, the mark
							// is cleared and hidden after one more second.
							iv_gold_naming_mark.startAnimation(loadAnimation);

							loadAnimation
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {

										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {

										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											uiHandler
													.postDelayed(
															new Runnable() {
																@Override
																public void run() {
																	iv_gold_naming_mark
																			.clearAnimation();
																	iv_gold_naming_mark
																			.setVisibility(View.GONE);
																}
															}, 1000);
										}
									});
						} else {
							iv_gold_naming.setVisibility(View.GONE);
							iv_gold_naming_mark.setVisibility(View.GONE);
							rl_gold_headview
									.setBackgroundResource(R.drawable.new_live_head_bg);
							rv_gold_headview
									.setBackgroundResource(R.drawable.avatar_sign_normal);
							iv_gold_naming_bg
									.setBackgroundResource(R.drawable.bg_actor_nick);

							tv_gold_naming.setTextColor(Color.parseColor("#ffffff"));
						}
					} else {
						// A buyout shows who holds the naming. Any other status opens the bidding
						// dialog with the single and day prices from the reply.
						if (status == 2) {
							GoldNamingBuyoutDialog dialog = new GoldNamingBuyoutDialog(
									PlayerLiveActivity.this, roomHead, nick);
							dialog.show();
						} else {
							GoldNamingDialog dialog = new GoldNamingDialog(
									PlayerLiveActivity.this, starId, live_id,
									programmeid, singlePrice, dayPrice);
							dialog.show();
						}
					}

				}
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}
	}

	TextView charge_dialog_tv_stamina;

	TextView charge_dialog_tv_tips;

	long lastTime = 0;

	/**
	 * Called by PresentDialog after a send. It shows the combo overlay and disables the flower
	 * button, then starts the countdown thread if none runs. The thread ticks every 100 ms; each
	 * send resets the progress, so the combo ends about 3 s after the last send. A send at 2.5 s,
	 * progress 25, starts a fresh 3 s.
	 */
	@Override
	public void doubleHit() {

		rl_doublehit.setVisibility(View.VISIBLE);
		iv_flower.setClickable(false);
		isWaitForDoublehit = true;
		// Only one countdown thread at a time; later calls during a combo only keep the overlay
		// up.
		if (doubleThread == null) {

			doubleThread = new Thread() {

				@Override
				public void run() {
					// Progress runs up to 30 ticks of 100 ms, then the combo ends
					while (isWaitForDoublehit) {
						// Each tick moves the progress ring through UI_DOUIBLEHIT_PROGRESS_CHANGE.
						if (mDoubleHitProgress < 30) {
							Logggz.d("playerdev", mDoubleHitProgress + "");
							mDoubleHitProgress = mDoubleHitProgress + 1;
							uiHandler.sendEmptyMessage(UI_DOUIBLEHIT_PROGRESS_CHANGE);

						} else {
							Logggz.d("playerdev", "结束" + mDoubleHitProgress);
							// End of combo: counters reset, overlay hidden through uiHandler, and
							// doubleThread set to null so the next doubleHit starts a new thread.
							mDoubleHitProgress = 0;
							mDoubleHitCount = 1;

							uiHandler.sendEmptyMessage(UI_HIDE_DOUBLE);
							uiHandler.sendEmptyMessage(UI_CHANGE_DOUBLEHIT_COUNT);
							isWaitForDoublehit = false;
							doubleThread = null;
						}

						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}

				}
			};
			doubleThread.start();
		}
	}

	/**
	 * Reads the text and clears the field right away; empty input sends nothing. The socket call
	 * runs 1000 ms later on a Timer thread, and the Timer cancels itself afterwards.
	 */
	private void sendCommentClick() {
		final String comment = et_send.getText().toString();
		et_send.setText("");
		if (comment == null || comment.equals("")) {
			return;
		}

		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					MelviriaSocketService.reqSendComment(programmeid, comment);
				} catch (Exception e) {
					e.printStackTrace();
				}
				timer.cancel();
			}
		};
		timer.schedule(task, 1000);

	}

	/**
	 * Flips the interaction button's visibility and keeps isShowInteractionButton in step with it.
	 */
	public void changeInteractionButton() {
		if (isShowInteractionButton) {
			isShowInteractionButton = false;
			interaction_button.setVisibility(View.GONE);
		} else {
			isShowInteractionButton = true;
			interaction_button.setVisibility(View.VISIBLE);
		}
	}

	public void hideInteractionButton() {
		isShowInteractionButton = false;
		interaction_button.setVisibility(View.GONE);
	}

	/**
	 * Asks each open interaction view to hide, and each view's hideFinish flips the button once.
	 * With no open views nothing changes; with one, the button flips once.
	 */
	public void showInteractionButton() {
		Logggz.d("interaction", "当前弹框数量" + BaseInteractionView.mList.size());
		for (int x = 0; x < BaseInteractionView.mList.size(); x++) {
			BaseInteractionView.mList.get(x).hide(new BaseInteractionView.onHideFinish() {

				@Override
				public void hideFinish() {
					changeInteractionButton();

				}
			});
		}

	}

	private boolean isShowInteractionButton = false;

	public RelativeLayout getInteraction_button() {
		return interaction_button;
	}

	public void setInteraction_button(RelativeLayout interaction_button) {
		this.interaction_button = interaction_button;
	}

	/**
	 * Clearing the run flags ends FlowerThread and PropsThread at their next check, within 100 ms
	 * or 50 ms. Cancelling mTimer drops the pending comment-hide.
	 * super.onDestroy runs last.
	 */
	@Override
	protected void onDestroy() {
		Logggz.d("playerdev", "destroy streamplayer11111111111");
		// The fans manager is torn down before the player and socket handler.
		if (mFansManager != null) {
			mFansManager.destroy();
		}
		if (mStreamingPlayer != null) {
			mStreamingPlayer.onDestroy();
			mStreamingPlayer = null;
			Logggz.d("playerdev", "destroy streamplayer");
		}
		if (mSocketHandler != null) {
			MelviriaSocketService.removeHandler(mSocketHandler);
			mSocketHandler = null;
		}
		isFlowerThreadRun = false;
		mFlowerThread = null;
		isPropsThreadRun = false;
		mPropsThread = null;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		// Leaving the room is wrapped so an exception from the socket call cannot skip
		// super.onDestroy.
		try {
			MelviriaSocketService.reqLeaveLive(live_id);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Reports leaving the programme over HTTP on a background thread; the reply is only checked
	 * with isSuccess, and any parse error is logged.
	 */
	private class leaveLiveTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			Logggz.d("playerdev", "id-->" + programmeid);
			return RequestHelper.leaveLive(PlayerLiveActivity.this, programmeid
					+ "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Logggz.d("playerdev", "关闭直播间" + result);
			try {
				new JsonResult(result).isSuccess(PlayerLiveActivity.this);

			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}

	}

	/**
	 * msg.what is the protocol's CmdType value and msg.obj the raw protobuf bytes, parsed case by
	 * case. Actor info present in a message updates the nick; the head image is updated only for a
	 * non-zero user id.
	 */
	private class SocketHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// The flower reply carries the new coin balance, which is written back into the stored
			// login user.
			case XyhPbCs.CmdType._RspFlower_VALUE:
				Logggz.d("newplayer", "_RspFlower_VALUE");
				XyhPbCs.RspFlower rspFlower = null;
				try {
					rspFlower = XyhPbCs.RspFlower.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();

				}

				// A failed parse leaves rspFlower null, and the balance is left unchanged.
				if (rspFlower != null) {
					UserItem loginUser = GlobalCurrentData.getLogin();
					loginUser.setStamina(rspFlower.getCoins());
					GlobalCurrentData.updateCurrentLocalInfo(loginUser);
				}
				break;
			// Updates the actor labels, then appends the whole batch to mFlower_list under its
			// lock and starts FlowerThread on the first batch.
			case XyhPbCs.CmdType._SvrFlowerNotify_VALUE:
				Logggz.d("umeng", "收到献花消息");
				XyhPbCs.SvrFlowerNotify svrFlowerNotify = null;
				try {
					svrFlowerNotify = XyhPbCs.SvrFlowerNotify.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();

				}

				List<XyhPbComm.pb_flower_notify_data> list = svrFlowerNotify
						.getFlowerNotifyListList();
				if (svrFlowerNotify.hasLeftUserInfo()) {
					XyhPbComm.pb_user_info_structOrBuilder userInfo = svrFlowerNotify.getLeftUserInfoOrBuilder();
					setActorNick(userInfo, 1);
					if (userInfo.getUserId() != 0) {
						setActorLayout(userInfo, 1);
					}
				}
				if (svrFlowerNotify.hasRightUserInfo()) {
					XyhPbComm.pb_user_info_structOrBuilder userInfo = svrFlowerNotify.getRightUserInfoOrBuilder();
					setActorNick(userInfo, 2);
					if (userInfo.getUserId() != 0) {
						setActorLayout(userInfo, 2);
					}
				}

				// The lock keeps this append from interleaving with FlowerThread's read of the
				// head.
				synchronized (mFlower_list) {
					mFlower_list.addAll(list);
				}

				// One FlowerThread for the page's lifetime; onDestroy stops its loop and sets the
				// field to null.
				if (mFlowerThread == null) {
					mFlowerThread = new FlowerThread();
					mFlowerThread.start();
				}
				break;

			// Room status: watcher count, formatted like total, like icons for the increase, and
			// one "came" row per user who entered.
			case XyhPbCs.CmdType._SvrLiveNotice_VALUE:
				Logggz.d("newplayer", "_SvrLiveNotice_VALUE");
				XyhPbCs.SvrLiveNotice svrLiveNotice = null;
				try {
					svrLiveNotice = XyhPbCs.SvrLiveNotice.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				if (svrLiveNotice.hasLeftUserInfo()) {
					XyhPbComm.pb_user_info_structOrBuilder userInfo = svrLiveNotice.getLeftUserInfoOrBuilder();
					setActorNick(userInfo, 1);
					if (userInfo.getUserId() != 0) {
						setActorLayout(userInfo, 1);
					}
				}
				if (svrLiveNotice.hasRightUserInfo()) {
					XyhPbComm.pb_user_info_structOrBuilder userInfo = svrLiveNotice.getRightUserInfoOrBuilder();
					setActorNick(userInfo, 2);
					if (userInfo.getUserId() != 0) {
						setActorLayout(userInfo, 2);
					}
				}
				tv_online.setText(svrLiveNotice.getLiveWatcher() + "");
				tv_praise.setText(Utils.getCount(svrLiveNotice.getSupportCount()) + "");

				// delay returns to 0 only when fewer than 35 icons are on screen; otherwise new
				// icons queue behind the ones already scheduled.
				if (rl_hot_anim.getChildCount() < 35) {
					delay = 0;
				}

				// Animate only the likes added since the previous notice
				if (!isFirstToLive) {

					// Animates only the increase; with a count going from 120 to 125, five icons
					// are posted.
					addHotAnim(svrLiveNotice.getSupportCount() - priseCount);
				}
				priseCount = svrLiveNotice.getSupportCount();
				isFirstToLive = false;
				List<XyhPbComm.pb_user_info_struct> listName = svrLiveNotice
						.getEnterUserNameArrayList();

				// Each entering user gets a row with level badge, and every row shows the column
				// and restarts the 10 s hide timer.
				for (int x = 0; x < listName.size(); x++) {
					View view = getLayoutInflater().inflate(
							R.layout.user_coming, null);

					((TextView) view.findViewById(R.id.tv_user_name))
							.setText(listName.get(x).getNick() + " 来了");
					Utils.setSmallLevel((TextView) view.findViewById(R.id.tv_level),
									(ImageView) view.findViewById(R.id.iv_level),
							listName.get(x).getUserLevel());
					// Removes the oldest row once there are more than 10, so the column holds at
					// most 11: 11 rows become 10, then the new row makes 11.
					if (ll_comment.getChildCount() > 10) {
						ll_comment.removeViewAt(0);
					}
					ll_comment.addView(view);
					scrollDown();
					uiHandler.sendEmptyMessage(UI_SHOW_COMMENT);
					doHideCommentTask();
				}
				break;
			// Enter-room reply: actor info, the current fan task and an ended-live check.
			case XyhPbCs.CmdType._RspEnterLive_VALUE:
				Logggz.d("newplayer", "_RspEnterLive_VALUE");

				XyhPbCs.RspEnterLive rspEnterLive = null;
				try {
					rspEnterLive = XyhPbCs.RspEnterLive.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}

				Log.d("playerdev", rspEnterLive.getRc().getErrcode() + "---"
						+ rspEnterLive.getRc().hashCode());
				if (rspEnterLive.hasLeftUserInfo()) {
					XyhPbComm.pb_user_info_structOrBuilder userInfo = rspEnterLive.getLeftUserInfoOrBuilder();
					setActorNick(userInfo, 1);
					if (userInfo.getUserId() != 0) {
						setActorLayout(userInfo, 1);
					}

				}

				if (rspEnterLive.hasRightUserInfo()) {
					XyhPbComm.pb_user_info_structOrBuilder userInfo = rspEnterLive.getRightUserInfoOrBuilder();
					setActorNick(userInfo, 2);
					if (userInfo.getUserId() != 0) {
						setActorLayout(userInfo, 2);
					}

				}
				if (mFansManager != null) {
					mFansManager.setTitleContent(rspEnterLive.getTaskContent());
					// Task types map to title types: true word 1, red head 2, brain twisters 3,
					// talent show 4, imitation show 5; other types leave the title type unchanged.
					if (rspEnterLive.getTasksubjecttype() == XyhPbComm.pbTaskSubjectType.TaskType_BRAIN_TWISTERS)
						mFansManager.setTitleType(3);
					else if (rspEnterLive.getTasksubjecttype() == XyhPbComm.pbTaskSubjectType.TaskType_BUD_REDHEAD)
						mFansManager.setTitleType(2);
					else if (rspEnterLive.getTasksubjecttype() == XyhPbComm.pbTaskSubjectType.TaskType_IMITATION_SHOW)
						mFansManager.setTitleType(5);
					else if (rspEnterLive.getTasksubjecttype() == XyhPbComm.pbTaskSubjectType.TaskType_TALENT_SHOW)
						mFansManager.setTitleType(4);
					else if (rspEnterLive.getTasksubjecttype() == XyhPbComm.pbTaskSubjectType.TaskType_TRUE_WORD) {
						mFansManager.setTitleType(1);
					}
					// A running task picks its view by phase: phase 2 shows the playing view with
					// true, phase 0 the connecting view, any other phase the playing view with
					// false.
					if (rspEnterLive.getIsTasking()) {
						if (rspEnterLive.getTaskPhase() == 2)
							mFansManager.showPlayingView(true);
						else if (rspEnterLive.getTaskPhase() == 0)
							mFansManager.showConnPlayingView();
						else
							mFansManager.showPlayingView(false);
					}
				}
				// Error code 400 means the live has ended
				if (rspEnterLive.getRc().getErrcode() == XyhPbComm.ErrorType.ERR_LIVE_ENDED_VALUE) {
					// Turns the connect page into an end screen: pages and current dialog gone,
					// back button and the ended title shown, page dots, tips and shadow sweeps
					// removed.
					if (mViewPager != null)
						mViewPager.setVisibility(View.GONE);

					if (GlobalApplication.getCurrentDialog() != null) {
						GlobalApplication.getCurrentDialog().dismiss();
					}
					rl_connect_page.setVisibility(View.VISIBLE);
					tv_back.setVisibility(View.VISIBLE);
					tv_name.setText("直播已结束");
					ll_container_point.setVisibility(View.GONE);
					tv_connect_tips.setVisibility(View.GONE);
					iv_shadom1.clearAnimation();
					iv_shadom1.setVisibility(View.GONE);
					iv_shadom2.clearAnimation();
					iv_shadom2.setVisibility(View.GONE);
				}
				break;
			// Every request notify triggers a fresh naming-status request, whatever its type.
			case XyhPbCs.CmdType._SvrReqNotify_VALUE:
				Logggz.d("newplayer", "_SvrReqNotify_VALUE");
				XyhPbCs.SvrReqNotify svrReqNotify = null;
				try {
					svrReqNotify = XyhPbCs.SvrReqNotify.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e1) {
					e1.printStackTrace();
				}

				RequestHelper.getNamingStatus(PlayerLiveActivity.this,
						starId, live_id, programmeid,
						new NamingStatusCallback(true));

				// A system message carrying the ended code closes all interaction views and stops
				// playback, then shows the same end screen as the enter reply.
				if (svrReqNotify.getMsgtype() == XyhPbComm.MsgType.System_Msg
						&& svrReqNotify.getRc().getErrcode() == XyhPbComm.ErrorType.ERR_LIVE_ENDED_VALUE) {
					Logggz.d("playerdev", "MESSAGE_SVRREQUESTNOTIFY直播已结束");
					for (int x = 0; x < BaseInteractionView.mList.size(); x++) {
						BaseInteractionView.mList.get(x).close();
					}
					if (mStreamingPlayer != null) {
						mStreamingPlayer.stop();
					}
					if (mViewPager != null)
						mViewPager.setVisibility(View.GONE);

					if (GlobalApplication.getCurrentDialog() != null) {
						GlobalApplication.getCurrentDialog().dismiss();
					}
					rl_connect_page.setVisibility(View.VISIBLE);
					tv_back.setVisibility(View.VISIBLE);
					tv_name.setText("直播已结束");
					ll_container_point.setVisibility(View.GONE);
					tv_connect_tips.setVisibility(View.GONE);
					iv_shadom1.clearAnimation();
					iv_shadom1.setVisibility(View.GONE);
					iv_shadom2.clearAnimation();
					iv_shadom2.setVisibility(View.GONE);
				}
				break;
			// A broadcast row in the comment column. A non-empty URL makes the row open it in a
			// web page, and the icon id selects the follow or warning style; other ids keep the
			// layout's default look.
			case XyhPbCs.CmdType._SvrLiveBroadcastMsg_VALUE:
				XyhPbCs.SvrLiveBroadcastMsg svrLiveBroadcastMsg = null;
				try {
					svrLiveBroadcastMsg = XyhPbCs.SvrLiveBroadcastMsg.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				final View view = getLayoutInflater().inflate(
						R.layout.user_come_comment, null);
				// Protobuf string getters return "" rather than null for unset fields, so the
				// empty check is what decides whether the row is clickable.
				if (svrLiveBroadcastMsg.getUrl() != null
						&& !svrLiveBroadcastMsg.getUrl().equals("")) {
					final String url = svrLiveBroadcastMsg.getUrl();
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BaseWebPageActivity.startWebPageActivity(
									PlayerLiveActivity.this, url, "通知", "0");
						}
					});
				}
				// Follow notices and warnings differ only in background and icon; the text is the
				// broadcast message either way.
				if (svrLiveBroadcastMsg.getIconId() == XyhPbComm.pbIcon_id.FOCUS_ICON) {
					Logggz.d("umeng", "收到关注");
					view.findViewById(R.id.ll_comment_bg).setBackgroundResource(
							R.drawable.login_btn_zi_bg);
					view.findViewById(R.id.iv_comment_icon).setBackgroundResource(
							R.drawable.ico_msgbox_follow);
				} else if (svrLiveBroadcastMsg.getIconId() == XyhPbComm.pbIcon_id.FOCUS_WARNING) {
					Logggz.d("umeng", "收到警告");
					view.findViewById(R.id.ll_comment_bg).setBackgroundResource(
							coment_bg_list[8]);
					view.findViewById(R.id.iv_comment_icon).setBackgroundResource(
							R.drawable.ico_msgbox_notic);
				}
				((TextView) view.findViewById(R.id.tv_user_name))
						.setText(svrLiveBroadcastMsg.getMessage());
				if (ll_comment.getChildCount() > 10) {
					ll_comment.removeViewAt(0);
				}
				ll_comment.addView(view);
				scrollDown();
				uiHandler.sendEmptyMessage(UI_SHOW_COMMENT);
				doHideCommentTask();
				break;
			// Builds one row per chat message with avatar, badges, level and text, capped like the
			// other rows, and each row shows the column and restarts the hide timer.
			case XyhPbCs.CmdType._SvrNotifyChatMessage_VALUE:
				List<XyhPbComm.ChatMessage> listComment;
				XyhPbCs.SvrNotifyChatMessage svrNotifyChatMessage = null;
				try {
					svrNotifyChatMessage = XyhPbCs.SvrNotifyChatMessage.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				Logggz.d("newplayering",
						"_SvrNotifyChatMessage_VALUE"
								+ svrNotifyChatMessage.getChatmessageList()
										.size());
				listComment = svrNotifyChatMessage.getChatmessageList();

				for (int x = 0; x < svrNotifyChatMessage.getChatmessageCount(); x++) {
					View commentRow = getLayoutInflater().inflate(
							R.layout.new_live_comment_item, null);
					TextView username = (TextView) commentRow
							.findViewById(R.id.username);
					TextView tv_comment = (TextView) commentRow.findViewById(R.id.tv_comment);

					Logggz.d("playerdev", "收到的评论颜色" + listComment.get(x).getNick()
							+ listComment.get(x).getShowRgb());
					// A custom colour is used only when the value is non-empty, not "0" and
					// accepted by Utils.isRGB, so Color.parseColor is never handed a rejected
					// value.
					if (!listComment.get(x).getShowRgb().equals("")
							&& listComment.get(x).getShowRgb() != null
							&& !listComment.get(x).getShowRgb().equals("0")
							&& Utils.isRGB(listComment.get(x).getShowRgb())) {
						username.setTextColor(Color.parseColor(listComment
								.get(x).getShowRgb()
								+ ""));
						tv_comment.setTextColor(Color.parseColor(listComment
								.get(x).getShowRgb()
								+ ""));
					}

					tv_comment.setText(listComment.get(x).getContent());

					ImageView iv_star_type = (ImageView) commentRow
							.findViewById(R.id.iv_star_type);

					RecyclingImageView iv_pic = (RecyclingImageView) commentRow
							.findViewById(R.id.user_pic);

					RelativeLayout rl_vipfans = (RelativeLayout) commentRow
							.findViewById(R.id.rl_vipfans);
					TextView tv_vipfans = (TextView) commentRow
							.findViewById(R.id.tv_vipfans);
					// Avatars load through Glide with rounded corners, falling back to the default
					// avatar on error.
					glideRequest.load(listComment.get(x).getHeadImageUrl())
							.error(R.drawable.avatar_msgbox)
							.transform(roundTransform).into(iv_pic);

					// Position type 0 hides the badge, 1 and 2 pick the two verified badges, and
					// other values leave the layout's default.
					if (listComment.get(x).getUserPositionType() == 0) {
						iv_star_type.setVisibility(View.GONE);
					} else if (listComment.get(x).getUserPositionType() == 1) {
						iv_star_type.setVisibility(View.VISIBLE);
						iv_star_type
								.setBackgroundResource(R.drawable.ico_verify_yiren_48);
					} else if (listComment.get(x).getUserPositionType() == 2) {
						iv_star_type.setVisibility(View.VISIBLE);
						iv_star_type
								.setBackgroundResource(R.drawable.ico_verify_daren_48);
					}
					// Guardians get their nick inside the VIP badge instead of the plain name
					// label.
					if (listComment.get(x).getIsGuardian()) {
						rl_vipfans.setVisibility(View.VISIBLE);
						username.setVisibility(View.GONE);
						tv_vipfans.setText(listComment.get(x).getNick());
					} else {
						username.setVisibility(View.VISIBLE);
						rl_vipfans.setVisibility(View.GONE);
						username.setText(listComment.get(x).getNick());
					}

					Utils.setSmallLevel((TextView) commentRow.findViewById(R.id.tv_level),
							(ImageView) commentRow.findViewById(R.id.iv_level),
							listComment.get(x).getUserLevel());

					// Same cap of 11 rows as the other row types.
					if (ll_comment.getChildCount() > 10) {
						ll_comment.removeViewAt(0);
					}
					ll_comment.addView(commentRow);
					scrollDown();
					uiHandler.sendEmptyMessage(UI_SHOW_COMMENT);
					doHideCommentTask();
				}
				break;
			// Updates the actors, appends the props batch to mPropsAnimList and starts PropsThread
			// on the first batch.
			case XyhPbCs.CmdType._SvrPropsNotify_VALUE:
				Logggz.d("umeng", "收到道具");
				XyhPbCs.SvrPropsNotify svrPropsNotify = null;
				try {
					svrPropsNotify = XyhPbCs.SvrPropsNotify.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}

				if (svrPropsNotify.hasLeftUserInfo()) {
					XyhPbComm.pb_user_info_structOrBuilder userInfo = svrPropsNotify.getLeftUserInfoOrBuilder();
					setActorNick(userInfo, 1);
					if (userInfo.getUserId() != 0) {
						setActorLayout(userInfo, 1);
					}
				}

				if (svrPropsNotify.hasRightUserInfo()) {
					XyhPbComm.pb_user_info_structOrBuilder userInfo = svrPropsNotify.getRightUserInfoOrBuilder();
					setActorNick(userInfo, 2);
					if (userInfo.getUserId() != 0) {
						setActorLayout(userInfo, 2);
					}
				}

				List<XyhPbComm.pb_props_notify_data> proList = svrPropsNotify
						.getPropsNotifyListList();
				// No lock is needed: this handler and PropsThread's posted runnables both run on
				// the main thread.
				mPropsAnimList.addAll(proList);
				Logggz.d("presentanim", "收到道具消息");
				// PropsThread is started once; onDestroy stops its loop and sets the field to
				// null.
				if (mPropsThread == null) {
					mPropsThread = new PropsThread();
					mPropsThread.start();
				}
				break;
			// Room settings for the flower dialog: the counts to offer and the price per flower.
			case XyhPbCs.CmdType._SvrLiveInfo_VALUE:
				Logggz.d("newplayer", "_SvrLiveInfo_VALUE");
				XyhPbCs.SvrLiveInfo svrliveInfo = null;
				try {
					svrliveInfo = XyhPbCs.SvrLiveInfo.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				flowerList = svrliveInfo.getGiveFlowerNumListList();
				// Selects the last count by default; an empty list would make this -1.
				flowrPosition = flowerList.size() - 1;
				// The new adapter's position callback recomputes the confirm button like the grid
				// click does. With counts 1, 10 and 99, a price of 5 and a balance of 100,
				// choosing 99 costs 495 and shows a 395 shortfall.
				mGrid_flower.setAdapter(new DialogFlowerAdapter(
						getLayoutInflater(), flowerList,
						new DialogFlowerAdapter.onPositionChange() {

							@Override
							public void onPositionChange(int position) {
								String sCurrent = flower_dialog_tv_stamina
										.getText().toString();
								int sNeed = flowerList.get(position)
										* flowerNeedStami
										- Integer.parseInt(sCurrent);

								if ((flowerList.get(position) * flowerNeedStami) > Integer
										.parseInt(sCurrent)) {
									tv_confirm.setText("还差" + sNeed + "星钻,马上充值");
									tv_confirm
											.setBackgroundResource(R.drawable.dialog_charge_confirm);
									tv_confirm.setTextColor(Color.parseColor("#ca57e3"));
								} else {
									tv_confirm.setText("确定");
									tv_confirm
											.setBackgroundResource(R.drawable.dialog_flower_confirm);
									tv_confirm.setTextColor(Color.parseColor("#ce64e5"));
								}

							}
						}));
				// Stored after the adapter is built; the callback reads the field when a position
				// changes, so it sees this price.
				flowerNeedStami = svrliveInfo.getFlowerCostCoins();
				mDialogFlowerAdapter.notifyDataSetChanged();
				flower_dialog_tv_tips.setText("*一朵献花需要"
						+ svrliveInfo.getFlowerCostCoins() + "星钻");
				break;
			default:
				if (mSocketHandler != null) {
					mSocketHandler.removeMessages(msg.what);
				}
				break;
			}

		}
	}

	/**
	 * Running offset in ms for the next like icon; addHotAnim adds 200 per icon and SvrLiveNotice
	 * resets it.
	 */
	long delay = 0;

	private FlowerThread mFlowerThread = null;

	/**
	 * Watch-time report reply; it is only logged.
	 */
	private class FeedInfoCallback extends BaseResultCallback<String> {
		@Override
		public void success(String result) {
			Logggz.e("rankdev", "feed_info" + result);

		}
	}
}
