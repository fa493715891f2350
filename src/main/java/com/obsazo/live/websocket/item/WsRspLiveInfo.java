/*
 * Live info response wrapping a single LiveInfo, which is read-only once parsed.
 */
package com.obsazo.live.websocket.item;

import com.obsazo.live.ui.model.LiveInfo;

public class WsRspLiveInfo extends WsRspBase
{
	private LiveInfo live_info;

	public LiveInfo getLiveInfo()
	{
		return live_info;
	}
}
