/*
 * Shows a confirm dialog over an otherwise empty screen. "立刻开播" asks the server through
 * RequestHelper.findLive and closes this activity at once, while "取消" just closes it. When the
 * reply arrives, FindLiveCallback opens MainPlayerActivity if status is 1.
 */
package com.obsazo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obsazo.android.R;
import com.obsazo.live.ui.activity.MainPlayerActivity;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.util.TaskUtils;
import com.obsazo.widget.AlertDialog;

public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);

		(new AlertDialog(DialogActivity.this)).builder()
				.setTitle(getString(R.string.hint_dialog_tips_title))
				.setMsg(getString(R.string.hint_dialog_tips_content))
				.setNegativeButton("立刻开播", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RequestHelper.findLive(DialogActivity.this,
								new FindLiveCallback(DialogActivity.this));
						// finish runs before the reply arrives, so the callback later starts the
						// player from a context that is already finishing.
						finish();
					}
				})
				.setPositiveButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).show();
	}
	
	class FindLiveCallback extends BaseResultCallback<String>{
		Context context = null;
		/**
		 * Holds the activity passed in; success casts it back to Activity for isSuccess and
		 * TaskUtils.starLive.
		 */
		public FindLiveCallback(Context mContext){
			context = mContext;
		}
		@Override
		public void success(String result) {
			JsonResult jsonResult = new JsonResult(result);
			if(jsonResult.isSuccess((Activity)context) && jsonResult.getDataJson() != null){
				int status = jsonResult.getIntListJson("status");
				// Only status 1 starts playback; any other status, a failed reply or missing data
				// does nothing. The player gets the program id, live id and stream URL, with
				// ispublish set to true.
				if(status == 1){
					int liveid = jsonResult.getIntListJson("liveid");
					jsonResult.getIntListJson("play_id");
					int programmeid = jsonResult.getIntListJson("program_id");
					String liveurl = jsonResult.getListJson("live_url");
					Intent intent = new Intent(context, MainPlayerActivity.class);
					intent.putExtra("programmeid", programmeid);
					intent.putExtra("liveid", liveid);
					intent.putExtra("livestream", liveurl);
					intent.putExtra("ispublish", true);
					context.startActivity(intent);
					TaskUtils.starLive((Activity)context);
				}
			}
		}
	}
}
