/*
 * Runs the host side of a live-room task game by turning protobuf socket messages into on-screen
 * views. The constructor registers a Handler with the socket service. That handler decodes each
 * server command and shows or updates views inside mViewGroup. When a subject arrives it stores
 * titleType and mTaskId, which reqTitle and beginGame later send back. Views are kept in fields so
 * later messages can update them: tipsView gets the mid-task percent, playingFansView gets its
 * state and priseCountView gets the reward count. isPlaying turns true when a subject arrives and
 * false when the reward ends. Callers call destroy to unregister the handler, and
 * mainPlayerActivity is optional and null-checked everywhere.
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
import com.obsazo.interaction.view.InteractionConfirmView;
import com.obsazo.interaction.view.InteractionPlayingView;
import com.obsazo.interaction.view.InteractionPriseCountView;
import com.obsazo.interaction.view.InteractionPriseView;
import com.obsazo.interaction.view.InteractionShakeResultView;
import com.obsazo.live.ui.activity.MainPlayerActivity;
import com.obsazo.socketsender.InteractionSender;

import mobi.melviria.common.util.Logggz;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;

public class InteractionStarManager implements BaseInteractionView.onHide {
	public ViewGroup mViewGroup;
	private int liveId;
	private Context mContext;
	private String titleContent = "";
	/**
	 * Each view field stays null until its socket message arrives, and later messages update it
	 * only if it is non-null.
	 */
	InteractionChooseTipsView tipsView = null;
	InteractionShakeResultView shakeResultView = null;
	InteractionPlayingView playingFansView = null;
	InteractionPriseView priseView = null;
	InteractionPriseCountView priseCountView = null;
	/**
	 * A value of -1 means no subject has arrived yet, so reqTitle sends nothing.
	 */
	private int titleType = -1;
	private reqTitle mReqTitle = null;
    /**
     * Stays 0 until a SvrReqSubject message arrives, and beginGame sends whatever value it holds.
     */
    private int mTaskId = 0;
	private MainPlayerActivity mainPlayerActivity = null;
	private boolean isPlaying = false;
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs this manager.
	 */
	public Handler handler =  new SocketHandler();


	/**
	 * The handler is registered right away, so messages can arrive before setMainPlayerActivity is
	 * called, and each path that uses the activity checks it for null.
	 */
	public InteractionStarManager(ViewGroup mViewGroup,Context mContext,int liveId) {
		this.mViewGroup = mViewGroup;
		this.liveId = liveId;
		if(mViewGroup == null){
            Logggz.d("interaction","hahah");
        }
		this.mContext = mContext;
		MelviriaSocketService.addHandler(handler);
	}


	public Handler getHandler(){
		return handler;
	}

	/**
	 * Each of the five known subject types gets a confirm view with a matching prompt, and any
	 * other value shows nothing; mainPlayerActivity is passed on even when it is null.
	 */
	public void showConfirmDialog(int type) {
		switch (type) {
		case XyhPbComm.pbTaskSubjectType.TaskType_TRUE_WORD_VALUE:
			new InteractionConfirmView(mContext, mViewGroup, "你将要挑战真心话!\n准备好了吗？", XyhPbComm.pbTaskSubjectType.TaskType_TRUE_WORD_VALUE,
					liveId,mainPlayerActivity).show();
			break;
		case XyhPbComm.pbTaskSubjectType.TaskType_BUD_REDHEAD_VALUE:
			new InteractionConfirmView(mContext, mViewGroup, "你将要挑战大冒险!\n准备好了吗？", XyhPbComm.pbTaskSubjectType.TaskType_BUD_REDHEAD_VALUE,
					liveId,mainPlayerActivity).show();
			break;
		case XyhPbComm.pbTaskSubjectType.TaskType_BRAIN_TWISTERS_VALUE:
			new InteractionConfirmView(mContext, mViewGroup, "你将要挑战脑筋急转弯!\n准备好了吗？", XyhPbComm.pbTaskSubjectType.TaskType_BRAIN_TWISTERS_VALUE,
					liveId,mainPlayerActivity).show();
			break;
		case XyhPbComm.pbTaskSubjectType.TaskType_TALENT_SHOW_VALUE:
			new InteractionConfirmView(mContext, mViewGroup, "你将要挑战才艺表演!\n准备好了吗？", XyhPbComm.pbTaskSubjectType.TaskType_TALENT_SHOW_VALUE,
					liveId,mainPlayerActivity).show();
			break;

		case XyhPbComm.pbTaskSubjectType.TaskType_IMITATION_SHOW_VALUE:
			new InteractionConfirmView(mContext, mViewGroup, "你将要挑战模仿秀!\n准备好了吗？", XyhPbComm.pbTaskSubjectType.TaskType_IMITATION_SHOW_VALUE,
					liveId,mainPlayerActivity).show();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Asks for another task of the last subject type received.
	 */
	public void reqTitle(){
		if(titleType != -1){
			InteractionSender.reqGetRockTask(liveId, titleType);
		}
	}

	/**
	 * Hands off to the callback set through setmReqTitle and does nothing while none is set.
	 */
	public void turnToChoose() {
		if (mReqTitle != null) {
			mReqTitle.reqNewTitle();
		}

	}

	public reqTitle getmReqTitle() {
		return mReqTitle;
	}

	public void setmReqTitle(reqTitle mReqTitle) {
		this.mReqTitle = mReqTitle;
	}

	public interface reqTitle {
		public void reqNewTitle();
	}

	/**
	 * 主播选择参加游戏
	 * 
	 * @param isReject
	 */
	public void beginGame(boolean isReject) {
		// Sends the task id from the most recent subject message, or 0 if none has arrived.
		InteractionSender.reqBeginGame(liveId,mTaskId,isReject);
	}

	/**
	 * 主播领奖
	 */
	public void beginReward() {
		InteractionSender.reqBeginGrantAReward(liveId);
	}

	public MainPlayerActivity getMainPlayerActivity() {
		return mainPlayerActivity;
	}

	public void setMainPlayerActivity(MainPlayerActivity mainPlayerActivity) {
		this.mainPlayerActivity = mainPlayerActivity;
	}

	@Override
	public void hide() {
		if(mainPlayerActivity != null){
			mainPlayerActivity.showInteractionButton();
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * Only unregisters from the socket service; runnables posted on the separate delayed Handlers
	 * are not cancelled here.
	 */
	public void destroy(){
		if(handler != null){
			MelviriaSocketService.removeHandler(handler);
		}
	}

	private class SocketHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the command type, and for the parsed cases msg.obj holds the raw
			// protobuf bytes.
			switch (msg.what) {
			// 主播收到,摇一摇
			case XyhPbCs.CmdType._SvrReqSubject_VALUE:
				// Set before parsing, so it stays true even when the bytes fail to parse.
				isPlaying = true;
				try {
					XyhPbCs.SvrReqSubject res = XyhPbCs.SvrReqSubject.parseFrom((byte[]) msg.obj);
					titleType = res.getTasksubjecttype().getNumber();
					// The close duration from the message is divided by 1000 before it is passed
					// to the tips view.
					tipsView = new InteractionChooseTipsView(mContext, mViewGroup,res.getTasksubjecttype().getNumber(),"提醒粉丝：超过50%才能出题！", res.getTaskCloseDurationMs()/1000);
					mTaskId = res.getTaskId();
					// 设置摇一摇提示
					tipsView.setShakeTips("提醒粉丝：超过50%才能出题！");
					tipsView.show();
					// After 1200 ms the runnable switches whatever tipsView holds by then, which
					// is a newer view if another subject arrived in the meantime.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							tipsView.changeToShakeView(true);
						}
					}, 1200);
				} catch (InvalidProtocolBufferException e1) {
					e1.printStackTrace();
				}

				break;
			// 收到主播摇一摇结果,投票
			case XyhPbCs.CmdType._SvrReqTaskResult_VALUE:
				XyhPbCs.SvrReqTaskResult svrReqTaskResult = null;
				try {
					// When parsing fails, the break leaves every view and titleContent unchanged.
					svrReqTaskResult = XyhPbCs.SvrReqTaskResult.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					break;
				}
				// Saved in a field so the delayed playing view can use it later.
				titleContent = svrReqTaskResult.getAnswerSpelling();
				shakeResultView = new InteractionShakeResultView(mContext, mViewGroup, false,svrReqTaskResult.getDoTaskUserCountPercent());
				shakeResultView.setmStarManager(InteractionStarManager.this);
				shakeResultView.setShowAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.scale_in));
				shakeResultView.show();
				// With 50 as the threshold, a 42 percent turnout shows the retry tip and calls
				// setStar(true), while 50 or more shows encouragement and opens the playing view
				// 3000 ms later.
				if(svrReqTaskResult.getDoTaskUserCountPercent() < 50){
					shakeResultView.setTips("时间到，只有"+svrReqTaskResult.getDoTaskUserCountPercent()+"%的小伙伴们参与了，重新摇一次还是换个题型呢？");
					shakeResultView.setStar(true);

				}else{
					shakeResultView.setTips("看来你的粉丝很卖力~\n鼓励一下吧！");
					// 设置结果展示游戏进程
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// titleContent and titleType are read when the runnable runs, not when
							// it was posted.
							playingFansView = new InteractionPlayingView(
									mContext, mViewGroup, InteractionPlayingView.STATE_START, titleContent,titleType);
							if(mainPlayerActivity != null){
								playingFansView.setAnimView(mainPlayerActivity.getInteraction_button());
							}
							playingFansView
									.setOnHide(InteractionStarManager.this);
							playingFansView
									.setmStarManager(InteractionStarManager.this);
							playingFansView.setShowAnimation(AnimationUtils
									.loadAnimation(mContext, R.anim.scale_in));
							playingFansView.show();
						}
					}, 3000);
				}
				

				break;
			case XyhPbCs.CmdType._SvrEndGrantAReward_VALUE:
				// Ending the reward clears the playing flag, closes the count view if one was
				// built and hides the interaction button.
				isPlaying = false;
				if(priseCountView != null){
					priseCountView.close();
				}
				if(mainPlayerActivity != null){
					mainPlayerActivity.hideInteractionButton();
				}
				break;

			// 收到中奖消息
			case XyhPbCs.CmdType._SvrReqBeginGrantAReward_VALUE:
				XyhPbCs.SvrReqBeginGrantAReward beginGrantAReward = null;
				try {
					beginGrantAReward = XyhPbCs.SvrReqBeginGrantAReward.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					break;
				}
				// The reward view is built with the time from the message, and its close animation
				// is set before it is shown.
				priseView = new InteractionPriseView(mContext, mViewGroup,beginGrantAReward.getTimeS(), true);
				priseView.setCloseAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_out));
				priseView.show();
				// 获奖提示框消失之后，显示领奖数目
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// Runs 3000 ms after the reward message and reads priseView's time count
						// at that moment.
						priseCountView = new InteractionPriseCountView(mContext, mViewGroup, priseView.getTime_count());
						priseCountView.setShowAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_in));
						priseCountView.show();
					}
				}, 3000);
				break;
				//百分比
			case XyhPbCs.CmdType._SvrReqBroadcastMidTaskResult_VALUE:
				XyhPbCs.SvrReqBroadcastMidTaskResult svrReqBroadcastMidTaskResult = null;
				try {
					svrReqBroadcastMidTaskResult = XyhPbCs.SvrReqBroadcastMidTaskResult.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					break;
				}
				// The percent only reaches the tips view from the latest subject message and is
				// dropped if there is none.
				if(tipsView != null){
					tipsView.setPercent(svrReqBroadcastMidTaskResult.getDoTaskUserCountPercent());
				}
				break;

			//游戏开始或拒绝
			case XyhPbCs.CmdType._ReqBeginGame_VALUE:
				XyhPbCs.ReqBeginGame reqBeginGame = null;
				try {
					reqBeginGame = XyhPbCs.ReqBeginGame.parseFrom((byte[]) msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					break;
				}
				// Updates only an existing playing view: a rejection sets STATE_REFUSE and
				// anything else sets STATE_PLAYING.
				if(playingFansView != null){
					if(reqBeginGame.getIsReject()){
						playingFansView.setState(InteractionPlayingView.STATE_REFUSE);
					}else{
						playingFansView.setState(InteractionPlayingView.STATE_PLAYING);
					}
					
				}
				break;
				//领奖数目
			case XyhPbCs.CmdType._SvrBroadcastGrantAReward_VALUE:
				XyhPbCs.SvrBroadcastGrantAReward svrBroadcastGrantAReward = null;
				try {
					svrBroadcastGrantAReward = XyhPbCs.SvrBroadcastGrantAReward.parseFrom((byte[])msg.obj);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					break;
				}
				// The count is dropped until priseCountView exists, which happens 3000 ms after
				// the reward begins.
				if(priseCountView != null){
					priseCountView.setPriseCount(svrBroadcastGrantAReward.getRewardCount());
				}
				break;
			default:
				// For any other command type, pending messages with the same what are removed from
				// this handler's queue.
				if (handler != null) {
					handler.removeMessages(msg.what);
				}
				break;
			}

		}
	}
}
