package com.obsazo.live.ui.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsazo.AnalysisHelper;
import com.obsazo.android.R;
import com.obsazo.live.helper.CurrentHelper;
import com.obsazo.live.helper.LiveJsonToItemHelper;
import com.obsazo.live.helper.LiveSoundsFactory;
import com.obsazo.live.helper.SensorEventHelper;
import com.obsazo.live.helper.TypefaceHelper;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.adapter.LiveGoodsAcapter;
import com.obsazo.live.ui.adapter.TaskOptionAfterAdapter;
import com.obsazo.live.ui.model.LiveGoods;
import com.obsazo.live.ui.model.LiveTask;
import com.obsazo.live.ui.model.LiveTaskOption;
import com.obsazo.live.ui.model.LiveTaskStepSet;
import com.obsazo.live.websocket.MelviRiaWebSocketClient2;
import com.obsazo.live.websocket.item.WsReqTaskDisplayed;
import com.obsazo.live.websocket.item.WsReqTaskDotask;
import com.obsazo.live.websocket.item.WsRspTaskDotask;
import com.obsazo.live.websocket.item.WsRspTaskResult;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logger;
import mobi.melviria.common.widget.ClockView;
import com.obsazo.ui.fragment.BaseFragment;

/**
 * 直播答题 WebSocket 主界面
 */
public class TaskFragment extends BaseFragment {

	static String tag = TaskFragment.class.getSimpleName();
	
	private static final int WHAT_TASK_SHOW =1;
	private static final int WHAT_LIVEGOODS_SHOW =3;
	
	LiveActivity mLiveActivity;

	private LiveTaskStepSet	mTaskStepSet = new LiveTaskStepSet();
	
	/**
	 * 工具提示
	 */
	LinearLayout	live_fragment_task_viewnext;
	ImageView		live_fragment_task_viewnext_icon;
	TextView		live_fragment_task_viewnext_text;
	TextView		live_fragment_task_viewnext_next;

	RelativeLayout  live_fragment_task_viewrule;
	TextView        live_fragment_task_viewrule_subject;
	TextView        live_fragment_task_viewrule_content;
	
	/**
	 * 直播答问进度条
	 */
	View 			live_fragment_task_header;
	ProgressBar		live_fragment_task_progress_bar;
	ImageView		live_fragment_task_progress_qmark;
	ImageView		live_fragment_task_progress_qvote;
	ClockView		live_fragment_task_progress_clock;

	/**
	 * 直播问题底部区域和选择器.
	 */
	RelativeLayout live_fragment_task_viewtaskarea;
	RelativeLayout live_fragment_task_viewsubject;
	RelativeLayout live_fragment_task_viewoptions;
	LinearLayout   live_fragment_task_viewcostarea;
	GridView    live_fragment_task_list_options;
	private TaskOptionAfterAdapter mTaskOptionAfterAdapter;
	
	/**
	 * 商城商品
	 */
	RelativeLayout 	live_fragment_task_viewgoodslist;
	ProgressBar     live_fragment_task_goodslist_progressbar;
	ListView	  	live_fragment_task_goodslist;
	Button 			live_fragment_task_viewstore_close;
	private LiveGoodsAcapter mLiveGoodsAcapter;
	
	
	TextView		live_fragment_task_subject;
	
	private SensorEventHelper mSensorEventHelper;

	private LiveTask mCurrTask; //当前活动的任务
	
	@Override
	protected int getContentViewId() {
		return R.layout.live_fragment_task;
	}

