/*
 * Drives the interactive half of a live-show screen: the footer scores (ranking, integral,
 * stamina), a flower-sending footer flow, and a layered task area where timed tasks arrive, get
 * answered and show a result. The owning LiveActivity passes websocket events in through the
 * send_* methods, which only post messages to mHandler, so every view change runs on the main
 * thread inside handleMessage. A task moves from recvTaskNewone to a per-type setup. Periodic
 * sendOnTick calls advance its progress bar and flush multi-click counts, a timer runs
 * execTaskDoingsClose to submit final input, and recvTaskResult shows the outcome banner. The
 * fields mCurrTask, mSetDotask, mLiveTaskOptionCur and mDoubleClickSendedCount are shared by the
 * tap handlers, the tick path and the result path, so changes to one path must keep the others
 * consistent.
 */
package com.obsazo.live.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.helper.LiveCurrentHelper;
import com.obsazo.live.helper.LiveJsonToItemHelper;
import com.obsazo.live.helper.LiveSoundsFactory;
import com.obsazo.live.ui.activity.GoodsItemAsyncLoader;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.activity.LiveThreadPoolUtil;
import com.obsazo.live.ui.adapter.FlowerTargetAdapter;
import com.obsazo.live.ui.adapter.LiveGoodsAcapter;
import com.obsazo.live.ui.adapter.RankingAdapter;
import com.obsazo.live.ui.adapter.TaskOptionAdapter;
import com.obsazo.live.ui.model.LiveGoods;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.ui.model.LiveTask;
import com.obsazo.live.ui.model.LiveTaskOption;
import com.obsazo.live.ui.model.LiveTaskStepSet;
import com.obsazo.live.ui.model.Ranking;
import com.obsazo.live.ui.model.RankingHint;
import com.obsazo.live.websocket.MelviRiaWebSocketClient;
import com.obsazo.live.websocket.item.WsReqFlower;
import com.obsazo.live.websocket.item.WsReqGetRank;
import com.obsazo.live.websocket.item.WsReqTaskDisplayed;
import com.obsazo.live.websocket.item.WsReqTaskDotask;
import com.obsazo.live.websocket.item.WsReqThaw;
import com.obsazo.live.websocket.item.WsRspConnSign;
import com.obsazo.live.websocket.item.WsRspTaskDotask;
import com.obsazo.live.websocket.item.WsRspTaskResult;
import com.obsazo.live.websocket.item.WsRspViewRankingList;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.GoodsDetailsActivity;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.FooterFlowerView;
import com.obsazo.widget.PoundedSurfaceView;
import com.obsazo.widget.ProgressHeadView;
import com.obsazo.widget.TextViewUtil;
import com.obsazo.widget.XyhKeyboardView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.app.TypefaceHelper;
import mobi.melviria.common.app.MelviriaRunnable;
import mobi.melviria.common.util.Logger;
import mobi.melviria.common.util.StringFormat;
import mobi.melviria.common.util.StringUtil;
import mobi.melviria.common.widget.ClockView;
import com.obsazo.ui.fragment.BaseFragment;

/**
 * A single onClick dispatches by view id for every footer, flower, ice-layer, store and buy
 * button. Views inflated later register this same listener, so their ids need a case in that
 * switch.
 */
