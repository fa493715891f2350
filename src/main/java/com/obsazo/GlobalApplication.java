/*
 * Process-wide application object: onCreate sets up the shared services, and callers reach them
 * through static or instance getters. Those services are crash logging outside debug mode, screen
 * size, two animation boxes, app config, a connectivity receiver, the WXAPI client, the player
 * library and the image loader. The receiver writes one shared GlobalNetworkState, starts the
 * socket service when connected, and pushes the state to the home activity's title bar and to
 * ActivitySet. The logged-in user is cached in memory and backed by the user database, which is
 * read only while the cache is null. Static getters that use mApplication need onCreate to have
 * run first.
 */
package com.obsazo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obsazo.android.R;
import com.obsazo.animtion.box.PresentAnimBox;
import com.obsazo.animtion.box.PriseAnimBox;
import com.obsazo.db.UserDBAdapter;
import com.obsazo.debug.CrashHandler;
import com.obsazo.debug.LogcatHelper;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.model.UserItem;
import com.ixsatro.vplayerlib.VPlayerLibInstance;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;

public class GlobalApplication extends Application {
	public static final String TAG = GlobalApplication.class.getSimpleName();
	/**
	 * Set as the first step of onCreate, so getInstance and the SharedPreferences getters return
	 * or use null before then.
	 */
	private static GlobalApplication mApplication;
	public static GlobalApplication getInstance() {
		return mApplication;
	}
	
	private static PriseAnimBox mPriseAnimBox = null;
	public static PriseAnimBox getPriseAnimBox() {
		return mPriseAnimBox;
	}
	
	private static PresentAnimBox mPresentAnimBox = null;
	
	public static PresentAnimBox getPresentAnimBox() {
		return mPresentAnimBox;
	}

	public static final String WX_APP_ID_XYH = "YOUR_WX_APP_ID";

	/**
	 * Holder idiom: INSTANCE is built by class initialization on the first getGson call, and the
	 * JVM guarantees that happens once.
	 */
	public static class SingletonGson {
		private static final Gson INSTANCE = new Gson();
	}
	public static Gson getGson() {
		return SingletonGson.INSTANCE;
	}
	/**
	 * Cached pool: idle threads are reused and new ones made when none are free; submit returns no
	 * handle, so callers cannot wait on or cancel the work.
	 */
	private static ExecutorService mExecutorService = Executors.newCachedThreadPool();
	public static void submit(Runnable runnable) {
		mExecutorService.execute(runnable);
	}
	private IWXAPI mIWXAPI;

	public IWXAPI getIWXAPI() {
		return mIWXAPI;
	}
	
	/**
	 * Registration here is undone by unregisterApp in onTerminate.
	 */
	private void initWXAPI() {
		String appId = GlobalApplication.WX_APP_ID_XYH;
		// 将该app注册到微信
		mIWXAPI = WXAPIFactory.createWXAPI(this,appId, true);
		mIWXAPI.registerApp(appId);
	}
	
	private AppCfg mAppCfg;
	/**
	 * Kept only in memory, so it starts false in every new process; the two setters below just
	 * flip it.
	 */
	private boolean mHasShowWelcome;
	
	public AppCfg getAppCfg() {
		return mAppCfg;
	}
	
	public boolean hasShowWelcome() {
		return mHasShowWelcome;
	}
	
	public void hasWelcomeShown() {
		mHasShowWelcome = true;
	}
	
	public void showNewWelcomeInNextStart() {
		mHasShowWelcome = false;
	}
	
	public static int screenWidth;
	public static int screenHeight;

	@Override
	public void onCreate() {
		// Assigned before anything else so that getInstance and the static preference getters work
		// during the rest of setup and in anything it calls.
		mApplication = this;
		super.onCreate();
		//!Logggz.isDebugMode()表示不是调试状态下
		if (!Logggz.isDebugMode()) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
			LogcatHelper.getInstance(this).start();
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The shorter side always goes to screenHeight and the longer to screenWidth, so the
		// values are landscape whatever the current orientation: a 1080x1920 portrait screen gives
		// height 1080 and width 1920.
		screenHeight = Math.min(dm.heightPixels, dm.widthPixels);
		screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
		
		mPriseAnimBox = new PriseAnimBox(this);
		mPriseAnimBox.updata(this);
		
		mPresentAnimBox = new PresentAnimBox(this);
		mPresentAnimBox.updata(this);

		mAppCfg = new AppCfg(this);

		// The receiver is registered on the application object, so it lives for the whole process;
		// onTerminate unregisters it.
		mApplication.registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// 向微信注册
		initWXAPI();
		
		//初始化VPlayerLib
		VPlayerLibInstance.registerAppContext(this);
		ImageLoaderHelper.init(getApplicationContext());
		mImageLoader  = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The same drawable serves as placeholder, empty-URI image and failure image; callers pair
		// these options with mImageLoader.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.android)//加载时的默认图片
		.showImageForEmptyUri(R.drawable.android)//空地址时替换图片
		.showImageOnFail(R.drawable.android)//加载失败图片
		.cacheInMemory(true)
		.cacheOnDisc(true)//本地磁盘缓存
		.build();
	}
	public ImageLoader mImageLoader;
	public DisplayImageOptions options;

