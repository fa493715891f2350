/*
 * A fragment that shows a paged, pull-to-refresh list of SpecialItem entries for one programme,
 * with a summary header placed above the list. PullToRefreshHelper calls onRequest with a page
 * number; onRequest fetches and parses that page. It also posts the page's name and details
 * through mHandler, which fills the header. A scroll listener tracks how far the summary header
 * has moved and passes that offset to ProgrammeDetailsActivity. setProgrammeItem works only after
 * onCreateView, because mPullListViewHelper is created in initView.
 */
package com.obsazo.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.GlobalApplication;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.activity.ProgrammeDetailsActivity;
import com.obsazo.ui.adapter.SpecialAdapter;
import com.obsazo.ui.model.ProgrammeItem;
import com.obsazo.ui.model.SpecialItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logger;
import mobi.melviria.common.util.StringUtil;

public class ProgrammeLeftFragment extends BaseFragment implements
		PullToRefreshHelper.OnChangedListener<String, List<SpecialItem>> {

	private PullToRefreshHelper<String, List<SpecialItem>> mPullListViewHelper;

	private PullToRefreshListView listView;

	private ProgrammeItem mProgrammeItem;

	private SpecialAdapter mSpecialAdapter;

	// 摘要
	private TextView xyh_layout_programmedetails_left_header_summary_title;
	private TextView xyh_layout_programmedetails_left_header_summary_details;
	private LinearLayout xyh_layout_programmedetails_left_header_summary_lnr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		try {
			view=inflater.inflate(R.layout.xyh_fragment_programmedetails_left, null);
			initView(view);
		} catch (Exception ex) {
			ex.printStackTrace();
			// If inflating or initView throws, the base fragment's view is returned instead, and
			// the list helper may never be created.
			view= super.onCreateView(inflater, container, savedInstanceState);
		}

		return view;
	}

	/**
	 * Stores the programme and starts the first load with an empty parameter. If this is called
	 * before initView, mPullListViewHelper is null and the resulting exception is only printed, so
	 * nothing loads.
	 */
	public void setProgrammeItem(ProgrammeItem programmeItem) {
		try {
			mProgrammeItem = programmeItem;
			mPullListViewHelper.first("");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// header起始Y坐标
	private int mHeaderSummaryYStart;
	private boolean mIsHeaderUp;
	// 开关
	private boolean mOnTouchEventEnabled;

	// 当前位移
	private int mCurrentScrollY;
	private int mPreviousScrollY;

	// 摘要区域相对起始位置的纵向偏移
	private int getCurrentY() {
		// Uses window coordinates, so the result is comparable with the start value recorded in
		// initView.
		int[] location = new int[2];
		xyh_layout_programmedetails_left_header_summary_lnr.getLocationInWindow(location);

		return location[1] - mHeaderSummaryYStart;
	}

	private void initView(View v) {

		listView = (PullToRefreshListView) v
				.findViewById(R.id.xyh_fragment_programmedetails_left_list);

		View left_header = getActivity().getLayoutInflater().inflate(R.layout.xyh_layout_programmedetails_left_header, null);

		// 摘要
		xyh_layout_programmedetails_left_header_summary_lnr = (LinearLayout) left_header
				.findViewById(R.id.xyh_layout_programmedetails_left_header_summary_lnr);

		xyh_layout_programmedetails_left_header_summary_title = (TextView) left_header
				.findViewById(R.id.xyh_layout_programmedetails_left_header_summary_title);

		xyh_layout_programmedetails_left_header_summary_details = (TextView) left_header
				.findViewById(R.id.xyh_layout_programmedetails_left_header_summary_details);

		// mHeaderSummaryYStart is still 0 here, so this stores the summary's raw window Y as the
		// baseline.
		mHeaderSummaryYStart = getCurrentY();

		mSpecialAdapter = new SpecialAdapter(this,
				R.layout.xyh_listitem_special);

		mPullListViewHelper = new PullToRefreshHelper<String, List<SpecialItem>>(
				listView, mSpecialAdapter, this);

        mPullListViewHelper.setTitleBar(getTitleBar());

		listView.getRefreshableView().addHeaderView(left_header);

		// 根据摘要区域的位置变化同步滚动详情页头部
		listView.setOnScrollListener2(new AbsListView.OnScrollListener() {
			// iCount counts onScroll callbacks. The first callback is ignored, and the second
			// fixes iYStart as the reference position.
			private int iCount;
			private int iYStart;
			private int iYCurrt;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				iCount++;

                int[] titlebar = new int[2];
                int[] location = new int[2];

                ((ProgrammeDetailsActivity) getActivity()).getTitleBar().getLocationOnScreen(titlebar);

				xyh_layout_programmedetails_left_header_summary_lnr.getLocationInWindow(location);

				if(iCount==2){
					iYStart = location[1];
				}

				iYCurrt = location[1];

				// Forwards only upward movement. For example, with iYStart 400 and iYCurrt 350,
				// the activity receives -50; positions below the start are not forwarded.
				if(iCount >= 2 && iYStart >= iYCurrt){
					((ProgrammeDetailsActivity) getActivity()).updateHeaderScroll((iYCurrt - iYStart));
                    Logger.e("onScroll", "location:"+location[1]+",titlebar:"+titlebar[1]+",getScrollY:"+listView.getScrollY());
				}

			}
		});
	}

	/**
	 * Receives the PageInfo posted by onRequest, so the header views are changed on this Handler's
	 * looper rather than in the request code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JsonResult.PageInfo page = (JsonResult.PageInfo) msg.obj;

			// An empty name hides only the title. The summary container is made visible here but
			// is never hidden again.
			if (!StringUtil.isNullOrEmpty(page.getName())) {
				xyh_layout_programmedetails_left_header_summary_lnr.setVisibility(View.VISIBLE);
				xyh_layout_programmedetails_left_header_summary_title.setVisibility(View.VISIBLE);
				xyh_layout_programmedetails_left_header_summary_title.setText(page.getName());
			} else {
				xyh_layout_programmedetails_left_header_summary_title.setVisibility(View.GONE);
			}

			if (!StringUtil.isNullOrEmpty(page.getDetails())) {
				xyh_layout_programmedetails_left_header_summary_lnr.setVisibility(View.VISIBLE);
				xyh_layout_programmedetails_left_header_summary_details.setText(page.getDetails());
			} else {
				// Empty details clear any text left over from an earlier page.
				xyh_layout_programmedetails_left_header_summary_details.setText("");
			}
		}
	};

	@Override
	public List<SpecialItem> onRequest(String param, int pageNumber,
			int pageSize) {
		// When offline, the request is skipped and the empty list at the end is returned.
		if (GlobalApplication.getInstance().getNetworkState().connected()) {
			try {
				String result = RequestHelper.getProgrammeSpacialList(
						getActivity(), mProgrammeItem.getProgram_id(),
						pageNumber);
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(this)) {

					// The items are parsed from the "programme_past" list in the response.
					List<SpecialItem> list = (List<SpecialItem>) JsonToItemHelper
							.fromJson(jsonResult.getListJson("programme_past"),
									new TypeToken<List<SpecialItem>>() {
									}.getType());

					JsonResult.PageInfo page = jsonResult.getListPageInfo();

					// The page count is updated before the list is returned, so the helper knows
					// how many pages it can load.
					mPullListViewHelper.setPageCount(page.pageCount());

					mHandler.sendMessage(mHandler.obtainMessage(0, page));

					return list;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				ToastShow.showException(getActivity(), ex);
			}
		}
		// A failed or unsuccessful request yields an empty list rather than null.
		return new ArrayList<SpecialItem>();
	}

	/**
	 * Nothing is needed once loading finishes, so this is empty.
	 */
	@Override
	public void onFinish() {

	}

	/**
	 * onRequest ignores its param argument, so the empty string here has the same effect as the
	 * one passed to first().
	 */
	@Override
	public String onRefresh() {

		return "";
	}

}
