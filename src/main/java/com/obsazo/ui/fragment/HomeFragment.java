/*
 * Hosts the home screen: a title bar whose three check boxes act as tabs and a child-fragment
 * container showing DiscoverFragment, FeedFragment or HomeNew2Fragment. Tapping a tab logs an
 * analytics event, marks that box checked and bold, swaps in a fresh instance of the matching
 * fragment and shows the indicator image under that tab only. A refresh image spins from view
 * creation until the static clearAnim stops it, and tapping it rebuilds whichever tab is checked.
 * showQuerydaycoinsDialog lays a daily-coins grid over the screen until its done button removes
 * it.
 */
package com.obsazo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.XyhTitleAdapter;
import com.obsazo.AnalysisHelper;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.android.R;
import com.obsazo.net.item.RspQuerydaycoinsItem;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.activity.SearchActivity;
import com.obsazo.ui.adapter.DailyFreeCoinsAdapter;
import com.obsazo.ui.model.FilterItem;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.widget.FilterWidget;

import java.util.List;

import mobi.melviria.common.util.ThreadClock;

/**
 * Of the interfaces implemented, the click handler does the work; the filter, pull-to-refresh and
 * clock callbacks here are empty or return null or false.
 */
@SuppressLint("NewApi")
public class HomeFragment extends BaseFragment implements FilterWidget.OnChangedListener, View.OnClickListener, PullToRefreshHelper.OnChangedListener<Integer, List<GoodsItem>>, ThreadClock.RunnableClock {
    /**
     * Kept from onCreateView so the coins overlay can be inflated later.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Static and shared by every instance: false while the refresh spin runs, so clearAnim stops
     * it only once.
     */
    private static boolean isClose = true;
    boolean mIsFirst = true;
    private RelativeLayout xyh_fragment_home_back;
    /**
     * Static so the static clearAnim can reach it; onDestroyView nulls it, and clearAnim then does
     * nothing until a new view is created.
     */
    private static ImageView xyh_fragment_home_refresh;
    /**
     * The current coins overlay, or null once its done button has removed it.
     */
    private View xyh_layout_dailyfreecoins;
    private GridView xyh_layout_dailyfreecoins_grid;
    private Button xyh_layout_dailyfreecoins_done;
    CheckBox xyh_layout_home_titlebarcustom_left;
    CheckBox xyh_layout_home_titlebarcustom_cent;
    CheckBox xyh_layout_home_titlebarcustom_righ;
    /**
     * Cached in onCreateView and used as the context for the coins grid adapter.
     */
    private Activity mActivity;
    private ImageView iv_left;
    private ImageView iv_cent;
    private ImageView iv_righ;

    private XyhTitleAdapter mXyhTitleAdapter;    // 标题文字适配器
    private BaseFragment mCurrentFragment; // 当前显示的Fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mActivity = getActivity();

