/*
 * Runs the interactive task area of a live broadcast: the activity pushes new tasks, dotask
 * replies, results, stamina and goods events into public methods here, most of which post a
 * message to mHandler so the view work runs on the thread that built the fragment. A new task is
 * routed by type to the option grid (select and vote), a timed rule sequence, a spell keyboard or
 * a shake page, and the task's corrected-time timeline then drives the progress bar, clock,
 * closing and result banner. User actions (an option tap, pounded repeat clicks, a spell answer, a
 * shake) become WsReqTaskDotask requests sent through the activity, with mSetDotask and
 * mDoubleClickSendedCount tracking what was already sent. Overlays for stamina prompts, the ice
 * layer, rankings, the store and pushed goods are inflated into stacked layer containers.
 * onInitView must run first, because every later path reads the views and adapter it binds.
 */
package com.obsazo.live.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.helper.LiveCurrentHelper;
import com.obsazo.live.helper.LiveSoundsFactory;
import com.obsazo.live.ui.activity.GoodsItemAsyncLoader;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.activity.LiveThreadPoolUtil;
import com.obsazo.live.ui.adapter.LiveGoodsAcapter;
import com.obsazo.live.ui.adapter.RankingAdapter;
import com.obsazo.live.ui.adapter.TaskOptionAdapter;
import com.obsazo.live.ui.model.LiveGoods;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.ui.model.LiveTask;
import com.obsazo.live.ui.model.LiveTaskOption;
import com.obsazo.live.ui.model.LiveTaskStepSet;
import com.obsazo.live.ui.model.Ranking;
import com.obsazo.live.websocket.MelviRiaWebSocketClient;
import com.obsazo.live.websocket.item.WsReqTaskDisplayed;
import com.obsazo.live.websocket.item.WsReqTaskDotask;
import com.obsazo.live.websocket.item.WsReqThaw;
import com.obsazo.live.websocket.item.WsRspConnSign;
import com.obsazo.live.websocket.item.WsRspTaskDotask;
import com.obsazo.live.websocket.item.WsRspTaskResult;
import com.obsazo.live.websocket.item.WsRspViewRankingList;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseWebPageActivity;
import com.obsazo.ui.GoodsDetailsActivity;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.ProgrammeToLivePreInfo;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.GifView;
import com.obsazo.widget.PoundedSurfaceView;
import com.obsazo.widget.RotateAnimation;
import com.obsazo.widget.RotateAnimation.InterpolatedTimeListener;
import com.obsazo.widget.ShakeListener;
import com.obsazo.widget.ShakeListener.OnShakeListener;
import com.obsazo.widget.TextViewUtil;
import com.obsazo.widget.XyhKeyboardView;
import com.obsazo.widget.XyhKeyboardView.OnKeyListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.app.TypefaceHelper;
import mobi.melviria.common.app.MelviriaRunnable;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;
import mobi.melviria.common.util.StringUtil;
import mobi.melviria.common.widget.ClockView;

import cylalin.XyhPbCs.SvrGoodsPublish;
import com.obsazo.ui.fragment.BaseFragment;

/**
 * Acts as its own click, shake and rotation-time listener: onClick dispatches by view id, onShake
 * sends the shake answer, and interpolatedTime swaps the prize texts halfway through the result
 * flip.
 */
public class LiveOptionsFragment extends BaseFragment implements OnClickListener, OnShakeListener, InterpolatedTimeListener {
	/**
	 * Uses the activity's simple name, so log lines from this fragment carry the same tag as the
	 * activity's.
	 */
	static String tag = LiveActivity.class.getSimpleName();
	/**
	 * Layer containers that layoutLayerAddView inflates into: toplayer holds the ranking and store
	 * views, seclayer the task-area goods, icelayer the freeze overlay, sublayer the next-hint and
	 * rule views, and showgoods the goods card pushed over the socket.
	 */
	RelativeLayout live_fragment_task_layout_toplayer;
	RelativeLayout live_fragment_task_layout_seclayer;
	RelativeLayout live_fragment_task_layout_icelayer;
	RelativeLayout live_fragment_task_layout_sublayer;
	RelativeLayout live_fragment_task_layout_showgoods;
	TextView live_fragment_task_subject;
	RelativeLayout live_fragment_task_viewsubject;
	RelativeLayout live_fragment_task_viewtime;
	RelativeLayout live_layout_taskarea_viewtask;
	RelativeLayout live_fragment_task_options_size;
	RelativeLayout live_fragment_task_layout_shake;
	RelativeLayout live_fragment_task_viewcostarea;
	GridView live_fragment_task_options_list; 
	/**
	 * Connection-sign snapshot taken from the activity when rankings are shown; only the ranking
	 * code reads it, for the user's integral and rank.
	 */
	private WsRspConnSign mTaskWsRspConnSign;
	/**
	 * Created anew in onResume and stopped in onPause, so shake events arrive only while the
	 * fragment is resumed.
	 */
	private ShakeListener mShakeListener;

	TextView live_fragment_task_viewnext_text;
	TextView live_fragment_task_viewnext_next;
	//  潜规则
	TextView live_fragment_task_viewrule_subject;
	TextView live_fragment_task_viewrule_content;
	// 拼写 @See live_layout_taskarea_viewspell.xml.
	XyhKeyboardView live_fragment_task_viewspell_xyhkeyboard;
	LinearLayout live_fragment_task_spell;
	ImageView live_fragment_task_viewnext_icon;
	Button live_fragment_task_viewstore_close;



	ClockView live_fragment_task_progress_clock;
	ProgressBar live_fragment_task_progress_bar;
	ImageView live_fragment_task_progress_qvote;
	RelativeLayout live_fragment_task_progress_doubleclick;
	TextView live_fragment_task_progress_doubleclick_code;
	TextView live_fragment_task_progress_doubleclick_text;
	RelativeLayout live_fragment_task_doubleclick;
	PoundedSurfaceView live_fragment_task_pounded;
	private ImageView live_layout_cost_bg;
	private ImageView live_layout_cost_fg;
	private TextView live_activity_live_prompt;

	RankingAdapter mRankingAdapter;
	private TaskOptionAdapter mTaskOptionAdapter;
	/**
	 * Last dotask reply received for any task; recvTaskDotask overwrites it before checking
	 * whether the reply belongs to the current task.
	 */
	private WsRspTaskDotask mLastDotask;
	ListView live_activity_livetest_list;
	FrameLayout live_layout_ranking_colorful;
	ProgressBar live_activity_livetest_progressbar;
	private TextView live_activity_livetest_noranktext;
	ProgressBar live_fragment_task_goodslist_progressbar;
	private ListView live_fragment_task_goodslist;

	private View live_layout_taskarea_viewbuygoods;
	private TextView live_layout_taskarea_viewbuygoods_buy;
	private RelativeLayout live_layout_taskarea_viewbuygoods_iconarea;
	private RecyclingImageView live_layout_taskarea_viewbuygoods_icon;
	private TextView live_layout_taskarea_viewbuygoods_name;
	private ProgressBar live_layout_taskarea_viewbuygoods_progressbar;
	/** 冰冻层 */
	private LinearLayout live_layout_taskarea_viewicelayer_center;
	private TextView live_layout_taskarea_viewicelayer_top;
	private Button live_layout_taskarea_viewicelayer_button;
	private TextView live_layout_taskarea_viewicelayer_bottom;
	RelativeLayout live_layout_taskarea_viewshowgoods;
	TextView live_layout_taskarea_viewshowgoods_name;
	TextView live_layout_taskarea_viewshowgoods_price;
	RelativeLayout live_layout_taskarea_viewshowgoods_iconarea;
	RecyclingImageView live_layout_taskarea_viewshowgoods_icon;
	/**
	 * Message codes for mHandler. Each send_ method, tick or worker thread posts one of these, and
	 * handleMessage switches on it so view changes happen on the handler's thread.
	 */
	private final static int WHAT_ICELAYOUT_TIMEOUT = 13;
	private final static int WHAT_TASK_TICK = 1;
	private final static int WHAT_LIVEGOODS_SHOW = 3;
	private final static int WHAT_SEND_POUNDED_CLICK = 9;
	private final static int SEND_RECV_TASK_NEWONE = 999001;
	private final static int SEND_RECV_TASK_DOTASK = 999002;
	private final static int SEND_RECV_TASK_RESULT = 999003;
	private final static int SEND_SOCKET_SHOW_GOODS = 999006;
	private final static int SEND_LAYOUT_HIDE_RANKS = 999301;
	private final static int SEND_LAYOUT_SHOW_ICELAYOUT = 999101;
	private final static int SEND_LAYOUT_HIDE_ICELAYOUT = 999102;
	private final static int SEND_LAYOUT_OVER_ICELAYOUT = 999103;
	private final static int SEND_LAYOUT_OVER_SECLAYOUT = 888881;

	private final static int SEND_LAYOUT_SHOW_SECLAYOUT = 888882;
	private final static int WHAT_BUY_TASKAREA_GOODS = 888883;

	private final static int SEND_LAYOUT_SHOW_STORE = 999201;
	private final static int SEND_LAYOUT_HIDE_STORE = 111202;
	GifView gf;
	RelativeLayout shake_page;
	LinearLayout ll_present;
	RelativeLayout rl_present;
	TextView tv_tips;

	/** 直播脚本任务 */
	private LiveTask mCurrTask;
	/**
	 * Login user read once in onInitView; it may be null, so nick lookups are guarded, and its id
	 * is matched against ranking rows to find the user's own entry.
	 */
	private UserItem mCurrUser;
	/**
	 * Scale animation for the white circle on the shake page; its end listener hides the present,
	 * purple and white backgrounds, and showShakeResult starts it once the present has opened.
	 */
	Animation anim_white;

