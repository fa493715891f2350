/*
 * Sendall response carrying one LiveTask, held in the TU field and exposed through getTask and
 * setTask.
 */
package com.obsazo.live.websocket.item;

import com.obsazo.live.ui.model.LiveTask;

public class WsRspTaskSendall extends WsRspBase
{
    private LiveTask TU;

	public LiveTask getTask() {
		return TU;
	}

	public void setTask(LiveTask task) {
		this.TU = task;
	}
}
