/*
 * Measures the device's upload speed before going live. On create it starts a rotating pointer and
 * two wave animations, fetches the test URL, test duration and required speed from the server,
 * then runs IPCamera's upload test on a worker thread. The result is shown on the UI thread,
 * posted back to the server and compared with the threshold: above it, the start-live screen opens
 * after three seconds, otherwise a retry button appears. The hardware back key stays blocked until
 * canBack is set by a passing test or a failed config fetch.
 */
package com.obsazo.live.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kuplay.ipcamera.IPCamera;
import com.kuplay.ipcamera.IPCameraListener;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;

import java.util.Timer;
import java.util.TimerTask;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;

public class LiveNetActiviy extends Activity implements View.OnClickListener{
	private RelativeLayout rl_net_kb;
	private TextView tv_hint1;
	private TextView tv_hint2;
	private TextView tv_hint3;
	private ImageView iv_nettest_point;
	private ImageView tv_bolang1;
	private ImageView tv_bolang2;
	private ImageView iv_back;
	private TextView tv_net_kb;
	private Button bt_restart;
	private Animation operatingAnim;
	private IPCamera ipCamera;
	private int testTime;
	private String testUrl;
	/**
	 * Result of upSpeedTest in the order the log prints it: index 0 minimum, 1 average, 2 maximum;
	 * each is divided by 1000 before it is shown or posted.
	 */
	private long speedTests[];
	/**
	 * Unblocks the hardware back key and allows onRestart to schedule the launch again.
	 */
	private boolean canBack=false;
	/**
	 * Required average speed in KB/s, the same unit as speedTests divided by 1000, read from the
	 * server key arg.
	 */
	private int arg;
	private long currtenTime=System.currentTimeMillis()/1000;
	/**
	 * Recreated in onRestart because a cancelled java.util.Timer cannot accept new tasks.
	 */
	private Timer mStartActivityTimer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_test);
		initView();
		initData();
		// initData must run before this task, because the task's result path calls into ipCamera.
		new SpeedUrlAsyncTask().execute();
	}
	private void initView() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		rl_net_kb=(RelativeLayout) findViewById(R.id.rl_net_kb);
		iv_nettest_point=(ImageView) findViewById(R.id.iv_nettest_point);
		tv_net_kb=(TextView) findViewById(R.id.tv_net_kb);
		tv_hint1=(TextView) findViewById(R.id.tv_hint1);
		tv_hint2=(TextView) findViewById(R.id.tv_hint2);
		tv_hint3=(TextView) findViewById(R.id.tv_hint3);
		bt_restart=(Button) findViewById(R.id.bt_restart);
		tv_bolang1=(ImageView) findViewById(R.id.tv_bolang1);
		tv_bolang2=(ImageView) findViewById(R.id.tv_bolang2);
	}
	private void initData() {
	    
		startAnim();
		mStartActivityTimer=new Timer();
		iv_back.setOnClickListener(this);
		bt_restart.setOnClickListener(this);
		//上传测速
		ipCamera = IPCamera.getInstance();
		// Only a disconnection reaches the user, as a toast; the other camera callbacks do nothing
		// during the test.
		ipCamera.setListener(new IPCameraListener() {
			@Override
			public void onVideoPacketDrapout() {
			}
			@Override
			public void onStoped() {
			}
			@Override
			public void onStarted() {
			}
			@Override
			public void onNotPushAudioPacket() {
			}
			@Override
			public void onError() {
			}
			@Override
			public void onDisconnected() {
			  Toast.makeText(LiveNetActiviy.this, "连接网络失败，请连接网络...", Toast.LENGTH_SHORT).show();
			  return;
			}
			@Override
			public void onConnected() {
			}
			@Override
			public void onAudioPacketDrapout() {
			}
			@Override
			public String getLiveUrl() {
				return null;
			}
		});
	}

	//开启特效
	private void startAnim() {
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.network_test_point_rotate);  
		LinearInterpolator interpolator = new LinearInterpolator();  
		operatingAnim.setInterpolator(interpolator);  
		if (operatingAnim != null) {  
			iv_nettest_point.startAnimation(operatingAnim);  
		}
	    tv_bolang1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.live_networktest_translate));
	    tv_bolang2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.live_networktest_translate2));
	}
	//清除特效
	private void clearAnim() {
		iv_nettest_point.clearAnimation();
		tv_bolang1.clearAnimation();
		tv_bolang2.clearAnimation();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Cancels any pending start-live task and stops the upload test before finishing, so
			// the next screen is not opened afterwards.
			mStartActivityTimer.cancel();
			if (ipCamera != null) {
				ipCamera.stop();
			}
			finish();
			break;
		case R.id.bt_restart://点击按钮重新测试
			// Resets the screen to its in-progress state, hiding back and retry while the new test
			// runs, then fetches the config again rather than reusing the previous URL.
			rl_net_kb.setBackgroundResource(R.drawable.ico_circle);
			iv_nettest_point.setVisibility(View.VISIBLE);
			tv_bolang1.setVisibility(View.VISIBLE);
			tv_bolang2.setVisibility(View.VISIBLE);
			tv_net_kb.setText("--");
			tv_hint1.setText("为了保证直播流畅");
			tv_hint2.setText("正在网络测速中...");
			tv_hint3.setVisibility(View.GONE);
			bt_restart.setVisibility(View.GONE);
			iv_back.setVisibility(View.GONE);
			startAnim();
			new SpeedUrlAsyncTask().execute();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen cancels the delayed launch and stops the camera; onRestart supplies a
		// fresh timer.
		mStartActivityTimer.cancel();
		if (ipCamera != null) {
			ipCamera.stop();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		mStartActivityTimer=new Timer();
		// Re-arms the three-second launch when the user returns after a passing test; with arg 100
		// and an average of 150000, 150000/1000 = 150 > 100, so it is scheduled again.
		if (canBack && speedTests != null && speedTests[1]/1000 > arg) {
			startLiveLater();
		}
	}
	/** Opens the start-live screen 3 s from now, unless onStop cancels the timer first. */
	private void startLiveLater() {
		mStartActivityTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, not the UI thread.
				startActivity(new Intent(LiveNetActiviy.this, StartLiveFirstActivity.class));
				finish();
			}
		}, 3000);
	}
	/**
	 * 测试上传速度
	 */
     private void testSpeed() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking call, hence the worker thread; the array is stored in the field so
				// PostSpeedAsyncTask and onRestart can read it.
				speedTests = ipCamera.upSpeedTest(testUrl, testTime);
				Logggz.e("netTest", "speed：min"+speedTests[0]+"ave"+speedTests[1]+"max"+speedTests[2]);
				// Integer division: an average of 256999 becomes 256 and is shown as 256 KB/s.
				final long speed=speedTests[1]/1000;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							tv_net_kb.setText(speed+"");
							iv_back.setVisibility(View.VISIBLE);
							iv_nettest_point.setVisibility(View.GONE);
							clearAnim();
							tv_bolang1.setVisibility(View.GONE);
							tv_bolang2.setVisibility(View.GONE);
							// Posted before the threshold check, so both passing and failing
							// results are reported.
							new PostSpeedAsyncTask().execute();
							// Strictly greater: a speed exactly equal to arg takes the failing
							// branch.
							if(speed>arg){
							    rl_net_kb.setBackgroundResource(R.drawable.round_speedgood_shape);
							    tv_hint1.setText("当前上传的速度为"+speed+"KB/s");
							    tv_hint2.setText("网速很给力啊!!!");
							    canBack=true;
							    startLiveLater();
							}else{
							    rl_net_kb.setBackgroundResource(R.drawable.round_speedbad_shape);
							    tv_hint1.setText("当前上传的速度为"+speed+"KB/s");
							    tv_hint2.setText("网速连接比较差，建议更换网络再试试");
							    tv_hint3.setVisibility(View.VISIBLE);
							    tv_hint3.setText("建议上传速度优于"+arg+"KB/s");
							    bt_restart.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}
     private class SpeedUrlAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getSpeedUrl(LiveNetActiviy.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Logggz.e("netTest", "SpeedUrlAsyncTask"+result);
			try {
			    JsonResult jsonResult = new JsonResult(result);
			    testUrl=jsonResult.getListJson("testurl");
			    // If anything here throws, the catch stops the animations and shows back and retry
			    // without running the test.
			    testTime=jsonResult.getIntListJson("testTime");
			    jsonResult.getIntListJson("min");
			    arg=jsonResult.getIntListJson("arg");//达标所需的上传速度
			    testSpeed();
			} catch (Exception e) {
				ToastShow.printStackTrace(LiveNetActiviy.this, e);
				clearAnim();
				iv_back.setVisibility(View.VISIBLE);
				bt_restart.setVisibility(View.VISIBLE);
				canBack=true;
			}
		}
	}
     private class PostSpeedAsyncTask extends AsyncTask<String, Integer, String> {
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 		}

 		@Override
 		protected String doInBackground(String... params) {
 			// Sends maximum, minimum and average, each divided by 1000; it runs only after
 			// testSpeed has filled speedTests.
 			return RequestHelper.postTestSpeed(LiveNetActiviy.this,speedTests[2]/1000,speedTests[0]/1000,speedTests[1]/1000);
 		}

 		@Override
 		protected void onPostExecute(String result) {
 			super.onPostExecute(result);
 			Logggz.e("netTest", "PostSpeedAsyncTask"+result);
 			try {
 				// The reply is parsed but does not change the screen; a parse failure is shown
 				// through ToastShow.
 				@SuppressWarnings("unused")
				JsonResult jsonResult = new JsonResult(result);
 			} catch (Exception e) {
 				ToastShow.printStackTrace(LiveNetActiviy.this, e);
 			}
 		}
 	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK&&!canBack) {
			//屏蔽手机自带的返回键  
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
