/*
 * Drives fan-side live interaction overlays from socket server messages. The constructor registers
 * a handler with MelviriaSocketService, and destroy unregisters it. Each message type builds,
 * updates or closes a view in mViewGroup. A question round runs subject, then shake via doShake,
 * then result; a result of 50% or more opens the playing view, which a rejected game start closes.
 * A reward round shows a reward view and adds a count view three seconds later. Broadcasts update
 * that view's count, and an end message closes it.
 */
package com.obsazo.interaction.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obsazo.MelviriaSocketService;
import com.obsazo.android.R;
import com.obsazo.interaction.view.BaseInteractionView;
import com.obsazo.interaction.view.InteractionChooseTipsView;
import com.obsazo.interaction.view.InteractionConnPlayingView;
import com.obsazo.interaction.view.InteractionPlayingFansView;
import com.obsazo.interaction.view.InteractionPriseCountView;
import com.obsazo.interaction.view.InteractionPriseView;
import com.obsazo.interaction.view.InteractionShakeResultView;
import com.obsazo.socketsender.InteractionSender;
import com.ixsatro.streamingplayer.PlayerLiveActivity;

import cylalin.XyhPbCs;

public class InteractionFansManager implements BaseInteractionView.onHide{
	
	/**
	 * Answer text from the last task result, later passed to the playing view.
	 */
	private String titleContent ="";
	private Context mContext;
	public ViewGroup mViewGroup;
	
	InteractionChooseTipsView tipsView = null;
	InteractionShakeResultView shakeResultView = null;
	InteractionPlayingFansView playingFansView = null;
	InteractionPriseView priseView = null;
	InteractionPriseCountView priseCountView = null;
	private int titleType =0;
	private int taskDuration = 0;
	private PlayerLiveActivity mainPlayerActivity =null;
	public int liveId =0;
	public int taskId =0; 
	/**
	 * True from a subject message until its task result, so callers can tell whether a shake
	 * should be sent.
	 */
	private boolean needShake = false;
	
	/**
	 * Created at field initialization so the constructor can register it; a no-argument Handler
	 * binds to the looper of the constructing thread, where all the view work below then runs.
	 */
	public Handler handler = new SocketHandler();
	
	public InteractionFansManager(ViewGroup group,Context ctx ){
		this.mViewGroup = group;
		this.mContext =ctx;
	
		MelviriaSocketService.addHandler(handler);
	}
	
	public Handler getHandler(){
		return handler;
	}
	
	public PlayerLiveActivity getMainPlayerActivity() {
		return mainPlayerActivity;
	}

	public void setMainPlayerActivity(PlayerLiveActivity mainPlayerActivity) {
		this.mainPlayerActivity = mainPlayerActivity;
	}

	/**
	 * Called when the playing view hides, because showPlayingView registers this manager as its
	 * onHide callback.
	 */
	@Override
	public void hide() {
		
		if(mainPlayerActivity!=null){
			mainPlayerActivity.showInteractionButton();
		}
	}
	
	

	public boolean isNeedShake() {
		return needShake;
	}

	public void setNeedShake(boolean needShake) {
		this.needShake = needShake;
	}

	/**
	 * Sends the task with the current liveId and taskId, the latter taken from the last subject
	 * message or from setTaskId.
	 */
	public void doShake(){
		InteractionSender.reqDoTask(liveId, taskId, 0, 0, "");
	}
	