        View view = inflater.inflate(R.layout.xyh_fragment_home, null);
        initView(inflater, view);
        initShow();
        return view;
    }

    private void initView(LayoutInflater inflater, View v) {
        setTitleBar(v, R.id.xyh_fragment_home_titlebar);
        getTitleBar().getButtonLeft().setOnClickListener(this);
        getTitleBar().getButtonRight().setOnClickListener(this);

        getTitleBar().setCustomView(inflater.inflate(R.layout.xyh_layout_home_titlebarcustom, null));
        xyh_layout_home_titlebarcustom_left = (CheckBox) v.findViewById(R.id.xyh_layout_home_titlebarcustom_left);
        xyh_layout_home_titlebarcustom_cent = (CheckBox) v.findViewById(R.id.xyh_layout_home_titlebarcustom_cent);
        xyh_layout_home_titlebarcustom_righ = (CheckBox) v.findViewById(R.id.xyh_layout_home_titlebarcustom_righ);

        xyh_fragment_home_back = (RelativeLayout) v.findViewById(R.id.xyh_fragment_home_back);
        xyh_fragment_home_refresh = (ImageView) v.findViewById(R.id.xyh_fragment_home_refresh);

        xyh_layout_home_titlebarcustom_left.setOnClickListener(this);
        xyh_layout_home_titlebarcustom_cent.setOnClickListener(this);
        xyh_layout_home_titlebarcustom_righ.setOnClickListener(this);
        xyh_fragment_home_refresh.setOnClickListener(this);

        iv_righ = (ImageView) v.findViewById(R.id.iv_righ);
        iv_cent = (ImageView) v.findViewById(R.id.iv_cent);
        iv_left = (ImageView) v.findViewById(R.id.iv_left);

        // Runs last because startAnim needs the refresh image found above.
        initFragmentList();
    }

    private Animation operatingAnim;

    private void initFragmentList() {
        startAnim();
        // HomeNew2Fragment is the first content shown.
        showContent(HomeNew2Fragment.class);
    }

    /**
     * Builds a new fragment on every call, so reselecting or refreshing a tab discards the old
     * instance and its state. Any class other than DiscoverFragment or FeedFragment yields a
     * HomeNew2Fragment, which gets a back-reference to this host. The first call adds into the
     * container and later calls replace; commit only schedules the change, it does not apply it at
     * once.
     */
    public void showContent(Class<?> clazz) {
        BaseFragment newFragment;
        if (clazz.equals(DiscoverFragment.class)) {
            newFragment = new DiscoverFragment();
        } else if (clazz.equals(FeedFragment.class)) {
            newFragment = new FeedFragment();
        } else {
            HomeNew2Fragment homeNew2Fragment = new HomeNew2Fragment();
            homeNew2Fragment.setHomeFragment(this);
            newFragment = homeNew2Fragment;
        }
        if (mCurrentFragment == null) {
            mCurrentFragment = newFragment;
            getChildFragmentManager().beginTransaction().add(R.id.xyh_fragment_home_fragment, mCurrentFragment).commit();
        } else {
            mCurrentFragment = newFragment;
            getChildFragmentManager().beginTransaction().replace(R.id.xyh_fragment_home_fragment, mCurrentFragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only clears the flag; nothing is loaded on first resume.
        if (mIsFirst) {
            mIsFirst = false;
        }
    }

    /**
     * Each call inflates a new overlay, overwrites the fields and stacks it on the back layout, so
     * a second call before done leaves two overlays.
     */
    public void showQuerydaycoinsDialog(RspQuerydaycoinsItem querydayconins) {
        xyh_layout_dailyfreecoins = mLayoutInflater.inflate(R.layout.xyh_layout_dailyfreecoins, null);
        // Final copy captured by the listener so done removes the overlay it belongs to, even
        // after the fields are replaced or nulled.
        final View dailyfreecoins = xyh_layout_dailyfreecoins;
        xyh_layout_dailyfreecoins_done = (Button) xyh_layout_dailyfreecoins.findViewById(R.id.xyh_layout_dailyfreecoins_done);
        xyh_layout_dailyfreecoins_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xyh_fragment_home_back.removeView(dailyfreecoins);
                xyh_layout_dailyfreecoins = null;
                xyh_layout_dailyfreecoins_grid = null;
                // The fields are cleared so the removed overlay is no longer held here.
                xyh_layout_dailyfreecoins_done = null;
            }
        });
        xyh_layout_dailyfreecoins_grid = (GridView) xyh_layout_dailyfreecoins.findViewById(R.id.xyh_layout_dailyfreecoins_grid);
        DailyFreeCoinsAdapter mDailyFreeCoinsAdapter = new DailyFreeCoinsAdapter(mActivity, R.layout.xyh_listitem_dailyfreecoins);
        mDailyFreeCoinsAdapter.setRspQuerydaycoinsItem(querydayconins);
        xyh_layout_dailyfreecoins_grid.setAdapter(mDailyFreeCoinsAdapter);

        // Added after the existing children, so it draws above them.
        xyh_fragment_home_back.addView(xyh_layout_dailyfreecoins);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the static view is cleared; the static isClose flag keeps its value.
        xyh_fragment_home_refresh = null;
    }

    private void initShow() {
    }

    @Override
    public void onClock() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public boolean isClock() {
        return false;
    }

    //========================================================================================================
    // PullToRefreshHelper
    //========================================================================================================
    @Override
    public Integer onRefresh() {
        return null;
    }

    @Override
    public List<GoodsItem> onRequest(Integer param, int pageNumber, int pageSize) {
        return null;
    }

    @Override
    public void onFinish() {

    }

    /**
     * Maps pager pages 0, 1 and 2 to Discover, HomeNew2 and Feed content, logging an event for
     * each; other positions do nothing. It changes the content only and leaves the tab boxes and
     * indicator images as they are.
     */
    private ViewPager.OnPageChangeListener mIndicatorOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    AnalysisHelper.onEvent(getActivity(), HomeFragment.class, "click_star_goods");
                    showContent(DiscoverFragment.class);
                    break;
                case 1:
                    AnalysisHelper.onEvent(getActivity(), HomeFragment.class, "xyh_recommend");
                    showContent(HomeNew2Fragment.class);
                    break;
                case 2:
                    AnalysisHelper.onEvent(getActivity(), HomeFragment.class, "xyh_feed");
                    showContent(FeedFragment.class);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Unchecks and unbolds all three boxes, then checks and bolds the tapped one. Forcing the
     * check matters because a CheckBox toggles itself on click, so tapping the already-checked tab
     * would otherwise leave none checked.
     */
    private void titleTextClick(View v) {
        xyh_layout_home_titlebarcustom_left.setChecked(false);
        xyh_layout_home_titlebarcustom_cent.setChecked(false);
        xyh_layout_home_titlebarcustom_righ.setChecked(false);
        xyh_layout_home_titlebarcustom_left.getPaint().setFakeBoldText(false);
        xyh_layout_home_titlebarcustom_cent.getPaint().setFakeBoldText(false);
        xyh_layout_home_titlebarcustom_righ.getPaint().setFakeBoldText(false);

        CheckBox chkBox = (CheckBox) v;
        chkBox.setChecked(true);
        chkBox.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; each tab case shows only its own indicator: left box and iv_left
        // for Discover, center box and iv_cent for Feed, right box and iv_righ for HomeNew2.
        switch (v.getId()) {
            case R.id.titlebar_left:
                AnalysisHelper.onEvent(getActivity(), HomeFragment.class, "navi");
                showLeft();
                break;
            case R.id.titlebar_right:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            // The refresh image reloads the current tab through showRight.
            case R.id.xyh_fragment_home_refresh:
                showRight();
                break;
            case R.id.xyh_layout_home_titlebarcustom_left:
                AnalysisHelper.onEvent(getActivity(), HomeFragment.class, "xyh_find");
                titleTextClick(v);
                showContent(DiscoverFragment.class);
                iv_righ.setVisibility(View.INVISIBLE);
                iv_cent.setVisibility(View.INVISIBLE);
                iv_left.setVisibility(View.VISIBLE);
                break;
            case R.id.xyh_layout_home_titlebarcustom_cent:
                AnalysisHelper.onEvent(getActivity(), HomeFragment.class, "xyh_feed");
                titleTextClick(v);
                showContent(FeedFragment.class);
                iv_righ.setVisibility(View.INVISIBLE);
                iv_cent.setVisibility(View.VISIBLE);
                iv_left.setVisibility(View.INVISIBLE);
                break;
            case R.id.xyh_layout_home_titlebarcustom_righ:
                AnalysisHelper.onEvent(getActivity(), HomeFragment.class, "xyh_recommend");
                titleTextClick(v);
                showContent(HomeNew2Fragment.class);
                iv_righ.setVisibility(View.VISIBLE);
                iv_cent.setVisibility(View.INVISIBLE);
                iv_left.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void showLeft() {
        // Logs the left-menu event, then opens the hosting activity's sliding menu; the activity
        // must be an AppsHomeActivity or the cast throws.
        MobclickAgent.onEvent(getActivity(), "SlidingMenuShowLeft", HomeFragment.class.getName());
        ((AppsHomeActivity) getActivity()).getSlidingMenu().showMenu();
    }

    private void showRight() {
        MobclickAgent.onEvent(getActivity(), "SlidingMenuShowRight", HomeFragment.class.getName());
        // Reload the tab that is currently selected
        if (xyh_layout_home_titlebarcustom_left.isChecked()) {
            showContent(DiscoverFragment.class);
        } else if (xyh_layout_home_titlebarcustom_cent.isChecked()) {
            AnalysisHelper.onEvent(getActivity(), FeedFragment.class, "feed_refresh");
            showContent(FeedFragment.class);
        } else if (xyh_layout_home_titlebarcustom_righ.isChecked()) {
            AnalysisHelper.onEvent(getActivity(), HomeNew2Fragment.class, "recommend_refresh");
            showContent(HomeNew2Fragment.class);
        }
    }

    @Override
    public void onChanged(FilterItem item) {

    }

    /**
     * Sets isClose false before starting so clearAnim knows a spin is running; the refresh image
     * must already be found.
     */
    private void startAnim() {
        isClose = false;
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.home_refresh);
        xyh_fragment_home_refresh.startAnimation(operatingAnim);
    }

    public static void clearAnim() {
        // Stops the spin at most once per startAnim, and skips it when the view has been cleared
        // or the flag shows it already stopped.
        if (xyh_fragment_home_refresh != null && !isClose) {
            isClose = true;
            xyh_fragment_home_refresh.clearAnimation();
        }
    }
}
