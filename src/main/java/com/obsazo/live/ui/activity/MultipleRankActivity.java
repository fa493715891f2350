/*
 * Shows a paged ranking list whose keyword, header colour, title and tab text all come from the
 * starting Intent. GetRankList fetches page mCurpage for keyword. It replaces the list after a
 * pull-to-refresh and appends to it after a load-more. onRefresh resets to page 1 and sets
 * isRefresh, while onLoad advances mCurpage while it is below mTotalPage. Each successful reply
 * sets both page counters, and a failed load steps the counter back so the same page is requested
 * again.
 */
package com.obsazo.live.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.MultipleRankAdapter;
import com.obsazo.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;

/**
 * 多点人气榜等
 */
public class MultipleRankActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private RefreshLayout mRefreshLayout;
    private ImageView iv_back;
    private ListView mStarList;
    private RelativeLayout rl_tab;
    private TextView tv_tab;
    /**
     * These defaults are overwritten in initData by Intent extras, and an absent extra leaves the
     * field null.
     */
    private String keyword="2";
    private int mCurpage=1;
    private String color="#000000";
    private MultipleRankAdapter mMultipleRankAdapter;
    private List<MultipleRankAdapter.NewSatr> mItemList = new ArrayList<>();
    private String title="";
    private String mkeyWord="";
    private TextView tv_page_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_rank);
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_tab = (RelativeLayout) findViewById(R.id.rl_tab);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.swipe);
        mStarList = (ListView) findViewById(R.id.lv_newStar_list);
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_page_name=(TextView) findViewById(R.id.tv_page_name);
    }

    private void initData() {
        keyword = getIntent().getStringExtra("keyword");
        color = getIntent().getStringExtra("color");
        title = getIntent().getStringExtra("title");
        mkeyWord = getIntent().getStringExtra("key");
        tv_tab.setText(mkeyWord);
        tv_page_name.setText(title);
        // Color.parseColor throws on a missing or malformed value, so the "color" extra must be a
        // colour string such as "#FF8800".
        rl_tab.setBackgroundColor(Color.parseColor(color));
        iv_back.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
        mRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The first page is requested only after both refresh listeners are registered.
        new GetRankList().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 排行榜列表
     */
    private class GetRankList extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return RequestHelper.getRankList(MultipleRankActivity.this, keyword, mCurpage + "");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both indicators are stopped whatever the outcome, so a failed request does not leave
            // a spinner running.
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setLoading(false);
            Logggz.d("dev_rank", "人气榜列表:" + result);

            boolean succeeded = false;
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(MultipleRankActivity.this)) {
                    List<MultipleRankAdapter.NewSatr> itemList = GlobalApplication.getGson().fromJson(
                            jsonResult.getListJson("list"), new TypeToken<ArrayList<MultipleRankAdapter.NewSatr>>() {
                            }.getType());
                    //下拉刷新则清空列表，加载时则添加至列表
                    if (isRefresh) {
                        mItemList.clear();
                        isRefresh = false;
                    }
                    mItemList.addAll(itemList);
                    succeeded = true;
                    // The server's curpage and totalPage replace the local counters, so onLoad
                    // pages against the server's count.
                    mCurpage = jsonResult.getIntListJson("curpage");
                    mTotalPage = jsonResult.getIntListJson("totalPage");
                    // The adapter is created on the first successful reply and keeps the same
                    // mItemList instance afterwards.
                    if (mMultipleRankAdapter == null) {
                        mMultipleRankAdapter = new MultipleRankAdapter(MultipleRankActivity.this, mItemList, mStarList);
                        mStarList.setAdapter(mMultipleRankAdapter);
                    } else {
                        mMultipleRankAdapter.setItemList(mItemList);
                        mMultipleRankAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                ToastShow.printStackTrace(MultipleRankActivity.this, e);
            }
            // On failure, a refresh only clears its flag and keeps the old rows, while a load
            // undoes onLoad's increment: if page 3 fails, mCurpage goes back to 2 and the next
            // load asks for page 3 again.
            if (!succeeded) {
                if (isRefresh) {
                    isRefresh = false;
                } else if (mCurpage > 1) {
                    mCurpage--;
                }
            }
        }
    }

    /**
     * Stays 0 until the first successful reply, so onLoad cannot page before then.
     */
    private int mTotalPage;

    @Override
    public void onLoad() {
        // Paging needs an adapter and a current page below the total; with curpage 2 and totalPage
        // 2, no request is made.
        if (mMultipleRankAdapter != null && mCurpage < mTotalPage) {
            mCurpage++;
            Logggz.d("dev_load", "load排行：" + mCurpage);
            new GetRankList().execute();
            // The loading indicator is cleared again in onPostExecute.
            mRefreshLayout.setLoading(true);
        }
    }

    /**
     * True from a pull-to-refresh until its reply is handled; onPostExecute uses it to choose
     * between clearing and appending.
     */
    private boolean isRefresh = false;

    @Override
    public void onRefresh() {
        // isRefresh is cleared when the reply arrives. Until then, further pull-to-refresh
        // gestures start no request.
        if (!isRefresh) {
            // A refresh always restarts at page 1, and the new page counters come from the reply.
            mCurpage = 1;
            isRefresh = true;
            mRefreshLayout.setRefreshing(true);
            new GetRankList().execute();
        }
    }
}
