/*
 * Lists stored notification messages, each with its time, read from two key-value stores whose
 * entries are keyed "0", "1", "2" and so on. The constructor copies the messages into a list once,
 * while getView looks up each row's time again under the same numeric key.
 */
package com.obsazo.live.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsazo.GlobalApplication;
import com.obsazo.android.R;

import java.util.ArrayList;
import java.util.Map;

//通知信息
public class NewsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<String> array = new ArrayList<String>();

    @SuppressWarnings("unchecked")
	public NewsAdapter(LayoutInflater li) {
        mInflater = li;
        Map<String, Object> all = (Map<String, Object>) GlobalApplication.getSp().getAll();
        // Only keys "0" through size minus one are read, so an index with no entry adds null to
        // the list.
        for (int i = 0; i < all.size(); i++){
        	array.add((String) all.get(i+""));
        }
    }

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the message text.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		convertview = mInflater.inflate(R.layout.item_news,null);
		TextView tv_content = (TextView) convertview.findViewById(R.id.tv_content);
		tv_content.setText(array.get(position));
		TextView tv_time = (TextView) convertview.findViewById(R.id.tv_time);
		tv_time.setText((String) GlobalApplication.getTimeSp().getAll().get(position + ""));
		return convertview;
	}
}
