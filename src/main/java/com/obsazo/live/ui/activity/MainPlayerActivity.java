/*
 * Runs one live room screen in one of two roles, chosen by the "ispublish" extra. A viewer plays
 * mLiveStream in a VideoView; a publisher pushes the camera through IPCamera into mPublishSurface.
 * Around the video sit chat, gift, like and naming overlays, plus a three-page ViewPager holding
 * the rank list, the live overlay and the interaction picker. Server objects handed to
 * mSocketHandler (MyHandler) arrive as msg.obj. It renders chat rows and fills the flower and prop
 * queues, which FlowerThread and PropsThread poll and turn into animations on the main thread
 * through uiHandler. Player callbacks go from VideoEventHander through mHandler
 * (VideoPlayerHandler) with a short delay, so bursts collapse. onCreate has to build views before
 * the role-specific setup, and onResume, onPause and onDestroy start and undo room entry, playback
 * or push, and the timers.
 */
package com.obsazo.live.ui.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.reflect.TypeToken;
import com.kuplay.ipcamera.IPCamera;
import com.kuplay.ipcamera.IPCameraInfo;
import com.kuplay.ipcamera.IPCameraListener;
import com.kuplay.ipcamera.IPCameraSize;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.MelviriaSocketService;
import com.obsazo.android.R;
import com.obsazo.animation.AnimationSetUtils;
import com.obsazo.dialog.ShareDialog;
import com.obsazo.dialog.StarIntroDialog;
import com.obsazo.image.GlideCircleTransform;
import com.obsazo.image.ImageConstant;
import com.obsazo.interaction.manager.InteractionFansManager;
import com.obsazo.interaction.manager.InteractionStarManager;
import com.obsazo.interaction.view.BaseInteractionView;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.helper.LiveJsonToItemHelper;
import com.obsazo.live.ui.adapter.LiveGoodsPreAcapter;
import com.obsazo.live.ui.model.LiveGoods;
import com.obsazo.live.websocket.MelviriaWebSocketHelper;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseWebPageActivity;
import com.obsazo.dialog.ChargeDialog.DialogChargeAdapter;
import com.obsazo.ui.adapter.DialogFlowerAdapter;
import com.obsazo.ui.adapter.FlowerRankAdapter;
import com.obsazo.ui.adapter.ManageAdapter;
import com.obsazo.util.Utils;
import com.obsazo.widget.ParticleView;
import com.obsazo.widget.PercentageLayout;
import com.obsazo.widget.PresentCommentView;
import com.obsazo.widget.RefreshLayout;
import com.obsazo.widget.ShakeListener;
import com.ixsatro.videoplayer.ui.RatioFrameLayout;
import com.ixsatro.videoplayer.ui.WaitDialog;
import com.ixsatro.vplayerlib.VideoView;
import com.ixsatro.vplayerlib.audio.AudioServiceController;
import com.ixsatro.vplayerlib.interfaces.IVideoViewEventHandler;
import com.ixsatro.vplayerlib.vlcutil.Strings;
import com.ixsatro.vplayerlib.vlcutil.WeakHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.net.socket.MelviRiaSocketUdp;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;

/**
 * The activity is its own listener for view clicks and touches, camera push events
 * (IPCameraListener), shakes, the socket service, prop animation ends, pull-to-refresh, load-more
 * and page changes. Each of those interface methods appears further down and runs on whatever
 * thread its source calls it from.
 */
