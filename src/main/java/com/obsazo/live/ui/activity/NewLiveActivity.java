/*
 * Runs a live-room screen: it plays the stream URL from the launching intent in a VideoView, shows
 * a flower-gift picker and a queued flower animation, and reacts to live-room messages. Playback
 * starts only after initAudioService binds the audio service; the bind result and the player's
 * state callbacks from MyVideoEventHandler are posted to mHandler, whose VideoPlayerHandler calls
 * back into the activity. Room messages arrive on mSocketHandler: room info fills the gift grid,
 * and flower notices go into mFlower_list. A FlowerThread wakes every two seconds so the UI thread
 * can consume at most one queued entry per tick. UpdateStaminaAsyncTask refreshes the stamina
 * shown in the gift dialog, and onDestroy clears the flower loop's run flag and gives up audio
 * focus.
 */
package com.obsazo.live.ui.activity;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.MelviriaSocketService;
import com.obsazo.android.R;
import com.obsazo.live.websocket.MelviriaWebSocketHelper;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.DialogFlowerAdapter;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.ParticleView;
import com.obsazo.widget.PercentageLayout;
import com.ixsatro.vplayerlib.VideoView;
import com.ixsatro.vplayerlib.audio.AudioServiceController;
import com.ixsatro.vplayerlib.interfaces.IVideoViewEventHandler;
import com.ixsatro.vplayerlib.vlcutil.WeakHandler;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.ToastShow;

import org.videolan.libvlc.LibVlcUtil;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;

public class NewLiveActivity extends Activity implements View.OnClickListener,View.OnTouchListener{

    public static final int PLAYMODE_FILE = 1;
    public static final int PLAYMODE_STREAM = 2;
    private int mCurrentSize = 0;
    /**
     * WebSocket client used only through startWebSocket, which connects it with this activity as
     * context, and stopWebSocket, which destroys it.
     */
    private MelviriaWebSocketHelper mWsClient = new MelviriaWebSocketHelper();

    private static final int SURFACE_SIZE = 3;
    VideoView mVideoView;

    private static final int FADE_OUT_INFO = 4;
    private static final int AUDIO_SERVICE_CONNECTION_SUCCESS = 5;
    private static final int AUDIO_SERVICE_CONNECTION_FAILED = 6;
    private static final int SHOW_CONTROLS = 7;
    private static final int HIDE_CONTROLS = 8;
    private static final int VLC_RUN_AUDIO_SERVICE = 60;
    private static final int VLC_EVENT_BUFFERING = 25;
    private static final int SHOW_PROGRESS = 2;
    private static final int FADE_OUT_INFO_LEFT = 0x9001;
    private static final int FADE_OUT_INFO_RIGH = 0x9002;

    /**
     * Ids of messages that MyVideoEventHandler posts to mHandler. VideoPlayerHandler treats them
     * as one id space together with SURFACE_SIZE, the AUDIO_SERVICE_CONNECTION_* ids and
     * VLC_RUN_AUDIO_SERVICE, so a new id must not reuse any of these values.
     */
    private static final int VLC_EVENT_PLAYING = 20;
    private static final int VLC_EVENT_PAUSED = 21;
    private static final int VLC_EVENT_STOPED = 22;
    private static final int VLC_EVENT_END = 26;
    private static final int VLC_EVENT_VIDEOERROR = 27;
    private static final int VLC_EVENT_HWERROR = 28;
    private static final int VLC_EVENT_TIME_CHANGED = 24;
    private static final int VLC_EVENT_POSITION_CHANGED = 23;
    private static final int VLC_EVENT_SEEK = 50;
    private int mAudioMax;
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;
    private static final int VLC_EVENT_SYNC_PAUSE = 30;
    private static final int VLC_EVENT_SYNC_PLAY = 31;

    private float mVol;

    private int mResumeTime;
    private String mVideoUrl;
    /**
     * Delay in milliseconds before a player event is delivered. It equals VLC_EVENT_SEEK
     * numerically, but it is passed only as a delay, never as a message id.
     */
    private static final int VLC_EVENT_DELAY = 50;
    private static final int HIDE_CONTROL_BAR = 5000;
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;

    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_ORIGINAL = 6;

    
    /**
     * FIFO of flower notifications: MESSAGE_SHOW_FLOWER appends to the tail and the FlowerThread
     * runnable removes from the head. Both run on the main thread, because mSocketHandler is
     * created there and runOnUiThread posts there, so the list needs no locking while that holds.
     */
    private ArrayList<XyhPbComm.pb_flower_notify_data> mFlower_list = new ArrayList<XyhPbComm.pb_flower_notify_data>();  
	private String live_name; //直播间名称
	ImageView iv_hot;
    private ValueAnimator valueAnimator;
    private ImageView iv_user_pic;
	private int live_id = -1; //直播间ID
    private String mLiveStream = null;//直播间地址

