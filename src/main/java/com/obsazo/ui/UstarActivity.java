/*
 * Shows a searchable, paged list of star items for the logged-in user. Items come from the server
 * when the network is connected and from a local database table otherwise. PullToRefreshHelper
 * drives loading through the onRefresh, onRequest and onFinish callbacks, and each change to the
 * search text triggers a new load with the current keyword. onRequest caches every fetched item
 * locally under its id and the login id. On the first resume, cached rows are shown before the
 * first load starts, and a feedback link appears when the list ends up empty.
 */
package com.obsazo.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.fb.FeedbackAgent;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.db.UstarDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.UstarAdapter;
import com.obsazo.ui.model.UstarItem;
import com.obsazo.widget.TitleBar;
import com.obsazo.widget.TitleBarListEmptyHeader;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.AppCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.app.ViewHelper;
import mobi.melviria.common.sqlite.Order;
import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class UstarActivity extends BaseActivity implements TextWatcher, PullToRefreshHelper.OnChangedListener<String, List<UstarItem>> {

    /**
     * Makes the cached-data display and the first load run only on the first onResume, not each
     * time the screen comes back.
     */
    private boolean mIsFirst = true;
    private PullToRefreshListView mListView;
    private PullToRefreshHelper<String, List<UstarItem>> mPullListViewHelper;
    private UstarAdapter mAdapter;
    private UserCommon mUserCommon = new UserCommon();
    private AutoCompleteTextView mSearchText;
    private TextView ustar_nofind_feedback;
    private UstarDBAdapter mDal;
    /**
     * Current search text, shared by onRefresh, onRequest and the local query; it starts empty, so
     * the first load is unfiltered.
     */
    private String mKeyWords = "";// 关键字

    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ustar);
        setTitleBar(R.id.star_titlebar);
        // Obtained here so it is ready when onResume reads the local cache.
        mDal = UstarDBAdapter.getInstance(this);
        init();
    }

    private void init() {
        ustar_nofind_feedback = (TextView) findViewById(R.id.ustar_nofind_feedback);
        ustar_nofind_feedback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ustar_nofind_feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the feedback screen and closes this list.
                new FeedbackAgent(UstarActivity.this).startFeedbackActivity();
                finish();

            }
        });
        mTitleBar = (TitleBar) findViewById(R.id.star_titlebar);
        mSearchText = (AutoCompleteTextView) findViewById(R.id.star_search);
        mSearchText.addTextChangedListener(this);
        // 列表
        mListView = (PullToRefreshListView) findViewById(R.id.star_list);
        TitleBarListEmptyHeader.setTitleBarListEmptyHeader(mListView.getRefreshableView());

        mAdapter = new UstarAdapter(this, R.layout.ustar_item);
        // The helper owns the list view and adapter and calls back into this activity for the
        // keyword, the page data and the end of a load.
        mPullListViewHelper = new PullToRefreshHelper<String, List<UstarItem>>(mListView, mAdapter, this);
        mPullListViewHelper.setTitleBar(mTitleBar);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsFirst) {
            mIsFirst = false;
            initLocalDataShow();
            // Cached rows are already visible at this point, so the network result replaces them
            // when it arrives.
            mPullListViewHelper.first(mKeyWords);
        }
        // After a login change, reloads with the current keyword, because both server data and
        // cached rows depend on the login id.
        if (mUserCommon.isLoginChanged()) {
            mPullListViewHelper.load(mKeyWords);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke reloads the list, so the search is live rather than submitted.
        mKeyWords = "" + s;
        mPullListViewHelper.load(mKeyWords);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public String onRefresh() {
        return mKeyWords;
    }

    @Override
    public List<UstarItem> onRequest(String params, int pageNumber, int pageSize) {
        List<UstarItem> list = null;
        if (GlobalApplication.getInstance().getNetworkState().connected()) {
            try {
                String result = RequestHelper.getStarList(this, params, pageNumber);
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(this)) {
                    // Stored so the helper knows how many pages the server can supply.
                    mPullListViewHelper.setPageCount(jsonResult.getListPageInfo().pageCount());
                    list = JsonToItemHelper.toStarList(jsonResult);
                    try {
                        Where where = new Where();
                        for (int i = 0; i < list.size(); i++) {
                            UstarItem itemNet = list.get(i);
                            where.setParam(new Param("id", itemNet.id));
                            where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
                            // Looks up the cached row for this item and the current login.
                            UstarItem itemDb = mDal.get(where);
                            // An existing row gets only the displayed fields refreshed from the
                            // server, and its other stored columns are kept.
                            if (itemDb != null) {
                                itemDb.nick = itemNet.nick;
                                itemDb.setHeadImage(itemNet.getHeadImage());
                                itemDb.goodsCount = itemNet.goodsCount;
                                itemDb.followersCount = itemNet.followersCount;
                                mDal.update(itemDb, where);
                            } else {
                                mDal.insert(itemNet);
                            }
                        }
                        return list;
                    } catch (Exception ex) {
                        Logggz.printStackTrace(ex);
                        return list;
                    }
                }
            } catch (Exception e) {
                ToastShow.printStackTrace(this, e);
            }
            // Reached when the response is not a success or an exception was shown, giving the
            // adapter an empty page.
            list = new ArrayList<UstarItem>();
        } else {
            list = getLocalData(pageNumber, pageSize);
        }
        return list;
    }

    @Override
    public void onFinish() {
        // The feedback link shows only when the load left the adapter with no items.
        ViewHelper.setVisibility(ustar_nofind_feedback, mAdapter.getCount() < 1);
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard before the search field's window goes away.
        AppCommon.hideSoftInput(mSearchText);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AppCommon.hideSoftInput(mSearchText);
        super.onBackPressed();
    }

    /**
     * pageNumber is 1-based and is passed to the pager as pageNumber - 1, so page 1 becomes 0.
     * Returns null if the query throws.
     */
    private List<UstarItem> getLocalData(int pageNumber, int pageSize) {
        List<UstarItem> ret = null;
        try {
            Where where = new Where();
            // The nick filter is added only for a non-blank keyword; for example, "ab" becomes the
            // pattern "%ab%", which matches any nick containing ab.
            if (!StringUtil.isNullOrWhiteSpace(mKeyWords))
                where.addParam(new Param("nick", "LIKE", "%" + mKeyWords + "%"));
            where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
            where.setPager(pageSize, pageNumber - 1);
            where.addOrder(new Order("followersCount", false));
            ret = mDal.select(where);
        } catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }
        return ret;
    }

    private void initLocalDataShow() {
        // Loads the first cached page at the helper's page size; a null result leaves the adapter
        // untouched.
        List<UstarItem> lstItem = getLocalData(1, mPullListViewHelper.getPageSize());
        if (lstItem != null) {
            mAdapter.getItemList().clear();
            mAdapter.getItemList().addAll(lstItem);
            mAdapter.notifyDataSetChanged();
        }
    }
}