public class MainPlayerActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        IPCameraListener, ShakeListener.OnShakeListener, MelviriaSocketService.onMelviRiaSocketServiceLisner,
        AnimationSetUtils.onAnimationEndLisner, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        ViewPager.OnPageChangeListener {

    public static final String TAG = "MainPlayerActivity";

    /**
     * Only onCreate assigns mPlayMode, and it always sets PLAYMODE_STREAM whatever "playmode"
     * extra was passed. onVlcEventBuffering shows the buffering percent only in that mode.
     */
    public static final int PLAYMODE_FILE = 1;
    public static final int PLAYMODE_STREAM = 2;
    /**
     * These are the what codes MyHandler switches on, for messages carrying server protobuf
     * objects in msg.obj. They share one switch with XyhPbCs.CmdType constants, so Java rejects
     * any new code equal to one of those values.
     */
    public static final int MESSAGE_LIVEINFO = 0;
    public static final int MESSAGE_RSP_ENTER_LIVE = 1;
    public static final int MESSAGE_LIVE_SIGN = 2;
    public static final int MESSAGE_SHOW_FLOWER = 3;// 显示礼物花等动效
    public static final int MESSAGE_REQUEST_FLOWER_RESPONSE = 4;
    public static final int MESSAGE_SVRLIVENOTICE = 0x00080000;
    public static final int MESSAGE_SVRNOTIFYCHAT = 0x00800001;
    public static final int MESSAGE_SVRREQUESTNOTIFY = 0x00800003;

    /**
     * These are the what codes for mTipsHandler, which swaps the publisher's network quality icons
     * after drop warnings.
     */
    private static final int TIPS_REMOVE = 0;
    private static final int TIPS_UPDATE = 1;

    /**
     * These are the what codes for mHandler (VideoPlayerHandler). They only need to be distinct
     * inside that handler's switch; FADE_OUT_INFO, for example, shares the value 4 with
     * MESSAGE_REQUEST_FLOWER_RESPONSE, which goes to a different handler.
     */
    private static final int AUDIO_SERVICE_CONNECTION_SUCCESS = 5;
    private static final int AUDIO_SERVICE_CONNECTION_FAILED = 6;

    private static final int SHOW_CONTROLS = 7;
    private static final int HIDE_CONTROLS = 8;

    private static final int FADE_OUT_INFO = 4;
    private static final int FADE_OUT_INFO_LEFT = 0x9001;
    private static final int FADE_OUT_INFO_RIGH = 0x9002;
    private static final int UI_CHANGE_LIVE_TIME = 14;
    /**
     * This is a delay in milliseconds rather than a message code: showControls schedules
     * HIDE_CONTROLS 50000 ms (50 s) after each call.
     */
    private static final int HIDE_CONTROL_BAR = 50000;
    private static final int SHOW_PROGRESS = 2;
    /**
     * SURFACE_SIZE also seeds mCurrentSize, and its value 3 equals SURFACE_FILL. The first layout
     * pass therefore fills the frame, and the first crop press moves to SURFACE_16_9.
     */
    private static final int SURFACE_SIZE = 3;
    private static final int VLC_RUN_AUDIO_SERVICE = 60;

    private static final int VLC_EVENT_SEEK = 50;
    /**
     * This is a delay in milliseconds used by every player event forward in VideoEventHander. It
     * has the same value as VLC_EVENT_SEEK but is never sent as a code.
     */
    private static final int VLC_EVENT_DELAY = 50;

    /**
     * Player events are forwarded to mHandler under these codes, and VideoPlayerHandler maps each
     * one to an onVlcEvent* method. The two SYNC codes pause the player and then resume it 500 ms
     * later.
     */
    private static final int VLC_EVENT_PLAYING = 20;
    private static final int VLC_EVENT_PAUSED = 21;
    private static final int VLC_EVENT_STOPED = 22;
    private static final int VLC_EVENT_POSITION_CHANGED = 23;
    private static final int VLC_EVENT_TIME_CHANGED = 24;
    private static final int VLC_EVENT_BUFFERING = 25;
    private static final int VLC_EVENT_END = 26;
    private static final int VLC_EVENT_VIDEOERROR = 27;
    private static final int VLC_EVENT_HWERROR = 28;
    private static final int VLC_EVENT_SYNC_PAUSE = 30;
    private static final int VLC_EVENT_SYNC_PLAY = 31;

    private static final String TAG_PROGRESS = "VideoView";

    /**
     * These are the uiHandler codes. The four flower codes are sent from FlowerThread, one per
     * flower value 108, 365, 520 and 1314. The three large REMOVE and SHOW codes are sent by
     * animation listeners and PropsThread.
     */
    private static final int UI_SHOW_FLOWE_108 = 4;
    private static final int UI_SHOW_FLOWE_365 = 5;
    private static final int UI_SHOW_FLOWE_520 = 6;
    private static final int UI_SHOW_FLOWE_1314 = 7;

    private static final int UI_REMOVE_GOLD_NAMING = 11;
    private static final int UI_REMOVE_PRESENT = 13;
    private static final int UI_HIDE_COMMENT = 16;
    private static final int UI_SHOW_COMMENT = 15;
    private static final int UI_REMOVE_COMMENT = 393217;
    private static final int UI_SHOW_FLOWER = 393218;
    private static final int UI_REMOVE_HOT = 393219;

    /**
     * Holds player
     */
    private VideoView mVideoView;
    private String mVideoUrl;

    /**
     * Overlays
     */
    private RelativeLayout mControlPannel;
    private ImageButton mCrop;
    private ImageButton mPlayPause;
    private SeekBar mSeekbar;
    private TextView mVideoTitle;
    private TextView mInfo;
    private TextView txtcurTime, txtAllTime;

    private RelativeLayout dialog_share_to_other;

    private SurfaceView mPublishSurface;

    private RecyclingImageView iv_presenter_big;
    private RelativeLayout rl_white_point;
    private RelativeLayout rl_white_point2;
    private RelativeLayout rl_white_point3;
    private RelativeLayout interaction_button;

    private IPCamera ipCamera;

    private String mLocation;
    /**
     * This is the index of the current layout mode, SURFACE_BEST_FIT (0) through SURFACE_ORIGINAL
     * (6). onCropScreen cycles it and changeSurfaceLayout reads it.
     */
    private int mCurrentSize = SURFACE_SIZE;

    private WaitDialog mWait;

    /**
     * Built in onCreate before initControls, because initControls hands it to the VideoView; a
     * later construction would leave the view with a null handler.
     */
    private VideoEventHander mVideoEventHandler;
    /**
     * When set, the first playing event pauses the player once and clears the flag. onResume
     * clears it for viewers, so playback is not held back after a resume.
     */
    private boolean mPauseOnLoaded = false;

    private CheckBox cb_left;
    private CheckBox cb_center;
    private CheckBox cb_right;

    private View live_element;
    private View live_rank;
    View interactionPage = null;
    private ScrollView scrollComentView;
    private LinearLayout ll_actor;
    private LinearLayout ll_bottom;
    private LinearLayout ll_present;
    private RelativeLayout rl_gold_headview;
    private RelativeLayout rl_flowers_props;
    private RelativeLayout rl_gold_naming;
    private RelativeLayout rl_gold_naming_content;
    private RelativeLayout rl_hot_anim;
    private RelativeLayout ll_hot;
    private RelativeLayout rl_actor_right_parent;
    LinearLayout ll_comment;
    private LinearLayoutManager linearLayoutManager;

    private RatioFrameLayout mSurfaceBgFrame;
    /**
     * Gesture handling
     */
    private float mTouchY;
    /**
     * The last raw touch position. After ACTION_UP both are reset to -1, which makes the next
     * move's delta zero until a new ACTION_DOWN sets a baseline.
     */
    private float mTouchX;
    private float mInitTouchY;
    private float mVol;
    private int mTouchAction;
    /**
     * Computed lazily on the first touch as the shorter screen side in pixels. A vertical swipe of
     * this many pixels changes volume by twice mAudioMax, or brightness by 2.0.
     */
    private int mSurfaceYDisplayRange;
    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;

    /**
     * The sample aspect ratio of the video as numerator and denominator. changeSurfaceLayout
     * widens the video by mSarNum / mSarDen when this ratio is not 1.
     */
    private int mSarNum;
    private int mSarDen;

    /**
     * Volume
     */
    private AudioManager mAudioManager;
    /**
     * The maximum index of the music stream. Volume gestures clamp to 0 through this value.
     */
    private int mAudioMax;

    /**
     * True until the first brightness gesture, which runs initBrightnessTouch once to seed the
     * window brightness.
     */
    private boolean mIsFirstBrightnessGesture = true;
    /**
     * A value of -1 means there is nothing to restore. Otherwise it holds the system brightness (0
     * to 1) saved when the gesture switched the system off automatic mode, and onDestroy writes it
     * back and turns automatic mode on again.
     */
    private float mRestoreAutoBrightness = -1f;

    /**
     * The seek bar only posts seeks while this is true. Every position change sets it back to
     * true.
     */
    private boolean mCanSeek = true;

    /**
     * The playback rate applied by startPlayback after each load. It is 1.0 unless changed
     * elsewhere.
     */
    private float mRate = 1.0f;
    /**
     * onCreate sets this to false. While false, onPause saves the position and stops the player
     * and onDestroy destroys it; when true, onVlcEventStoped destroys it instead.
     */
    private boolean bReplay = false;
    /**
     * The position in milliseconds saved by onPause and used by startPlayback to seek after
     * reloading. Zero or less means playback starts without a seek.
     */
    private long mResumeTime;

    private MelviriaWebSocketHelper mWsClient = new MelviriaWebSocketHelper();

    /**
     * The queue of flower notifications. MyHandler appends to it, and FlowerThread and uiHandler
     * read and remove the head. The head removals lock on the list itself.
     */
    private ArrayList<XyhPbComm.pb_flower_notify_data> mFlower_list = new ArrayList<XyhPbComm.pb_flower_notify_data>();
    /**
     * Both ids come from intent extras with a default of -1. live_id names the room for socket
     * requests, and programmeid names the programme for comments, ranks and leave requests.
     */
    private int live_id = -1;
    private int programmeid = -1;
    /**
     * This comes from the "firstDelay" extra (set by active()). The first viewer resume then waits
     * one second before binding the audio service and clears the flag, so later resumes bind at
     * once.
     */
    private boolean bDelayOnFirstResume;
    private String mLiveStream = null;
    private TextView tv_name;

    /**
     * startPlayback only loads the stream while this is true. MyHandler clears it when the server
     * reports that the live has ended, so later end or error events stop reloading.
     */
    private boolean isOnLive = true;// 在播
    /**
     * This is set when the comment box is touched. The next touch on the live overlay then hides
     * the keyboard and restores the bottom bar instead of sending a like.
     */
    private boolean isInput = false;
    /**
     * Both values are filled from a MESSAGE_LIVEINFO server message: the list of flower counts a
     * viewer can give and the coin cost per flower.
     */
    private List<Integer> flowerList = null;
    private int flowerNeedStami;
    // 鲜花
    DialogFlowerAdapter mDialogFlowerAdapter = null;
    DialogChargeAdapter mDialogChargeAdapter = null;
    /**
     * The index into goods_list that the charge confirm button buys. It has to be within the list
     * when that button is pressed.
     */
    private int chargePosition = 0;

    /**
     * Created and started by the first flower notification in MyHandler. It then runs until
     * onDestroy clears isFlowerThreadRun.
     */
    private FlowerThread mFlowerThread = null;

    /**
     * Stays true while the large 1314 animation plays. startFloerBig sets it first, and the last
     * stage of that animation clears it. FlowerThread and uiHandler both refuse to start another
     * large animation while it is set.
     */
    private boolean isShowFlowerAnim = false;

    /**
     * Declared volatile so the background loop in FlowerThread sees onDestroy's write and exits
     * within about 100 ms.
     */
    private volatile boolean isFlowerThreadRun = true;

    /**
     * Counts video packet drops since the last reset. Only the drop that makes it 1 shows the big
     * warning, and TIPS_UPDATE resets it to 0 ten seconds later so the next drop warns again.
     */
    private int dropCount = 0;
    /**
     * Runs the ten-second reset that restores the good-network icon. onVideoPacketDrapout replaces
     * it when more drops arrive before its task fires.
     */
    private Timer mTipsTimer = new Timer();

    /**
     * Holds four like animations chosen at random per heart, and six heart pictures.
     */
    private int[] hot_anim_list;
    private int[] hot_anim_pic_list;

    int flowerThreadPosition = 0;
    private int currentTarget = 2;
    private int currentFlower = 1;

    /**
     * Polls mFlower_list every 100 ms off the main thread and asks uiHandler to start the
     * animation for the head entry. Values 108, 365 and 520 send their code only while
     * isSmallFlowerRun is clear, and 1314 is held back while isShowFlowerAnim is set. Every head
     * other than 1314 is then dropped on the UI thread; a 1314 head is dropped when its animation
     * starts.
     */
    private class FlowerThread extends Thread {
        @Override
        public void run() {
            while (isFlowerThreadRun) {
                XyhPbComm.pb_flower_notify_data head = null;
                // The lock is held only long enough to read the head, so the list is never held
                // while messages are sent.
                synchronized (mFlower_list) {
                    if (mFlower_list.size() > 0) {
                        head = mFlower_list.get(0);
                    }
                }
                // An empty queue just sleeps and polls again. Each pass looks at the head alone,
                // so entries are handled strictly in arrival order.
                if (head != null) {
                    final XyhPbComm.pb_flower_notify_data current = head;
                    switch (current.getFlowerValue()) {
                    case 108:
                        // While isSmallFlowerRun is set no message goes out, yet the head is still
                        // dropped below. Small flowers arriving in that state are skipped rather
                        // than held.
                        if (!isSmallFlowerRun) {
                            uiHandler.sendEmptyMessage(UI_SHOW_FLOWE_108);
                        }

                        break;
                    case 365:
                        if (!isSmallFlowerRun) {
                            uiHandler.sendEmptyMessage(UI_SHOW_FLOWE_365);
                        }
                        break;
                    case 520:
                        if (!isSmallFlowerRun) {
                            uiHandler.sendEmptyMessage(UI_SHOW_FLOWE_520);
                        }
                        break;
                    // A 1314 head is not dropped here. It stays at the head, and its message is
                    // re-sent every 100 ms until uiHandler starts the animation and removes it.
                    // Because startFloerBig sets isShowFlowerAnim right away, a duplicate message
                    // queued before that finds the flag set and starts nothing.
                    case 1314:
                        if (!isShowFlowerAnim) {
                            uiHandler.sendEmptyMessage(UI_SHOW_FLOWE_1314);
                        }
                        break;
                    }
                    // Heads other than 1314 have nothing to wait for and are dropped on the UI
                    // thread, unless an earlier pass already dropped them.
                    if (current.getFlowerValue() != 1314) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (mFlower_list) {
                                    // The identity check keeps a later entry safe when several
                                    // passes have posted a drop for the same head before the first
                                    // of them ran.
                                    if (mFlower_list.size() > 0 && mFlower_list.get(0) == current) {
                                        mFlower_list.remove(0);
                                    }
                                }
                            }
                        });
                    }
                }
                try {
                    // The 100 ms sleep sets the polling rate, so at most about ten heads are
                    // handled per second.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Opens the player on the demo file from the request server. When called from this activity,
     * it finishes the current instance first so only the new one remains.
     */
    public static void active(Context context) {
        if (context instanceof MainPlayerActivity)
            ((MainPlayerActivity) context).finish();
        Intent intent = new Intent(context, MainPlayerActivity.class);

        // onCreate reads "path" into mLocation and "firstDelay" into bDelayOnFirstResume, but sets
        // mPlayMode itself and ignores "playmode". No "livestream" extra is added here.
        String path = RequestHelper.getServer() + "/demo.mp4";

        intent.putExtra("path", path);
        intent.putExtra("playmode", PLAYMODE_STREAM);
        intent.putExtra("firstDelay", true);

        context.startActivity(intent);
    }

    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;

    private int mPlayMode;

    /**
     * Reads the extras and builds the screen in an order the code relies on. mVideoEventHandler
     * comes before initControls, and mAudioManager before closeMicrophone. initNewLive comes
     * before initPublishView and initInteractionPage, since those use views, iv_flower and
     * rl_parent that it finds. uiHandler and mTipsHandler are created last, so timers that start
     * earlier may find them still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_player);
        starId = getIntent().getStringExtra("starid");
        feedID = getIntent().getIntExtra("feedid", 0);
        mPlayMode = PLAYMODE_STREAM;
        mLocation = getIntent().getStringExtra("path");
        bDelayOnFirstResume = getIntent().getBooleanExtra("firstDelay", false);

        userid = GlobalCurrentData.getLogin().id + "";
        loadAnimation = AnimationUtils.loadAnimation(this, R.anim.buyout_scale);

        mRate = 1.0f;
        // This has to exist before initControls, which passes it to
        // mVideoView.setVideoEventHandler.
        mVideoEventHandler = new VideoEventHander();

        // Finds mVideoView, so the two player calls below depend on it running first.
        initControls();
        mVideoView.setHWAcceleration(false);
        mVideoView.callOnActivityCreated();
        // This is needed before closeMicrophone and before any volume gesture or audio focus call.
        // onDestroy sets it back to null.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Keeps the screen on for the whole time this window is shown, whether the user is
        // watching or pushing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mResumeTime = 0;
        bReplay = false;

        // The wait dialog is only dismissed, once, by stopLoadingAnimation, which then drops the
        // reference.
        mWait = new WaitDialog(this);

        // mLiveStream is the address that startPlayback loads for viewers and that getLiveUrl
        // returns as the push target for publishers.
        mLiveStream = getIntent().getStringExtra("livestream");// 获得直播地址livestream
        programmeid = getIntent().getIntExtra("programmeid", -1);
        Logggz.e("alpha_dev", "mainplayeractivity的starid0");
        live_id = getIntent().getIntExtra("liveid", -1);
        Logggz.d("beta_dev", "房间取livestream--->" + mLiveStream);
        live_name = getIntent().getStringExtra("livename");
        isPublishLive = getIntent().getBooleanExtra("ispublish", false);
        // Registers this activity with the socket service as its listener. setNewLiveActivity in
        // initNewLive registers it a second way, and onDestroy clears that one.
        MelviriaSocketService.setOnYuanSocketServiceLisner(this);
        mStarName = getIntent().getStringExtra("starname");
        mCover = getIntent().getStringExtra("cover");
        circleTransform = new GlideCircleTransform(this);
        glideRequest = Glide.with(this);

        initNewLive();
        initPublishView();
        initInteractionPage();
        // Publisher setup. The second back-camera size is used when at least two exist and the
        // first otherwise, so the size list must hold at least one entry. Without an IPCamera
        // instance the activity finishes.
        if (isPublishLive) {
            ipCamera = IPCamera.getInstance();
            if (ipCamera != null) {
                ipCamera.setListener(this);
                ipCamera.setHolder(mPublishSurface.getHolder());
                ipCamera.setVideoFramerate(0);
                ipCamera.setVideoBitrate(0);
                IPCameraInfo info = IPCameraInfo.getInstance();
                ArrayList<IPCameraSize> sizes = info.getBackCameraSupportSizeList();
                // The second argument here is 1, the same value onClick compares getCameraType()
                // against before it switches to the front list with 2.
                ipCamera.setParams(true, 1, 2, sizes.get(sizes
                        .size() > 1 ? 1 : 0));
                Logggz.d("umeng", "设置的参数：" + sizes.get(sizes.size() > 1 ? 1 : 0).width + "---"
                        + sizes.get(sizes.size() > 1 ? 1 : 0).height);

            } else {
                // finish() only schedules the close. The remaining onCreate steps, including the
                // handler setup below, still run.
                finish();
            }
        }

        // Runs after mAudioManager is set, since it calls the audio manager directly.
        closeMicrophone();

        // Created on the main thread, so its messages, sent from timers and animation listeners,
        // run on the main thread.
        mTipsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Runs when the big warning's two-second fade ends: the big icon goes away and the
                // small blinking icon comes back.
                case TIPS_REMOVE:
                    iv_net_tips_big.setVisibility(View.GONE);
                    iv_net_tips.setVisibility(View.VISIBLE);
                    break;
                // Runs ten seconds after the last restart of mTipsTimer: the icon goes back to
                // good and dropCount goes to 0, so the next drop shows the big warning again.
                case TIPS_UPDATE:
                    iv_net_tips.setBackgroundResource(R.drawable.tips_network_good);
                    dropCount = 0;
                    break;

                }
            }
        };

        // The main-thread handler that FlowerThread, PropsThread, the live-time timer, comment
        // timers and animation listeners use to touch views.
        uiHandler = new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                // The three strings are written by the mLiveTimeTimer thread just before it sends
                // this message, so the text shows the latest tick.
                case UI_CHANGE_LIVE_TIME:
                    tv_live_time.setText(hourString + ":" + minuteString + ":" + secondString);
                    break;
                case UI_SHOW_COMMENT:
                    showComment();
                    break;
                case UI_HIDE_COMMENT:
                    hideComment();
                    break;
                // Removes index 0, the earliest added heart, once for each heart whose animation
                // ends. The number of hearts therefore drops by one per end event.
                case UI_REMOVE_HOT:
                    rl_hot_anim.removeViewAt(0);

                    break;
                // The three small-flower cases only raise isSmallFlowerRun when the queue is
                // non-empty. While it is set, FlowerThread stops sending small-flower codes.
                case UI_SHOW_FLOWE_108:
                    Logggz.d("umeng", "启动108动画");
                    if (mFlower_list.size() > 0) {
                        isSmallFlowerRun = true;
                    }
                    break;
                case UI_SHOW_FLOWE_365:
                    Logggz.d("umeng", "启动365动画 ");
                    if (mFlower_list.size() > 0) {
                        isSmallFlowerRun = true;
                    }
                    break;
                case UI_SHOW_FLOWE_520:
                    Logggz.d("umeng", "启动520动画");
                    if (mFlower_list.size() > 0) {
                        isSmallFlowerRun = true;
                    }
                    break;
                // The queue and flag are checked again here, because the message may have been
                // queued while a large animation was starting. The head is removed under the list
                // lock once its animation starts.
                case UI_SHOW_FLOWE_1314:
                    Logggz.d("umeng", "启动1314动画");
                    if (mFlower_list.size() > 0 && !isShowFlowerAnim) {
                        startFloerBig(mFlower_list.get(0).getFlowerValue(), mFlower_list.get(0).getNick(), mFlower_list
                                .get(0).getFlowerTarget());
                        synchronized (mFlower_list) {
                            mFlower_list.remove(0);
                        }

                    }
                    break;

                case UI_REMOVE_COMMENT:
                    ll_comment.removeViewAt(0);
                    break;
                // The child count guard is needed because naming rows in the same layout are
                // removed by identity, so the list can be empty when a delayed removal arrives.
                case UI_REMOVE_PRESENT:
                    if (ll_present.getChildCount() > 0) {
                        ll_present.removeViewAt(0);
                    }
                    break;
                // Removes exactly the view passed in msg.obj, which addGoldNamingInfo sets. Other
                // rows keep their place.
                case UI_REMOVE_GOLD_NAMING:

                    ll_present.removeView((View) msg.obj);
                    break;

                // Sent by PropsThread right after it starts the prop animation for the head of
                // mPropsAnimList. An unknown prop id drops the head and frees the slot. A combo
                // prop (hits != 0) adds or updates one row per sender. A one-off prop adds a row
                // that fades after 15 s. Example: sender A sends a combo prop twice within 3 s;
                // the first creates the row and map entry, and the second calls doubleHit and
                // restarts the 3 s expiry.
                case UI_SHOW_FLOWER:
                    Logggz.d("presentanim", "通知栏消息");
                    if (mPropsAnimList.size() > 0) {
                        // An id with no entry in the present box has no animation or row. The head
                        // is dropped, isPropsAnimRun is cleared so the next prop can start, and
                        // the break leaves the switch before the shared removal at the end.
                        if (GlobalApplication.getPresentAnimBox().getPresent(mPropsAnimList.get(0).getPropsId()) == null) {
                            if (mPropsAnimList.size() > 0) {
                                mPropsAnimList.remove(0);
                            }
                            isPropsAnimRun = false;
                            break;
                        }
                        final String senderNick = mPropsAnimList.get(0).getNick();
                        // Combo props release isPropsAnimRun at once, so PropsThread can start the
                        // next queued prop on its next 50 ms pass. One-off props keep the slot
                        // until onEnd clears it.
                        if (GlobalApplication.getPresentAnimBox().getPresent(mPropsAnimList.get(0).getPropsId()).getHits() != 0) {
                            isPropsAnimRun = false;
                            Logggz.d("presentanim", "可连击道具");
                            if (!mPresentMap.containsKey(mPropsAnimList.get(0).getNick())) {
                                final PresentCommentView commentView = new PresentCommentView(MainPlayerActivity.this,
                                        ll_present, mPropsAnimList.get(0).getNick());

                                commentView.setStrokeColor(GlobalApplication.getPresentAnimBox().getPresent(
                                        mPropsAnimList.get(0).getPropsId()).getPropColor());
                                // With five or more rows, the row five from the end is hidden
                                // before the new one is added. Example: children 0 to 4 exist,
                                // index 0 is hidden, and after the add rows 1 to 5 are the five
                                // visible.
                                if (ll_present.getChildCount() >= 5) {
                                    Logggz.d("beta_dev", "超出5个暂时移除掉" + (ll_present.getChildCount() - 5));
                                    ll_present.getChildAt(ll_present.getChildCount() - 5).setVisibility(View.GONE);
                                }
                                Logggz.d("presentanim", "可连击道具111111111");
                                commentView.addToParent();
                                commentView.setUserName(mPropsAnimList.get(0).getNick());
                                commentView.setComment("送出了"
                                        + GlobalApplication.getPresentAnimBox()
                                                .getPresent(mPropsAnimList.get(0).getPropsId()).getPropName());

                                // The row must be in the map before scheduleComboExpiry runs,
                                // because that method looks the row up to use it as the callback
                                // token.
                                mPresentMap.put(senderNick, commentView);
                                // mTimer is only created here; the expiry itself is posted on
                                // uiHandler by scheduleComboExpiry.
                                if (mTimer == null) {
                                    mTimer = new Timer();
                                }
                                Logggz.d("presentanim", "可连击道具2222222222222");

                                scheduleComboExpiry(senderNick);

                                commentView.setBackgroud(
                                        R.drawable.flower_comment_bg,
                                        GlobalApplication.getPresentAnimBox()
                                                .getPresent(mPropsAnimList.get(0).getPropsId()).getPropColor());
                                commentView.setIcon(GlobalApplication.getPresentAnimBox().getPropMsgIcoDrawable(
                                        mPropsAnimList.get(0).getPropsId()));
                                commentView.setHashMap(mPresentMap);
                                Logggz.d("presentanim", "可连击道具3333333333333");

                            } else {
                                // A repeat hit from a sender who still has a live row updates that
                                // row through doubleHit and adds no new row.
                                mPresentMap.get(mPropsAnimList.get(0).getNick()).doubleHit();
                                Logggz.d("presentanim", "可连击道具44444444444");
                                // A repeat hit cancels only this sender's pending expiry, so the
                                // 3 s window runs from this hit and other tasks keep running.
                                if (mTimer == null) {// 如果下次连接时间重新设置
                                    mTimer = new Timer();
                                }
                                scheduleComboExpiry(senderNick);
                            }
                        }
                        // One-off props get a plain row whose background colour comes from the
                        // prop and whose text names the sender and the prop.
                        if (GlobalApplication.getPresentAnimBox().getPresent(mPropsAnimList.get(0).getPropsId())
                                .getHits() == 0) {
                            Logggz.d("presentanim", "不可连击道具11111111111");
                            final View view = getLayoutInflater().inflate(R.layout.user_come_comment, null);
                            View viewbg = view.findViewById(R.id.ll_comment_bg);
                            viewbg.setBackgroundResource(R.drawable.flower_three_bg);

                            // The cast needs flower_three_bg to be a shape drawable; any other
                            // drawable type throws ClassCastException here.
                            GradientDrawable myGrad = (GradientDrawable) viewbg.getBackground();
                            Logggz.d("presentanim", "不可连击道具222222222");
                            String color = GlobalApplication.getPresentAnimBox()
                                    .getPresent(mPropsAnimList.get(0).getPropsId()).getPropColor();
                            // A colour that fails Utils.isRGB is skipped, and the row keeps the
                            // drawable's own colour instead of Color.parseColor throwing.
                            if (Utils.isRGB(color)) {
                                myGrad.setColor(Color.parseColor(color));
                            }
                            Logggz.d("presentanim", "不可连击道具3333333333");
                            view.findViewById(R.id.iv_comment_icon).setBackgroundDrawable(
                                    GlobalApplication.getPresentAnimBox().getPropMsgIcoDrawable(
                                            mPropsAnimList.get(0).getPropsId()));
                            TextView tv_user_name = ((TextView) view.findViewById(R.id.tv_user_name));
                            tv_user_name.setText(mPropsAnimList.get(0).getNick()
                                    + "送出了"
                                    + GlobalApplication.getPresentAnimBox()
                                            .getPresent(mPropsAnimList.get(0).getPropsId()).getPropName());
                            Logggz.d("presentanim", "不可连击道具444444444");
                            // The same five-row rule as the combo path above, so both kinds of row
                            // share one visible window.
                            if (ll_present.getChildCount() >= 5) {
                                Logggz.d("beta_dev", "超出5个暂时移除掉" + (ll_present.getChildCount() - 5));
                                ll_present.getChildAt(ll_present.getChildCount() - 5).setVisibility(View.GONE);
                            }
                            ll_present.addView(view);
                            scrollDown();
                            // Brings the overlay back into view and restarts the ten-second hide
                            // countdown for the new row.
                            uiHandler.sendEmptyMessage(UI_SHOW_COMMENT);
                            doHideCommentTask();
                            Logggz.d("presentanim", "不可连击道具555555555");
                            // Fifteen seconds later the row fades out. When the fade ends,
                            // UI_REMOVE_PRESENT removes child 0, the oldest row, which need not be
                            // this view.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Animation anim = AnimationUtils.loadAnimation(MainPlayerActivity.this,
                                            R.anim.alpha_hide_300);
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
                                            uiHandler.sendEmptyMessage(UI_REMOVE_PRESENT);
                                        }
                                    });
                                }
                            }, 15000);

                        }
                    }
                    // Each UI_SHOW_FLOWER message removes one head on every path that reaches
                    // here. The unknown-prop path has already removed its own head and left the
                    // switch.
                    if (mPropsAnimList.size() > 0) {
                        mPropsAnimList.remove(0);
                    }
                    break;
                }
            }

        };

    }

    /**
     * Reads the channel string from the application meta-data. On the "test" channel it silences
     * the music stream and turns the speakerphone off. In both branches the microphone is left
     * unmuted. A missing package only logs the exception.
     */
    private void closeMicrophone() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString("UMENG_CHANNEL");
            // The meta-data value must be present, because the comparison is called on it.
            if (msg.equals("test")) {
                Logggz.e("alpha_dev", msg);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                mAudioManager.setMicrophoneMute(false);
                mAudioManager.setSpeakerphoneOn(false);
            } else {
                mAudioManager.setMicrophoneMute(false);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private TextView tv_live_time;
    private ImageView iv_change_publish;
    private ImageView iv_camera_light;
    RelativeLayout rl_publish_flower;
    TextView tv_flower;
    private TextView tv_drop;
    private ImageView iv_net_tips;
    private ImageView iv_net_tips_big;
    /**
     * Publisher-only timer that ticks the elapsed live time once per second. onDestroy cancels it.
     */
    private Timer mLiveTimeTimer;

    /**
     * Finds the publisher controls inside live_element and sets their visibility for the current
     * role. It needs live_element and iv_flower from initNewLive and mSurfaceBgFrame from
     * initControls. For publishers it also creates mTimer and starts the elapsed-time counter.
     */
    private void initPublishView() {
        tv_live_time = (TextView) live_element.findViewById(R.id.tv_live_time);
        mPublishSurface = (SurfaceView) findViewById(R.id.surfaceView);
        iv_change_publish = (ImageView) live_element.findViewById(R.id.change_publish);
        iv_camera_light = (ImageView) live_element.findViewById(R.id.iv_camera_light);

        iv_change_publish.setOnClickListener(this);
        iv_camera_light.setOnClickListener(this);

        rl_publish_flower = (RelativeLayout) live_element.findViewById(R.id.rl_publish_flower);
        tv_flower = (TextView) live_element.findViewById(R.id.tv_flower);
        tv_drop = (TextView) live_element.findViewById(R.id.tv_drop);
        iv_net_tips = (ImageView) live_element.findViewById(R.id.iv_net_tips);
        iv_net_tips_big = (ImageView) live_element.findViewById(R.id.iv_net_tips_big);

        if (isPublishLive) {
            rl_publish_flower.setVisibility(View.VISIBLE);
            tv_flower.setVisibility(View.VISIBLE);
            iv_flower.setVisibility(View.GONE);
            mSurfaceBgFrame.setVisibility(View.GONE);
            iv_net_tips.setVisibility(View.VISIBLE);

            // The publisher branch of onResume schedules the stats task on this timer, so
            // publishers depend on it being created here.
            mTimer = new Timer();
            mLiveTimeTimer = new Timer();
            // This runs with no initial delay and then every 1000 ms on the timer's own thread. It
            // builds zero-padded strings and asks uiHandler to show them.
            mLiveTimeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    liveTime++;

                    // Example: liveTime 3725 gives hour 1, minute 2 and second 5, shown as
                    // "01:02:05". Hours stay unpadded from 10 upward, for example "10".
                    int hour = (int) (liveTime / 3600); // 时
                    int minute = (int) ((liveTime % 3600) / 60); // 分
                    int second = (int) (liveTime % 60); // 秒

                    if (hour < 10) {// 小时

                        hourString = "0" + hour;
                    } else {
                        hourString = "" + hour;
                    }
                    if (minute < 10) {
                        minuteString = "0" + minute;
                    } else {
                        minuteString = "" + minute;
                    }

                    if (second < 10) {
                        secondString = "0" + second;
                    } else {
                        secondString = "" + second;
                    }
                    // uiHandler is created at the end of onCreate, after this method, and the
                    // first tick runs at once. That first tick can therefore find it null and skip
                    // the display, while liveTime still advances.
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(UI_CHANGE_LIVE_TIME);
                    }
                }
            }, 0, 1000);
        } else {
            // Viewers hide every publisher-only control and keep the flower button.
            tv_drop.setVisibility(View.GONE);
            tv_live_time.setVisibility(View.GONE);
            mPublishSurface.setVisibility(View.GONE);
            iv_change_publish.setVisibility(View.GONE);
            iv_camera_light.setVisibility(View.GONE);
            rl_publish_flower.setVisibility(View.GONE);
            tv_flower.setVisibility(View.GONE);
            iv_flower.setVisibility(View.VISIBLE);
            iv_net_tips.setVisibility(View.GONE);
        }
    }

    private GlideCircleTransform circleTransform;
    private RequestManager glideRequest;

    /**
     * Inflates live_element, the middle pager page, and live_rank, the first page, finds their
     * views and attaches listeners. Views found through the activity's own findViewById (the
     * connecting page, back button, room name) come from main_player rather than live_element. It
     * creates mSocketHandler last.
     */
    private void initNewLive() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // live_element is not attached to the window here; MyPagerAdapter adds it when the pager
        // asks for page 1.
        live_element = View.inflate(this, R.layout.live_element, null);
        ll_actor = (LinearLayout) live_element.findViewById(R.id.ll_actor);
        rl_actor_right_parent = (RelativeLayout) live_element.findViewById(R.id.rl_actor_right_parent);
        rv_left_pic = (RecyclingImageView) live_element.findViewById(R.id.rv_left_pic);
        rv_right_pic = (RecyclingImageView) live_element.findViewById(R.id.rv_right_pic);
        tv_actor_left = (TextView) live_element.findViewById(R.id.tv_actor_left);
        tv_actor_right = (TextView) live_element.findViewById(R.id.tv_actor_right);
        rl_gold_headview = (RelativeLayout) live_element.findViewById(R.id.rl_gold_headview);
        rl_gold_naming = (RelativeLayout) live_element.findViewById(R.id.rl_gold_naming);
        rl_gold_naming.setOnClickListener(this);
        rl_gold_naming_content = (RelativeLayout) live_element.findViewById(R.id.rl_gold_naming_content);
        tv_gold_naming = (TextView) live_element.findViewById(R.id.tv_gold_naming);
        rv_gold_headview = (RecyclingImageView) live_element.findViewById(R.id.rv_gold_headview);
        iv_gold_naming = (ImageView) live_element.findViewById(R.id.iv_gold_naming);
        iv_gold_naming_mark = (ImageView) live_element.findViewById(R.id.iv_gold_naming_mark);
        iv_gold_naming_bg = (ImageView) live_element.findViewById(R.id.iv_gold_naming_bg);
        scrollComentView = (ScrollView) live_element.findViewById(R.id.scroll_comment);

        // Touching the chat area shows the comments and restarts their ten-second hide countdown.
        // Returning false leaves the scroll gesture to the ScrollView.
        scrollComentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    uiHandler.sendEmptyMessage(UI_SHOW_COMMENT);
                    doHideCommentTask();
                }
                // Returning false lets the touch reach the ScrollView itself.
                return false;
            }
        });
        rl_parent = (RelativeLayout) live_element.findViewById(R.id.rl_parent);
        rl_props = (RelativeLayout) live_element.findViewById(R.id.rl_props);
        rl_flowers_props = (RelativeLayout) live_element.findViewById(R.id.rl_flowers_props);
        // The animation set reports the end of each prop animation to onEnd, which frees
        // isPropsAnimRun for the next prop.
        mPropsSet = new AnimationSetUtils();
        mPropsSet.setAnimationEndLisner(this);
        interaction_button = (RelativeLayout) live_element.findViewById(R.id.interaction_button);
        interaction_button.setOnClickListener(this);
        GlobalCurrentData.getLogin().getHead084dp();
        // Touches on the overlay root reach this activity's onTouch, which either leaves input
        // mode or sends a like.
        live_element.findViewById(R.id.activity_live).setOnTouchListener(this);

        // Each heart picks one of these four animations at random in addHotAnim.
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

        // Twelve backgrounds are stored, but the broadcast warning style only reads index 8.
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

        rl_white_point = (RelativeLayout) live_element.findViewById(R.id.rl_white_point);
        rl_white_point2 = (RelativeLayout) live_element.findViewById(R.id.rl_white_point2);
        rl_white_point3 = (RelativeLayout) live_element.findViewById(R.id.rl_white_point3);
        // The three dot layers rotate from creation on. Nothing in this class stops them.
        rl_white_point.startAnimation(AnimationUtils.loadAnimation(this, R.anim.interaction_white_point_rotate));
        rl_white_point2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.interaction_white_point_rotate2));
        rl_white_point3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.interaction_white_point_rotate3));

        rl_hot_anim = (RelativeLayout) live_element.findViewById(R.id.rl_hot_anim);
        live_pic_small = (RecyclingImageView) live_element.findViewById(R.id.live_pic_small);
        live_pic_small.setOnClickListener(this);
        tv_praise = (TextView) live_element.findViewById(R.id.tv_praise);
        tv_online = (TextView) live_element.findViewById(R.id.tv_online);

        ll_comment = (LinearLayout) live_element.findViewById(R.id.ll_comment);
        ll_present = (LinearLayout) live_element.findViewById(R.id.ll_present);
        iv_user_pic = (RecyclingImageView) live_element.findViewById(R.id.iv_user_pic);
        // The avatar is loaded only when the login head URL is not blank, so an account without
        // one keeps the layout default.
        if (!StringUtil.isNullOrWhiteSpace(GlobalCurrentData.getLogin().getHead084dp())) {
            iv_user_pic.loadUrl(GlobalCurrentData.getLogin().getHead084dp(),
                    ImageLoaderOptionsHelper.getNewLiveRoundPic(0));
        }
        tv_send = (TextView) live_element.findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        ll_bottom = (LinearLayout) live_element.findViewById(R.id.ll_bottom);
        live_element.findViewById(R.id.iv_flower).setOnClickListener(this);

        initFLower();
        dialog_share_to_other = (RelativeLayout) live_element.findViewById(R.id.dialog_share_to_other);
        live_element.findViewById(R.id.iv_friend).setOnClickListener(this);
        live_element.findViewById(R.id.iv_wechat).setOnClickListener(this);
        live_element.findViewById(R.id.iv_weibo).setOnClickListener(this);
        live_element.findViewById(R.id.iv_qzone).setOnClickListener(this);
        live_element.findViewById(R.id.tv_cancel).setOnClickListener(this);
        live_element.findViewById(R.id.share_dialog_iv_close).setOnClickListener(this);
        mdialog_flower = (PercentageLayout) live_element.findViewById(R.id.dialog_flower);
        // Built while flowerList is still null. MESSAGE_LIVEINFO later replaces the field and
        // calls notifyDataSetChanged on this adapter.
        mDialogFlowerAdapter = new DialogFlowerAdapter(getLayoutInflater(), flowerList, null);
        tv_confirm = (TextView) live_element.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        live_element.findViewById(R.id.iv_money_dialog_close).setOnClickListener(this);
        ll_hot = (RelativeLayout) live_element.findViewById(R.id.ll_hot);
        // This field is assigned here, before initPublishView runs. That method sets its
        // visibility per role, which would fail if the order were swapped.
        iv_flower = (ImageView) live_element.findViewById(R.id.iv_flower);
        iv_share = (ImageView) live_element.findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        tv_name = (TextView) findViewById(R.id.live_name);
        // live_name was read from the extras in onCreate before this call.
        tv_name.setText("欢迎来到" + live_name);
        et_send = (EditText) live_element.findViewById(R.id.et_comment);
        // The first press on the comment box switches the bar to input mode: the avatar and send
        // button appear and share, flower and likes hide. It also sets isInput, so the next
        // overlay touch undoes this. Returning false still lets the EditText take focus.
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

        // The connecting page covers the screen until the first surface size arrives from the
        // player. It is also reused to show that the live has ended.
        rl_connect_page = (RelativeLayout) findViewById(R.id.rl_connect_page);
        tv_connect_tips = (TextView) findViewById(R.id.tv_connect_tips);

        // The two shadow animations run for as long as the connecting page shows. They are cleared
        // when the live is reported ended.
        iv_shadom1 = (ImageView) findViewById(R.id.iv_shadom);
        iv_shadom1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.new_live_connect_translate));
        iv_shadom2 = (ImageView) findViewById(R.id.iv_shadom2);
        iv_shadom2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.new_live_connect_translate2));

        live_element.findViewById(R.id.iv_close).setOnClickListener(this);

        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);

        iv_mao = (ImageView) live_element.findViewById(R.id.iv_mao);
        iv_hot = (ImageView) live_element.findViewById(R.id.iv_hot);

        // The particle view is sized 15 px smaller than the screen in each direction and added
        // into the overlay's surface container.
        ParticleView view = new ParticleView(this, GlobalApplication.screenWidth - 15,
                GlobalApplication.screenHeight - 15);

        LinearLayout ll_surface = ((LinearLayout) live_element.findViewById(R.id.ll_surface));
        ll_surface.addView(view);
        iv_presenter_big = (RecyclingImageView) findViewById(R.id.iv_presenter_big);
        // Registers this activity with the socket service. onDestroy clears the registration with
        // null.
        MelviriaSocketService.setNewLiveActivity(this);
        // live_rank is the first pager page and holds the rank tabs, the list and its
        // pull-to-refresh.
        live_rank = View.inflate(this, R.layout.live_star_lists, null);
        mRefreshLayout1 = (RefreshLayout) live_rank.findViewById(R.id.swipe);// 下拉刷新
        mRefreshLayout1.setOnRefreshListener(this);// 顶部下拉刷新监听
        mRefreshLayout1.setOnLoadListener(this);// 底部加载更多监听
        mRefreshLayout1.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mListView = (ListView) live_rank.findViewById(R.id.lv_now_flower);
        // Shows the received total for the rank tabs. checkItem resets it to a zero placeholder
        // until the first response.
        totalNum = (TextView) live_rank.findViewById(R.id.tv_totalNum);// 我的收到多少星豆
        iv_stopall = (ImageView) live_rank.findViewById(R.id.iv_stopall);// 禁说全部
        rl_left = (RelativeLayout) live_rank.findViewById(R.id.rl_left);
        rl_center = (RelativeLayout) live_rank.findViewById(R.id.rl_center);
        rl_right = (RelativeLayout) live_rank.findViewById(R.id.rl_right);

        cb_left = (CheckBox) live_rank.findViewById(R.id.cb_left);

        cb_right = (CheckBox) live_rank.findViewById(R.id.cb_right);
        cb_center = (CheckBox) live_rank.findViewById(R.id.cb_center);

        iv_stopall.setOnClickListener(this);
        cb_center.setOnClickListener(this);
        cb_left.setOnClickListener(this);
        cb_right.setOnClickListener(this);

        // Handler's no-argument constructor binds to the looper of the creating thread. Because
        // this runs on the main thread, MyHandler can touch views directly.
        mSocketHandler = new MyHandler();
    }

    private ImageView iv_gold_naming;
    private ImageView iv_gold_naming_mark;
    private ImageView iv_gold_naming_bg;
    private RelativeLayout rl_left;
    private RelativeLayout rl_center;
    private RelativeLayout rl_right;

    /**
     * The last non-empty nicknames of the left and right actors, kept for FlowerRankAdapter when
     * the current rank adapter is built.
     */
    private String actor_left = "";
    private String actor_right = "";

    /**
     * Shows an actor's round head image on the left (item 1) or right (item 2). The URL is
     * ImageConstant.PB_IAMGE_URL followed by the user's path. Other item values are ignored.
     * Callers only call it when the user id is not 0.
     */
    private void setActorLayout(XyhPbComm.pb_user_info_structOrBuilder user_info, int item) {

        if (item == 1) {
            ll_actor.setVisibility(View.VISIBLE);
            glideRequest
                    .load(new StringBuilder().append(ImageConstant.PB_IAMGE_URL)
                            .append(user_info.getHeadImageUrlNPR()).toString())
                    .transform(circleTransform).into(rv_left_pic);
        } else if (item == 2) {
            rl_actor_right_parent.setVisibility(View.VISIBLE);
            glideRequest
                    .load(new StringBuilder().append(ImageConstant.PB_IAMGE_URL)
                            .append(user_info.getHeadImageUrlNPR()).toString())
                    .transform(circleTransform).into(rv_right_pic);
        }
    }

    /**
     * Stores and shows the actor nickname for item 1 (left) or 2 (right). An empty nick keeps the
     * previous name, so partial updates do not blank it.
     */
    private void setActorNick(XyhPbComm.pb_user_info_structOrBuilder user_info, int item) {
        if (item == 1) {
            // getNick() has to return a non-null string for this comparison.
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

    private EditText et_send;
    private String userid;
    private String live_name;
    private TextView tv_praise;
    private TextView tv_online;
    private ImageView iv_flower;
    private PercentageLayout mdialog_flower;
    private RecyclingImageView iv_user_pic;
    private TextView tv_send;
    private TextView tv_confirm;
    private RecyclingImageView live_pic_small;
    ImageView iv_mao;
    ImageView iv_hot;

    /**
     * The time of the last send press, used to limit sending to one comment per second.
     */
    private long lastClicktime = 0;
    /**
     * The first live notice only records the like count as a baseline. Later notices animate the
     * difference from the shown count.
     */
    private boolean isFirstToLive = true;
    private ImageView iv_share;
    private RelativeLayout rl_connect_page;
    private ImageView iv_shadom1;
    private ImageView iv_shadom2;
    private TextView tv_connect_tips;
    private TextView tv_back;
    private ImageView iv_stopall;

    /**
     * Filled by LiveGoodsListAsyncTask when its response succeeds. The charge confirm button reads
     * from it.
     */
    private List<LiveGoods> goods_list = null;

    /**
     * Handles every click this activity registered, by view id. Several cases guard with
     * Utils.isFastClick against repeated taps.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        // The bar always leaves input mode. A comment is sent only if more than 1000 ms passed
        // since the previous press, and the time updates on every press. Example: presses at 0,
        // 800 and 1700 ms send only the first, because each gap is under a second.
        case R.id.tv_send:
            iv_user_pic.setVisibility(View.GONE);
            tv_send.setVisibility(View.GONE);
            if (!isPublishLive) {
                iv_flower.setVisibility(View.VISIBLE);
            }
            ll_hot.setVisibility(View.VISIBLE);
            et_send.setBackgroundResource(R.drawable.new_live_edit_bg);
            et_send.setTextColor(Color.parseColor("#ffffff"));

            // lastClicktime starts at 0, so the first press always sends.
            if (System.currentTimeMillis() - lastClicktime > 1000) {
                sendCommentClick();
            }
            lastClicktime = System.currentTimeMillis();
            break;
        // Closes the room: first the activity tracked by GlobalApplication, if any, then this one.
        // Publishers also run the HTTP leave task, then the socket leave is sent. onDestroy sends
        // reqLeaveLive as well.
        case R.id.iv_close:
            if (GlobalApplication.hasActivity()) {
                GlobalApplication.getActivity().finish();
            }
            // finish() only schedules the close, so the leave task still starts and still reads
            // programmeid.
            if (isPublishLive) {
                finish();
                new leaveLiveTask().execute();
            } else {
                finish();
            }
            // Socket errors on leaving are logged and do not stop the close.
            try {
                MelviriaSocketService.reqLeaveLive(live_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.iv_flower:// 鲜花
            // Opens the flower dialog and hides the bottom bar. The dialog's close button reverses
            // both changes.
            mdialog_flower.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.GONE);
            break;
        case R.id.iv_share:// 分享
            new ShareDialog().showDialog(this, mStarName, live_name, mCover, live_id, programmeid, starId, "programme", true);// 正常分享
            break;
        case R.id.tv_back:
            finish();
            break;
        // Buys the goods entry at chargePosition. goods_list must already be filled and the index
        // within it. Request code 12134 identifies the purchase screen's result.
        case R.id.charge_tv_confirm:// 充值

            LiveCurrentData.setWsLiveGoods(goods_list.get(chargePosition));
            Intent intent = new Intent();
            AnalysisHelper.onEvent(this, LiveGoodsPreAcapter.class, "click_livegoodspre");// 友盟统计
            intent.setClass(this, LivePurchaseActivity.class);
            intent.putExtra("liveid", live_id);
            intent.putExtra("programmeid", programmeid);
            // The purchase screen gets liveid and programmeid so it can act on this room.
            startActivityForResult(intent, 12134);

            break;
        case R.id.iv_money_dialog_close:
            mdialog_flower.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.VISIBLE);
            break;
        case R.id.tv_cancel:
            // 关闭对话框
            dialog_share_to_other.setVisibility(View.GONE);
            break;
        case R.id.share_dialog_iv_close:// 关闭分享
            dialog_share_to_other.setVisibility(View.GONE);
            break;
        // A publisher sees their own intro, using the login id. A viewer sees the star from the
        // "starid" extra, and only when it is non-null and non-empty.
        case R.id.live_pic_small:
            StarIntroDialog dialog = new StarIntroDialog();
            if (isPublishLive) {
                dialog.showDialog(this, GlobalCurrentData.getLogin().id + "");
            } else {
                Logggz.d("beta_dev", "弹框传递的starid:" + starId);
                if (starId != null && !starId.equals("")) {
                    dialog.showDialog(this, starId);
                }
            }
            break;
        // Switches camera. Type 1 moves to the front list with mode 2, anything else to the back
        // list with mode 1. The second size is used when at least two exist, and the camera is
        // restarted.
        case R.id.change_publish:
            if (ipCamera.getCameraType() == 1) {
                IPCameraInfo info = IPCameraInfo.getInstance();
                ArrayList<IPCameraSize> sizes = info.getFrontCameraSupportSizeList();
                for (int x = 0; x < sizes.size(); x++) {
                    Logggz.d("umeng", "前置摄像头:" + sizes.get(x).height + "---" + sizes.get(x).width);

                }
                // The front branch does nothing when the front camera reports no sizes, so the
                // back camera stays in use.
                if (sizes.size() > 0) {
                    ipCamera.setParams(true, 2, 2,
                            sizes.get(sizes.size() > 1 ? 1 : 0));
                    ipCamera.restart();
                }
            } else {
                // The back list is indexed without a size check, so it needs at least one entry.
                IPCameraInfo info = IPCameraInfo.getInstance();
                ArrayList<IPCameraSize> sizes = info.getBackCameraSupportSizeList();
                ipCamera.setParams(true, 1, 2,
                        sizes.get(sizes.size() > 1 ? 1 : 0));
                ipCamera.restart();
            }
            break;
        // Toggles the flash from IPCamera's own current state, so the button has no state of its
        // own to keep in step.
        case R.id.iv_camera_light:
            if (ipCamera.getCameraFlashON()) {
                ipCamera.setCameraFlashON(false);
            } else {
                ipCamera.setCameraFlashON(true);
            }
            break;
        // Hides the open interaction views; each one that finishes hiding toggles the interaction
        // button.
        case R.id.interaction_button:
            if (!Utils.isFastClick()) {
                showInteractionButton();
            }
            break;
        // Rank tabs: 1 is the current programme's rank, 2 the history rank, 3 the block list
        // through the socket. checkItem resets the lists and page first, and itemNum records the
        // tab so refresh and load-more query the same source.
        case R.id.cb_left:// 守护排行榜
            if (!Utils.isFastClick()) {
                checkItem(1);
                itemNum = 1;
                RequestHelper.getNowFlowerRank(this, userid, programmeid + "", mCurpage + "",
                        new FlowerRankCallback());// 当前星豆排行榜
            }
            break;
        // The block list arrives later as _RspGetLiveUserList in MyHandler, which builds a
        // ManageAdapter for the list.
        case R.id.cb_right: // 黑名单
            if (!Utils.isFastClick()) {
                checkItem(3);
                itemNum = 3;
                reqBlockedData();
            }
            break;
        // The history rank request takes no programme id, only the user and page.
        case R.id.cb_center:// 历史星豆排行榜
            if (!Utils.isFastClick()) {
                checkItem(2);
                itemNum = 2;
                RequestHelper.reqFlowersTop(this, userid, mCurpage + "", new FlowerRankCallback());// 历史星豆
            }
            break;
        // Only the icon and isStopAll change here. The flag is not sent anywhere in this method.
        case R.id.iv_stopall:// 禁说全部
            if (!isStopAll) {
                iv_stopall.setBackgroundResource(R.drawable.btn_stopall_check);
            } else {
                iv_stopall.setBackgroundResource(R.drawable.btn_stopall_normal);
            }

            isStopAll = !isStopAll;
            break;
        }
    }

    /**
     * Highlights tab 1, 2 or 3 and shows or hides the total and the stop-all control. It nulls all
     * three adapters so the next response builds a fresh adapter and sets it on mListView. It
     * empties both rank lists and goes back to page 1.
     */
    private void checkItem(int item) {
        if (item == 1) {
            rl_left.setBackgroundResource(R.drawable.bg_live_list_left);
            rl_center.setBackgroundResource(R.drawable.bg_live_list_center2);
            rl_right.setBackgroundResource(R.drawable.bg_live_list_right2);
            cb_left.setChecked(true);
            cb_right.setChecked(false);
            cb_center.setChecked(false);
            totalNum.setVisibility(View.VISIBLE);// 我的收到多少星豆
            totalNum.setText("收到0星豆");
            iv_stopall.setVisibility(View.GONE);// 禁说全部
            // Nulling the adapters is what makes FlowerRankCallback call setAdapter again, so the
            // list shows the new tab.
            mNowAdapter = null;
            mHistoryAdapter = null;
            mManageAdapter = null;
        } else if (item == 2) {
            rl_left.setBackgroundResource(R.drawable.bg_live_list_left2);
            rl_right.setBackgroundResource(R.drawable.bg_live_list_right2);
            rl_center.setBackgroundResource(R.drawable.bg_live_list_center);
            cb_left.setChecked(false);
            cb_right.setChecked(false);
            cb_center.setChecked(true);
            totalNum.setVisibility(View.VISIBLE);// 我的收到多少星豆
            totalNum.setText("收到0星豆");
            iv_stopall.setVisibility(View.GONE);// 禁说全部
            mNowAdapter = null;
            mHistoryAdapter = null;
            mManageAdapter = null;
        } else if (item == 3) {
            rl_left.setBackgroundResource(R.drawable.bg_live_list_left2);
            rl_right.setBackgroundResource(R.drawable.bg_live_list_right);
            rl_center.setBackgroundResource(R.drawable.bg_live_list_center2);

            cb_left.setChecked(false);
            cb_right.setChecked(true);
            cb_center.setChecked(false);
            totalNum.setVisibility(View.GONE);// 我的收到多少星豆
            iv_stopall.setVisibility(View.VISIBLE);// 禁说全部
            mNowAdapter = null;
            mHistoryAdapter = null;
            mManageAdapter = null;
        }
        // Both lists are emptied for every tab, so the first page after a switch starts clean.
        mNowList.clear();
        mHistoryList.clear();

        mCurpage = 1;
    }

    /**
     * Takes the box text and clears the box, then sends the text one second later on a new Timer
     * thread so the socket call stays off the main thread. Empty text sends nothing. Every send
     * creates its own Timer.
     */
    private void sendCommentClick() {
        final String comment = et_send.getText().toString();
        et_send.setText("");
        if (comment != null && !comment.equals("")) {
            // Socket errors are logged; the comment is simply not sent and there is no retry.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        MelviriaSocketService.reqSendComment(programmeid, comment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 1000);
        }
    }

    /**
     * Finds the large-flower views and gives their texts a custom font loaded from assets.
     * Typeface.createFromAsset throws if that font file is missing, which would fail onCreate.
     */
    private void initFLower() {
        Typeface customFont = Typeface.createFromAsset(getAssets(), "font/AVENGEANCE MIGHTIEST AVENGER.ttf");
        tv_flower_number = (TextView) live_element.findViewById(R.id.tv_flower_number);
        tv_flower_sender = (TextView) live_element.findViewById(R.id.tv_flower_sender);
        tv_flower_recever = (TextView) live_element.findViewById(R.id.tv_flower_recever);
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

    // 大赠送鲜花
    private void startFloerBig(int flowerNumber, String sender, String recever) {
        // The flag is set first so queued 1314 messages skip while this runs. The chain is: four
        // image animations start together; anim4's end hides the sender and fades the count in;
        // the count's end fades the sender in; that end hides rl_flower and clears the flag.
        isShowFlowerAnim = true;
        tv_flower_number.setText(flowerNumber + "");
        tv_flower_recever.setText(recever);
        tv_flower_sender.setText(sender);
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim1);
        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim2);
        Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim3);
        Animation anim4 = AnimationUtils.loadAnimation(this, R.anim.live_activity_flower_anim4);
        // Visibility is also set directly before start below, so these start callbacks only repeat
        // it.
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

        // Only anim4's end drives the later stages. The lengths of anim1 to anim3 do not affect
        // when the sequence finishes.
        anim4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_flower4.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The sender text is hidden while the number shows, and comes back in the last stage.
            @Override
            public void onAnimationEnd(Animation animation) {
                tv_flower_sender.setVisibility(View.GONE);

                // This local animation shadows the outer anim1; it is a new fade for the number
                // text.
                final Animation anim1 = AnimationUtils.loadAnimation(MainPlayerActivity.this,
                        R.anim.alpha_flower_anim1);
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
                        final Animation anim2 = AnimationUtils.loadAnimation(MainPlayerActivity.this,
                                R.anim.alpha_flower_anim2);
                        anim2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                tv_flower_sender.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            // Clearing isShowFlowerAnim here is what lets the next queued 1314
                            // flower start.
                            @Override
                            public void onAnimationEnd(Animation animation) {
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

        // The container must be visible before its children animate. The last stage hides it
        // again.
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
     * Overlay touch. In input mode it hides the keyboard and restores the bottom bar. Otherwise a
     * viewer sends one like per call on a new Timer thread, and publishers send none. Returning
     * false lets the event continue to other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The inflated view is not kept or attached.
        getLayoutInflater().inflate(R.layout.new_live_comment_item, null);
        // isInput is cleared first, so only the first touch after typing closes input mode and
        // later touches send likes.
        if (isInput) {
            isInput = false;
            if (getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            iv_user_pic.setVisibility(View.GONE);
            tv_send.setVisibility(View.GONE);
            if (!isPublishLive) {
                iv_flower.setVisibility(View.VISIBLE);
            }
            ll_hot.setVisibility(View.VISIBLE);
            et_send.setBackgroundResource(R.drawable.new_live_edit_bg);
            et_send.setTextColor(Color.parseColor("#ffffff"));
        } else {
            // 直播点赞接口
            if (!isPublishLive) {
                // The like request runs at once on a new Timer thread, so the socket call does not
                // block the touch.
                final TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        MelviriaSocketService.ReqAddSupport(live_id, 1);// 发送点赞
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 0);
            }
        }
        return false;
    }

    /**
     * The stagger offset for the next heart in milliseconds. It grows by 200 per heart, and
     * MESSAGE_SVRLIVENOTICE resets it to 0 when fewer than 35 hearts are on screen.
     */
    long delay = 0;

    /**
     * Adds count hearts, each one 200 ms after the previous. Example: with delay at 0 and count 3
     * they appear at 200, 400 and 600 ms. A zero or negative count adds none.
     */
    private void addHotAnim(int count) {
        for (int x = 0; x < count; x++) {
            // delay is a field, so without a reset a new batch queues after the last one. Example:
            // the previous batch ended at 600 ms, so the next heart comes at 800 ms.
            delay += 200;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    final ImageView hotview = new ImageView(MainPlayerActivity.this);
                    hotview.setImageBitmap(GlobalApplication.getPriseAnimBox().getPriseDrawable());
                    // The heart is 56 by 50 pixels with a right margin of 62, not scaled for
                    // screen density.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(56, 50);

                    params.rightMargin = 62;
                    hotview.setLayoutParams(params);

                    // Each heart picks one of the four animations at random, so hearts take
                    // different paths.
                    Animation anim = AnimationUtils.loadAnimation(MainPlayerActivity.this, hot_anim_list[new Random()
                            .nextInt(4)]);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // On end, uiHandler removes child 0 of the heart container.
                            uiHandler.sendEmptyMessage(UI_REMOVE_HOT);
                        }
                    });
                    hotview.startAnimation(anim);
                    rl_hot_anim.addView(hotview);
                }
            }, delay);
        }
    }

    /**
     * Every resume checks the naming status and enters the room on a background thread, with flag
     * 1 for publishers and 0 for viewers. A viewer then binds the audio service, which leads to
     * startPlayback. A publisher starts the camera and a stats task instead. Both roles request
     * live info through HttpRequestLive.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Each successful status check with status 1 or 2 adds a naming row to the chat, so each
        // resume can add one.
        RequestHelper.getNamingStatus(MainPlayerActivity.this, starId, live_id, programmeid, new NamingStatusCallback());

        // onPause calls stop on the previous listener before this new one is created.
        if (!isPublishLive) {
            // A new ShakeListener is created on every resume for viewers, and onPause stops it.
            mShakeListener = new ShakeListener(this);
            mShakeListener.setOnShakeListener(this);
        }
        // Entering is a blocking socket request, so it runs on its own thread. The reply arrives
        // later as MESSAGE_RSP_ENTER_LIVE.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isPublishLive) {
                    MelviriaSocketService.reqEnterLive(live_id, 1);
                } else {
                    MelviriaSocketService.reqEnterLive(live_id, 0);
                }
            }
        }).start();

        if (!isPublishLive) {

            mPauseOnLoaded = false;

            // The first resume after active() waits one second through VLC_RUN_AUDIO_SERVICE.
            // onPause removes that message, so pausing within the second cancels the bind.
            if (bDelayOnFirstResume) {
                bDelayOnFirstResume = false;
                mHandler.sendEmptyMessageDelayed(VLC_RUN_AUDIO_SERVICE, 1000);

            } else {
                // The bind result posts to mHandler, and both success and failure call
                // startPlayback.
                initAudioService();
            }

        }
        // The publisher's camera draws into mPublishSurface, so the connecting page is hidden
        // right away instead of waiting for a player surface.
        if (isPublishLive) {
            rl_connect_page.setVisibility(View.GONE);

            ipCamera.setHolder(mPublishSurface.getHolder());
            ipCamera.start();

            // Once per second on mTimer's thread, the frame drop rates are turned into percents
            // and averaged with the previous value. The first sample, marked by -1, is taken as
            // is. Every tenth tick, that is every 10 s, the state is sent over UDP.
            mTimer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    dropTemp++;
                    if (ipCamera != null) {
                        if (dropVideoPercent != -1) {
                            // The addition happens before the int cast and the halving. Example:
                            // previous 20 and a new rate of 0.3 give (int)(30.0 + 20) = 50, then
                            // 50 / 2 = 25.
                            dropVideoPercent = (int) (ipCamera.getVideoFrameDropRate() * 100 + dropVideoPercent) / 2;
                            dropAudioPercent = (int) (ipCamera.getAudioFrameDropRate() * 100 + dropAudioPercent) / 2;
                        } else {

                            dropVideoPercent = (int) (ipCamera.getVideoFrameDropRate() * 100);
                            dropAudioPercent = (int) (ipCamera.getAudioFrameDropRate() * 100);
                        }
                    }
                    // dropTemp counts ticks from 1, so reports go out at ticks 10, 20, 30 and so
                    // on.
                    if (dropTemp % 10 == 0) {
                        MelviRiaSocketUdp.updataLiveState(MainPlayerActivity.this, live_id, dropVideoPercent,
                                dropAudioPercent, audioEnable, CameraEnable, ipCamera.getSendRate(), programmeid);
                    }
                }
            }, 0, 1000);
        }
        // Asks the server for the live on a background thread; the request runs inside
        // RequestHelper.requestLive.
        new HttpRequestLive().execute();
    }

    /**
     * Stops both polling threads through their flags. Each loop exits on its next check, within
     * 100 ms or 50 ms. It then unbinds audio, destroys the interaction manager and the player,
     * cancels the timers, restores automatic brightness if a gesture changed it, and leaves the
     * room.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MelviriaSocketService.setNewLiveActivity(null);
        // Only the flag stops the thread. Nulling the field means a flower message arriving later
        // would start a new one.
        isFlowerThreadRun = false;
        mFlowerThread = null;
        isPropsThreadRun = false;
        AudioServiceController.getInstance().unbindAudioService(this);
        if (mInteractionStarManager != null) {
            mInteractionStarManager.destroy();
        }
        // With bReplay false (as onCreate sets it) the player is destroyed here.
        if (!bReplay) {
            mVideoView.callOnActivityDestroyed();
        }
        // changeAudioFocus checks for null, so focus calls after this do nothing.
        mAudioManager = null;

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mLiveTimeTimer != null) {
            mLiveTimeTimer.cancel();
        }
        if (mCommentTimer != null) {
            mCommentTimer.cancel();
        }
        // Example: a saved 0.6 is written back as (int)(0.6 × 255) = 153, then the system goes
        // back to automatic mode.
        if (mRestoreAutoBrightness != -1f) {
            int brightness = (int) (mRestoreAutoBrightness * 255f);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            mRestoreAutoBrightness = -1f;
        }
        // Sent here as well as on the close button. Failures are only logged.
        try {
            MelviriaSocketService.reqLeaveLive(live_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A publisher stops the camera and a viewer stops the shake listener. The delayed audio bind
     * is cancelled and the resume position saved. The player is stopped and the audio service
     * unbound.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isPublishLive) {
            ipCamera.stop();
        } else {
            mShakeListener.stop();
        }
        // Cancels the first-resume bind if it has not run yet, so no playback starts after the
        // pause.
        mHandler.removeMessages(VLC_RUN_AUDIO_SERVICE);
        if (!bReplay) {
            if (mVideoView != null) {
                // Saves one second before the current position. Example: 65000 ms of a 120000 ms
                // video saves 64000. Within the last second, 0 is saved so playback starts over.
                // If getVideoLength returns 0, the difference is negative and 0 is saved as well.
                long time = mVideoView.getCurrentTime();
                long length = mVideoView.getVideoLength();
                if (length - time < 1000)
                    time = 0;
                else
                    time -= 1000;
                mResumeTime = time;
            }
            mVideoView.stop();
        }

        // Unbinding here and again in onDestroy pairs with the bind in each resume.
        AudioServiceController.getInstance().unbindAudioService(this);

    }

    /**
     * Nothing beyond the framework behaviour happens on stop; pause and destroy do the cleanup.
     */
    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Finds the player and its overlay in the current content view and attaches their listeners.
     * It runs from onCreate and again from onConfigurationChanged after the content view is
     * replaced, which rebinds these fields to the new views.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initControls() {
        mSurfaceBgFrame = (RatioFrameLayout) findViewById(R.id.surfaceBgFrame);
        mVideoView = (VideoView) findViewById(R.id.videoLib);
        mVideoView.setVideoEventHandler(mVideoEventHandler);
        mVideoView.setNetworkCaching(3000);

        mControlPannel = (RelativeLayout) findViewById(R.id.controlPannel);
        mVideoTitle = (TextView) findViewById(R.id.txtVideoTitle);
        mVideoTitle.setText(live_name);
        txtcurTime = (TextView) findViewById(R.id.txtcurTime);
        txtAllTime = (TextView) findViewById(R.id.txtAllTime);

        mPlayPause = (ImageButton) findViewById(R.id.btnPlay);
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPause();
            }
        });

        // The icon is chosen from the player's current state, so after a rebuild it matches
        // whatever was playing.
        mPlayPause.setImageResource(mVideoView.isPlaying() ? R.drawable.ba_ext_review : R.drawable.ba_ext_interactive);

        mCrop = (ImageButton) findViewById(R.id.btnCrop);
        mCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCropScreen();
            }
        });

        mSeekbar = (SeekBar) findViewById(R.id.seekBar);
        mSeekbar.setOnSeekBarChangeListener(mSeekListener);

        mInfo = (TextView) findViewById(R.id.txtInfo);

        // Shows the controls and schedules them to hide after 50 s, then fills the seek bar once.
        showControls();
        setProgress();

    }

    /**
     * Removes any pending hide, shows now, and hides after HIDE_CONTROL_BAR (50 s). Each call
     * restarts the countdown, so controls stay up until 50 s after the last call.
     */
    private void showControls() {
        mHandler.removeMessages(HIDE_CONTROLS);
        mHandler.sendEmptyMessage(SHOW_CONTROLS);
        mHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, HIDE_CONTROL_BAR);
    }

    /**
     * Sets the seek bar's maximum to the length in milliseconds and its progress to the current
     * time, updates both time labels and returns the current time. Without a player it returns 0
     * and changes nothing.
     */
    private int setProgress() {
        if (mVideoView == null)
            return 0;
        int time = (int) mVideoView.getCurrentTime();
        int length = (int) mVideoView.getVideoLength();

        mSeekbar.setMax(length);
        mSeekbar.setProgress(time);

        txtcurTime.setText(Strings.millisToString(time));
        txtAllTime.setText(Strings.millisToString(length));
        return time;
    }

    /**
     * Used when the end is reached: the bar and both labels show the full length, even if the last
     * reported position fell short of it.
     */
    private int setProgressForEnd() {
        if (mVideoView == null)
            return 0;
        int length = (int) mVideoView.getVideoLength();
        mSeekbar.setMax(length);
        mSeekbar.setProgress(length);

        txtcurTime.setText(Strings.millisToString(length));
        txtAllTime.setText(Strings.millisToString(length));
        return length;
    }

    private String parseTitle() {
        String title = "";
        try {
            // mLocation must be non-null here. Only the two caught exception types are turned into
            // an empty title.
            title = URLDecoder.decode(mLocation, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        } catch (IllegalArgumentException ignored) {
        }
        // Paths without the "file:" prefix are returned decoded in full.
        if (title.startsWith("file:")) { // title is a file
            title = new File(title).getName();
            int dotIndex = title.lastIndexOf('.');
            if (dotIndex != -1)
                title = title.substring(0, dotIndex);
        }
        return title;
    }

    /**
     * Binds the audio service. Both outcomes post to mHandler, which calls startPlayback either
     * way, so playback still starts when the bind fails.
     */
    private void initAudioService() {
        AudioServiceController.getInstance().bindAudioService(this,
                new AudioServiceController.AudioServiceConnectionListener() {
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
     * Works out the display size for mCurrentSize and passes it to the VideoView. The screen's
     * height is used as width and its width as height, which gives landscape dimensions.
     */
    @TargetApi(17)
    private void changeSurfaceLayout() {
        // Example: a 1080 × 1920 screen gives sw = 1920 and sh = 1080, so dar is about 1.78.
        int sw = GlobalApplication.screenHeight;
        int sh = GlobalApplication.screenWidth;
        // sanity check
        if (sw * sh == 0 || mVideoWidth * mVideoHeight == 0) {
            // Until setSurfaceLayout stores a video size, mVideoWidth is 0 and the layout is
            // skipped.
            Log.e(TAG, "Invalid surface size");
            return;
        }

        double lw = sw;
        double lh = sh;
        double dar;

        double ar;
        double vw;
        // A SAR other than 1 widens the video. Example: 720 wide at 4:3 SAR gives vw = 960 and ar
        // = 960 / height.
        double density = (double) mSarNum / (double) mSarDen;
        // Square pixels keep the coded width, and ar is the plain width-to-height ratio.
        if (density == 1.0) {
            vw = mVideoWidth;
            ar = (double) mVideoWidth / (double) mVideoHeight;
        } else {
            vw = mVideoWidth * density;
            ar = vw / mVideoHeight;
        }

        // dar is the landscape screen's width-to-height ratio, compared with ar below to decide
        // which side limits the fit.
        dar = (double) sw / sh;

        // Example with a 1920 × 1080 landscape screen and 640 × 480 video (ar about 1.33). Best
        // fit: dar 1.78 > 1.33, so lw = 1080 × 1.33 = 1440 and lh stays 1080. Fit horizontal: lh =
        // 1920 / 1.33 = 1440.
        switch (mCurrentSize) {
        case SURFACE_BEST_FIT:
            if (dar < ar)
                lh = sw / ar;
            else
                lw = sh * ar;
            break;
        case SURFACE_FIT_HORIZONTAL:
            lh = sw / ar;
            break;
        case SURFACE_FIT_VERTICAL:
            lw = sh * ar;
            break;
        // Fill keeps lw and lh at the full screen size, stretching the video.
        case SURFACE_FILL:
            break;
        // The fixed ratios replace the video's own ratio, then fit the same way as best fit.
        case SURFACE_16_9:
            ar = 16.0 / 9.0;
            if (dar < ar)
                lh = sw / ar;
            else
                lw = sh * ar;
            break;
        case SURFACE_4_3:
            ar = 4.0 / 3.0;
            if (dar < ar)
                lh = sw / ar;
            else
                lw = sh * ar;
            break;
        // Original uses the video's own pixel size, with SAR applied to the width.
        case SURFACE_ORIGINAL:
            lh = mVideoHeight;
            lw = vw;
            break;
        }

        // Looks up the bytes per pixel of RGBX_8888 (4) to work out the surface alignment.
        final PixelFormat info = new PixelFormat();
        PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);
        final int pitch = info.bytesPerPixel;
        // With 4 bytes per pixel this is 16 / 4 - 1 = 3.
        final int mSurfaceAlign = 16 / pitch - 1;
        // The width is rounded up to a multiple of 4. Example: (642 + 3) & ~3 = 644.
        final int width = (mVideoWidth + mSurfaceAlign) & ~mSurfaceAlign;
        // The frame takes the mode's size and the surface keeps the video's aspect inside it.
        mVideoView.setControlSize(width, mVideoHeight, GlobalApplication.screenHeight, GlobalApplication.screenWidth,
                (int) lw, (int) lh, (int) lw, (int) lh);

    }

    /**
     * Receives player callbacks and passes them to mHandler. Most kinds first remove the pending
     * message of the same kind and post after 50 ms, so a burst of events collapses to the last
     * one.
     */
    private class VideoEventHander implements IVideoViewEventHandler {
        @Override
        public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
            // The connecting page is hidden on the UI thread once the player reports a surface
            // size, which means video has arrived.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl_connect_page.setVisibility(View.GONE);
                }
            });

            // Stores the size and posts SURFACE_SIZE, so the layout itself runs on the main
            // thread.
            setSurfaceLayout(width, height, visible_width, visible_height, sar_num, sar_den);
        }

        @Override
        public void onMediaPlayerStopped() {
            // Each event kind is handled the same way: the pending message is removed and a new
            // one is sent 50 ms later.
            mHandler.removeMessages(VLC_EVENT_STOPED);
            mHandler.sendEmptyMessageDelayed(VLC_EVENT_STOPED, VLC_EVENT_DELAY);
        }

        @Override
        public void onMediaPlayerPositionChanged(float data) {
            final int time = (int) mVideoView.getCurrentTime();

            Message msg = mHandler.obtainMessage(VLC_EVENT_POSITION_CHANGED);
            // The position (0 to 1) is packed into arg1 as thousandths. Example: 0.4567 becomes
            // 456, and the handler unpacks it as 0.456. These are sent at once and not collapsed.
            msg.arg1 = (int) (data * 1000);
            mHandler.sendMessage(msg);
        }

        /**
         * Time changes are ignored; position changes drive the seek bar.
         */
        @Override
        public void onMediaPlayerTimeChanged(float data) {
        }

        @Override
        public void onMediaPlayerPlaying() {
            mHandler.removeMessages(VLC_EVENT_PLAYING);
            mHandler.sendEmptyMessageDelayed(VLC_EVENT_PLAYING, VLC_EVENT_DELAY);
        }

        @Override
        public void onMediaPlayerPaused() {
            mHandler.removeMessages(VLC_EVENT_PAUSED);
            mHandler.sendEmptyMessageDelayed(VLC_EVENT_PAUSED, VLC_EVENT_DELAY);
        }

        @Override
        public void onMediaPlayerEndReached() {
            mHandler.removeMessages(VLC_EVENT_END);
            mHandler.sendEmptyMessageDelayed(VLC_EVENT_END, VLC_EVENT_DELAY);
        }

        @Override
        public void onHardwareAcceleationError() {
            mHandler.removeMessages(VLC_EVENT_HWERROR);
            mHandler.sendEmptyMessageDelayed(VLC_EVENT_HWERROR, VLC_EVENT_DELAY);
        }

        @Override
        public void onMediaPlayerEncounteredError() {
            mHandler.removeMessages(VLC_EVENT_VIDEOERROR);
            mHandler.sendEmptyMessageDelayed(VLC_EVENT_VIDEOERROR, VLC_EVENT_DELAY);
        }

        @Override
        public void onMediaPlayerBuffering(float data) {
            // Only the latest buffering value within 50 ms is handled.
            mHandler.removeMessages(VLC_EVENT_BUFFERING);
            Message msg = mHandler.obtainMessage(VLC_EVENT_BUFFERING);
            // The percent is truncated. Example: 99.7 becomes 99, which still shows the label,
            // because only values above 99 hide it.
            msg.arg1 = (int) data;
            mHandler.sendMessageDelayed(msg, VLC_EVENT_DELAY);
        }
    }

    /**
     * Cycles mCurrentSize through 0 to 6 and wraps 6 back to 0. From the initial 3 (fill), the
     * first press gives 4 (16:9). It relayouts, shows the mode name for one second and shows the
     * controls.
     */
    private void onCropScreen() {
        if (mCurrentSize < SURFACE_ORIGINAL) {
            mCurrentSize++;
        } else {
            mCurrentSize = SURFACE_BEST_FIT;
        }
        changeSurfaceLayout();
        // The label matches the new mode. SURFACE_ORIGINAL is labelled "Center".
        switch (mCurrentSize) {
        case SURFACE_BEST_FIT:
            showInfo("Best fit");
            break;
        case SURFACE_FIT_HORIZONTAL:
            showInfo("Fit horizontal");
            break;
        case SURFACE_FIT_VERTICAL:
            showInfo("Fit vertical");
            break;
        case SURFACE_FILL:
            showInfo("Fill");
            break;
        case SURFACE_16_9:
            showInfo("16:9");
            break;
        case SURFACE_4_3:
            showInfo("4:3");
            break;
        case SURFACE_ORIGINAL:
            showInfo("Center");
            break;
        default:
            break;
        }
        // Shows the controls for another 50 s and refreshes the play/pause icon.
        showOverlay();
    }

    /**
     * A static handler holding the activity weakly, so queued messages do not keep a closed
     * activity alive. Messages that arrive after the activity is gone are dropped.
     */
    private static class VideoPlayerHandler extends WeakHandler<MainPlayerActivity> {
        public VideoPlayerHandler(MainPlayerActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MainPlayerActivity activity = getOwner();
            // After collection, pending seeks, fades and playback restarts are dropped without
            // effect.
            if (activity == null) // WeakReference could be GC'ed early
                return;

            switch (msg.what) {
            case FADE_OUT_INFO:
                activity.fadeOutInfo();
                break;
            case SHOW_CONTROLS:
                activity.showControls(true);
                break;
            case HIDE_CONTROLS:
                activity.showControls(false);
                break;
            case VLC_RUN_AUDIO_SERVICE:
                activity.initAudioService();
                break;
            case VLC_EVENT_SEEK: {
                int msec = msg.arg1;
                activity.onSeekVideo(msec);
                break;
            }
            // Both bind outcomes start playback; the service only affects audio, not whether video
            // plays.
            case AUDIO_SERVICE_CONNECTION_SUCCESS:
                activity.startPlayback();
                break;
            case AUDIO_SERVICE_CONNECTION_FAILED:
                activity.startPlayback();
                break;
            case VLC_EVENT_PLAYING:
                activity.onVlcEventPlaying();
                break;
            case VLC_EVENT_PAUSED:
                activity.onVlcEventPaused();
                break;
            case VLC_EVENT_VIDEOERROR:
                activity.onVlcEventEncountError();
                break;
            case VLC_EVENT_HWERROR:
                activity.onVlcEventHwError();
                break;
            // Unpacks the thousandths packed in onMediaPlayerPositionChanged back into 0 to 1.
            case VLC_EVENT_POSITION_CHANGED: {
                final float pos = msg.arg1 / 1000f;
                activity.onVlcEventPositionChanged(pos);
                break;
            }
            case VLC_EVENT_END:
                activity.onVlcEventEndReached();
                break;
            case VLC_EVENT_BUFFERING: {
                int progress = msg.arg1;
                activity.onVlcEventBuffering(progress);
                break;
            }
            case VLC_EVENT_STOPED:
                activity.onVlcEventStoped();
                break;
            case VLC_EVENT_SYNC_PAUSE:
                activity.onSyncPause();
                break;

            case VLC_EVENT_SYNC_PLAY:
                activity.onSyncPlay();
                break;
            case SURFACE_SIZE:
                activity.changeSurfaceLayout();
                break;
            }
        }
    }

    /**
     * Dismisses the wait dialog once and drops the reference, so later playing or error events
     * skip it.
     */
    private void stopLoadingAnimation() {
        if (mWait != null) {
            mWait.dismiss();
            mWait = null;
        }
    }

    /**
     * INVISIBLE keeps the controls' layout space, so showing them again does not shift the video.
     */
    private void showControls(boolean show) {
        final int visibility = show ? View.VISIBLE : View.INVISIBLE;
        mVideoTitle.setVisibility(visibility);
        mControlPannel.setVisibility(visibility);
        mPlayPause.setVisibility(visibility);
        mCrop.setVisibility(visibility);
    }

    /**
     * The icon shows one drawable while playing and another while paused. It is called after every
     * state change that could flip it.
     */
    private void updateOverlayPausePlay() {
        if (mVideoView == null)
            return;
        mPlayPause.setImageResource(mVideoView.isPlaying() ? R.drawable.ba_ext_review : R.drawable.ba_ext_interactive);
    }

    /**
     * Restarts the 50 s control countdown and refreshes the play/pause icon.
     */
    private void showOverlay() {
        showControls();
        updateOverlayPausePlay();
    }

    /**
     * Shows the text and restarts the one-second fade timer. Calls in quick succession keep it up
     * until one second after the last one.
     */
    private void showInfo(String text) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        mHandler.removeMessages(FADE_OUT_INFO);
        mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, 1000);// 1s
    }

    /**
     * The fade animation only runs if the label is visible, but the label always ends invisible.
     */
    private void fadeOutInfo() {
        if (mInfo.getVisibility() == View.VISIBLE)
            mInfo.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        mInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * True while the user holds the seek thumb; canShowProgress reads it.
     */
    private boolean mDragging;
    /**
     * Dragging keeps the overlay visible. Seeks go through mHandler, so they run on the main
     * thread after a short pause in the drag.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
            showOverlay();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mDragging = false;
            showOverlay();
        }

        // A user drag replaces any pending seek and posts one 100 ms later. A drag therefore seeks
        // once, to the point where it paused for 100 ms. Progress set by code (fromUser false)
        // never seeks.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && mCanSeek) {
                mHandler.removeMessages(VLC_EVENT_SEEK);
                Message msg = mHandler.obtainMessage(VLC_EVENT_SEEK);
                msg.arg1 = progress;
                mHandler.sendMessageDelayed(msg, 100);
            }
        }
    };
    /**
     * A field initializer runs before onCreate, so this handler exists when initControls first
     * uses it.
     */
    private final Handler mHandler = new VideoPlayerHandler(this);

    /**
     * Progress should only be shown when no drag is in progress and the player is playing.
     */
    private boolean canShowProgress() {
        return !mDragging && mVideoView.isPlaying();
    }

    /**
     * Runs 500 ms after onSyncPause to resume.
     */
    private void onSyncPlay() {
        mVideoView.play();
    }

    /**
     * A short pause and resume: play is scheduled on mHandler 500 ms after pausing.
     */
    private void onSyncPause() {
        mVideoView.pause();
        mHandler.sendEmptyMessageDelayed(VLC_EVENT_SYNC_PLAY, 500);
    }

    /**
     * VlcEvent Handler
     */

    private void onVlcEventPlaying() {
        // The first playing event ends loading: an optional single pause when mPauseOnLoaded is
        // set, then the wait dialog closes, the overlay shows and audio focus is taken.
        if (mPauseOnLoaded) {
            mPauseOnLoaded = false;
            mVideoView.pause();
        }
        // The wait dialog is dismissed only on the first call, because stopLoadingAnimation drops
        // the reference.
        stopLoadingAnimation();
        showOverlay();
        changeAudioFocus(true);
    }

    /**
     * Only the icon changes; pausing gives up no audio focus.
     */
    private void onVlcEventPaused() {
        updateOverlayPausePlay();
    }

    /**
     * A stop gives up audio focus. With bReplay set, the player is also destroyed here instead of
     * in onDestroy.
     */
    private void onVlcEventStoped() {
        changeAudioFocus(false);

        if (bReplay) {
            mVideoView.callOnActivityDestroyed();
        }
    }

    /**
     * At the end the bar is pinned full and startPlayback loads the stream again, so a stream that
     * ends is reopened while isOnLive is true.
     */
    private void onVlcEventEndReached() {
        changeAudioFocus(false);
        showControls();
        setProgressForEnd();
        startPlayback();
    }

    /**
     * In stream mode the label shows the percent and hides only above 99. Example: 100 hides it,
     * and 99 keeps it shown.
     */
    private void onVlcEventBuffering(int percent) {
        if (mPlayMode == PLAYMODE_STREAM) {
            if (percent > 99) {
                mInfo.setVisibility(View.INVISIBLE);

            } else {
                mInfo.setVisibility(View.VISIBLE);
            }
            mInfo.setText(percent + "%");
        }
    }

    /**
     * Any position change re-enables seeking and refreshes the bar and labels.
     */
    private void onVlcEventPositionChanged(float position) {
        if (!mCanSeek) {
            mCanSeek = true;

        }
        setProgress();
    }

    /**
     * A player error shows the controls and reloads the stream through startPlayback. The wait
     * dialog is then closed.
     */
    private void onVlcEventEncountError() {

        showControls();
        startPlayback();
        stopLoadingAnimation();
        Log.e(TAG_PROGRESS, "VideoEventHander onVlcEventEncountError");
    }

    /**
     * A hardware decoder error stops the player, shows a toast and reloads the stream.
     */
    private void onVlcEventHwError() {
        Log.e(TAG_PROGRESS, "VideoEventHander onVlcEventHwError");
        mVideoView.stop();
        Toast.makeText(this, "Cannot user hardware acceleation, turn-off it.", Toast.LENGTH_SHORT).show();
        startPlayback();
    }

    /**
     * Seeks to the given millisecond and refreshes the bar at once, without waiting for the next
     * position event.
     */
    private void onSeekVideo(int msec) {
        if (mVideoView != null) {
            mVideoView.seek(msec);

            setProgress();
        }
    }

    /**
     * The role flag from the "ispublish" extra. It chooses camera or player in every lifecycle
     * method and is not changed after onCreate.
     */
    private boolean isPublishLive = false;
    /**
     * Exists only for viewers: onResume creates it and onPause stops it.
     */
    private ShakeListener mShakeListener;
    /** Runs the publish stats task. */
    private Timer mTimer;

    /**
     * Drops the sender from mPresentMap 3 s from now, on the UI thread. The sender's row is the
     * token, so a repeat hit replaces only that sender's pending removal.
     */
    private void scheduleComboExpiry(final String nick) {
        // The row must already be in mPresentMap. A null token would make
        // removeCallbacksAndMessages(null) clear every pending callback and message on uiHandler.
        Object row = mPresentMap.get(nick);
        uiHandler.removeCallbacksAndMessages(row);
        // Example: a hit at 10 s schedules removal at 13 s. Another hit at 12 s cancels that and
        // schedules 15 s, so the row leaves the map 3 s after the last hit.
        uiHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                mPresentMap.remove(nick);
            }
        }, row, SystemClock.uptimeMillis() + 3000);
    }
    /**
     * Runs the ten-second comment hide task. doHideCommentTask replaces it on every new row, and
     * onDestroy cancels it.
     */
    private Timer mCommentTimer;
    /**
     * Set by uiHandler when a small flower code arrives with a non-empty queue. While set,
     * FlowerThread sends no small-flower codes.
     */
    private boolean isSmallFlowerRun = false;

    /**
     * Loads mLiveStream, not mLocation, only while isOnLive. It then applies mRate and seeks to
     * the saved position when it is above 0. Callers are the audio bind result, end of stream and
     * both error handlers.
     */
    private void startPlayback() {
        if (isOnLive) {
            mVideoView.loadMedia(mLiveStream);
            mVideoView.setRate(mRate);
            // mResumeTime comes from onPause. A zero value, set near the end or when the length is
            // 0, starts from the beginning.
            if (mResumeTime > 0) {
                mVideoView.seek(mResumeTime);
            }
        }
    }

    /**
     * Toggles by asking the player whether it is playing, then shows the overlay with the updated
     * icon.
     */
    private void onPlayPause() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            mVideoView.play();
        }
        showOverlay();
    }

    /**
     * Created on the first focus change and then reused, so request and abandon use the same
     * listener object.
     */
    private AudioFocusListener mAudioFocusListener;

    /**
     * Takes audio focus when playback starts and gives it up on stop or end. It also sets the
     * "bgm_state" parameter to match. It returns 1 when the platform check fails and 0 otherwise.
     */
    @TargetApi(8)
    private int changeAudioFocus(boolean acquire) {
        // On platforms that fail this check, nothing is requested or abandoned.
        if (!LibVlcUtil.isFroyoOrLater()) // NOP if not supported
            return 1;

        if (mAudioFocusListener == null)
            mAudioFocusListener = new MainPlayerActivity.AudioFocusListener();

        if (mAudioManager != null) {
            // With mAudioManager null (after onDestroy) both branches are skipped.
            if (acquire) {

                mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                mAudioManager.setParameters("bgm_state=true");
            } else {
                mAudioManager.abandonAudioFocus(mAudioFocusListener);
                mAudioManager.setParameters("bgm_state=false");
            }
        }

        return 0;
    }

    /* Handle Audio Focus */
    @TargetApi(8)
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {

            // Every loss, including a transient loss where ducking is allowed, pauses the video.
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                /* Pause video playback */
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                break;
            // Any kind of gain resumes the video if it is not already playing.
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                if (!mVideoView.isPlaying()) {
                    mVideoView.play();
                }
                break;
            }
        }
    }

    /**
     * Stores the video size and SAR and posts SURFACE_SIZE, so changeSurfaceLayout runs on the
     * main thread with these values.
     */
    public void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        // Sent immediately, without removing earlier posts; each surface size report triggers one
        // layout.
        mHandler.sendEmptyMessage(SURFACE_SIZE);
    }

    /**
     * Reapplies the stored surface size to the player, then replaces the content view and runs
     * initControls. Only the player and its overlay are rebound to the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Uses the last values from setSurfaceLayout, which are 0 before the first report.
        if (mVideoView != null)
            mVideoView.setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum,
                    mSarDen);
        super.onConfigurationChanged(newConfig);
        // setContentView replaces the view tree, so initControls must run after it to find the new
        // views.
        this.setContentView(R.layout.main_player);
        initControls();
    }

    /* Gesture */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An activity-level gesture handler. A vertical swipe on the right half changes volume and
        // one on the left half changes brightness. A tap toggles the controls. Each touch is also
        // forwarded to LibVLC in video pixel coordinates.
        DisplayMetrics screen = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screen);

        // Computed once, from the first touch's screen metrics.
        if (mSurfaceYDisplayRange == 0)
            mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);

        // Both changes stay 0 while no baseline is tracked (-1 after ACTION_UP), so no gesture
        // moves without a fresh ACTION_DOWN.
        float y_changed = 0;
        float x_changed = 0;
        if (mTouchX != -1f && mTouchY != -1f) {
            y_changed = event.getRawY() - mTouchY;
            x_changed = event.getRawX() - mTouchX;

        }
        // coef is the gradient's move to determine a neutral zone
        float coef = Math.abs(y_changed / x_changed);

        // The view's screen position turns raw touch positions into offsets inside the video view.
        int[] vLocation = new int[2];
        mVideoView.getLocationOnScreen(vLocation);

        // The offset is scaled to video pixels. Example: x = 540 in a 1080-wide view with
        // 1920-wide video gives 960.
        int xTouch = Math.round((event.getRawX() - vLocation[0]) * mVideoWidth / mVideoView.getWidth());
        int yTouch = Math.round((event.getRawY() - vLocation[1]) * mVideoHeight / mVideoView.getHeight());

        switch (event.getAction()) {
        // ACTION_DOWN records the baseline, the current volume and no gesture.
        case MotionEvent.ACTION_DOWN:
            // Audio
            mTouchY = mInitTouchY = event.getRawY();
            // The gesture's volume starts from the stream's current level, not from the last
            // gesture's value.
            mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mTouchAction = TOUCH_NONE;

            mTouchX = event.getRawX();

            // Mouse events for the core
            LibVLC.sendMouseEvent(MotionEvent.ACTION_DOWN, 0, xTouch, yTouch);
            break;
        case MotionEvent.ACTION_MOVE:
            LibVLC.sendMouseEvent(MotionEvent.ACTION_MOVE, 0, xTouch, yTouch);

            // No volume/brightness action if the coef is too small
            if (mTouchAction != TOUCH_SEEK && coef > 2) {
                // coef > 2 means the move is more than twice as vertical as horizontal. Example:
                // dy 30, dx 10 gives 3 and acts; dx 20 gives 1.5 and is ignored. The baseline
                // moves only when a step acts, so each step measures from the last one that did.
                mTouchY = event.getRawY();
                mTouchX = event.getRawX();
                // The half is chosen by the current x. A touch exactly at the centre column
                // changes neither volume nor brightness.
                if ((int) mTouchX > screen.widthPixels / 2)
                    doVolumeTouch(y_changed);
                if ((int) mTouchX < screen.widthPixels / 2)
                    doBrightnessTouch(y_changed);
            }
            break;
        case MotionEvent.ACTION_UP:
            // Mouse events for the core
            LibVLC.sendMouseEvent(MotionEvent.ACTION_UP, 0, xTouch, yTouch);

            // A touch with no gesture hides the controls if the title is visible and shows them
            // otherwise. After a gesture the controls are always shown.
            if (mTouchAction == TOUCH_NONE) {
                // ControlPannel
                if (mVideoTitle.getVisibility() == View.VISIBLE) {
                    mHandler.sendEmptyMessage(HIDE_CONTROLS);
                } else {
                    showControls();
                }
            } else {
                showControls();
            }

            // Resetting to -1 makes the next event's change 0 until a new ACTION_DOWN.
            mTouchX = -1f;
            mTouchY = -1f;
            break;
        }

        // Returns true only when a volume or brightness gesture took the touch.
        return mTouchAction != TOUCH_NONE;
    }

    /**
     * The gesture kinds stored in mTouchAction. Once a gesture is chosen, the other kind is
     * ignored until the next ACTION_DOWN.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;

    /**
     * Modify system volume and show it.
     */
    private void doVolumeTouch(float y_changed) {
        // Runs only while no gesture or a volume gesture is active, so a brightness swipe cannot
        // switch to volume midway.
        if (mTouchAction == TOUCH_NONE || mTouchAction == TOUCH_VOLUME) {
            // A swipe over the full range changes volume by twice mAudioMax. Example: max 15,
            // range 1080, 54 px up gives delta = 54 / 1080 × 15 × 2 = 1.5.
            float delta = -((y_changed / mSurfaceYDisplayRange) * mAudioMax * 2);
            mVol += delta;
            // mVol keeps fractions and is not clamped itself. Only the applied value is clamped to
            // 0 through mAudioMax. Example: mVol 16.5 with max 15 applies 15.
            int vol = (int) Math.min(Math.max(mVol, 0), mAudioMax);
            // A zero change sets nothing, so a move with no vertical component does not claim the
            // gesture as volume.
            if (delta != 0f) {
                setAudioVolume(vol);
            }
        }
    }

    private void setAudioVolume(int vol) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

        // If the silent change did not apply, set it again with the system volume UI shown.
        int newVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (vol != newVol) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
        }

        // Marking the gesture as volume blocks brightness changes until the next ACTION_DOWN.
        mTouchAction = TOUCH_VOLUME;
        showInfo("声音\u00a0" + Integer.toString(vol));
    }

    /**
     * Initialize the window brightness, switching off automatic system brightness.
     */
    private void initBrightnessTouch() {
        // Starts from 0.6 when the system value cannot be read. If the system is in automatic
        // mode, it switches it to manual and saves the system brightness (0 to 1) for onDestroy to
        // restore. Otherwise it starts from the system value. It runs once per activity.
        float brightnesstemp = 0.6f;
        // Initialize the layoutParams screen brightness
        try {
            // The automatic-mode check only runs when the platform check passes; otherwise the
            // manual branch reads the brightness.
            if (LibVlcUtil.isFroyoOrLater()
                    && Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System
                .putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // Example: system brightness 153 is saved as 153 / 255 = 0.6.
                mRestoreAutoBrightness = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS) / 255f;
            } else {
                // The window starts at the system level so the first swipe does not jump. Example:
                // 204 gives 0.8.
                brightnesstemp = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Only this window's brightness is changed; the system value stays as it was.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightnesstemp;
        getWindow().setAttributes(lp);
        // Clearing the flag keeps this setup to the first brightness gesture.
        mIsFirstBrightnessGesture = false;
    }

    private void doBrightnessTouch(float y_changed) {
        // Runs only while no gesture or a brightness gesture is active; the first call also claims
        // the gesture.
        if (mTouchAction == TOUCH_NONE || mTouchAction == TOUCH_BRIGHTNESS) {
            // The window brightness needs a starting value before changeBrightness adds to it.
            if (mIsFirstBrightnessGesture)
                initBrightnessTouch();
            mTouchAction = TOUCH_BRIGHTNESS;

            // A swipe over the full range changes brightness by 2.0. Example: 54 px up on a 1080
            // range gives 0.1.
            float delta = -y_changed / mSurfaceYDisplayRange * 2;
            changeBrightness(delta);
        }
    }

    /**
     * Change the window brightness and display it
     */
    private void changeBrightness(float delta) {
        // Adds the change to the window brightness and clamps it to 0.01 through 1, so the window
        // never goes fully dark.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float brightness = lp.screenBrightness + delta;
        // Example: 0.95 + 0.1 becomes 1, and 0.05 - 0.1 becomes 0.01.
        lp.screenBrightness = Math.min(Math.max(brightness, 0.01f), 1f);
        getWindow().setAttributes(lp);
        // The label shows the level on a 0 to 15 scale. Example: 0.6 × 15 rounds to 9.
        showInfo("亮度\u00a0" + Math.round(lp.screenBrightness * 15f));
    }

    // -----------------------------------------------------------------------------------------------------------------
    private String mStarName;
    private String mCover;
    private RecyclingImageView rv_left_pic;
    private RecyclingImageView rv_right_pic;
    private RelativeLayout rl_parent;
    RelativeLayout rl_flower;
    TextView tv_flower_round_text;
    private TextView tv_gold_naming;
    private TextView tv_actor_left;
    private TextView tv_actor_right;
    private RecyclingImageView rv_gold_headview;
    ImageView iv_flower1;
    ImageView iv_flower2;
    ImageView iv_flower3;
    ImageView iv_flower4;
    TextView tv_flower_number;
    TextView tv_flower_sender;
    TextView tv_flower_recever;
    /**
     * A public field so code outside this class can post server messages; it is created in
     * initNewLive on the main thread.
     */
    public Handler mSocketHandler;
    private RelativeLayout rl_props;
    /**
     * Created at the end of onCreate. Code that may run earlier, such as the live-time timer,
     * checks it for null.
     */
    private Handler uiHandler;
    private Handler mTipsHandler;
    private RefreshLayout mRefreshLayout1;// 排行榜上拉下载
    private ListView mListView;
    private TextView totalNum;// 我的收到多少星豆
    AnimationSetUtils mPropsSet;

    private InteractionStarManager mInteractionStarManager;
    private InteractionFansManager mFansManager = null;
    /**
     * Defaults to "0" but onCreate overwrites it with the "starid" extra, which may be null.
     */
    private String starId = "0";
    private int feedID = 0;
    private boolean isShowInteractionButton = false;
    private int[] coment_bg_list;

    /**
     * IPCamera asks for the push address here. It is mLiveStream without surrounding spaces, so a
     * publisher must be started with a "livestream" extra.
     */
    @Override
    public String getLiveUrl() {
        Logggz.d("beta_dev", "新控件设置的推流地址:" + mLiveStream);
        // The push URL must be non-null because of the trim call.
        return mLiveStream.trim();
    }

    private boolean isNeedSendUdpState = true;

    /**
     * When the camera session opens, a publisher sends the enter request again with flag 1, on its
     * own thread.
     */
    @Override
    public void onOpened() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isPublishLive) {
                    MelviriaSocketService.reqEnterLive(live_id, 1);
                }
            }
        }).start();

    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStoped() {
    }

    @Override
    public void onConnected() {
    }

    /**
     * When the push disconnects, the icon switches to the blinking bad image and a toast shows.
     * Thirty seconds later the leave task runs and the activity finishes, from the timer's thread.
     */
    @Override
    public void onDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast below needs this background to be an animation drawable, or it throws
                // ClassCastException.
                iv_net_tips.setBackgroundResource(R.drawable.twinkle_tips_bad);

                AnimationDrawable animation = (AnimationDrawable) iv_net_tips.getBackground();
                animation.start();
                Toast.makeText(MainPlayerActivity.this, "直播失败，直播将30秒后关闭...", Toast.LENGTH_LONG).show();
                // This local timer is not the mTimer field, so onDestroy does not cancel the 30 s
                // close.
                Timer mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        new leaveLiveTask().execute();
                        finish();
                    }
                }, 30000);
            }
        });
    }

    @Override
    public void onError() {
    }

    /**
     * A value of -1 means no sample yet, so the first stats tick takes the raw rate instead of
     * averaging.
     */
    private int dropVideoPercent = -1;
    private int dropAudioPercent = -1;
    private int dropTemp = 0;
    /**
     * Sent as is in each UDP state report. onNotPushAudioPacket clears audioEnable.
     */
    private boolean audioEnable = true;
    private boolean CameraEnable = true;

    /**
     * Called by the camera for each dropped video packet. The count rises on every call, but only
     * the first drop since the last reset shows the big warning and starts the ten-second reset.
     */
    @Override
    public void onVideoPacketDrapout() {
        dropCount++;

        // Later drops only raise the count until TIPS_UPDATE sets it back to 0.
        if (dropCount == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_net_tips_big.setVisibility(View.VISIBLE);
                    iv_net_tips.setBackgroundResource(R.drawable.twinkle_tips_soso);
                    iv_net_tips.setVisibility(View.GONE);
                    final AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
                    aa.setDuration(2000);
                    iv_net_tips_big.startAnimation(aa);
                    aa.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mTipsHandler.sendEmptyMessage(TIPS_REMOVE);
                        }
                    });

                    AnimationDrawable animation = (AnimationDrawable) iv_net_tips.getBackground();
                    animation.start();

                    // By the time this runs on the UI thread, more drops may have been counted.
                    // The old timer is then replaced, so the ten-second countdown starts again.
                    if (dropCount != 1) {
                        mTipsTimer.cancel();
                        mTipsTimer = new Timer();
                    }
                    // Ten seconds after the latest restart, TIPS_UPDATE puts the good icon back
                    // and resets the count.
                    mTipsTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mTipsHandler.sendEmptyMessage(TIPS_UPDATE);
                        }
                    }, 10000);
                }
            });
        }
    }

    /**
     * Marks audio as missing for the following UDP state reports. The flag is not set back to true
     * in this class.
     */
    @Override
    public void onNotPushAudioPacket() {
        audioEnable = false;
        Logggz.d("interaction", "无音频");

    }

    @Override
    public void onAudioPacketDrapout() {

    }

    /**
     * Builds the interaction manager for the role, the picker page with its five choices, and the
     * three-page pager. Page 0 is the rank list, page 1 the live overlay, page 2 the picker. It
     * starts on page 1 and needs rl_parent, live_rank and live_element from initNewLive.
     */
    private void initInteractionPage() {
        // The publisher's manager can ask for a new title, which shows the picker and moves to
        // page 2.
        if (isPublishLive) {
            mInteractionStarManager = new InteractionStarManager(rl_parent, this, live_id);
            mInteractionStarManager.setMainPlayerActivity(this);
            mInteractionStarManager.setmReqTitle(new InteractionStarManager.reqTitle() {
                @Override
                public void reqNewTitle() {
                    if (mViewPager != null) {
                        interactionPage.setVisibility(View.VISIBLE);
                        mViewPager.setCurrentItem(2);
                    }
                }
            });
        } else {
            mFansManager = new InteractionFansManager(rl_parent, this);
            mFansManager.setLiveId(live_id);

        }
        // Every one of the five choices gets an InteractionClick, which tells them apart by view
        // id.
        interactionPage = View.inflate(this, R.layout.interaction_choose_title, null);
        interactionPage.findViewById(R.id.iv1).setOnClickListener(new InteractionClick());
        interactionPage.findViewById(R.id.iv2).setOnClickListener(new InteractionClick());
        interactionPage.findViewById(R.id.iv3).setOnClickListener(new InteractionClick());
        interactionPage.findViewById(R.id.iv4).setOnClickListener(new InteractionClick());
        interactionPage.findViewById(R.id.iv5).setOnClickListener(new InteractionClick());
        TextView view = new TextView(this);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        view.setLayoutParams(layoutParams);
        // The picker is visible for publishers; viewers get it invisible.
        if (isPublishLive) {
            interactionPage.setVisibility(View.VISIBLE);
        } else {
            interactionPage.setVisibility(View.INVISIBLE);
        }
        ll_container_point = (LinearLayout) findViewById(R.id.ll_container_point);
        focus_point1 = findViewById(R.id.view_focus_point1);
        focus_point2 = findViewById(R.id.view_focus_point2);
        focus_point3 = findViewById(R.id.view_focus_point3);
        // The order added here fixes the page indices used by onPageSelected, InteractionClick and
        // turnToFirstPage.
        pages.add(live_rank);
        pages.add(live_element);
        pages.add(interactionPage);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Setting item 1 opens the pager on the live overlay rather than the rank list.
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setCurrentItem(1);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Asks every open interaction view to hide. changeInteractionButton runs from each hide
     * callback, once per listed view, and an empty list changes nothing.
     */
    @SuppressWarnings("deprecation")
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

    /**
     * Flips the button between shown and gone and keeps isShowInteractionButton in step with it.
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

    /**
     * Hides the button without toggling, so the state ends at hidden whatever it was before.
     */
    public void hideInteractionButton() {
        isShowInteractionButton = false;
        interaction_button.setVisibility(View.GONE);
    }

    public RelativeLayout getInteraction_button() {
        return interaction_button;
    }

    public void setInteraction_button(RelativeLayout interaction_button) {
        this.interaction_button = interaction_button;
    }

    private LinearLayout ll_container_point;
    private View focus_point1;
    private View focus_point2;
    private View focus_point3;

    /**
     * Shows the picker page if it has been inflated; it does not move the pager.
     */
    public void showChooseTitle() {
        if (interactionPage != null) {
            interactionPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 翻回第一页
     */
    public void turnToFirstPage() {
        // Shows the picker and selects page 1, the live overlay, when the pager exists.
        if (mViewPager != null) {
            interactionPage.setVisibility(View.VISIBLE);
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Only viewers get shakes, since only they have a listener and a fans manager. A shake counts
     * only when the manager asks for one, and the flag is cleared first, so further shakes are
     * ignored until the manager sets it again.
     */
    @Override
    public void onShake() {
        if (mFansManager != null) {
            if (mFansManager.isNeedShake()) {
                mFansManager.setNeedShake(false);
                mFansManager.doShake();

                Logggz.d("interaction", "yaoyiyao");
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // The pattern waits 100 ms, vibrates 400, waits 100 and vibrates 400; -1 means no
                // repeat.
                long[] pattern = { 100, 400, 100, 400 }; // 停止 开启 停止 开启
                vibrator.vibrate(pattern, -1);
            }
        }
    }

    /**
     * Serves the fixed pages list. The same view objects are added and removed on each pass, so
     * their state survives paging.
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

        /**
         * The page view itself is the key, which matches the identity test in isViewFromObject.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        /**
         * Removing by position works because the pages never change after setup.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

    }

    /**
     * True while a prop animation plays. PropsThread starts the next prop only while it is false.
     * onEnd, the UI_SHOW_FLOWER combo path and failures clear it.
     */
    private boolean isPropsAnimRun = false;

    /**
     * Called by mPropsSet when a prop animation ends; freeing the slot lets PropsThread start the
     * next queued prop.
     */
    @Override
    public void onEnd(int what) {
        isPropsAnimRun = false;
        Logggz.d("presentanim", "动画结束");
    }

    // ----------------下拉刷新-----------------------------------
    private boolean isRefreshing = false;

    /**
     * Reloads page 1 of the current tab unless a refresh is already running. FlowerRankCallback
     * clears the tab's list when it sees isRefreshing. The block tab's request clears the
     * refreshing state at once.
     */
    @Override
    public void onRefresh() {
        if (!isRefreshing) {

            // The page number is reset before the request so the first page is fetched.
            mCurpage = 1;
            isRefreshing = true;
            mRefreshLayout1.setRefreshing(true);

            if (itemNum == 1) {
                RequestHelper.getNowFlowerRank(this, userid, programmeid + "", mCurpage + "", new FlowerRankCallback());// 当前星豆排行榜
            } else if (itemNum == 2) {
                RequestHelper.reqFlowersTop(this, userid, mCurpage + "", new FlowerRankCallback());// 历史星豆排行
            } else if (itemNum == 3) {
                reqBlockedData();// 管理
            }
        }
    }

    /**
     * Fetches the next page of the rank tabs while mCurpage is below mTotalPage. On the last page,
     * or on the block tab, nothing is requested.
     */
    @Override
    public void onLoad() {
        // mTotalPage comes from the last rank response. Before any response it is 0 and nothing
        // loads.
        if (mCurpage < mTotalPage) {
            mCurpage++;
            mRefreshLayout1.setLoading(true);
            if (itemNum == 1) {
                RequestHelper.getNowFlowerRank(this, userid, programmeid + "", mCurpage + "", new FlowerRankCallback());
            } else if (itemNum == 2) {
                RequestHelper.reqFlowersTop(this, userid, mCurpage + "", new FlowerRankCallback());
            }
        }
    }

    // -------------连接直播地址-----------------------------------------
    class HttpRequestLive extends AsyncTask<String, String, String> {

        /**
         * The request runs off the main thread, and its result is not used here.
         */
        @Override
        protected String doInBackground(String... params) {
            // live_id goes as a string; -1 means the extra was missing.
            RequestHelper.requestLive(MainPlayerActivity.this, live_id + "");
            return null;
        }

    }
    // -------------连接直播地址-----------------------------------------

    private class MyHandler extends Handler {
        /**
         * Runs on the main thread and handles server objects passed in msg.obj. Each case casts
         * msg.obj to the type its code implies, so a sender must pair codes and objects the same
         * way.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Stores the flower counts a viewer can give and the coin cost, then refreshes the
            // flower dialog's adapter.
            case MESSAGE_LIVEINFO:
                XyhPbCs.SvrLiveInfo svrliveInfo = (XyhPbCs.SvrLiveInfo) msg.obj;
                flowerList = svrliveInfo.getGiveFlowerNumListList();
                flowerNeedStami = svrliveInfo.getFlowerCostCoins();
                // The adapter was built with the earlier list, so this call only helps if it reads
                // the data again.
                mDialogFlowerAdapter.notifyDataSetChanged();
                break;
            // Updates the actor names and heads when present, then queues the flower entries. The
            // first notification starts FlowerThread, which keeps running until onDestroy.
            case MESSAGE_SHOW_FLOWER:
                XyhPbCs.SvrFlowerNotify svrFlowerNotify = (XyhPbCs.SvrFlowerNotify) msg.obj;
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
                // Entries are appended in server order, and FlowerThread takes them from the head.
                List<XyhPbComm.pb_flower_notify_data> list = svrFlowerNotify.getFlowerNotifyListList();
                mFlower_list.addAll(list);
                // mFlowerThread stays set once started, so later notifications only append.
                if (mFlowerThread == null) {
                    mFlowerThread = new FlowerThread();
                    mFlowerThread.start();
                }
                break;
            case MESSAGE_REQUEST_FLOWER_RESPONSE:
                XyhPbCs.RspFlower rspFlower = (XyhPbCs.RspFlower) msg.obj;

                break;
            // Adds one chat row per message with content, colour, role badge, avatar, guardian
            // name and level, then scrolls and restarts the hide countdown.
            case MESSAGE_SVRNOTIFYCHAT: {
                XyhPbCs.SvrNotifyChatMessage svrNotifyChatMessage = (XyhPbCs.SvrNotifyChatMessage) msg.obj;
                List<XyhPbComm.ChatMessage> listComment = svrNotifyChatMessage.getChatmessageList();
                for (int x = 0; x < svrNotifyChatMessage.getChatmessageCount(); x++) {

                    View view = getLayoutInflater().inflate(R.layout.new_live_comment_item, null);
                    TextView username = ((TextView) view.findViewById(R.id.username));
                    TextView tv_comment = ((TextView) view.findViewById(R.id.tv_comment));
                    tv_comment.setText((listComment.get(x).getContent()));
                    // A colour is applied only when it is non-empty, not "0" and valid per
                    // Utils.isRGB; otherwise the row keeps the layout colours.
                    if (!listComment.get(x).getShowRgb().equals("") && listComment.get(x).getShowRgb() != null
                            && !listComment.get(x).getShowRgb().equals("0")
                            && Utils.isRGB(listComment.get(x).getShowRgb())) {
                        username.setTextColor(Color.parseColor(listComment.get(x).getShowRgb() + ""));
                        tv_comment.setTextColor(Color.parseColor(listComment.get(x).getShowRgb() + ""));
                    }

                    RelativeLayout rl_vipfans = (RelativeLayout) view.findViewById(R.id.rl_vipfans);
                    TextView tv_vipfans = ((TextView) view.findViewById(R.id.tv_vipfans));
                    ImageView iv_star_type = ((ImageView) view.findViewById(R.id.iv_star_type));
                    Logggz.d("beta_dev", "收到的评论" + listComment.get(x).getUserPositionType());
                    // Position type 0 hides the badge, 1 and 2 pick one of two badges, and other
                    // values leave the layout default.
                    if (listComment.get(x).getUserPositionType() == 0) {
                        iv_star_type.setVisibility(View.GONE);
                    } else if (listComment.get(x).getUserPositionType() == 1) {
                        iv_star_type.setVisibility(View.VISIBLE);
                        iv_star_type.setBackgroundResource(R.drawable.ico_verify_yiren_48);
                    } else if (listComment.get(x).getUserPositionType() == 2) {
                        iv_star_type.setVisibility(View.VISIBLE);
                        iv_star_type.setBackgroundResource(R.drawable.ico_verify_daren_48);
                    }
                    if (!StringUtil.isNullOrWhiteSpace(listComment.get(x).getHeadImageUrl())) {
                        RecyclingImageView iv_pic = ((RecyclingImageView) view.findViewById(R.id.user_pic));
                        iv_pic.loadUrl(listComment.get(x).getHeadImageUrl(),
                                ImageLoaderOptionsHelper.getNewLiveRoundPic(0));
                    }
                    // Guardians show their nick in the highlighted block instead of the plain
                    // name.
                    if (listComment.get(x).getIsGuardian()) {
                        rl_vipfans.setVisibility(View.VISIBLE);
                        username.setVisibility(View.GONE);
                        tv_vipfans.setText(listComment.get(x).getNick());
                    } else {
                        username.setVisibility(View.VISIBLE);
                        rl_vipfans.setVisibility(View.GONE);
                        username.setText(listComment.get(x).getNick());
                    }
                    Utils.setSmallLevel((TextView) view.findViewById(R.id.tv_level),
                            (ImageView) view.findViewById(R.id.iv_level), listComment.get(x).getUserLevel());
                    // More than 10 rows drops the oldest before adding, so the list holds at most
                    // 11. Example: 11 rows become 10, then 11 again after the add.
                    if (ll_comment.getChildCount() > 10) {
                        ll_comment.removeViewAt(0);
                    }
                    ll_comment.addView(view);
                    scrollDown();
                    uiHandler.sendEmptyMessage(UI_SHOW_COMMENT);
                    doHideCommentTask();
                }

            }
                break;
            // Always refreshes the naming status. A system message carrying the live-ended code
            // clears isOnLive. A publisher then sends the enter request again and closes after 3
            // s; a viewer sees the ended page.
            case MESSAGE_SVRREQUESTNOTIFY: {
                XyhPbCs.SvrReqNotify svrReqNotify = (XyhPbCs.SvrReqNotify) msg.obj;
                // The naming check runs for every request notice, not only for system messages.
                RequestHelper.getNamingStatus(MainPlayerActivity.this, starId, live_id, programmeid,
                        new NamingStatusCallback());// 请求加冕状态
                // Only system messages are checked for the ended code; other notice types only
                // cause the naming check.
                if (svrReqNotify.getMsgtype() == XyhPbComm.MsgType.System_Msg) {
                    if (svrReqNotify.getRc().getErrcode() == XyhPbComm.ErrorType.ERR_LIVE_ENDED_VALUE) {
                        // With isOnLive false, startPlayback no longer reloads the stream after
                        // end or error events.
                        isOnLive = false;
                        Logggz.d("beta_dev", "MESSAGE_SVRREQUESTNOTIFY直播已结束");
                        // The publisher closes after 3 s through a handler on the main looper,
                        // since this case runs there.
                        if (isPublishLive) {
                            MelviriaSocketService.reqEnterLive(live_id, 1);
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finish();

                                }
                            }, 3000);
                        } else {
                            // A viewer's interaction views are closed before the pager is hidden
                            // behind the ended page.
                            for (int x = 0; x < BaseInteractionView.mList.size(); x++) {
                                BaseInteractionView.mList.get(x).close();
                            }
                            if (mViewPager != null) {
                                mViewPager.setVisibility(View.GONE);
                            }
                            rl_connect_page.setVisibility(View.VISIBLE);

                            tv_back.setVisibility(View.VISIBLE);
                            tv_name.setText("直播已结束");

                            tv_connect_tips.setVisibility(View.GONE);
                            iv_shadom1.clearAnimation();
                            iv_shadom1.setVisibility(View.GONE);
                            iv_shadom2.clearAnimation();
                            iv_shadom2.setVisibility(View.GONE);
                        }

                    }
                }
                break;
            }
            // Updates actors, flower count, viewers and likes. Each later notice adds one heart
            // per new like. The first only sets the baseline. Then one "came in" row is added per
            // entering user.
            case MESSAGE_SVRLIVENOTICE:
                XyhPbCs.SvrLiveNotice svrLiveNotice = (XyhPbCs.SvrLiveNotice) msg.obj;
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

                // The flower count is shown in the publisher's counter; viewers have that view
                // hidden.
                tv_flower.setText(svrLiveNotice.getFlowerCount() + "");
                tv_online.setText(svrLiveNotice.getLiveWatcher() + "");
                // The shown like count is read before it is overwritten, so the difference below
                // measures new likes.
                String praise = tv_praise.getText().toString();

                tv_praise.setText(svrLiveNotice.getSupportCount() + "");
                // With fewer than 35 hearts on screen, the stagger restarts at 0. Otherwise new
                // hearts queue after the pending ones.
                if (rl_hot_anim.getChildCount() < 35) {
                    delay = 0;
                }

                // Example: shown 120 and new 125 add 5 hearts at 200 ms steps. A drop in the count
                // gives a negative number and adds none. The shown text must parse as an integer,
                // which holds after the first notice.
                if (!isFirstToLive) {
                    addHotAnim(svrLiveNotice.getSupportCount() - Integer.parseInt(praise));

                }

                // Cleared after the first notice, so only later notices animate likes.
                isFirstToLive = false;
                // Entering users get the same 11-row cap as chat messages.
                listName = svrLiveNotice.getEnterUserNameArrayList();
                for (int x = 0; x < listName.size(); x++) {
                    View view = getLayoutInflater().inflate(R.layout.user_coming, null);
                    ((TextView) view.findViewById(R.id.tv_user_name)).setText(listName.get(x).getNick() + "进来了");

                    Utils.setSmallLevel((TextView) view.findViewById(R.id.tv_level),
                            (ImageView) view.findViewById(R.id.iv_level), listName.get(x).getUserLevel());
                    if (ll_comment.getChildCount() > 10) {
                        ll_comment.removeViewAt(0);
                    }
                    ll_comment.addView(view);
                    scrollDown();
                    uiHandler.sendEmptyMessage(UI_SHOW_COMMENT);
                    doHideCommentTask();
                }
                break;

            // Sets the actors and, for viewers, the current task type and phase from the enter
            // reply. It loads the presenter's image and switches to the ended page if the live has
            // ended.
            case MESSAGE_RSP_ENTER_LIVE:
                XyhPbCs.RspEnterLive rspEnterLive = (XyhPbCs.RspEnterLive) msg.obj;
                Log.d("beta_dev", rspEnterLive.getRc().getErrcode() + "---" + rspEnterLive.getRc().hashCode());
                if (rspEnterLive.hasLeftUserInfo()) {
                    XyhPbComm.pb_user_info_structOrBuilder userinfo = rspEnterLive.getLeftUserInfoOrBuilder();
                    setActorNick(userinfo, 1);
                    if (userinfo.getUserId() != 0) {
                        setActorLayout(userinfo, 1);
                    }
                }
                if (rspEnterLive.hasRightUserInfo()) {
                    XyhPbComm.pb_user_info_structOrBuilder userinfo = rspEnterLive.getRightUserInfoOrBuilder();
                    setActorNick(userinfo, 2);
                    if (userinfo.getUserId() != 0) {

                        setActorLayout(userinfo, 2);
                    }
                }
                // The type numbers passed on are the manager's own codes for each task kind; other
                // kinds leave the type unchanged.
                if (mFansManager != null) {
                    mFansManager.setTitleContent(rspEnterLive.getTaskContent());
                    if (rspEnterLive.getTasksubjecttype() == XyhPbComm.pbTaskSubjectType.TaskType_BRAIN_TWISTERS) {
                        mFansManager.setTitleType(3);
                    } else if (rspEnterLive.getTasksubjecttype() == XyhPbComm.pbTaskSubjectType.TaskType_BUD_REDHEAD) {
                        mFansManager.setTitleType(2);
                    } else if (rspEnterLive.getTasksubjecttype() == XyhPbComm.pbTaskSubjectType.TaskType_IMITATION_SHOW) {
                        mFansManager.setTitleType(5);
                    } else if (rspEnterLive.getTasksubjecttype() == XyhPbComm.pbTaskSubjectType.TaskType_TALENT_SHOW) {
                        mFansManager.setTitleType(4);
                    } else if (rspEnterLive.getTasksubjecttype() == XyhPbComm.pbTaskSubjectType.TaskType_TRUE_WORD) {
                        mFansManager.setTitleType(1);
                    }

                    // Phase 2 shows the playing view in one mode and phase 0 shows the connecting
                    // view. Any other phase shows the playing view in the other mode.
                    if (rspEnterLive.getIsTasking()) {
                        if (rspEnterLive.getTaskPhase() == 2) {
                            mFansManager.showPlayingView(true);
                        } else if (rspEnterLive.getTaskPhase() == 0) {
                            mFansManager.showConnPlayingView();
                        } else {
                            mFansManager.showPlayingView(false);
                        }
                    }
                }

                // The same head image fills both the large picture and the small avatar.
                iv_presenter_big.loadUrl(rspEnterLive.getPresenterHeadImageUrl(),
                        ImageLoaderOptionsHelper.getNewLivePic(0));
                live_pic_small.loadUrl(rspEnterLive.getPresenterHeadImageUrl(),
                        ImageLoaderOptionsHelper.getNewLivePic(0));
                // Unlike the request notice, this path shows the ended page without clearing
                // isOnLive.
                if (rspEnterLive.getRc().getErrcode() == XyhPbComm.ErrorType.ERR_LIVE_ENDED_VALUE) {
                    if (mViewPager != null) {
                        mViewPager.setVisibility(View.GONE);
                    }
                    rl_connect_page.setVisibility(View.VISIBLE);

                    tv_back.setVisibility(View.VISIBLE);
                    tv_name.setText("直播已结束");

                    tv_connect_tips.setVisibility(View.GONE);
                    iv_shadom1.clearAnimation();
                    iv_shadom1.setVisibility(View.GONE);
                    iv_shadom2.clearAnimation();
                    iv_shadom2.setVisibility(View.GONE);
                }

                break;

            // Updates the actors, queues the props and starts PropsThread on the first notice.
            case XyhPbCs.CmdType._SvrPropsNotify_VALUE:
                XyhPbCs.SvrPropsNotify svrPropsNotify = (XyhPbCs.SvrPropsNotify) msg.obj;
                if (svrPropsNotify.hasLeftUserInfo()) {
                    XyhPbComm.pb_user_info_structOrBuilder userinfo = svrPropsNotify.getLeftUserInfoOrBuilder();
                    setActorNick(userinfo, 1);
                    if (userinfo.getUserId() != 0) {
                        setActorLayout(userinfo, 1);
                    }
                }
                if (svrPropsNotify.hasRightUserInfo()) {
                    XyhPbComm.pb_user_info_structOrBuilder userinfo = svrPropsNotify.getRightUserInfoOrBuilder();
                    setActorNick(userinfo, 2);
                    if (userinfo.getUserId() != 0) {
                        setActorLayout(userinfo, 2);
                    }
                }
                // All queue access happens on the main thread, here, in uiHandler and in
                // PropsThread's posted runnables, so no lock is taken.
                List<XyhPbComm.pb_props_notify_data> proList = svrPropsNotify.getPropsNotifyListList();
                mPropsAnimList.addAll(proList);
                // The thread stays set once started, so later notices only append.
                if (mPropsThread == null) {
                    mPropsThread = new PropsThread();
                    mPropsThread.start();
                }
                break;
            // Every reply builds a new ManageAdapter for the list view, replacing whatever adapter
            // the list showed.
            case XyhPbCs.CmdType._RspGetLiveUserList_VALUE:
                XyhPbCs.RspGetLiveUserList mRspGetLiveUserList = (XyhPbCs.RspGetLiveUserList) msg.obj;
                mManageAdapter = new ManageAdapter(MainPlayerActivity.this, mListView, live_id, programmeid);
                mManageAdapter.setListData(mRspGetLiveUserList.getUserListList());
                mListView.setAdapter(mManageAdapter);

                Logggz.e("alpha_dev", "_RspGetLiveUserList_VALUE2" + mRspGetLiveUserList.getUserListList().size());
                break;
            // Relies on mManageAdapter from an earlier user list reply; without one, setBlockUser
            // would fail.
            case XyhPbCs.CmdType._RspBlockedUserFromClient_VALUE:
                Logggz.e("alpha_dev", "_RspBlockedUserFromClient_VALUE2");
                XyhPbCs.RspBlockedUserFromClient mRspBlockedUser = (XyhPbCs.RspBlockedUserFromClient) msg.obj;
                mManageAdapter.setBlockUser(mRspBlockedUser);
                break;
            // Adds a broadcast row, clickable into a web page when it has a URL. Follow and
            // warning icons get their own style, and other icons keep the layout default. The same
            // 11-row cap applies.
            case XyhPbCs.CmdType._SvrLiveBroadcastMsg_VALUE:
                XyhPbCs.SvrLiveBroadcastMsg svrLiveBroadcastMsg = (XyhPbCs.SvrLiveBroadcastMsg) msg.obj;
                View view = getLayoutInflater().inflate(R.layout.user_come_comment, null);
                // The URL is copied into a final local so the click listener can read it later.
                if (svrLiveBroadcastMsg.getUrl() != null && !svrLiveBroadcastMsg.getUrl().equals("")) {
                    final String url = svrLiveBroadcastMsg.getUrl();

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseWebPageActivity.startWebPageActivity(MainPlayerActivity.this, url, "通知", "0");

                        }
                    });
                }

                // The warning style is the only use of the comment background list.
                if (svrLiveBroadcastMsg.getIconId() == XyhPbComm.pbIcon_id.FOCUS_ICON) {
                    Logggz.d("umeng", "收到关注");
                    view.findViewById(R.id.ll_comment_bg).setBackgroundResource(R.drawable.login_btn_zi_bg);
                    view.findViewById(R.id.iv_comment_icon).setBackgroundResource(R.drawable.ico_msgbox_follow);
                } else if (svrLiveBroadcastMsg.getIconId() == XyhPbComm.pbIcon_id.FOCUS_WARNING) {
                    Logggz.d("umeng", "收到警告");
                    view.findViewById(R.id.ll_comment_bg).setBackgroundResource(coment_bg_list[8]);
                    view.findViewById(R.id.iv_comment_icon).setBackgroundResource(R.drawable.ico_msgbox_notic);

                }

                ((TextView) view.findViewById(R.id.tv_user_name)).setText(svrLiveBroadcastMsg.getMessage());
                // The same cap as chat rows keeps the list at no more than 11.
                if (ll_comment.getChildCount() > 10) {
                    ll_comment.removeViewAt(0);
                }
                ll_comment.addView(view);
                scrollDown();
                uiHandler.sendEmptyMessage(UI_SHOW_COMMENT);
                doHideCommentTask();
                break;
            }
        }
    }

    /**
     * Posting waits until the new row is laid out, so the scroll reaches the real bottom.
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
     * Runs on a Timer thread and only asks uiHandler to hide the comments, since views must be
     * touched on the main thread.
     */
    public class CommentHideTask extends TimerTask {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(UI_HIDE_COMMENT);
        }
    }

    /**
     * Replaces the timer on every call, so comments hide 10 s after the last activity. Example:
     * rows at 0 s and 6 s hide at 16 s. Each call starts a new Timer thread.
     */
    @SuppressWarnings("deprecation")
    public void doHideCommentTask() {
        // Creating a timer when none exists gives the cancel below something to act on.
        if (mCommentTimer == null) {
            mCommentTimer = new Timer();
        }
        mCommentTimer.cancel();
        mCommentTimer = null;
        // A cancelled Timer cannot schedule again, so a new one is needed for each countdown.
        mCommentTimer = new Timer();
        mCommentTimer.schedule(new CommentHideTask(), 10000);
    }

    /**
     * Only an animation is started; the hidden look depends on the animation resource, not on a
     * visibility change.
     */
    public void hideComment() {
        ll_comment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.comment_hide));
    }

    public void showComment() {
        ll_comment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.comment_show));
    }

    // 播放道具动画
    private class PropsThread extends Thread {
        /**
         * Every 50 ms it posts a check to the UI thread. When a prop is queued and none is
         * running, the check starts its animation and sends UI_SHOW_FLOWER, which adds the chat
         * row and drops the head. The loop ends when onDestroy clears isPropsThreadRun.
         */
        @Override
        public void run() {
            while (isPropsThreadRun) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The check runs on the UI thread, so it reads the queue and
                        // isPropsAnimRun on the same thread that changes them.
                        if (mPropsAnimList != null && mPropsAnimList.size() > 0 && !isPropsAnimRun) {
                            isPropsAnimRun = true;
                            try {
                                GlobalApplication.getPresentAnimBox().startAnim(mPropsAnimList.get(0).getPropsId(),
                                        mPropsSet, rl_props, mPropsAnimList.get(0).getNick(), mPropsAnimList.get(0).getPropsValue());
                                // Sent right after the start, so the row appears while the
                                // animation plays.
                                uiHandler.sendEmptyMessage(UI_SHOW_FLOWER);
                            } catch (Exception e) {
                                // On failure the message is still sent so the head gets dropped,
                                // and the slot is freed so the queue keeps moving.
                                uiHandler.sendEmptyMessage(UI_SHOW_FLOWER);
                                Logggz.d("beta_dev", "献花内存溢出");
                                isPropsAnimRun = false;
                                // A new thread starts only if the recorded thread has stopped;
                                // normally it is this running thread, so nothing restarts.
                                if (isPropsThreadRun && !mPropsThread.isAlive()) {
                                    mPropsThread = new PropsThread();
                                    mPropsThread.start();
                                }

                            }
                        }
                    }
                });
                try {
                    // The 50 ms sleep limits the rate of posted checks, and onDestroy's flag is
                    // seen within one sleep.
                    Thread.sleep(50);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * The stop-all toggle state, flipped by its button and mirrored only in the icon.
     */
    private boolean isStopAll = false;
    /**
     * The prop queue. Only main-thread code reads or changes it, and the head is removed once per
     * UI_SHOW_FLOWER.
     */
    private ArrayList<XyhPbComm.pb_props_notify_data> mPropsAnimList = new ArrayList<XyhPbComm.pb_props_notify_data>();
    /**
     * Maps a sender's nick to their combo row. Entries expire 3 s after the last hit through
     * scheduleComboExpiry.
     */
    private HashMap<String, PresentCommentView> mPresentMap = new HashMap<String, PresentCommentView>();
    /**
     * Declared volatile so PropsThread sees onDestroy's write.
     */
    private volatile boolean isPropsThreadRun = true;
    /**
     * Started by the first prop notice; it stays set afterwards, so later notices only append.
     */
    private Thread mPropsThread = null;
    private ValueAnimator valueAnimator;

    /**
     * Adds a naming row to the present list: buyout style for isBuyout and bidding style
     * otherwise. Fifteen seconds later it fades out and this exact view is removed.
     */
    public void addGoldNamingInfo(boolean isBuyout, String nick) {

        final View view = getLayoutInflater().inflate(R.layout.user_come_comment, null);

        // The two styles differ in background, icon, text and text colour.
        if (isBuyout) {
            view.findViewById(R.id.ll_comment_bg).setBackgroundResource(R.drawable.live_buyout_bg);
            view.findViewById(R.id.iv_comment_icon).setBackgroundResource(R.drawable.ico_msgbox_name02);
            TextView tv_user_name = ((TextView) view.findViewById(R.id.tv_user_name));
            tv_user_name.setText(nick + " 全天冠名了本直播间");
            tv_user_name.setTextColor(Color.parseColor("#fff54f"));
        } else {
            view.findViewById(R.id.ll_comment_bg).setBackgroundResource(R.drawable.live_bidding_bg);
            view.findViewById(R.id.iv_comment_icon).setBackgroundResource(R.drawable.ico_msgbox_name01);
            TextView tv_user_name = ((TextView) view.findViewById(R.id.tv_user_name));
            tv_user_name.setText(nick + " 竞价冠名了本直播间");
            tv_user_name.setTextColor(Color.parseColor("#c05d14"));
        }
        // The row goes into the present list, not the chat list, so it does not count towards the
        // 11-row chat cap.
        ll_present.addView(view);
        // The delay runs on a handler bound to the calling thread's looper; callers here run on
        // the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                final Animation anim = AnimationUtils.loadAnimation(MainPlayerActivity.this, R.anim.alpha_hide_300);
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
                        // The view travels in msg.obj so uiHandler removes this row and not the
                        // oldest one.
                        Message msg = Message.obtain();
                        msg.obj = view;
                        msg.what = UI_REMOVE_GOLD_NAMING;
                        uiHandler.sendMessage(msg);
                    }
                });

            }
        }, 15000);
    }

    /**
     * Rows shown by the current and history rank tabs. checkItem clears both, and a refresh clears
     * the one for the active tab.
     */
    private List<FlowerRankAdapter.NowRankItem> mNowList = new ArrayList<FlowerRankAdapter.NowRankItem>();
    private List<FlowerRankAdapter.NowRankItem> mHistoryList = new ArrayList<FlowerRankAdapter.NowRankItem>();
    /**
     * The entering users from the latest live notice.
     */
    private List<XyhPbComm.pb_user_info_struct> listName;
    private List<XyhPbComm.pb_user_info_struct> mManageList = new ArrayList<XyhPbComm.pb_user_info_struct>();
    private XyhPbCs.SvrLiveNotice svrLiveNotice = null;
    private ViewPager mViewPager;
    private ArrayList<View> pages = new ArrayList<View>();

    private FlowerRankAdapter mNowAdapter;
    private FlowerRankAdapter mHistoryAdapter;
    private ManageAdapter mManageAdapter;// 管理\黑名单
    /**
     * The page numbers for rank paging: onLoad advances mCurpage while it is below the total from
     * the last response.
     */
    private int mCurpage = 1;
    private int mTotalPage;
    private int mTotal;
    String hourString;
    String minuteString;
    String secondString;
    /**
     * Seconds since the publisher's timer started, counted on the timer thread.
     */
    private long liveTime = 0;
    long lastTime = 0;
    /**
     * The active rank tab, 1, 2 or 3, that refresh, load-more and responses use to pick their
     * source and list.
     */
    private int itemNum = 1;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Any page change resets the rank tab to 1. Selecting page 0 also fetches the current rank.
     * The dot matching the page is shown.
     */
    @Override
    public void onPageSelected(int position) {
        // checkItem nulls the adapters, so the fetch below builds a fresh current-rank adapter.
        checkItem(1);
        itemNum = 1;
        // Only page 0 fetches; pages 1 and 2 only move the dots.
        if (position == 0) {
            RequestHelper.getNowFlowerRank(this, userid, programmeid + "", mCurpage + "", new FlowerRankCallback());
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

    // 请求星豆排行榜
    private class FlowerRankCallback extends BaseResultCallback<String> {
        /**
         * Stops both indicators, parses ranks, total pages and the total, and appends to the
         * active tab's list. The list is cleared first on refresh. An adapter is built on the
         * first response after checkItem. Parse errors are logged and change nothing.
         */
        @Override
        public void success(String result) {
            // Both indicators stop even when the reply fails, so the spinner never stays on.
            mRefreshLayout1.setRefreshing(false);
            mRefreshLayout1.setLoading(false);
            try {
                JsonResult jsonResult = new JsonResult(result);
                Logggz.e("alpha_dev", "星豆：" + result);

                if (jsonResult.isSuccess(MainPlayerActivity.this)) {

                    // The ranks array is parsed with Gson into rank items.
                    ArrayList<FlowerRankAdapter.NowRankItem> rankList = GlobalApplication.getGson().fromJson(
                            jsonResult.getListJson("ranks"), new TypeToken<ArrayList<FlowerRankAdapter.NowRankItem>>() {
                            }.getType());
                    // mTotalPage limits onLoad; the total is shown only when a new adapter is
                    // built.
                    mTotalPage = jsonResult.getIntListJson("totalPage");
                    mTotal = jsonResult.getIntListJson("totalFlower");
                    // The list is chosen by itemNum when the reply arrives, so switching tabs
                    // mid-request puts rows in the new tab.
                    if (itemNum == 1) {
                        // Only the first reply of a refresh clears the list and the flag; paged
                        // replies append.
                        if (isRefreshing) {
                            mNowList.clear();
                            isRefreshing = false;
                        }
                        mNowList.addAll(rankList);
                        // A new adapter gets the actor names so it can mark them, and is set on
                        // the list.
                        if (mNowAdapter == null) {
                            totalNum.setText("收到" + mTotal + "星豆");
                            mNowAdapter = new FlowerRankAdapter(MainPlayerActivity.this, 1);
                            mNowAdapter.setActorNick(actor_left, actor_right);
                            mNowAdapter.setListData(mNowList);
                            mListView.setAdapter(mNowAdapter);
                        }
                        // The data is set again even on the creation pass; the call is harmless
                        // for a new adapter.
                        mNowAdapter.setListData(mNowList);
                        mNowAdapter.notifyDataSetChanged();

                    } else if (itemNum == 2) {
                        if (isRefreshing) {
                            mHistoryList.clear();
                            isRefreshing = false;
                        }
                        mHistoryList.addAll(rankList);
                        if (mHistoryAdapter == null) {
                            totalNum.setText("收到" + mTotal + "星豆");

                            mHistoryAdapter = new FlowerRankAdapter(MainPlayerActivity.this, 2);
                            mHistoryAdapter.setListData(mHistoryList);
                            mListView.setAdapter(mHistoryAdapter);
                        }
                        mHistoryAdapter.setListData(mHistoryList);
                        mHistoryAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    /**
     * The block tab has no paging. It clears a running refresh at once and asks the socket for the
     * user list; the reply lands in MyHandler.
     */
    private void reqBlockedData() {
        // Clearing the flag here means a later rank reply will not clear its list as a refresh.
        if (isRefreshing) {
            mRefreshLayout1.setRefreshing(false);
            isRefreshing = false;
        }
        MelviriaSocketService.reqGetLiveUserList(live_id);
    }

    // 请求加冕状态
    private class NamingStatusCallback extends BaseResultCallback<String> {
        /**
         * Shows the naming banner by status: 1 is the bidding style, 2 the buyout style with a
         * mark animation, anything else the default look. Statuses 1 and 2 also add a naming row
         * to the chat.
         */
        @Override
        public void success(String result) {
            Logggz.e("alpha_dev", "冠名__" + result);
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(MainPlayerActivity.this)) {
                    // A missing field leads to the exception handler, which logs it and leaves the
                    // banner as it was.
                    int status = jsonResult.getIntListJson("status");
                    int singlePrice = jsonResult.getIntListJson("singlePrice");
                    int dayPrice = jsonResult.getIntListJson("dayPrice");
                    String nick = jsonResult.getListJson("nick");
                    String roomName = jsonResult.getListJson("roomName");
                    String roomHead = jsonResult.getListJson("roomHead");
                    // The bidding style uses the orange text colour and no mark.
                    if (status == 1) {
                        rl_gold_naming.setVisibility(View.VISIBLE);
                        iv_gold_naming.setVisibility(View.VISIBLE);
                        tv_gold_naming.setText(roomName);
                        glideRequest.load(roomHead).transform(circleTransform).into(rv_gold_headview);
                        rl_gold_headview.setBackgroundResource(R.drawable.bidding_head_bg);
                        iv_gold_naming_bg.setBackgroundResource(R.drawable.bg_bidding);
                        iv_gold_naming.setBackgroundResource(R.drawable.font_sign_01);
                        tv_gold_naming.setTextColor(Color.parseColor("#c05d14"));
                        addGoldNamingInfo(false, nick);
                    } else if (status == 2) {
                        rl_gold_naming.setVisibility(View.VISIBLE);
                        iv_gold_naming.setVisibility(View.VISIBLE);
                        tv_gold_naming.setText(roomName);
                        glideRequest.load(roomHead).transform(circleTransform).into(rv_gold_headview);
                        rl_gold_headview.setBackgroundResource(R.drawable.buyout_head_bg);
                        iv_gold_naming.setBackgroundResource(R.drawable.font_sign_02);
                        iv_gold_naming_bg.setBackgroundResource(R.drawable.bg_name_purple);
                        tv_gold_naming.setTextColor(Color.parseColor("#fff54f"));
                        iv_gold_naming_mark.setVisibility(View.VISIBLE);
                        // The listener is set after the start; the end callback still fires
                        // because it comes later.
                        iv_gold_naming_mark.startAnimation(loadAnimation);
                        addGoldNamingInfo(true, nick);
                        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // After the end the mark stays one more second, then clears its
                                // animation and hides.
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_gold_naming_mark.clearAnimation();
                                        iv_gold_naming_mark.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            }
                        });
                    } else {
                        // Any other status restores the default banner look and hides it.
                        rl_gold_naming.setVisibility(View.GONE);
                        iv_gold_naming.setVisibility(View.GONE);
                        iv_gold_naming_mark.setVisibility(View.GONE);
                        rl_gold_headview.setBackgroundResource(R.drawable.new_live_head_bg);
                        rv_gold_headview.setBackgroundResource(R.drawable.avatar_sign_normal);
                        iv_gold_naming_bg.setBackgroundResource(R.drawable.bg_actor_nick);
                        tv_gold_naming.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    /**
     * Loaded once in onCreate and reused for every buyout mark. Each status 2 reply replaces its
     * listener.
     */
    private Animation loadAnimation;

    /**
     * Fetches the user's dynamic info off the main thread and stores its power value as the login
     * stamina. Failures show through ToastShow.
     */
    private class UpdateStaminaAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The blocking request runs on the background thread; the result is parsed in
         * onPostExecute on the main thread.
         */
        @Override
        protected String doInBackground(String... params) {
            return RequestHelper.getDynamicInfo(MainPlayerActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(MainPlayerActivity.this)) {
                    // Only a successful reply changes the stored stamina.
                    int stamina = jsonResult.getIntListJson("power");
                    GlobalCurrentData.getLogin().setStamina(stamina);

                }
            } catch (Exception e) {
                ToastShow.printStackTrace(MainPlayerActivity.this, e);
            }
        }
    }

    /**
     * Sends the HTTP leave request for programmeid off the main thread and checks the reply.
     * Errors are only logged.
     */
    private class leaveLiveTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            Logggz.d("beta_dev", "id-->" + programmeid);

            // programmeid goes as a string; -1 means the extra was missing.
            return RequestHelper.leaveLive(MainPlayerActivity.this, programmeid + "");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Logggz.d("beta_dev", "关闭直播间" + result);
            try {
                // The result of isSuccess is not used; the call only runs its own checks on the
                // reply.
                new JsonResult(result).isSuccess(MainPlayerActivity.this);
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    // 请求直播道具列表
    private class LiveGoodsListAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Loads the goods list for this room and programme and keeps it in goods_list for the
         * charge button. Failures show through ToastShow.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The blocking request runs on the background thread.
            return RequestHelper.liveGoodsListPre(MainPlayerActivity.this, live_id, programmeid);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(MainPlayerActivity.this)) {
                    // goods_list is only replaced when the reply succeeds, so a failed reply keeps
                    // the previous list.
                    goods_list = LiveJsonToItemHelper.toWsLiveGoodsList(jsonResult);
                }

            } catch (Exception ex) {
                ToastShow.printStackTrace(MainPlayerActivity.this, ex);
            }
        }
    }

    /**
     * Handles the five picker choices. While the publisher's session is running, it only returns
     * to the live overlay. Otherwise it hides the picker, returns to page 1 and opens the confirm
     * dialog for choice 1 to 5, matching iv1 to iv5.
     */
    private class InteractionClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A viewer has no star manager, so the first condition fails and the else branch runs.
            if (mInteractionStarManager != null && mInteractionStarManager.isPlaying()) {
                mViewPager.setCurrentItem(1);
            } else {
                // The picker hides before the dialog opens, so it is not left behind the overlay.
                interactionPage.setVisibility(View.GONE);
                switch (v.getId()) {
                // Each id passes its own number to showConfirmDialog, and ids outside the five do
                // nothing after the picker hides.
                case R.id.iv1:
                    Logggz.d("interaction", "点击真心话");
                    mViewPager.setCurrentItem(1);
                    mInteractionStarManager.showConfirmDialog(1);
                    break;
                case R.id.iv2:
                    mViewPager.setCurrentItem(1);
                    mInteractionStarManager.showConfirmDialog(2);
                    break;
                case R.id.iv3:
                    mViewPager.setCurrentItem(1);
                    mInteractionStarManager.showConfirmDialog(3);
                    break;
                case R.id.iv4:
                    mViewPager.setCurrentItem(1);
                    mInteractionStarManager.showConfirmDialog(4);
                    break;
                case R.id.iv5:
                    mViewPager.setCurrentItem(1);
                    mInteractionStarManager.showConfirmDialog(5);
                    break;
                default:
                    break;
                }
            }
        }
    }
}