	ImageView iv_mao;

    private LinearLayout ll_hot;

	private int programmeid = -1;

	private ImageView iv_share;

	private GridView mGrid_flower;
	private List<Integer> flowerList = null;
	DialogFlowerAdapter mDialogFlowerAdapter = null;

	private ImageView iv_flower;

	private PercentageLayout mdialog_flower;

	private FlowerThread mFlowerThread = null;

	TextView tv_flower_number; //礼物数量
	TextView tv_flower_sender; //礼物发送者
	TextView tv_flower_recever; //礼物接收者
	ImageView iv_flower1;
	ImageView iv_flower2;
	ImageView iv_flower3;
	ImageView iv_flower4;

	RelativeLayout rl_flower;

	TextView flower_dialog_tv_tips;  //体力值信息tips

	TextView flower_dialog_tv_stamina; //体力值显示

	TextView tv_flower_round_text; //礼物环绕动画上的数量

	/**
	 * Child index of the selected cell in mGrid_flower, read by the tv_confirm click. It starts at
	 * 0, so confirming without tapping a cell sends the count of the first visible cell.
	 */
	private int flowrPosition = 0;

	/**
	 * True from startFloerBig until the final fade-out ends. While it is set, the FlowerThread
	 * runnable leaves the queue untouched, so big flower animations never overlap.
	 */
	private boolean isShowFlowerAnim = false;

	private RecyclingImageView iv_presenter_big;

	/**
	 * Loop condition of FlowerThread, written by onDestroy on the main thread. It is volatile so
	 * the background loop sees the change; the loop then exits after its current two-second sleep.
	 */
	private volatile boolean isFlowerThreadRun = true;  //控制礼物线程退出

	LinearLayout ll_comment;

	private EditText et_send;
	private TextView tv_send;
	private LinearLayout ll_bottom;
	
	private RelativeLayout rl_connect_page;

	int flowerThreadPosition = 0;

    private int currentTarget = 2;

    private int currentFlower = 1;

	/**
	 * Values of msg.what that MyHandler understands. Each case casts msg.obj to a specific XyhPbCs
	 * type, so a sender must pair the id with the matching object or the cast throws
	 * ClassCastException.
	 */
	public static final int MESSAGE_LIVEINFO = 0;
	
	
	/**
	 * Created at the end of onCreate on the main thread, so its messages are handled on the UI
	 * thread. It is null until then.
	 */
	public Handler mSocketHandler;
	
	/**
     * 声明UI handler的消息ID枚举
     */
	
