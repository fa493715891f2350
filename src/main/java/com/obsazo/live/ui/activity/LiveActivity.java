/*
 * Runs a live-room screen: it plays the room's stream, pages between an options fragment and a
 * comment fragment, and drives the footer's stamina, ranking, store and flower controls. After
 * onCreate wires the views, an executor task waits 500 ms, starts two ticker threads, connects the
 * web socket and enters the room, while an AsyncTask loads the programme preview. Socket replies
 * reach mWsHandler on the main thread, where recvResponseMessage parses them by type and keeps the
 * sign state mWsRspConnSignCurrent that the footer and flower code read. Tickers, UDP listeners
 * and other classes post view work to mHandler as what-codes.
 */
package com.obsazo.live.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.media.ffmpeg.android.FFMpegMovieViewAndroid;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.MelviriaSocketService;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.helper.LiveCurrentHelper;
import com.obsazo.live.helper.LiveSoundsFactory;
import com.obsazo.live.ui.adapter.FlowerObjectAcapter;
import com.obsazo.live.ui.adapter.RankingAdapter;
import com.obsazo.live.ui.fragment.LiveCommentFragment;
import com.obsazo.live.ui.fragment.LiveOptionsFragment;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.ui.model.Ranking;
import com.obsazo.live.websocket.OnClientListener;
import com.obsazo.live.websocket.MelviRiaWebSocketClient;
import com.obsazo.live.websocket.MelviriaWebSocketHelper;
import com.obsazo.live.websocket.MessengerService;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.live.websocket.item.WsReqGetRank;
import com.obsazo.live.websocket.item.WsReqViewOnline;
import com.obsazo.live.websocket.item.WsRspBase;
import com.obsazo.live.websocket.item.WsRspBaseParser;
import com.obsazo.live.websocket.item.WsRspConnSign;
import com.obsazo.live.websocket.item.WsRspLiveInfo;
import com.obsazo.live.websocket.item.WsRspTaskDotask;
import com.obsazo.live.websocket.item.WsRspTaskResult;
import com.obsazo.live.websocket.item.WsRspTaskSendall;
import com.obsazo.live.websocket.item.WsRspTransMode;
import com.obsazo.live.websocket.item.WsRspViewOnline;
import com.obsazo.live.websocket.item.WsRspViewRankingList;
import com.obsazo.live.websocket.item.WsRspViewStamina;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.net.time.NetworkTimeProtocolItem;
import com.obsazo.net.time.UdpNdpHelper;
import com.obsazo.share.ShareHelper;
import com.obsazo.ui.BaseFragmentActivity;
import com.obsazo.ui.UserLoginNewActivity;
import com.obsazo.ui.model.CommentItem;
import com.obsazo.ui.model.ProgrammeItem;
import com.obsazo.ui.model.ProgrammeToLivePreInfo;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.BarrageView;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.GifView;
import com.obsazo.widget.ShakeListener;
import com.obsazo.widget.TextViewUtil;
import com.ixsatro.videoplayer.LiveNvideoPlayer;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.SoftInputHelper;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.app.TypefaceHelper;
import mobi.melviria.common.app.WakeLockHelper;
import mobi.melviria.common.net.socket.MelviRiaSocketUdp;
import mobi.melviria.common.util.DateTime;
import mobi.melviria.common.util.DateTimeFormat;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;
import mobi.melviria.common.util.StringUtil;
import mobi.melviria.common.widget.HorizontalListView;
import mobi.melviria.common.widget.ScrollListUtility;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;
import cylalin.protobuf.ClientNetTypeHelper;
import cylalin.protobuf.PacketItemUdp;

/**
 * Acts as the click listener for the footer, flower, video-layer and tip controls, which all go
 * through one onClick switch on the view id, and as the shake listener for the gift-box animation.
 * Some public methods, such as sendUpdateUserStamina, sendLayoutHideRanks and sendHandlerMessage,
 * only post to mHandler and can be called from any thread. Others, such as storeButtonClick or
 * fragmentSetStamina, change views directly and expect the main thread.
 */
@SuppressLint("NewApi") 
public class LiveActivity extends BaseFragmentActivity implements View.OnClickListener , ShakeListener.OnShakeListener{

    static final String tag = LiveActivity.class.getSimpleName();

	/**
	 * Per-instance sequence number copied from the static counter in onCreate. It appears in the
	 * lifecycle and socket log lines so that messages from two instances of this activity can be
	 * told apart.
	 */
	private long mIdx;
    /**
     * Shared by all instances and incremented only in onCreate, which runs on the main thread. The
     * first instance gets 0, the next 1, and so on for the life of the process.
     */
    private static long mXYWSIndex = 0;
    private static final String WSTAG = "LiveActivity.WebSocket";
    
    /**
     * Acquired in onResume and released in onPause, so the wake lock is held only while the room
     * is in the foreground. The window flag set in onCreate keeps the screen on separately.
     */
    private WakeLockHelper mScreenHelper = new WakeLockHelper();
    private UserItem mUserItem;
    /**
     * Latest sign state from the socket, null until the first successful sign reply.
     * getCurrentStamina and updateUserOnlineCount check for null. The flower confirm, the
     * fragmentSet methods, the ranking diff and the sendresult and transmode branches read it
     * directly, so they expect a sign reply to have arrived. Later replies update fields inside
     * this object (stamina, mode, online count, live info) instead of replacing it.
     */
    private WsRspConnSign mWsRspConnSignCurrent;

    //--------------------------------视频相关begin--------------------------------------------//
	private LiveNvideoPlayer mNvideoPlayer;
	/**
	 * Stream URL last handed to the player. updateLiveInfo compares the current URL with it, so a
	 * liveinfo push that keeps the same URL does not restart playback.
	 */
	private String mCurrVideoPath;
    /**
     * When true, updateLiveInfo leaves the player alone even if the stream URL changes.
     */
    private boolean mVideoDisabled;
    private ProgressBar live_activity_live_video_progressbar;
    RecyclingImageView live_activity_player_nostartbg;
	//--------------------------------视频相关end----------------------------------------------//


    private TextView live_activity_live_online;//在线人数
    private TextView live_activity_live_duration;//播放时长
    TextView live_activity_body_livepre_countdown;//倒计时
    private BarrageView live_layout_barrageview;//评论展示控件
    private TextView live_layout_flowerranking_noranktext;//排行
	