	/** 当前选中的选项 */
	private LiveTaskOption mLiveTaskOptionCur;
	/** 冰冻层最后一次触摸时间 */
	private long mViewIicelayerTouchTimeMillis;
	/** 冰冻层是否显示 */
	private boolean mIcelayoutIsShow;
	/** 任务展示时的体力 */
	private int mGetAnTaskStamina;
	/** 上次连点检查发送的时间 */
	private long mProvCurrentTimeMillis;
	/** 冰冻层是否为解冻显示 */
	private boolean mIsViewicelayerCover;
	ImageView iv_present_top;
	ImageView iv_present_bottom;
	/** 潜规则序号 */
	private int mRuleShowIndex;
	/** 潜规则集合 */
	private LiveTaskOption[] mRuleTaskOptions;
	RecyclingImageView iv_present_pic;
	ImageView iv_shake_bg;
	private GoodsItemAsyncLoader mGoodsItemAsyncLoader;
	/**
	 * Step names already handled for the task timeline; updateProgressBar calls
	 * updateTaskProgressShow only the first time a step name appears, so visibility switches run
	 * once per step rather than on every tick.
	 */
	private LiveTaskStepSet mTaskStepSet = new LiveTaskStepSet();
	private AnimationListener mIntegralAnimationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

	};
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment. The outer try/catch logs any exception so one failing message does
	 * not stop later ones from being handled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case SEND_RECV_TASK_NEWONE:
						recvTaskNewone((LiveTask) msg.obj);
						break;
					case WHAT_TASK_TICK:
						//状态条控制
						try {
							updateProgressBar((LiveTask) msg.obj);
						} catch (Exception ex) {
							Logggz.printStackTrace(ex);
						}
						// Example: 7 clicks counted, 4 already sent, last click 600 ms ago: the
						// pause passes 500 ms, the sequence is raised, and the send below reports
						// the 3 missing clicks.
						if (live_fragment_task_pounded.getClickCountCurrent() > mDoubleClickSendedCount) {
							if (System.currentTimeMillis() - live_fragment_task_pounded.getLastClickTimestamp() > 500) {
								// 已发请求数量+1.
								mCurrentNeedSendSequence++;
								dotaskToServerByPoundedCheckSend();
							} else if (mCurrTask != null && live_fragment_task_pounded != null) {
								// Milliseconds left until the doing phase closes, measured in the
								// server-corrected clock of the connection sign.
								long lastTimeTiff = mCurrTask.getTime_doing_close() - mLiveActivity.getWsRspConnSign().getTimestampCorrected();
								if (live_fragment_task_pounded.getSentPolicyLastTime() > lastTimeTiff) {
									// 最多每秒补发一次未发送的点击.
									long currTime = System.currentTimeMillis();
									// While the user keeps clicking, this branch resends at most
									// once per 1000 ms once the pounded view's sent-policy time
									// exceeds the remaining time.
									if (currTime - mLastTime >= 1000) {
										mLastTime = currTime;
										mCurrentNeedSendSequence++;
										dotaskToServerByPoundedCheckSend();
									}
								}
							}
						}
						break;
					case SEND_RECV_TASK_DOTASK:
						recvTaskDotask((WsRspTaskDotask) msg.obj);
						break;
					case WHAT_BUY_TASKAREA_GOODS:
						toTaskAreaBuyNextPage((GoodsItem) msg.obj);
						break;
					case SEND_LAYOUT_HIDE_STORE:
						layoutHideStore();
						break;
					case SEND_LAYOUT_HIDE_RANKS:
						layoutHideRanks();
						break;
					case WHAT_SEND_POUNDED_CLICK:
						// Posted on each pounded click; the counter text is updated only when the
						// send check reports a multi-click task.
						if (live_fragment_task_pounded != null && live_fragment_task_progress_doubleclick_text != null) {
							if (dotaskToServerByPoundedCheckSend()) {
								live_fragment_task_progress_doubleclick_text.setText(live_fragment_task_pounded.getClickCountCurrent() + "");
							}
						}
						break;
					case SEND_RECV_TASK_RESULT:
						Log.d("xiaoming", "\u95ba\ufffd\u74ba\u54c4\u7142\u5a34\u72ba\ue1e7\u6fee\u71ba\u7d12\u93be\u5bf8\u4eaf");
						// The score difference travels in arg1, as packed by send_recvTaskResult.
						recvTaskResult((WsRspTaskResult) msg.obj, msg.arg1);
						// The shake result animation runs only when the result belongs to the
						// shake task currently shown.
						if (mCurrTask != null && mCurrTask.getTask_type_id() == LiveTask.TASK_TYPE_ID_WABBLE && mCurrTask.getId() == ((WsRspTaskResult) msg.obj).getTask_id()) {
							showShakeResult((WsRspTaskResult) msg.obj);
						}
						break;
					case SEND_LAYOUT_HIDE_ICELAYOUT:
						layoutHideIcelayout();
						break;
					case SEND_LAYOUT_SHOW_ICELAYOUT:
						layoutShowIcelayout();
						break;
					case SEND_LAYOUT_SHOW_STORE:
						layoutShowStore();
						break;
					case SEND_LAYOUT_OVER_ICELAYOUT:
						updateIcelayoutShowByStaminaChanged();
						break;
					case WHAT_LIVEGOODS_SHOW:
						showLiveGoodsList((List<LiveGoods>) msg.obj);
						break;
					case WHAT_ICELAYOUT_TIMEOUT:
						// 如果刷新的时间在10秒内，那么保留
						if (System.currentTimeMillis() - mViewIicelayerTouchTimeMillis >= 10000) {
							layoutHideIcelayoutDialog();
						}
						break;
					case SEND_LAYOUT_OVER_SECLAYOUT:
						// arg1 is the goods id; zero or below clears the task-area goods.
						asyncShowHideTaskAeraGoods(msg.arg1);
						break;
					case SEND_LAYOUT_SHOW_SECLAYOUT:
						showTaskAeraGoods((GoodsItem) msg.obj);
						break;
					case SEND_SOCKET_SHOW_GOODS:
						showViewGoods((SvrGoodsPublish) msg.obj);
						break;
					default:
						break;
				}
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}
	};
	/** 选项事件 */
	private OnItemClickListener mTaskOptionOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The like count is raised locally for instant feedback before the server replies. The
			// request is built and sent on this thread, as the spell and shake requests are.
			final LiveTaskOption option = mTaskOptionAdapter.getItemX(position);
			option.setDigg_count(option.getDigg_count() + 1);
			// A second tap still raises the local like count, but dotaskToServer sends nothing
			// once the task id is in mSetDotask.
			mCurrTask.doTask();
			execTaskDotaskShow(mCurrTask);
			dotaskToServer(option);
		};
	};

	/**
	 * Runs goods network loads off the main thread; their results come back through mHandler.
	 */
	private LiveThreadPoolUtil mLiveThreadPoolUtil = new LiveThreadPoolUtil();
	private LiveActivity mLiveActivity;

	/**
	 * Task ids for which a first answer has been sent; dotaskToServer and dotaskSpellToServer
	 * check it so a task gets at most one first request, while pounded extra clicks do not go
	 * through it.
	 */
	private Set<Integer> mSetDotask = new HashSet<Integer>();
	/** 记录 pounded   已发送 数量 */
	private Integer mDoubleClickSendedCount = 1;
	/** pound 记录有否展示 */
	private boolean mIsPoundedShow;
	/**
	 * Time of the last throttled resend in the tick handler, used to keep those resends at least
	 * 1000 ms apart.
	 */
	private long mLastTime;
	private boolean mIs2SecondStart;
	/**
	 * Forwards every pounded click to mHandler, so the counting and sending happen on the
	 * handler's thread rather than in the surface view's callback.
	 */
	private PoundedSurfaceView.OnPoundedClickListener mOnPoundedClickListener = new PoundedSurfaceView.OnPoundedClickListener() {
		@Override
		public void onClick(int maxcount, int curcount) {
			mHandler.sendMessage(mHandler.obtainMessage(WHAT_SEND_POUNDED_CLICK, maxcount, curcount));
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.live_fragment_body_interact;
	}

	/**
	 * Red is used for the last third, yellow for the middle third and green for the first third
	 * and for period 14.
	 */
	private int mProgressBarColorRed = Color.parseColor("#c9494f");
	private int mProgressBarColorYellow = Color.parseColor("#ccb23a");
	private int mProgressBarColorGreen = Color.parseColor("#50b35e");

	private int mShowNextHintIndex = 1;
	/**
	 * Separate handler for delayed show/hide runnables (rule steps, task closing, banners,
	 * rankings, hints); onDestroy removes only mShowNextRunnable from it.
	 */
	private Handler mHandlerShowHideView = new Handler();

	private int[] mShowNextHintTextResIds = new int[] { R.string.live_next_hint_01, R.string.live_next_hint_02, R.string.live_next_hint_03, R.string.live_next_hint_04 };
	/**
	 * When the current sequence is ahead of the sent one, the next pounded check sends regardless
	 * of step size; a send copies current into sent.
	 */
	private int mCurrentNeedSendSequence;
	private int mSendedNeedSendSequence;

	private void updateFlowerTargetListView() {
	}

	public void updateLiveInfo(LiveInfo liveInfo) {
		updateFlowerTargetListView();
	}

	/**
	 * The option adapter is created before initLayoutTask because that method sets it on the grid
	 * and hooks the option click listener.
	 */
	@Override
	protected void onInitView(LayoutInflater inflater) {
		mCurrUser = GlobalCurrentData.getLogin();
		mLiveActivity = (LiveActivity) getActivity();
		live_layout_cost_bg = (ImageView) findViewById(R.id.live_layout_cost_bg);
		live_layout_cost_fg = (ImageView) findViewById(R.id.live_layout_cost_fg);
		live_activity_live_prompt = (TextView) findViewById(R.id.live_activity_live_prompt);
		live_activity_live_prompt.setOnClickListener(this);
		live_fragment_task_layout_toplayer = (RelativeLayout) findViewById(R.id.live_fragment_task_layout_toplayer);
		live_fragment_task_layout_seclayer = (RelativeLayout) findViewById(R.id.live_fragment_task_layout_seclayer);
		live_fragment_task_layout_shake = (RelativeLayout) findViewById(R.id.live_fragment_task_layout_seclayer);
		live_fragment_task_layout_icelayer = (RelativeLayout) findViewById(R.id.live_fragment_task_layout_icelayer);
		live_fragment_task_layout_showgoods = (RelativeLayout) findViewById(R.id.live_fragment_task_layout_showgoods);
		live_fragment_task_layout_sublayer = (RelativeLayout) findViewById(R.id.live_fragment_task_layout_sublayer);
		live_fragment_task_spell = (LinearLayout) findViewById(R.id.live_fragment_task_spell);
		live_fragment_task_viewsubject = (RelativeLayout) findViewById(R.id.live_fragment_task_viewsubject);
		live_layout_taskarea_viewtask = (RelativeLayout) findViewById(R.id.live_layout_taskarea_viewtask);
		mTaskOptionAdapter = new TaskOptionAdapter(getActivity(), R.layout.live_listitem_taskoption_after);
		initLayoutTask();
		initPragrammePre();
	}

	/**
	 * Binds the programme preview views that showPragrammePre fills and hidePragrammePre hides.
	 */
	private void initPragrammePre() {
		live_activity_body_livepre_taskarea = findViewById(R.id.live_activity_body_livepre_taskarea);
		live_activity_body_livepre_taskarea_name = (TextView) findViewById(R.id.live_activity_body_livepre_taskarea_name);
		live_activity_body_livepre_taskarea_starttime = (TextView) findViewById(R.id.live_activity_body_livepre_taskarea_starttime);
		live_activity_body_livepre_taskarea_details = (TextView) findViewById(R.id.live_activity_body_livepre_taskarea_details);
	}

	private void updateProgressUserHeadOffset() {
	}

	/**
	 * Stores the new stamina, refreshes the ice layer through mHandler, hides the prompt, and then
	 * shows at most one prompt: zero stamina first, then a drop from at or above 20, 50 or 100 to
	 * below it, checked in that order. Example: old 120, new 10 gives the below-20 prompt; old 60,
	 * new 45 gives the below-50 prompt; old 5, new 3 shows nothing. Without a connection sign
	 * nothing happens.
	 */
	public void updateUserStamina(int new_stamina) {
		Logggz.d(tag, "updateUserStamina(new_stamina:" + new_stamina + ")");
		WsRspConnSign wsRspConnSign = mLiveActivity.getWsRspConnSign();
		if (wsRspConnSign != null) {
			wsRspConnSign.setStamina(new_stamina);
			send_layoutOverIcelayout();
			// Hiding first means a change that crosses no threshold leaves the prompt hidden.
			live_activity_live_prompt.setVisibility(View.GONE);
			mLiveActivity.fragmentSetStamina(wsRspConnSign.getStamina() + "");
			Logggz.e("updateUserStamina", "old_stamina:old_stamina,stamina:" + wsRspConnSign.getStamina());
			String nick = "";
			if (mCurrUser != null) {
				nick = mCurrUser.nick;
			}
			if (wsRspConnSign.getStamina() == 0) {
				live_activity_live_prompt.setText(StringFormat.formatAsterisk(mLiveActivity, R.string.live_format_stamina_lessthan_0000, nick));
				live_activity_live_prompt.setBackgroundResource(R.drawable.live_bg_chrage_tips_red);
				show_live_prompt();
			} else if (wsRspConnSign.getOldStamina() >= 20 && wsRspConnSign.getStamina() < 20) {
				live_activity_live_prompt.setText(StringFormat.formatAsterisk(mLiveActivity, R.string.live_format_stamina_lessthan_0020, nick));
				live_activity_live_prompt.setBackgroundResource(R.drawable.live_bg_chrage_tips_green);
				show_live_prompt();
			} else if (wsRspConnSign.getOldStamina() >= 50 && wsRspConnSign.getStamina() < 50) {
				live_activity_live_prompt.setText(StringFormat.formatAsterisk(mLiveActivity, R.string.live_format_stamina_lessthan_0050, nick));
				live_activity_live_prompt.setBackgroundResource(R.drawable.live_bg_chrage_tips_blue);
				show_live_prompt();
			} else if (wsRspConnSign.getOldStamina() >= 100 && wsRspConnSign.getStamina() < 100) {
				live_activity_live_prompt.setText(StringFormat.formatAsterisk(mLiveActivity, R.string.live_format_stamina_lessthan_0100, nick));
				live_activity_live_prompt.setBackgroundResource(R.drawable.live_bg_chrage_tips_blue);
				show_live_prompt();
			}
		}
	}

	/**
	 * Plays the warning sound, makes the prompt visible and starts its show animation; callers set
	 * text and background first.
	 */
	private void show_live_prompt() {
		Logggz.d(tag, "show_live_prompt()");
		LiveSoundsFactory.play(R.raw.live16_hp_tips);
		live_activity_live_prompt.setVisibility(View.VISIBLE);
		live_activity_live_prompt.startAnimation(AnimationUtils.loadAnimation(mLiveActivity, R.anim.live_activity_live_prompt_show));
	}

	/**
	 * Red prompt for stamina that is too low for the current task; execTaskDoingsStart asks the
	 * activity for it when stamina is above zero but allows no click.
	 */
	public void showStaminaLessThanCurrentTask() {
		Logggz.d(tag, "showStaminaLessThanCurrentTask()");
		String nick = "";
		if (mCurrUser != null) {
			nick = mCurrUser.nick;
		}
		live_activity_live_prompt.setText(StringFormat.formatAsterisk(mLiveActivity, R.string.live_format_stamina_lessthan_task, nick));
		live_activity_live_prompt.setBackgroundResource(R.drawable.live_bg_chrage_tips_red);
		show_live_prompt();
	}

	/**
	 * 更新自己的积分
	 */
	public void updateUserIntegral(int new_integral, int new_integralRanking, int new_integralRankingTotal) {
		Logggz.d(tag, "updateUserIntegral(new_integral:" + new_integral + ",new_integralRanking:" + new_integralRanking + ",new_integralRankingTotal:" + new_integralRankingTotal + ")");
		WsRspConnSign wsRspConnSign = mLiveActivity.getWsRspConnSign();
		if (wsRspConnSign != null) {
			wsRspConnSign.setIntegral(new_integral);
			mLiveActivity.fragmentSetIntegral(wsRspConnSign.getIntegral() + "");
			// The ranking is updated after the integral because its display depends on the
			// integral just stored.
			updateUserIntegralRanking(new_integralRanking, new_integralRankingTotal);
		}
	}

	public void showIntegralPlusAnimation(int integral) {
	}

	/**
	 * 更新自己的排名
	 */
	private void updateUserIntegralRanking(int integralRanking, int integralRankingTotal) {
		Logggz.d(tag, "updateUserIntegralRanking(integralRanking:" + integralRanking + ",new_integralRankingTotal:" + integralRankingTotal + ")");
		WsRspConnSign wsRspConnSign = mLiveActivity.getWsRspConnSign();
		if (wsRspConnSign != null) {
			wsRspConnSign.setIntegralRanking(integralRanking);
			wsRspConnSign.setIntegralRankingTotal(integralRankingTotal);
			// With zero integral the rank is shown as "-" instead of a number.
			if (wsRspConnSign.getIntegral() > 0) {
				mLiveActivity.fragmentSetRanking(integralRanking + "");
			} else {
				mLiveActivity.fragmentSetRanking("-");
			}
			updateProgressUserHeadOffset();
		}
	}

	/**
	 * Posts a progress tick for the current task and, while the ice layer is shown, a timeout
	 * check; with no current task only the ice check can run.
	 */
	public void sendOnTick() {
		if (mCurrTask != null) {
			mHandler.sendMessage(mHandler.obtainMessage(WHAT_TASK_TICK, mCurrTask));
		}
		if (mIcelayoutIsShow) {
			mHandler.sendMessage(mHandler.obtainMessage(WHAT_ICELAYOUT_TIMEOUT, mCurrTask));
		}
	}

	public void send_recvTaskNewone(LiveTask task) {
		mHandler.sendMessage(mHandler.obtainMessage(SEND_RECV_TASK_NEWONE, task));
	}

	public void send_recvTaskDotask(WsRspTaskDotask rspTaskDotask) {
		mHandler.sendMessage(mHandler.obtainMessage(SEND_RECV_TASK_DOTASK, rspTaskDotask));
	}

	public void send_recvTaskResult(WsRspTaskResult rspTaskResult, int diffIntegral) {
		mHandler.sendMessage(mHandler.obtainMessage(SEND_RECV_TASK_RESULT, diffIntegral, 0, rspTaskResult));
	}

	public void send_layoutShowIcelayout() {
		mHandler.sendMessage(mHandler.obtainMessage(SEND_LAYOUT_SHOW_ICELAYOUT));
	}

	public void send_layoutHideIcelayout() {
		mHandler.sendMessage(mHandler.obtainMessage(SEND_LAYOUT_HIDE_ICELAYOUT));
	}

	public void send_layoutOverIcelayout() {
		// 更新冰冻层显示.
		mHandler.sendMessage(mHandler.obtainMessage(SEND_LAYOUT_OVER_ICELAYOUT));
	}

	/**
	 * 显示或关闭任务区商品.
	 */
	public void send_layoutOverSeclayout(int goodsId) {
		// The goods id is sent in both arguments; the handler reads arg1.
		mHandler.sendMessage(mHandler.obtainMessage(SEND_LAYOUT_OVER_SECLAYOUT, goodsId, goodsId));
	}

	/**
	 * 显示连点.
	 */
	private void showDoubleClick() {
		// Does nothing until initLayoutTask has bound the pounding views; while the pounding area
		// shows, the subject text is made invisible.
		if (live_fragment_task_doubleclick != null) {
			live_fragment_task_doubleclick.setVisibility(View.VISIBLE);
			live_fragment_task_pounded.setVisibility(View.VISIBLE);
			live_fragment_task_pounded.draw();
			if (live_fragment_task_progress_doubleclick != null) {
				live_fragment_task_progress_doubleclick.setVisibility(View.VISIBLE);
				live_fragment_task_progress_doubleclick_text.setText(live_fragment_task_pounded.getClickCountCurrent() + "");
			}
			live_fragment_task_subject.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 隐藏连点.
	 */
	private void hideDoubleClick() {
		if (live_fragment_task_doubleclick != null) {
			live_fragment_task_doubleclick.setVisibility(View.INVISIBLE);
			live_fragment_task_pounded.setVisibility(View.GONE);
			live_fragment_task_progress_doubleclick.setVisibility(View.GONE);
			live_fragment_task_subject.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Derives the timeline period from the corrected timestamp, switches visibility the first time
	 * its step name is seen, and moves the bar only while the time lies in the doing window from
	 * doing start up to doing close.
	 */
	private void updateProgressBar(LiveTask task) {
		long timestampCorrected = MelviRiaWebSocketClient.getTimestampCorrected();
		int task_time_period = task.getCurrentTaskTimePeriod(timestampCorrected);
		String task_step_name = task.getTaskStepName(task_time_period);
		if (!mTaskStepSet.contains(task_step_name)) {
			mTaskStepSet.addStep(task_step_name);
			updateTaskProgressShow(task, task_time_period);
		}
		if (timestampCorrected >= task.getTime_doing_start() && timestampCorrected < task.getTime_doing_close()) {
			// 显示.
			refreshProgressBar(task, timestampCorrected, task_time_period);
		}
	}

	/**
	 * Sends the first answer for the current task with count 1 and marks it first. The chosen
	 * option is kept in mLiveTaskOptionCur, whose id later pounded sends reuse. mCurrTask must be
	 * set before this is called.
	 */
	private void dotaskToServer(LiveTaskOption option) {
		if (!mSetDotask.contains(mCurrTask.getId())) {
			mLiveTaskOptionCur = option;
			WsReqTaskDotask req = new WsReqTaskDotask();
			req.setTask_id(mCurrTask.getId());
			req.setCorrected_time(MelviRiaWebSocketClient.getTimestampCorrected());
			req.setUser_seleced_id(mLiveTaskOptionCur.getId());
			mCurrTask.setUser_seleced_id(mLiveTaskOptionCur.getId());
			// 非连点，总是第一次
			req.setUser_seleced_first(true);
			req.setUser_seleced_count(1);
			mLiveActivity.sendMessage(req);
			mSetDotask.add(mCurrTask.getId());
		}
	}

	/**
	 * 连点时累计发送尚未发送的点击数.
	 * @return 是否为可连点任务
	 */
	private boolean dotaskToServerByPoundedCheckSend() {
		boolean result = false;
		if (mCurrTask != null && live_fragment_task_pounded != null) {
			if (mCurrTask.isCanMultiClick()) {
				// For a completed multi-click task, the activity is given stamina at display time
				// minus cost times clicks. Example: 100 stamina, cost 2 and 7 clicks gives 86.
				if (mCurrTask.isUserCompleted() && live_fragment_task_pounded.getClickCountCurrent() > 1) {
					mLiveActivity.sendUpdateUserStamina(mGetAnTaskStamina - mCurrTask.getTask_dotask_costs() * live_fragment_task_pounded.getClickCountCurrent());
				}
				result = true;
				synchronized (mDoubleClickSendedCount) {
					int currCount = live_fragment_task_pounded.getClickCountCurrent();
					// Clicks counted by the pounded view but not yet reported to the server.
					int diffCount = currCount - mDoubleClickSendedCount;
					if (diffCount > 0) {
						// Example with a send step of 5: sent 1 and current 6 gives a difference
						// of 5, so a request with count 5 goes out and the sent count becomes 6;
						// at current 8 nothing is sent until the step, a max, the close or a
						// forced sequence is reached.
						if (diffCount >= live_fragment_task_pounded.getClickCountSendSteep() || currCount == live_fragment_task_pounded.getClickCountRealMax() || currCount == live_fragment_task_pounded
								.getClickCountTaskMax() || (!mIsPoundedShow || mCurrentNeedSendSequence > mSendedNeedSendSequence)) {
							mSendedNeedSendSequence = mCurrentNeedSendSequence;
							// 条件：
							// 连按时  多点点击数量跨度到一定值发送
							// 连按时  多点点击到任务上限发送
							// 连按时  多点点击到体力上限发送
							// 非连按时发送
							WsReqTaskDotask req = new WsReqTaskDotask();
							req.setTask_id(mCurrTask.getId());
							req.setCorrected_time(MelviRiaWebSocketClient.getTimestampCorrected());
							req.setUser_seleced_id(mLiveTaskOptionCur.getId());
							mCurrTask.setUser_seleced_id(mLiveTaskOptionCur.getId());
							req.setUser_seleced_first(false);
							req.setUser_seleced_count(diffCount);
							mLiveActivity.sendMessage(req);
							// 已发送点击数累加
							mDoubleClickSendedCount = mDoubleClickSendedCount + diffCount;
						}
					}
					mProvCurrentTimeMillis = System.currentTimeMillis();
				}
			}
		}
		return result;
	}

	/**
	 * 刷新进度条及时钟速度.
	 */
	private void refreshProgressBar(LiveTask task, long currTime, int task_time_period) {
		long max = task.getTime_doing_close() - task.getTime_doing_start();
		long progress = currTime - task.getTime_doing_start();
		live_fragment_task_progress_bar.setMax((int) max);
		live_fragment_task_progress_bar.setProgress((int) progress);
		if (LiveTask.TASK_TIME_PERIOD_DOINGS_ALREADY != task_time_period) {
			// 根据进度改变颜色.
			double rate = progress * 1.0 / max;
			if (rate < 1.0 / 3) {
				live_fragment_task_progress_bar.setBackgroundColor(mProgressBarColorGreen);
				live_fragment_task_progress_clock.setSpeedLeval(ClockView.SPEED_LEVAL_L);
			} else if (rate < 2.0 / 3) {
				LiveSoundsFactory.playClockYellow(mLiveActivity);
				live_fragment_task_progress_bar.setBackgroundColor(mProgressBarColorYellow);
				live_fragment_task_progress_clock.setSpeedLeval(ClockView.SPEED_LEVAL_M);
			} else {
				LiveSoundsFactory.playClockRed(mLiveActivity);
				live_fragment_task_progress_clock.setSpeedLeval(ClockView.SPEED_LEVAL_H);
				live_fragment_task_progress_bar.setBackgroundColor(mProgressBarColorRed);
			}
		} else {
			live_fragment_task_progress_bar.setBackgroundColor(mProgressBarColorGreen);
			live_fragment_task_progress_clock.setSpeedLeval(ClockView.SPEED_LEVAL_L);
		}
	}

	/**
	 * Stops the clock sound, clears the sub and spell layers, hides the subject and task area, and
	 * turns pounding off so overlays no longer re-show it.
	 */
	private void execTaskCloseHide() {
		LiveSoundsFactory.stopClock();
		layoutHideTask();
		mIsPoundedShow = false;
		hideDoubleClick();
	}

	public void execShowNext() {
		// The next layout is inflated first because delayedShowNext writes into the hint text view
		// bound there.
		layoutShowNext();
		delayedShowNext();
	}

	private Runnable mShowNextRunnable = new Runnable() {
		@Override
		public void run() {
			mShowNextHintIndex++;
			delayedShowNext();
		}
	};

	public void delayedShowNext() {
		// The index wraps modulo the 4 hints and starts at 1, so the second hint shows first.
		// Example: index 5 shows hint 1. The runnable reposts itself every 15 s; a new call
		// replaces the pending one, and onDestroy removes it.
		mShowNextHintIndex = mShowNextHintIndex % mShowNextHintTextResIds.length;
		live_fragment_task_viewnext_text.setText(mShowNextHintTextResIds[mShowNextHintIndex]);
		mHandlerShowHideView.removeCallbacks(mShowNextRunnable);
		mHandlerShowHideView.postDelayed(mShowNextRunnable, 1000 * 15);
	}

	/**
	 * Chooses which of bar, clock and vote icon are visible for a timeline period; at the
	 * doings-closed period the bar is also filled to its max. Unknown periods change nothing.
	 */
	private void updateTaskProgressShow(LiveTask task, int task_time_period) {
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
				live_fragment_task_progress_bar.setProgress(live_fragment_task_progress_bar.getMax());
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

	@Override
	public void onResume() {
		super.onResume();
		// A new shake listener is made on every resume, and onPause stops it.
		mShakeListener = new ShakeListener(getActivity());
		mShakeListener.setOnShakeListener(this);
		showSwitchButton();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the listener made in onResume.
		mShakeListener.stop();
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
	 * Clears the adapter's result flag so dotask replies for the new task are handled again, then
	 * routes by task type. Select, vote and spell tasks hide the task-area goods layer; an unknown
	 * type only shows a debug toast and logs.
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
				// 潜规则
				rcrvTaskNewRule(task);
				break;
			case LiveTask.TASK_TYPE_ID_SPELL:
				// 拼写.
				live_fragment_task_layout_seclayer.setVisibility(View.GONE);
				recvTaskNewSpell(task);
				break;
			case LiveTask.TASK_TYPE_ID_WABBLE:
				//摇一摇
				Log.d("xiaoming", "\u95ba\ufffd\u74ba\u54c4\u7142\u95b9\u85c9\u6d23\u7ed4\u64ae\u5e57\u9362\ue647SK_TYPE_ID_WABBLE");
				recvTaskShake(task);
				Log.d("xiaoming", "\u95ba\ufffd\u74ba\u54c4\u7142\u95b9\u85c9\u6d23\u7ed4\u64ae\u5e57\u951f\ufffd--->id--" + task.getUser_seleced_id());
				break;
			default:
				ToastShow.showDebug(mLiveActivity, "\u95ba\u51aa\u59f5\u7ead\u5241\u62e0\u9361\u6940\u713c\u95bb\u3125\u5aea\u93b9\u3224\u5d1d\u951b\u52ee\ue766\u95b8\ue7d2\u62f7");
				Logggz.e(LiveOptionsFragment.class.getSimpleName(), "un exec task type \u95ba\u51aa\u59f5\u7ead\u5241\u62e0\u9361\u6940\u713c\u95bb\u3125\u5aea\u93b9\u3224\u5d1d\u951b\u52ee\ue766\u95b8\ue7d2\u62f7");
				break;
		}
	}

	/**
	 * Shows the rule option at mRuleShowIndex and, unless it is the last, schedules the next one
	 * after that option's display seconds. Example: options showing for 2, 3 and 4 s appear at 0,
	 * 2 and 5 s. The options array must hold at least one entry, since index 0 is read first.
	 */
	private void ecursiveShowRuleOption(final LiveTask task) {
		live_fragment_task_viewrule_subject.setText(mRuleTaskOptions[mRuleShowIndex].getText());
		// A positive text icon selects the director background drawable; otherwise a flat colour
		// is used.
		if (mRuleTaskOptions[mRuleShowIndex].getTextIcon() > 0) {
			live_fragment_task_viewrule_subject.setBackgroundResource(R.drawable.live_bg_task_role_director);
		} else {
			live_fragment_task_viewrule_subject.setBackgroundColor(Color.parseColor("#6332ad"));
		}
		live_fragment_task_viewrule_content.setText(mRuleTaskOptions[mRuleShowIndex].getRuleContent());
		if (mRuleShowIndex < mRuleTaskOptions.length - 1) {
			mHandlerShowHideView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRuleShowIndex++;
					ecursiveShowRuleOption(task);
				}
			}, mRuleTaskOptions[mRuleShowIndex].getRuleTime_disply() * 1000);
		}
	}

	/** 潜规则类型 */
	private void rcrvTaskNewRule(final LiveTask task) {
		mCurrTask = task;
		layoutShowRule();
		mRuleShowIndex = 0;
		mRuleTaskOptions = task.getOptions();
		ecursiveShowRuleOption(task);
		// The close runs after the sum of all display times. Example: 2 + 3 + 4 = 9 s, which is
		// when the last option's own time ends.
		int ruletime_disply_total = 0;
		for (int i = 0; i < task.getOptions().length; i++) {
			LiveTaskOption option = task.getOptions()[i];
			ruletime_disply_total += option.getRuleTime_disply();
		}
		mHandlerShowHideView.postDelayed(new Runnable() {
			@Override
			public void run() {
				execTaskCloseHide();
				// The next-task hint is shown only when the close runs within 500 ms of the task's
				// close time or later, and not for an end task.
				if (MelviRiaWebSocketClient.getTimestampCorrected() + 500 >= mCurrTask.getTime_close()) {

					if (mCurrTask != null && mCurrTask.isEndTask()) {
					} else {
						execShowNext();
					}
				}
			}
		}, ruletime_disply_total * 1000);
	}

	/** 拼写类型 */
	private void recvTaskNewSpell(final LiveTask task) {
		// The previous task's views are closed before mCurrTask is replaced, so the closing work
		// acts on the old task's layers.
		execTaskCloseHide();
		live_fragment_task_layout_seclayer.setVisibility(View.GONE);
		mCurrTask = task;
		LiveSoundsFactory.play(R.raw.live01_task_show);
		layoutShowSpell();
		LiveSoundsFactory.playClockGreen(mLiveActivity);
		sendReqTaskDisplayed();
		live_fragment_task_viewcostarea.setVisibility(View.GONE);
		// The delay is the time left until doing close in corrected time; if that is already past,
		// the handler clamps the negative delay and runs the close as soon as possible.
		mHandlerShowHideView.postDelayed(new Runnable() {
			@Override
			public void run() {
				execTaskDoingsClose();
			}
		}, mCurrTask.getTime_doing_close() - MelviRiaWebSocketClient.getTimestampCorrected());
		taskCloseHide(task);
	}

	/**
	 * Captures mCurrTask when posting and, when the runnable fires, acts only if the current task
	 * id still matches, so a newer task is not closed by an older timer. The delay is the doing
	 * length measured from the task start plus 8000 ms, counted from the moment of posting.
	 */
	private void taskCloseHide(final LiveTask task) {
		mHandlerShowHideView.postDelayed(new MelviriaRunnable<LiveTask>(new LiveTask[] { mCurrTask }) {
			@Override
			public void xyrun(LiveTask... params) {
				final LiveTask curr = params[0];
				if (curr != null && mCurrTask != null && curr.getId() == mCurrTask.getId()) {
					live_fragment_task_layout_seclayer.setVisibility(View.VISIBLE);
					execTaskCloseHide();
					// With the close time not yet reached, nothing more is done; afterwards the
					// next hint appears unless the task is an end task.
					if (MelviRiaWebSocketClient.getTimestampCorrected() < mCurrTask.getTime_close()) {
					} else {
						if (mCurrTask != null && mCurrTask.isEndTask()) {
						} else {
							execShowNext();
						}
					}
				}
			}
		}, mCurrTask.getTime_doing_close() - mCurrTask.getTime_start() + 5000 + 3000);
	}

	/**
	 * 摇奖类型
	 * @param task
	 */
	private void recvTaskShake(LiveTask task) {
		mCurrTask = task;
		Log.d("xiaoming", "\u5a34\u72ba\ue1e7\u6fee\u71ba\u7d12\u93be\u5b58\u5c06\u95ba\u51a8\u723c\u59ab\ufffd--->" + mCurrTask.getTime_close() + "---\u95ba\u581d\u79f4\u6fee\u71bc\u5d33\u928a\ufe3d\ue627\u95c2\u50a6\u62f7--->" + MelviRiaWebSocketClient.getTimestampCorrected() + "---- \u95ba\u582b\u525a\u5a67\ufffd\u95ba\u51a8\u723c\u59ab\ufffd--->" + System.currentTimeMillis());
		// Whole seconds left until close, minus 3. Example: 15500 ms left gives 15 - 3 = 12 for
		// the countdown.
		count_down = (int) ((mCurrTask.getTime_close() - MelviRiaWebSocketClient.getTimestampCorrected()) / 1000) - 3;
		layoutShowShake(task);
	}

	/**
	 * Same order as the spell path: close the old task, show the option grid in its before state,
	 * capture stamina and report display, start the doing phase, then schedule doing close and the
	 * final hide.
	 */
	private void recvTaskNewWork(final LiveTask task) {
		execTaskCloseHide();
		live_fragment_task_layout_seclayer.setVisibility(View.GONE);
		mCurrTask = task;
		layoutShowTask();
		mTaskOptionAdapter.setIsShowAfter(false);
		execTaskSubjectOption();
		execTaskDoingsStart();
		mHandlerShowHideView.postDelayed(new Runnable() {
			@Override
			public void run() {
				execTaskDoingsClose();
			}
		}, mCurrTask.getTime_doing_close() - MelviRiaWebSocketClient.getTimestampCorrected());
		taskCloseHide(task);
	}

	/**
	 * 上次返回的选项中该选项尚无点赞时为 true.
	 * @param taskId
	 * @param user_select_id
	 * @return
	 */
	private boolean hasNeedMarkUserSelecedFirst(int taskId, int user_select_id) {
		boolean result = true;
		try {
			if (mLastDotask != null && mLastDotask.getTask_id() == taskId) {
				LiveTaskOption[] options = mLastDotask.getOptions();
				for (int i = 0; i < options.length; i++) {
					LiveTaskOption option = options[i];
					if (option.getId() == user_select_id) {
						result = option.getDigg_count() > 0 ? false : true;
						break;
					}
				}
			}
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
		return result;
	}

	/**
	 * The reply replaces the task's options only before a result has arrived and only for the
	 * current task; before the user acts the before layout is shown, afterwards the after layout
	 * with counts.
	 */
	private void recvTaskDotask(WsRspTaskDotask rspTaskDotask) {
		mLastDotask = rspTaskDotask;
		if (!mTaskOptionAdapter.isResult() && mCurrTask != null && mCurrTask.getId() == rspTaskDotask.getTask_id()) {
			mCurrTask.setOptions(rspTaskDotask.getOptions());
			mTaskOptionAdapter.markStopAnim();
			if (!mCurrTask.isDotask()) {
				showTaskOptionBeforAdapter(rspTaskDotask.getOptions());
			} else {
				showTaskOptionAfterAdapter(rspTaskDotask.getOptions());
			}
		}
	}

	/**
	 * Synchronises on the current task while copying the result in. For a shake task the server's
	 * user selected id becomes the task selected id; for other types the user selected id is
	 * overwritten only when nonzero, so a locally recorded choice survives a reply carrying 0.
	 */
	private void recvTaskResult(WsRspTaskResult taskResult, int diffIntegral) {
		if (mCurrTask != null) {
			synchronized (mCurrTask) {
				if (mCurrTask.getId() == taskResult.getTask_id()) {
					mCurrTask.setWinNumber(taskResult.getWinNumber());
					mCurrTask.setOptions(taskResult.getOptions());
					mCurrTask.setDiffIntegral(diffIntegral);
					Log.d("xiaoming", "id--->" + taskResult.getUser_seleced_id() + "---type-->" + mCurrTask.getTask_type_id());
					if (mCurrTask.getTask_type_id() == LiveTask.TASK_TYPE_ID_WABBLE) {
						mCurrTask.setTask_seleced_id(taskResult.getUser_seleced_id());
					} else {
						if (taskResult.getUser_seleced_id() != 0) {
							mCurrTask.setUser_seleced_id(taskResult.getUser_seleced_id());
						}
						mCurrTask.setTask_seleced_id(taskResult.getTask_seleced_id());
					}
					switch (mCurrTask.getTask_type_id()) {
						case LiveTask.TASK_TYPE_ID_SELECT:
						case LiveTask.TASK_TYPE_ID_VOTING:
							// Once set, recvTaskDotask ignores further replies until
							// recvTaskNewone clears the flag for the next task.
							synchronized (mTaskOptionAdapter) {
								mTaskOptionAdapter.setIsResult(true);
							}
							break;
						case LiveTask.TASK_TYPE_ID_RULE:
							// 潜规则
							break;
						case LiveTask.TASK_TYPE_ID_SPELL:
							// 拼写
							if (live_fragment_task_viewspell_xyhkeyboard != null) {
								live_fragment_task_viewspell_xyhkeyboard.showResult(mCurrTask.getTaskAnswer(), mCurrTask.isUserCompletedRight());
							}
						case LiveTask.TASK_TYPE_ID_WABBLE:
							// 摇奖
							break;
						default:
							break;
					}
					execTaskShowResult(mCurrTask);
				}
			}
		}
	}

	/**
	 * Runs on an option tap before the request is sent. For a multi-click task the pounded view is
	 * reset to the task max and to the real max allowed by stamina captured at display, and the
	 * sent count restarts at 1 because the tap itself is the first click.
	 */
	private void execTaskDotaskShow(LiveTask task) {
		// 对用户操作作出执行
		mTaskOptionAdapter.setIsShowAfter(true);
		LiveSoundsFactory.stopClock();
		LiveSoundsFactory.play(R.raw.live05_click);
		mTaskOptionAdapter.markPlayAnim();
		switch (task.getTask_type_id()) {
			case LiveTask.TASK_TYPE_ID_RULE:
				// 潜规则
				break;
			case LiveTask.TASK_TYPE_ID_SELECT:
			case LiveTask.TASK_TYPE_ID_VOTING:
				showTaskOptionAfterAdapter(task.getOptions());
				if (mCurrTask.isCanMultiClick()) {
					// 可连点，显示连点按钮.
					live_fragment_task_doubleclick.setVisibility(View.VISIBLE);
					live_fragment_task_pounded.setVisibility(View.VISIBLE);
					live_fragment_task_pounded.draw();
					mIsPoundedShow = true;
					synchronized (mDoubleClickSendedCount) {
						mDoubleClickSendedCount = 1;
					}
					live_fragment_task_pounded.reset(mCurrTask.getTaskMaxClickCount(), mCurrTask.getRealMaxClickCount(mGetAnTaskStamina));
					showDoubleClick();
				}
				showTaskOptionAfterAdapter(task.getOptions());
				break;
			case LiveTask.TASK_TYPE_ID_SPELL:
				// 拼写
				break;
			case LiveTask.TASK_TYPE_ID_WABBLE:
				//摇奖
				break;
			default:
				break;
		}
		updateTaskProgressShow(task, 14);
	}

	/**
	 * Stamina is captured into mGetAnTaskStamina before sendReqTaskDisplayed, which reads it to
	 * decide the undo flag.
	 */
	private void execTaskSubjectOption() {
		LiveSoundsFactory.play(R.raw.live01_task_show);
		live_fragment_task_viewcostarea.setVisibility(View.GONE);
		live_fragment_task_subject.setText(mCurrTask.getSubject());
		showTaskOptionBeforAdapter(mCurrTask.getOptions());
		try {
			mGetAnTaskStamina = mLiveActivity.getWsRspConnSign().getStamina();
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
		sendReqTaskDisplayed();
	}

	private void sendReqTaskDisplayed() {
		WsReqTaskDisplayed req = new WsReqTaskDisplayed();
		req.setTask_id(mCurrTask.getId());
		req.setCorrected_time(MelviRiaWebSocketClient.getTimestampCorrected());
		// Marked undo when stamina allows no click at all, or when the connection mode is not 1.
		req.setTaskDisplayUndo(mCurrTask.getRealMaxClickCount(mGetAnTaskStamina) == 0 || mLiveActivity.getWsRspConnSign().getMode() != 1);
		mLiveActivity.sendMessage(req);
	}

	private void execTaskDoingsStart() {
		LiveSoundsFactory.playClockGreen(mLiveActivity);
		// setMaskActionable(false) when at least one click is possible, true otherwise; the
		// shortage prompt is requested only if stamina is above zero yet still allows no click.
		if (mCurrTask.getRealMaxClickCount(mGetAnTaskStamina) > 0) {
			mTaskOptionAdapter.setMaskActionable(false);
			mTaskOptionAdapter.notifyDataSetChanged();
		} else {
			mTaskOptionAdapter.setMaskActionable(true);
		}
		if (mLiveActivity.getCurrentStamina() > 0 && mCurrTask.getRealMaxClickCount(mGetAnTaskStamina) == 0) {
			mLiveActivity.sendShowStaminaLessThanCurrentTask();
		}
	}

	/**
	 * Fills the bar, stops the clock and plays the end sound; then, for select and vote tasks, the
	 * after layout is shown, and for spell tasks a typed answer is submitted.
	 */
	private void execTaskDoingsClose() {
		live_fragment_task_progress_bar.setProgress(live_fragment_task_progress_bar.getMax());
		LiveSoundsFactory.stopClock();
		LiveSoundsFactory.play(R.raw.live04_countdown_end);
		switch (mCurrTask.getTask_type_id()) {
			case LiveTask.TASK_TYPE_ID_RULE:
				break;
			case LiveTask.TASK_TYPE_ID_SELECT:
			case LiveTask.TASK_TYPE_ID_VOTING:
				mTaskOptionAdapter.setIsShowAfter(true);
				if (mCurrTask.isCanMultiClick()) {
					// 关闭连点，并最后提交一次
					mIsPoundedShow = false;
					hideDoubleClick();
					dotaskToServerByPoundedCheckSend();
					AnalysisHelper.onEvent(mLiveActivity, LiveOptionsFragment.class, "UserTouchDownCount", live_fragment_task_pounded.getUserTouchDownCount());
				}
				showTaskOptionAfterAdapter(mCurrTask.getOptions());
				break;
			case LiveTask.TASK_TYPE_ID_SPELL:
				// 拼写
				live_fragment_task_progress_qvote.setVisibility(View.GONE);
				if (live_fragment_task_viewspell_xyhkeyboard != null) {
					live_fragment_task_viewspell_xyhkeyboard.stopDoings();
					// 提交
					if (!StringUtil.isNullOrEmpty(live_fragment_task_viewspell_xyhkeyboard.getUserAnswer())) {
						dotaskSpellToServer(live_fragment_task_viewspell_xyhkeyboard.getUserAnswer());
					}
				}
				break;
			case LiveTask.TASK_TYPE_ID_WABBLE:
				break;
			default:
				break;
		}
	}

	private void execTaskShowResult(LiveTask task) {
		hideDoubleClick();
		switch (task.getTask_type_id()) {
			case LiveTask.TASK_TYPE_ID_RULE:
				// 潜规则
				break;
			case LiveTask.TASK_TYPE_ID_SELECT:
			case LiveTask.TASK_TYPE_ID_VOTING:
			case LiveTask.TASK_TYPE_ID_SPELL:
				// 执行结果展示：成功，超时，失败，三连，五连
				showTaskOptionAfterAdapter(task.getOptions());
				// Completed and right picks the three-in-a-row banner before five-in-a-row, then
				// the plain success banner; completed but wrong picks failure; not completed picks
				// timeout.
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
		showKeepHideLayoutCost(R.drawable.live_bg_fragment_task_timeout, R.drawable.live_layout_cost_timeout_integral, integral);
	}

	private void showKeepHideCostFailure(int integral) {
		LiveSoundsFactory.play(R.raw.live08_wrong);
		switch (mCurrTask.getTask_type_id()) {
			case LiveTask.TASK_TYPE_ID_VOTING:
				showKeepHideLayoutCost(R.drawable.live_bg_fragment_task_failure, R.drawable.live_bg_fragment_task_lose_text, integral);
				break;
			default:
				showKeepHideLayoutCost(R.drawable.live_bg_fragment_task_failure, R.drawable.live_bg_fragment_task_failure_text, integral);
				break;
		}
	}

	private void showKeepHideCostSuccess(int integral) {
		LiveSoundsFactory.play(R.raw.live07_right);
		switch (mCurrTask.getTask_type_id()) {
			case LiveTask.TASK_TYPE_ID_VOTING:
				showKeepHideLayoutCost(R.drawable.live_layout_tilizhi_bg, R.drawable.live_layout_win_win_text, integral);
				break;
			default:
				showKeepHideLayoutCost(R.drawable.live_layout_tilizhi_bg, R.drawable.live_layout_win_success_text, integral);
				break;
		}
	}

	private void showKeepHideCostWin3(int integral) {
		LiveSoundsFactory.play(R.raw.live11_combo_3);
		showKeepHideLayoutCost(R.drawable.live_layout_win3_bg, R.drawable.live_layout_win3_text, integral);
	}

	private void showKeepHideCostWin5(int integral) {
		LiveSoundsFactory.play(R.raw.live12_combo_5);
		showKeepHideLayoutCost(R.drawable.live_layout_win5_bg, R.drawable.live_layout_win5_text, integral);
	}

	/**
	 * Shows the banner background and text images, then after 1800 ms hides the cost area, plays
	 * the result sound and restarts the option animation.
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
	 * Replaces the adapter's items with the given options. Example: 4 options give one column, 5
	 * give two. Column count and height are updated only when there is at least one option.
	 */
	private void showTaskOptionBeforAdapter(LiveTaskOption[] taskOptions) {
		mTaskOptionAdapter.getItemList().clear();
		if (taskOptions != null && taskOptions.length > 0) {
			for (int i = 0; i < taskOptions.length; i++) {
				mTaskOptionAdapter.getItemList().add(taskOptions[i]);
			}
			if (taskOptions.length <= 4) {
				live_fragment_task_options_list.setNumColumns(1);
			} else {
				live_fragment_task_options_list.setNumColumns(2);
			}
			mTaskOptionAdapter.setTotalHeight(live_fragment_task_options_size);
			mTaskOptionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Differs from the before variant by handing the current task to the adapter and setting the
	 * adapter on the grid again before the height and refresh.
	 */
	private void showTaskOptionAfterAdapter(LiveTaskOption[] taskOptions) {
		mTaskOptionAdapter.getItemList().clear();
		if (taskOptions != null && taskOptions.length > 0) {
			for (int i = 0; i < taskOptions.length; i++) {
				mTaskOptionAdapter.getItemList().add(taskOptions[i]);
			}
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
	}

	/**
	 * 排行顶层布局.
	 * @param rspViewRankingList 为 null 时显示加载中
	 */
	@SuppressLint("NewApi")
	public void layoutShowRanks(WsRspViewRankingList rspViewRankingList) {
		List<Ranking> lstItem = null;
		if (rspViewRankingList != null) {
			lstItem = rspViewRankingList.getRankList();
		}
		Logggz.d(tag, "layoutRankingShow(List<Ranking>:" + lstItem + ")");
		View viewRanks = layoutTopLayerAddView(R.layout.live_layout_taskarea_viewrank);

		live_activity_livetest_noranktext = (TextView) viewRanks.findViewById(R.id.live_activity_livetest_noranktext);
		live_activity_livetest_list = (ListView) viewRanks.findViewById(R.id.live_layout_ranking_list);
		mRankingAdapter = new RankingAdapter(mLiveActivity, R.layout.live_listitem_ranking);
		live_activity_livetest_list.setAdapter(mRankingAdapter);
		live_activity_livetest_progressbar = (ProgressBar) viewRanks.findViewById(R.id.live_activity_livetest_progressbar);
		live_layout_ranking_colorful = (FrameLayout) viewRanks.findViewById(R.id.live_layout_ranking_colorful);
		if (lstItem != null) {
			live_activity_livetest_progressbar.setVisibility(View.GONE);
			if (lstItem.size() > 0) {
				// When the user has integral but no row in the list, a row built from the
				// connection sign's rank and integral is appended, so the user can find
				// themselves.
				Ranking ranking = lstItem.get(lstItem.size() - 1);
				mTaskWsRspConnSign = mLiveActivity.getWsRspConnSign();
				if (mTaskWsRspConnSign.getIntegral() > 0) {
					boolean isExits = false;
					for (int i = 0; i < lstItem.size(); i++) {
						if (lstItem.get(i).getUser_id() == mCurrUser.id) {
							isExits = true;
							break;
						}
					}
					if (!isExits) {
						// 榜单中没有自己时，补上自己.
						ranking = new Ranking(mTaskWsRspConnSign.getIntegralRanking(), mTaskWsRspConnSign.getIntegral(), mCurrUser.getHead024dp(), mCurrUser.nick);
						ranking.setUser_id(mCurrUser.id);
						lstItem.add(ranking);
					}
				}
				mRankingAdapter.setItemList(lstItem);
				live_layout_ranking_colorful.setVisibility(View.VISIBLE);
				live_activity_livetest_list.setVisibility(View.VISIBLE);
				live_layout_ranking_colorful.startAnimation(AnimationUtils.loadAnimation(mLiveActivity, R.anim.live_test_anim));
				LiveSoundsFactory.play(R.raw.live13_score_list);
				// 找到自身，
				int pos = -1;
				int size = lstItem.size();
				for (int i = 0; i < size; i++) {
					Ranking item = lstItem.get(i);
					if (item.getUser_id() == mCurrUser.id) {
						pos = i;
						int diff = mLiveActivity.getShangyiciRankingDiff();
						mLiveActivity.setShangyiciRankingZheyici();
						item.setRankingDiff(diff);
						break;
					}
				}
				// Scrolls so the row above the user is first. Example: size 10 and position 4
				// selects 3; position 9, the last row, selects 9; positions 0 and 1 do not scroll.
				if (pos > 1) {
					if (pos + 1 == size) {
						live_activity_livetest_list.setSelection(pos);
					} else {
						live_activity_livetest_list.setSelection(pos - 1);
					}
				}
				live_activity_livetest_noranktext.setVisibility(View.GONE);
			} else {
				// 无记录，
				live_activity_livetest_noranktext.setVisibility(View.VISIBLE);
				live_layout_ranking_colorful.setVisibility(View.GONE);
				live_activity_livetest_list.setVisibility(View.GONE);
			}
		} else {
			live_activity_livetest_progressbar.setVisibility(View.VISIBLE);
			live_layout_ranking_colorful.setVisibility(View.GONE);
			live_activity_livetest_list.setVisibility(View.GONE);
		}
		// With a positive show time in milliseconds, the activity hides the rankings after that
		// delay.
		if (rspViewRankingList != null && rspViewRankingList.getShowTime() > 0) {
			mHandlerShowHideView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mLiveActivity.layoutHideRanksPubic();
				}
			}, rspViewRankingList.getShowTime());
		}
		// Pounding is hidden under the rankings; layoutHideRanks shows it again while it is still
		// active.
		if (mIsPoundedShow) {
			hideDoubleClick();
		}
	}

	public void layoutShowRanksAsync() {
		layoutShowRanks(null);
	}

	/**
	 * Fetches the live goods list in the background, parses it on the main thread and posts it to
	 * mHandler; a failed result or a parse error hides the spinner.
	 */
	private class LiveGoodsListAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.liveGoodsListPre(mLiveActivity, LiveCurrentHelper.getCurrentLiveId(), LiveCurrentHelper.getCurrentLiveId());
		}

		@Override
		protected void onPostExecute(String result) {
			Logggz.e(tag, "LiveGoodsListAsyncTask.onPostExecute(result:" + result + ")");
			super.onPostExecute(result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(getActivity())) {
					List<LiveGoods> lstLiveGoods = GlobalApplication.getGson().fromJson(jsonResult.getListJson("list"), new TypeToken<List<LiveGoods>>() {
					}.getType());
					mHandler.sendMessage(mHandler.obtainMessage(WHAT_LIVEGOODS_SHOW, lstLiveGoods));
				} else {
					live_fragment_task_goodslist_progressbar.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				try {
					ToastShow.printStackTrace(mLiveActivity, ex);
					live_fragment_task_goodslist_progressbar.setVisibility(View.GONE);
					ToastShow.showException(mLiveActivity, ex);
				}
				catch (Exception exx) {
					ToastShow.printStackTrace(mLiveActivity, exx);
				}
			}
		}

	}

	/**
	 * A new goods adapter is built for every list shown, tagged with the current live id.
	 */
	private void showLiveGoodsList(List<LiveGoods> lstLiveGoods) {
		live_fragment_task_goodslist_progressbar.setVisibility(View.GONE);
		live_fragment_task_goodslist.setVisibility(View.VISIBLE);
		LiveGoodsAcapter mLiveGoodsAcapter = new LiveGoodsAcapter(getActivity(), R.layout.live_listitem_livegoods);
		mLiveGoodsAcapter.setLiveid(LiveCurrentHelper.getCurrentLiveId());
		mLiveGoodsAcapter.setItemList(lstLiveGoods);
		live_fragment_task_goodslist.setAdapter(mLiveGoodsAcapter);
		mLiveGoodsAcapter.notifyDataSetChanged();
	}

	public void layoutShowStore() {
		// Starts the store analytics event that layoutHideStore ends, then hides rankings before
		// inflating the store into the top layer.
		AnalysisHelper.onEventBegin(mLiveActivity, LiveOptionsFragment.class, "layoutShowStore");
		LiveSoundsFactory.play(R.raw.live14_open_store);
		mLiveActivity.layoutHideRanksPubic();
		View viewStore = layoutTopLayerAddView(R.layout.live_layout_taskarea_viewstore);
		live_fragment_task_goodslist_progressbar = (ProgressBar) viewStore.findViewById(R.id.live_fragment_task_viewstore_progressbar);
		live_fragment_task_goodslist = (ListView) viewStore.findViewById(R.id.live_fragment_task_viewstore_list);
		live_fragment_task_goodslist.setVisibility(View.GONE);
		live_fragment_task_viewstore_close = (Button) viewStore.findViewById(R.id.live_fragment_task_viewstore_close);
		live_fragment_task_viewstore_close.setOnClickListener(this);
		new LiveGoodsListAsyncTask().execute(new String[0]);
		if (mIsPoundedShow) {
			hideDoubleClick();
		}
	}

	public void layoutShowShake(LiveTask task) {
		live_fragment_task_viewsubject.setVisibility(View.GONE);
		live_fragment_task_layout_shake.removeAllViews();
		View view = layoutShakeLayerAddView(R.layout.shake_page);
		initShake(view, task);
	}

	/**
	 * 下个
	 */
	private void layoutShowNext() {
		// Clears the sublayer before inflating the hint view so earlier hint or rule views do not
		// stack.
		layoutSublayerClear();
		View v = layoutSubLayerAddView(R.layout.live_layout_taskarea_viewnext);
		live_fragment_task_viewnext_icon = (RecyclingImageView) v.findViewById(R.id.live_fragment_task_viewnext_icon);
		live_fragment_task_viewnext_text = (TextView) v.findViewById(R.id.live_fragment_task_viewnext_text);

	}

	/**
	 * 潜规则
	 */
	private void layoutShowRule() {
		layoutSublayerClear();
		View viewRule = layoutSubLayerAddView(R.layout.live_layout_taskarea_viewrule);
		live_fragment_task_viewrule_subject = (TextView) viewRule.findViewById(R.id.live_fragment_task_viewrule_subject);
		live_fragment_task_viewrule_content = (TextView) viewRule.findViewById(R.id.live_fragment_task_viewrule_content);
	}

	/**
	 * 拼写
	 */
	private void layoutShowSpell() {
		layoutSublayerClear();
		View viewSpell = layoutTaskSpellLayerAddView(R.layout.live_layout_taskarea_viewspell);
		live_fragment_task_viewspell_xyhkeyboard = (XyhKeyboardView) viewSpell.findViewById(R.id.live_layout_taskarea_viewspell_xyhkeyboard);
		live_fragment_task_viewspell_xyhkeyboard.setOnKeyListener(new OnKeyListener() {

			@Override
			public void onKey(String key) {

			}

			@Override
			public void onAnswer(String answer) {
				dotaskSpellToServer(answer);
			}
		});
		// Keys are clickable only if current stamina allows at least one click for this task.
		boolean canClick = mCurrTask.getRealMaxClickCount(mLiveActivity.getWsRspConnSign().getStamina()) >= 1;
		live_fragment_task_viewspell_xyhkeyboard.initOrReset(mCurrTask.getSubject(), mCurrTask.getAnswerLen(), mCurrTask.getCandidate(), canClick);
	}

	/**
	 * 拼写  提交结果
	 * @param answer
	 */
	private void dotaskSpellToServer(String answer) {
		// Sends the spell answer in the value field with a selected id of 1; the task-id set lets
		// only the first submission through, whether it comes from onAnswer or the doings close.
		if (!mSetDotask.contains(mCurrTask.getId())) {
			WsReqTaskDotask req = new WsReqTaskDotask();
			req.setTask_id(mCurrTask.getId());
			req.setCorrected_time(MelviRiaWebSocketClient.getTimestampCorrected());
			req.setUser_select_value(answer);
			req.setUser_seleced_id(1);
			// 对于拼写类型，选择第一个.answer中有真正的选择.
			req.setUser_seleced_first(true);
			req.setUser_seleced_count(1);
			mLiveActivity.sendMessage(req);
			mSetDotask.add(mCurrTask.getId());
			mCurrTask.doTask();
			LiveSoundsFactory.stopClock();
			LiveSoundsFactory.play(R.raw.live05_click);
		}
	}

	private void layoutShowTask() {
		layoutSublayerClear();
		live_fragment_task_viewsubject.setVisibility(View.VISIBLE);
		live_layout_taskarea_viewtask.setVisibility(View.VISIBLE);
	}

	private void layoutHideTask() {
		layoutSublayerClear();
		layoutTaskSpellClear();
		live_fragment_task_viewsubject.setVisibility(View.INVISIBLE);
		live_layout_taskarea_viewtask.setVisibility(View.INVISIBLE);
	}

	/**
	 * Setting the flag makes ticks post timeout checks. The layout is re-inflated each time, the
	 * touch time is reset and the layer starts in thaw mode.
	 */
	private void layoutShowIcelayout() {
		mIcelayoutIsShow = true;
		live_fragment_task_layout_icelayer.removeAllViews();
		live_fragment_task_layout_icelayer.setVisibility(View.VISIBLE);
		live_fragment_task_layout_icelayer.startAnimation(AnimationUtils.loadAnimation(mLiveActivity, R.anim.live_icelayer_show));
		mViewIicelayerTouchTimeMillis = System.currentTimeMillis();
		// 每次显示都重新加载布局.
		RelativeLayout viewIcel = (RelativeLayout) layoutIceLayerAddView(R.layout.live_layout_taskarea_viewicelayer);
		viewIcel.setOnClickListener(this);
		live_layout_taskarea_viewicelayer_center = (LinearLayout) viewIcel.findViewById(R.id.live_layout_taskarea_viewicelayer_center);
		live_layout_taskarea_viewicelayer_top = (TextView) viewIcel.findViewById(R.id.live_layout_taskarea_viewicelayer_top);
		live_layout_taskarea_viewicelayer_button = (Button) viewIcel.findViewById(R.id.live_layout_taskarea_viewicelayer_button);
		live_layout_taskarea_viewicelayer_button.setOnClickListener(this);
		live_layout_taskarea_viewicelayer_bottom = (TextView) viewIcel.findViewById(R.id.live_layout_taskarea_viewicelayer_bottom);
		TextViewUtil.setText(live_layout_taskarea_viewicelayer_bottom, StringFormat.format(mLiveActivity, R.string.live_format_live_layout_taskarea_viewicelayer_bottom_text, LiveCurrentData.getLiveInfo().getThawStamina()));
		updateIcelayoutShow(true);
	}

	private void updateIcelayoutShowByStaminaChanged() {
		int thawStamina = LiveCurrentData.getLiveInfo().getThawStamina();
		int currStamina = mLiveActivity.getCurrentStamina();
		// Switches from pay mode to thaw mode once stamina reaches the thaw cost. Example: with
		// cost 30, stamina 29 stays in pay mode and 30 switches; thaw mode is not switched back
		// when stamina falls.
		if (!mIsViewicelayerCover && currStamina >= thawStamina) {
			// 体力足够时改为解冻显示.
			updateIcelayoutShow(true);
		}
		if (live_layout_taskarea_viewicelayer_bottom != null) {
			String text = StringFormat.format(mLiveActivity, R.string.live_format_live_layout_taskarea_viewicelayer_bottom_text, LiveCurrentData.getLiveInfo().getThawStamina());
			TextViewUtil.setText(live_layout_taskarea_viewicelayer_bottom, text);
		}
	}

	/**
	 * 是充值显示，或是解冻显示
	 */
	private void updateIcelayoutShow(boolean iscover) {
		// Does nothing before the ice layout has been inflated. Refreshing the touch time restarts
		// the 10 s timeout, and the button is re-enabled after a pending thaw request disabled it.
		if (live_layout_taskarea_viewicelayer_top != null) {
			mViewIicelayerTouchTimeMillis = System.currentTimeMillis();
			mIsViewicelayerCover = iscover;
			live_layout_taskarea_viewicelayer_center.setVisibility(View.VISIBLE);
			live_layout_taskarea_viewicelayer_center.startAnimation(AnimationUtils.loadAnimation(mLiveActivity, R.anim.live_icelayer_show));
			live_layout_taskarea_viewicelayer_button.setEnabled(true);
			if (mIsViewicelayerCover) {
				String text = StringFormat.format(mLiveActivity, R.string.live_layout_taskarea_viewicelayer_top_text_ice, LiveCurrentData.getLiveInfo().getThawCondition());
				live_layout_taskarea_viewicelayer_top.setText(text);
				live_layout_taskarea_viewicelayer_button.setText(R.string.live_layout_taskarea_viewicelayer_bottom_text_ice);
			} else {
				live_layout_taskarea_viewicelayer_top.setText(R.string.live_layout_taskarea_viewicelayer_top_text_pay);
				live_layout_taskarea_viewicelayer_button.setText(R.string.live_layout_taskarea_viewicelayer_button_text_pay);
			}
		}
	}

	/**
	 * 隐藏冰冻层.
	 */
	private void layoutHideIcelayout() {
		layoutHideIcelayoutDialog();
		live_fragment_task_layout_icelayer.setVisibility(View.INVISIBLE);
		// Clearing the flag stops ticks from posting timeout checks.
		mIcelayoutIsShow = false;
	}

	public void layoutHideIcelayoutDialog() {
		if (live_layout_taskarea_viewicelayer_center != null) {
			live_layout_taskarea_viewicelayer_center.setVisibility(View.INVISIBLE);
		}
	}

	private void initLayoutTask() {
		live_fragment_task_subject = (TextView) findViewById(R.id.live_fragment_task_subject);
		live_fragment_task_progress_bar = (ProgressBar) findViewById(R.id.live_fragment_task_progress_bar);
		live_fragment_task_progress_qvote = (RecyclingImageView) findViewById(R.id.live_fragment_task_progress_qvote);
		live_fragment_task_progress_qvote.setVisibility(View.GONE);
		live_fragment_task_progress_clock = (ClockView) findViewById(R.id.live_fragment_task_progress_clock);
		// The clock view's thread is started here, once per view binding.
		live_fragment_task_progress_clock.threadStart();
		live_fragment_task_options_size = (RelativeLayout) findViewById(R.id.live_fragment_task_options_size);
		live_fragment_task_options_list = (GridView) findViewById(R.id.live_fragment_task_options_list);
		live_fragment_task_options_list.setAdapter(mTaskOptionAdapter);
		mTaskOptionAdapter.setOnItemClickListener(mTaskOptionOnItemClickListener);
		live_fragment_task_progress_doubleclick = (RelativeLayout) findViewById(R.id.live_fragment_task_progress_doubleclick);
		// 连点
		live_fragment_task_progress_doubleclick_code = (TextView) findViewById(R.id.live_fragment_task_progress_doubleclick_code);
		live_fragment_task_progress_doubleclick_text = (TextView) findViewById(R.id.live_fragment_task_progress_doubleclick_text);
		live_fragment_task_progress_doubleclick_code.setTypeface(TypefaceHelper.getTypefaceAvengeanceMightiestAvenger());
		live_fragment_task_progress_doubleclick_text.setTypeface(TypefaceHelper.getTypefaceAvengeanceMightiestAvenger());
		live_fragment_task_doubleclick = (RelativeLayout) findViewById(R.id.live_fragment_task_doubleclick);
		live_fragment_task_pounded = (PoundedSurfaceView) findViewById(R.id.live_fragment_task_pounded);
		// 连点监听
		live_fragment_task_pounded.setOnPoundedClickListener(mOnPoundedClickListener);
		live_fragment_task_viewcostarea = (RelativeLayout) findViewById(R.id.live_fragment_task_viewcostarea);
	}

	/**
	 * 隐藏排行.
	 */
	public void layoutHideRanks() {
		Logggz.d(tag, "layoutHideRanks()");
		// Pounding hidden by layoutShowRanks is shown again only if it is still active.
		if (mIsPoundedShow) {
			showDoubleClick();
		}
		layoutToplayerClear();
	}

	public void layoutHideStore() {
		Logggz.d(tag, "layoutHideStore()");
		AnalysisHelper.onEventEnd(mLiveActivity, LiveOptionsFragment.class, "layoutShowStore");
		if (mIsPoundedShow) {
			showDoubleClick();
		}
		layoutToplayerClear();
	}

	private View layoutTopLayerAddView(int layoutId) {
		return layoutLayerAddView(live_fragment_task_layout_toplayer, layoutId);
	}

	private View layoutSecLayerAddView(int layoutId) {
		return layoutLayerAddView(live_fragment_task_layout_seclayer, layoutId);
	}

	private View layoutShakeLayerAddView(int layoutId) {
		return layoutLayerAddView(live_fragment_task_layout_shake, layoutId);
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
	 * Inflates without a parent and adds the view at full width and height; existing children are
	 * kept, so callers that replace content clear the layer first.
	 */
	private View layoutLayerAddView(ViewGroup parent, int layoutId) {
		View v = mLiveActivity.getLayoutInflater().inflate(layoutId, null);
		parent.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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

	/**
	 * goodsId 大于 0 时异步加载并显示商品，否则清空任务区商品.
	 * @param goodsId
	 */
	private void asyncShowHideTaskAeraGoods(final int goodsId) {
		if (goodsId > 0) {
			// The loader is created lazily and reused; the buy branch of onClick depends on it,
			// and the buy view appears only through this path, after the loader exists.
			if (mGoodsItemAsyncLoader == null) {
				mGoodsItemAsyncLoader = new GoodsItemAsyncLoader();
			}
			mLiveThreadPoolUtil.execute(new Runnable() {
				@Override
				public void run() {
					GoodsItem goods = mGoodsItemAsyncLoader.load(getActivity(), goodsId, GlobalCurrentData.getGoodsAdapter());
					mHandler.sendMessage(mHandler.obtainMessage(SEND_LAYOUT_SHOW_SECLAYOUT, goods));
				}
			});
		} else {
			// References to the detached buy views are dropped before the layer is cleared.
			live_layout_taskarea_viewbuygoods = null;
			live_layout_taskarea_viewbuygoods_progressbar = null;
			live_layout_taskarea_viewbuygoods_icon = null;
			live_layout_taskarea_viewbuygoods_name = null;
			live_layout_taskarea_viewbuygoods_buy = null;
			layoutSeclayerClear();
		}
	}

	private void showTaskAeraGoods(GoodsItem goods) {
		if (goods != null) {
			layoutSeclayerClear();
			View v = layoutSecLayerAddView(R.layout.live_layout_taskarea_viewbuygoods);
			live_layout_taskarea_viewbuygoods = v;
			live_layout_taskarea_viewbuygoods_progressbar = (ProgressBar) v.findViewById(R.id.live_layout_taskarea_viewbuygoods_progressbar);
			live_layout_taskarea_viewbuygoods_iconarea = (RelativeLayout) v.findViewById(R.id.live_layout_taskarea_viewbuygoods_iconarea);
			live_layout_taskarea_viewbuygoods_icon = (RecyclingImageView) v.findViewById(R.id.live_layout_taskarea_viewbuygoods_icon);
			ViewGroup.LayoutParams layoutParams = live_layout_taskarea_viewbuygoods_icon.getLayoutParams();
			// Icon height is the icon area's height minus twice the padding. Example: an area of
			// 200 px with 10 px padding gives 180 px.
			layoutParams.height = live_layout_taskarea_viewbuygoods_iconarea.getHeight() - getResources().getDimensionPixelSize(R.dimen.live_layout_taskarea_viewbuygoods_padding) * 2;
			live_layout_taskarea_viewbuygoods_icon.setLayoutParams(layoutParams);
			live_layout_taskarea_viewbuygoods_name = (TextView) v.findViewById(R.id.live_layout_taskarea_viewbuygoods_name);
			live_layout_taskarea_viewbuygoods_buy = (TextView) v.findViewById(R.id.live_layout_taskarea_viewbuygoods_buy);
			live_layout_taskarea_viewbuygoods.setTag(goods);
			live_layout_taskarea_viewbuygoods.setOnClickListener(this);
			live_layout_taskarea_viewbuygoods_progressbar.setVisibility(View.GONE);
			live_layout_taskarea_viewbuygoods_name.setText(goods.name);
			live_layout_taskarea_viewbuygoods_buy.setVisibility(View.VISIBLE);
			live_layout_taskarea_viewbuygoods_icon.loadUrl(goods.viewImage, ImageLoaderOptionsHelper.getOptionsGoodsDisplay());
			// Goods with no remaining count get a disabled buy button showing the sold-out text
			// instead of the price.
			if (goods.getRemainCount() > 0) {
				TextViewUtil.setTextForPrefix(live_layout_taskarea_viewbuygoods_buy, R.string.prefix_renminbi, goods.price);
			} else {
				// 已售罄
				live_layout_taskarea_viewbuygoods_buy.setEnabled(false);
				live_layout_taskarea_viewbuygoods_buy.setText(R.string.button_text_goodsdatails_buy_no_count);
			}
		}
	}

	private void toTaskAreaBuyNextPage(GoodsItem goods) {
		// Receives goods fresh from the network: with stock they are stored globally and the
		// details screen opens for a result; without stock the buy button is marked sold out and
		// an alert is shown.
		live_layout_taskarea_viewbuygoods_progressbar.setVisibility(View.GONE);
		if (goods.getRemainCount() > 0) {
			GlobalCurrentData.setGoods(goods);
			IntentCommon.startForResult(getActivity(), GoodsDetailsActivity.class, 0);
		} else {
			// 已售罄
			live_layout_taskarea_viewbuygoods_buy.setEnabled(false);
			live_layout_taskarea_viewbuygoods_buy.setText(R.string.button_text_goodsdatails_buy_no_count);
			ToastShow.showAlert(getActivity(), R.string.button_text_goodsdatails_buy_no_count);
		}
	}

	public void hideCionPrompt() {
		live_activity_live_prompt.setVisibility(View.GONE);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.live_layout_taskarea_viewbuygoods:
				// Shows the spinner, refreshes the goods count off the main thread, and hands the
				// result back to mHandler.
				live_layout_taskarea_viewbuygoods_progressbar.setVisibility(View.VISIBLE);
				mLiveThreadPoolUtil.execute(new Runnable() {
					@Override
					public void run() {
						GoodsItem oldGoods = (GoodsItem) v.getTag();
						// 网络请求。刷新商品数量
						GoodsItem goods = mGoodsItemAsyncLoader.getItemByNetwork(getActivity(), oldGoods.id);
						mHandler.sendMessage(mHandler.obtainMessage(WHAT_BUY_TASKAREA_GOODS, goods));
					}
				});
				break;
			case R.id.live_layout_taskarea_viewicelayer:
				// A tap on the ice layer refreshes the touch time so the 10 s timeout restarts,
				// and brings back the dialog if it was hidden.
				mViewIicelayerTouchTimeMillis = System.currentTimeMillis();
				if (live_layout_taskarea_viewicelayer_center.getVisibility() != View.VISIBLE) {
					live_layout_taskarea_viewicelayer_center.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.live_layout_taskarea_viewicelayer_button:
				int thawStamina = LiveCurrentData.getLiveInfo().getThawStamina();
				int currStamina = mLiveActivity.getCurrentStamina();
				// In thaw mode, enough stamina sends a thaw request and disables the button; too
				// little switches the layer to pay mode. In pay mode the activity's store is
				// opened.
				if (mIsViewicelayerCover) {
					if (currStamina >= thawStamina) {
						// 体力足够，请求解冻.
						live_layout_taskarea_viewicelayer_button.setEnabled(false);
						mLiveActivity.sendMessage(new WsReqThaw());
					} else {
						// 体力不足，改为充值显示
						updateIcelayoutShow(false);
					}
				} else {
					mLiveActivity.storeButtonClick();
				}
				break;
			case R.id.live_fragment_task_viewstore_close:
				AnalysisHelper.onEvent(mLiveActivity, tag + "_store_close");
				mLiveActivity.layoutHideStorePubic();
				break;
			default:
				break;
		}
	}

	public void hideSwitchButton() {
	}

	public void showSwitchButton() {
	}

	public void showPragrammePre(ProgrammeToLivePreInfo info) {
		live_activity_body_livepre_taskarea.setVisibility(View.VISIBLE);
		TextViewUtil.setText(live_activity_body_livepre_taskarea_name, info.getName());
		TextViewUtil.setText(live_activity_body_livepre_taskarea_starttime, info.getStarttime());
		TextViewUtil.setText(live_activity_body_livepre_taskarea_details, info.getDetails());
	}

	public void hidePragrammePre() {
		live_activity_body_livepre_taskarea.setVisibility(View.GONE);
	}

	View live_activity_body_livepre_taskarea;
	TextView live_activity_body_livepre_taskarea_name;
	TextView live_activity_body_livepre_taskarea_starttime;
	TextView live_activity_body_livepre_taskarea_details;

	/**
	 * 展示商品
	 * @param svrGoodsPublish
	 */
	private void showViewGoods(final SvrGoodsPublish svrGoodsPublish) {
		live_fragment_task_layout_showgoods.removeAllViews();
		View view = layoutLayerAddView(live_fragment_task_layout_showgoods, R.layout.live_layout_taskarea_viewshowgoods);
		live_layout_taskarea_viewshowgoods = (RelativeLayout) view.findViewById(R.id.live_layout_taskarea_viewshowgoods);
		live_layout_taskarea_viewshowgoods_name = (TextView) view.findViewById(R.id.live_layout_taskarea_viewshowgoods_name);
		live_layout_taskarea_viewshowgoods_price = (TextView) view.findViewById(R.id.live_layout_taskarea_viewshowgoods_price);
		live_layout_taskarea_viewshowgoods_iconarea = (RelativeLayout) view.findViewById(R.id.live_layout_taskarea_viewshowgoods_iconarea);
		live_layout_taskarea_viewshowgoods_icon = (RecyclingImageView) view.findViewById(R.id.live_layout_taskarea_viewshowgoods_icon);
		live_layout_taskarea_viewshowgoods.setVisibility(View.VISIBLE);
		Logggz.e("SvrGoodsPublish", "svrGoodsPublish.getViewEvent():" + svrGoodsPublish.getViewEvent());
		if (svrGoodsPublish.getViewEvent() == 65535) {
			live_fragment_task_layout_showgoods.removeAllViews();
		} else {
			Logggz.e("SvrGoodsPublish", "name:" + svrGoodsPublish.getGoodsName() + ",price:" + svrGoodsPublish.getPrice() + ",icon:" + svrGoodsPublish.getPictureUrl());
			TextViewUtil.setText(live_layout_taskarea_viewshowgoods_name, svrGoodsPublish.getGoodsName());
			TextViewUtil.setText(live_layout_taskarea_viewshowgoods_price, svrGoodsPublish.getPrice());
			ImageLoader.getInstance().displayImage(svrGoodsPublish.getPictureUrl(), live_layout_taskarea_viewshowgoods_icon, ImageLoaderOptionsHelper.getOptionsGoodsDisplay());
			ViewGroup.LayoutParams layoutParams = live_layout_taskarea_viewshowgoods_icon.getLayoutParams();
			layoutParams.height = live_layout_taskarea_viewshowgoods_iconarea.getHeight() - getResources().getDimensionPixelSize(R.dimen.live_layout_taskarea_viewbuygoods_padding) * 2;
			live_layout_taskarea_viewshowgoods_icon.setLayoutParams(layoutParams);
			switch (svrGoodsPublish.getViewEvent()) {
				case 0:
					live_layout_taskarea_viewshowgoods.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					break;
				case 1:
					live_layout_taskarea_viewshowgoods.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 打开网页
							BaseWebPageActivity.startWebPageActivity(mLiveActivity, svrGoodsPublish.getNextEvent(), "", "0");
						}
					});
					break;
				default:
					break;
			}
		}
		// With a positive duration, the card layer is cleared after that many seconds.
		if (svrGoodsPublish.getShowTimeDurationS() > 0) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					live_fragment_task_layout_showgoods.removeAllViews();
				}
			}, svrGoodsPublish.getShowTimeDurationS() * 1000);
		}

	}

	/**
	 * Posts the goods event to mHandler so the card is built on the handler's thread.
	 */
	public void handlerShowViewGoods(SvrGoodsPublish svrGoodsPublish) {
		Logggz.e("SvrGoodsPublish", "handlerShowViewGoods(SvrGoodsPublish svrGoodsPublish)");
		mHandler.sendMessage(mHandler.obtainMessage(SEND_SOCKET_SHOW_GOODS, svrGoodsPublish));
	}

	/**
	 * Acts only while pounding is active: true hides the pounding area, false shows it again.
	 */
	public void tempHideDoubleClick(boolean myIsShow) {
		if (mIsPoundedShow) {
			if (myIsShow) {
				hideDoubleClick();
			} else {
				showDoubleClick();
			}
		}
	}

	RelativeLayout rl_shake_result;
	private boolean isShake = false;
	TextView tv_zi_bg;
	TextView tv_white_bg;
	TextView tv_time_count;
	TextView tv_present_result_first;
	TextView tv_present_result_second;
	TextView tv_present_result_three;
	private String mWeixin = null;
	/**
	 * Seconds shown in the shake countdown; recvTaskShake overwrites it from the task's close
	 * time.
	 */
	private int count_down = 10;
	GifView gf_tip;

	/**
	 * Texts from options 0 to 2 fill the result lines, and the text of option 1 is kept in
	 * mWeixin. Option 3, when present and its text is not empty, is loaded as the picture URL.
	 */
	private void initShake(View view, LiveTask task) {
		// These three text views and the picture are looked up from the fragment's root, not from
		// the inflated shake view.
		tv_present_result_first = (TextView) findViewById(R.id.tv_present_result_first);
		tv_present_result_second = (TextView) findViewById(R.id.tv_present_result_second);
		tv_present_result_three = (TextView) findViewById(R.id.tv_present_result_three);
		iv_present_pic = (RecyclingImageView) findViewById(R.id.present_pic);
		if (task.getOptions() != null && task.getOptions().length > 2) {
			tv_present_result_first.setText(task.getOptions()[0].getText());
			tv_present_result_second.setText(task.getOptions()[1].getText());
			mWeixin = task.getOptions()[1].getText();
			tv_present_result_three.setText(task.getOptions()[2].getText());
			if (task.getOptions().length > 3 && task.getOptions()[3].getText() != null && !task.getOptions()[3].getText().equals("")) {
				iv_present_pic.loadUrl(task.getOptions()[3].getText(), ImageLoaderOptionsHelper.getOptionsHead048dp(true));
			}
		}
		rl_shake_result = (RelativeLayout) view.findViewById(R.id.rl_shake_result);
		iv_shake_bg = (ImageView) view.findViewById(R.id.iv_shake_bg);
		iv_present_top = (ImageView) view.findViewById(R.id.iv_present_top);
		iv_present_bottom = (ImageView) view.findViewById(R.id.iv_present_bottom);
		shake_page = (RelativeLayout) view.findViewById(R.id.shake_page);
		gf = (GifView) view.findViewById(R.id.gf);
		gf_tip = (GifView) view.findViewById(R.id.gf_right_tip);
		tv_time_count = (TextView) view.findViewById(R.id.tv_time_count);
		Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "font/AVENGEANCE MIGHTIEST AVENGER.ttf");
		tv_time_count.setTypeface(customFont);
		ll_present = (LinearLayout) view.findViewById(R.id.ll_present);
		rl_present = (RelativeLayout) view.findViewById(R.id.rl_present);
		tv_tips = (TextView) view.findViewById(R.id.tv_tips);
		tv_zi_bg = (TextView) view.findViewById(R.id.tv_zi_bg);
		tv_white_bg = (TextView) view.findViewById(R.id.tv_white_bg);
		anim_white = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_round_white_scale);
		anim_white.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				tv_white_bg.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rl_present.setVisibility(View.GONE);
				tv_zi_bg.setVisibility(View.GONE);
				tv_white_bg.setVisibility(View.GONE);
			}
		});
		// Runs after every view is bound, because the end listener it sets uses them.
		showShake(task);
	}

	/**
	 * Lets interpolatedTime swap the texts once per flip; startOverRideAnim sets it again.
	 */
	private boolean enableRefresh = true;

	/**
	 * Flips the result view around its own centre and keeps the end state; the rotation reports
	 * its progress to interpolatedTime.
	 */
	private void startOverRideAnim() {
		if (rl_shake_result != null) {
			enableRefresh = true;
			final float centerX = rl_shake_result.getWidth() / 2.0f;
			final float centerY = rl_shake_result.getHeight() / 2.0f;
			RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY, false);
			if (rotateAnim != null) {
				rotateAnim.setInterpolatedTimeListener(this);
				rotateAnim.setFillAfter(true);
				rl_shake_result.startAnimation(rotateAnim);
			}
		}
	}

	/**
	 * Plays the shake animation once; at its end shaking is enabled, the present and tips appear,
	 * and the countdown timer starts.
	 */
	private void showShake(LiveTask task) {
		shake_page.setVisibility(View.VISIBLE);
		gf.setReapet(false);
		//摇一摇动画
		gf.setMovieResource(R.raw.shake_animation_cut);
		gf.setOnEndLisner(new GifView.onEndLisner() {
			@Override
			public void onEnd() {
				isShake = true;
				rl_present.setVisibility(View.VISIBLE);
				tv_tips.setVisibility(View.VISIBLE);
				tv_time_count.setVisibility(View.VISIBLE);
				anim_shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_present_anim);
				ll_present.setVisibility(View.VISIBLE);
				ll_present.startAnimation(anim_shake);
				gf_tip.setMovieResource(R.raw.shake_ico_mobile_shake);
				// A daemon timer lowers count_down once per second and posts the text to the UI
				// thread. It cancels itself once the count is below 1 or the fragment has no activity.
				final Timer timer = new Timer(true);
				TimerTask task = new TimerTask() {
					public void run() {
						final Activity activity = getActivity();
						if (count_down < 1 || activity == null) {
							timer.cancel();
						} else {
							count_down--;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									tv_time_count.setText(count_down + "");
								}
							});
						}
					}
				};
				timer.schedule(task, 0, 1000);
			}
		});
	}

	Animation anim_shake;

	@Override
	public void onShake() {
		// Shaking is accepted only after the animation has ended and is disabled after one
		// request, so one shake window sends a single answer; the phone vibrates only while the
		// fragment is resumed.
		if (isShake) {
			if (this.isResumed()) {
				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				long[] pattern = { 100, 400, 100, 400 };
				vibrator.vibrate(pattern, -1);
			}
			tv_tips.setText(getActivity().getString(R.string.open_prise_tips));
			WsReqTaskDotask req = new WsReqTaskDotask();
			// Unlike the other dotask requests, this one also carries the live id and user id.
			req.setLive_id(LiveCurrentHelper.getCurrentLiveId());
			req.setUser_id(LiveCurrentHelper.getCurrLoginId());
			req.setTask_id(mCurrTask.getId());
			req.setCorrected_time(MelviRiaWebSocketClient.getTimestampCorrected());
			req.setUser_seleced_id(1);
			mCurrTask.setUser_seleced_id(1);
			req.setUser_seleced_first(true);
			req.setUser_seleced_count(1);
			mLiveActivity.sendMessage(req);
			isShake = false;
		}
	}

	private String strFirst, strSecond, strThreee;
	private String weixin_have_names = null;
	private boolean isNeedOverride = false;

	private void showShakeResult(WsRspTaskResult taskResult) {
		Handler handler;
		// Selected id 0 fills the result texts from the reply's options and keeps the fourth text
		// as names, then flips after 6 s. Selected id 1 passes the text kept in mWeixin and the
		// formatted current time to GlobalApplication. Any other id flips after 6 s without new
		// texts.
		if (taskResult.getUser_seleced_id() == 0) {
			isNeedOverride = true;
			if (taskResult.getOptions() != null && taskResult.getOptions().length > 2) {
				tv_present_result_first.setText(taskResult.getOptions()[0].getText());
				tv_present_result_second.setText(taskResult.getOptions()[1].getText());
				tv_present_result_three.setText(taskResult.getOptions()[2].getText());
				strFirst = taskResult.getOptions()[0].getText();
				strSecond = taskResult.getOptions()[1].getText();
				strThreee = taskResult.getOptions()[2].getText();
				weixin_have_names = taskResult.getOptions().length > 3 ? taskResult.getOptions()[3].getText() : null;
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startOverRideAnim();
					}
				}, 6000);
			}
		} else if (taskResult.getUser_seleced_id() == 1) {
			isNeedOverride = false;
			if (mWeixin != null) {
				GlobalApplication.putToSp("\u95b9\ue167\u53bc\u93cb\u2542\u62c5\u9418\u54c4\u7baf\u7035\u5e2e\u62f7" + mWeixin);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy\u6960\u70b5\ue582M\u95ba\u581d\u6f50d\u95ba\u51bf\u62f7");
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				GlobalApplication.putTimetoSp(formatter.format(curDate));
			}
		} else {
			isNeedOverride = true;
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					startOverRideAnim();
				}

			}, 6000);
		}

		// The present's waiting animation is cancelled before the opening animation starts.
		if (anim_shake != null) {
			anim_shake.cancel();
		}
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_present_open);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv_zi_bg.setVisibility(View.VISIBLE);
				Animation anim_zi = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_round_scale);
				tv_zi_bg.startAnimation(anim_zi);
				tv_white_bg.setVisibility(View.VISIBLE);
				tv_white_bg.startAnimation(anim_white);
				rl_shake_result.setVisibility(View.VISIBLE);
				tv_time_count.setVisibility(View.GONE);
				gf_tip.setVisibility(View.GONE);
				tv_tips.setVisibility(View.GONE);
				iv_shake_bg.setVisibility(View.VISIBLE);
				Animation anim_round = AnimationUtils.loadAnimation(getActivity(), R.anim.roate_live_anim);
				iv_shake_bg.startAnimation(anim_round);
				int removeDelay;
				// When a flip is pending the shake layer stays 10 s after the present opens,
				// otherwise 6 s, then it is cleared and the clock sound stopped.
				if (isNeedOverride) {
					removeDelay = 10000;
				} else {
					removeDelay = 6000;
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						live_fragment_task_layout_shake.removeAllViews();
						LiveSoundsFactory.stopClock();
					}
				}, removeDelay);
			}
		});
		iv_present_top.startAnimation(anim);
		iv_present_bottom.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_present_bottom_open));

	}

	@Override
	public void interpolatedTime(float interpolatedTime) {
		// Past half of the rotation the texts change once: non-empty names show the congratulation
		// with the names and third text, otherwise the sorry texts.
		if (enableRefresh && interpolatedTime > 0.5f) {
			//动画过半时替换文字
			if (weixin_have_names != null && !weixin_have_names.equals("")) {
				tv_present_result_first.setText(getActivity().getString(R.string.congraduation));
				tv_present_result_second.setText(weixin_have_names);
				tv_present_result_three.setText(strThreee + "");
			} else {
				tv_present_result_first.setText(getActivity().getString(R.string.so_sorry));
				tv_present_result_second.setText(getActivity().getString(R.string.no_people_prise));
				tv_present_result_three.setText(getActivity().getString(R.string.go_on_next));
			}
			enableRefresh = false;
		}
	}

}