	public static final int MESSAGE_RSP_ENTER_LIVE = MESSAGE_LIVEINFO + 1;
	public static final int MESSAGE_LIVE_SIGN = MESSAGE_LIVEINFO + 2;
	public static final int MESSAGE_SHOW_FLOWER = MESSAGE_LIVEINFO + 3;
	public static final int MESSAGE_REQUEST_FLOWER_RESPONSE = MESSAGE_LIVEINFO + 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_live);

		// Keep the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Touches on the root layout go to onTouch, which adds a comment row on each press.
		findViewById(R.id.activity_live).setOnTouchListener(this);
		
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment); 
		iv_user_pic = (ImageView) findViewById(R.id.iv_user_pic);
		tv_send = (TextView) findViewById(R.id.tv_send);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		findViewById(R.id.iv_flower).setOnClickListener(this);
		// Binds the text and image views that startFloerBig uses, so it must run before any flower
		// notice can be shown.
		initFLower(); //初始化显示的礼物信息

		mdialog_flower = (PercentageLayout) findViewById(R.id.dialog_flower); //送礼物选择dialog

		flower_dialog_tv_stamina = (TextView) findViewById(R.id.tv_have_money);
		// Shows the cached stamina at once; UpdateStaminaAsyncTask, started later in this method,
		// overwrites it with the server value.
		flower_dialog_tv_stamina.setText(""+GlobalCurrentData.getLogin().getStamina()); //获取体力值并显示

		flower_dialog_tv_tips = (TextView) findViewById(R.id.tv_need_flower_tips);
		mGrid_flower = (GridView) findViewById(R.id.grid_flower);

		// flowerList is still null here, so the grid has no server data until MESSAGE_LIVEINFO
		// installs an adapter built from the room's list.
		mDialogFlowerAdapter = new DialogFlowerAdapter(getLayoutInflater(), flowerList, null);
		mGrid_flower.setAdapter(mDialogFlowerAdapter);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		findViewById(R.id.iv_money_dialog_close).setOnClickListener(this);

		mGrid_flower.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Walks the visible child views rather than the adapter and marks only the tapped
				// cell as selected. The stored index is a child index, which tv_confirm passes
				// back to getChildAt.
				for(int x = 0;x<mGrid_flower.getChildCount();x++){
					if(x==position){
						flowrPosition = x;
						mGrid_flower.getChildAt(x).findViewById(R.id.iv_dialog_flower_itme_bg).setSelected(true);
					}else{
						mGrid_flower.getChildAt(x).findViewById(R.id.iv_dialog_flower_itme_bg).setSelected(false);
					}
				}
			}
		});
    	// Launch extras: livestream is the URL later given to loadMedia. programmeid and liveid
    	// default to -1 when absent and are sent with the enter-live and flower requests.
    	mLiveStream = getIntent().getStringExtra("livestream");
    	Log.d("video",mLiveStream);
    	Log.d("newliveactivity","livestream-->"+mLiveStream);
    	ll_hot = (LinearLayout) findViewById(R.id.ll_hot);
        iv_flower = (ImageView) findViewById(R.id.iv_flower); //送花按钮
    	iv_share = (ImageView) findViewById(R.id.iv_share); //分享按钮
    	programmeid = getIntent().getIntExtra("programmeid", -1);
    	live_id = getIntent().getIntExtra("liveid", -1);
    	live_name = getIntent().getStringExtra("livename");
    	tv_name = (TextView) findViewById(R.id.live_name);
    	// Appending an empty string turns a missing livename into the text "null" instead of
    	// passing null to setText.
    	tv_name.setText(live_name+"");
		et_send = (EditText) findViewById(R.id.et_comment);

		et_send.addTextChangedListener(new TextWatcher() { // 输入框监听

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

						// Any edit to the comment field switches the bottom bar into send mode:
						// the avatar and send button are shown, and the share, flower and hot
						// views are hidden. beforeTextChanged fires before every edit, so this
						// repeats, but the result is the same each time.
						iv_user_pic.setVisibility(View.VISIBLE);
						tv_send.setVisibility(View.VISIBLE);
						iv_share.setVisibility(View.GONE);
						iv_flower.setVisibility(View.GONE);
						ll_hot.setVisibility(View.GONE);

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
		ll_bottom.setOnClickListener(new View.OnClickListener() { //点击输入框

					@Override
					public void onClick(View v) {
						Log.d("sockettest","键盘弹出");

					}
				});
		
		// Connecting overlay with two shadow animations. onMediaPlayerPlaying hides it once the
		// stream reports playing.
		rl_connect_page = (RelativeLayout) findViewById(R.id.rl_connect_page);
		//设置动画
		ImageView img = (ImageView) findViewById(R.id.iv_shadom);
		//第一步：加载动画资源
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.new_live_connect_translate);
		//第二步：开始动画
		img.startAnimation(animation);

		ImageView img2 = (ImageView) findViewById(R.id.iv_shadom2);
		//第一步：加载动画资源
		Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.new_live_connect_translate2);
		//第二步：开始动画
		img2.startAnimation(animation2);	
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
    	iv_mao = (ImageView) findViewById(R.id.iv_mao);
		iv_hot = (ImageView) findViewById(R.id.iv_hot);

		//设置surface
        mVideoView = (VideoView) findViewById(R.id.live_video);
        mVideoView.callOnActivityCreated();
        mVideoView.setNetworkCaching(3000);
        mVideoView.setSurfaceSize(400, 800, GlobalApplication.screenWidth, GlobalApplication.screenHeight, 1, 1);
        // Player callbacks go to MyVideoEventHandler, which forwards them to mHandler after a
        // short delay. Hardware acceleration is turned off just after this.
        mVideoView.setVideoEventHandler(new MyVideoEventHandler());
        mVideoView.setHWAcceleration(false);
        int autoRefreshing = 3000;
        mVideoView.setautoRefreshing(autoRefreshing);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        // Particle overlay sized 15 pixels short of the screen in each dimension and added to the
        // ll_surface container.
        ParticleView view = new ParticleView(this, GlobalApplication.screenWidth-15, GlobalApplication.screenHeight-15);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_surface); 
        ll.addView(view);
		
		iv_presenter_big = (RecyclingImageView) findViewById(R.id.iv_presenter_big);

		// Path animation for iv_hot along BezierEvaluator's curve, from (0,0) to (iv_hot's x at
		// this moment, 700), over 2000 ms. REVERSE mode with 100 repeats swings it back and forth,
		// and each update moves the view to the computed point.
		valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(), new PointF(0, 0),new PointF(iv_hot.getX(), 700));
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                iv_hot.setX(pointF.x);
                iv_hot.setY(pointF.y);
            }
        });
        valueAnimator.setTarget(iv_hot);		
		valueAnimator.setRepeatCount(100);
		valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
		
		// 获取体力值
		new UpdateStaminaAsyncTask().execute("");

		mSocketHandler = new MyHandler();
	}


	@Override
	protected void onDestroy() {
		// changeAudioFocus(false) runs before mAudioManager is cleared, because changeAudioFocus
		// skips the abandon call when the manager is null.
		super.onDestroy();
		mVideoView.callOnActivityDestroyed();
		isFlowerThreadRun = false;
		mFlowerThread = null;
		changeAudioFocus(false);
		mAudioManager = null;
	}
	/**
	 * When set, onResume defers binding the audio service by 1000 ms through a
	 * VLC_RUN_AUDIO_SERVICE message. It clears itself, so only the next resume is delayed.
	 */
	private boolean bDelayOnFirstResume = false;
	/**
	 * Makes onVlcEventPlaying pause as soon as playback starts. onResume resets it, so a resumed
	 * screen plays normally.
	 */
	private boolean mPauseOnLoaded = false;

	@Override
	protected void onResume() {

		super.onResume();

		// Sends an enter-live request for live_id on every resume, not only the first.
		MelviriaSocketService.reqEnterLive(live_id,0);
		mPauseOnLoaded = false;
        if(bDelayOnFirstResume){
            bDelayOnFirstResume = false;
            mHandler.sendEmptyMessageDelayed(VLC_RUN_AUDIO_SERVICE,1000);
        }else{
            initAudioService();
        }

	}
	

	/**
	 * Dispatches player and audio-service messages back to the activity. getOwner can return null,
	 * and the message is then dropped.
	 */
	private static class VideoPlayerHandler extends WeakHandler<NewLiveActivity> {
		public VideoPlayerHandler(NewLiveActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			NewLiveActivity activity = getOwner();
			if (activity == null)
				return;
			switch (msg.what) {
			case SURFACE_SIZE:
				activity.changeSurfaceLayout();
				break;
			case AUDIO_SERVICE_CONNECTION_SUCCESS:
				activity.startPlayback();
				break;
			case AUDIO_SERVICE_CONNECTION_FAILED:
				activity.finish();
				break;
			case VLC_EVENT_PLAYING:
				activity.onVlcEventPlaying();
				break;
			case VLC_EVENT_PAUSED:
				activity.onVlcEventPaused();
				break;
			case VLC_EVENT_STOPED:
				activity.onVlcEventStoped();
				break;
			case VLC_EVENT_POSITION_CHANGED:{
				// arg1 carries the position scaled by 1000, so dividing restores it with three
				// decimals: 0.4567 is sent as 456 and read back as 0.456.
				float position = msg.arg1 / 1000.0f;
				activity.onVlcEventPositionChanged(position);
			}break;
			case VLC_EVENT_BUFFERING:{
				int percent = msg.arg1;
				activity.onVlcEventBuffering(percent);
			}break;
			case VLC_EVENT_END:
				activity.onVlcEventEndReached();
				break;
			case VLC_EVENT_SEEK:{
				int arg1 = msg.arg1;
			}break;
			case VLC_RUN_AUDIO_SERVICE:
				activity.initAudioService();
				break;
			default:
				break;
			}
		}
	}


	/**
	 *
	 *   开启播放
	 *
	 */
	public void startPlayback(){

		// Reached only through AUDIO_SERVICE_CONNECTION_SUCCESS, so the stream loads after the
		// audio service is bound. The rate is reset to normal speed, and a positive mResumeTime is
		// sought to.
		mVideoView.loadMedia(mLiveStream);
		mVideoView.setRate(1.0f);
		if(mResumeTime > 0)
		{
			mVideoView.seek(mResumeTime);
		}
	}
	
	/**
	 * Requests or abandons music-stream audio focus and sets the bgm_state parameter to match.
	 * Returns 1 without doing anything before Froyo, otherwise 0.
	 */
	@TargetApi(8)
    private int changeAudioFocus(boolean acquire) {
        if (!LibVlcUtil.isFroyoOrLater()) // NOP if not supported
            return 1;

        // The listener is created once and reused, because abandonAudioFocus must receive the same
        // listener that requestAudioFocus registered.
        if (mAudioFocusListener == null) {
            mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Any loss of focus, even a duckable one, pauses the video. Any gain
                        // resumes it if it is not already playing.
                        if(mVideoView.isPlaying()){
                            mVideoView.pause();
                        }
                        break;
					case AudioManager.AUDIOFOCUS_GAIN:
					case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
					case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
						if(!mVideoView.isPlaying()){
							mVideoView.play();
						}
						break;
					default:
						break;
                    }
                }
            };
        }

        if (mAudioManager != null) {
            if (acquire) {
                mAudioManager.requestAudioFocus(mAudioFocusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                mAudioManager.setParameters("bgm_state=true");
            } else {
                mAudioManager.abandonAudioFocus(mAudioFocusListener);
                mAudioManager.setParameters("bgm_state=false");
            }
        }
        return 0;
    }
	/**
	 * Runs 50 ms after the player reports playing. A pending mPauseOnLoaded pauses at once, and
	 * focus is requested in either case.
	 */
	private void onVlcEventPlaying(){

        if(mPauseOnLoaded){
            mPauseOnLoaded = false;
            mVideoView.pause();
        }
        changeAudioFocus(true);
    }
    private void onVlcEventPaused(){
		
    }
    /**
     * Stopping and reaching the end both release audio focus.
     */
    private void onVlcEventStoped(){
        changeAudioFocus(false);
    }
    private void onVlcEventEndReached(){
        changeAudioFocus(false);
    }
    private void onVlcEventBuffering(int buffing){

    	
    }
    private void onVlcEventPositionChanged(float position){

    }
	/**
	 *
	 *   长连接消息处理
	 *
	 */
    
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Each case casts msg.obj, so the object must match the type that case expects.
			switch (msg.what) { // 根据msg.what决定
			case MESSAGE_RSP_ENTER_LIVE: //直播间信息
			{	
				Log.d("sockettest", "收到进入直播间消息");
				XyhPbCs.RspEnterLive rsp_enter_live = (XyhPbCs.RspEnterLive) msg.obj;
				Log.d("sockettest", "直播间留地址--->"+rsp_enter_live.getLiveinfo().getLiveUrl());
				// The enter-live reply supplies the presenter's avatar, which is shown in
				// iv_presenter_big with the 48dp head image options.
				iv_presenter_big.loadUrl(rsp_enter_live.getPresenterHeadImageUrl(),
	    				ImageLoaderOptionsHelper.getOptionsHead048dp(true));

	    		Log.d("sockettest", "coins-->"+rsp_enter_live.getLiveinfo().getFlowerCoins());
	    		
			}break;
			case MESSAGE_SHOW_FLOWER:{ //收到献花通知，加入队列并启动显示线程
				XyhPbCs.SvrFlowerNotify svr_flower_notify = (XyhPbCs.SvrFlowerNotify) msg.obj;
				// One notice can hold several entries. All are appended in order, so FlowerThread
				// handles them one per tick.
				List<XyhPbComm.pb_flower_notify_data> list = svr_flower_notify.getFlowerNotifyListList();
				for(int x = 0;x<list.size();x++){
					Log.d("flower", "收到献花消息-->"+list.get(x).getShowType()+"--"+list.get(x).getFlowerValue());
				}
				mFlower_list.addAll(list);
				// The thread is created once and reused for every later notice. onDestroy clears
				// the reference and stops its loop.
				if(mFlowerThread == null){
					mFlowerThread = new FlowerThread();
					mFlowerThread.start();
				}
			}break;
			
			
			case MESSAGE_REQUEST_FLOWER_RESPONSE:  //请求献花后返回
			{
				XyhPbCs.RspFlower rsp_flower = (XyhPbCs.RspFlower) msg.obj;
				Log.d("sockettest", "errcode-->"+rsp_flower.getRc().getErrcode()+"--errormsg-->"+rsp_flower.getRc().getErrmsg());
			}break;

			case MESSAGE_LIVEINFO:{
				XyhPbCs.SvrLiveInfo live_info = (XyhPbCs.SvrLiveInfo) msg.obj;
				
				// Room info carries the gift counts offered in the picker. A fresh adapter built
				// from that list is set on the grid, and the tip shows the stamina cost of one
				// flower from getFlowerCostCoins.
				flowerList = live_info.getGiveFlowerNumListList();
				mGrid_flower.setAdapter(new DialogFlowerAdapter(getLayoutInflater(), flowerList, null));
				
				mDialogFlowerAdapter.notifyDataSetChanged();
				flower_dialog_tv_tips.setText("*一朵献花需要"+live_info.getFlowerCostCoins()+"体力值");
			} break;
			}
		}
	}
	
	
	public void startWebSocket(){
		Log.d("videotest","startWebSocket");
		mWsClient.connect(this);
	}
	
	void stopWebSocket(){
		mWsClient.destroy();
	}
	
	
	
	@Override  
	public void onClick(View v) {  
		// iv_close and tv_back both finish the activity. iv_flower and iv_money_dialog_close show
		// and hide the gift picker.
		switch (v.getId()) {
		case R.id.iv_close:{ //关闭界面
			finish();
		}break;
		case  R.id.tv_back:{ //关闭界面
			finish();
		}break;
		case R.id.iv_flower:{ //礼物dialog弹出

			
			mdialog_flower.setVisibility(View.VISIBLE);

			
		}break;
		case R.id.iv_money_dialog_close:{ //送礼物dialog消失
			
			mdialog_flower.setVisibility(View.GONE);
		}break;

		case R.id.tv_confirm:{ //确定赠送礼物
			
			// Reads the count shown in the selected cell and sends it with the programme and room
			// ids. If that cell is not on screen, nothing is sent. Text that is not an integer
			// goes to the NumberFormatException branch, and again nothing is sent.
			View flowerItem = mGrid_flower.getChildAt(flowrPosition);
			if(flowerItem == null){
				break;
			}
			TextView tv_flower= (TextView) flowerItem.findViewById(R.id.tv_dialog_flower_item_number);
			String flower_num = tv_flower.getText().toString();
			Log.d("sockettest","请求献花数量--->"+flower_num+"--programid-->"+programmeid+"--liveid--"+live_id);
			
			try {
				MelviriaSocketService.reqFlower(programmeid, live_id,"", Integer.parseInt(flower_num), 0, 0);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}break;

		default:
			break;
		}
	}

    private TextView tv_name;

	/**
	 * Binds the views used by startFloerBig and gives the three text views a font loaded from the
	 * app's assets.
	 */
	private void initFLower(){
    	Typeface tf = Typeface.createFromAsset(getAssets(), "font/AVENGEANCE MIGHTIEST AVENGER.ttf");
    	tv_flower_number = (TextView) findViewById(R.id.tv_flower_number);
    	tv_flower_sender = (TextView) findViewById(R.id.tv_flower_sender);
    	tv_flower_recever = (TextView) findViewById(R.id.tv_flower_recever);

    	tv_flower_number.setTypeface(tf);
    	tv_flower_sender.setTypeface(tf);
    	tv_flower_recever.setTypeface(tf);
		
    	iv_flower1 = (ImageView) findViewById(R.id.iv1);
    	iv_flower2 = (ImageView) findViewById(R.id.iv2);
    	iv_flower3 = (ImageView) findViewById(R.id.iv3);
    	iv_flower4 = (ImageView) findViewById(R.id.iv4);

    	rl_flower = (RelativeLayout) findViewById(R.id.rl_flower);

    	tv_flower_round_text = (TextView) findViewById(R.id.tv_flower_number_round);
    }

    /**
     * Four image animations start together. When anim4 ends, the count, sender and receiver texts
     * fade in, and the receiver's fade ends by hiding rl_flower and clearing isShowFlowerAnim,
     * which lets FlowerThread take the next entry.
     */
    private void startFloerBig(int flower_num,String sender,String recever){
		isShowFlowerAnim  = true;
    	tv_flower_number.setText(flower_num+"");
    	tv_flower_recever.setText(recever);
    	tv_flower_sender.setText(sender);
    	Animation anim1= AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim1);
    	Animation anim2= AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim2);
    	final Animation anim3= AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim3);
    	Animation anim4= AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim4);

    	anim2.setAnimationListener(new Animation.AnimationListener(){
   	    	 @Override
   			public void onAnimationEnd(Animation arg0) {
   				
   			}
   			@Override
   			public void onAnimationRepeat(Animation arg0) {
   				
   				
   			}
   			@Override
   			public void onAnimationStart(Animation arg0) {
   				iv_flower2.setVisibility(View.VISIBLE);
   				
   			}
   	    });
       	anim3.setAnimationListener(new Animation.AnimationListener(){
       	     @Override
   			public void onAnimationEnd(Animation arg0) {
   				
   			}
   			@Override
   			public void onAnimationRepeat(Animation arg0) {
   				
   				
   			}
   			@Override
   			public void onAnimationStart(Animation arg0) {
   				iv_flower3.setVisibility(View.VISIBLE);
   				
   			}
   	    });
       	anim4.setAnimationListener(new Animation.AnimationListener(){
   	    	 @Override
   			public void onAnimationEnd(Animation arg0) {

				tv_flower_number.setVisibility(View.VISIBLE);
				tv_flower_number.startAnimation(AnimationUtils.loadAnimation(NewLiveActivity.this,  R.anim.alpha_flower_anim1));
				tv_flower_sender.setVisibility(View.VISIBLE); 
				tv_flower_sender.startAnimation(AnimationUtils.loadAnimation(NewLiveActivity.this,  R.anim.alpha_flower_anim2));
				tv_flower_recever.setVisibility(View.VISIBLE);

				Animation anim_end = AnimationUtils.loadAnimation(NewLiveActivity.this,  R.anim.alpha_flower_anim3);

				// isShowFlowerAnim is cleared only here, so the flower queue resumes draining only
				// after this fade-out finishes.
				anim_end.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						rl_flower.setVisibility(View.GONE);
						isShowFlowerAnim  = false;
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}});
				tv_flower_recever.startAnimation(anim_end);
   			}
   			@Override
   			public void onAnimationRepeat(Animation arg0) {
   				
   				
   			}
   			@Override
   			public void onAnimationStart(Animation arg0) {
   				iv_flower4.setVisibility(View.VISIBLE);
   				
   			}
   	    });

		// The container is shown before its children animate, and anim_end hides it again.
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
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Each press anywhere on the root layout appends one inflated comment row to ll_comment.
		// Returning false leaves the touch unconsumed, so it keeps its normal handling.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			View commentItem = getLayoutInflater().inflate(R.layout.new_live_comment_item, null);
			ll_comment.addView(commentItem);
		}
		
		return false;
	}
	
	
	
	 /**
	  * The binding result is handed to mHandler as a message, so startPlayback or finish runs from
	  * the handler rather than inside the binding callback.
	  */
	 private void initAudioService(){
	        AudioServiceController.getInstance().bindAudioService(this, new AudioServiceController.AudioServiceConnectionListener(){

	            @Override
	            public void onConnectionSuccess() {
	                mHandler.sendEmptyMessage(AUDIO_SERVICE_CONNECTION_SUCCESS);
	            }

	            @Override
	            public void onConnectionFailed() {
	                mHandler.sendEmptyMessage(AUDIO_SERVICE_CONNECTION_FAILED);
	            }
	        });
	    }
	    
	 
	 /**
	  * The field initializer runs before onCreate, so mHandler is ready when onResume first uses
	  * it, even though it is declared here.
	  */
	 private final Handler mHandler = new VideoPlayerHandler(this);
	 
	 
	 /**
	  * Applies fixed sizes to the video view's controls when a SURFACE_SIZE message arrives.
	  */
	 @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		private void changeSurfaceLayout() {

			mVideoView.setControlSize(720, 1282, 1038, 1848, 1037, 1845, 100, 100);
		}

	
	/**
	 * Bridges VideoView callbacks to mHandler. State events are coalesced: each removes any
	 * pending message of its kind and re-posts it 50 ms later, so a burst within that window is
	 * delivered once, as the last one.
	 */
	class MyVideoEventHandler implements IVideoViewEventHandler{

		@Override
		public void setSurfaceSize(int width, int height, int visible_width,	int visible_height, int sar_num, int sar_den) {
			Log.d("videotest", "setSurfaceSize");
        }

		@Override
		public void onMediaPlayerPlaying() {

			Log.d("videotest","onMediaPlayerPlaying");
			// The connecting overlay is hidden as soon as playback is reported, ahead of the
			// delayed VLC_EVENT_PLAYING handling.
			rl_connect_page.setVisibility(View.GONE);
			
			mHandler.removeMessages(VLC_EVENT_PLAYING);
			mHandler.sendEmptyMessageDelayed(VLC_EVENT_PLAYING, VLC_EVENT_DELAY);
		}

		@Override
		public void onMediaPlayerPaused() {
			Log.d("videotest","onMediaPlayerPaused");
			mHandler.removeMessages(VLC_EVENT_PAUSED);
			mHandler.sendEmptyMessageDelayed(VLC_EVENT_PAUSED, VLC_EVENT_DELAY);
		}

		@Override
		public void onMediaPlayerStopped() {
			Log.d("videotest","onMediaPlayerStopped");
			mHandler.removeMessages(VLC_EVENT_STOPED);
			mHandler.sendEmptyMessageDelayed(VLC_EVENT_STOPED, VLC_EVENT_DELAY);
		}

		@Override
		public void onMediaPlayerEndReached() {
			Log.d("videotest","onMediaPlayerEndReached");
			mHandler.removeMessages(VLC_EVENT_END);
			mHandler.sendEmptyMessageDelayed(VLC_EVENT_END, VLC_EVENT_DELAY);
		}

		@Override
		public void onMediaPlayerPositionChanged(float data) {
			Log.d("videotest","onMediaPlayerPositionChanged");
			int current_position = (int) mVideoView.getCurrentTime();
			
			// Position updates are not coalesced. Each is sent at once, with the fraction packed
			// into arg1 as thousandths.
			Message msg = mHandler.obtainMessage(VLC_EVENT_POSITION_CHANGED);
			msg.arg1 = (int) (data*1000);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onMediaPlayerTimeChanged(float data) {
			Log.d("videotest","onMediaPlayerTimeChanged");
		}

		@Override
		public void onHardwareAcceleationError() {
			Log.d("videotest","onHardwareAcceleationError");
			// VideoPlayerHandler has no case for the hardware and playback error ids, so these
			// messages reach its default branch and change nothing.
			mHandler.removeMessages(VLC_EVENT_HWERROR);
			mHandler.sendEmptyMessageDelayed(VLC_EVENT_HWERROR, VLC_EVENT_DELAY);
		}

		@Override
		public void onMediaPlayerEncounteredError() {
			Log.d("videotest","onMediaPlayerEncounteredError");
			mHandler.removeMessages(VLC_EVENT_VIDEOERROR);
			mHandler.sendEmptyMessageDelayed(VLC_EVENT_VIDEOERROR, VLC_EVENT_DELAY);
		}

		@Override
		public void onMediaPlayerBuffering(float data) {
			Log.d("videotest","onMediaPlayerBuffering");
			mHandler.removeMessages(VLC_EVENT_BUFFERING);
			Message msg = mHandler.obtainMessage(VLC_EVENT_BUFFERING);
			// The buffering value is truncated to an int; for example, 87.9 becomes 87.
			msg.arg1 = (int) data;
			mHandler.sendMessageDelayed(msg, VLC_EVENT_DELAY);
		}
		
	}
	 /**
	  *  三阶贝塞尔曲线路径动画
	 	*/
   class BezierEvaluator implements TypeEvaluator<PointF> {

        /**
         * Cubic Bézier point for fraction t: (1-t)^3*P0 + 3(1-t)^2*t*P1 + 3(1-t)*t^2*P2 + t^3*P3.
         * P0 and P3 come from the animator, and the control points (200,400) and (200,600) are
         * fixed, so the curve bends toward them for any endpoints.
         */
        @Override
        public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
            float timeLeft = 1.0f - fraction;
            PointF point = new PointF();
		    PointF point0 = startValue;

            PointF point1 = new PointF();
            point1.set(200, 400);

            PointF point2 = new PointF();
            point2.set(200, 600);

            PointF point3 = endValue;

            // At fraction 0.5 the weights are 0.125, 0.375, 0.375 and 0.125. From (0,0) to
            // (x3,700) that gives x = 150 + 0.125*x3 and y = 150 + 225 + 87.5 = 462.5.
            point.x = timeLeft * timeLeft * timeLeft * (point0.x)
                    + 3 * timeLeft * timeLeft * fraction * (point1.x)
                    + 3 * timeLeft * fraction * fraction * (point2.x)
                    + fraction * fraction * fraction * (point3.x);

            point.y = timeLeft * timeLeft * timeLeft * (point0.y)
                    + 3 * timeLeft * timeLeft * fraction * (point1.y)
                    + 3 * timeLeft * fraction * fraction * (point2.y)
                    + fraction * fraction * fraction * (point3.y);


            return point;
        }
	}
	 
	 /**
	  * Polls the flower queue every two seconds until isFlowerThreadRun is cleared. The queue
	  * itself is touched only inside the runnable it posts to the UI thread.
	  */
	 private class FlowerThread extends Thread{
		 

		@Override
		public void run() {
			
			while (isFlowerThreadRun) {
				
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Log.d("flower", ""+mFlower_list.size());
						// Nothing is removed while a big animation is still running, so entries
						// wait for the previous one to finish.
						if(mFlower_list.size()>0 && !isShowFlowerAnim){
							// Only entries whose show type is 2 start the large animation; the
							// head entry is removed from the queue here in either case.
							if(mFlower_list.get(0).getShowType() == 2){
								startFloerBig(mFlower_list.get(0).getFlowerValue(),mFlower_list.get(0).getNick(),mFlower_list.get(0).getFlowerTarget());
							}
							mFlower_list.remove(0);
						}
					}
				});
				try {
					// The sleep limits draining to one entry per tick, including entries that show
					// nothing. An interrupt is logged and the loop goes on.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
		 
	 }
	 
	 /**
	  * Fetches the user's stamina on a background thread behind a progress dialog. The result is
	  * written to the global login data and to the gift dialog.
	  */
	 private class UpdateStaminaAsyncTask extends AsyncTask<String, Integer, String> {
			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				mProgressDialog = DialogHelper.showProgress(NewLiveActivity.this);
			}

			@Override
			protected String doInBackground(String... params) {
				// Runs off the main thread; the raw response string is parsed only in
				// onPostExecute.
				return RequestHelper.liveGetStamina(NewLiveActivity.this);
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog is dismissed before parsing, so it closes even when the response
				// fails to parse.
				mProgressDialog.dismiss();
				mProgressDialog = null;

				super.onPostExecute(result);
				try {
					JsonResult jsonResult = new JsonResult(result);
					if (jsonResult.isSuccess(NewLiveActivity.this)) {
						// The item JSON must be a plain integer. Any parse failure falls to the
						// catch and is reported through ToastShow, leaving the displayed value
						// unchanged.
						int stamina = Integer.parseInt(jsonResult.getItemJson());
						GlobalCurrentData.getLogin().setStamina(stamina);
						
						flower_dialog_tv_stamina.setText(""+stamina);
					}
				} catch (Exception e) {
					ToastShow.printStackTrace(NewLiveActivity.this, e);
				}
			}
		}
}