	private class SocketHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Dispatches on msg.what. Every case except _SvrEndGrantAReward parses msg.obj as
			// protobuf bytes.
			switch (msg.what) {
			
			case XyhPbCs.CmdType._SvrReqBeginGrantAReward_VALUE:
				XyhPbCs.SvrReqBeginGrantAReward beginGrantAReward = null;
				try {
					beginGrantAReward = XyhPbCs.SvrReqBeginGrantAReward.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					break;
				}
				
				// getTimeS sets the reward view's time; the count view created three seconds later
				// reads the remaining time from whatever priseView holds then.
				priseView = new InteractionPriseView(mContext, mViewGroup, beginGrantAReward.getTimeS() ,false);
				priseView.setCloseAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_out));
				priseView.show();
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						priseCountView = new InteractionPriseCountView(mContext, mViewGroup, priseView.getTime_count());
						priseCountView.setShowAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_in));
						priseCountView.show();
					}
				}, 3000);
				
				break;

			case XyhPbCs.CmdType._SvrBroadcastGrantAReward_VALUE:
				XyhPbCs.SvrBroadcastGrantAReward broadcastGrantAReward = null;
				
				try {
					broadcastGrantAReward = XyhPbCs.SvrBroadcastGrantAReward.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					break;
				}
				
				// A broadcast that arrives before the count view exists, within the first three
				// seconds, is dropped.
				if(priseCountView!=null){
					priseCountView.setPriseCount(broadcastGrantAReward.getRewardCount());
				}
				break;
			case XyhPbCs.CmdType._SvrEndGrantAReward_VALUE:
				if(priseCountView!=null){
					priseCountView.close();
				}
				if(mainPlayerActivity!=null){
					mainPlayerActivity.hideInteractionButton();
				}
				break;
			case XyhPbCs.CmdType._SvrReqBroadcastMidTaskResult_VALUE:
				XyhPbCs.SvrReqBroadcastMidTaskResult midTaskResult = null;
				try {
					midTaskResult = XyhPbCs.SvrReqBroadcastMidTaskResult.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					break;
				}
				
				if(tipsView!=null){
				tipsView.setPercent(midTaskResult.getDoTaskUserCountPercent());
				}
				break;
			case XyhPbCs.CmdType._ReqBeginGame_VALUE:
				XyhPbCs.ReqBeginGame reqBeginGame = null;
				try {
					reqBeginGame = XyhPbCs.ReqBeginGame.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					break;
				}
				if(playingFansView!=null){
					playingFansView.setReject(reqBeginGame.getIsReject());
					// Only a rejection schedules closing; the view and button go away two seconds
					// later, leaving the reject state visible meanwhile.
					if(reqBeginGame.getIsReject()){
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(playingFansView!=null){
									playingFansView.close();
								}
								
								if(mainPlayerActivity!=null){
									mainPlayerActivity.hideInteractionButton();
								}
							}
						}, 2000);
					}
				}
				break;
			case XyhPbCs.CmdType._SvrReqSubject_VALUE:
				needShake = true;
				try {
					XyhPbCs.SvrReqSubject svrReqSubject = XyhPbCs.SvrReqSubject.parseFrom((byte[]) msg.obj);
					 taskId = svrReqSubject.getTaskId();
					 // Integer division to whole seconds: for example, 15500 ms gives 15.
					 taskDuration = svrReqSubject.getTaskCloseDurationMs()/1000;
					 titleType = svrReqSubject.getTasksubjecttype().getNumber();
					
					tipsView = new InteractionChooseTipsView(mContext, mViewGroup,
							svrReqSubject.getTasksubjecttype().getNumber(),
							mContext.getString(R.string.interaction_shake_fans_tips),
							(svrReqSubject.getTaskCloseDurationMs() / 1000));
					tipsView.setShakeTips("也许再疯狂一点，就突破50%啦！");
					tipsView.show();
					
					// Switches the tips view to its shake view 1.2 seconds after it appears.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							tipsView.changeToShakeView(true);
						}
					}, 1200);
				} catch (InvalidProtocolBufferException e) {
					
					e.printStackTrace();
				}
				break;
			case XyhPbCs.CmdType._SvrReqTaskResult_VALUE:
				
				needShake = false;
				XyhPbCs.SvrReqTaskResult svrReqTaskResult = null;
				try {
					svrReqTaskResult = XyhPbCs.SvrReqTaskResult.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					break;
				}
				titleContent = svrReqTaskResult.getAnswerSpelling();
				shakeResultView = new InteractionShakeResultView(mContext, mViewGroup, 
						false,svrReqTaskResult.getDoTaskUserCountPercent());
				shakeResultView.setShowAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_in));
				shakeResultView.show();
				
				// Threshold 50: a result of 49 closes the result view after three seconds, while
				// 50 opens the playing view after three seconds.
				if(svrReqTaskResult.getDoTaskUserCountPercent()<50){
					shakeResultView.setTips("世界上最遥远的距离~\n你在摇，我没中!");
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(shakeResultView!=null){
								shakeResultView.close();
							}
						}
					}, 3000);
					
				}else{
					shakeResultView.setTips("哎哟，不错哦！\n小公举，出题成功了。");
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							showPlayingView(false);
						}
					}, 3000);
				}
				break;
			
			
			default:
				break;
			}

		}
	}
	
	public int getLiveId() {
		return liveId;
	}

	public void setLiveId(int liveId) {
		this.liveId = liveId;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTitleContent() {
		return titleContent;
	}

	public void setTitleContent(String titleContent) {
		this.titleContent = titleContent;
	}

	public int getTitleType() {
		return titleType;
	}

	public void setTitleType(int titleType) {
		this.titleType = titleType;
	}

	/**
	 * Passing true forces the not-rejected state before showing; when an activity is set, the view
	 * animates toward its interaction button.
	 */
	public void showPlayingView(boolean isPlaying){
		playingFansView = new InteractionPlayingFansView(mContext, mViewGroup, titleContent, titleType);
		if(mainPlayerActivity!=null){
			playingFansView.setAnimView(mainPlayerActivity.getInteraction_button());
		}
		playingFansView.setOnHide(this);
		playingFansView.setShowAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_in));
		if(isPlaying)
			playingFansView.setReject(false);
		playingFansView.show();
	}
	
	public void showConnPlayingView(){
		new InteractionConnPlayingView(mContext, mViewGroup).show();
	}
	
	/**
	 * Unregisters the handler so socket messages stop reaching this manager; runnables already
	 * posted on other handlers still run.
	 */
	public void destroy(){
		if(handler!=null)
			MelviriaSocketService.removeHandler(handler);
	}

}
