/*
 * Shows a paged, pull-to-refresh list of ended live items. PullToRefreshHelper owns the list and
 * adapter and calls back into this activity: onRequest fetches one page from the server, parses it
 * and hands the total page count back to the helper. onResume starts the first load once and
 * reloads when the login state has changed.
 */
package com.obsazo.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.GlobalApplication;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.adapter.HomeLiveendAdapter;
import com.obsazo.ui.model.HomeItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.TitleBarListEmptyHeader;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logger;

/**
 * 本类功能：直播结束列表
 */
public class LiveendActivity extends BaseActivity
        implements PullToRefreshHelper.OnChangedListener<String, List<HomeItem>> {

    /**
     * 是否是第一次使用。
     */
    private boolean mIsFirst = true;

    /**
     * Asked on each resume whether the login state has changed.
     */
    private UserCommon mUserCommon = new UserCommon();

    private PullToRefreshListView mListView;
    private PullToRefreshHelper<String, List<UserItem>> mPullListViewHelper;
    private HomeLiveendAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.xyh_activity_liveend);
            setTitleBar(R.id.gxyh_activity_liveend_titlebar);
            // Exceptions during setup are printed and not rethrown.
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void init() {

        mListView = (PullToRefreshListView) findViewById(R.id.xyh_activity_liveend_list);
        TitleBarListEmptyHeader.setTitleBarListEmptyHeader(mListView.getRefreshableView());

        mAdapter = new HomeLiveendAdapter(this, R.layout.xyh_listitem_homeliveenditem2);

        mPullListViewHelper = new PullToRefreshHelper<String, List<UserItem>>(mListView, mAdapter, this);
        mPullListViewHelper.setTitleBar(getTitleBar());
    }

    @Override
    public void onResume() {
        super.onResume();
        // first(null) runs once per activity instance; on that first resume a login change can
        // also trigger load(null) right after.
        if (mIsFirst) {
            mIsFirst = false;
            mPullListViewHelper.first(null);
        }
        if (mUserCommon.isLoginChanged()) {
            // Later resumes reload only after a login change.
            mPullListViewHelper.load(null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String onRefresh() {
        return null;
    }

    @Override
    public List<HomeItem> onRequest(String requestParam, int pageNumber, int pageSize) {
        List<HomeItem> resultList = null;
        // With no network no request is made and an empty list is returned.
        if (GlobalApplication.getInstance().getNetworkState().connected()) {
            try {
                Logger.e("LiveendActivity","pageNumber:" + pageNumber);
                String result = RequestHelper.getLiveendList(this, pageNumber);
                Logger.e("LiveendActivity","result:" + result);
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(this)) {
                    resultList = JsonToItemHelper.fromJson(jsonResult.getListJson(),
                            new TypeToken<List<HomeItem>>() {
                            }.getType());
                    mPullListViewHelper.setPageCount(jsonResult.getListPageInfo().pageCount());
                    // A successful result returns the parsed list; an unsuccessful one falls
                    // through to the empty list below without a toast.
                    return resultList;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network or parse errors show a toast and also end with an empty list.
                ToastShow.showException(this, e);
            }
        }
        // An empty list, never null, on every failure path.
        return new ArrayList<HomeItem>();
    }

    @Override
    public void onFinish() {
    }

}
