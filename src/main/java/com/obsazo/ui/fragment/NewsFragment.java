/*
 * Shows a list of messages with a NewsAdapter, and shows a placeholder image when the app's shared
 * preferences hold no entries. The right title button empties those preferences, rebuilds the list
 * and shows the image again.
 */
package com.obsazo.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.obsazo.GlobalApplication;
import com.obsazo.android.R;
import com.obsazo.live.ui.adapter.NewsAdapter;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.widget.TitleBar;

public class NewsFragment extends BaseFragment implements View.OnClickListener{

	private ImageView iv_no_news;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, null);
		iv_no_news = (ImageView) view.findViewById(R.id.iv_no_news);
		SharedPreferences spf = GlobalApplication.getSp();
		// Any stored entry counts as a message: with 0 entries the image is shown, and with 1 or
		// more it is hidden.
		if (spf.getAll().size() > 0) {
			iv_no_news.setVisibility(View.GONE);
		} else {
			iv_no_news.setVisibility(View.VISIBLE);
		}

		final ListView listview = (ListView) view.findViewById(R.id.listview);
		// The adapter is built only from the activity's inflater; where it reads its rows from is
		// inside NewsAdapter.
		listview.setAdapter(new NewsAdapter(getActivity().getLayoutInflater()));

		setTitleBar(view, R.id.news_titlebar);
		TitleBar mTitleBar = getTitleBar();
		// The left button opens the home activity's menu.
		mTitleBar.getButtonLeft().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						((AppsHomeActivity) getActivity()).showMenu();
					}
				});
		mTitleBar.getButtonRight().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Log.d("jdoe", "清理掉我的消息");
						// Clears every entry in the preferences, then refreshes the list and the
						// "no news" image.
						GlobalApplication.clearSp();// 将sp中所有消息删掉
						listview.setAdapter(new NewsAdapter(getActivity().getLayoutInflater()));
						iv_no_news.setVisibility(View.VISIBLE);
					}
				});

		setNeterrLabel();
		return view;
	}

	@Override
	public void onClick(View v) {
		
	}
}
