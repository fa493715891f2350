/*
 * Shows the feed in a pinned-header list inside a RefreshLayout that supports pull refresh and
 * load-more. The first page is requested when the view is created and again on each pull refresh,
 * both through GetFeedListCallback. That callback parses the feeds, builds a new FeedAdapter, and
 * installs it as the list's adapter and scroll listener with a pinned header. Load-more is
 * delegated to the adapter.
 */
package com.obsazo.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.android.R;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.FeedAdapter;
import com.obsazo.ui.model.FeedItem;
import com.obsazo.widget.PinnedHeaderListView;
import com.obsazo.widget.RefreshLayout;

import java.util.ArrayList;

import mobi.melviria.common.util.Logggz;

public class FeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private PinnedHeaderListView mListView;

    private FeedAdapter mAdapter;

    private RefreshLayout swip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, null);
        mListView = (PinnedHeaderListView) view.findViewById(R.id.listview_feed);
        swip = (RefreshLayout) view.findViewById(R.id.swipe);
        swip.setOnRefreshListener(this);
        swip.setOnLoadListener(FeedFragment.this);
        swip.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The first page is requested with the arguments 1 and 0, the same ones onRefresh uses.
        RequestHelper.getFeedList(getActivity(), "1", "0", new GetFeedListCallback());
        return view;
    }

    private class GetFeedListCallback extends BaseResultCallback<String> {
        @Override
        public void success(String result) {
            // The spinner stops before parsing, so it is hidden even when the response reports
            // failure or fails to parse.
            swip.setRefreshing(false);
            Logggz.d("devtag", result);
            try {
                JsonResult jResult = new JsonResult(result);
                if (jResult.isSuccess(getActivity())) {
                    ArrayList<FeedItem> itemList = GlobalApplication.getGson().fromJson(
                            jResult.getListJson("feeds"), new TypeToken<ArrayList<FeedItem>>() {
                            }.getType());
                    for (int x = 0; x < itemList.size(); x++) {
                        Logggz.d("devtag", itemList.get(x).getLive_url());
                    }
                    swip.addFootView();
                    // Each successful response replaces the adapter with one built from that
                    // response's items rather than adding to the old one.
                    mAdapter = new FeedAdapter(getActivity(), FeedFragment.this.getActivity().getLayoutInflater(), itemList, mListView,getActivity());
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // The new adapter also becomes the scroll listener, replacing the previous
                    // one's on each response.
                    mListView.setOnScrollListener(mAdapter);
                    mListView.setPinnedHeaderView(getActivity().getLayoutInflater().inflate(
                            R.layout.feed_header, mListView, false));
                    HomeFragment.clearAnim();
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    @Override
    public void onRefresh() {
        AnalysisHelper.onEvent(getActivity(), FeedFragment.class, "feed_refresh");
        RequestHelper.getFeedList(getActivity(), "1", "0", new GetFeedListCallback());
    }

    @Override
    public void onLoad() {
        // Loading more is left to the adapter, and the layout's loading state is cleared as soon
        // as loadMore returns.
        mAdapter.loadMore();
        swip.setLoading(false);
    }
}
