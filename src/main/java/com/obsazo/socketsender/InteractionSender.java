/*
 * Each static method fills one XyhPbCs request builder with the live ID and its own fields. It
 * sends the request under the matching CmdType through MelviriaSocketService.sendData and returns
 * that call's result. The methods keep no state of their own.
 */
package com.obsazo.socketsender;

import com.obsazo.MelviriaSocketService;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;

/**
 * 互动游戏的socket请求
 */
public class InteractionSender {

	/**
	 * 主播摇一摇，请求出题
	 * @param type 题型 1真心话 2大冒险 3脑筋急转弯 4才艺表演 5模仿秀
	 */
	public static boolean reqGetRockTask(int liveId, int type) {
		XyhPbCs.ReqGetRockTask.Builder builder = XyhPbCs.ReqGetRockTask.newBuilder();
		builder.setLiveId(liveId);
		// forNumber gives null for a number the enum does not define, and generated protobuf
		// setters reject null, so an unknown type throws here instead of returning false.
		builder.setTasksubjecttype(XyhPbComm.pbTaskSubjectType.forNumber(type));
		return MelviriaSocketService.sendData(XyhPbCs.CmdType._ReqGetRockTask, builder.build());
	}

	/**
	 * 粉丝摇一摇，参与出题
	 */
	public static boolean reqDoTask(int liveId, int taskId, int selectedId, int selectedCount, String selectValue) {
		XyhPbCs.ReqDoTask.Builder builder = XyhPbCs.ReqDoTask.newBuilder();
		builder.setLiveId(liveId);
		builder.setTaskId(taskId);
		builder.setUserSelecedId(selectedId);
		builder.setUserSelecedCount(selectedCount);
		builder.setUserSelectValue(selectValue);
		return MelviriaSocketService.sendData(XyhPbCs.CmdType._ReqDoTask, builder.build());
	}

	/**
	 * 主播开始游戏或拒绝
	 */
	public static boolean reqBeginGame(int liveId, int taskId, boolean isReject) {
		XyhPbCs.ReqBeginGame.Builder builder = XyhPbCs.ReqBeginGame.newBuilder();
		builder.setLiveId(liveId);
		builder.setTaskId(taskId);
		builder.setIsReject(isReject);
		return MelviriaSocketService.sendData(XyhPbCs.CmdType._ReqBeginGame, builder.build());
	}

	/**
	 * 主播领奖
	 */
	public static boolean reqBeginGrantAReward(int liveId) {
		XyhPbCs.ReqBeginGrantAReward.Builder builder = XyhPbCs.ReqBeginGrantAReward.newBuilder();
		// Only the live ID is sent.
		builder.setLiveId(liveId);
		return MelviriaSocketService.sendData(XyhPbCs.CmdType._ReqBeginGrantAReward, builder.build());
	}

}