	/**
	 * Builds the room in one pass on the main thread. Network work only begins at the end, through
	 * initAsync and the preview task.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the window keeps the screen on from the first frame,
		// independent of the wake lock taken in onResume.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		
		// Post-increment: this instance takes the current counter value and the next instance gets
		// one more.
		mIdx = mXYWSIndex++;
		Logggz.d("newLive", "1111111111111");
		super.onCreate(savedInstanceState);
		Logggz.d("newLive", "222222222222");
		
		setContentView(R.layout.live_activity);
		Logggz.d("newLive", "333333333333333");
		
		// Attached before initAsync schedules the first startWebSocket, so the earliest socket
		// callbacks already reach mWsHandler.
		mWsClient.setOnClientListener(mWsOnClientListener);
		Logggz.d("newLive", "4444444444444");
		live_activity_live_video_progressbar = (ProgressBar) findViewById(R.id.live_activity_player_progressbar);
		
		live_activity_player_nostartbg = (RecyclingImageView)findViewById(R.id.live_activity_player_nostartbg);
		
		Logggz.d("newLive", "55555555555");
		// The player must exist before initViewActivity, which asks it for isShowBarrage, and
		// before any other path that reads mNvideoPlayer.
		mNvideoPlayer = new LiveNvideoPlayer();
		mNvideoPlayer.onCreate(LiveActivity.this);
		Logggz.d("newLive", "666666666666");
		// Read before initViewFooter, because initViewFooter calls setBackHeadButton2Head, which
		// loads this user's avatar.
		mUserItem = GlobalCurrentData.getLogin();
		// Receives the clock-sync results that mRunnableTimetick1 requests every 30 seconds. The
		// listener only raises a network warning when the measured delay exceeds one second.
		UdpNdpHelper.setOnReceiveListener(mUdpNdpHelper_OnReceiveListener);
		Logggz.d("newLive", "777777777777");
        // The init calls run in a fixed order. Fragments come first, since later steps call
        // mLiveInteractFragment. initViewActivity runs before initViewCommentInputControl, whose
        // closing hideCommentControlPublish reads the countdown view that initViewActivity finds.
        // initAsync is the last of them, so the tickers and socket start only after the view
        // fields are set.
        initViewFragments();
        Logggz.d("newLive", "8888888888888");
        initViewFooter();
        Logggz.d("newLive", "999999999999999");
        initRankFlowersView();
        Logggz.d("newLive", "1111111111111");
        initViewActivity();
        Logggz.d("newLive", "00000000000000");
        initFLower();
        Logggz.d("newLive", "1111111111111");
        initFLower_middle();
        Logggz.d("newLive", "1111111111111");
        initViewCommentInputControl();
        Logggz.d("newLive", "1111111111111");
        initAsync();
        Logggz.d("newLive", "1111111111111");
        // Loads the programme preview over HTTP. Its result drives the countdown and the
        // not-started mask through initShowProgrammePre.
        new LoadProgrammeToLivePreInfoAsyncTask().execute();
        Logggz.d("newLive", "1111111111111");
	}

    
    //-------------------------------基准接口begin------------------------------------------------------//
    public WsRspConnSign getWsRspConnSign(){
    	// Returns null before the first sign reply.
    	return mWsRspConnSignCurrent;
    }
  	public int getCurrentStamina(){
  		// Returns -1 as a marker when no sign state exists yet, so callers can tell "unknown" from
  		// zero stamina.
  		return mWsRspConnSignCurrent != null ? mWsRspConnSignCurrent.getStamina() : -1;
  	}
    /**
     * Ranking baseline for getShangyiciRankingDiff. Each sign reply resets it to the freshly
     * signed ranking, and setShangyiciRankingZheyici resets it to the current one.
     */
    private int mShangyiciRanking;
    public int getShangyiciRankingDiff(){
    	// Current ranking minus the baseline: with a baseline of 10 and a current ranking of 7
    	// this returns -3. It reads mWsRspConnSignCurrent without a null check, so a sign reply
    	// must come first.
    	return mWsRspConnSignCurrent.getIntegralRanking() - mShangyiciRanking;
    }
    public void setShangyiciRanking(int ranking){
    	mShangyiciRanking = ranking;
    }
    public void setShangyiciRankingZheyici(){
    	// After this call the diff is 0 until the ranking in the sign state changes again.
    	mShangyiciRanking = mWsRspConnSignCurrent.getIntegralRanking();
    }
  	/**
  	 * Runs on the main thread and is reached through mWsHandler. Each successful reply is parsed
  	 * by WsRspBaseParser into the concrete class for its option type. Every branch has its own
  	 * catch, so a malformed message of one type only logs and the other types keep working.
  	 * Unsuccessful replies go to error with the server's code and text.
  	 */
  	private void recvResponseMessage(WsRspBase rsp){	
		if(rsp.isSuccess()){
			// Mode 2 means the ice layout is shown; the flag only picks which fragment call
			// follows.
			boolean layoutShowIcelayout = false;
			switch(rsp.getOptionType()){
				case sign://进入直播间
				try {
					// The field is assigned before updateLiveInfo, which writes the live info back
					// into this same object and would throw if the field were still null.
					mWsRspConnSignCurrent = (WsRspConnSign) WsRspBaseParser.parse(rsp,WsRspConnSign.class);
					// A new sign resets the ranking baseline, so getShangyiciRankingDiff starts
					// again from 0.
					setShangyiciRanking(mWsRspConnSignCurrent.getIntegralRanking());
					updateLiveInfo(mWsRspConnSignCurrent.getLiveInfo());
					
					if(mWsRspConnSignCurrent.getMode() == 2){
						layoutShowIcelayout = true;
					}
					if(layoutShowIcelayout){
						mLiveInteractFragment.send_layoutShowIcelayout();
					}else{
						mLiveInteractFragment.send_layoutHideIcelayout();
					}
					
					// Nested try, so a failure while pushing stamina, integral or online count
					// into the fragment still lets the progress dialog below be dismissed.
					try {
						mLiveInteractFragment.updateUserStamina(mWsRspConnSignCurrent.getStamina());
						mLiveInteractFragment.updateUserIntegral(mWsRspConnSignCurrent.getIntegral(),
								mWsRspConnSignCurrent.getIntegralRanking(),
								mWsRspConnSignCurrent.getIntegralRankingTotal());
						updateUserOnlineCount(mWsRspConnSignCurrent.getOnlineCount());
					} catch (Exception e) {
						Logggz.printStackTrace(e);
					}
					
					
					// Dismissed and nulled once. Later sign replies, such as after an expired-sign
					// reconnect, skip this.
					if(mProgressDialog!=null){
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				} catch (Exception e) {
					Logggz.printStackTrace(e);
				}
				break;
				case dotask://开始做任务
					try {
						WsRspTaskDotask rspTaskDotask = (WsRspTaskDotask) WsRspBaseParser.parse(rsp,WsRspTaskDotask.class);
						mLiveInteractFragment.send_recvTaskDotask(rspTaskDotask);
					} catch (Exception e) {
						Logggz.printStackTrace(e);
					}
				break;
				case sendall://发布任务
					try {
						WsRspTaskSendall rspTask = (WsRspTaskSendall) WsRspBaseParser.parse(rsp,WsRspTaskSendall.class);
						// A new task first closes the store panel through layoutHideStorePubic,
						// then hands the task to the fragment.
						layoutHideStorePubic();
						mLiveInteractFragment.send_recvTaskNewone(rspTask.getTask());
					} catch (Exception e) {
						Logggz.printStackTrace(e);
					}
				break;
				case updatecoins://更新体力
					try {
						WsRspViewStamina rspViewStamina = (WsRspViewStamina) WsRspBaseParser.parse(rsp,WsRspViewStamina.class); 
						mLiveInteractFragment.updateUserStamina(rspViewStamina.getStamina());
					} catch (Exception e) {
						Logggz.printStackTrace(e);
					}
				break;
				// updatewatchers and watchers carry the same payload class and are handled the
				// same way.
				case updatewatchers:case watchers://更新在线人数
					try {
						WsRspViewOnline rspViewOnline = (WsRspViewOnline) WsRspBaseParser.parse(rsp,WsRspViewOnline.class);
						updateUserOnlineCount(rspViewOnline.getOnlineCount());
					} catch (Exception e) {
						Logggz.printStackTrace(e);
					}
				break;
				case sendresult://接收任务结果
					try {
						WsRspTaskResult rspTaskResult = (WsRspTaskResult) WsRspBaseParser.parse(rsp,WsRspTaskResult.class);
						mLiveInteractFragment.updateUserStamina(rspTaskResult.getStamina());
						mLiveInteractFragment.updateUserIntegral(rspTaskResult.getIntegral(), rspTaskResult.getIntegralRanking(), 
								rspTaskResult.getIntegralRankingTotal());
						// The gain passed along comes from the sign state, not from this result.
						// With getIntegral 120 and getOldIntegral 100 in mWsRspConnSignCurrent,
						// the fragment receives 20. This reads the sign state without a null
						// check.
						mLiveInteractFragment.send_recvTaskResult(rspTaskResult,mWsRspConnSignCurrent.getIntegral()-mWsRspConnSignCurrent.getOldIntegral());
					} catch (Exception e) {
						Logggz.printStackTrace(e);
					}
				break;
				// publishrank and getrank both render the ranking list. getrank is the answer to
				// the WsReqGetRank sent from the head-back button.
				case publishrank:
				case getrank:
					try {
						WsRspViewRankingList rspViewRankingList = (WsRspViewRankingList) WsRspBaseParser.parse(rsp,WsRspViewRankingList.class);
						mLiveInteractFragment.layoutShowRanks(rspViewRankingList);
					} catch (Exception e) {
						Logggz.printStackTrace(e);
					}
				break;
				case transmode:
					try {
						WsRspTransMode rspTransMode = (WsRspTransMode) WsRspBaseParser.parse(rsp,WsRspTransMode.class);
						// The new mode is stored in the sign state. Mode 2 freezes; any other mode
						// unfreezes and plays the unfreeze sound, which the sign branch does not
						// play.
						mWsRspConnSignCurrent.setMode(rspTransMode.getMode());
						if(rspTransMode.getMode()==2){
							mLiveInteractFragment.send_layoutShowIcelayout();
						}else{
							mLiveInteractFragment.send_layoutHideIcelayout();
							LiveSoundsFactory.play(R.raw.live20_unfreeze);
						}
					} catch (Exception e) {
						Logggz.printStackTrace(e);
					}
				break;
				case liveinfo:
					try {
						WsRspLiveInfo wsRspLiveInfo = (WsRspLiveInfo) WsRspBaseParser.parse(rsp,WsRspLiveInfo.class);
						// A liveinfo push goes through the same updateLiveInfo path as sign, so a
						// changed stream URL restarts playback.
						updateLiveInfo(wsRspLiveInfo.getLiveInfo());
					} catch (Exception e) {
						Logggz.printStackTrace(e);
					}
				break;
				// Unknown option types are logged and otherwise ignored.
				default:
					Logggz.e(WSTAG, "\u93c8\ue044\ue629\u941e\u55d9\u6b91WsRsp\u5a11\u581f\u4f05!!!!!!!!!!!!!!!!!!");
				break;
			}
		}else{
			// error decides, per code, whether to reconnect, log out, end the freeze or leave.
			error(rsp.getErrcode(),rsp.getErrmsg());
		}
	}
    
  	/**
  	 * Lets other code report an error from any thread; mHandler then calls error on the main
  	 * thread. The code goes into both arg1 and arg2, and only arg1 is read.
  	 */
  	public void postError(int errcode, String errtext) {
  		mHandler.sendMessage(mHandler.obtainMessage(WHAT_ERROR, errcode, errcode, errtext));
    }
    
    private static final int WHAT_ERROR = 0x00000333;
    /**
     * Maps a server error code to a reaction. Re-login logs out, leaves the room and opens the
     * login screen. An expired sign reconnects the socket and re-enters without leaving. A login
     * elsewhere, a missing user, a bad sign or no login each log out and leave. A thaw error ends
     * the ice layout. Any other code shows the text and leaves. Each branch catches its own
     * exceptions, and the whole switch has an outer catch as well.
     */
    private void error(int errcode, String errtext) {
        Logggz.e(tag, "errcode:"+errcode+",errtext:"+errtext);
        try {
			switch(errcode){
			case WsRspBase.ERRCODE_PLEASE_RELOGIN:
				try {
					GlobalCurrentData.logout();
					ToastShow.showAlertEnText(LiveActivity.this, errtext);
					exit();
					// Request code 4352 is the one onActivityResult treats as a successful login.
					IntentCommon.startForResult(LiveActivity.this, UserLoginNewActivity.class, 4352);
				} catch (Exception ex) {
					Logggz.printStackTrace(ex);
				}
				break;
			case WsRspBase.ERRCODE_SIGN_GUOQI:
				try {
			        // Reconnects the web socket and asks the socket service to enter the room
			        // again, the same pair of calls mRunnableLiveInit makes at start-up.
			        startWebSocket();
			        MelviriaSocketService.reqEnterLive(this);
				} catch (Exception ex) {
					Logggz.printStackTrace(ex);
				}
				break;
			case WsRspBase.ERRCODE_OTHER_LOGGEDIN:
				try {
					GlobalCurrentData.logout();
					ToastShow.showAlertEnText(LiveActivity.this, errtext);
					exit();
				} catch (Exception ex) {
					Logggz.printStackTrace(ex);
				}
				break;
			case WsRspBase.ERRCODE_USER_NOEXISTS:case WsRspBase.ERRCODE_SIGN_ERROR:case WsRspBase.ERRCODE_NO_LOGGED:
				try {
					GlobalCurrentData.logout();
					ToastShow.showAlertEnText(LiveActivity.this, errtext);
					exit();
				} catch (Exception ex) {
					Logggz.printStackTrace(ex);
				}
				break;
			case WsRspBase.ERRCODE_THAW_EEEOR:
				mLiveInteractFragment.send_layoutOverIcelayout();
				break;
			default:
				// Unlisted codes end the room: the server text is shown and the activity exits.
				ToastShow.showAlertEnText(LiveActivity.this, errtext);
				exit();
				break;
			}
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
    }
    
    /**
     * Pushes new live info into the sign state, the shared LiveCurrentData, the player title and
     * the options fragment, and ends any freeze. Everything runs inside one try, so if the sign
     * state is still null the first line throws and none of the later steps happen.
     */
    private void updateLiveInfo(LiveInfo liveInfo){
    	try {
			mWsRspConnSignCurrent.setLiveInfo(liveInfo);
			LiveCurrentData.setLiveInfo(liveInfo);
			mNvideoPlayer.setNvideoTitle(liveInfo.getName());
			
			mLiveInteractFragment.updateLiveInfo(liveInfo);
			//统一解除冻结
			mLiveInteractFragment.send_layoutOverIcelayout();
			// Playback starts only when video is enabled and the current URL is non-blank and
			// differs from mCurrVideoPath. A push with the URL already playing leaves the player
			// as it is, while a new URL calls rtmpVideoInit.
			if(!mVideoDisabled){
				String url = LiveCurrentHelper.getCurrentLiveRtmpUrl();
				if(StringUtil.isNullOrWhiteSpace(url) == false){
					if(url.equals(mCurrVideoPath) == false){
						rtmpVideoInit();
					}
				}
			}
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
    }
    
    @Override
	public void onBackPressed() {    
	    // While the comment editor is open, back closes it through the comment fragment and
	    // restores the countdown if the preview countdown is active. Otherwise back asks before
	    // leaving.
	    if(live_layout_commentcontrol_publish.getVisibility() == View.VISIBLE){
        	 live_activity_body_livepre_countdown.setVisibility(mProgramPreCountdownIsShow ? View.VISIBLE : View.GONE);
        	 mLiveCommentFragment.showCommentControlIgnition();
        }else{
        	exitConfirm();
        }
	}
  	
  	//--------------------------------退出相关begin--------------------------------------------//
  	private void exitConfirm() {
  		// Builds the exit question with the room name when signed in, or a generic one otherwise.
  		// The first listener does nothing; the second logs the exit event and calls exit. If
  		// building the dialog throws, the room is left without asking.
  		Logggz.d(tag, "exitConfirm()");
  		try {
  			String message = null;
			if(mWsRspConnSignCurrent != null){
				message = StringFormat.formatAsterisk(LiveActivity.this, 
						R.string.live_format_dialog_exit_confirm, 
						mWsRspConnSignCurrent.getLiveInfo().getName());
			}else{
				message = getString(R.string.live_dialog_exit_confirm);
			}
			DialogHelper.showDialog(LiveActivity.this, 
					message, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AnalysisHelper.onEvent(LiveActivity.this, LiveActivity.class, "click_liveing_exit");
							exit();
						}
					}
			);
		} catch (Exception e) {
			Logggz.printStackTrace(e);
			exit();
		}
  		
  	}

    /**
     * Shown only by ExitLiveAsyncTask. Both teardown paths dismiss and clear it if it is still
     * showing.
     */
    private ProgressDialog mProgressNoCancel;
    private void exit() {
        // Synchronous teardown on the main thread. stopLiveActivity goes first, so the room is
        // left and the socket and tickers stop before the barrage and player are released; finish
        // comes last.
        Logggz.d(tag, "exit()");
        AnalysisHelper.onEvent(this, LiveActivity.class, "liveing_exit");
        stopLiveActivity();
	    live_layout_barrageview.stop();
	    System.gc();
	    mNvideoPlayer.onDestroyOnUIThread(); 
		if(mProgressNoCancel!=null&&mProgressNoCancel.isShowing()){
			mProgressNoCancel.dismiss();
			mProgressNoCancel = null;
		}
	    finish();
    }
    
    /**
     * Same teardown as exit, split across threads. Leaving the room, closing the socket and
     * stopping sounds and tickers run in doInBackground behind a progress dialog. Destroying the
     * player and finishing run in onPostExecute on the main thread.
     */
    private class ExitLiveAsyncTask extends AsyncTask<Integer, Integer, Integer> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		mProgressNoCancel = DialogHelper.showProgress(LiveActivity.this,R.string.live_exiting);
    	}
        @Override
        protected Integer doInBackground(Integer... params) {
        	stopLiveActivity();
    	    live_layout_barrageview.stop();
    	    System.gc();
            return null;
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mNvideoPlayer.onDestroyOnUIThread();
			if(mProgressNoCancel!=null&&mProgressNoCancel.isShowing()){
				mProgressNoCancel.dismiss();
				mProgressNoCancel = null;
			}
            finish();
        } 
    }
    
    /**
     * Each step sits in its own try, so one failure does not skip the rest. Each step's completion
     * is logged with a millisecond timestamp for timing the shutdown.
     */
    private void stopLiveActivity(){
    	Logggz.d(tag, "stopLiveActivity()"+DateTime.now().toStirngMillisecond());
    	// Raised first: mRunnableTimetick1 checks this flag before its idle keepalive, and
    	// onResume lowers it again.
    	GlobalCurrentData.setLiveActivityStop(true);
        try {
			// Tells the socket service which room is being left, using the id LiveCurrentHelper
			// currently holds.
			MelviriaSocketService.reqLeaveLive(LiveCurrentHelper.getCurrentLiveId());
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
        Logggz.d(tag, "MelviriaSocketService.reqLeaveLive();"+DateTime.now().toStirngMillisecond());
        try{
        	stopWebSocket();
        }catch(Exception ex){
        	Logggz.printStackTrace(ex);
        }
        Logggz.d(tag, "stopWebSocket();"+DateTime.now().toStirngMillisecond());
        try {
			LiveSoundsFactory.stopClock();
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
        Logggz.d(tag, "LiveSoundsFactory.stopClock();"+DateTime.now().toStirngMillisecond());
        try {
            // threadClose only clears the running flag. The tickers finish their current sleep
            // first, so tick0 can run once more within about 100 ms and tick1 within about 10
            // seconds.
            threadClose();
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
        Logggz.d(tag, "threadClose();"+DateTime.now().toStirngMillisecond());
    }
    
    private void updateUserOnlineCount(int onlineCount){
    	// Online counts that arrive before the sign state exists are logged but not shown.
    	Logggz.d(tag, "updateUserOnlineCount(onlineCount:"+onlineCount+")");
    	if(mWsRspConnSignCurrent != null){
    		mWsRspConnSignCurrent.setOnlineCount(onlineCount);
        	live_activity_live_online.setText(""+onlineCount);
    	}
    }
  	//---------------------------------------退出相关end-------------------------------------------------//
  	

    private Thread mThread0;
    /**
     * Handles for the two ticker threads. threadClose drops them, and the threads end on their own
     * once mThreadIsRunning is false.
     */
    private Thread mThread1;
    /**
     * volatile, so the ticker threads see the false that threadClose writes on another thread.
     */
    private volatile boolean mThreadIsRunning;
    /**
     * Created while the activity is constructed on the main thread, so every message it handles
     * runs there. The tickers, UDP listeners and public send methods post what-codes here. One try
     * covers the whole switch, so an exception in one message is logged and the next message is
     * handled normally.
     */
    private Handler mHandler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {  
            try {
            	switch (msg.what) {
				case WHAT_UPDATE_STAMINA:
				    mLiveInteractFragment.updateUserStamina(msg.arg1);
					break;
				case WHAT_HIDE_RANKS:
					layoutHideRanksPubic();
					break;
				case WHAT_ALERTS_STAMINA:
					mLiveInteractFragment.showStaminaLessThanCurrentTask();
					break;
                case WHAT_ERROR:  
                	// errtext travels in obj; the string concatenation turns a null obj into the
                	// text "null".
                	error(msg.arg1,""+msg.obj);  
                    break;  
                case WHAT_SHOW_DEBUG_TAOST:
                	ToastShow.showDebug(LiveActivity.this, ""+msg.obj);
                break;
                case WHAT_UPDATE_PROGRAMMEPRE_CONTDOWN:
                	// Posted by mRunnableTimetick0 about once a second to refresh the preview
                	// countdown text.
                	initShowProgrammePre(false);
                	break;
				case WHAT_COMMENT_LIST:
			        // obj must be a List of CommentItem; the cast is unchecked.
			        mLiveCommentFragment.refreshCommentList((List<CommentItem>) msg.obj);
					break;
				case WHAT_SHOWHIDE_VIDEO_PROGRESS:
					setVideoPlayProgressBarVisibility(msg.arg1);
					break;
				case WHAT_UPDATE_DURATION_RTMP_STEARM:
					live_activity_live_duration.setText(""+msg.obj);
					break;
				case WHAT_NETWORK_NOOK:
					ToastShow.showAlert(LiveActivity.this, R.string.network_nook_alert);
					break;	
				case WHAT_UPDATE_AREA_INTERACT:
					if(mLiveInteractFragment != null){
						// Posted about every 100 ms by mRunnableTimetick0 to drive the fragment's
						// per-tick updates. It is skipped if the fragment has not been created
						// yet.
						mLiveInteractFragment.sendOnTick();
					}
					break;  
				// Flower notices are queued rather than shown at once; the check below then
				// decides whether one can start now.
				case WHAT_SHOW_FLOWER_ANIM_LIST:
					Logggz.e(tag,"case WHAT_SHOW_FLOWER_ANIM_LIST:");
	            	List<XyhPbComm.pb_flower_notify_data> lstFlower_notify_datas = (List<XyhPbComm.pb_flower_notify_data>) msg.obj;
	            	for (int i = 0; i < lstFlower_notify_datas.size(); i++) {
	            		mQueueFlowerNotify.offer(lstFlower_notify_datas.get(i));
					}
	            	mHandler.sendEmptyMessage(WHAT_SHOW_FLOWER_ANIM_CHECK);
	    			break;
	            // Shows at most one notice at a time. When none is showing, the next queued notice
	            // is taken and shown; when the queue is empty, the flower layout is hidden one
	            // second later. For three notices arriving together, the first shows at once. Each
	            // later one starts when the previous notice's WHAT_HIDE_FLOWER_ANIM runs this
	            // check again. After the third, the empty queue schedules the hide.
	            case WHAT_SHOW_FLOWER_ANIM_CHECK:
	            	synchronized (mFlowerNotifyShowing) {
	            		if(mFlowerNotifyShowing == false){
	            			XyhPbComm.pb_flower_notify_data item = mQueueFlowerNotify.poll();
		            		if(item != null){
		            			Logggz.e(tag,"case WHAT_SHOW_FLOWER_ANIM_CHECK item = mQueueFlowerNotify.poll()) != null");
		        				// Set before the show message is posted, so a second check that
		        				// arrives in between finds a notice already in progress.
		        				mFlowerNotifyShowing = true;
		        				mHandler.sendMessage(mHandler.obtainMessage(WHAT_SHOW_FLOWER_ANIM, item));
		        			}else{
		        				mHandler.sendEmptyMessageDelayed(WHAT_HIDE_FLOWER_ANIM_DALY,1000);
		        			}
	            		}
					}
	            	
	    			break; 
				case WHAT_HIDE_FLOWER_ANIM_DALY:
					live_activity_body_flowerlayout.setVisibility(View.GONE);
					break;
	            case WHAT_SHOW_FLOWER_ANIM:
	            	Logggz.e(tag,"case WHAT_SHOW_FLOWER_ANIM:");
	            	//无论如何都删除之前队列中的任何隐藏
	            	mHandler.removeMessages(WHAT_HIDE_FLOWER_ANIM_DALY);
	    			XyhPbComm.pb_flower_notify_data pfnData = (XyhPbComm.pb_flower_notify_data) msg.obj;
	    			live_activity_body_flowerlayout_nick.setText(
    						StringFormat.format(LiveActivity.this,R.string.format_body_flowerlayout_nick,
    									pfnData.getNick()));
	    			String text = StringFormat.format(LiveActivity.this,R.string.format_body_flowerlayout_text,
																			pfnData.getFlowerTarget(),
																			pfnData.getFlowerValue());
	    			live_activity_body_flowerlayout_text.setText(text);
	    			// showType 2 plays the big flower animation, 1 plays the middle one, and any
	    			// other value slides in the plain layout. In all three cases the hide message
	    			// is scheduled after the server's getShowTimeMs, which frees the queue for the
	    			// next notice. The big and middle containers hide themselves when their own
	    			// animations end.
	    			if(pfnData.getShowType() == 2){
						startFloerBig(pfnData.getFlowerValue(),pfnData.getNick(),pfnData.getFlowerTarget());
						mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_HIDE_FLOWER_ANIM), pfnData.getShowTimeMs());
					}else if(pfnData.getShowType() == 1){
						startFloerBig_middle(pfnData.getFlowerValue(),pfnData.getNick(),pfnData.getFlowerTarget());
						mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_HIDE_FLOWER_ANIM), pfnData.getShowTimeMs());
					}else{
						live_activity_body_flowerlayout.setVisibility(View.VISIBLE);
		    			live_activity_body_flowerlayout_anim.setVisibility(View.VISIBLE);
		    			live_activity_body_flowerlayout_anim.startAnimation(
			    			AnimationUtils.loadAnimation(LiveActivity.this
			    					,R.anim.live_activity_body_flowerlayout_show));
		    			//根据后台传回来的时间隐藏
		    			mHandler.sendMessageDelayed(
		    					mHandler.obtainMessage(WHAT_HIDE_FLOWER_ANIM), pfnData.getShowTimeMs());
					}
	    			break;
	            // Marks the current notice as done and runs the check again, which shows the next
	            // queued notice or schedules the layout hide.
	            case WHAT_HIDE_FLOWER_ANIM:
	            	msg.getData().getInt("animType");
	            	Logggz.e(tag,"case WHAT_HIDE_FLOWER_ANIM:");
            		mFlowerNotifyShowing = false;
	    			mHandler.sendEmptyMessage(WHAT_SHOW_FLOWER_ANIM_CHECK);
	            	break;
				case WHAT_SHOW_UPDATE_LIVEINFO:
					// obj must be an SvrLiveInfo; it becomes mSvrLiveInfo and configures the
					// flower panel.
					XyhPbCs.SvrLiveInfo svrLiveInfo = (XyhPbCs.SvrLiveInfo) msg.obj;
					updateSocketLiveInfo(svrLiveInfo);
					break;
				case WHAT_SHOW_FLOWERRANKING:
					// Reply to reqFlowerRank; obj must be an RspFlowerRank.
					showFlowerRanking((XyhPbCs.RspFlowerRank) msg.obj);
					break;
				default:
                    break;
            	}
            } catch (Exception ex) {
            	Logggz.printStackTrace(ex);
            }
        }
    };
    
    /**
     * Runs once on the executor, from initAsync. After a 500 ms pause it starts the two tickers,
     * connects the web socket and asks the socket service to enter the room. An interrupted sleep
     * is logged and the start goes ahead.
     */
    private Runnable mRunnableLiveInit = new Runnable() {	
		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Logggz.printStackTrace(e);
			}
			threadStart();
			startWebSocket();
	        MelviriaSocketService.reqEnterLive(LiveActivity.this);
		}
	};

    /**
     * Fast ticker. Each pass sleeps 100 ms and posts WHAT_UPDATE_AREA_INTERACT. On every tenth
     * pass, starting with the first (i = 0, 10, 20, so about once a second), it also posts the
     * countdown refresh and calls startWebSocket again. It stops at the first check after
     * mThreadIsRunning turns false, and any exception ends the loop after logging.
     */
    private Runnable mRunnableTimetick0 = new Runnable() {
	@Override
		public void run() {
			Logggz.d(tag, "mRunnableTimetick0.run()" );
            long i = 0;
            try {
                while (mThreadIsRunning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    	Logggz.printStackTrace(e);
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(WHAT_UPDATE_AREA_INTERACT));
                    
                    if(i%10==0){
                    	mHandler.sendMessage(mHandler.obtainMessage(WHAT_UPDATE_PROGRAMMEPRE_CONTDOWN));
                    	startWebSocket();
                    }
                    i++;
                }
            } catch (Exception ex) {
            	Logggz.printStackTrace(ex);
            }
		}
	};
	/**
	 * Slow ticker. Each pass sleeps 10 seconds, and i%3 == 0 selects passes 0, 3, 6, that is 10 s,
	 * 40 s and 70 s after start and every 30 s after that. On those passes it requests a clock
	 * sync and sends WsReqViewOnline while the player controls are visible. It sends another
	 * WsReqViewOnline if the room is not stopped and the socket's last send is over 30000 ms old,
	 * so both sends can happen on one pass. Exceptions inside a pass are logged and the loop
	 * continues.
	 */
	private Runnable mRunnableTimetick1 = new Runnable() {
		@Override
		public void run() {
			Logggz.d(tag, "mRunnableTimetick1.run()" );
            long i = 0;
            while (mThreadIsRunning) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                	Logggz.printStackTrace(e);
                }
				try {
		            if(i%3 == 0){
		            	UdpNdpHelper.req();
		            }
		            if(mNvideoPlayer.controlsIsShowing()){
		    			if(i%3 == 0){
							if(i%3 == 0){
								sendMessage(new WsReqViewOnline());
							}
						}
		    		}
		            
		            Logggz.d(WSTAG, "mRunnableTimetick1.while()");
		    		// A last-send timestamp of 0 or less skips this keepalive. With a last send at
		    		// 100000 and a clock at 135000, the gap is 35000 ms, which is over the limit,
		    		// so a request goes out on that pass.
		    		if(GlobalCurrentData.isLiveActivityStop() == false
		    				&& MelviRiaWebSocketClient.getWebSocketLastSendTimestamp() > 0
		    				&& System.currentTimeMillis() - MelviRiaWebSocketClient.getWebSocketLastSendTimestamp() > 30000){	
		    			if(i%3 == 0){
		    				sendMessage(new WsReqViewOnline());
		    			}
		    	    }
				} catch (Exception ex) {
					Logggz.printStackTrace(ex);
				}
                i++;
            }
		}
	};
   
    /**
     * Guarded by the running flag, so a second call while the tickers run starts no extra threads.
     * The flag is set before start, so each loop sees true on its first check.
     */
    private void threadStart(){
        Logggz.d(tag,"threadStart()" );
    	if(!mThreadIsRunning){
            mThread0 = new Thread(mRunnableTimetick0);
            mThread1 = new Thread(mRunnableTimetick1);
            mThreadIsRunning = true;
            mThread0.start();
            mThread1.start();   		
    	}		
    }
    private void threadClose() {
        Logggz.d(tag,"threadClose()" );
        // No interrupt is sent; the loops stop on their next flag check.
        mThreadIsRunning = false;
        mThread0 = null;
        mThread1 = null;
    }
    
	//--------------------------------------Rtmp相关begin--------------------------------------------//
	private boolean isPause;
	/**
	 * Only records the paused flag; the player itself is paused in onPause.
	 */
	private void rtmpVideoPause(){
		Logggz.d(tag, "rtmpVideoPause()" );
		isPause = true;
	}
	/**
	 * Takes the current stream URL from LiveCurrentHelper, remembers it in mCurrVideoPath for
	 * updateLiveInfo's comparison, and starts playback with it. A null URL is reported through a
	 * debug toast and a log line.
	 */
	private void rtmpVideoInit(){
        Logggz.d(tag, "rtmpVideoInit()");
	    String videoUrl = LiveCurrentHelper.getCurrentLiveRtmpUrl();
		if(videoUrl==null){
			ToastShow.showDebug(LiveActivity.this, "video path is null");
			Logggz.d(tag, "rtmpVideoInit() video path is null");
		}
		mCurrVideoPath = videoUrl;
		mNvideoPlayer.startPlayback(videoUrl);
	}
	
	/**
	 * Index of the last three-minute play bucket that was reported; 0 means it has not been seeded
	 * yet.
	 */
	private long mRtmpTimeMinutes = 0;
	/**
	 * Takes the stream play time in milliseconds. The formatted duration goes to mHandler, so the
	 * view update happens on the main thread whatever thread calls this. A UDP statistics packet
	 * is sent each time the play time enters a new 180-second bucket.
	 */
	public void updatePlaytime(final long playtime){
		mHandler.sendMessage(mHandler.obtainMessage(WHAT_UPDATE_DURATION_RTMP_STEARM,DateTime.getFormatPlayTime(playtime)));
    	// Bucket example: 545000 ms is 545 s, and 545 / 180 gives bucket 3; 720000 ms gives bucket
    	// 4.
    	try {
    		//恒定3分钟发一次包
    		long rtmpTimeMinutes = playtime/(1000)/(60*3);
    		// Seeds the bucket on the first call unless playtime is an exact multiple of 180 s. A
    		// stream joined at 400 s is therefore first reported at 540000 ms (bucket 3), not
    		// immediately. The field belongs to this instance, so each room seeds its own
    		// bucket.
    		if(mRtmpTimeMinutes == 0 && playtime/1000%(60*3)!=0){
    			mRtmpTimeMinutes = rtmpTimeMinutes;
    		}
    		// Only a bucket above the stored one sends. Moving from bucket 3 to 4 at 720000 ms
    		// sends one packet and stores 4, and further calls until 900000 ms send nothing.
    		if(rtmpTimeMinutes > mRtmpTimeMinutes){
    			mRtmpTimeMinutes = rtmpTimeMinutes;
    			Runnable runnable = new Runnable() {
    				@Override
        			public void run() {
    					// Built and sent on the executor, not on the caller's thread. User id and
    					// play time are cast to int, the local time is corrected by the last clock
    					// sync, and the network delay is that sync's D value. The reply is handled
    					// by mMelviRiaSocketUdp_OnReceiveListener.
    					XyhPbCs.ReqUdpLiveStatistics.Builder reqUdpLiveStatisticsBuilder = XyhPbCs.ReqUdpLiveStatistics.newBuilder();
    					reqUdpLiveStatisticsBuilder.setUserId((int)mUserItem.id);
    					reqUdpLiveStatisticsBuilder.setLiveId(LiveCurrentHelper.getCurrentLiveId());
    					reqUdpLiveStatisticsBuilder.setPlayTimestamp((int)playtime);
    					reqUdpLiveStatisticsBuilder.setClienttype(XyhPbComm.ClientType.ANDROID);
    					reqUdpLiveStatisticsBuilder.setCilentNetType(ClientNetTypeHelper.getCilentNetType(LiveActivity.this));
    					reqUdpLiveStatisticsBuilder.setClientLocalTime(UdpNdpHelper.getLastNTPItem().getCorrectedTimeMillis());
    					reqUdpLiveStatisticsBuilder.setNetDelay((int)UdpNdpHelper.getLastNTPItem().getD());
    					MelviRiaSocketUdp.send(new PacketItemUdp(XyhPbCs.CmdType._ReqUdpLiveStatistics, reqUdpLiveStatisticsBuilder.build()));
        			}
    			};
    			// After onDestroy has shut the executor down, submit throws, and the exception
    			// lands in the catch below.
    			mExecutorService.submit(runnable);

    		}
    	}catch(Exception ex){
    		Logggz.printStackTrace(ex);
    	}
	}
	//--------------------------------------Rtmp相关end----------------------------------------------//
	
	FFMpegMovieViewAndroid.LiveOnSizeChangedListener mLiveOnSizeChangedListener = new FFMpegMovieViewAndroid.LiveOnSizeChangedListener(){
		@Override
		public void onSizeChanged(int width, int height) {
			mHandler.sendMessage(mHandler.obtainMessage(WHAT_VIDEO_SIZE_CHANGED, width, height));
		}
	};
	/**
	 * The wake lock is released and the web socket closed while the room is in the background, and
	 * the player is paused last. The ticker threads are not stopped here, and tick0 calls
	 * startWebSocket again on its next once-a-second pass.
	 */
	@Override
	protected void onPause() {
		Logggz.d(tag, "onPause(),mIdx:"+mIdx);
		mScreenHelper.releaseWakeLock();
		super.onPause();
		stopWebSocket();
		
    	mNvideoPlayer.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        mNvideoPlayer.onStop();
	}

	/**
	 * super runs first. The executor is then shut down, so tasks already queued still run but new
	 * submits are refused.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        mNvideoPlayer.onDestroy();
        mExecutorService.shutdown();
	}

	@Override
	protected void onResume() {
		Logggz.d(tag, "onResume(),mIdx:"+mIdx);
		// Lowers the stop flag raised by stopLiveActivity, so tick1's keepalive can run again, and
		// takes the wake lock before the player resumes.
		GlobalCurrentData.setLiveActivityStop(false);
		mScreenHelper.acquireWakeLock(this);
		super.onResume();
    	mNvideoPlayer.onResume();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig){ 
	    super.onConfigurationChanged(newConfig); 
	    //通知播放器改变显示方式
	    mNvideoPlayer.onConfigurationChanged(newConfig);
	} 

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A finger lift that no view consumed toggles the player's control panel. Returning false
		// leaves the event to default handling.
		if (event.getAction() == MotionEvent.ACTION_UP) {
	        if (mNvideoPlayer != null)
	            if (mNvideoPlayer.getControlPannel().getVisibility() == View.VISIBLE) {
	                mNvideoPlayer.getControlPannel().setVisibility(View.GONE);
	            } else {
	                mNvideoPlayer.getControlPannel().setVisibility(View.VISIBLE);
	            }
	    }
	    return false;
	}

	/**
	 * Callable from any thread. The visibility constant travels in arg1 (and arg2) and is applied
	 * on the main thread.
	 */
	public void postVideoPlayProgressBarVisibility(int visibility){
		mHandler.sendMessage(mHandler.obtainMessage(WHAT_SHOWHIDE_VIDEO_PROGRESS, visibility,visibility));
	}
	private void setVideoPlayProgressBarVisibility(int visibility){
		// While the not-started mask is visible, the spinner stays hidden whatever visibility was
		// requested.
		if(live_activity_player_nostartbg.getVisibility()==View.VISIBLE){
			live_activity_live_video_progressbar.setVisibility(View.GONE);
		}else{
			live_activity_live_video_progressbar.setVisibility(visibility);
		}
	}
	
	
	//------------------------------------------视图相关begin------------------------------------------//
	private CheckBox live_activity_footer_button_recharge;//充值入口
	private RecyclingImageView live_activity_footer_button_headback;//头像返回
	private RelativeLayout live_activity_footer_btnright;//充值与返回的控制按钮
	private TextView live_activity_live_ranking;//排行
	RelativeLayout live_layout_videolayer_titlebar;//直播间标题长条
	RelativeLayout live_layout_videolayer_statebar;//直播数据状态长条
	
	private Button live_layout_videolayer_back;
	private Button live_layout_videolayer_share;
	
	LinearLayout live_activity_body_flowerlayout;
	LinearLayout live_activity_body_flowerlayout_anim;
	TextView live_activity_body_flowerlayout_nick;
	TextView live_activity_body_flowerlayout_text;
	
	String mNewRecorderFile;
	private RelativeLayout live_layout_live_footer_normal;
	MediaRecorder mRecorder;
	private TextView live_activity_live_integral;//积分
	private TextView live_activity_live_stamina;//体力
	
	private ViewPager live_activity_body_viewpager;
	private LiveOptionsFragment mLiveInteractFragment;
	private LiveCommentFragment mLiveCommentFragment;
	/**
	 * Creates both fragments up front and serves them by index, 0 for options and 1 for comments,
	 * so the fields point at the fragments the pager shows. Page changes update the footer through
	 * switchShowOptions or switchShowComment, which also keep the footer switch checkbox in step
	 * with swipes.
	 */
	private void initViewFragments(){
        mLiveInteractFragment = new LiveOptionsFragment();
        mLiveCommentFragment = new LiveCommentFragment();
        
        final FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()){
        	@Override
            public int getCount() {
                return 2;
            }
			@Override
			public Fragment getItem(int index) {
				Fragment fragment = null;
				switch(index){
				case 0:
					fragment = mLiveInteractFragment;
					break;
				case 1:
					fragment = mLiveCommentFragment;
					break;
				}
				return fragment;
			}
        };

		live_activity_body_viewpager = (ViewPager)findViewById(R.id.live_activity_body_viewpager);
		live_activity_body_viewpager.setOnClickListener(this);
		live_activity_body_viewpager.setAdapter(mFragmentPagerAdapter);
		live_activity_body_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageSelected(int arg0) {
				// Reads the pager's current item rather than the callback argument; both name the
				// selected page.
				if(live_activity_body_viewpager.getCurrentItem() == 0){
					switchShowOptions();
				}else{
					switchShowComment();
				}
			}
		});
	}
	/**
	 * Flips between the two pages.
	 */
	public void switchBodyViewShow(){
		if(live_activity_body_viewpager.getCurrentItem() == 0){
			live_activity_body_viewpager.setCurrentItem(1);
		}else{
			live_activity_body_viewpager.setCurrentItem(0);
		}
	}
    /**
     * Three worker threads shared by the start-up runnable, the UDP statistics sends and every
     * sendMessage call; shut down in onDestroy. With three threads, two queued web-socket sends
     * can run at the same time, so their order on the wire is not fixed by the order of the calls.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(3);
	private void initAsync(){
		Logggz.d(tag, "liveInit(),mIdx:"+mIdx);
		mExecutorService.submit(mRunnableLiveInit);
	}
	
    //-------------------------------------onClick-------------------------------------------------//
	@Override
	public void onClick(View v) {
		// One dispatch for every registered control, chosen by view id; ids with no case fall to
		// default and do nothing. The whole switch runs in one try, so a failing action is logged
		// and the screen stays up.
		try {
        	switch (v.getId()) {
	        	case R.id.live_activity_live_prompt://播放器控制层消息
	        		// Forwards the tap by performing a click on the footer's right-hand button.
	        		live_activity_footer_btnright.performClick();
	        	break;
	            case R.id.live_layout_commentcontrol_publish_submit://提交评论
	            	publishComment();
	            break;
	            case R.id.live_layout_footer_comment://点击点评论进入编辑
	            	showCommentControlPublish();
	            break;
	            // The switch's checked state has already toggled when the click arrives: checked
	            // shows the comment page, unchecked the options page.
	            case R.id.live_layout_footer_interactswitch://注意，是切换操作区跟评论区，不要错乱
	            	if(live_layout_footer_switch.isChecked()){
	            		live_activity_body_viewpager.setCurrentItem(1);
	            	}else{
	            		live_activity_body_viewpager.setCurrentItem(0);
	            	}
	            break;
	            // Opening the flower panel shows the ranking frame and slides the normal footer
	            // out. Closing reverses both and also clears the ranking list.
	            case R.id.live_layout_footer_flowerswitch://点击礼物按钮
	        		if(live_layout_footer_flowerswitch.isChecked()){
	        			showFlowerRankingFrame();
	        			live_layout_footer_normallayout.setVisibility(View.GONE);
	        			live_layout_footer_normallayout.startAnimation(
	        				AnimationUtils.loadAnimation(LiveActivity.this
	        						,R.anim.live_activity_footer_flowerlayout_hide));
	        			live_layout_footer_flowerlayout.setVisibility(View.VISIBLE);
	        			live_layout_footer_flowerlayout.startAnimation(
	            			AnimationUtils.loadAnimation(LiveActivity.this
	            					,R.anim.live_activity_footer_flowerlayout_show));
	        		}else{
	        			hideFlowerRankingFrame();
	        			live_layout_footer_normallayout.setVisibility(View.VISIBLE);
	        			live_layout_footer_normallayout.startAnimation(
	            			AnimationUtils.loadAnimation(LiveActivity.this
	            					,R.anim.live_activity_footer_flowerlayout_show));
	        			live_layout_footer_flowerlayout.setVisibility(View.GONE);
	        			live_layout_footer_flowerlayout.startAnimation(
	            			AnimationUtils.loadAnimation(LiveActivity.this
	            					,R.anim.live_activity_footer_flowerlayout_hide));
	        		}
	            break;
	            case R.id.live_layout_footer_flowerlayout_object://礼物对象
	        		// The choices are reloaded from mSvrLiveInfo each time the list opens, then
	        		// placed just above the button. Unchecking only hides the list.
	        		if(live_layout_footer_flowerlayout_object.isChecked()){
	        			mObjectAdapter.clear();
	        			mObjectAdapter.addAll(mSvrLiveInfo.getGiveFlowerListList());
	        			mObjectAdapter.notifyDataSetChanged();
	        			showListOnView(live_layout_footer_flowerlayout_object,live_layout_footerselect_list_object);
	        		}else{
	        			live_layout_footerselect_list_object.setVisibility(View.INVISIBLE);
	        		}
	            break;
	            case R.id.live_layout_footer_flowerlayout_number://礼物数量
	        		if(live_layout_footer_flowerlayout_number.isChecked()){
	        			mNumbertAdapter.clear();
	        			mNumbertAdapter.addAll(mSvrLiveInfo.getGiveFlowerNumListList());
	        			mNumbertAdapter.notifyDataSetChanged();
	        			showListOnView(live_layout_footer_flowerlayout_number,live_layout_footerselect_list_number);
	        		}else{
	        			live_layout_footerselect_list_number.setVisibility(View.INVISIBLE);
	        		}
	            break;
	            
	            
	            case R.id.live_layout_footer_flowerlayout_confirm://送鲜花按钮
	            	hideFlowerSelectListView();
	        		// The count comes from the number button's text, which the number list and
	        		// updateSocketLiveInfo fill with integers.
	        		int number = Integer.parseInt("" + live_layout_footer_flowerlayout_number.getText());
					// Cost check: 9 flowers at 10 coins each cost 90. With 80 stamina, the
					// recharge tip is shown and nothing is sent; with 100 stamina the gift goes
					// ahead.
					int total = number * mSvrLiveInfo.getFlowerCostCoins();
					if(total > mWsRspConnSignCurrent.getStamina()){
						live_activity_footer_tipslayout.setVisibility(View.VISIBLE);
						
						TextViewUtil.setText(live_activity_footer_tipslayout_text,
									StringFormat.format(LiveActivity.this,R.string.format_footer_flowerlayout_tips,
											number));
						live_activity_footer_tipslayout.startAnimation(
							AnimationUtils.loadAnimation(LiveActivity.this,
									R.anim.alpha_tips_anim)
									);
									
					}else{
						tv_flower_round_text.setVisibility(View.VISIBLE);
						// sinceLastClick is the gap in milliseconds since the previous confirm tap.
						long sinceLastClick = System.currentTimeMillis() - lastClickTime;
						lastClickTime = System.currentTimeMillis();
						// Example burst of single flowers: taps at 0, 600 and 1100 ms give counts
						// 1, 2 and 3. Cancelling the previous Timer drops both its pending send
						// and its pending rank refresh, so one request for 3 flowers goes out at
						// 2100 ms and the rank refresh at 2600 ms.
						tv_flower_round_text.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_little_round_first));
	                    
						// 一秒内连续送单朵花时累计次数，取消上一次的发送定时器
	                    if(sinceLastClick < 1000 && currentFlower == 1){
	                        totalClick ++;
	                        tv_flower_round_text.setText(totalClick+"");
	                        isClickToo = true;
	                        
	                        if(timer != null){
	                            timer.cancel();
	                        }
	                    }else{
	                        isClickToo = false;
	                        totalClick = 1;
	                        tv_flower_round_text.setText(currentFlower+"");
	                    }
	                    
	                    
	                    // Called on the main thread, so runOnUiThread runs the animation at once.
	                    // currentTarget is the position picked in the target list; 0, 1 and 2 each
	                    // have their own animation, and other positions get none.
	                    runOnUiThread(new Runnable() {
	                        
	                        @Override
	                        public void run() {
	                            if(currentTarget == 0){
	                                tv_flower_round_text.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.round_text_anim1));
	                            }else if(currentTarget == 1){
	                                tv_flower_round_text.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.round_text_anim2));
	                            }else if(currentTarget == 2){
	                                tv_flower_round_text.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.round_text_anim3));
	                            }
	                        }
	                    });
	                    
	                    // Stamina is deducted locally right away, so a quick second tap is checked
	                    // against the reduced value before any server update arrives.
	                    mWsRspConnSignCurrent.setStamina(mWsRspConnSignCurrent.getStamina() - total);
	                    // A new Timer per tap; keeping it in the field is what lets the next quick
	                    // tap cancel it.
	                    timer = new Timer();
	                    timer.schedule(new TimerTask() {
	                        
	                        @Override
	                        public void run() {
	                            try {
	                                // Runs on the Timer's thread one second after the tap. A
	                                // single-flower burst sends the counted taps, at least 1; any
	                                // other count sends the chosen number once. The target name is
	                                // read from the target button's text at send time.
	                                if(currentFlower == 1){
	                                    if(totalClick == 0){
	                                        totalClick = 1;
	                                    }
	                                    MelviriaSocketService.reqFlower(GlobalCurrentData.getProgrammeId(), 
	                                              LiveCurrentHelper.getCurrentLiveId(),
	                                              "" + live_layout_footer_flowerlayout_object.getText(), 
	                                              totalClick,
	                                              0, 
	                                              0);
	                                }else{
	                                    MelviriaSocketService.reqFlower(GlobalCurrentData.getProgrammeId(), 
	                                            LiveCurrentHelper.getCurrentLiveId(),
	                                            "" + live_layout_footer_flowerlayout_object.getText(), 
	                                            number,
	                                            0, 
	                                            0);
	                                }
	                                
	                            } catch (Exception e) {
	                                e.printStackTrace();
	                            }
	                        }
	                    }, 1000);
	                    
	                    // Half a second after the send, the flower ranking is requested again; the
	                    // reply arrives as WHAT_SHOW_FLOWERRANKING.
	                    timer.schedule(new TimerTask() {
	                        
	                        @Override
	                        public void run() {
	                            try {
	                                MelviriaSocketService.reqFlowerRank(GlobalCurrentData.getProgrammeId(),
	                                        LiveCurrentHelper.getCurrentLiveId());
	                            } catch (Exception e) {
	                                e.printStackTrace();
	                            }
                            }
	                    }, 1500);
					}
				break;
	            case R.id.live_activity_footer_button_headback:
	            	AnalysisHelper.onEvent(this, LiveActivity.class, "click_headback");
	            	// Toggles the ranking view. Opening switches the head button to a back icon,
	            	// shows the ranking layout and sends WsReqGetRank, whose reply the getrank
	            	// branch renders. Closing restores the avatar and hides the ranks.
	            	if(mIsShowingRanking == false){
	            		mIsShowingRanking = true;
	            		setBackHeadButton2Back();
	        			mLiveInteractFragment.layoutShowRanksAsync();
	        			sendMessage(new WsReqGetRank());
	            	}else{
	            		mIsShowingRanking = false;
	            		setBackHeadButton2Head();
	            		mLiveInteractFragment.layoutHideRanks();
	            	}
	            	break;
				// From the not-enough-stamina tip: hide the tip, go to the options page and click
				// the flower switch, which closes the flower panel that was open for the confirm.
				// 600 ms later, click the recharge button to open the store.
				case R.id.live_activity_footer_tipslayout_recharge:
						live_activity_footer_tipslayout.setVisibility(View.GONE);
						live_activity_body_viewpager.setCurrentItem(0);
						live_layout_footer_flowerswitch.performClick();
						mHandler.postDelayed(new Runnable() {
	            			@Override
	            			public void run() {
	            				live_activity_footer_button_recharge.performClick();
							}
						}, 600);
					break;
	            case R.id.live_activity_footer_button_rechargexx://显示充值界面
	            	// storeButtonClick reads the recharge box's new checked state to decide
	            	// whether to open or close the store.
	            	storeButtonClick();
	            	break;
	         // 退出
				case R.id.live_layout_videolayer_back:
					// Leaves directly through exit, without the confirmation that the system back
					// key shows.
					exit();
					break;
				case R.id.live_layout_videolayer_share:
					// Sharing waits until the preview info has loaded; before that the tap does
					// nothing.
					if (null != mProgrammeToLivePreInfo) {
						ProgrammeItem item = new ProgrammeItem();
						item.setProgram_id(GlobalCurrentData.getProgrammeId());
						item.setName(mProgrammeToLivePreInfo.getName());
						item.setDetails(mProgrammeToLivePreInfo.getDetails());
						item.setImgurl(GlobalCurrentData.getProgrammeImg());	
						share(item, StringFormat.format(this, R.string.share_share_pragramme_pre, mProgrammeToLivePreInfo.getName()));
					}
					break;
	            case R.id.live_layout_videolayer_barrageswitch://弹幕开关
	            	// Copies the player's barrage flag to the barrage view; the view reads the
	            	// flag only here and at start-up.
	            	live_layout_barrageview.setShow(mNvideoPlayer.isShowBarrage());
					break;
	            default:
	            	break;
        	}
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
    }
	public void storeButtonClick(){
		Logggz.d(tag, "storeButtonClick()");
		// The checkbox has already toggled when this runs: checked plays the open animation and
		// shows the store, unchecked closes it. Any coin prompt in the fragment is hidden first.
		mLiveInteractFragment.hideCionPrompt();
		if(live_activity_footer_button_recharge.isChecked()){
			live_activity_footer_button_recharge.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.live_btn_recharge_start));
			mLiveInteractFragment.layoutShowStore();
		}else{
			live_activity_footer_button_recharge.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.live_btn_recharge_close));
			mLiveInteractFragment.layoutHideStore();
		}
	}
	public void layoutHideStorePubic(){
		// Closes the store only if it is open, by clicking the checked recharge box, which
		// unchecks it and runs storeButtonClick's close path.
		if(live_activity_footer_button_recharge.isChecked()){
			live_activity_footer_button_recharge.performClick();
		}
	}
	public void layoutHideRanksPubic(){
		// Hides the ranks in the fragment and, if the head button is in its back state, restores
		// the avatar and clears the flag.
		mLiveInteractFragment.layoutHideRanks();
		if(mIsShowingRanking){
			setBackHeadButton2Head();
			mIsShowingRanking = false;
		}
	}
	//排名存储临时动画态
	public void fragmentSetRanking(String text){
		// Shows the text and plays the change animation only when the sign state's old and current
		// ranking differ. Needs a sign state.
		live_activity_live_ranking.setText(text);
		if(getWsRspConnSign().getOldIntegralRanking() != getWsRspConnSign().getIntegralRanking()){
			live_activity_live_ranking.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.live_activity_footer_change));
		}
	}
	public void fragmentSetStamina(String text){
		// Same pattern for stamina: the animation plays only when getOldStamina differs from
		// getStamina.
		live_activity_live_stamina.setText(text);
		if(getWsRspConnSign().getOldStamina() != getWsRspConnSign().getStamina()){
			live_activity_live_stamina.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.live_activity_footer_change));
		}
	}
	public void fragmentSetIntegral(String text){
		live_activity_live_integral.setText(text);
		if(getWsRspConnSign().getOldIntegral() != getWsRspConnSign().getIntegral()){
			live_activity_live_integral.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.live_activity_footer_change));
		}
	}
	RelativeLayout live_layout_footerlayoutxxx;
	CheckBox live_layout_footer_switch;//用于控制滑动页面的控件
	RelativeLayout live_layout_footer_normallayout;
	RelativeLayout live_layout_footer_flowerlayout;
	CheckBox live_layout_footer_flowerswitch;
	CheckBox live_layout_footer_flowerlayout_object;
	CheckBox live_layout_footer_flowerlayout_number;
	Button live_layout_footer_flowerlayout_confirm;
	Button live_layout_footer_comment;
	TextView live_layout_footer_flowerlayout_readme;
	ProgressBar live_layout_flowerranking_flowers__progressbar;
	TextView live_layout_flowerranking_flowers__progressmax;
	HorizontalListView live_layout_flowerranking_flowers__horizontallist;
	/**
	 * Finds and wires the footer views. The avatar is loaded through setBackHeadButton2Head right
	 * after the ranking text view is found, because that method sets the view's visibility. Both
	 * choice lists start empty and hidden; updateSocketLiveInfo fills them and sets the default
	 * picks.
	 */
	private void initViewFooter(){
		live_layout_footer_switch = (CheckBox)findViewById(R.id.live_layout_footer_interactswitch);
		live_layout_footer_switch.setOnClickListener(this);
		live_layout_footer_comment = (Button)findViewById(R.id.live_layout_footer_comment);
		live_layout_footer_comment.setOnClickListener(this);
		
	
		live_layout_live_footer_normal = (RelativeLayout)findViewById(R.id.live_layout_live_footer_normal);
		//进入商铺
		live_activity_footer_button_recharge = (CheckBox)findViewById(R.id.live_activity_footer_button_rechargexx);
		live_activity_footer_button_recharge.setOnClickListener(this);
		live_activity_footer_btnright = (RelativeLayout)findViewById(R.id.live_activity_footer_btnright);
		live_activity_footer_btnright.setOnClickListener(this);
		live_activity_footer_button_headback = (RecyclingImageView)findViewById(R.id.live_activity_footer_button_headback);
		live_activity_footer_button_headback.setOnClickListener(this);
		live_activity_live_ranking = (TextView)findViewById(R.id.live_activity_footer_viewscores_ranking_num);//排行
		live_activity_live_integral = (TextView)findViewById(R.id.live_activity_footer_viewscores_integral_num);//积分
		live_activity_live_stamina = (TextView)findViewById(R.id.live_activity_footer_viewscores_stamina_num);//体力
		live_activity_live_ranking.setTypeface(TypefaceHelper.getTypefaceAvengeanceMightiestAvenger());
		live_activity_live_integral.setTypeface(TypefaceHelper.getTypefaceAvengeanceMightiestAvenger());
		live_activity_live_stamina.setTypeface(TypefaceHelper.getTypefaceAvengeanceMightiestAvenger());
		live_activity_live_ranking.getPaint().setFakeBoldText(true);
		live_activity_live_integral.getPaint().setFakeBoldText(true);
		live_activity_live_stamina.getPaint().setFakeBoldText(true);
		setBackHeadButton2Head();
		live_layout_footerlayoutxxx = (RelativeLayout)findViewById(R.id.live_layout_footer);
		live_layout_footerlayoutxxx.setOnClickListener(this);
		live_layout_live_footer_normal = (RelativeLayout)findViewById(R.id.live_layout_live_footer_normal);
		live_layout_footer_normallayout = (RelativeLayout)findViewById(R.id.live_layout_footer_normallayout);
		live_layout_footer_flowerlayout = (RelativeLayout)findViewById(R.id.live_layout_footer_flowerlayout);
		live_layout_footer_flowerswitch = (CheckBox)findViewById(R.id.live_layout_footer_flowerswitch);
		live_layout_footer_flowerswitch.setOnClickListener(this);
		live_layout_footer_flowerlayout_object = (CheckBox)findViewById(R.id.live_layout_footer_flowerlayout_object);
		live_layout_footer_flowerlayout_object.setOnClickListener(this);
		
		mObjectAdapter = new ArrayAdapter<String>(this, R.layout.live_listitem_flowerselect, R.id.live_listitem_flowerselect_text);
		live_layout_footerselect_list_object = (ListView)findViewById(R.id.live_layout_footerselect_list_object);
		live_layout_footerselect_list_object.setAdapter(mObjectAdapter);
		// Picking a target stores its position in currentTarget, which selects the round-text
		// animation on confirm. It also writes the name into the button and closes the list. The
		// isChecked guard ignores taps that arrive after the button was unchecked.
		live_layout_footerselect_list_object.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(live_layout_footer_flowerlayout_object.isChecked()){
						currentTarget = position;
						live_layout_footer_flowerlayout_object.setChecked(false);
						live_layout_footer_flowerlayout_object.setText(""+mObjectAdapter.getItem(position));
						live_layout_footerselect_list_object.setVisibility(View.INVISIBLE);
					}
				}
			});
		live_layout_footerselect_list_object.setVisibility(View.INVISIBLE);
		
		live_layout_footer_flowerlayout_number = (CheckBox)findViewById(R.id.live_layout_footer_flowerlayout_number);
		live_layout_footer_flowerlayout_number.setOnClickListener(this);
		mNumbertAdapter = new ArrayAdapter<Integer>(this, R.layout.live_listitem_flowerselect, R.id.live_listitem_flowerselect_text);
		live_layout_footerselect_list_number = (ListView)findViewById(R.id.live_layout_footerselect_list_number);
		live_layout_footerselect_list_number.setAdapter(mNumbertAdapter);
		// Picking a number stores it in currentFlower, which turns the one-second burst counting
		// on for 1 and off for any other number.
		live_layout_footerselect_list_number.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(live_layout_footer_flowerlayout_number.isChecked()){
					live_layout_footer_flowerlayout_number.setChecked(false);
					live_layout_footer_flowerlayout_number.setText(""+String.valueOf(mNumbertAdapter.getItem(position)));
					currentFlower = mNumbertAdapter.getItem(position);
					live_layout_footerselect_list_number.setVisibility(View.INVISIBLE);
				}
			}
		});
		live_layout_footerselect_list_number.setVisibility(View.INVISIBLE);
	
		live_layout_footer_flowerlayout_confirm = (Button)findViewById(R.id.live_layout_footer_flowerlayout_confirm);
		live_layout_footer_flowerlayout_confirm.setOnClickListener(this);
		live_layout_footer_flowerlayout_readme = (TextView)findViewById(R.id.live_layout_footer_flowerlayout_readme);
				
		
		live_activity_footer_tipslayout = (RelativeLayout)findViewById(R.id.live_activity_footer_tipslayout);
		// The tip, the flower notice layout and the notice's own views start hidden; mHandler
		// shows them.
		live_activity_footer_tipslayout.setVisibility(View.GONE);
		live_activity_footer_tipslayout_recharge = (Button)findViewById(R.id.live_activity_footer_tipslayout_recharge);
		live_activity_footer_tipslayout_recharge.setOnClickListener(this);
		live_activity_footer_tipslayout_text = (TextView)findViewById(R.id.live_activity_footer_tipslayout_text);
		
		
		live_activity_body_flowerlayout = (LinearLayout)findViewById(R.id.live_activity_body_flowerlayout);
		live_activity_body_flowerlayout.setVisibility(View.GONE);
		live_activity_body_flowerlayout_anim = (LinearLayout)findViewById(R.id.live_activity_body_flowerlayout_anim);
		live_activity_body_flowerlayout_nick = (TextView)findViewById(R.id.live_activity_body_flowerlayout_nick);
		live_activity_body_flowerlayout_text = (TextView)findViewById(R.id.live_activity_body_flowerlayout_text);
		live_layout_flowerranking_flowers__progressbar = (ProgressBar) findViewById(R.id.live_layout_flowerranking_flowers__progressbar);
		live_layout_flowerranking_flowers__progressmax = (TextView) findViewById(R.id.live_layout_flowerranking_flowers__progressmax);
		live_layout_flowerranking_flowers__horizontallist = (HorizontalListView) findViewById(R.id.live_layout_flowerranking_flowers__horizontallist);
		mFlowerObjectAcapter = new FlowerObjectAcapter(this, R.layout.live_listitem_flowerobject);
		live_layout_flowerranking_flowers__horizontallist.setAdapter(mFlowerObjectAcapter);
	}
	
	RelativeLayout rl_flower,rl_flower_middle;
	RelativeLayout rl_shake_result;
	RelativeLayout fragment_task_status;
	ImageView iv_shake_bg;
	ImageView iv_present_top;
	ImageView iv_present_bottom;
	TextView tv_tips;
	RelativeLayout shake_page;
	TextView tv_zi_bg, tv_white_bg;
	GifView gf, gf_tip;
	TextView tv_time_count;
	LinearLayout ll_present;
	RelativeLayout rl_present;

	Animation anim_white,anim_shake;
	/**
	 * Finds the shake-gift views and sets the white ring animation to show its view at start and
	 * hide both ring backgrounds at the end. The font file is loaded again from assets on each
	 * call.
	 */
	private void initShake() {
		rl_shake_result = (RelativeLayout) findViewById(R.id.rl_shake_result);
		iv_shake_bg = (ImageView) findViewById(R.id.iv_shake_bg);
		iv_present_top = (ImageView) findViewById(R.id.iv_present_top);
		iv_present_bottom = (ImageView) findViewById(R.id.iv_present_bottom);
		shake_page = (RelativeLayout) findViewById(R.id.shake_page);
		gf = (GifView) findViewById(R.id.gf);
		gf_tip = (GifView) findViewById(R.id.gf_right_tip);
		tv_time_count = (TextView) findViewById(R.id.tv_time_count);
		Typeface customFont = Typeface.createFromAsset(getAssets(), "font/AVENGEANCE MIGHTIEST AVENGER.ttf");
		tv_time_count.setTypeface(customFont);
		ll_present = (LinearLayout) findViewById(R.id.ll_present);
		rl_present = (RelativeLayout) findViewById(R.id.rl_present);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_zi_bg = (TextView) findViewById(R.id.tv_zi_bg);
		tv_white_bg = (TextView) findViewById(R.id.tv_white_bg);

		anim_white = AnimationUtils.loadAnimation(this, R.anim.shake_round_white_scale);
		anim_white.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				tv_white_bg.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv_zi_bg.setVisibility(View.GONE);
				tv_white_bg.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Plays the shake gif once. When it ends, the gift box appears with its wobble animation,
	 * which makes onShake active, and a countdown starts from count_down. A daemon Timer ticks
	 * every second from now, so 10 becomes 9 at once and reaches 0 after ten ticks; the eleventh
	 * tick cancels the timer. The text is set through runOnUiThread because the tick runs on the
	 * Timer's thread.
	 */
	private void showShake() {
		shake_page.setVisibility(View.VISIBLE);
		gf.setReapet(false);
		gf.setMovieResource(R.raw.shake_animation_cut);
		gf.setOnEndLisner(new GifView.onEndLisner() {
			@Override
			public void onEnd() {
				rl_present.setVisibility(View.VISIBLE);
				tv_tips.setVisibility(View.VISIBLE);
				tv_time_count.setVisibility(View.VISIBLE);
				anim_shake = AnimationUtils.loadAnimation(LiveActivity.this, R.anim.shake_present_anim);
				ll_present.startAnimation(anim_shake);
				gf_tip.setMovieResource(R.raw.shake_ico_mobile_shake);
				// 每秒倒计时一次，到0时停止
				final Timer countdownTimer = new Timer(true);
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						if(count_down < 1){
							countdownTimer.cancel();
						}else{
							count_down--;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tv_time_count.setText(String.valueOf(count_down));
								}
							});
						}
					}
				};
				countdownTimer.schedule(task, 0, 1000);
			}
		});
	}
	TextView tv_flower_number,tv_flower_number_middle;
	TextView tv_flower_recever,tv_flower_recever_middle;
	TextView tv_flower_sender,tv_flower_sender_middle;
	ImageView iv_flower1,iv_flower1_middle;
	ImageView iv_flower2,iv_flower2_middle;
	ImageView iv_flower3,iv_flower3_middle;
	ImageView iv_flower4,iv_flower4_middle;
	TextView tv_flower_round_text;
	/**
	 * Finds the views for the big flower animation and applies the bundled font to its three
	 * texts. tv_flower_round_text is the tap counter used by the flower confirm.
	 */
	private void initFLower() {
		Typeface customFont = Typeface.createFromAsset(getAssets(), "font/AVENGEANCE MIGHTIEST AVENGER.ttf");
		tv_flower_number = (TextView) findViewById(R.id.tv_flower_number);
		tv_flower_sender = (TextView) findViewById(R.id.tv_flower_sender);
		tv_flower_recever = (TextView) findViewById(R.id.tv_flower_recever);
		tv_flower_number.setTypeface(customFont);
		tv_flower_sender.setTypeface(customFont);
		tv_flower_recever.setTypeface(customFont);
		iv_flower1 = (ImageView) findViewById(R.id.iv1);
		iv_flower2 = (ImageView) findViewById(R.id.iv2);
		iv_flower3 = (ImageView) findViewById(R.id.iv3);
		iv_flower4 = (ImageView) findViewById(R.id.iv4);
		rl_flower = (RelativeLayout) findViewById(R.id.rl_flower);
		tv_flower_round_text = (TextView) findViewById(R.id.tv_flower_number_round);
	}
	/**
	 * Same as initFLower for the middle-sized animation, using the _middle views.
	 */
	private void initFLower_middle() {
		Typeface customFont = Typeface.createFromAsset(getAssets(), "font/AVENGEANCE MIGHTIEST AVENGER.ttf");
		tv_flower_number_middle = (TextView) findViewById(R.id.tv_flower_number_middle);
		tv_flower_sender_middle = (TextView) findViewById(R.id.tv_flower_sender_middle);
		tv_flower_recever_middle = (TextView) findViewById(R.id.tv_flower_recever_middle);
		tv_flower_number_middle.setTypeface(customFont);
		tv_flower_sender_middle.setTypeface(customFont);
		tv_flower_recever_middle.setTypeface(customFont);
		iv_flower1_middle = (ImageView) findViewById(R.id.iv1_middle);
		iv_flower2_middle = (ImageView) findViewById(R.id.iv2_middle);
		iv_flower3_middle = (ImageView) findViewById(R.id.iv3_middle);
		iv_flower4_middle = (ImageView) findViewById(R.id.iv4_middle);
		rl_flower_middle = (RelativeLayout) findViewById(R.id.rl_flower_middle);
	}
	/**
	 * Starts all four flower images together in one container. The listeners on the second to
	 * fourth animations make their images visible when they start. When the fourth ends, the
	 * number, sender and receiver fade in one after another, and the end of the receiver's fade
	 * hides the whole container. The container therefore hides itself on its own schedule,
	 * separate from the hide message that frees the notice queue.
	 */
	private void startFloerBig(int flowerNumber,String sender,String recever){
		tv_flower_number.setText(flowerNumber+"");
		tv_flower_recever.setText(recever);
		tv_flower_sender.setText(sender);
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim1);
		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim2);
		Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim3);
		Animation anim4 = AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim4);
		anim2.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation)
			{
				iv_flower2.setVisibility(View.VISIBLE);				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
		anim3.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation)
			{
				iv_flower3.setVisibility(View.VISIBLE);				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
		
		anim4.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				iv_flower4.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				tv_flower_number.setVisibility(View.VISIBLE);
				tv_flower_number.startAnimation(AnimationUtils.loadAnimation
						(LiveActivity.this, R.anim.alpha_flower_anim1));
				
				tv_flower_sender.setVisibility(View.VISIBLE);
				tv_flower_sender.startAnimation(AnimationUtils.loadAnimation(
						LiveActivity.this, R.anim.alpha_flower_anim2));
				
				tv_flower_recever.setVisibility(View.VISIBLE);
				Animation anim3 = AnimationUtils.loadAnimation(LiveActivity.this, R.anim.alpha_flower_anim3);
				anim3.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						rl_flower.setVisibility(View.GONE);				
					}
				});
				tv_flower_recever.startAnimation(anim3);
						
			}
		});
		
		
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
	 * Same sequence as startFloerBig, applied to the _middle views and used for notices with
	 * showType 1.
	 */
	private void startFloerBig_middle(int flowerNumber,String sender,String recever){
		tv_flower_number_middle.setText(flowerNumber+"");
		tv_flower_recever_middle.setText(recever);
		tv_flower_sender_middle.setText(sender);
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim1);
		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim2);
		Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim3);
		Animation anim4 = AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim4);
		anim2.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation)
			{
				iv_flower2_middle.setVisibility(View.VISIBLE);				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
		anim3.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation)
			{
				iv_flower3_middle.setVisibility(View.VISIBLE);				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
		
		anim4.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				iv_flower4_middle.setVisibility(View.VISIBLE);			
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				tv_flower_number_middle.setVisibility(View.VISIBLE);
				tv_flower_number_middle.startAnimation(AnimationUtils.loadAnimation
						(LiveActivity.this, R.anim.alpha_flower_anim1));
				
				tv_flower_sender_middle.setVisibility(View.VISIBLE);
				tv_flower_sender_middle.startAnimation(AnimationUtils.loadAnimation(
						LiveActivity.this, R.anim.alpha_flower_anim2));
				
				tv_flower_recever_middle.setVisibility(View.VISIBLE);
				Animation anim3 = AnimationUtils.loadAnimation(LiveActivity.this, R.anim.alpha_flower_anim3);
				anim3.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						rl_flower_middle.setVisibility(View.GONE);				
					}
				});
				tv_flower_recever_middle.startAnimation(anim3);
						
			}
		});
		
		
		rl_flower_middle.setVisibility(View.VISIBLE);
		
		iv_flower1_middle.setVisibility(View.VISIBLE);
		iv_flower1_middle.startAnimation(anim1);
		
		iv_flower2_middle.setVisibility(View.VISIBLE);
		iv_flower2_middle.startAnimation(anim2);
		
		iv_flower3_middle.setVisibility(View.VISIBLE);
		iv_flower3_middle.startAnimation(anim3);
		
		iv_flower4_middle.setVisibility(View.VISIBLE);
		iv_flower4_middle.startAnimation(anim4);
				
	}
	
	
	private RelativeLayout live_layout_commentcontrol_publish;//编辑框
	private EditText live_layout_commentcontrol_publish_input;//输入框
	private TextView live_layout_commentcontrol_publish_hint;//撑满字数控制栏
	private Button live_layout_commentcontrol_publish_submit;//提交
	/**
	 * Finds the video-layer views. The not-started mask is shown when GlobalCurrentData says the
	 * programme has not started, and the barrage view's visibility starts from the player's flag.
	 */
	private void initViewActivity(){
		Logggz.d(tag, "initView()" );
		live_activity_live_online = (TextView)findViewById(R.id.live_layout_videolayer_online);//在线人数
		live_activity_live_duration = (TextView)findViewById(R.id.live_layout_videolayer_duration);//播放时长
		live_activity_body_livepre_countdown = (TextView)findViewById(R.id.live_activity_body_livepre_countdown);//倒计时
		
		if(GlobalCurrentData.isProgrammeStart()){
			live_activity_player_nostartbg.setVisibility(View.GONE);
		}else{
			live_activity_player_nostartbg.setVisibility(View.VISIBLE);
		}
		
		live_layout_barrageview = (BarrageView)findViewById(R.id.live_layout_barrageview);
		live_layout_barrageview.setShow(mNvideoPlayer.isShowBarrage());
		
	   
		live_layout_videolayer_back = (Button)findViewById(R.id.live_layout_videolayer_back);//返回
		live_layout_videolayer_share = (Button)findViewById(R.id.live_layout_videolayer_share);//打开分享
		 
		 live_layout_videolayer_titlebar = (RelativeLayout)findViewById(R.id.live_layout_videolayer_titlebar);
		 live_layout_videolayer_statebar = (RelativeLayout)findViewById(R.id.live_layout_videolayer_statebar);
		live_layout_videolayer_back.setOnClickListener(this);
		live_layout_videolayer_share.setOnClickListener(this);
	}
	public void showCommentControlPublish(){
		// The countdown is hidden while the editor is open; hideCommentControlPublish and
		// onBackPressed restore it from mProgramPreCountdownIsShow.
		live_activity_body_livepre_countdown.setVisibility(View.GONE);
		live_layout_commentcontrol_publish.setVisibility(View.VISIBLE);
		live_layout_commentcontrol_publish_hint.setVisibility(View.GONE);
		live_layout_commentcontrol_publish_input.setVisibility(View.VISIBLE);
		live_layout_commentcontrol_publish_input.requestFocus();
		SoftInputHelper.showSoftInput(live_layout_commentcontrol_publish_input);
	}
	public void hideCommentControlPublish(){
		 live_activity_body_livepre_countdown.setVisibility(mProgramPreCountdownIsShow ? View.VISIBLE : View.GONE);
		 SoftInputHelper.hideSoftInput(live_layout_commentcontrol_publish_input);
		 live_layout_commentcontrol_publish.setVisibility(View.GONE);
		 live_layout_commentcontrol_publish_hint.setVisibility(View.GONE);
		 live_layout_commentcontrol_publish_input.setVisibility(View.GONE);
	}
	/**
	 * Characters left of the 20-character limit, written by the text watcher and read by
	 * publishComment. It is negative only until the watcher trims the text.
	 */
	private int mLastWords;
	private void initViewCommentInputControl(){
		live_layout_commentcontrol_publish = (RelativeLayout)findViewById(R.id.xyh_programmecomment_commentcontrol_publish);
		live_layout_commentcontrol_publish_hint = (TextView)findViewById(R.id.live_layout_commentcontrol_publish_hint);
		live_layout_commentcontrol_publish_submit = (Button)findViewById(R.id.live_layout_commentcontrol_publish_submit);
		live_layout_commentcontrol_publish_submit.setOnClickListener(this);
		live_layout_commentcontrol_publish_submit.setEnabled(false);
		live_layout_commentcontrol_publish_input = (EditText)findViewById(R.id.live_layout_commentcontrol_publish_input);
	    // Keeps the input within 20 characters. Empty text gives 20, clears the hint and disables
	    // submit. Pasting 23 characters gives -3, so the text is cut to 20. That setText runs this
	    // watcher again, which sets mLastWords to 0 and the hint to 0/20. Back in the outer call,
	    // the hint is written again from the field, which still gives 0/20.
	    live_layout_commentcontrol_publish_input.addTextChangedListener(new TextWatcher() {
			@Override
	        public void onTextChanged(CharSequence sxxx, int startxxx,
	                int beforexxx, int countxxx) {
	            String content = live_layout_commentcontrol_publish_input.getText().toString();
	            // 评论最多20个字
	            mLastWords = 20 - content.length();
	            if(mLastWords == 20){
	            	live_layout_commentcontrol_publish_hint.setText("");
	            	live_layout_commentcontrol_publish_submit.setEnabled(false);
	            }else{
	            	live_layout_commentcontrol_publish_submit.setEnabled(true);
	                if(mLastWords < 0){
	                	live_layout_commentcontrol_publish_input.setText(content.substring(0, 20));
	                	live_layout_commentcontrol_publish_input.setSelection(20);
	                }
	                live_layout_commentcontrol_publish_hint.setText(mLastWords + "/" + 20);
	            }
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }
	        @Override
	        public void afterTextChanged(Editable s) {
	        }
	    });
	    // The send key publishes only non-blank text but always consumes the action, so the send
	    // key does not fall through to default handling.
	    live_layout_commentcontrol_publish_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				//软键盘send:4
				boolean eaten = false;
	            switch (actionId) {
		            case EditorInfo.IME_ACTION_SEND:
		            	String content = live_layout_commentcontrol_publish_input.getText().toString();
		            	if(StringUtil.isNullOrWhiteSpace(content)==false){
		            		publishComment();
		            	}
		            	eaten = true;
		                break;
	            }
	            return eaten;
			}
		});
	    // Starts with the editor hidden; this needs the countdown view that initViewActivity
	    // finds.
	    hideCommentControlPublish();
	}

	/**
	 * Empty text shows a dialog. Non-blank text within the limit goes to sendComment; on success
	 * the input is cleared, the keyboard hidden and, 500 ms later, the comment fragment's control
	 * shown again. Whitespace-only text is neither sent nor reported. The method is synchronized
	 * on the activity, so two callers cannot run it at once.
	 */
	synchronized public boolean publishComment(){
		String content = live_layout_commentcontrol_publish_input.getText().toString();
		if(content.equals("")){
			DialogHelper.showDialog(LiveActivity.this, R.string.dialog_message_valid_comment_empty);
			return false;
		}
		if(mLastWords >= 0){
    		if(StringUtil.isNullOrWhiteSpace(content)==false){
		    	live_layout_commentcontrol_publish_submit.setEnabled(true);
		    	if(sendComment(content)){
					live_layout_commentcontrol_publish_input.setText("");//清空输入框
					SoftInputHelper.hideSoftInput(live_layout_commentcontrol_publish_input);//隐藏软键盘
					mHandler.postDelayed(new Runnable() {
		            	@Override
		            	public void run() {
		            		mLiveCommentFragment.showCommentControlIgnition();
		            	}
		            }, 500);
				}else{
					live_layout_commentcontrol_publish_submit.setEnabled(true);
					return false;
				}
    		}
		}else{
			DialogHelper.showDialog(LiveActivity.this, R.string.dialog_message_valid_comment_invalid);
		}
		return false;
	}
	
	private boolean mProgramPreCountdownIsShow;//预告显示
	
	/**
	 * Callable from any thread: each of these only posts a what-code to mHandler, which does the
	 * view work on the main thread.
	 */
	public void sendUpdateUserStamina(int new_stamina) {
		mHandler.sendMessage(mHandler.obtainMessage(WHAT_UPDATE_STAMINA, new_stamina, 0));
	}
	public void sendShowStaminaLessThanCurrentTask() {
		mHandler.sendMessage(mHandler.obtainMessage(WHAT_ALERTS_STAMINA));
	}
	public void sendLayoutHideRanks() {
		mHandler.sendMessage(mHandler.obtainMessage(WHAT_HIDE_RANKS));
	}
	
    private static final int WHAT_UPDATE_TIMESPAN = 0x9000;
    private static final int WHAT_UPDATE_PROGRAMMEPRE_CONTDOWN = 0x3E8;
    private static final int WHAT_ALERTS_STAMINA = 0x9902;
    private static final int WHAT_HIDE_STORE = 0x9903;
    private static final int WHAT_HIDE_RANKS = 0x9904;
	
    public static final int MSG_TESTING = 0xffffffff;
    public static final int WHAT_COMMENT_LIST = 0x1010;
    public static final int WHAT_SHOW_UPDATE_LIVEINFO = 0x1102;
    public static final int WHAT_SHOW_FLOWERRANKING = 0x1101;
    public static final int WHAT_SHOW_FLOWER_ANIM = 0x1103;
    public static final int WHAT_HIDE_FLOWER_ANIM = 0x1104;
    public static final int WHAT_SHOW_FLOWER_ANIM_LIST = 0x1105;
    public static final int WHAT_SHOW_FLOWER_ANIM_CHECK = 0x1106;
    /**
     * True while a flower notice is on screen; only mHandler's flower cases read and write it.
     */
    private Boolean mFlowerNotifyShowing = false; 
    public static final int WHAT_HIDE_FLOWER_ANIM_DALY = 0x1107;
    public static final int WHAT_PERSON_MESSAGE_RESPONSE = 0x111123;
    public static final int WHAT_PULL_PERSON_MESSAGE_RESPONSE = 0x111124;
    private static final int WHAT_UPDATE_STAMINA = 0x9901;
    private static final int WHAT_SHOWHIDE_VIDEO_PROGRESS = 0x111122;
    private static final int WHAT_UPDATE_DURATION_RTMP_STEARM = 0x9009;
    private static final int WHAT_NETWORK_NOOK = 0x11111;
    private static final int WHAT_UPDATE_AREA_INTERACT = 0x9999;
	private static final int WHAT_SHOW_DEBUG_TAOST = 0x1;
	private static final int WHAT_VIDEO_SIZE_CHANGED = 0x9528;
	private static final int WHAT_UPDATE_DEBUGINF = 0x1111;
	   // msg 
	public static final int MSG_REQUEST		= 301;
	public static final int MSG_RESPONSE	= 301;
    
	/**
	 * Channel events that the web-socket listener posts to mWsHandler; they are only logged there.
	 */
	public static final int ON_CHANNEL_OPENED		= 302;
	public static final int ON_CHANNEL_CLOSED 		= 303;
	public static final int ON_CHANNEL_RECONNECTING = 304;
    private RankingAdapter mFlowersAdapter; //观众排名适配器
    private ListView live_layout_flowerranking_list;
    private FrameLayout live_layout_flowerranking_colorful;
    private LinearLayout live_layout_flowerranking;
	private ProgressBar live_layout_flowerranking_progressbar;
    ProgrammeToLivePreInfo mProgrammeToLivePreInfo;
    private ProgressDialog mProgressDialog;
    /**
     * Room configuration from the socket service; null until the first WHAT_SHOW_UPDATE_LIVEINFO.
     */
    private XyhPbCs.SvrLiveInfo mSvrLiveInfo;
    
    /**
     * FIFO of flower notices waiting to be shown; only mHandler, on the main thread, offers to it
     * and polls from it.
     */
    private Queue<XyhPbComm.pb_flower_notify_data> mQueueFlowerNotify = new LinkedList<XyhPbComm.pb_flower_notify_data>();
    /**
     * The flower panel is enabled only when both the target list and the number list are
     * non-empty. The progress bar's maximum and label become the flower target, and the readme
     * shows the cost per flower. Both choice buttons default to the last entry of their list.
     * Otherwise the switch gets the disabled background and is turned off.
     */
    private void updateSocketLiveInfo(XyhPbCs.SvrLiveInfo svrLiveInfo) {
		mSvrLiveInfo = svrLiveInfo;
		if(svrLiveInfo.getGiveFlowerNumListCount()>0 &&
				svrLiveInfo.getGiveFlowerListCount()>0){
			live_layout_footer_flowerswitch.setEnabled(true);
			live_layout_flowerranking_flowers__progressbar.setMax(svrLiveInfo.getFlowerTargetNum());
			live_layout_flowerranking_flowers__progressmax.setText(""+svrLiveInfo.getFlowerTargetNum());
			TextViewUtil.setText(live_layout_footer_flowerlayout_readme,StringFormat.format(
					LiveActivity.this,R.string.format_footer_flowerlayout_readme,svrLiveInfo.getFlowerCostCoins()));
			mObjectAdapter.clear();
			mObjectAdapter.addAll(svrLiveInfo.getGiveFlowerListList());
			mObjectAdapter.notifyDataSetChanged();
			live_layout_footer_flowerlayout_object.setText(""+mObjectAdapter.getItem(mObjectAdapter.getCount()-1));
			mNumbertAdapter.clear();
			mNumbertAdapter.addAll(svrLiveInfo.getGiveFlowerNumListList());
			mNumbertAdapter.notifyDataSetChanged();
			live_layout_footer_flowerlayout_number.setText(""+String.valueOf(mNumbertAdapter.getItem(mNumbertAdapter.getCount()-1)));
		}else{
			live_layout_footer_flowerswitch.setBackgroundResource(R.drawable.liveroom_bottombar_btn_flower_disable);
			live_layout_footer_flowerswitch.setEnabled(false);
		}
	}
    private void initRankFlowersView() {
		live_layout_flowerranking = (LinearLayout)findViewById(R.id.live_layout_flowerranking);
		live_layout_flowerranking.setVisibility(View.GONE);
		live_layout_flowerranking_noranktext = (TextView)findViewById(R.id.live_layout_flowerranking_noranktext);
		live_layout_flowerranking_list = (ListView) findViewById(R.id.live_layout_flowerranking_list);
		mFlowersAdapter = new RankingAdapter(this, R.layout.live_listitem_ranking,true);
		
		live_layout_flowerranking_list.setAdapter(mFlowersAdapter);
		
		live_layout_flowerranking_progressbar = (ProgressBar)findViewById(R.id.live_layout_flowerranking_progressbar);
		
		live_layout_flowerranking_colorful = (FrameLayout) findViewById(R.id.live_layout_flowerranking_colorful);
	}
    /**
     * Shows the ranking frame with its spinner and asks for the flower ranking on a new thread.
     * The reply, posted as WHAT_SHOW_FLOWERRANKING, hides the spinner in showFlowerRanking. The
     * fragment's double-click handling is paused while the frame is open.
     */
    private void showFlowerRankingFrame(){
    	live_layout_flowerranking.setVisibility(View.VISIBLE);
    	live_layout_flowerranking_progressbar.setVisibility(View.VISIBLE);
    	live_layout_flowerranking.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, 
    			R.anim.live_activity_footer_flowerframe_show));
    	new Thread(){
    		@Override
	        public void run(){
				try {
					 MelviriaSocketService.reqFlowerRank(GlobalCurrentData.getProgrammeId(),LiveCurrentHelper.getCurrentLiveId());
				} catch (Exception e) {
					Logggz.printStackTrace(e);
				}
	       }
        }.start();
    	mLiveInteractFragment.tempHideDoubleClick(true);
    }
    /**
     * Clears the ranking rows, so the next opening starts empty until the new reply arrives. It
     * also closes both choice lists and restores the fragment's double-click handling.
     */
    private void hideFlowerRankingFrame(){
    	live_layout_flowerranking.setVisibility(View.GONE);
    	live_layout_flowerranking.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this,
    			R.anim.live_activity_footer_flowerframe_hide));
		mFlowersAdapter.getItemList().clear();
		mFlowersAdapter.notifyDataSetChanged();
		hideFlowerSelectListView();
		mLiveInteractFragment.tempHideDoubleClick(false);
    }
	private void hideFlowerSelectListView() {
		live_layout_footer_flowerlayout_object.setChecked(false);
		live_layout_footer_flowerlayout_number.setChecked(false);
		live_layout_footerselect_list_object.setVisibility(View.INVISIBLE);
		live_layout_footerselect_list_number.setVisibility(View.INVISIBLE);
	}
	/**
	 * Sizes the list to its rows and the anchor's width, then places it right above the anchor,
	 * using the anchor's screen position as margins. An anchor at x 40, y 900 with a 300-pixel
	 * list gives a left margin of 40 and a top margin of 600. The height read is the list's
	 * current laid-out height.
	 */
	private void showListOnView(View anchor, ListView listview){
		// 将下拉列表显示在锚点控件的正上方
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		ScrollListUtility.setListViewHeightAndWidthBasedOnChildren(listview, anchor.getWidth());
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listview.getLayoutParams();
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y - listview.getHeight();
		listview.setVisibility(View.VISIBLE);
	}
  
	FlowerObjectAcapter mFlowerObjectAcapter;
	/**
	 * The progress bar shows the total flowers given, capped at the target: gifts of 40, 30 and 50
	 * sum to 120, and with a target of 100 the bar shows 100. An empty give list sets the bar to 0
	 * and keeps the adapter's previous items. A non-empty ranking list replaces all rows; an empty
	 * one shows the no-rank text and hides the list and the colorful frame.
	 */
	private void showFlowerRanking(XyhPbCs.RspFlowerRank rspFlowerRank) {
		List<XyhPbComm.pbFlowerInfo> lstFlowerGive = rspFlowerRank.getFlowerGiveInfoList();
		int currFlowerNumber = 0;
		if (lstFlowerGive != null && lstFlowerGive.size() > 0) {
			for (int i = 0; i < lstFlowerGive.size(); i++) {
				currFlowerNumber += lstFlowerGive.get(i).getFlowerValue();
			}
			mFlowerObjectAcapter.setItemList(lstFlowerGive);
			mFlowerObjectAcapter.notifyDataSetChanged();
		}
		if (currFlowerNumber > live_layout_flowerranking_flowers__progressbar.getMax()) {
			currFlowerNumber = live_layout_flowerranking_flowers__progressbar.getMax();
		}
		live_layout_flowerranking_flowers__progressbar.setProgress(currFlowerNumber);

		List<XyhPbComm.pbFlowerInfo> lstFlowerRank = rspFlowerRank.getFlowerInfosList();
		
		live_layout_flowerranking_progressbar.setVisibility(View.GONE);
		if(lstFlowerRank != null && lstFlowerRank.size() > 0){
			live_layout_flowerranking_list.setVisibility(View.VISIBLE);
			live_layout_flowerranking_noranktext.setVisibility(View.GONE);
			mFlowersAdapter.getItemList().clear();
			for (int i = 0; i < lstFlowerRank.size(); i++) {
				XyhPbComm.pbFlowerInfo flowerInfo = lstFlowerRank.get(i);
				mFlowersAdapter.getItemList().add(new Ranking(
						flowerInfo.getRankId(),
						flowerInfo.getFlowerValue(),
						flowerInfo.getHeadImageUrl(), 
						flowerInfo.getNick(),
						flowerInfo.getIsMale()));
			}
			
			mFlowersAdapter.notifyDataSetChanged();
		}
		else{
			live_layout_flowerranking_noranktext.setVisibility(View.VISIBLE);
			live_layout_flowerranking_colorful.setVisibility(View.GONE);
			live_layout_flowerranking_list.setVisibility(View.GONE);
		}
	}
    
	RelativeLayout live_activity_footer_tipslayout;
	Button live_activity_footer_tipslayout_recharge;
	TextView live_activity_footer_tipslayout_text;
    /**
     * Fetches the programme preview over HTTP in the background. Its own mProgressDialog field
     * hides the activity's field of the same name, so this task's dialog is separate from the one
     * the sign reply dismisses. On success the parsed info is stored and the preview is shown for
     * the first time; exceptions while parsing go to ToastShow.
     */
    private class LoadProgrammeToLivePreInfoAsyncTask extends AsyncTask<String, Integer, String> {
        private ProgressDialog mProgressDialog;
        @Override
        protected void onPreExecute() {
    		super.onPreExecute();
        	mProgressDialog = DialogHelper.showProgress(LiveActivity.this);
        }
		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getProgrammeToLivePreInfo(LiveActivity.this, GlobalCurrentData.getProgrammeId());
		}
		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			super.onPostExecute(result);
			try {
            	JsonResult jsonResult = new JsonResult(result);
            	if(jsonResult.isSuccess(LiveActivity.this)){
            		mProgrammeToLivePreInfo = JsonToItemHelper.fromJson(jsonResult.getItemJson(), ProgrammeToLivePreInfo.class);
            		initShowProgrammePre(true);
            	}
            } catch (Exception e) {
            	ToastShow.printStackTrace(LiveActivity.this, e);
            }
        }
    }
    
	/**
	 * Does nothing once the programme has started or before the preview info has loaded. With a
	 * positive countdown, the first call sets the mask, shows the countdown, hands the preview to
	 * the fragment and loads its cover image, and every call rewrites the countdown text; tick0
	 * makes the repeat calls about once a second. With a countdown of 0 or less, the programme is
	 * marked started globally and the mask, countdown and fragment preview are hidden, which stops
	 * later calls at the first check.
	 */
	private void initShowProgrammePre(boolean isfirst){
		if(GlobalCurrentData.isProgrammeStart()==false&&mProgrammeToLivePreInfo!=null){
			if(mProgrammeToLivePreInfo.getCountdown() > 0){//显示倒计时
				if(isfirst){
					updateSetProgrammePreVideoMask();
					mProgramPreCountdownIsShow = true;
					live_activity_body_livepre_countdown.setVisibility(View.VISIBLE);
					live_activity_body_livepre_countdown.setText(DateTimeFormat.formatLefttimeSimpleToList(
							this, mProgrammeToLivePreInfo.getCountdown()));
					mLiveInteractFragment.showPragrammePre(mProgrammeToLivePreInfo);
					if(StringUtil.isNullOrWhiteSpace(mProgrammeToLivePreInfo.getImgurl())==false){
						live_activity_player_nostartbg.loadUrl(mProgrammeToLivePreInfo.getImgurl(),
								ImageLoaderOptionsHelper.getOptionsLiveGoodsDisplay());
					}
				}
				live_activity_body_livepre_countdown.setText(DateTimeFormat.formatLefttimeSimpleToList(
						this, mProgrammeToLivePreInfo.getCountdown()));
			}else{
				GlobalCurrentData.setProgrammeStart(true);
				live_activity_player_nostartbg.setVisibility(View.GONE);
				mProgramPreCountdownIsShow = false;
				live_activity_body_livepre_countdown.setVisibility(View.GONE);
				mLiveInteractFragment.hidePragrammePre();
			}
		}
	}
	public void showViewGoods(XyhPbCs.SvrGoodsPublish svrGoodsPublish) {
		Logggz.e("SvrGoodsPublish", "LiveActivity.showViewGoods(SvrGoodsPublish svrGoodsPublish)");
		// Skipped if the options fragment has not been created.
		if(mLiveInteractFragment != null){
			mLiveInteractFragment.handlerShowViewGoods(svrGoodsPublish);
		}
	}
    
	/**
	 * While the programme has not started, the mask stays up only when the player is not playing,
	 * and then the spinner beneath it is hidden.
	 */
	public void updateSetProgrammePreVideoMask(){
		if(GlobalCurrentData.isProgrammeStart()){
			live_activity_player_nostartbg.setVisibility(View.GONE);
		}else{
			if(mNvideoPlayer.isPlaying()){
				live_activity_player_nostartbg.setVisibility(View.GONE);
			}else{
				live_activity_player_nostartbg.setVisibility(View.VISIBLE);
				live_activity_live_video_progressbar.setVisibility(View.GONE);
			}
		}
	}
	
	//---------------------------------------视图相关end-------------------------------------------------//
	
	
	//--------------------------------------弹幕相关start-------------------------------------------------//
	
    ArrayAdapter<String> mObjectAdapter;
    ArrayAdapter<Integer> mNumbertAdapter;
    
    ListView live_layout_footerselect_list_object;
    ListView live_layout_footerselect_list_number;
    
	/**
	 * Returns the socket service's answer, or false after logging if the call throws.
	 */
	public boolean sendComment(String content) {
		boolean result = false;
		try {
			result = MelviriaSocketService.reqSendComment(GlobalCurrentData.getProgrammeId(), content);
		} catch (Exception e) {
			Logggz.printStackTrace(e);
			ToastShow.showDebug(this, "send comment error");
		}
		return result;
	}
	public LiveNvideoPlayer getNvideoPlayer(){
		return mNvideoPlayer;
	}
	
	public boolean socketCommentIsEmpty(){
		return mLiveCommentFragment.getCommentListSize()==0;
	}
	/**
	 * Loads the chat messages into the barrage and starts its animation.
	 */
	public void socketCommentShowPlay(List<XyhPbComm.ChatMessage> lstChatMessages){
		live_layout_barrageview.updateComments(lstChatMessages);
		live_layout_barrageview.playCommentAnim();
	}

	/**
	 * Generic post for other classes; mHandler handles it on the main thread. obj must match the
	 * cast in that what-code's case, such as a list of pb_flower_notify_data for
	 * WHAT_SHOW_FLOWER_ANIM_LIST.
	 */
	public void sendHandlerMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logggz.d(tag,"onActivityResult(requestCode:"+requestCode+",resultCode:"+resultCode+",intent:"+intent+"),mIdx:"+mIdx);
        // Only RESULT_OK is acted on. Code 12134 has no break, so after closing the store and
        // playing the charge sound it continues into 4352's reconnect and re-enter. 4352 on its
        // own does only those two steps.
        if (Activity.RESULT_OK == resultCode) {
	        switch(requestCode) {    
	        	case 12134://充值成功
	        		layoutHideStorePubic();
	        		LiveSoundsFactory.play(R.raw.live15_charge_success);
	        	case 4352://登录成功
	        		startWebSocket();
			        MelviriaSocketService.reqEnterLive(this);
	            break;    
	            default:
	            break;
	        }
        }

	}
	//--------------------------------------弹幕相关end-------------------------------------------------//
	
	
	private void share(ProgrammeItem item, String title) {		
		// Sharing goes ahead only when UserCommon reports a login; request code 1793 is passed to
		// that check.
		if (UserCommon.isLoggedForword(this, 1793)) {
			new ShareHelper().shareProgramme(this, item, title);
		}	
	}

	//面板1
	private void switchShowOptions(){
		// Options page: unchecks the footer switch without a click, hides the comment button and
		// shows the normal footer, each with its animation.
		live_layout_footer_switch.setChecked(false);
		live_layout_footer_comment.setVisibility(View.GONE);
		live_layout_footer_comment.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.live_activity_footer_commentlayout_hide));
		
		live_layout_live_footer_normal.setVisibility(View.VISIBLE);
		live_layout_live_footer_normal.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.live_activity_footer_optionslayout_show));
	}
	//面板2
	private void switchShowComment(){
		// Comment page: the reverse of switchShowOptions, checking the footer switch.
		live_layout_footer_switch.setChecked(true);
		live_layout_live_footer_normal.setVisibility(View.GONE);
		live_layout_live_footer_normal.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.live_activity_footer_optionslayout_hide));
		live_layout_footer_comment.setVisibility(View.VISIBLE);
		live_layout_footer_comment.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.live_activity_footer_commentlayout_show));
	}
	//------------------------------------消息机制start------------------------------------------//

	private UdpNdpHelper.OnReceiveListener mUdpNdpHelper_OnReceiveListener = new UdpNdpHelper.OnReceiveListener() {
		@Override
		public void onReceive(NetworkTimeProtocolItem ntpitem) {
			// A clock-sync delay beyond one second in either direction raises the network warning:
			// a D of -1500 warns, a D of 800 does not.
			if(Math.abs(ntpitem.getD()) > 1000){
				mHandler.sendMessage(mHandler.obtainMessage(WHAT_NETWORK_NOOK));
			}
		}
	    };
	private MelviRiaSocketUdp.OnReceiveListener mMelviRiaSocketUdp_OnReceiveListener = new MelviRiaSocketUdp.OnReceiveListener() {
		@Override
		public void onReceive(PacketItemUdp item) {
			// A statistics reply for the room now open shows a debug toast and restarts playback
			// directly on the listener's thread. Replies for other rooms are ignored, and bodies
			// that fail to parse are logged.
			try {
				XyhPbCs.RspUdpLiveStatistics rspUdpLiveStatistics = XyhPbCs.RspUdpLiveStatistics.parseFrom(item.getBody());
				if(LiveCurrentHelper.getCurrentLiveId() == rspUdpLiveStatistics.getLiveId()){
					mHandler.sendMessage(mHandler.obtainMessage(WHAT_SHOW_DEBUG_TAOST, "\u7459\u55db\ue576\u5be4\u60f0\u7e5c\u6748\u51a8\u3047\u951b\u5c7e\ue11c\u9366\u3129\u5678\u93c2\u677f\u59de\u675e\ufffd..."));
					Logggz.e(tag,"\u7459\u55db\ue576\u5be4\u60f0\u7e5c\u6748\u51a8\u3047\u951b\u5c7e\ue11c\u9366\u3129\u5678\u93c2\u677f\u59de\u675e\ufffd...\u93c0\u8dfa\u57cc\u7459\u55db\ue576\u5be4\u60f0\u7e5cUDP\u9365\u70b2\ue632\u951b\u5c84\u6e36\u7455\u4f80\u5678\u93c2\u677f\u59de\u675e\u501f\ue74b\u68f0\u621c\u7c21\u951b\ufffd"+GlobalApplication.getGson().toJson(rspUdpLiveStatistics));
					mNvideoPlayer.startPlayback();
				}
			} catch (InvalidProtocolBufferException ex) {
				Logggz.printStackTrace(ex);
			}
		}
	};
	/**
	 * Declared after its listener, so the listener field is already set when Java runs this
	 * initializer.
	 */
	private MelviRiaSocketUdp mMelviRiaSocketUdp = new MelviRiaSocketUdp(mMelviRiaSocketUdp_OnReceiveListener);
	private boolean mIsShowingRanking = false;
	  /**
	   * Starts at 0, so the first confirm tap is more than a second after it and begins a new
	   * burst.
	   */
	  private long lastClickTime = 0;
	  
	  /**
	   * Taps counted in the current single-flower burst; the send timer reads it on its own
	   * thread.
	   */
	  private int totalClick = 0;
	  
	  private boolean isClickToo = false;
	  
	  /**
	   * Timer of the latest confirm tap, kept so that a quick following tap can cancel its pending
	   * send and rank refresh.
	   */
	  Timer timer = null;
	  
	//---------------------------------------服务监听及收发消息start-------------------------------------------------//

	public void sendMessage(final WsReqBase req) {
		// Serializes the request with the application's Gson and sends it over mWsClient on the
		// executor, so callers on the main thread do not block on the socket. Failures are logged.
		final Runnable mRunnableSendToService = new Runnable() {
			@Override
			public void run() {
				try {
					String msg = GlobalApplication.getGson().toJson(req);
					Logggz.d(WSTAG, "sendMessage(final WsReqBase req):"+msg);
					mWsClient.sendText(msg);
				} catch (Exception ex) {
					Logggz.printStackTrace(ex);
				}
			}
		};
		mExecutorService.submit(mRunnableSendToService);
	}
	
	
	//--------------------------------------------常用ws用法start----------------------------------------------//
	private MelviriaWebSocketHelper mWsClient = new MelviriaWebSocketHelper();
	/**
	 * Turns socket callbacks, which may come from any thread, into mWsHandler messages, so replies
	 * are handled on the main thread in the order they were posted.
	 */
	private OnClientListener mWsOnClientListener = new OnClientListener() {
		@Override
		public void onClientMessage(WsRspBase rsp) {
			mWsHandler.sendMessage(mWsHandler.obtainMessage(MSG_RESPONSE, rsp));
		}
		@Override
		public void onChannelOpened() {
			mWsHandler.sendEmptyMessage(ON_CHANNEL_OPENED);
		}
		@Override
		public void onChannelReConnecting() {
			mWsHandler.sendEmptyMessage(ON_CHANNEL_RECONNECTING);
		}
		@Override
		public void onChannelClosed() {
			mWsHandler.sendEmptyMessage(ON_CHANNEL_CLOSED);
		}			
	};
	/**
	 * Main-thread handler for socket traffic. MSG_RESPONSE carries a WsRspBase for
	 * recvResponseMessage, and the channel events are only logged. An exception that escapes while
	 * handling a message ends the room through exit.
	 */
	private Handler mWsHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg){
    		try{
				switch(msg.what){ 
				case MSG_RESPONSE:	
					WsRspBase rsp = (WsRspBase) msg.obj;
					Logggz.w(WSTAG, "mWsHandler.handleMessage()Activity\u6d93\ue15f\u6579\u9352\u765dervice\u5a11\u581f\u4f05:"+rsp.getJson()+"),mIdx:"+mIdx);
					recvResponseMessage(rsp);
					break;
				case ON_CHANNEL_OPENED:
					Logggz.w(WSTAG, "mWsHandler.handleMessage()ON_CHANNEL_OPENED"+"),mIdx:"+mIdx);
					break;
				case ON_CHANNEL_RECONNECTING:
					Logggz.w(WSTAG, "mWsHandler.handleMessage()ON_CHANNEL_RECONNECTING"+"),mIdx:"+mIdx);
					break;
				case ON_CHANNEL_CLOSED:
					Logggz.w(WSTAG, "mWsHandler.handleMessage()ON_CHANNEL_CLOSED"+"),mIdx:"+mIdx);
					break;
				default:
					Logggz.e(WSTAG, "mWsHandler.handleMessage()Activity\u6d93\ue15f\u6579\u9352\u7248\u6e6d\u6fb6\u52ed\u608a\u9428\u51f7ervice\u5a11\u581f\u4f05:"+msg.obj+"),mIdx:"+mIdx);
					super.handleMessage(msg);
				}
			}catch (Exception ex) {
				Logggz.printStackTrace(ex);
				exit();
			}
    	}
	};

	/** Takes the messages of the socket service (MessengerService) into mWsHandler. */
	public final Messenger mMessenger = new Messenger(mWsHandler);

	/**
	 * On connection, registers with the service by sending MSG_REGISTER_CLIENT with mMessenger as
	 * replyTo, so the service can message mWsHandler. A disconnect is only logged.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				Message msg = Message.obtain(null, MessengerService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				new Messenger(service).send(msg);
			} catch (RemoteException ex) {
				Logggz.printStackTrace(ex);
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logggz.w(WSTAG, "onServiceDisconnected(" + name + ")");
		}
	};

	/** Binds the socket service and registers mMessenger with it, so its messages reach this room. */
	public void doBindService() {
		bindService(new Intent(this, MessengerService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Asks the helper to connect. Besides start-up and the reconnect paths, tick0 calls this about
	 * once a second.
	 */
	public void startWebSocket(){
		Logggz.d(WSTAG, "startWebSocket()" );
		mWsClient.connect(this);
	}
	
	void stopWebSocket(){
		Logggz.d(WSTAG, "stopWebSocket()" );
		// Destroys the helper's connection; called from onPause and stopLiveActivity.
		mWsClient.destroy();
	}
	//--------------------------------------------常用ws用法end----------------------------------------------//
	
	@Override
	public void onShake() {

		// Acts only once the gift box is showing, since anim_shake is created when showShake's gif
		// ends. It hooks the wobble's next repeat: the wobble is cancelled and the lid and bottom
		// open. When the lid's animation ends, the result view and spinning background appear, and
		// the countdown, tip and box are hidden.
		if (anim_shake != null){
			anim_shake.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					anim_shake.cancel();
					Animation anim = AnimationUtils.loadAnimation(LiveActivity.this, R.anim.shake_present_open);
					anim.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {

							rl_shake_result.setVisibility(View.VISIBLE);
							tv_time_count.setVisibility(View.GONE);
							gf_tip.setVisibility(View.GONE);
							tv_tips.setVisibility(View.GONE);
							rl_present.setVisibility(View.GONE);
							iv_shake_bg.setVisibility(View.VISIBLE);
							
							iv_shake_bg.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.roate_live_anim));
						}
					});
					iv_present_top.startAnimation(anim);
					
					Animation anim_bottom = AnimationUtils.loadAnimation(LiveActivity.this, R.anim.shake_present_bottom_open);
					
					iv_present_bottom.startAnimation(anim_bottom);
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}
	
	}

	/**
	 * Seconds left in the shake countdown, decremented by showShake's Timer thread.
	 */
	private int count_down = 10;
	/**
	 * Position of the chosen gift target; it starts at 2, so round_text_anim3 plays until another
	 * target is picked.
	 */
	private int currentTarget = 2;
	/**
	 * Number of flowers chosen; it starts at 1, so burst counting is on until a different number
	 * is picked.
	 */
	private int currentFlower = 1;
	
	// 返回源 点击一次显示一次动画结束
		public void setBackHeadButton2Head() {
			// Head state: plays the close animation, shows the ranking number and loads the user's
			// avatar. Needs mUserItem and the ranking view to be set.
			live_activity_footer_button_headback.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.live_btn_recharge_close));
			live_activity_live_ranking.setVisibility(View.VISIBLE);
			live_activity_footer_button_headback.loadUrl(mUserItem.getHead048dp(),
	    			ImageLoaderOptionsHelper.getOptionsHead048dp(mUserItem.isMale()));
		}
		private void setBackHeadButton2Back() {
			// Back state: hides the ranking number, shows the back icon and unchecks the recharge
			// box directly. setChecked performs no click, so storeButtonClick is not called.
			live_activity_footer_button_headback.startAnimation(AnimationUtils.loadAnimation(LiveActivity.this, R.anim.live_btn_recharge_start));
			live_activity_live_ranking.setVisibility(View.INVISIBLE);
			live_activity_footer_button_headback.setImageResource(R.drawable.live_btn_headback_back);
			if(live_activity_footer_button_recharge.isChecked()){
				live_activity_footer_button_recharge.setChecked(false);	
			}
		}
}
