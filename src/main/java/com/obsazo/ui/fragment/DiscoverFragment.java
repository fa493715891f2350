/*
 * Shows the discover screen: a vertical RecyclerView of topics and ranks loaded page by page, with
 * pull refresh, load-more and a search field. DiscoverListTask fetches the page in currentPage and
 * appends the parsed ranks and topics to two lists. One DiscoverTopicNewAdapter, created on the
 * first successful response, backs the view. Reaching the last item while idle advances
 * currentPage and fetches the next page. A pull refresh resets to page 1 and sets isRefreshing, so
 * the response clears the lists before appending. isLoading and isRefreshing keep the two paths
 * from overlapping.
 */
package com.obsazo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.ui.activity.StarPageActivity;
import com.obsazo.live.ui.adapter.DiscoverTopicNewAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.activity.SearchActivity;
import com.obsazo.ui.adapter.SearchAdapter;
import com.obsazo.ui.model.DiscoverRankItem;
import com.obsazo.ui.model.DiscoverTopicItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.util.Logggz;

public class DiscoverFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, android.widget.AdapterView.OnItemClickListener,View.OnClickListener {

    private View view;
    /**
     * True while the search field is in its unscaled state; scaleAnimation and scale2Animation
     * flip it.
     */
    boolean isDo = true;
    LinearLayoutManager linearLayoutManager;
    private DiscoverTopicNewAdapter mAdapter = null;
    /**
     * Set when a load-more request starts and cleared when any response arrives. It blocks another
     * load-more and makes onRefresh cancel its spinner.
     */
    private boolean isLoading = false;
    ArrayList<DiscoverRankItem> rankList = new ArrayList<>();
    ArrayList<DiscoverTopicItem> topicList = new ArrayList<>();
    /**
     * Page count from the last successful response. It is 0 before any response, so no load-more
     * starts until page 1 has arrived.
     */
    private int totalPage = 0;
    private int currentPage=1;
    private boolean isRefreshing = false;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mListView;
    private RelativeLayout rl_discover_parent;
    private EditText et_discover;
    private ImageView iv_searchbar;
    private Button btn_cancel;
    private int mTotalPage;
    private int mCurpage;
    private SearchAdapter mSearchAdapter;
    private List<SearchAdapter.SearchItem> mItemList;
    private View mHeaderView;
    private InputMethodManager imm;
    /**
     * Updated on every scroll event and read when scrolling stops, to decide whether the bottom
     * was reached.
     */
    private int lastVisibleItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_discover, null);
        initView();
        mItemList = new ArrayList<SearchAdapter.SearchItem>();
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Fields outlive the view, so the adapter, the lists and the page are reset here before
        // the first request; otherwise the first response would append to the previous view's
        // data.
        mAdapter = null;
        rankList.clear();
        topicList.clear();
        currentPage = 1;
        new DiscoverListTask().execute();
        return view;
    }

    private void initView() {
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
       
        rl_discover_parent = (RelativeLayout) view.findViewById(R.id.rl_discover_parent);
        et_discover = (EditText) view.findViewById(R.id.et_discover);
        mListView = (RecyclerView) view.findViewById(R.id.listview);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mAdapter != null) {
                    // Loads more only after scrolling stops with the final adapter item visible;
                    // with 20 items, lastVisibleItem must be 19.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                        Logggz.d("devtag", "拉到了最底");
                        // With totalPage 3 and currentPage 2 this fetches page 3; at currentPage 3
                        // nothing happens. isLoading is set before execute, so a second idle event
                        // cannot start a duplicate request.
                        if (currentPage < totalPage && !isLoading) {
                            currentPage++;
                            isLoading = true;
                            new DiscoverListTask().execute();
                        }
                    }
                }


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        iv_searchbar=(ImageView) view.findViewById(R.id.iv_searchbar);
        btn_cancel=(Button) view.findViewById(R.id.btn_cancel);
        et_discover.setOnClickListener(this);
    }

    private void scaleAnimation() {
        // Only the first call after a reset attaches the listener that shows the cancel button
        // when the animation ends; isDo is cleared either way.
        if (isDo) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.discover_edit_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    btn_cancel.setVisibility(View.VISIBLE);
                }
            });

        }
        isDo = false;
    }

    private void scale2Animation() {
        if (!isDo) {
            AnimationUtils.loadAnimation(getActivity(), R.anim.discover_edit_anim2);
        }
        isDo = true;
    }
    @Override
    public void onRefresh() {
        // A refresh during a load-more is refused and its spinner hidden at once. Otherwise,
        // unless a refresh is already running, page 1 is requested, and the lists are cleared when
        // it answers.
        if (!isRefreshing && isLoading) {
            mRefreshLayout.setRefreshing(false);
        } else if (!isRefreshing) {
            currentPage = 1;
            mRefreshLayout.setRefreshing(true);
            isRefreshing = true;
            new DiscoverListTask().execute();
        }
    }

    private class DiscoverListTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            Logggz.d("DisCoverFragment", "请求发现列表");
            // Reads currentPage when the task runs, so callers set the page before execute.
            return RequestHelper.getDiscover(getActivity(), currentPage);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared before parsing, so a failed or unparsable response also frees load-more
            // again.
            isLoading = false;
            // A refresh clears the old pages only once the new response is in, and notifies the
            // adapter so it does not keep the removed rows.
            if(isRefreshing){
                rankList.clear();
                topicList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                isRefreshing=false;
            }
            mRefreshLayout.setRefreshing(false);
            try {
                JsonResult jResult = new JsonResult(result);
                Logggz.e("DisCoverFragment", "发现话题：" + jResult.getListJson("topics"));
                if (jResult.isSuccess(getActivity())) {
                    ArrayList<DiscoverRankItem> rankListTemp = GlobalApplication.getGson().fromJson(jResult.getListJson("ranks"), new TypeToken<ArrayList<DiscoverRankItem>>() {
                    }.getType());
                    ArrayList<DiscoverTopicItem> topicListTemp = GlobalApplication.getGson().fromJson(jResult.getListJson("topics"), new TypeToken<ArrayList<DiscoverTopicItem>>() {
                    }.getType());
                    // Updated on every successful page, so the load-more limit follows the
                    // server's latest count.
                    totalPage = jResult.getIntListJson("totalPage");
                    rankList.addAll(rankListTemp);
                    topicList.addAll(topicListTemp);
                    // The adapter is built once from rankList and topicList; later pages and
                    // refreshes change these lists and then notify.
                    if (mAdapter == null) {
                        mAdapter = new DiscoverTopicNewAdapter(getActivity(), topicList, rankList, mListView);
                        mListView.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                    Logggz.d("DisCoverFragment", "排行榜长度:" + rankList.size() + " 话题长度:" + topicList.size() + "  总页数:" + jResult.getIntListJson("totalPage"));
                    HomeFragment.clearAnim();
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long arg3) {
        // Opens the star page only when the login check passes. It passes the starid, as a string,
        // and the nick of the mItemList entry at the tapped position.
        if (UserCommon.isLoggedForword(getActivity(), (Fragment) null)) {

            Intent intent = new Intent(getActivity(), StarPageActivity.class);
            intent.putExtra("starid", mItemList.get(position).starid + "");
            intent.putExtra("starname", mItemList.get(position).nick);
            startActivity(intent);
        }
    }

  
    /**
     * Registered only on the search field, so a tap there logs the find_search event and opens
     * SearchActivity.
     */
    @Override
    public void onClick(View v) {
      AnalysisHelper.onEvent(getActivity(), DiscoverFragment.class,"find_search");
      Intent intent=new Intent(getActivity(),SearchActivity.class);
      startActivity(intent);
    }

	/**
	 * Lets outside code read or set the flag that gates load-more and refresh.
	 */
	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
}
