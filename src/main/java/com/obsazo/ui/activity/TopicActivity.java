/*
 * Lets the user type a topic and returns it to the calling activity, while also showing a grid of
 * topics fetched in the background. DiscoverListTask loads the data off the UI thread, parses its
 * "topics1" entry with Gson into GridViewAdapter items and binds them to the grid. The confirm
 * button finishes with result code 1001 and a "topic" extra.
 */
package com.obsazo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.GridViewAdapter;
import com.obsazo.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.util.Logggz;

public class TopicActivity extends Activity implements View.OnClickListener {
	private EditText et_define;
	private ImageView iv_clean;
	private Button btn_confirm;
	private NoScrollGridView mGridView;
	private GridViewAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);

		et_define = (EditText) findViewById(R.id.et_define);
		iv_clean = (ImageView) findViewById(R.id.iv_clean);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		mGridView = (NoScrollGridView) findViewById(R.id.gv_topic);

		iv_clean.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

		new DiscoverListTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clean:
			et_define.setText("");
			break;
		case R.id.btn_confirm:
			Intent intent = new Intent();
			// Non-empty text is trimmed and wrapped in hash marks, so "  cats " becomes "#cats#".
			// Empty or whitespace-only text is sent as an empty string rather than "##".
			if (!et_define.getText().toString().trim().equals("")) {
				intent.putExtra("topic", "#" + et_define.getText().toString().trim() + "#");
			} else {
				intent.putExtra("topic", et_define.getText().toString().trim());
			}
			// Result code 1001 is set in both cases, so only the extra tells an empty topic apart.
			setResult(1001, intent);
			finish();
			break;
		}

	}

	private class DiscoverListTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			return RequestHelper.getDiscoverTopic(TopicActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(TopicActivity.this)) {
					// The TypeToken keeps the generic ArrayList element type for Gson; if parsing
					// throws, the catch logs it and the grid gets no adapter.
					List<GridViewAdapter.TopicItem> itemList = GlobalApplication.getGson().fromJson(
							jsonResult.getListJson("topics1"),
							new TypeToken<ArrayList<GridViewAdapter.TopicItem>>() {
							}.getType());
					mAdapter = new GridViewAdapter(TopicActivity.this, itemList);
					mGridView.setAdapter(mAdapter);
				}
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}
	}

}