public class LiveInteractFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Log entries from this fragment use the activity's simple class name as their tag, so they
	 * appear together with the activity's own log lines.
	 */
	static String tag = LiveActivity.class.getSimpleName();

	/**
	 * Set in onInitView by casting getActivity(), so the fragment can only run inside
	 * LiveActivity. It supplies the shared WsRspConnSign state (stamina, integral, ranking, live
	 * info) and the outgoing sendMessage channel.
	 */
	private LiveActivity mLiveActivity;
	/**
	 * The logged-in user from GlobalCurrentData. Its head image and nick feed the footer, and its
	 * id is matched against ranking entries to find or add the user's own row.
	 */
	private UserItem mCurrUser;

	/**
	 * Created lazily in asyncShowHideTaskAeraGoods on the first positive goods id. The buy-goods
	 * click handler uses it without a null check, so that click can only work after a goods view
	 * was shown once.
	 */
	private GoodsItemAsyncLoader mGoodsItemAsyncLoader;

	private TextView live_activity_live_ranking;
	private TextView live_activity_live_integral;
	private TextView live_activity_live_stamina;
	private TextView live_activity_live_integral_plus;// 积分增加
	private TextView live_activity_live_prompt;
	private CheckBox live_activity_live_recharge;
	private RelativeLayout live_activity_footer_btnright;
	private RecyclingImageView live_activity_footer_button_headback;// 排行按钮头像
	private ProgressHeadView live_activity_footer_progressbar_headview;// 进度条上的头像
	private ImageView live_activity_footer_progressbar;// 进度条
	private TextView live_activity_footer_progressbar_hint;// 进度条上的提示文字
	private LinearLayout live_activity_footer_viewscores;

	// 飞花
	private RelativeLayout live_activity_footer_viewranking;
	/**
	 * The flower footer steps through sub-panels: scene, then selecttarget, then confirm, then
	 * sendingflowers, with recharge as a branch when stamina is short. Each *_head button goes one
	 * step back, and btnback returns to the normal footer.
	 */
	RelativeLayout live_layout_live_footer_flower;
	RelativeLayout live_layout_live_footer_normal;
	RelativeLayout live_layout_live_footer_normal_right;
	Button live_layout_live_footer_normal_flower_button;
	Button live_layout_live_footer_flower_btnback_button;
	Button live_layout_live_footer_flower_scene_head;
	Button live_layout_live_footer_flower_selecttarget_head;
	Button live_layout_live_footer_flower_confirm_head;
	Button live_layout_live_footer_flower_recharge_head;

	Button live_layout_live_footer_flower_scene_button;
	TextView live_layout_live_footer_flower_scene_hint;
	RelativeLayout live_layout_live_footer_flower_scene_layout;
	LinearLayout live_layout_live_footer_flower_selecttarget_lnr;
	RelativeLayout live_layout_live_footer_flower_selecttarget_layout;
	Button live_layout_live_footer_flower_confirm_button;
	RelativeLayout live_layout_live_footer_flower_confirm_layout;

	/**
	 * Its stop listener clicks the back button and reshows the list switch, so finishing the
	 * flower animation also returns the footer to normal.
	 */
	FooterFlowerView live_layout_live_footer_flower_sendingflowers_flowerview;
	RelativeLayout live_layout_live_footer_flower_sendingflowers_layout;

	TextView live_layout_live_footer_flower_recharge_stamina;
	Button live_layout_live_footer_flower_recharge_button;
	RelativeLayout live_layout_live_footer_flower_recharge_layout;
	/**
	 * Used only as a view factory: updateFlowerTargetListView asks it for one view per target and
	 * adds those views to a LinearLayout, instead of binding the adapter to a list widget.
	 */
	private FlowerTargetAdapter mFlowerTargetAdapter;

	private TextView live_activity_livetest_noranktext;
	ListView live_activity_livetest_list;
	ProgressBar live_activity_livetest_progressbar;
	FrameLayout live_layout_ranking_colorful;
	RankingAdapter mRankingAdapter;
	/**
	 * Cached by layoutShowRanks from the activity just before it checks whether the user's own row
	 * must be added.
	 */
	private WsRspConnSign mTaskWsRspConnSign;

	/**
	 * Stamina captured when a select or voting task is displayed (execTaskSubjectOption). Later
	 * click limits and the stamina deduction after multi-clicks are computed from this baseline,
	 * not from the live value.
	 */
	private int mGetAnTaskStamina;// 任务返回时的体力

	RelativeLayout live_fragment_task_layout_toplayer;// 最上层排行布局 & 商店布局
	RelativeLayout live_fragment_task_layout_seclayer;// 素材布局
	RelativeLayout live_fragment_task_layout_icelayer;// 冰冻布局
	RelativeLayout live_fragment_task_layout_sublayer;// 下面布局
	LinearLayout live_fragment_task_spell;// 拼写布局
	RelativeLayout live_layout_taskarea_viewtask;// 任务布局

	private ImageView live_layout_cost_bg;
	private ImageView live_layout_cost_fg;

	private Button live_fragment_task_interact_list_switch;

	// icelayoyt
	private LinearLayout live_layout_taskarea_viewicelayer_center;
	private TextView live_layout_taskarea_viewicelayer_top;
	private Button live_layout_taskarea_viewicelayer_button;
	private TextView live_layout_taskarea_viewicelayer_bottom;

	TextView live_fragment_task_subject;
	ProgressBar live_fragment_task_progress_bar;
	ImageView live_fragment_task_progress_qvote;
	ClockView live_fragment_task_progress_clock;
	GridView live_fragment_task_options_list;
	RelativeLayout live_fragment_task_options_size;
	private ListView live_fragment_task_goodslist;
	ProgressBar live_fragment_task_goodslist_progressbar;
	RelativeLayout live_fragment_task_viewcostarea;
	TextView live_fragment_task_viewrule_subject;
	TextView live_fragment_task_viewrule_content;
	RelativeLayout live_fragment_task_doubleclick;
	PoundedSurfaceView live_fragment_task_pounded;
	RelativeLayout live_fragment_task_progress_doubleclick;
	TextView live_fragment_task_progress_doubleclick_code;
	TextView live_fragment_task_progress_doubleclick_text;
	Button live_fragment_task_viewstore_close;
	RelativeLayout live_fragment_task_viewtime;
	XyhKeyboardView live_fragment_task_viewspell_xyhkeyboard;
	ImageView live_fragment_task_viewnext_icon;
	TextView live_fragment_task_viewnext_next;
	TextView live_fragment_task_viewnext_text;
	// goods
	private WsRspTaskDotask mLastDotask;// 上次提交后的结果，便于判断本次提交时的是false
	private View live_layout_taskarea_viewbuygoods;
	private ProgressBar live_layout_taskarea_viewbuygoods_progressbar;
	private RecyclingImageView live_layout_taskarea_viewbuygoods_icon;
	private TextView live_layout_taskarea_viewbuygoods_name;
	private TextView live_layout_taskarea_viewbuygoods_buy;

	/**
	 * While true, each sendOnTick also posts WHAT_ICELAYOUT_TIMEOUT. That case hides the ice
	 * dialog once mViewIicelayerTouchTimeMillis is 10 seconds or more in the past.
	 * mIsViewicelayerCover chooses between the thaw texts (true) and the pay texts (false).
	 */
	private boolean mIcelayoutIsShow;// 冰冻是否已显示
	private long mViewIicelayerTouchTimeMillis;// viewIicelayer被触摸时的时间戳
	private boolean mIsViewicelayerCover;// 是否为覆盖层

	private TaskOptionAdapter mTaskOptionAdapter;
	private Animation mAnimationJifenjia;

	private Animation mIntegralAnimation;

	/**
	 * Cursor into mRuleTaskOptions for a rule task. ecursiveShowRuleOption shows the option at
	 * this index and moves it forward on a timer.
	 */
	private int mRuleShowIndex;
	private LiveTaskOption[] mRuleTaskOptions;

	private boolean mIs2SecondStart;
	private LiveTask mCurrTask;// 当前任务(防止被更改)
	/**
	 * Set by dotaskToServer on the first tap of a task. Every later multi-click submission in
	 * dotaskToServerByPoundedCheckSend reuses its id, so those submissions depend on a first tap
	 * having happened.
	 */
	private LiveTaskOption mLiveTaskOptionCur;// 当前选项
	/**
	 * Throttle for the tick path: while the user is still tapping near the close time, a flush is
	 * sent at most once per 1000 ms.
	 */
	private long mLastTime;// 点击后上次时间

	/**
	 * Runs network sends and goods loading off the main thread. Their results come back through
	 * mHandler.
	 */
	private LiveThreadPoolUtil mLiveThreadPoolUtil = new LiveThreadPoolUtil();

	/**
	 * Records which task step names have already been handled, so updateTaskProgressShow runs once
	 * per time period instead of on every tick.
	 */
	private LiveTaskStepSet mTaskStepSet = new LiveTaskStepSet();
	/**
	 * Ids of tasks that already got their first submission. dotaskToServer and dotaskSpellToServer
	 * both check it, so repeated taps or answers for one task send only one first-time request.
	 * The shown code only adds to this set.
	 */
	private Set<Integer> mSetDotask = new HashSet<Integer>();
	/**
	 * Taps already reported to the server for the current multi-click task. It starts at 1 because
	 * the first tap goes out through dotaskToServer with count 1, and execTaskDotaskShow resets it
	 * to 1 for each task.
	 */
	private Integer mDoubleClickSendedCount = 1;
	/**
	 * Whether the multi-click overlay belongs on screen. The rank and store panels hide the
	 * overlay while open and restore it on close based on this flag. Setting it to false also
	 * forces dotaskToServerByPoundedCheckSend to send any unsent taps.
	 */
	private boolean mIsPoundedShow;
	private long mProvCurrentTimeMillis;

	/**
	 * Message codes handled by mHandler. They only need to differ from one another; in this class
	 * nothing else is done with their values.
	 */
	private static final int WHAT_TASK_TICK = 1;// 进度

	private static final int SEND_RECV_TASK_NEWONE = 999001;
	private static final int SEND_RECV_TASK_DOTASK = 999002;
	private static final int SEND_RECV_TASK_RESULT = 999003;
	private static final int SEND_LAYOUT_SHOW_SECLAYOUT = 888882;
	private static final int WHAT_BUY_TASKAREA_GOODS = 888883;
	private static final int SEND_LAYOUT_OVER_SECLAYOUT = 888881;
	private static final int SEND_LAYOUT_SHOW_ICELAYOUT = 999101;
	private static final int WHAT_ICELAYOUT_TIMEOUT = 13;// 冰冻层时间结束
	private static final int SEND_LAYOUT_HIDE_ICELAYOUT = 999102;
	private static final int SEND_LAYOUT_OVER_ICELAYOUT = 999103;
	private static final int WHAT_LIVEGOODS_SHOW = 3;
	private static final int WHAT_SEND_POUNDED_CLICK = 9;// 拍摄
	private static final int SEND_LAYOUT_SHOW_STORE = 999201;
	private static final int SEND_LAYOUT_HIDE_STORE = 111202;
	private static final int SEND_LAYOUT_HIDE_RANKS = 999301;

	/**
	 * Progress bar backgrounds for the thirds of the doing time, picked in refreshProgressBar.
	 */
	private int mProgressBarColorRed = Color.parseColor("#c9494f");
	private int mProgressBarColorYellow = Color.parseColor("#ccb23a");
	private int mProgressBarColorGreen = Color.parseColor("#50b35e");

	/**
	 * Starts at 1, so the first next-task hint shown is the second entry. delayedShowNext wraps
	 * the index modulo 4, and each 15-second repost adds 1, giving the sequence 1, 2, 3, 0, 1 and
	 * so on.
	 */
	private int mShowNextHintIndex = 1;// 下次任务开始提示动画
	private int[] mShowNextHintTextResIds = { R.string.live_next_hint_01,
			R.string.live_next_hint_02, R.string.live_next_hint_03,
			R.string.live_next_hint_04 };

	/**
	 * The tick path raises mCurrentNeedSendSequence when it wants a flush. While it stays ahead of
	 * mSendedNeedSendSequence, any positive unsent tap count is sent even below the send step, and
	 * sending copies the current value into the sent one.
	 */
	private int mCurrentNeedSendSequence; // 当前需要发送的序号
	private int mSendedNeedSendSequence;// 当前已发送的序号

	/**
	 * Posts delayed view work: rule steps, task close, the cost banner, next-task hints and the
	 * switch-button fade. onDestroy only removes mShowNextRunnable from it.
	 */
	private Handler mHandlerShowHideView = new Handler();

	/**
	 * Main-thread handler that every send_* method and background runnable posts to. The outer
	 * try/catch logs exceptions from any case, so one failing message does not escape the
	 * dispatch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// A progress update that fails is logged separately, so the multi-click flush
				// below still runs on that tick.
				case WHAT_TASK_TICK:
					try {
						updateProgressBar((LiveTask) msg.obj);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Acts only when the view counts more taps than were reported. A pause of more
					// than 500 ms since the last tap raises the needed-send sequence, which makes
					// the check-send condition pass even when the difference is below the send
					// step.
					if (live_fragment_task_pounded.getClickCountCurrent() > mDoubleClickSendedCount
							.intValue()) {
						if (System.currentTimeMillis()
								- live_fragment_task_pounded
										.getLastClickTimestamp() > 500) {
							mCurrentNeedSendSequence++;
							dotaskToServerByPoundedCheckSend();
						} else {
							// While taps keep coming, a flush waits until the time left before the
							// doing close (close time minus corrected now) is below the view's
							// sent-policy time. For example, 2000 ms left with a policy of 3000 ms
							// sends, limited by mLastTime to once per 1000 ms.
							if (mCurrTask != null
									&& live_fragment_task_pounded != null) {
								long lastTimeTiff = mCurrTask
										.getTime_doing_close()
										- mLiveActivity.getWsRspConnSign()
												.getTimestampCorrected();
								if (live_fragment_task_pounded
										.getSentPolicyLastTime() > lastTimeTiff) {
									long currTime = System.currentTimeMillis();
									if (currTime - mLastTime >= 1000) {
										mLastTime = currTime;
										mCurrentNeedSendSequence++;
										dotaskToServerByPoundedCheckSend();
									}
								}
							}
						}

					}
					break;
				// Posted from the view's click callback. The on-screen counter is refreshed when
				// the check-send returned true; that means the task allows multi-click, not that a
				// request was actually sent.
				case WHAT_SEND_POUNDED_CLICK:
					if (live_fragment_task_pounded != null
							&& live_fragment_task_progress_doubleclick_text != null) {
						if (dotaskToServerByPoundedCheckSend()) {
							live_fragment_task_progress_doubleclick_text
									.setText(""
											+ live_fragment_task_pounded
													.getClickCountCurrent());
						}
					}
					break;
				// Receives the GoodsItem loaded on the thread pool by asyncShowHideTaskAeraGoods.
				case SEND_LAYOUT_SHOW_SECLAYOUT:
					showTaskAeraGoods((GoodsItem) msg.obj);
					break;
				case WHAT_BUY_TASKAREA_GOODS:
					toTaskAreaBuyNextPage((GoodsItem) msg.obj);
					break;
				// arg1 carries the goods id. A positive id loads and shows a buy panel, and zero
				// or negative clears that layer.
				case SEND_LAYOUT_OVER_SECLAYOUT:
					asyncShowHideTaskAeraGoods(msg.arg1);
					break;
				// Hides only the center dialog after 10 seconds without a touch; the ice layer
				// itself stays visible.
				case WHAT_ICELAYOUT_TIMEOUT:
					if ((System.currentTimeMillis() - mViewIicelayerTouchTimeMillis) >= 10000) {
						layoutHideIcelayoutDialog();
					}
					break;
				case SEND_RECV_TASK_NEWONE:// 接受新任务
					recvTaskNewone((LiveTask) msg.obj);
					break;
				case SEND_RECV_TASK_DOTASK:// 我的成绩
					recvTaskDotask((WsRspTaskDotask) msg.obj);
					break;
				case SEND_RECV_TASK_RESULT:// 胜者显示
					recvTaskResult((WsRspTaskResult) msg.obj, msg.arg1);
					break;
				case SEND_LAYOUT_SHOW_ICELAYOUT:// 显示ICELAYOUT
					layoutShowIcelayout();
					break;
				case SEND_LAYOUT_HIDE_ICELAYOUT:// 隐藏ICELAYOUT
					layoutHideIcelayout();
					break;
				case SEND_LAYOUT_OVER_ICELAYOUT:
					updateIcelayoutShowByStaminaChanged();
					break;
				case SEND_LAYOUT_HIDE_STORE:
					layoutHideStore();
					break;
				case WHAT_LIVEGOODS_SHOW:// 显示商品列表
					showLiveGoodsList((List<LiveGoods>) msg.obj);
					break;
				case SEND_LAYOUT_SHOW_STORE:// 显示商店
					layoutShowStore();
					break;
				case SEND_LAYOUT_HIDE_RANKS:
					layoutHideRanks();
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.live_fragment_body_interact;
	}

	/**
	 * Shows the current user's head image, using gender-specific image options.
	 * setBackHeadButton2Back swaps in a back icon while the rank panel is open, and this method
	 * restores the head image.
	 */
	public void setBackHeadButton2Head() {
		live_activity_footer_button_headback.loadUrl(mCurrUser.getHeadImage(),
				new ImageLoaderOptionsHelper(mLiveActivity)
						.getOptionsHead048dp(mCurrUser.isMale()));
	}

	private void setBackHeadButton2Back() {
		live_activity_footer_button_headback
				.setImageResource(R.drawable.live_btn_headback);
	}

	/**
	 * Splits the live info's comma-separated artist string into targets, so "A,B" becomes two
	 * buttons. It rebuilds the LinearLayout from the adapter each time. A null artist string
	 * leaves the previous buttons in place, and any exception is only logged.
	 */
	private void updateFlowerTargetListView() {
		try {
			String artist = mLiveActivity.getWsRspConnSign().getLiveInfo()
					.getFlower_artist();
			if (artist != null) {
				String[] targets = artist.split(",");
				mFlowerTargetAdapter.getItemList().clear();
				for (int i = 0; i < targets.length; i++) {
					mFlowerTargetAdapter.getItemList().add(targets[i]);
				}
				live_layout_live_footer_flower_selecttarget_lnr.removeAllViews();
				for (int i = 0; i < mFlowerTargetAdapter.getCount(); i++) {
					live_layout_live_footer_flower_selecttarget_lnr
							.addView(mFlowerTargetAdapter.getView(i, null,
									null));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The checkbox state decides whether the store is open. This method flips it by hand and then
	 * opens or closes the store with a matching animation. layoutHideStorePubic reads the same
	 * checkbox to decide whether to close.
	 */
	public void storeButtonClick() {
		Logger.d(tag, "storeButtonClick()");
		live_activity_live_prompt.setVisibility(View.GONE);
		live_activity_live_recharge.setChecked(!live_activity_live_recharge
				.isChecked());
		if (live_activity_live_recharge.isChecked()) {
			live_activity_live_recharge.startAnimation(AnimationUtils
					.loadAnimation(mLiveActivity,
							R.anim.live_btn_recharge_start));
			layoutShowStore();
		} else {
			live_activity_live_recharge.startAnimation(AnimationUtils
					.loadAnimation(mLiveActivity,
							R.anim.live_btn_recharge_close));
			layoutHideStore();
		}
	}

	/**
	 * A blank artist list hides the flower entry and clicks the flower back button, so any open
	 * flower panel closes as well.
	 */
	public void updateLiveInfo(LiveInfo liveInfo) {
		TextViewUtil.setText(live_layout_live_footer_flower_scene_hint,
				StringFormat.format(mLiveActivity,
						R.string.live_format_flower_stamina,
						liveInfo.getFlower_coins()));
		if (StringUtil.isNullOrWhiteSpace(liveInfo.getFlower_artist())) {
			live_layout_live_footer_normal_right.setVisibility(View.GONE);
			live_layout_live_footer_flower_btnback_button.performClick();
		} else {
			live_layout_live_footer_normal_right.setVisibility(View.VISIBLE);
		}
		updateFlowerTargetListView();
	}

	/**
	 * mLiveActivity and mCurrUser are set first because the adapters, animations and head image
	 * below use them. mTaskOptionAdapter is created before initLayoutTask, which binds it to the
	 * options grid.
	 */
	@Override
	protected void onInitView(LayoutInflater inflater) {
		mCurrUser = GlobalCurrentData.getLogin();
		mLiveActivity = (LiveActivity) getActivity();
		live_layout_cost_bg = (ImageView) findViewById(R.id.live_layout_cost_bg);
		live_layout_cost_fg = (ImageView) findViewById(R.id.live_layout_cost_fg);

		live_fragment_task_interact_list_switch = (Button) findViewById(R.id.live_fragment_task_interact_list_switch);
		live_fragment_task_interact_list_switch.setOnClickListener(this);

		live_activity_live_ranking = (TextView) findViewById(R.id.live_activity_footer_viewscores_ranking_num);// 排行榜
		live_activity_live_integral = (TextView) findViewById(R.id.live_activity_footer_viewscores_integral_num);// 积分
		live_activity_live_stamina = (TextView) findViewById(R.id.live_activity_footer_viewscores_stamina_num);// 体力
		live_activity_live_integral_plus = (TextView) findViewById(R.id.live_activity_footer_viewscores_integral_plus);// 积分增加
		live_activity_live_prompt = (TextView) findViewById(R.id.live_activity_live_prompt);
		live_activity_live_prompt.setOnClickListener(this);

		live_activity_live_recharge = (CheckBox) findViewById(R.id.live_activity_footer_button_recharge);
		live_activity_footer_btnright = (RelativeLayout) findViewById(R.id.live_activity_footer_btnright);
		live_activity_footer_btnright.setOnClickListener(this);

		live_activity_footer_button_headback = (RecyclingImageView) findViewById(R.id.live_activity_footer_button_headback);
		live_activity_footer_button_headback.setOnClickListener(this);

		live_activity_footer_progressbar_headview = (ProgressHeadView) findViewById(R.id.live_activity_footer_progressbar_headview);
		live_activity_footer_progressbar_hint = (TextView) findViewById(R.id.live_activity_footer_progressbar_hint);
		live_activity_footer_viewscores = (LinearLayout) findViewById(R.id.live_activity_footer_viewscores);

		// 飞花
		live_activity_footer_viewranking = (RelativeLayout) findViewById(R.id.live_activity_footer_viewranking);
		live_layout_live_footer_normal = (RelativeLayout) findViewById(R.id.live_layout_live_footer_normal);
		live_layout_live_footer_flower = (RelativeLayout) findViewById(R.id.live_layout_live_footer_flower);
		live_layout_live_footer_normal_flower_button = (Button) findViewById(R.id.live_layout_live_footer_normal_flower_button);
		live_layout_live_footer_normal_flower_button.setOnClickListener(this);

		live_layout_live_footer_flower_btnback_button = (Button) findViewById(R.id.live_layout_live_footer_flower_btnback_button);
		live_layout_live_footer_flower_btnback_button.setOnClickListener(this);

		live_layout_live_footer_flower_scene_head = (Button) findViewById(R.id.live_layout_live_footer_flower_scene_head);
		live_layout_live_footer_flower_scene_head.setOnClickListener(this);

		live_layout_live_footer_flower_selecttarget_head = (Button) findViewById(R.id.live_layout_live_footer_flower_selecttarget_head);
		live_layout_live_footer_flower_selecttarget_head
				.setOnClickListener(this);

		live_layout_live_footer_flower_confirm_head = (Button) findViewById(R.id.live_layout_live_footer_flower_confirm_head);
		live_layout_live_footer_flower_confirm_head.setOnClickListener(this);

		live_layout_live_footer_flower_recharge_head = (Button) findViewById(R.id.live_layout_live_footer_flower_recharge_head);
		live_layout_live_footer_flower_recharge_head.setOnClickListener(this);

		live_layout_live_footer_flower_scene_button = (Button) findViewById(R.id.live_layout_live_footer_flower_scene_button);
		live_layout_live_footer_flower_scene_button.setOnClickListener(this);
		live_layout_live_footer_flower_scene_hint = (TextView) findViewById(R.id.live_layout_live_footer_flower_scene_hint);
		live_layout_live_footer_flower_scene_layout = (RelativeLayout) findViewById(R.id.live_layout_live_footer_flower_scene_layout);

		live_layout_live_footer_flower_selecttarget_layout = (RelativeLayout) findViewById(R.id.live_layout_live_footer_flower_selecttarget_layout);
		live_layout_live_footer_flower_confirm_layout = (RelativeLayout) findViewById(R.id.live_layout_live_footer_flower_confirm_layout);
		live_layout_live_footer_flower_recharge_layout = (RelativeLayout) findViewById(R.id.live_layout_live_footer_flower_recharge_layout);
		live_layout_live_footer_flower_sendingflowers_layout = (RelativeLayout) findViewById(R.id.live_layout_live_footer_flower_sendingflowers_layout);

		live_layout_live_footer_flower_recharge_stamina = (TextView) findViewById(R.id.live_layout_live_footer_flower_recharge_stamina);
		live_layout_live_footer_flower_recharge_button = (Button) findViewById(R.id.live_layout_live_footer_flower_recharge_button);
		live_layout_live_footer_flower_recharge_button.setOnClickListener(this);

		live_layout_live_footer_flower_selecttarget_lnr = (LinearLayout) findViewById(R.id.live_layout_live_footer_flower_selecttarget_lnr);
		mFlowerTargetAdapter = new FlowerTargetAdapter(mLiveActivity,
				R.layout.live_listitem_flowertarget);
		// The target button's text is stored as the confirm button's tag, and the confirm click
		// sends it as the flower recipient. The listener reads the confirm button field at click
		// time, after the lines below have assigned it.
		mFlowerTargetAdapter.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				live_layout_live_footer_flower_selecttarget_layout
						.setVisibility(View.GONE);
				live_layout_live_footer_flower_confirm_layout
						.setVisibility(View.VISIBLE);
				live_layout_live_footer_flower_confirm_button
						.setTag(((Button) v).getText().toString());
			}
		});

		live_layout_live_footer_flower_confirm_button = (Button) findViewById(R.id.live_layout_live_footer_flower_confirm_button);
		live_layout_live_footer_flower_confirm_button.setOnClickListener(this);
		live_layout_live_footer_flower_sendingflowers_flowerview = (FooterFlowerView) findViewById(R.id.live_layout_live_footer_flower_sendingflowers_flowerview);
		// The stop callback returns the footer to its normal state and brings back the list switch
		// that the confirm flow hid.
		live_layout_live_footer_flower_sendingflowers_flowerview
				.setOnStopListener(new FooterFlowerView.OnStopListener() {
					@Override
					public void onStop() {
						live_layout_live_footer_flower_btnback_button
								.performClick();
						live_fragment_task_interact_list_switch
								.setVisibility(View.VISIBLE);
					}
				});

		live_layout_live_footer_normal_right = (RelativeLayout) findViewById(R.id.live_layout_live_footer_normal_right);

		// Both animations load the same resource, but as separate instances with different
		// listeners. One shows and clears the plus label, and the other chains the change
		// animation on the integral text when it ends.
		mIntegralAnimation = AnimationUtils.loadAnimation(mLiveActivity,R.anim.live_activity_footer_change_plus);
		mIntegralAnimation.setAnimationListener(mIntegralAnimationListener);
		mAnimationJifenjia = AnimationUtils.loadAnimation(mLiveActivity,R.anim.live_activity_footer_change_plus);
		mAnimationJifenjia.setAnimationListener(mAnimationListenerJifenjia);
		
		live_activity_live_ranking.setTypeface(TypefaceHelper
				.getTypefaceAvengeanceMightiestAvenger());
		live_activity_live_integral.setTypeface(TypefaceHelper
				.getTypefaceAvengeanceMightiestAvenger());
		live_activity_live_stamina.setTypeface(TypefaceHelper
				.getTypefaceAvengeanceMightiestAvenger());
		live_activity_live_ranking.getPaint().setFakeBoldText(true);
		live_activity_live_integral.getPaint().setFakeBoldText(true);
		live_activity_live_stamina.getPaint().setFakeBoldText(true);

		live_activity_live_integral_plus
				.setTypeface(TypefaceHelper.getTypefaceDoctorSoosLight());
		live_activity_live_integral_plus.getPaint().setFakeBoldText(true);

		setBackHeadButton2Head();
		// ***************************************************************************
		// live_fragment_task
		// ***************************************************************************
		live_fragment_task_layout_toplayer = (RelativeLayout) findViewById(R.id.live_fragment_task_layout_toplayer);
		live_fragment_task_layout_seclayer = (RelativeLayout) findViewById(R.id.live_fragment_task_layout_seclayer);
		live_fragment_task_layout_icelayer = (RelativeLayout) findViewById(R.id.live_fragment_task_layout_icelayer);
		live_fragment_task_layout_sublayer = (RelativeLayout) findViewById(R.id.live_fragment_task_layout_sublayer);
		live_fragment_task_spell = (LinearLayout) findViewById(R.id.live_fragment_task_spell);
		live_layout_taskarea_viewtask = (RelativeLayout) findViewById(R.id.live_layout_taskarea_viewtask);
		mTaskOptionAdapter = new TaskOptionAdapter(getActivity(),
				R.layout.live_listitem_taskoption_after);
		initLayoutTask();
	}

	/**
	 * Head progress is total minus ranking plus one, so rank 1 of 50 gives 50 and rank 50 of 50
	 * gives 1. The hint text comes from the first interval that contains the ranking at both ends,
	 * for example rank 12 with intervals 1–10 and 11–100 picks the second. No match or an
	 * exception clears the hint.
	 */
	private void updateProgressUserHeadOffset() {
		try {
			live_activity_footer_progressbar_headview.setUserItem(mCurrUser);
			live_activity_footer_progressbar_headview.updateProgress(
					mLiveActivity.getWsRspConnSign()
							.getIntegralRankingTotal(),
					(mLiveActivity.getWsRspConnSign()
							.getIntegralRankingTotal()
							- mLiveActivity.getWsRspConnSign()
									.getIntegralRanking() + 1));

			RankingHint[] rankinghints = mLiveActivity.getWsRspConnSign()
					.getLiveInfo().getInterval_tips();
			for (int i = 0; i < rankinghints.length; i++) {
				RankingHint rankinghint = rankinghints[i];
				if ((rankinghint.getInterval_beg() <= mLiveActivity
						.getWsRspConnSign().getIntegralRanking())
						&& (mLiveActivity.getWsRspConnSign()
								.getIntegralRanking() <= rankinghint
								.getInterval_end())) {
					live_activity_footer_progressbar_hint.setText(rankinghint
							.getInterval_txt());
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		live_activity_footer_progressbar_hint.setText("");
	}

	/**
	 * Writes the new stamina into the shared sign state and posts the ice-layer recheck, since a
	 * stamina change can switch the ice dialog from pay mode back to thaw mode. The text animates
	 * only when the value differs from getOldStamina().
	 */
	public void updateUserStamina(int new_stamina) {
		Logger.d(tag, "updateUserStamina(new_stamina:" + new_stamina + ")");
		if (mLiveActivity.getWsRspConnSign() != null) {
			mLiveActivity.getWsRspConnSign().setStamina(new_stamina);
			send_layoutOverIcelayout();
			live_activity_live_prompt.setVisibility(View.GONE);
			live_activity_live_stamina.setText(""
					+ mLiveActivity.getWsRspConnSign().getStamina());
			if (mLiveActivity.getWsRspConnSign().getOldStamina() != mLiveActivity
					.getWsRspConnSign().getStamina()) {
				live_activity_live_stamina.startAnimation(AnimationUtils
						.loadAnimation(mLiveActivity,
								R.anim.live_activity_footer_change));
			}
			Logger.e("updateUserStamina", "old_stamina:" + "old_stamina"
					+ ",stamina:"
					+ mLiveActivity.getWsRspConnSign().getStamina());

			String nick = "";
			if (mCurrUser != null) {
				nick = mCurrUser.nick;
			}
			// Prompt thresholds are checked in order: zero first, then downward crossings of 20,
			// 50 and 100, and only the first match shows. For example, old 60 and new 15 shows the
			// 20 prompt, not the 50 one. Old 120 and new 0 shows the zero prompt.
			if (mLiveActivity.getWsRspConnSign().getStamina() == 0) {
				live_activity_live_prompt.setText(StringFormat
						.formatAsterisk(mLiveActivity,
								R.string.live_format_stamina_lessthan_0000,
								nick));
				live_activity_live_prompt
						.setBackgroundResource(R.drawable.live_bg_chrage_tips_red);
				show_live_prompt();
			} else if (mLiveActivity.getWsRspConnSign().getOldStamina() >= 20
					&& mLiveActivity.getWsRspConnSign().getStamina() < 20) {
				live_activity_live_prompt
						.setText(StringFormat
								.formatAsterisk(mLiveActivity,
										R.string.live_format_stamina_lessthan_0020,
										nick));
				live_activity_live_prompt
						.setBackgroundResource(R.drawable.live_bg_chrage_tips_green);
				show_live_prompt();
			} else if (mLiveActivity.getWsRspConnSign().getOldStamina() >= 50
					&& mLiveActivity.getWsRspConnSign().getStamina() < 50) {
				live_activity_live_prompt
						.setText(StringFormat
								.formatAsterisk(mLiveActivity,
										R.string.live_format_stamina_lessthan_0050,
										nick));
				live_activity_live_prompt
						.setBackgroundResource(R.drawable.live_bg_chrage_tips_blue);
				show_live_prompt();
			} else if (mLiveActivity.getWsRspConnSign().getOldStamina() >= 100
					&& mLiveActivity.getWsRspConnSign().getStamina() < 100) {
				live_activity_live_prompt
						.setText(StringFormat
								.formatAsterisk(mLiveActivity,
										R.string.live_format_stamina_lessthan_0100,
										nick));
				live_activity_live_prompt
						.setBackgroundResource(R.drawable.live_bg_chrage_tips_blue);
				show_live_prompt();
			}
		}
	}

	/**
	 * Callers set the prompt text and background before calling this. It only adds the sound,
	 * visibility and entry animation.
	 */
	private void show_live_prompt() {
		Logger.d(tag, "show_live_prompt()");
		LiveSoundsFactory.play(R.raw.live16_hp_tips);
		live_activity_live_prompt.setVisibility(View.VISIBLE);
		live_activity_live_prompt.startAnimation(AnimationUtils.loadAnimation(
				mLiveActivity, R.anim.live_activity_live_prompt_show));
	}

	/**
	 * Triggered through the activity when a task starts and the user has some stamina, but not
	 * enough for that task.
	 */
	public void showStaminaLessThanCurrentTask() {
		Logger.d(tag, "showStaminaLessThanCurrentTask()");
		String nick = "";
		if (mCurrUser != null) {
			nick = mCurrUser.nick;
		}
		live_activity_live_prompt
				.setText(StringFormat.formatAsterisk(mLiveActivity,
						R.string.live_format_stamina_lessthan_task, nick));
		live_activity_live_prompt.setBackgroundResource(R.drawable.live_bg_chrage_tips_red);
		show_live_prompt();
	}

	/**
	 * The integral is stored and shown first, and then the ranking update reads that stored
	 * integral to decide between a number and "-".
	 */
	public void updateUserIntegral(int new_integral, int new_integralRanking,
			int new_integralRankingTotal) {
		Logger.d(tag, "updateUserIntegral(new_integral:" + new_integral
				+ ",new_integralRanking:" + new_integralRanking
				+ ",new_integralRankingTotal:" + new_integralRankingTotal
				+ ")");
		if (mLiveActivity.getWsRspConnSign() != null) {
			mLiveActivity.getWsRspConnSign().setIntegral(new_integral);
			live_activity_live_integral.setText(""
					+ mLiveActivity.getWsRspConnSign().getIntegral());
			if (mLiveActivity.getWsRspConnSign().getOldIntegral() != mLiveActivity
					.getWsRspConnSign().getIntegral()) {
				live_activity_live_integral.startAnimation(AnimationUtils
						.loadAnimation(mLiveActivity,
								R.anim.live_activity_footer_change));
			}
			updateUserIntegralRanking(new_integralRanking,
					new_integralRankingTotal);
		}
	}

	/**
	 * The plus label is visible only while this animation runs, and it is emptied and hidden when
	 * the animation ends.
	 */
	private Animation.AnimationListener mIntegralAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
			live_activity_live_integral_plus.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			live_activity_live_integral_plus.setText("");
			live_activity_live_integral_plus.setVisibility(View.GONE);
		}
	};

	/**
	 * Builds a new adapter on each call. The list and progress bar fields refer to views inflated
	 * by the latest layoutShowStore, so this must run after the store view exists.
	 */
	private void showLiveGoodsList(List<LiveGoods> lstLiveGoods) {
		live_fragment_task_goodslist_progressbar.setVisibility(View.GONE);
		live_fragment_task_goodslist.setVisibility(View.VISIBLE);
		LiveGoodsAcapter mLiveGoodsAcapter = new LiveGoodsAcapter(getActivity(),R.layout.live_listitem_livegoods);
		mLiveGoodsAcapter.setLiveid(LiveCurrentHelper.getCurrentLiveId());
		mLiveGoodsAcapter.setItemList(lstLiveGoods);
		live_fragment_task_goodslist.setAdapter(mLiveGoodsAcapter);
		mLiveGoodsAcapter.notifyDataSetChanged();
	}

	/**
	 * When the plus animation ends, it plays the change animation on the integral number.
	 */
	private Animation.AnimationListener mAnimationListenerJifenjia = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			live_activity_live_integral.startAnimation(AnimationUtils
					.loadAnimation(mLiveActivity,
							R.anim.live_activity_footer_change));
		}
	};

	public void showIntegralPlusAnimation(int integral) {
	}

	/**
	 * Stores both values in the shared sign state. The rank shows "-" until the integral is above
	 * zero, and then the head progress and hint are recomputed from the new ranking.
	 */
	private void updateUserIntegralRanking(int integralRanking,
			int integralRankingTotal) {
		Logger.d(tag, "updateUserIntegralRanking(integralRanking:"
				+ integralRanking + ",new_integralRankingTotal:"
				+ integralRankingTotal + ")");
		if (mLiveActivity.getWsRspConnSign() != null) {
			mLiveActivity.getWsRspConnSign().setIntegralRanking(integralRanking);
			mLiveActivity.getWsRspConnSign().setIntegralRankingTotal(
					integralRankingTotal);
			if (mLiveActivity.getWsRspConnSign().getIntegral() > 0) {
				live_activity_live_ranking.setText("" + integralRanking);
			} else {
				live_activity_live_ranking.setText("-");
			}
			if (mLiveActivity.getWsRspConnSign().getOldIntegralRanking() != mLiveActivity
					.getWsRspConnSign().getIntegralRanking()) {
				live_activity_live_ranking.startAnimation(AnimationUtils
						.loadAnimation(mLiveActivity,
								R.anim.live_activity_footer_change));
			}
			updateProgressUserHeadOffset();
		}
	}

	/**
	 * Each call posts a tick for the current task, plus an ice timeout check while the ice layer
	 * is shown. The view work for both happens on the main thread.
	 */
	public void sendOnTick() {
		if (mCurrTask != null) {
			mHandler.sendMessage(mHandler.obtainMessage(WHAT_TASK_TICK,
					mCurrTask));
		}
		if (mIcelayoutIsShow) {
			mHandler.sendMessage(mHandler.obtainMessage(
					WHAT_ICELAYOUT_TIMEOUT, mCurrTask));
		}
	}

	/**
	 * These send_* methods only enqueue a message, so any thread can call them; the matching
	 * handleMessage case does the view work.
	 */
	public void send_recvTaskNewone(LiveTask task) {
		mHandler.sendMessage(mHandler.obtainMessage(SEND_RECV_TASK_NEWONE,
				task));
	}

	public void send_recvTaskDotask(WsRspTaskDotask rspTaskDotask) {
		mHandler.sendMessage(mHandler.obtainMessage(SEND_RECV_TASK_DOTASK,
				rspTaskDotask));
	}

	/**
	 * The integral difference travels in arg1 and the result object in obj.
	 */
	public void send_recvTaskResult(WsRspTaskResult rspTaskResult,
			int diffIntegral) {
		mHandler.sendMessage(mHandler.obtainMessage(SEND_RECV_TASK_RESULT,
				diffIntegral, 0, rspTaskResult));
	}

	public void send_layoutShowIcelayout() {
		mHandler.sendMessage(mHandler.obtainMessage(SEND_LAYOUT_SHOW_ICELAYOUT));
	}

	public void send_layoutHideIcelayout() {
		mHandler.sendMessage(mHandler.obtainMessage(SEND_LAYOUT_HIDE_ICELAYOUT));
	}

	public void send_layoutOverIcelayout() {
		mHandler.sendMessage(mHandler.obtainMessage(SEND_LAYOUT_OVER_ICELAYOUT));
	}

	/**
	 * The goods id travels in arg1, which is what the handler reads.
	 */
	public void send_layoutOverSeclayout(int goodsId) {
		mHandler.sendMessage(mHandler.obtainMessage(SEND_LAYOUT_OVER_SECLAYOUT,goodsId, goodsId));
	}

	// 监听事件
	private PoundedSurfaceView.OnPoundedClickListener mOnPoundedClickListener = new PoundedSurfaceView.OnPoundedClickListener() {

		// Forwards each tap from the multi-click surface to mHandler, so the check-send runs on
		// the main thread.
		@Override
		public void onClick(int maxcount, int curcount) {
			mHandler.sendMessage(mHandler.obtainMessage(WHAT_SEND_POUNDED_CLICK, maxcount, curcount));
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		showSwitchButton();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		mHandlerShowHideView.removeCallbacks(mShowNextRunnable);
		super.onDestroy();
	}

	/**
	 * Clears the result flag so the option adapter renders a live task, then dispatches by type.
	 * Select and voting share one path, rule tasks leave the goods layer as it is, and unknown
	 * types only raise a debug toast.
	 */
	private void recvTaskNewone(LiveTask task) {
		mTaskOptionAdapter.setIsResult(false);
		switch (task.getTask_type_id()) {
		case LiveTask.TASK_TYPE_ID_SELECT:
		case LiveTask.TASK_TYPE_ID_VOTING:
			live_fragment_task_layout_seclayer.setVisibility(View.GONE);
			recvTaskNewWork(task);
			break;
		case LiveTask.TASK_TYPE_ID_RULE:
			rcrvTaskNewRule(task);
			break;
		case LiveTask.TASK_TYPE_ID_SPELL:
			live_fragment_task_layout_seclayer.setVisibility(View.GONE);
			recvTaskNewSpell(task);
			break;
		default:
			ToastShow.showDebug(mLiveActivity, "un exec task type");
			break;
		}
	}

	/**
	 * Shows the option at mRuleShowIndex. If it is not the last, it reposts itself after that
	 * option's display seconds. With display times of 2, 3 and 4 seconds, options appear at 0, 2
	 * and 5 seconds, and the last stays until the total timer in rcrvTaskNewRule fires at 9
	 * seconds.
	 */
	private void ecursiveShowRuleOption(final LiveTask task) {
		live_fragment_task_viewrule_subject
				.setText(mRuleTaskOptions[mRuleShowIndex].getText());
		if (mRuleTaskOptions[mRuleShowIndex].getTextIcon() > 0) {
			live_fragment_task_viewrule_subject
					.setBackgroundResource(R.drawable.live_bg_task_role_director);
		} else {
			live_fragment_task_viewrule_subject
					.setBackgroundColor(Color.parseColor("#6332ad"));
		}
		live_fragment_task_viewrule_content
				.setText(mRuleTaskOptions[mRuleShowIndex].getRuleContent());
		if (mRuleShowIndex < (mRuleTaskOptions.length - 1)) {
			final LiveTaskOption option = mRuleTaskOptions[mRuleShowIndex];
			mHandlerShowHideView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRuleShowIndex++;
					ecursiveShowRuleOption(task);
				}
			}, option.getRuleTime_disply() * 1000);
		}
	}

	/**
	 * The total display time is the sum of every option's seconds. When it expires, the task views
	 * are cleared, and the next-task hint starts if corrected time plus 500 ms has reached the
	 * task close and the task is not the final one. The 500 ms lets a timer that fires slightly
	 * early still count.
	 */
	private void rcrvTaskNewRule(LiveTask task) {
		mCurrTask = task;
		layoutShowRule();
		mRuleShowIndex = 0;
		mRuleTaskOptions = task.getOptions();
		ecursiveShowRuleOption(task);
		int ruletime_disply_total = 0;
		for (int i = 0; i < task.getOptions().length; i++) {
			LiveTaskOption option = task.getOptions()[i];
			ruletime_disply_total = ruletime_disply_total
					+ option.getRuleTime_disply();
		}
		mHandlerShowHideView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 清除视图
				execTaskCloseHide();
				if ((MelviRiaWebSocketClient.getTimestampCorrected() + 500) >= mCurrTask
						.getTime_close()) {
					if (mCurrTask == null || !mCurrTask.isEndTask()) {// 结束
						execShowNext();
					}
				}
			}
		}, ruletime_disply_total * 1000);
	}

	/**
	 * Order matters: mCurrTask must be set before layoutShowSpell and sendReqTaskDisplayed read
	 * it. The close timer delay is time_doing_close minus corrected now in ms; Handler treats a
	 * negative delay as zero, so a close time already past runs at once.
	 */
	private void recvTaskNewSpell(LiveTask task) {
		execTaskCloseHide();
		live_fragment_task_layout_seclayer.setVisibility(View.GONE);
		mCurrTask = task;
		LiveSoundsFactory.play(R.raw.live01_task_show);// Task.show
		layoutShowSpell();
		LiveSoundsFactory.playClockGreen(mLiveActivity);
		sendReqTaskDisplayed();
		live_fragment_task_viewcostarea.setVisibility(View.GONE);
		mHandlerShowHideView.postDelayed(new Runnable() {
			@Override
			public void run() {
				execTaskDoingsClose();
			}
		}, (mCurrTask.getTime_doing_close() - MelviRiaWebSocketClient
				.getTimestampCorrected()));
		taskCloseHide(task);
	}

	/**
	 * Captures the task that is current when the timer is posted and fires after the doing
	 * duration plus 8000 ms (10 s of doing gives 18 s). On firing it does nothing unless that task
	 * is still current by id, so an older timer cannot clear a newer task.
	 */
	private void taskCloseHide(LiveTask task) {
		mHandlerShowHideView.postDelayed(new MelviriaRunnable<LiveTask>(mCurrTask) {
			@Override
			public void xyrun(LiveTask... params) {
				LiveTask liveTask = params[0];
				if (liveTask != null && mCurrTask != null
						&& liveTask.getId() == mCurrTask.getId()) {
					live_fragment_task_layout_seclayer
							.setVisibility(View.VISIBLE);
					// 清除视图
					execTaskCloseHide();
					if ((MelviRiaWebSocketClient.getTimestampCorrected()) >= mCurrTask
							.getTime_close()) {
						if (mCurrTask == null || !mCurrTask.isEndTask()) {// 结束
							execShowNext();
						}
					}
				}
			}
		}, (mCurrTask.getTime_doing_close() - mCurrTask.getTime_start())
				+ 8000L);
	}

	/**
	 * Same timing scheme as a spell task, but with the option grid. It shows the subject and the
	 * options before the user can act, then starts the doing phase.
	 */
	private void recvTaskNewWork(LiveTask task) {
		execTaskCloseHide();
		live_fragment_task_layout_seclayer.setVisibility(View.GONE);
		mCurrTask = task;
		layoutShowTask();
		mTaskOptionAdapter.setIsShowAfter(false);
		execTaskSubjectOption();
		execTaskDoingsStart();// 开始任务
		mHandlerShowHideView.postDelayed(new Runnable() {
			@Override
			public void run() {
				execTaskDoingsClose();
			}
		}, (mCurrTask.getTime_doing_close() - MelviRiaWebSocketClient
				.getTimestampCorrected()));
		taskCloseHide(task);
	}

	/**
	 * Returns true unless the last dotask response for this same task shows the given option with
	 * a digg count above zero. A missing response, another task id, an unknown option or an
	 * exception all give true.
	 */
	private boolean hasNeedMarkUserSelecedFirst(int taskId, int user_select_id) {
		boolean ret = true;
		try {
			if (mLastDotask != null && (mLastDotask.getTask_id() == taskId)) {
				LiveTaskOption[] options = mLastDotask.getOptions();
				for (int i = 0; i < options.length; i++) {
					LiveTaskOption option = options[i];
					if (option.getId() == user_select_id) {
						ret = option.getDigg_count() > 0 ? false : true;
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * The response is always kept in mLastDotask. It is applied to the screen only before a result
	 * has arrived and only for the current task, and it shows the after-tap or before-tap option
	 * images depending on whether the user already acted.
	 */
	private void recvTaskDotask(WsRspTaskDotask rspTaskDotask) {
		mLastDotask = rspTaskDotask;
		if (!mTaskOptionAdapter.isResult() && mCurrTask != null
				&& (mCurrTask.getId() == rspTaskDotask.getTask_id())) {
			mCurrTask.setOptions(rspTaskDotask.getOptions());
			// 标记
			mTaskOptionAdapter.markStopAnim();
			if (mCurrTask.isDotask()) {// 之后图片
				showTaskOptionAfterAdapter(rspTaskDotask.getOptions());
			} else {// 之前图片
				showTaskOptionBeforAdapter(rspTaskDotask.getOptions());
			}
		}
	}

	/**
	 * Copies the server result into the current task under its lock, provided the ids match. A
	 * user_seleced_id of 0 in the result keeps the locally recorded choice. Select and voting flip
	 * the adapter into result mode, spell reveals the answer on the keyboard, and every matching
	 * result then gets its banner.
	 */
	private void recvTaskResult(WsRspTaskResult taskResult, int diffIntegral) {
		if (mCurrTask != null) {
			synchronized (mCurrTask) {
				if (mCurrTask.getId() == taskResult.getTask_id()) {
					mCurrTask.setWinNumber(taskResult.getWinNumber());
					mCurrTask.setOptions(taskResult.getOptions());
					mCurrTask.setDiffIntegral(diffIntegral);
					if (taskResult.getUser_seleced_id() != 0) {
						mCurrTask.setUser_seleced_id(taskResult
								.getUser_seleced_id());
					}
					mCurrTask.setTask_seleced_id(taskResult
							.getTask_seleced_id());
					switch (mCurrTask.getTask_type_id()) {
					case LiveTask.TASK_TYPE_ID_SELECT:
					case LiveTask.TASK_TYPE_ID_VOTING:
						synchronized (mTaskOptionAdapter) {
							mTaskOptionAdapter.setIsResult(true);
						}
						break;
					case LiveTask.TASK_TYPE_ID_SPELL:
						if (live_fragment_task_viewspell_xyhkeyboard != null) {
							live_fragment_task_viewspell_xyhkeyboard
									.showResult(mCurrTask.getTaskAnswer(),
											mCurrTask.isUserCompletedRight());
						}
						break;
					default:
						ToastShow.showAlertEnText(mLiveActivity,
								"un exec task type");
						break;
					}
					execTaskShowResult(mCurrTask);
				}
			}
		}
	}

	/**
	 * Runs on the user's first tap. For multi-click tasks it opens the tap surface, resets the
	 * reported count to 1 (the tap just sent) and sets the surface limits to the task maximum and
	 * the stamina-limited maximum taken from mGetAnTaskStamina.
	 */
	private void execTaskDotaskShow(LiveTask task) {
		mTaskOptionAdapter.setIsShowAfter(true);
		LiveSoundsFactory.stopClock();
		LiveSoundsFactory.play(R.raw.live05_click);

		mTaskOptionAdapter.markPlayAnim();
		switch (task.getTask_type_id()) {
		case LiveTask.TASK_TYPE_ID_SELECT:
		case LiveTask.TASK_TYPE_ID_VOTING:
			showTaskOptionAfterAdapter(task.getOptions());
			if (mCurrTask.isCanMultiClick()) {
				live_fragment_task_doubleclick.setVisibility(View.VISIBLE);
				live_fragment_task_pounded.setVisibility(View.VISIBLE);
				live_fragment_task_pounded.draw();
				mIsPoundedShow = true;
				synchronized (mDoubleClickSendedCount) {
					mDoubleClickSendedCount = 1;
				}
				live_fragment_task_pounded.reset(
						mCurrTask.getTaskMaxClickCount(),
						mCurrTask.getRealMaxClickCount(mGetAnTaskStamina));
				showDoubleClick();
			}
			showTaskOptionAfterAdapter(task.getOptions());
			break;
		default:
			break;
		}
		updateTaskProgressShow(task, 14);
	}

	/**
	 * The stamina baseline is captured before sendReqTaskDisplayed, because that request's undo
	 * flag is computed from it.
	 */
	private void execTaskSubjectOption() {
		LiveSoundsFactory.play(R.raw.live01_task_show);
		live_fragment_task_viewcostarea.setVisibility(View.GONE);
		live_fragment_task_subject.setText(mCurrTask.getSubject());
		showTaskOptionBeforAdapter(mCurrTask.getOptions());
		try {
			mGetAnTaskStamina = mLiveActivity.getWsRspConnSign().getStamina();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		sendReqTaskDisplayed();
	}

	/**
	 * Reports that the task is on screen, using the corrected server time. The undo flag is true
	 * when the user cannot act (stamina-limited click count 0) or when the sign's mode is anything
	 * other than 1.
	 */
	private void sendReqTaskDisplayed() {
		WsReqTaskDisplayed reqTaskDisplayed = new WsReqTaskDisplayed();
		reqTaskDisplayed.setTask_id(mCurrTask.getId());
		reqTaskDisplayed.setCorrected_time(MelviRiaWebSocketClient
				.getTimestampCorrected());
		reqTaskDisplayed.setTaskDisplayUndo(mCurrTask
				.getRealMaxClickCount(mGetAnTaskStamina) == 0 || mLiveActivity
				.getWsRspConnSign().getMode() != 1);
		mLiveActivity.sendMessage(reqTaskDisplayed);
	}

	/**
	 * Option taps are masked when the stamina-limited click count is 0. The short-stamina prompt
	 * appears only when stamina is above zero, because zero stamina already gets its own prompt
	 * from updateUserStamina.
	 */
	private void execTaskDoingsStart() {
		LiveSoundsFactory.playClockGreen(mLiveActivity);
		if (mCurrTask.getRealMaxClickCount(mGetAnTaskStamina) > 0) {
			mTaskOptionAdapter.setMaskActionable(false);
			mTaskOptionAdapter.notifyDataSetChanged();
		} else {
			mTaskOptionAdapter.setMaskActionable(true);
		}
		// 体力显示
		if (mLiveActivity.getCurrentStamina() > 0
				&& mCurrTask.getRealMaxClickCount(mGetAnTaskStamina) == 0) {
			mLiveActivity.sendShowStaminaLessThanCurrentTask();
		}
	}

	/**
	 * Fills the progress bar at close. For multi-click tasks, mIsPoundedShow is set false before
	 * the flush so the check-send passes any remaining positive difference regardless of the step.
	 * A spell answer typed but not yet submitted is sent here; if one was already sent, the
	 * mSetDotask check skips it.
	 */
	private void execTaskDoingsClose() {
		live_fragment_task_progress_bar.setProgress(live_fragment_task_progress_bar.getMax());
		LiveSoundsFactory.stopClock();
		LiveSoundsFactory.play(R.raw.live04_countdown_end);
		switch (mCurrTask.getTask_type_id()) {
		case LiveTask.TASK_TYPE_ID_SELECT:
		case LiveTask.TASK_TYPE_ID_VOTING:
			mTaskOptionAdapter.setIsShowAfter(true);
			// 不知道结果所以有可能为之前
			if (mCurrTask.isCanMultiClick()) {
				mIsPoundedShow = false;
				hideDoubleClick();
				dotaskToServerByPoundedCheckSend();
				AnalysisHelper
						.onEvent(mLiveActivity,
								LiveInteractFragment.class,
								"UserTouchDownCount",
								live_fragment_task_pounded
										.getUserTouchDownCount());
			}
			showTaskOptionAfterAdapter(mCurrTask.getOptions());
			break;
		case LiveTask.TASK_TYPE_ID_SPELL:
			live_fragment_task_progress_qvote.setVisibility(View.GONE);
			if (live_fragment_task_viewspell_xyhkeyboard != null) {
				live_fragment_task_viewspell_xyhkeyboard.stopDoings();
				if (!StringUtil.isNullOrEmpty(live_fragment_task_viewspell_xyhkeyboard
						.getUserAnswer())) {
					dotaskSpellToServer(live_fragment_task_viewspell_xyhkeyboard
							.getUserAnswer());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Banner choice: a user who did not complete the task gets the timeout banner with 0. A wrong
	 * answer gets failure. A right answer gets the Win3 banner if isWin3, else Win5 if isWin5,
	 * else plain success, and isWin3 is checked before isWin5.
	 */
	private void execTaskShowResult(LiveTask task) {
		hideDoubleClick();
		switch (task.getTask_type_id()) {
		case LiveTask.TASK_TYPE_ID_SELECT:
		case LiveTask.TASK_TYPE_ID_VOTING:
		case LiveTask.TASK_TYPE_ID_SPELL:
			showTaskOptionAfterAdapter(task.getOptions());
			if (task.isUserCompleted()) {
				if (task.isUserCompletedRight()) {
					if (task.isWin3()) {
						showKeepHideCostWin3(task.getDiffIntegral());
					} else if (task.isWin5()) {
						showKeepHideCostWin5(task.getDiffIntegral());
					} else {
						showKeepHideCostSuccess(task.getDiffIntegral());
					}
				} else {
					showKeepHideCostFailure(task.getDiffIntegral());
				}
			} else {
				showKeepHideCostTimeout(0);
			}
			break;
		default:
			break;
		}
	}

	private void showKeepHideCostTimeout(int integral) {
		LiveSoundsFactory.play(R.raw.live09_timeout);
		showKeepHideLayoutCost(R.drawable.live_bg_fragment_task_timeout,
				R.drawable.live_layout_cost_timeout_integral, integral);
	}

	/**
	 * Voting tasks get a different foreground image than the other task types; the background
	 * image is the same.
	 */
	private void showKeepHideCostFailure(int integral) {
		LiveSoundsFactory.play(R.raw.live08_wrong);
		switch (mCurrTask.getTask_type_id()) {
		case LiveTask.TASK_TYPE_ID_VOTING:
			showKeepHideLayoutCost(R.drawable.live_bg_fragment_task_failure,
					R.drawable.live_bg_fragment_task_lose_text, integral);
			break;
		default:
			showKeepHideLayoutCost(R.drawable.live_bg_fragment_task_failure,
					R.drawable.live_bg_fragment_task_failure_text, integral);
			break;
		}

	}

	/**
	 * As with failure, voting tasks swap only the foreground image.
	 */
	private void showKeepHideCostSuccess(int integral) {
		LiveSoundsFactory.play(R.raw.live07_right);
		switch (mCurrTask.getTask_type_id()) {
		case LiveTask.TASK_TYPE_ID_VOTING:
			showKeepHideLayoutCost(R.drawable.live_layout_tilizhi_bg,
					R.drawable.live_layout_win_win_text, integral);
			break;
		default:
			showKeepHideLayoutCost(R.drawable.live_layout_tilizhi_bg,
					R.drawable.live_layout_win_success_text, integral);
			break;
		}
	}

	private void showKeepHideCostWin3(int integral) {
		LiveSoundsFactory.play(R.raw.live11_combo_3);
		showKeepHideLayoutCost(R.drawable.live_layout_win3_bg,
				R.drawable.live_layout_win3_text, integral);
	}

	private void showKeepHideCostWin5(int integral) {
		LiveSoundsFactory.play(R.raw.live12_combo_5);
		showKeepHideLayoutCost(R.drawable.live_layout_win5_bg,
				R.drawable.live_layout_win5_text, integral);
	}

	/**
	 * Shows the banner for 1800 ms. Hiding it then plays the result sound and replays the option
	 * animation, so the option results appear right after the banner.
	 */
	private void showKeepHideLayoutCost(int bgResId, int fgResId, int integral) {
		live_fragment_task_viewcostarea.setVisibility(View.VISIBLE);
		live_layout_cost_bg.setVisibility(View.VISIBLE);
		live_layout_cost_fg.setVisibility(View.VISIBLE);
		live_layout_cost_bg.setImageResource(bgResId);
		live_layout_cost_fg.setImageResource(fgResId);

		mHandlerShowHideView.postDelayed(new Runnable() {
			@Override
			public void run() {
				live_fragment_task_viewcostarea.setAnimation(null);
				live_fragment_task_viewcostarea.setVisibility(View.GONE);
				LiveSoundsFactory.play(R.raw.live06_voting_result);
				mTaskOptionAdapter.markPlayAnim();
				mTaskOptionAdapter.notifyDataSetChanged();
			}
		}, 1800);
	}

	/**
	 * Refills the adapter's list from the given options. With null or empty input it returns right
	 * after clearing the list. Up to 4 options use one column and 5 or more use two, so 6 options
	 * show as 3 rows of 2.
	 */
	private void showTaskOptionBeforAdapter(LiveTaskOption[] taskOptions) {
		mTaskOptionAdapter.getItemList().clear();// 清除
		if (taskOptions != null && taskOptions.length > 0) {
			for (int i = 0; i < taskOptions.length; i++) {
				mTaskOptionAdapter.getItemList().add(taskOptions[i]);
			}
		} else {
			return;
		}
		// 选项多于4个时分两列显示
		if (taskOptions.length <= 4) {
			live_fragment_task_options_list.setNumColumns(1);
		} else {
			live_fragment_task_options_list.setNumColumns(2);
		}
		mTaskOptionAdapter.setTotalHeight(live_fragment_task_options_size);
		mTaskOptionAdapter.notifyDataSetChanged();
	}

	/**
	 * Like the before-tap variant, but it also hands the adapter the current task and reattaches
	 * it to the grid, so rows are rebuilt with after-tap state.
	 */
	private void showTaskOptionAfterAdapter(LiveTaskOption[] taskOptions) {
		mTaskOptionAdapter.getItemList().clear();// 清除
		if (taskOptions != null && taskOptions.length > 0) {
			for (int i = 0; i < taskOptions.length; i++) {
				mTaskOptionAdapter.getItemList().add(taskOptions[i]);
			}
		} else {
			return;
		}
		// 选项多于4个时分两列显示
		if (taskOptions.length <= 4) {
			live_fragment_task_options_list.setNumColumns(1);
		} else {
			live_fragment_task_options_list.setNumColumns(2);
		}
		mTaskOptionAdapter.setTask(mCurrTask);
		live_fragment_task_options_list.setAdapter(mTaskOptionAdapter);
		mTaskOptionAdapter.setTotalHeight(live_fragment_task_options_size);
		mTaskOptionAdapter.notifyDataSetChanged();
	}

	// ***************************************************************************
	// layout begin
	// ***************************************************************************
	// ***************************************************************************
	// 展示排行
	// ***************************************************************************
	@SuppressLint("NewApi")
	public void layoutShowRanks(WsRspViewRankingList rspViewRankingList) {
		// A null response shows only the progress spinner; layoutShowRanksAsync uses this while
		// the rank request is pending. Each call inflates a new rank view into the top layer with
		// a fresh adapter.
		List<Ranking> lstItem = null;
		if (rspViewRankingList != null) {
			lstItem = rspViewRankingList.getRankList();
		}
		Logger.d(tag, "layoutRankingShow(List<Ranking>:" + lstItem + ")");
		View viewRanks = layoutTopLayerAddView(R.layout.live_layout_taskarea_viewrank);
		live_activity_livetest_noranktext = (TextView) viewRanks
				.findViewById(R.id.live_activity_livetest_noranktext);
		live_activity_livetest_list = (ListView) viewRanks
				.findViewById(R.id.live_layout_ranking_list);
		mRankingAdapter = new RankingAdapter(mLiveActivity,
				R.layout.live_listitem_ranking);
		live_activity_livetest_list.setAdapter(mRankingAdapter);
		live_activity_livetest_progressbar = (ProgressBar) viewRanks
				.findViewById(R.id.live_activity_livetest_progressbar);
		live_layout_ranking_colorful = (FrameLayout) viewRanks
				.findViewById(R.id.live_layout_ranking_colorful);

		if (lstItem != null) {
			live_activity_livetest_progressbar.setVisibility(View.GONE);
			if (lstItem.size() > 0) {
				Ranking ranking = lstItem.get(lstItem.size() - 1);
				mTaskWsRspConnSign = mLiveActivity.getWsRspConnSign();
				// A user with integral who is missing from the returned list gets a row appended
				// from the locally known ranking and integral, so they can still see their own
				// position.
				if (mTaskWsRspConnSign.getIntegral() > 0) {
					boolean isExits = false;
					for (int i = 0; i < lstItem.size(); i++) {
						if (lstItem.get(i).getUser_id() == mCurrUser.id) {
							isExits = true;
							break;
						}
					}
					if (!isExits) {
						Ranking mRanking = new Ranking(
								mTaskWsRspConnSign.getIntegralRanking(),
								mTaskWsRspConnSign.getIntegral(),
								mCurrUser.getHeadImage(), mCurrUser.nick);
						mRanking.setUser_id(mCurrUser.id);
						lstItem.add(mRanking);
					}
				}
				mRankingAdapter.setItemList(lstItem);
				live_layout_ranking_colorful.setVisibility(View.VISIBLE);
				live_activity_livetest_list.setVisibility(View.VISIBLE);
				live_layout_ranking_colorful.startAnimation(AnimationUtils
						.loadAnimation(mLiveActivity, R.anim.live_test_anim));
				LiveSoundsFactory.play(R.raw.live13_score_list);

				// 自己看上来升还是降
				int pos = -1;
				int size = lstItem.size();
				for (int i = 0; i < size; i++) {
					Ranking item = lstItem.get(i);
					if (item.getUser_id() == mCurrUser.id) {
						// 上1轮的距离
						pos = i;
						// Reads the ranking difference from the activity and only then calls
						// setShangyiciRankingZheyici, so the difference is taken before that
						// activity call runs.
						int diff = mLiveActivity.getShangyiciRankingDiff();
						mLiveActivity.setShangyiciRankingZheyici();
						item.setRankingDiff(diff);
						break;
					}
				}
				// Scrolling starts from the third row. A user in the last row is selected
				// directly, and otherwise the list selects one row above. Position 5 of 10 selects
				// 4, and position 9 of 10 selects 9.
				if (pos > 1)// 滚动
				{
					if (pos + 1 == size)
						live_activity_livetest_list.setSelection(pos);
					else
						live_activity_livetest_list.setSelection(pos - 1);
				}
				live_activity_livetest_noranktext.setVisibility(View.GONE);
			} else {
				live_activity_livetest_noranktext.setVisibility(View.VISIBLE);
				live_layout_ranking_colorful.setVisibility(View.GONE);
				live_activity_livetest_list.setVisibility(View.GONE);
			}
		} else {
			live_activity_livetest_progressbar.setVisibility(View.VISIBLE);
			live_layout_ranking_colorful.setVisibility(View.GONE);
			live_activity_livetest_list.setVisibility(View.GONE);
		}

		// 显示时间到后隐藏排行
		if (rspViewRankingList != null
				&& rspViewRankingList.getShowTime() > 0l) {
			mHandlerShowHideView.postDelayed(new Runnable() {
				@Override
				public void run() {
					layoutHideRanksPubic();
				}
			}, (rspViewRankingList.getShowTime()));
		}
		// The tap surface is hidden under the rank panel. layoutHideRanks restores it while
		// mIsPoundedShow is still true.
		if (mIsPoundedShow)
			hideDoubleClick();
	}

	/**
	 * Opens the rank panel in its loading state. The real list arrives later through
	 * layoutShowRanks with the response.
	 */
	public void layoutShowRanksAsync() {
		layoutShowRanks(null);
	}

	/**
	 * Ranks are hidden first because the rank panel and the store share the top layer. The
	 * analytics timing begun here ends in layoutHideStore. The goods list stays hidden until the
	 * async task posts WHAT_LIVEGOODS_SHOW.
	 */
	public void layoutShowStore() {
		AnalysisHelper.onEventBegin(mLiveActivity, LiveInteractFragment.class,
				"layoutShowStore");
		LiveSoundsFactory.play(R.raw.live14_open_store);
		layoutHideRanksPubic();// 先隐藏排行
		View viewStore = layoutTopLayerAddView(R.layout.live_layout_taskarea_viewstore);
		live_fragment_task_goodslist_progressbar = (ProgressBar) viewStore
				.findViewById(R.id.live_fragment_task_viewstore_progressbar);
		live_fragment_task_goodslist = (ListView) viewStore
				.findViewById(R.id.live_fragment_task_viewstore_list);
		live_fragment_task_goodslist.setVisibility(View.GONE);
		live_fragment_task_viewstore_close = (Button) viewStore
				.findViewById(R.id.live_fragment_task_viewstore_close);
		live_fragment_task_viewstore_close.setOnClickListener(this);

		new LiveGoodsListAsyncTask().execute();
		
		if (mIsPoundedShow)
			hideDoubleClick();		
	}

	/**
	 * Replaces the lower layer with the next-task view and keeps its text view for
	 * delayedShowNext, which needs this inflation first.
	 */
	private void layoutShowNext() {
		layoutSublayerClear();
		View v = layoutSubLayerAddView(R.layout.live_layout_taskarea_viewnext);
		live_fragment_task_viewnext_icon = (RecyclingImageView) v
				.findViewById(R.id.live_fragment_task_viewnext_icon);
		live_fragment_task_viewnext_text = (TextView) v
				.findViewById(R.id.live_fragment_task_viewnext_text);
	}

	/**
	 * Guarded on the tap-area view found in initLayoutTask. The subject text is made invisible so
	 * the counter can take its place.
	 */
	private void showDoubleClick() {
		if (live_fragment_task_doubleclick != null) {
			live_fragment_task_doubleclick.setVisibility(View.VISIBLE);
			live_fragment_task_pounded.setVisibility(View.VISIBLE);
			live_fragment_task_pounded.draw();
			if (live_fragment_task_progress_doubleclick != null) {
				live_fragment_task_progress_doubleclick
						.setVisibility(View.VISIBLE);
				live_fragment_task_progress_doubleclick_text.setText(""
						+ live_fragment_task_pounded.getClickCountCurrent());
			}
			live_fragment_task_subject.setVisibility(View.INVISIBLE);
		}
	}

	private void hideDoubleClick() {
		if (live_fragment_task_doubleclick != null) {
			live_fragment_task_doubleclick.setVisibility(View.INVISIBLE);
			live_fragment_task_pounded.setVisibility(View.GONE);
			live_fragment_task_progress_doubleclick.setVisibility(View.GONE);
			live_fragment_task_subject.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the lower layer with the rule view; ecursiveShowRuleOption then writes into the two
	 * text views kept here.
	 */
	private void layoutShowRule() {
		layoutSublayerClear();
		View viewRule = layoutSubLayerAddView(R.layout.live_layout_taskarea_viewrule);
		live_fragment_task_viewrule_subject = (TextView) viewRule
				.findViewById(R.id.live_fragment_task_viewrule_subject);
		live_fragment_task_viewrule_content = (TextView) viewRule
				.findViewById(R.id.live_fragment_task_viewrule_content);
	}

	/**
	 * Input is allowed when the stamina-limited click count, computed from the current stamina and
	 * not from mGetAnTaskStamina, is at least 1. A submitted answer goes through
	 * dotaskSpellToServer.
	 */
	private void layoutShowSpell() {
		layoutSublayerClear();
		View viewSpell = layoutTaskSpellLayerAddView(R.layout.live_layout_taskarea_viewspell);
		live_fragment_task_viewspell_xyhkeyboard = (XyhKeyboardView) viewSpell
				.findViewById(R.id.live_layout_taskarea_viewspell_xyhkeyboard);
		live_fragment_task_viewspell_xyhkeyboard
				.setOnKeyListener(new XyhKeyboardView.OnKeyListener() {

					@Override
					public void onKey(String key) {
					}

					@Override
					public void onAnswer(String answer) {
						dotaskSpellToServer(answer);
					}
				});
		boolean mCanAnswer = mCurrTask.getRealMaxClickCount(mLiveActivity
				.getWsRspConnSign().getStamina()) < 1 ? false : true;
		ToastShow.showDebug(mLiveActivity,
				"Stamina:"
						+ mLiveActivity.getWsRspConnSign()
								.getStamina()
						+ ",mCanAnswer:" + mCanAnswer);
		live_fragment_task_viewspell_xyhkeyboard.initOrReset(
				mCurrTask.getSubject(), mCurrTask.getAnswerLen(),
				mCurrTask.getCandidate(), mCanAnswer);
	}

	/**
	 * Sent once per task id. It carries the typed answer with a fixed selected id and count of 1,
	 * marks the task done, and stops the clock sound.
	 */
	private void dotaskSpellToServer(String answer) {
		if (!mSetDotask.contains(mCurrTask.getId())) {
			// 提交到服务器
			WsReqTaskDotask taskDotask = new WsReqTaskDotask();
			taskDotask.setTask_id(mCurrTask.getId());
			taskDotask.setCorrected_time(MelviRiaWebSocketClient
					.getTimestampCorrected());
			taskDotask.setUser_select_value(answer);
			taskDotask.setUser_seleced_id(1);
			taskDotask.setUser_seleced_first(true);
			taskDotask.setUser_seleced_count(1);
			mLiveActivity.sendMessage(taskDotask);

			mSetDotask.add(mCurrTask.getId());
			mCurrTask.doTask();
			LiveSoundsFactory.stopClock();
			LiveSoundsFactory.play(R.raw.live05_click);
		}
	}

	private void layoutShowTask() {
		layoutSublayerClear();
		live_layout_taskarea_viewtask.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears both the lower layer and the spell container and hides the progress bar; the task
	 * view uses INVISIBLE, so it keeps its layout space.
	 */
	private void layoutHideTask() {
		layoutSublayerClear();
		layoutTaskSpellClear();
		live_fragment_task_progress_bar.setVisibility(View.GONE);
		live_layout_taskarea_viewtask.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets the flag that makes ticks check the 10-second timeout, replaces the layer content, and
	 * opens the dialog in thaw mode. The root view registers onClick, so taps on it reset the
	 * timeout.
	 */
	private void layoutShowIcelayout() {
		mIcelayoutIsShow = true;
		live_fragment_task_layout_icelayer.removeAllViews();
		live_fragment_task_layout_icelayer.setVisibility(View.VISIBLE);
		live_fragment_task_layout_icelayer.startAnimation(AnimationUtils
				.loadAnimation(mLiveActivity, R.anim.live_icelayer_show));
		mViewIicelayerTouchTimeMillis = System.currentTimeMillis();
		View v = layoutIceLayerAddView(R.layout.live_layout_taskarea_viewicelayer);
		RelativeLayout viewIcel = (RelativeLayout) v;
		viewIcel.setOnClickListener(this);
		live_layout_taskarea_viewicelayer_center = (LinearLayout) v
				.findViewById(R.id.live_layout_taskarea_viewicelayer_center);
		live_layout_taskarea_viewicelayer_top = (TextView) v
				.findViewById(R.id.live_layout_taskarea_viewicelayer_top);
		live_layout_taskarea_viewicelayer_button = (Button) v
				.findViewById(R.id.live_layout_taskarea_viewicelayer_button);
		live_layout_taskarea_viewicelayer_button.setOnClickListener(this);

		live_layout_taskarea_viewicelayer_bottom = (TextView) v
				.findViewById(R.id.live_layout_taskarea_viewicelayer_bottom);
		TextViewUtil
				.setText(
						live_layout_taskarea_viewicelayer_bottom,
						StringFormat
								.format(mLiveActivity,
										R.string.live_format_live_layout_taskarea_viewicelayer_bottom_text,
										LiveCurrentData.getLiveInfo()
												.getThawStamina()));

		updateIcelayoutShow(true);
	}

	/**
	 * Switches the dialog back to thaw mode when it is in pay mode and stamina has reached the
	 * thaw cost. For example, a thaw cost of 30 with stamina rising from 10 to 35 flips it. The
	 * bottom text refresh is null-guarded because the dialog may never have been inflated.
	 */
	private void updateIcelayoutShowByStaminaChanged() {
		int thawStamina = LiveCurrentData.getLiveInfo().getThawStamina();
		int currStamina = mLiveActivity.getCurrentStamina();
		if (!mIsViewicelayerCover && currStamina >= thawStamina) {
			updateIcelayoutShow(true);
		}
		if (live_layout_taskarea_viewicelayer_bottom != null) {
			TextViewUtil
					.setText(
							live_layout_taskarea_viewicelayer_bottom,
							StringFormat
									.format(mLiveActivity,
											R.string.live_format_live_layout_taskarea_viewicelayer_bottom_text,
											LiveCurrentData.getLiveInfo()
													.getThawStamina()));
		}
	}

	/**
	 * Does nothing before the ice view exists. Otherwise it resets the touch time, reshows the
	 * dialog and re-enables the button that a thaw request disables.
	 */
	private void updateIcelayoutShow(boolean iscover) {
		if (live_layout_taskarea_viewicelayer_top != null) {
			mViewIicelayerTouchTimeMillis = System.currentTimeMillis();
			mIsViewicelayerCover = iscover;
			live_layout_taskarea_viewicelayer_center.setVisibility(View.VISIBLE);
			live_layout_taskarea_viewicelayer_center.startAnimation(AnimationUtils
					.loadAnimation(mLiveActivity, R.anim.live_icelayer_show));
			live_layout_taskarea_viewicelayer_button.setEnabled(true);
			if (mIsViewicelayerCover) {
				String text = StringFormat
						.format(mLiveActivity,
								R.string.live_layout_taskarea_viewicelayer_top_text_ice,
								LiveCurrentData.getLiveInfo()
										.getThawCondition());
				live_layout_taskarea_viewicelayer_top.setText(text);
				live_layout_taskarea_viewicelayer_button
						.setText(R.string.live_layout_taskarea_viewicelayer_bottom_text_ice);
			} else {
				live_layout_taskarea_viewicelayer_top
						.setText(R.string.live_layout_taskarea_viewicelayer_top_text_pay);
				live_layout_taskarea_viewicelayer_button
						.setText(R.string.live_layout_taskarea_viewicelayer_button_text_pay);
			}
		}
	}

	/**
	 * Clears mIcelayoutIsShow last, so ticks stop posting timeout checks only once the layer is
	 * hidden.
	 */
	private void layoutHideIcelayout() {
		layoutHideIcelayoutDialog();
		live_fragment_task_layout_icelayer.startAnimation(AnimationUtils
				.loadAnimation(mLiveActivity, R.anim.live_icelayer_hide));
		live_fragment_task_layout_icelayer.setVisibility(View.INVISIBLE);
		mIcelayoutIsShow = false;
	}

	public void layoutHideIcelayoutDialog() {
		if (live_layout_taskarea_viewicelayer_center != null) {
			live_layout_taskarea_viewicelayer_center.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Binds the permanent task views. The clock's thread is started here, once per view creation,
	 * and the tap surface reports into mOnPoundedClickListener.
	 */
	private void initLayoutTask() {
		live_fragment_task_subject = (TextView) findViewById(R.id.live_fragment_task_subject);
		live_fragment_task_progress_bar = (ProgressBar) findViewById(R.id.live_fragment_task_progress_bar);
		live_fragment_task_progress_qvote = (RecyclingImageView) findViewById(R.id.live_fragment_task_progress_qvote);
		live_fragment_task_progress_qvote.setVisibility(View.GONE);
		live_fragment_task_progress_clock = (ClockView) findViewById(R.id.live_fragment_task_progress_clock);
		live_fragment_task_progress_clock.threadStart();
		live_fragment_task_options_size = (RelativeLayout) findViewById(R.id.live_fragment_task_options_size);
		live_fragment_task_options_list = (GridView) findViewById(R.id.live_fragment_task_options_list);
		live_fragment_task_options_list.setAdapter(mTaskOptionAdapter);
		mTaskOptionAdapter
				.setOnItemClickListener(mTaskOptionOnItemClickListener);
		live_fragment_task_progress_doubleclick = (RelativeLayout) findViewById(R.id.live_fragment_task_progress_doubleclick);
		live_fragment_task_progress_doubleclick_code = (TextView) findViewById(R.id.live_fragment_task_progress_doubleclick_code);
		live_fragment_task_progress_doubleclick_text = (TextView) findViewById(R.id.live_fragment_task_progress_doubleclick_text);
		live_fragment_task_progress_doubleclick_code
				.setTypeface(TypefaceHelper
						.getTypefaceAvengeanceMightiestAvenger());
		live_fragment_task_progress_doubleclick_text
				.setTypeface(TypefaceHelper
						.getTypefaceAvengeanceMightiestAvenger());
		live_fragment_task_doubleclick = (RelativeLayout) findViewById(R.id.live_fragment_task_doubleclick);
		live_fragment_task_pounded = (PoundedSurfaceView) findViewById(R.id.live_fragment_task_pounded);
		live_fragment_task_pounded.setOnPoundedClickListener(mOnPoundedClickListener);
		live_fragment_task_viewcostarea = (RelativeLayout) findViewById(R.id.live_fragment_task_viewcostarea);
	}

	/**
	 * Closes the store only when its checkbox is checked, and does it by clicking the footer
	 * button, so the toggle, animation and analytics run as for a user tap.
	 */
	public void layoutHideStorePubic() {
		if (live_activity_live_recharge.isChecked())
			live_activity_footer_btnright.performClick();
	}

	/**
	 * Besides clearing the rank panel, it restores the footer scores and the head image if the
	 * rank footer was open.
	 */
	public void layoutHideRanksPubic() {
		layoutHideRanks();
		if (live_activity_footer_viewscores.getVisibility() == View.GONE) {
			setBackHeadButton2Head();
			live_activity_footer_viewscores.setVisibility(View.VISIBLE);
			live_activity_footer_viewranking.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores the tap surface that the rank panel hid, then empties the top layer.
	 */
	private void layoutHideRanks() {
		Logger.d(tag, "layoutHideRanks()");
		if (mIsPoundedShow)
			showDoubleClick();
		layoutToplayerClear();
	}

	private void layoutHideStore() {
		Logger.d(tag, "layoutHideStore()");
		AnalysisHelper.onEventEnd(mLiveActivity, LiveInteractFragment.class,
				"layoutShowStore");
		if (mIsPoundedShow)
			showDoubleClick();
		layoutToplayerClear();
	}

	// ***************************************************************************
	// layer
	// ***************************************************************************
	private View layoutTopLayerAddView(int layoutId) {
		return layoutLayerAddView(live_fragment_task_layout_toplayer, layoutId);
	}

	private View layoutSecLayerAddView(int layoutId) {
		return layoutLayerAddView(live_fragment_task_layout_seclayer, layoutId);
	}

	private View layoutSubLayerAddView(int layoutId) {
		return layoutLayerAddView(live_fragment_task_layout_sublayer, layoutId);
	}

	private View layoutTaskSpellLayerAddView(int layoutId) {
		return layoutLayerAddView(live_fragment_task_spell, layoutId);
	}

	private void layoutTaskSpellClear() {
		live_fragment_task_spell.removeAllViews();
	}

	/**
	 * Inflates without a parent and adds the view filling the container. The container's existing
	 * children are kept, so callers clear the layer first when they want a replacement.
	 */
	private View layoutLayerAddView(ViewGroup parent, int layoutId) {
		View v = mLiveActivity.getLayoutInflater().inflate(layoutId, null);
		parent.addView(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		return v;
	}

	private View layoutIceLayerAddView(int layoutId) {
		return layoutLayerAddView(live_fragment_task_layout_icelayer, layoutId);
	}

	private void layoutSeclayerClear() {
		live_fragment_task_layout_seclayer.removeAllViews();
	}

	private void layoutToplayerClear() {
		live_fragment_task_layout_toplayer.removeAllViews();
	}

	private void layoutSublayerClear() {
		live_fragment_task_layout_sublayer.removeAllViews();
	}

	// ***************************************************************************
	// buy goods
	// ***************************************************************************
	private void asyncShowHideTaskAeraGoods(final int goodsId) {
		// For a positive id, it inflates the buy panel, keeps its views, and loads the goods on
		// the pool thread, which posts SEND_LAYOUT_SHOW_SECLAYOUT. For zero or a negative id it
		// drops those references and empties the layer.
		if (goodsId > 0) {
			if (mGoodsItemAsyncLoader == null) {
				mGoodsItemAsyncLoader = new GoodsItemAsyncLoader();
			}
			layoutSeclayerClear();
			View v = layoutSecLayerAddView(R.layout.live_layout_taskarea_viewbuygoods);
			live_layout_taskarea_viewbuygoods = v;
			live_layout_taskarea_viewbuygoods_progressbar = (ProgressBar) v
					.findViewById(R.id.live_layout_taskarea_viewbuygoods_progressbar);
			live_layout_taskarea_viewbuygoods_icon = (RecyclingImageView) v
					.findViewById(R.id.live_layout_taskarea_viewbuygoods_icon);
			live_layout_taskarea_viewbuygoods_name = (TextView) v
					.findViewById(R.id.live_layout_taskarea_viewbuygoods_name);
			live_layout_taskarea_viewbuygoods_buy = (TextView) v
					.findViewById(R.id.live_layout_taskarea_viewbuygoods_buy);
			mLiveThreadPoolUtil.execute(new Runnable() {
				@Override
				public void run() {
					GoodsItem goods = mGoodsItemAsyncLoader
							.load(getActivity(), goodsId,
									GlobalCurrentData.getGoodsAdapter());
					mHandler.sendMessage(mHandler.obtainMessage(
							SEND_LAYOUT_SHOW_SECLAYOUT, goods));
				}
			});
		} else {
			live_layout_taskarea_viewbuygoods = null;
			live_layout_taskarea_viewbuygoods_progressbar = null;
			live_layout_taskarea_viewbuygoods_icon = null;
			live_layout_taskarea_viewbuygoods_name = null;
			live_layout_taskarea_viewbuygoods_buy = null;
			layoutSeclayerClear();
		}
	}

	private AdapterView.OnItemClickListener mTaskOptionOnItemClickListener = new AdapterView.OnItemClickListener() {

		// The tap increments the option's count locally, marks the task done, and shows the
		// after-tap state before submitting. dotaskToServer must run before any multi-click flush
		// because it sets mLiveTaskOptionCur.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final LiveTaskOption option = mTaskOptionAdapter
					.getItemX(position);
			option.setDigg_count(option.getDigg_count() + 1);// 点击次数
			mCurrTask.doTask();
			execTaskDotaskShow(mCurrTask);
			dotaskToServer(option);
		}
	};

	// 按任务选项
	private void dotaskToServer(LiveTaskOption option) {
		// Only the first tap per task id is sent. The request is marked as a first selection with
		// count 1, sent on the pool thread, and the id is recorded at once so quick repeat taps
		// are not sent again.
		if (!mSetDotask.contains(mCurrTask.getId())) {
			// 提交到服务器
			mLiveTaskOptionCur = option;// 当前选择
			final WsReqTaskDotask taskDotask = new WsReqTaskDotask();
			taskDotask.setTask_id(mCurrTask.getId());
			taskDotask.setCorrected_time(MelviRiaWebSocketClient
					.getTimestampCorrected());
			taskDotask.setUser_seleced_id(mLiveTaskOptionCur.getId());
			mCurrTask.setUser_seleced_id(mLiveTaskOptionCur.getId());
			taskDotask.setUser_seleced_first(true);
			taskDotask.setUser_seleced_count(1);
			mLiveThreadPoolUtil.execute(new Runnable() {
				@Override
				public void run() {
					mLiveActivity.sendMessage(taskDotask);
				}
			});

			// 防止过于大量提交
			mSetDotask.add(mCurrTask.getId());
		}
	}

	// 提交连击次数
	private boolean dotaskToServerByPoundedCheckSend() {
		// After the user has completed the task with more than one tap, the stamina shown is the
		// baseline minus cost times taps: 100 − 2 × 7 = 86. A request goes out only for a positive
		// unsent difference when one of these holds: the difference reaches the send step, either
		// maximum is reached, the surface is closed, or a sequence flush is pending.
		boolean isreset = false;
		if (mCurrTask != null && (live_fragment_task_pounded != null)
				&& mCurrTask.isCanMultiClick()) {
			// 用户已完成
			if (mCurrTask.isUserCompleted()
					&& live_fragment_task_pounded.getClickCountCurrent() > 1) {
				// 更新体力
				mLiveActivity.sendUpdateUserStamina(mGetAnTaskStamina
						- mCurrTask.getTask_dotask_costs()
							* live_fragment_task_pounded.getClickCountCurrent());
			}

			synchronized (mDoubleClickSendedCount) {
				int currCount = live_fragment_task_pounded
						.getClickCountCurrent();
				// 上次已提交的
				int diffCount = currCount - mDoubleClickSendedCount.intValue();
				// Example: 1 reported, 6 counted and a step of 5 give a difference of 5, so 5 is
				// sent and the reported count becomes 6. The method returns true whenever the
				// guard above passed, even if nothing was sent.
				if (diffCount > 0
						&& (diffCount >= live_fragment_task_pounded
								.getClickCountSendSteep()
								|| currCount == live_fragment_task_pounded
										.getClickCountRealMax()
								|| currCount == live_fragment_task_pounded
										.getClickCountTaskMax() || (mIsPoundedShow == false)
								|| mCurrentNeedSendSequence > mSendedNeedSendSequence)) {
					mSendedNeedSendSequence = mCurrentNeedSendSequence;
					// 提交到服务器
					WsReqTaskDotask taskDotask = new WsReqTaskDotask();
					taskDotask.setTask_id(mCurrTask.getId());
					taskDotask.setCorrected_time(MelviRiaWebSocketClient
							.getTimestampCorrected());
					taskDotask.setUser_seleced_id(mLiveTaskOptionCur.getId());// 这个值要注意
					mCurrTask.setUser_seleced_id(mLiveTaskOptionCur.getId());
					taskDotask.setUser_seleced_first(false);// 为重复提交
					taskDotask.setUser_seleced_count(diffCount);
					mLiveActivity.sendMessage(taskDotask);
					mDoubleClickSendedCount += diffCount;
				}
				mProvCurrentTimeMillis = System.currentTimeMillis();
				isreset = true;
			}
		}
		return isreset;
	}

	private void refreshProgressBar(LiveTask task, long currentTimeMillis,
			int task_time_period) {
		long max = task.getTime_doing_close() - task.getTime_doing_start();
		long progress = currentTimeMillis - task.getTime_doing_start();
		live_fragment_task_progress_bar.setMax((int) max);
		live_fragment_task_progress_bar.setProgress((int) progress);

		if (LiveTask.TASK_TIME_PERIOD_DOINGS_ALREADY != task_time_period) {
			int left = (int) ((progress * 1.0 / max) / (1.0 / 3));
			switch (left) {
			case 0:
				live_fragment_task_progress_bar
						.setBackgroundColor(mProgressBarColorGreen);
				live_fragment_task_progress_clock
						.setSpeedLeval(ClockView.SPEED_LEVAL_L);
				break;
			case 1:
				LiveSoundsFactory.playClockYellow(mLiveActivity);
				live_fragment_task_progress_bar
						.setBackgroundColor(mProgressBarColorYellow);
				live_fragment_task_progress_clock
						.setSpeedLeval(ClockView.SPEED_LEVAL_M);
				break;
			default:
				LiveSoundsFactory.playClockRed(mLiveActivity);
				live_fragment_task_progress_clock
						.setSpeedLeval(ClockView.SPEED_LEVAL_H);
				live_fragment_task_progress_bar
						.setBackgroundColor(mProgressBarColorRed);
				break;
			}
		} else {
			live_fragment_task_progress_bar
					.setBackgroundColor(mProgressBarColorGreen);
			live_fragment_task_progress_clock
					.setSpeedLeval(ClockView.SPEED_LEVAL_L);
		}

	}

	// 关闭和隐藏
	private void execTaskCloseHide() {
		// Stops the clock sound, empties the task layers, and closes the tap surface, setting the
		// flag so the rank and store panels will not restore it.
		LiveSoundsFactory.stopClock();
		layoutHideTask();
		mIsPoundedShow = false;
		hideDoubleClick();
	}

	/**
	 * Inflates the next view before delayedShowNext writes into its text view.
	 */
	public void execShowNext() {
		layoutShowNext();
		delayedShowNext();
	}

	public void delayedShowNext() {
		// Wraps the index into the hint array and shows that hint. Removing any pending runnable
		// before posting keeps a single 15-second loop running.
		mShowNextHintIndex = mShowNextHintIndex
				% mShowNextHintTextResIds.length;
		live_fragment_task_viewnext_text
				.setText(mShowNextHintTextResIds[mShowNextHintIndex]);
		mHandlerShowHideView.removeCallbacks(mShowNextRunnable);
		mHandlerShowHideView.postDelayed(mShowNextRunnable, 15000);
	}

	private Runnable mShowNextRunnable = new Runnable() {
		@Override
		public void run() {
			mShowNextHintIndex++;
			delayedShowNext();
		}
	};

	private void updateTaskProgressShow(LiveTask task, int task_time_period) {
		// Sets which of the bar, clock and vote icon is visible for each time period; other period
		// values change nothing.
		switch (task_time_period) {
		case LiveTask.TASK_TIME_PERIOD_TASK_STARTED:
			live_fragment_task_progress_bar.setVisibility(View.GONE);
			live_fragment_task_progress_clock.setVisibility(View.VISIBLE);
			live_fragment_task_progress_qvote.setVisibility(View.GONE);
			break;
		case LiveTask.TASK_TIME_PERIOD_DOINGS_STARTED:
			live_fragment_task_progress_bar.setVisibility(View.VISIBLE);
			live_fragment_task_progress_clock.setVisibility(View.VISIBLE);
			live_fragment_task_progress_qvote.setVisibility(View.GONE);
			break;
		case LiveTask.TASK_TIME_PERIOD_DOINGS_CLOSEED:
			live_fragment_task_progress_bar
					.setProgress(live_fragment_task_progress_bar.getMax());
			live_fragment_task_progress_bar.setVisibility(View.VISIBLE);
			live_fragment_task_progress_clock.setVisibility(View.GONE);
			live_fragment_task_progress_qvote.setVisibility(View.VISIBLE);
			break;
		case LiveTask.TASK_TIME_PERIOD_DOINGS_ALREADY:
			live_fragment_task_progress_bar.setVisibility(View.VISIBLE);
			live_fragment_task_progress_clock.setVisibility(View.VISIBLE);
			live_fragment_task_progress_qvote.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 启动秒速显示
	private void updateProgressBar(LiveTask task) {
		// The period display changes only the first time each step name is seen. The bar is
		// refreshed only while corrected time is within the doing window, from its start up to
		// just before its close.
		long timestampCorrected = MelviRiaWebSocketClient
				.getTimestampCorrected();
		final int task_time_period = task
				.getCurrentTaskTimePeriod(timestampCorrected);
		final String task_step_name = task.getTaskStepName(task_time_period);
		if (!mTaskStepSet.contains(task_step_name)) {
			mTaskStepSet.addStep(task_step_name);
			updateTaskProgressShow(task, task_time_period);
		}
		if (timestampCorrected >= task.getTime_doing_start()
				&& timestampCorrected < task.getTime_doing_close()) {
			refreshProgressBar(task, timestampCorrected, task_time_period);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.live_fragment_task_interact_list_switch:
			mLiveActivity.switchBodyViewShow();
			break;

		case R.id.live_activity_live_prompt:
			live_activity_footer_btnright.performClick();
			break;
		// 飞花
		case R.id.live_layout_live_footer_flower_btnback_button:
			live_layout_live_footer_normal.setVisibility(View.VISIBLE);
			live_layout_live_footer_flower.setVisibility(View.GONE);
			break;
		case R.id.live_layout_live_footer_flower_scene_button:
			live_layout_live_footer_flower_scene_layout
					.setVisibility(View.GONE);
			// With enough stamina for the flower cost, the user picks a target. Otherwise the
			// recharge panel shows the shortfall, so a cost of 50 with 30 stamina shows 20.
			if (mLiveActivity.getWsRspConnSign().getStamina() >= mLiveActivity
					.getWsRspConnSign().getLiveInfo().getFlower_coins()) {
				live_layout_live_footer_flower_selecttarget_layout
						.setVisibility(View.VISIBLE);
				updateFlowerTargetListView();
			} else {
				live_layout_live_footer_flower_recharge_layout
						.setVisibility(View.VISIBLE);
				live_layout_live_footer_flower_recharge_stamina.setText(""
						+ (mLiveActivity.getWsRspConnSign().getLiveInfo()
								.getFlower_coins() - mLiveActivity
								.getWsRspConnSign().getStamina()));
			}
			break;
		case R.id.live_layout_live_footer_flower_selecttarget_head:
			live_layout_live_footer_flower_scene_layout
					.setVisibility(View.VISIBLE);
			live_layout_live_footer_flower_selecttarget_layout
					.setVisibility(View.GONE);
			break;
		case R.id.live_layout_live_footer_flower_confirm_button:
			WsReqFlower wsReqFlower = new WsReqFlower();
			wsReqFlower.setWho("" + v.getTag());
			mLiveActivity.sendMessage(wsReqFlower);
			AnalysisHelper.onEvent(mLiveActivity, LiveInteractFragment.class,
					"flowers_success");
			live_layout_live_footer_flower_confirm_layout
					.setVisibility(View.GONE);
			live_layout_live_footer_flower_sendingflowers_layout
					.setVisibility(View.VISIBLE);
			live_layout_live_footer_flower_sendingflowers_flowerview
					.setVisibility(View.VISIBLE);
			// Hiding the switch and starting the animation wait 500 ms after the sending panel
			// appears.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					live_fragment_task_interact_list_switch
							.setVisibility(View.GONE);
					live_layout_live_footer_flower_sendingflowers_flowerview
							.play();
				}
			}, 500);
			break;
		case R.id.live_layout_live_footer_flower_confirm_head:
			live_layout_live_footer_flower_selecttarget_layout
					.setVisibility(View.VISIBLE);
			live_layout_live_footer_flower_confirm_layout
					.setVisibility(View.GONE);
			break;
		case R.id.live_layout_live_footer_flower_recharge_button:
			live_activity_footer_btnright.performClick();
			break;
		case R.id.live_layout_live_footer_flower_recharge_head:
			live_layout_live_footer_flower_scene_layout
					.setVisibility(View.VISIBLE);
			live_layout_live_footer_flower_recharge_layout
					.setVisibility(View.GONE);
			break;
		
		case R.id.live_activity_footer_btnright:
			storeButtonClick();
			break;
		case R.id.live_activity_footer_button_headback:
			AnalysisHelper.onEvent(mLiveActivity, LiveActivity.class,
					"click_headback");
			// Opening the rank footer shows the loading panel right away and asks the server for
			// rankings. Closing it restores the scores and the head image.
			if (live_activity_footer_viewscores.getVisibility() == View.VISIBLE) {
				live_activity_footer_viewscores.setVisibility(View.GONE);
				live_activity_footer_viewranking.setVisibility(View.VISIBLE);
				setBackHeadButton2Back();
				layoutShowRanksAsync();// 显示默认
				mLiveActivity.sendMessage(new WsReqGetRank());
			} else {
				setBackHeadButton2Head();
				live_activity_footer_viewscores.setVisibility(View.VISIBLE);
				live_activity_footer_viewranking.setVisibility(View.GONE);
				layoutHideRanks();
			}
			break;
		case R.id.live_layout_live_footer_normal_flower_button:
			AnalysisHelper.onEvent(mLiveActivity, LiveActivity.class,
					"click_flowers");
			live_layout_live_footer_normal.setVisibility(View.GONE);
			live_layout_live_footer_flower.setVisibility(View.VISIBLE);
			live_layout_live_footer_flower_scene_layout
					.setVisibility(View.VISIBLE);
			live_layout_live_footer_flower_selecttarget_layout
					.setVisibility(View.GONE);
			live_layout_live_footer_flower_confirm_layout
					.setVisibility(View.GONE);
			live_layout_live_footer_flower_recharge_layout
					.setVisibility(View.GONE);
			live_layout_live_footer_flower_sendingflowers_layout
					.setVisibility(View.GONE);
			break;
		// The tag holds the GoodsItem set by showTaskAeraGoods. The item is fetched again from the
		// network on the pool thread, so the stock check in toTaskAreaBuyNextPage uses current
		// data.
		case R.id.live_layout_taskarea_viewbuygoods:
			live_layout_taskarea_viewbuygoods_progressbar
					.setVisibility(View.VISIBLE);
			mLiveThreadPoolUtil.execute(new Runnable() {
				@Override
				public void run() {
					GoodsItem oldGoods = (GoodsItem) v.getTag();
					GoodsItem goods = mGoodsItemAsyncLoader
							.getItemByNetwork(getActivity(), oldGoods.id);
					mHandler.sendMessage(mHandler.obtainMessage(
							WHAT_BUY_TASKAREA_GOODS, goods));
				}
			});
			break;
		// A tap anywhere on the ice layer resets the 10-second timeout and brings back the dialog
		// if it was hidden.
		case R.id.live_layout_taskarea_viewicelayer:
			mViewIicelayerTouchTimeMillis = System.currentTimeMillis();
			if (live_layout_taskarea_viewicelayer_center.getVisibility() != View.VISIBLE) {
				live_layout_taskarea_viewicelayer_center.setVisibility(View.VISIBLE);
			}
			break;
		// In thaw mode with enough stamina, it disables the button and sends a thaw request;
		// without enough stamina it switches to pay mode. In pay mode the button opens the store.
		case R.id.live_layout_taskarea_viewicelayer_button:
			int thawStamina = LiveCurrentData.getLiveInfo().getThawStamina();
			int currStamina = mLiveActivity.getCurrentStamina();
			if (mIsViewicelayerCover) {

				if (currStamina >= thawStamina) {
					live_layout_taskarea_viewicelayer_button.setEnabled(false);
					mLiveActivity.sendMessage(new WsReqThaw());
				} else {
					updateIcelayoutShow(false);
				}
			} else {
				storeButtonClick();
			}
			break;
		case R.id.live_fragment_task_viewstore_close:
			AnalysisHelper.onEvent(mLiveActivity, tag + "_store_close");
			layoutHideStorePubic();
			break;
		}
	}

	// ****************************复用部分*****************************//
	private class LiveGoodsListAsyncTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.liveGoodsList(mLiveActivity,
					LiveCurrentHelper.getCurrentLiveId());
		}

		@Override
		protected void onPostExecute(String result) {
			Logger.e(tag, "LiveGoodsListAsyncTask.onPostExecute(result:"
					+ result + ")");
			super.onPostExecute(result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(getActivity())) {
					List<LiveGoods> lstLiveGoods = LiveJsonToItemHelper
							.toWsLiveGoodsList(jsonResult);
					mHandler.sendMessage(mHandler.obtainMessage(
							WHAT_LIVEGOODS_SHOW, lstLiveGoods));
				} else {
					live_fragment_task_goodslist_progressbar.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				try {
					ex.printStackTrace();
					live_fragment_task_goodslist_progressbar.setVisibility(View.GONE);
					ToastShow.showException(mLiveActivity, ex);
				} catch (Exception e) {
					e.printStackTrace();
					ToastShow.showException(mLiveActivity, e);
				}
			}
		}
	}

	/**
	 * The goods object is stored as the panel's tag for the buy click. In-stock goods show their
	 * price, and sold-out goods disable the buy label and show the no-stock text.
	 */
	private void showTaskAeraGoods(GoodsItem goods) {
		live_layout_taskarea_viewbuygoods.setTag(goods);
		live_layout_taskarea_viewbuygoods.setOnClickListener(this);
		live_layout_taskarea_viewbuygoods_progressbar.setVisibility(View.GONE);
		live_layout_taskarea_viewbuygoods_name.setText(goods.name);
		live_layout_taskarea_viewbuygoods_buy.setVisibility(View.VISIBLE);
		live_layout_taskarea_viewbuygoods_icon.loadUrl(goods.viewImage,
				new ImageLoaderOptionsHelper(getActivity())
						.getOptionsGoodsDisplay());

		if (goods.getRemainCount() > 0) {
			TextViewUtil.setTextForPrefix(live_layout_taskarea_viewbuygoods_buy,
					R.string.prefix_renminbi, goods.price);
		} else {
			live_layout_taskarea_viewbuygoods_buy.setEnabled(false);
			live_layout_taskarea_viewbuygoods_buy
					.setText(R.string.button_text_goodsdatails_buy_no_count);
		}
	}

	/**
	 * Goods still in stock are passed to the details screen through GlobalCurrentData before it
	 * starts. Sold-out goods update the label and raise an alert instead.
	 */
	private void toTaskAreaBuyNextPage(GoodsItem goods) {
		live_layout_taskarea_viewbuygoods_progressbar.setVisibility(View.GONE);
		if (goods.getRemainCount() > 0) {
			GlobalCurrentData.setGoods(goods);
			IntentCommon.startForResult(getActivity(),
					GoodsDetailsActivity.class, 0);
		} else {
			live_layout_taskarea_viewbuygoods_buy.setEnabled(false);
			live_layout_taskarea_viewbuygoods_buy
					.setText(R.string.button_text_goodsdatails_buy_no_count);
			ToastShow.showAlert(getActivity(),
					R.string.button_text_goodsdatails_buy_no_count);
		}
	}

	public void hideSwitchButton() {
		try {
			live_fragment_task_interact_list_switch.setVisibility(View.GONE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the switch with its full background and swaps it to the transparent one after 2
	 * seconds. Exceptions are only logged.
	 */
	public void showSwitchButton() {
		try {
			live_fragment_task_interact_list_switch
					.setBackgroundResource(R.drawable.ba_ext_interactive);
			live_fragment_task_interact_list_switch.setVisibility(View.VISIBLE);
			mHandlerShowHideView.postDelayed(new Runnable() {
				@Override
				public void run() {
					live_fragment_task_interact_list_switch
							.setBackgroundResource(R.drawable.ba_ext_interactive_transparent);
				}
			}, 2000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