	@Override
	protected void onInitView(LayoutInflater inflater) {
		
		mLiveActivity = (LiveActivity) getActivity();
		
		live_fragment_task_viewnext = (LinearLayout) findViewById(R.id.live_fragment_task_viewnext);
		live_fragment_task_viewnext_icon = (ImageView) findViewById(R.id.live_fragment_task_viewnext_icon);
		live_fragment_task_viewnext_text = (TextView) findViewById(R.id.live_fragment_task_viewnext_text);
		live_fragment_task_viewnext_next = (TextView) findViewById(R.id.live_fragment_task_viewnext_next);
		
		
		live_fragment_task_viewrule = (RelativeLayout) findViewById(R.id.live_fragment_task_viewrule);
		live_fragment_task_viewrule_subject = (TextView) findViewById(R.id.live_fragment_task_viewrule_subject);
		live_fragment_task_viewrule_content = (TextView) findViewById(R.id.live_fragment_task_viewrule_content);
		live_fragment_task_viewrule.setVisibility(View.GONE); //文本类提示信息
	
		/**
		 * 直播答问选择器初始化,默认隐藏无效果
		 */
		live_fragment_task_header = this.findViewById(R.id.live_fragment_task_area);
		live_fragment_task_progress_bar = (ProgressBar) findViewById(R.id.live_fragment_task_progress_bar);
		live_fragment_task_progress_qmark = (ImageView) findViewById(R.id.live_fragment_task_progress_qmark);
		live_fragment_task_progress_qvote = (ImageView) findViewById(R.id.live_fragment_task_progress_qvote);
		live_fragment_task_progress_clock = (ClockView) findViewById(R.id.live_fragment_task_progress_clock);
		live_fragment_task_progress_clock.threadStart();
		
		live_fragment_task_viewtaskarea = (RelativeLayout) findViewById(R.id.live_fragment_task_viewtaskarea);
		live_fragment_task_viewsubject= (RelativeLayout) this.findViewById(R.id.live_fragment_task_viewsubject);
		live_fragment_task_viewoptions = (RelativeLayout) this.findViewById(R.id.live_fragment_task_viewoptions);
		live_fragment_task_viewcostarea = (LinearLayout) this.findViewById(R.id.live_fragment_task_viewcostarea);
		live_fragment_task_list_options = (GridView) this.findViewById(R.id.live_fragment_task_list_options);
		mTaskOptionAfterAdapter = new TaskOptionAfterAdapter(getActivity(), R.layout.live_listitem_taskoption_after);
		live_fragment_task_list_options.setAdapter(mTaskOptionAfterAdapter);
		mTaskOptionAfterAdapter.setOnItemClickListener(mTaskOptionOnItemClickListener);
		
		/**
		 * 直播卖货商品列表.
		 */
		live_fragment_task_viewgoodslist 		= (RelativeLayout) this.findViewById(R.id.live_fragment_task_viewstore);
		live_fragment_task_viewgoodslist.setVisibility(View.GONE);
		live_fragment_task_goodslist_progressbar= (ProgressBar) this.findViewById(R.id.live_fragment_task_viewstore_progressbar);
		live_fragment_task_goodslist 	= (ListView) this.findViewById(R.id.live_fragment_task_viewstore_list);
		live_fragment_task_viewstore_close= (Button) this.findViewById(R.id.live_fragment_task_viewstore_close);
		live_fragment_task_viewstore_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalysisHelper.onEvent(mLiveActivity, tag + "_store_close");
				mLiveActivity.layoutHideStorePubic();
			}
		});
		
		live_fragment_task_subject = (TextView) this.findViewById(R.id.live_fragment_task_subject);
	
		mSensorEventHelper = new SensorEventHelper(getActivity());
	}

	
	public void onTick() {
		if (mCurrTask != null) {
			mHandler.sendMessage(mHandler.obtainMessage(WHAT_TASK_SHOW, mCurrTask)); //更新进度条
		}
	}
	
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			  
				case WHAT_TASK_SHOW:
					try {
						updateProgressBar((LiveTask)msg.obj);  //进度条更新
					}catch(Exception ex) {
						ex.printStackTrace();
					}
					break;
				
				case WHAT_LIVEGOODS_SHOW:
					showLiveGoodsList((List<LiveGoods>)msg.obj);
					break;
		
			}
	
		}
	};
	
	private void updateProgressBar(LiveTask liveTask) {
		final long i_time = MelviRiaWebSocketClient2.getTimestampCorrected() + 500;
		int task_time_period = liveTask.getCurrentTaskTimePeriod(i_time);
			
		String step = liveTask.getTaskStepName(task_time_period);
		if (!mTaskStepSet.contains(step)) {
			mTaskStepSet.addStep(step);
			updateTaskProgressShow(liveTask, task_time_period);
		}
		
		if ( i_time >= liveTask.getTime_doing_start() && i_time < liveTask.getTime_doing_close()) {
			refreshProgressBar(liveTask, i_time, task_time_period);
		}
		
	}
		
	private Set<Integer> mSetDotask = new HashSet<Integer>();
	
	private AdapterView.OnItemClickListener mTaskOptionOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			final LiveTaskOption option =
					mTaskOptionAfterAdapter.getItemX(position);
			
			new Thread() {
				public void run()  {
				    dotaskToServer(option);  //发送服务器
				}
			}.start();
			
			
			option.setDigg_count(option.getDigg_count() + 1); //投票加 1；
			mCurrTask.doTask();    //设置本 Task 为完成状态，防止重复提交.
			
			execTaskDotaskShow(mCurrTask);   //本地提交投票.
			
		}
	};
	
	private void dotaskToServer(LiveTaskOption option) {
		if (!mSetDotask.contains(mCurrTask.getId())) {
	
			WsReqTaskDotask req = new WsReqTaskDotask();
			req.setLive_id(CurrentHelper.getCurrentLiveId());
			req.setUser_id(CurrentHelper.getCurrLoginId());
			req.setTask_id(mCurrTask.getId());
			req.setCorrected_time(MelviRiaWebSocketClient2.getTimestampCorrected());
			req.setUser_seleced_id(option.getId());
			mCurrTask.setUser_seleced_id(option.getId());
			mLiveActivity.sendMessage(req);
					
			mSetDotask.add(mCurrTask.getId()); //只发送一次
		}
	}
	
	/**
	 * Progress bar color 3 States:
	 * 
	 * Green		 0%~~33%   $"#50b35e"
	 * Yellow      33%~~66% $"#ccb23a" 
	 * Red 		     66%~~100% $"#c9494f" 
	 */
	private int mProgressBarColorRed = Color.parseColor("#c9494f");
	private int mProgressBarColorYellow = Color.parseColor("#ccb23a");	
	private int mProgressBarColorGreen = Color.parseColor("#50b35e");
	private void refreshProgressBar(LiveTask liveTask, long now, int task_time_period) {
		long max = liveTask.getTime_doing_close() - liveTask.getTime_doing_start();
		long cur = now - liveTask.getTime_doing_start() ;
		double rate = 0L;
		live_fragment_task_progress_bar.setMax((int) max);
		live_fragment_task_progress_bar.setProgress((int) cur);
		
		if (LiveTask.TASK_TIME_PERIOD_DOINGS_ALREADY != task_time_period) {
			
			rate = (double)cur * 1.0 / (double)max;
			if (rate < 1.0/3.0) {
				live_fragment_task_progress_bar.setBackgroundColor(mProgressBarColorGreen);
				live_fragment_task_progress_clock.setSpeedLeval(ClockView.SPEED_LEVAL_L);
			}
			else if (rate < 2.0/3.0) {
				LiveSoundsFactory.playClockYellow(mLiveActivity);
				live_fragment_task_progress_bar.setBackgroundColor(mProgressBarColorYellow);
				live_fragment_task_progress_clock.setSpeedLeval(ClockView.SPEED_LEVAL_M);
			}
			else {
				LiveSoundsFactory.playClockRed(mLiveActivity);
				live_fragment_task_progress_clock.setSpeedLeval(ClockView.SPEED_LEVAL_H);
				live_fragment_task_progress_bar.setBackgroundColor(mProgressBarColorRed); //RED
			}
		}
		else {
			
			live_fragment_task_progress_bar.setBackgroundColor(mProgressBarColorGreen);
			live_fragment_task_progress_clock.setSpeedLeval(ClockView.SPEED_LEVAL_L);
		}
	}
	
	private void execTaskCloseHide() {
		LiveSoundsFactory.stopClock();
		
		live_fragment_task_viewtaskarea.setVisibility(View.GONE);//直播答题出题出选项区域 => Gone ;
		live_fragment_task_viewsubject.setVisibility(View.GONE);//直播答题题面区域 => Gone ;
		live_fragment_task_viewoptions.setVisibility(View.GONE); //直播答题选择区域 => Gone ;
		live_fragment_task_viewcostarea.setVisibility(View.GONE); //赔或获得
		live_fragment_task_header.setVisibility(View.GONE); //答问进度条=>Gone
		live_fragment_task_viewrule.setVisibility(View.GONE); //文本类Tips => Gone ;
		live_fragment_task_viewnext.setVisibility(View.GONE); //文本类Tips => Gone ;

		live_fragment_task_progress_clock.setVisibility(View.GONE); //定时器 => Gone 
		live_fragment_task_progress_qmark.setVisibility(View.GONE); //问号 => Gone ;
		live_fragment_task_progress_qvote.setVisibility(View.GONE); //投票 => Gone;
	}

	private int mShowNextHintIndex = 1;
	
	
	private int[] mShowNextHintTextResIds = new int[] {
			R.string.live_next_hint_01,
			R.string.live_next_hint_02,
			R.string.live_next_hint_03,
			R.string.live_next_hint_04,
	};
	
	public void execShowNextHint( ) { //轮流显示下一条提示
		
		mShowNextHintIndex = mShowNextHintIndex % mShowNextHintTextResIds.length;
		
		live_fragment_task_header.setVisibility(View.VISIBLE);
		live_fragment_task_viewtaskarea.setVisibility(View.VISIBLE); 
		live_fragment_task_viewnext.setVisibility(View.VISIBLE);
		live_fragment_task_viewnext_text.setText(mShowNextHintTextResIds[mShowNextHintIndex]);
		
		mShowNextHintIndex++;
	}
	
	
	private void updateTaskProgressShow(LiveTask task, int task_time_period) {
		switch(task_time_period) {
		
		case LiveTask.TASK_TIME_PERIOD_TASK_STARTED:
			live_fragment_task_progress_bar.setVisibility(View.GONE);
			live_fragment_task_progress_clock.setVisibility(View.GONE);
			live_fragment_task_progress_qmark.setVisibility(View.VISIBLE);
			live_fragment_task_progress_qvote.setVisibility(View.GONE);
			break;
		
		case LiveTask.TASK_TIME_PERIOD_DOINGS_STARTED:
			live_fragment_task_progress_bar.setVisibility(View.VISIBLE);
			live_fragment_task_progress_clock.setVisibility(View.VISIBLE);
			live_fragment_task_progress_qmark.setVisibility(View.GONE);
			live_fragment_task_progress_qvote.setVisibility(View.GONE);
		    break;
		    
		case LiveTask.TASK_TIME_PERIOD_DOINGS_CLOSEED:
			live_fragment_task_progress_bar.setVisibility(View.GONE);
			live_fragment_task_progress_clock.setVisibility(View.GONE);
			live_fragment_task_progress_qmark.setVisibility(View.GONE);
			live_fragment_task_progress_qvote.setVisibility(View.VISIBLE);

			break;
		    
		case LiveTask.TASK_TIME_PERIOD_DOINGS_ALREADY:	
			live_fragment_task_progress_bar.setVisibility(View.VISIBLE);
			live_fragment_task_progress_clock.setVisibility(View.VISIBLE);
			live_fragment_task_progress_qmark.setVisibility(View.GONE);
			live_fragment_task_progress_qvote.setVisibility(View.GONE);

			break;
		default:
			
		}
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		mSensorEventHelper.onResume(getActivity());
	}

	@Override
	public void onPause() {
		mSensorEventHelper.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onStop() {
		mSensorEventHelper.onStop(getActivity());
		super.onStop();
	}

	/**
	 * 显示直播商品列表.
	 * @param isChecked
	 */
	public void showLiveGoodsList(boolean isChecked) {
			
		if (isChecked) {
			
			AnalysisHelper.onEventBegin(mLiveActivity, TaskFragment.class, "showLiveGoodsList");

			LiveSoundsFactory.play(R.raw.live14_open_store);
			
			live_fragment_task_viewgoodslist.setVisibility(View.VISIBLE);
			live_fragment_task_goodslist_progressbar.setVisibility(View.VISIBLE);
			live_fragment_task_goodslist.setVisibility(View.GONE);

			new LiveGoodsListAsyncTask().execute();
	
		}
		else {
			
			live_fragment_task_viewgoodslist.setVisibility(View.GONE);
			AnalysisHelper.onEventEnd(mLiveActivity, TaskFragment.class, "showLiveGoodsList");
			
		}
	}
	
	
	/**
	 * 联网获取直播商品列表
	 */
	private class LiveGoodsListAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {
			
			return RequestHelper.liveGoodsList(mLiveActivity, CurrentHelper.getCurrentLiveId());

		}

		@Override
		protected void onPostExecute(String result) {

			Logger.e(tag, "LiveGoodsListAsyncTask.onPostExecute(result:"
					+ result + ")");
			super.onPostExecute(result);

			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(getActivity())) {
					List<LiveGoods> lstLiveGoods = LiveJsonToItemHelper.toWsLiveGoodsList(jsonResult);
					mHandler.sendMessage(mHandler.obtainMessage(WHAT_LIVEGOODS_SHOW,lstLiveGoods)); //直播商品
				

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
	 * LiveGoods Display
	 * @param lstLiveGoods
	 */
	private void showLiveGoodsList(List<LiveGoods> lstLiveGoods) {
		
		
		live_fragment_task_goodslist_progressbar.setVisibility(View.GONE);
		live_fragment_task_goodslist.setVisibility(View.VISIBLE);
		
		mLiveGoodsAcapter = new LiveGoodsAcapter(getActivity(), R.layout.live_listitem_livegoods);
		mLiveGoodsAcapter.setItemList(lstLiveGoods);
		live_fragment_task_goodslist.setAdapter(mLiveGoodsAcapter);
		
		mLiveGoodsAcapter.notifyDataSetChanged();
	}
	
	
	
	/*****************************************Task Processors *******************************************************************/
	/**
	 * 收到任务开始
	 * 清除前面的，然后显示状态
	 *
	 * @param liveTask
	 */
	public void recvTaskNew(LiveTask liveTask) {
		
		mTaskOptionAfterAdapter.setIsResult(false);
		
		switch( liveTask.getTask_type_id() ) {

		case LiveTask.TASK_TYPE_ID_SELECT:
		case LiveTask.TASK_TYPE_ID_VOTING:
			recvTaskNewWork(liveTask);
			break;
			
		case LiveTask.TASK_TYPE_ID_RULE:
			rcrTaskNewRule(liveTask);
			break;
			
		default:
			Toast.makeText(mLiveActivity, "un exec task type", Toast.LENGTH_LONG).show();
		}
		
	}

	private void rcrTaskNewRule(LiveTask liveTask) {
		execTaskCloseHide();
		
		live_fragment_task_header.setVisibility(View.VISIBLE);
		live_fragment_task_viewtaskarea.setVisibility(View.VISIBLE);
		

		LiveTaskOption option = liveTask.getOptions()[0];
		 
		live_fragment_task_viewrule.setVisibility(View.VISIBLE);
		live_fragment_task_viewrule_subject.setText(option.getText().replace("\r\n\u0003", "\n"));
		live_fragment_task_viewrule_content.setText(option.getRuleContent());
		
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				execTaskCloseHide();
				if (mCurrTask == null || !mCurrTask.isEndTask()) {
					execShowNextHint();
				}
			}
		}, option.getRuleTime_disply() * 1000);
		
		
	}
	
	/**
	 * 收到任务开始，干活阶段...
	 * 清除前面的，然后显示状态
	 *
	 * @param liveTask
	 */
	private void recvTaskNewWork(LiveTask liveTask) {
		
		execTaskCloseHide();
		
		mCurrTask = liveTask;
		
		mTaskOptionAfterAdapter.setMaskActionable(true);
		mTaskOptionAfterAdapter.setIsShowAfter(false);
		
		execTaskSubjectOption();
		
		//出倒计时：
		new Handler().postDelayed(new Runnable() {
			public void run()  {
			    execTaskDoingsStart();
			}
		}, mCurrTask.getTime_doing_start() - mCurrTask.getTime_start());
		
		//停止答题显示
		new Handler().postDelayed(new Runnable() {
			public void run()  {
				mTaskOptionAfterAdapter.setIsShowAfter(true);
				execTaskDoingsClose();
			}
		}, mCurrTask.getTime_doing_close() - mCurrTask.getTime_start());
		
		//任务结束，隐藏并显示下一条提示
		new Handler().postDelayed( new Runnable() {
			@Override
			public void run()  {
				execTaskCloseHide();
				
				if (mCurrTask == null || !mCurrTask.isEndTask()) {
					execShowNextHint();
				}
				
			}
		}, mCurrTask.getTime_close() - mCurrTask.getTime_start());
		
	
	}
	

	public void recvTaskTotask(WsRspTaskDotask rspTaskDotask) {
	  
		if (mCurrTask != null && mCurrTask.getId() == rspTaskDotask.getTask_id()) {
			
			//计分.
			mCurrTask.setOptions(rspTaskDotask.getOptions());
			
			mTaskOptionAfterAdapter.markStopAnim();
		    if (!mCurrTask.isDotask()) {
		    	showTaskOptionBeforAdapter(rspTaskDotask.getOptions());
		    }
		    else {
		    	showTaskOptionAfterAdapter(rspTaskDotask.getOptions());
		    }
		}
	}
	
	public void recvTaskResult(WsRspTaskResult taskResult, int diffIntegral) {
		if (mCurrTask != null ) {
			
			mTaskOptionAfterAdapter.setIsResult(true);
			
			synchronized(mCurrTask) {
			 if (mCurrTask.getId() ==  taskResult.getTask_id()) {
			
					//计分.
					mCurrTask.setWinNumber(taskResult.getWinNumber());
					mCurrTask.setOptions(taskResult.getOptions());
					
					mCurrTask.setDiffIntegral(diffIntegral);
					mCurrTask.setUser_seleced_id(taskResult.getUser_seleced_id());
					mCurrTask.setTask_seleced_id(taskResult.getTask_seleced_id());
					
					execTaskShowResult(mCurrTask );
					
				}
			}
		}
	}

	/**
	 * 显示玩家提交投票后的状态.
	 * @param task
	 */
	public void execTaskDotaskShow(LiveTask task) {
		
		mTaskOptionAfterAdapter.setIsShowAfter(true);
		
		LiveSoundsFactory.stopClock();
		LiveSoundsFactory.play(R.raw.live05_click);

		mTaskOptionAfterAdapter.markPlayAnim();
		switch(task.getTask_type_id()) {
		case LiveTask.TASK_TYPE_ID_SELECT:case LiveTask.TASK_TYPE_ID_VOTING:
			showTaskOptionAfterAdapter(task.getOptions());
			break;
		}

		showTaskOptionAfterAdapter(task.getOptions());
		updateTaskProgressShow(task, 14);

	}
	
	/**
	 * 显示题面.
	 */
	private void execTaskSubjectOption() { //直播答题题面和选择区域 => Visible ;
		
		LiveSoundsFactory.play(R.raw.live01_task_show);
		
		//直播答题区域  => Show ;
		live_fragment_task_header.setVisibility(View.VISIBLE);
		live_fragment_task_viewtaskarea.setVisibility(View.VISIBLE); //直播答题出题出选项区域 => Show ;
		live_fragment_task_viewsubject.setVisibility(View.VISIBLE); //直播答题出题区域 => Show ;
		live_fragment_task_viewoptions.setVisibility(View.VISIBLE); //直播答题选选条项区域 => Show ;
		live_fragment_task_viewcostarea.setVisibility(View.GONE); //赔或获得
		
	    //题面	
		live_fragment_task_subject.setText(mCurrTask.getSubject());
		
		showTaskOptionBeforAdapter(mCurrTask.getOptions());
		
		if (mCurrTask.canDoTask()) {
	
		    //Send ws.
			WsReqTaskDisplayed req = new WsReqTaskDisplayed();
			req.setLive_id(CurrentHelper.getCurrentLiveId());
			req.setUser_id(CurrentHelper.getCurrLoginId());
			req.setTask_id(mCurrTask.getId());
			req.setCorrected_time(MelviRiaWebSocketClient2.getTimestampCorrected());
			mLiveActivity.sendMessage(req);
		}
	}

	
	private void execTaskDoingsStart() { //开始答题倒计时，体力足够时开放选项
		
		LiveSoundsFactory.playClockGreen(mLiveActivity);

		
		if (mLiveActivity.getCurrentStamina() > 0 && mCurrTask.canDoTask()) {
			
			mTaskOptionAfterAdapter.setMaskActionable(false);
			mTaskOptionAfterAdapter.notifyDataSetChanged();
		}
		else {
			mTaskOptionAfterAdapter.setMaskActionable(true);
		}
		
		//显示每次答题消耗的体力信息.
		if (mLiveActivity.getCurrentStamina() > 0 && !mCurrTask.canDoTask()) {
			mLiveActivity.sendShowStaminaLessThanCurrentTask();
		}
	}
	
	 
	
	private void execTaskDoingsClose() { //答题倒计时结束.

		live_fragment_task_progress_bar.setProgress(live_fragment_task_progress_bar.getMax());
		LiveSoundsFactory.stopClock();
		LiveSoundsFactory.play(R.raw.live04_countdown_end);

		switch(mCurrTask.getTask_type_id()){
	  	case LiveTask.TASK_TYPE_ID_SELECT:case LiveTask.TASK_TYPE_ID_VOTING:
	  		showTaskOptionAfterAdapter(mCurrTask.getOptions());
	  		break;
	  	}

		
	
	}
	
	private void execTaskShowResult(LiveTask task ) {
		
		switch(task.getTask_type_id()){
		case LiveTask.TASK_TYPE_ID_SELECT:case LiveTask.TASK_TYPE_ID_VOTING:
			mTaskOptionAfterAdapter.markPlayAnim();
			showTaskOptionAfterAdapter(task.getOptions());
			
			if (task.isUserCompleted()) {
			
				if (task.isUserCompletedRight()) {
					
					if (task.isWin3())  {
						showKeepHideCostWin3(task.getDiffIntegral());
					}
					else if (task.isWin5()) {
						showKeepHideCostWin5(task.getDiffIntegral());
					}
					else {
						showKeepHideCostSuccess(task.getDiffIntegral());
					}
				}
				else {
					showKeepHideCostFailure(task.getDiffIntegral());
				}
				
			}
			else {
				showKeepHideCostTimeout(0);
			}
			break;
		}
		
		
		
		
	}

	/**
	 * 超时状态显示:
	 * @param integral
	 */
	private void showKeepHideCostTimeout(int integral) {
		LiveSoundsFactory.play(R.raw.live09_timeout);
		showKeepHideLayoutCost(R.layout.live_layout_cost_timeout,  integral );
	}
	
	/***
	 * 失败状态显示:
	 * @param integral
	 */
	private void showKeepHideCostFailure(int integral) {
		
		LiveSoundsFactory.play(R.raw.live08_wrong);
		
		switch(mCurrTask.getTask_type_id()) {
		case LiveTask.TASK_TYPE_ID_VOTING:
			showKeepHideLayoutCost(R.layout.live_layout_cost_failure_voting,  integral );
			break;
		default:
			showKeepHideLayoutCost(R.layout.live_layout_cost_failure,  integral );
			break;
		}
		
	}
	
	private void showKeepHideCostSuccess(int integral) {
		
		LiveSoundsFactory.play(R.raw.live07_right);
		
		switch(mCurrTask.getTask_type_id()) {
		
		case LiveTask.TASK_TYPE_ID_VOTING:
			showKeepHideLayoutCost(R.layout.live_layout_cost_success_voting,  integral );
			break;
		default:
			showKeepHideLayoutCost(R.layout.live_layout_cost_success,  integral );
			break;
		}
	}
	
	private void showKeepHideCostWin3(int integral) {
		LiveSoundsFactory.play(R.raw.live11_combo_3);
		showKeepHideLayoutCost(R.layout.live_layout_cost_win3,  integral );
	}
	
	private void showKeepHideCostWin5(int integral) {
		LiveSoundsFactory.play(R.raw.live12_combo_5);
		showKeepHideLayoutCost(R.layout.live_layout_cost_win5,  integral );
	}
	
	
	private void showKeepHideLayoutCost(int layoutId, int integral ) {

		final View v = mLiveActivity.getLayoutInflater().inflate(layoutId, null);
		
		RelativeLayout.LayoutParams cLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		live_fragment_task_viewcostarea.addView(v, cLP);
		
		final RelativeLayout live_layout_cost_first =  (RelativeLayout) v.findViewById(R.id.live_layout_cost_first); 
		
		final TextView live_layout_cost_text =  (TextView) v.findViewById(R.id.live_layout_cost_text); //前言
		final LinearLayout live_layout_cost_integral_layout =  (LinearLayout) v.findViewById(R.id.live_layout_cost_integral_layout); //积分
		final TextView live_layout_cost_integral_value = (TextView) v.findViewById(R.id.live_layout_cost_integral_value); //积分
		if (live_layout_cost_integral_value != null) {
			String integral_display = "";
			if (integral > 0) integral_display = "+" + integral;
			else integral_display = "" + integral;
			live_layout_cost_integral_value.setText(integral_display);
			live_layout_cost_integral_value.setTypeface(TypefaceHelper.getTypefaceDoctorSoosLight());
		}
	
		live_fragment_task_viewcostarea.setVisibility(View.VISIBLE); //赔或获得
		live_layout_cost_first.setVisibility(View.VISIBLE);
		live_layout_cost_text.setVisibility(View.VISIBLE);
		live_layout_cost_integral_layout.setVisibility(View.GONE);
		
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.live_task_things_show);
		live_layout_cost_text.startAnimation(anim);	
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				
				if (live_layout_cost_integral_value != null) {
					LiveSoundsFactory.play(R.raw.live10_score_plus); //有积分控件时，才播放积分音效
				}
				
				live_layout_cost_text.setAnimation(null);
				live_layout_cost_first.setVisibility(View.VISIBLE);
				live_layout_cost_integral_layout.setVisibility(View.VISIBLE);
				
				if (live_layout_cost_integral_value != null) {
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.live_layout_cost_integral_value_show);
					live_layout_cost_integral_value.startAnimation(anim);
				}
			}
		}, 900 );


		new Handler().postDelayed(new Runnable() {
			public void run() {
			
				live_fragment_task_viewcostarea.setAnimation(null);
				live_fragment_task_viewcostarea.setVisibility(View.GONE);
				live_fragment_task_viewcostarea.removeAllViews();
				
				LiveSoundsFactory.play(R.raw.live06_voting_result);
				mTaskOptionAfterAdapter.markPlayAnim();
				mTaskOptionAfterAdapter.notifyDataSetChanged();
				
			}
		}, 1800 );	
		
	
		
	}
	
	/********************* Show Task Option ***********************************/
	/**
	 * 显示直播答问选择项,
	 * @param options
	 */
	private void showTaskOptionBeforAdapter(LiveTaskOption[] options) {
	
		mTaskOptionAfterAdapter.getItemList().clear();
		if (options != null && options.length > 0) {
			for (int i = 0; i < options.length; i++) {
				mTaskOptionAfterAdapter.getItemList().add(options[i]);
			}
			
			//选项排列:上下，2列，根据条数。
			if (options.length <= 3) {
				live_fragment_task_list_options.setNumColumns(1); //上下排列
			}
			else {
				live_fragment_task_list_options.setNumColumns(2); //二列
			}
			
			mTaskOptionAfterAdapter.setTotalHeight(live_fragment_task_viewoptions);
			mTaskOptionAfterAdapter.notifyDataSetChanged();
				
		}
		
	}
	
	
	private void showTaskOptionAfterAdapter(LiveTaskOption[] options) {
		
		mTaskOptionAfterAdapter.getItemList().clear();
		if (options != null && options.length > 0) {
			for (int i = 0; i < options.length; i++) {
				mTaskOptionAfterAdapter.getItemList().add(options[i]);
			}
			
			//选项排列:上下，2列，根据条数。
			if (options.length <= 3) {
				live_fragment_task_list_options.setNumColumns(1); //上下排列
			}
			else {
				live_fragment_task_list_options.setNumColumns(2); //二列
			}
			
			mTaskOptionAfterAdapter.setTask(mCurrTask);
			live_fragment_task_list_options.setAdapter(mTaskOptionAfterAdapter);
			mTaskOptionAfterAdapter.setTotalHeight(live_fragment_task_viewoptions);
			mTaskOptionAfterAdapter.notifyDataSetChanged();
				
		}
		
	}
	
	
}