	@Override
	public void onTerminate() {
		// Each teardown step has its own try, so a failure in one does not skip the other or
		// super.onTerminate.
		try {
			mIWXAPI.unregisterApp();
		} catch (Exception e) {
		}
		
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
		super.onTerminate();
	}

	/**
	 * Null means either not loaded yet or no user found in the database; loadCurrentLoginUser only
	 * queries while it is null.
	 */
	private UserItem sCurrentLoginUser;

	protected void saveCurrentLoginUser(UserItem user) {
		saveCurrentLoginUser(null, user);
	}

	/**
	 * The context argument is not used. The user row is written keyed by id, and any database
	 * failure is swallowed, so the in-memory cache is updated even when the write fails. A null
	 * user throws at user.id, which is caught, and then leaves the cache null.
	 */
	protected void saveCurrentLoginUser(Context context, UserItem user) {
		try {
			Where where = new Where(new Param("id", user.id));
			UserDBAdapter.getInstance(this).existsUpdateOrInsert(user, where);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		sCurrentLoginUser = user;
	}

	protected UserItem loadCurrentLoginUser() {
		return loadCurrentLoginUser(this);
	}

	public UserItem getLastLoginUser(Context context) {
		return loadCurrentLoginUser(context);
	}

	/**
	 * The load call's return value is ignored because it also fills sCurrentLoginUser, which is
	 * returned here.
	 */
	public UserItem getLastLoginUser() {
		if (sCurrentLoginUser == null) {
			loadCurrentLoginUser();
		}
		return sCurrentLoginUser;
	}
	public void setCurrentLoginUser(UserItem user){
		sCurrentLoginUser = user;
	}

	/**
	 * Picks the row with the greatest sysUpdate value, that is, the most recently updated stored
	 * user. It serializes that row to JSON with Gson and parses it back as the star or fans
	 * subtype, chosen by isStar. On any exception the cache stays null, null is returned, and the
	 * next call tries again.
	 */
	protected UserItem loadCurrentLoginUser(Context context) {
		if (sCurrentLoginUser == null) {
			try {
				UserItem ret =  UserDBAdapter.getInstance(context).max(new Where(), "sysUpdate");
				
				if (ret != null) {
					String json = new Gson().toJson(ret);
					if (ret.isStar()) {
						ret = JsonToItemHelper.toUstarItem(json);
					} else {
						ret = JsonToItemHelper.toUfansItem(json);
					}
				}
				sCurrentLoginUser = ret;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return sCurrentLoginUser;
	}
	private GlobalNetworkState mGlobalNetworkState = new GlobalNetworkState();
	
	public GlobalNetworkState getNetworkState() {
		return mGlobalNetworkState;
	}
	
	private static Activity mActivity;

	/**
	 * Runs on each connectivity change. The whole body is in one try, so an exception stops the
	 * remaining steps silently instead of crashing the process.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Logggz.i(TAG, "intent.getAction():" + intent.getAction());
	
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	
				NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Connected means there is an active network and it reports available; the wifi
				// state falls back to DISCONNECTED when no wifi info exists.
				mGlobalNetworkState.updateNetworkState(networkInfo != null && networkInfo.isAvailable(), wifiInfo != null ? wifiInfo.getState() : NetworkInfo.State.DISCONNECTED);
				if(mGlobalNetworkState.connected()){
					Log.d("sockettest", "网络连接可用时启动service");
					MelviriaSocketService.startService(context);
				}
				
				if(mAppsHomeActivity != null && mAppsHomeActivity.getTitleBar() != null){
					// The network-error label is hidden when connected and shown otherwise.
					mAppsHomeActivity.getTitleBar().getNeterrLabel().setVisibility(mGlobalNetworkState.connected()?View.GONE:View.VISIBLE);
				}
				ActivitySet.setNetworkStateToActivitys(mGlobalNetworkState.connected());
			} catch (Exception ex) {
			}
		}
	};
	public static interface firstInLisner{
		public abstract void firstInclock(int seconds);
	}
	/**
	 * Static reference, set through setAppsHomeActivity, that the connectivity receiver reads to
	 * update the title bar.
	 */
	public static AppsHomeActivity mAppsHomeActivity;//位于主界面的Activity
	private static Dialog mCurrentDialog;
	public void setAppsHomeActivity(AppsHomeActivity activity){
		mAppsHomeActivity = activity;
	}
	public static AppsHomeActivity getHomeActivity(){
		return mAppsHomeActivity;
	}
	private boolean isFirstIn = false;
		public firstInLisner mFirstInLisner = null;
	private boolean firstThread = true;

	public void setFirstInLisner(firstInLisner mFirstInLisner) {
		this.mFirstInLisner = mFirstInLisner;
	}

	/**
	 * Three separate preference files, all opened with mode 0 (private).
	 */
	public static SharedPreferences getSp(){
		return mApplication.getSharedPreferences("News",0);
	}
	public static SharedPreferences getTimeSp(){
		return mApplication.getSharedPreferences("Time",0);
	}
	
	public static SharedPreferences getCanLiveSp(){
		return mApplication.getSharedPreferences("Canlive",0);
	}
	public static boolean isFirstIn(){
		// Defaults to true, so a fresh install counts as first-in until setFirstIn(false) is
		// stored.
		return getCanLiveSp().getBoolean("isfirstin", true);
	}
	public static void setFirstIn(boolean isFirstIn){
		SharedPreferences sp= getCanLiveSp();
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isfirstin",isFirstIn);
		edit.commit();
	}
	
	public static boolean isBug(){
		return getCanLiveSp().getBoolean("isbug", false);
	}
	public static void setBug(boolean isBug){
		SharedPreferences sp= getCanLiveSp();
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isbug",isBug);
		edit.commit();
	}
	public static void putToCanSp(int canlive){
		SharedPreferences sp= getCanLiveSp();
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("canlive", canlive);
		edit.commit();
	}
	public static void putToSp(String message){
		SharedPreferences sp= getSp();
		SharedPreferences.Editor edit = sp.edit();
		// The key is the current entry count, so entries are stored as "0", "1", "2" and so on;
		// with three entries present, the next message goes under "3".
		edit.putString(""+sp.getAll().size(), message);
		edit.commit();
	}
	public static void putTimetoSp(String time){
		SharedPreferences sp= getTimeSp();
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(""+sp.getAll().size(), time);
		edit.commit();
	}
	public static void clearSp(){
		SharedPreferences sp= getSp();
		SharedPreferences.Editor edit = sp.edit();
		// The size is read from the preferences, not the pending editor, so it stays fixed during
		// the loop: three entries remove keys "0", "1" and "2" in one commit.
		for (int x=0;x<sp.getAll().size();x++) {
			edit.remove(""+x);
		}
		edit.commit();
	}
	/**
	 * Ticks once a second on this background thread while seconds is below 300. On the pass that
	 * starts at 299, the first-in flag is stored as false; then seconds becomes 300 and the loop
	 * ends after that sleep. The listener gets the incremented values 1 to 300 on this thread, not
	 * the UI thread.
	 */
	private Thread mThread = new Thread(){
				public void run() {
					while(seconds<300){
						if(seconds>=299){
							GlobalApplication.setFirstIn(false);
						}
						Logggz.e("liucankui", seconds+"");
						seconds ++;
						if(mFirstInLisner!=null){
							mFirstInLisner.firstInclock(seconds);
						}
						try {
							Thread.sleep(1 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
	};
	 /**
	  * Static and public, so any writer elsewhere changes when the countdown thread stops.
	  */
	 public static int seconds = 0;//计时线程累加的秒数
	
	public void startFistWatch(){//首次进入且未登录时，启动计时线程
		// Starts only if the first-in flag is still true, no user is logged in, and this instance
		// has not already started the thread; firstThread is needed because Thread.start throws if
		// called twice.
		if(isFirstIn()&&!UserCommon.isLogged()&&firstThread){
			mThread.start();
			firstThread = false;
		}
	}
	public static void setCurrentDialog(Dialog dialog){
		mCurrentDialog = dialog;
	}
	public static Dialog getCurrentDialog(){
		return mCurrentDialog;
	}
	public static void setActivity(Activity activity){
		// Keeps whatever activity was last passed in, until replaced or set to null.
		mActivity = activity;
	}
	/**
	 * 是否已设置当前Activity
	 * 
	 * @return
	 */
	public static boolean hasActivity() {
		return mActivity != null;
	}
	
	public static Activity getActivity(){
		return mActivity;
	}
}
