/*
 * Shows a home screen of live broadcasts: a rotating banner and a header with currently live and
 * ended broadcasts sit above a pull-to-refresh list of livepre items. List data arrives through
 * the PullToRefreshHelper callbacks onRefresh, onRequest and onFinish, which fetch home items and
 * classify them in mHomeItemUtil, while AsyncTasks load banners, look up a single banner's live
 * and query daily coins. A ThreadClock started in onResume and stopped in onPause calls onClock,
 * which checks timers and posts message ids that mHandler turns into view work such as reloading
 * page 1, advancing the banner, reloading banners and querying coins. Views are built lazily by
 * checkInitView on resume, so onCreateView must have produced mContentView first. The static
 * mHasRefreshBanner flag links markRefreshBanner, the banner retry timer, onResume and the clock.
 */
package com.obsazo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.XingyuanViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.SF;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalAllTimestampHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.UserCommon;
import com.obsazo.MelviriaWorkTaskMessage;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.helper.LiveJsonToItemHelper;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.net.MelviRiaVolleyListener;
import com.obsazo.net.item.RspQuerydaycoinsItem;
import com.obsazo.ui.BaseWebPageActivity;
import com.obsazo.ui.activity.LiveendActivity;
import com.obsazo.ui.adapter.GoodsBannerAdapter;
import com.obsazo.ui.adapter.HomeLiveendAdapter;
import com.obsazo.ui.adapter.HomeLiveingAdapter;
import com.obsazo.ui.adapter.HomeLivepreAdapter;
import com.obsazo.ui.adapter.HomeLivepreClumn2Adapter;
import com.obsazo.ui.adapter.ViewPagerAdapter;
import com.obsazo.ui.model.BannerItem;
import com.obsazo.ui.model.HomeItem;
import com.obsazo.ui.model.HomeItemUtil;
import com.obsazo.ui.model.HomeLivepreItem;
import com.obsazo.ui.model.ViewItem;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.TextViewUtil;
import com.obsazo.widget.TitleBarListEmptyHeader;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logger;
import mobi.melviria.common.util.ReWorkUtil;
import mobi.melviria.common.util.StringFormat;
import mobi.melviria.common.util.ThreadClock;
import mobi.melviria.common.widget.BinnerNaviView;
import mobi.melviria.common.widget.ScrollGridView;

/**
 * Implements the pull helper listener for list data and ThreadClock.RunnableClock for periodic
 * ticks; onClick serves only the ended-lives more link.
 */
@SuppressLint("NewApi")
public class HomeLivesFragment extends BaseFragment implements View.OnClickListener, PullToRefreshHelper.OnChangedListener<Integer, List<HomeItem>>, ThreadClock.RunnableClock {
    /**
     * Static, so one flag is shared by every instance of this fragment; it is set by
     * markRefreshBanner and by the retry timer in onBannerLoadError, cleared when a banner load
     * starts, and polled by onClock and onResume.
     */
    private static boolean mHasRefreshBanner;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Drives paging of the list: it calls onRefresh, onRequest and onFinish on this fragment and
     * feeds the returned items to mHomeLivepreClumn2Adapter.
     */
    private PullToRefreshHelper<Integer, List<HomeLivepreItem>> mPullListViewHelper;
    private HomeLivepreAdapter mHomeLivepreAdapter;
    /**
     * Wraps mHomeLivepreAdapter and is the adapter handed to the pull helper, which is why changes
     * to the livepre items are announced through this one.
     */
    private HomeLivepreClumn2Adapter mHomeLivepreClumn2Adapter;

    private View mGoodsBinnerView;
    private XingyuanViewPager mViewBannerPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private GoodsBannerAdapter mBannerAdapter;
    private BinnerNaviView mBinnerNaviView;
    private View mHomeItemHeader;
    /**
     * The three section layouts of the home item header, shown or hidden by updateLiveingShow,
     * updateLiveendShow and updateLivepreShow depending on whether their groups have entries.
     */
    private LinearLayout xyh_layout_homeitem_header_liveinglayout;
    private LinearLayout xyh_layout_homeitem_header_liveendlayout;
    private LinearLayout xyh_layout_homeitem_header_liveprelayout;
    private ScrollGridView xyh_layout_homeitem_header_liveinggrid;
    private GridView xyh_layout_homeitem_header_liveendgrid;
    private TextView xyh_layout_homeitem_header_liveingtext;
    private TextView xyh_layout_homeitem_header_livepretext;
    private TextView xyh_layout_homeitem_header_liveendtext;
    private TextView xyh_layout_homeitem_header_liveendmore;
    
    private HomeLiveingAdapter mHomeLiveingAdapter;
    private HomeLiveendAdapter mHomeLiveendAdapter;
    
    private View mContentView;
    private DisplayHelper mDisplayHelper;
    private ProgressBar xyh_fragment_homelives_progressbar;

    private Activity mHomeActivity;
    
    /** Fragment上一级父控件 */
    private HomeFragment mHomeFragment;

    @SuppressWarnings("unused")
    static Logger mLogger = new Logger(HomeLivesFragment.class);

    /**
     * Tracks banner load outcomes: failure() and success() record each result and delayMilis()
     * gives the wait before a retry is flagged.
     */
    private ReWorkUtil mReWorkDelayUtil = new ReWorkUtil();

    /** 直播已结束的直播数量 */
    private int mLiveedCount;
    
    /**
     * Handler message ids. The SF.What ids CLOCK, SCROLL and HIDE in handleMessage share this space
     * and must not equal any of these.
     */
    private static final int WHAT_TEST_VOLLEY = 1107;
    private static final int RELOAD_BANNER = 4826;
    private static final int RELOAD_SHOWCIONS = 4827;
    private static final int WHAT_LIVEPRE_CHANGED = 60000004;
    
    private static final int WHAT_XX_SHOW_PROGRESSBAR = 600111;
    private static final int WHAT_XX_HIDE_PROGRESSBAR = 600112;
    
    private static final int WHAT_HOMEITEM_UPDATE_LIVEPRE = 6000000;
    private static final int WHAT_HOMEITEM_UPDATE_LIVEING = 6000001;
    private static final int WHAT_HOMEITEM_UPDATE_LIVEEND = 6000002;

    /**
     * Time of the last banner rotation or touch on the pager; onClock measures each banner's
     * duration from here.
     */
    private long mPreviousTimeMillis;
    /**
     * Set on each resume and zeroed once the daily coin query starts, so zero means no query is
     * pending.
     */
    private long mLastonResumeTimestamp;

    /**
     * Any touch on the banner pager restarts the rotation timer, so auto-advance waits a full
     * banner duration after the last touch; returning false leaves the event to the pager so
     * swiping still works.
     */
    private View.OnTouchListener mBannerOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mPreviousTimeMillis = System.currentTimeMillis();
            return false;
        }
    };

    /**
     * Tapping a live-type banner re-queries that banner's live on the server instead of opening it
     * straight away, so an ended live can be detected and its banner dropped.
     */
    private GoodsBannerAdapter.OnLiveTypeOnClickListener mOnLiveTypeOnClickListener = new GoodsBannerAdapter.OnLiveTypeOnClickListener() {
        @Override
        public void onClick(BannerItem bannerItem) {
            new BannerSingleOnLiveAsyncTask(bannerItem.getId(), bannerItem.getLiveId()).execute();
        }
    };

    /**
     * Bound to the Looper of the thread that creates the fragment; onClock, onRequest, onFinish
     * and the Volley listener hand view changes to it by message id instead of touching views
     * themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_LIVEPRE_CHANGED:
                mHomeLivepreClumn2Adapter.notifyDataSetChanged();
                break;
            case SF.What.CLOCK:
                // Reloads page 1 only when no load is in flight and the global timestamp helper
                // asks for a reload, so a tick during a load does not start a second one.
                if (!mPullListViewHelper.isLoading() && GlobalAllTimestampHelper.isNeedReloadHomeItem()) {
                    mPullListViewHelper.load(1);
                }
                break;
            case WHAT_TEST_VOLLEY:
                ToastShow.showDebug(mHomeActivity, "" + msg.obj);
                break;
            case SF.What.SCROLL:
                // Advances one page and wraps: with 3 banners and current item 2, (2 + 1) % 3 = 0
                // returns to the first banner.
                mViewBannerPager.setCurrentItem((mViewBannerPager.getCurrentItem() + 1) % mBannerAdapter.getItemList().size());
                break;
            case RELOAD_BANNER:
                loadNewestBanner();
                break;
            case RELOAD_SHOWCIONS:
                // Fires at most once per resume: the timestamp must be set, more than 3000 ms old
                // and the user logged in, and it is zeroed before the query starts so later ticks
                // skip it. Example: resume at t, ticks at t+1 s and t+2 s pass through, the first
                // tick after t+3 s starts the query.
                if(mLastonResumeTimestamp != 0 && (System.currentTimeMillis() - mLastonResumeTimestamp) > (3 * 1000) && UserCommon.isLogged()) {
                    mLastonResumeTimestamp = 0;
                    new LoadQuerydaycoinsAsyncTask().execute();
                }
                break;
            case WHAT_XX_SHOW_PROGRESSBAR:
                xyh_fragment_homelives_progressbar.setVisibility(View.VISIBLE);
                break;
            case WHAT_XX_HIDE_PROGRESSBAR:
                xyh_fragment_homelives_progressbar.setVisibility(View.GONE);
                break;
            case WHAT_HOMEITEM_UPDATE_LIVEPRE:
                updateLivepreShow();
                break;
            case WHAT_HOMEITEM_UPDATE_LIVEING:
                updateLiveingShow();
                break;
            case WHAT_HOMEITEM_UPDATE_LIVEEND:
                updateLiveendShow();
                break;
            case SF.What.HIDE:
                mGoodsBinnerView.setVisibility(View.GONE);
                // Same collapsed state as the empty branch of updateBannerShowOrHide: the banner
                // header is gone and the pager shrinks to 1 pixel wide.
                mViewBannerPager.setLayoutParams(new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.MATCH_PARENT));
                break;
            default:
                break;
            }
        }
    };

    private XingyuanViewPager.OnPageChangeListener mOnPageChangeListener = new XingyuanViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
            // Keeps the indicator in step with the pager while it scrolls, using the current
            // banner count and position.
            mBinnerNaviView.setPager(mBannerAdapter.getItemList().size(), position);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int arg0) {
        }
    };

    @Override
    public void onPause() {
        // Stopping the clock halts onClock ticks, and with them banner rotation, reload polling
        // and the coin check, while the fragment is paused.
        mThreadClock.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Views are built before the clock starts, since onClock reads mBannerAdapter and
        // mViewBannerPager.
        checkInitView();

        mThreadClock.start(this);

        super.onResume();

        // The first resume starts the initial list load through the pull helper and loads banners;
        // later resumes reload banners only when the static flag asks for it.
        if (mIsFirstOnResume) {
            mIsFirstOnResume = false;
            mPullListViewHelper.first(0);
            loadNewestBanner();
        } else if (mHasRefreshBanner) {
            loadNewestBanner();
        }
        
        // Arms the daily coin query that onClock and RELOAD_SHOWCIONS check.
        mLastonResumeTimestamp = System.currentTimeMillis();
    }

    @Override
    public boolean isClock() {
        return true;
    }

    @Override
    public void onClose() {
    }

    private boolean mIsFirstOnResume = true;
    private ThreadClock mThreadClock = new ThreadClock();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHomeActivity = getActivity();
        try {
            // Inflated without a parent; checkInitView looks up every child view in it on resume,
            // so if inflation throws, mContentView stays null and the view from super is returned
            // instead.
            mContentView = inflater.inflate(R.layout.xyh_fragment_homelives, null);
            return mContentView;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("NewApi")
    private void checkInitView() {
        if (mDisplayHelper == null) {
            mDisplayHelper = new DisplayHelper(mHomeActivity);
        }
        if (mPullToRefreshListView == null) {
            xyh_fragment_homelives_progressbar = (ProgressBar) mContentView.findViewById(R.id.xyh_fragment_homelives_progressbar);
            
            mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.xyh_fragment_homelives_list);

            TitleBarListEmptyHeader.setTitleBarListEmptyHeader(mPullToRefreshListView.getRefreshableView());

            ListView refreshableListView = mPullToRefreshListView.getRefreshableView();
            
            // 初始化banner
            mGoodsBinnerView = mHomeActivity.getLayoutInflater().inflate(R.layout.goods_binner, null);
            // Headers appear in the order added: the banner first, then the live and ended
            // sections, both above the livepre rows.
            refreshableListView.addHeaderView(mGoodsBinnerView);
            
            //初始化HomeItemHeader
            mHomeItemHeader = mHomeActivity.getLayoutInflater().inflate(R.layout.xyh_layout_homeitem_header, null);
            refreshableListView.addHeaderView(mHomeItemHeader);
            
            xyh_layout_homeitem_header_liveinglayout = (LinearLayout) mHomeItemHeader.findViewById(R.id.xyh_layout_homeitem_header_liveinglayout);
            xyh_layout_homeitem_header_liveendlayout = (LinearLayout) mHomeItemHeader.findViewById(R.id.xyh_layout_homeitem_header_liveendlayout);
            xyh_layout_homeitem_header_liveprelayout = (LinearLayout) mHomeItemHeader.findViewById(R.id.xyh_layout_homeitem_header_liveprelayout);
            
            xyh_layout_homeitem_header_liveinggrid = (ScrollGridView) mHomeItemHeader.findViewById(R.id.xyh_layout_homeitem_header_liveinggrid);
            xyh_layout_homeitem_header_liveendgrid = (GridView) mHomeItemHeader.findViewById(R.id.xyh_layout_homeitem_header_liveendgrid);
            
            mHomeLivepreAdapter = new HomeLivepreAdapter(mHomeActivity, R.layout.xyh_listitem_homelivepreitem);
            mHomeLivepreClumn2Adapter = new HomeLivepreClumn2Adapter(mHomeActivity, mHomeLivepreAdapter, R.layout.xyh_listitem_homelivepre_c2_item);
            // The pull helper receives this fragment as its listener, so its loads come back
            // through onRefresh, onRequest and onFinish.
            mPullListViewHelper = new PullToRefreshHelper<Integer, List<HomeLivepreItem>>(mPullToRefreshListView, mHomeLivepreClumn2Adapter, this);
            
            mHomeLiveingAdapter = new HomeLiveingAdapter(mHomeActivity, R.layout.xyh_listitem_homeliveingitem);
            xyh_layout_homeitem_header_liveinggrid.setAdapter(mHomeLiveingAdapter);
            
            mHomeLiveendAdapter = new HomeLiveendAdapter(mHomeActivity, R.layout.xyh_listitem_homeliveenditem);
            xyh_layout_homeitem_header_liveendgrid.setAdapter(mHomeLiveendAdapter);
            
            xyh_layout_homeitem_header_liveendmore = (TextView) mHomeItemHeader.findViewById(R.id.xyh_layout_homeitem_header_liveendmore);
            // Only the more link gets a click listener, handled in onClick.
            xyh_layout_homeitem_header_liveendmore.setOnClickListener(this);
            
            xyh_layout_homeitem_header_livepretext = (TextView) mHomeItemHeader.findViewById(R.id.xyh_layout_homeitem_header_livepretext);
            xyh_layout_homeitem_header_liveendtext = (TextView) mHomeItemHeader.findViewById(R.id.xyh_layout_homeitem_header_liveendtext);
            xyh_layout_homeitem_header_liveingtext = (TextView) mHomeItemHeader.findViewById(R.id.xyh_layout_homeitem_header_liveingtext);
        }
        
        if (mViewBannerPager == null) {
            mViewBannerPager = (XingyuanViewPager) mGoodsBinnerView.findViewById(R.id.goods_binner_pager);
            mViewBannerPager.setOnTouchListener(mBannerOnTouchListener);
            mBinnerNaviView = (BinnerNaviView) mGoodsBinnerView.findViewById(R.id.goods_binner_navi);
        }
        if (mBannerAdapter == null) {
            mBannerAdapter = new GoodsBannerAdapter(mHomeActivity, R.layout.goods_binner_item);
            mBannerAdapter.setOnLiveTypeOnClickListener(mOnLiveTypeOnClickListener);
        }
        
        initBannerDataShow();
    }
    
    private HomeItemUtil mHomeItemUtil = new HomeItemUtil();
    
    /**
     * Called through WHAT_HOMEITEM_UPDATE_LIVEING after a load finishes; it copies the whole
     * liveing group into the grid adapter and hides the section when the group is empty.
     */
    private void updateLiveingShow() {
        if (mHomeActivity == null) {
            return;
        }
        try {
            List<HomeItem> lstLiveing = mHomeItemUtil.getmHomeItemLiveing();
            int itemcount = lstLiveing.size();
            if (itemcount > 0) {
                mHomeLiveingAdapter.getItemList().clear();
                // Two columns are set regardless of how many items there are.
                int iNumColumns = 2;
                for (int i = 0; i < itemcount; i++) {
                    mHomeLiveingAdapter.getItemList().add(lstLiveing.get(i));
                }
                xyh_layout_homeitem_header_liveinggrid.setNumColumns(iNumColumns);
                mHomeLiveingAdapter.notifyDataSetChanged();
                
                // The header text shows the number of liveing items, so a group of 5 gives a count
                // of 5.
                String text = StringFormat.format(mHomeActivity, R.string.xyh_format_home_liveingtext, itemcount);
                TextViewUtil.setText(xyh_layout_homeitem_header_liveingtext, text);
                xyh_layout_homeitem_header_liveinglayout.setVisibility(View.VISIBLE);
            } else {
                xyh_layout_homeitem_header_liveinglayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Called through WHAT_HOMEITEM_UPDATE_LIVEEND after a load finishes; the grid shows a short
     * preview of the liveend group.
     */
    private void updateLiveendShow() {
        try {
            List<HomeItem> lstLiveend = mHomeItemUtil.getmHomeItemLiveend();
            int size = lstLiveend.size();
            if (lstLiveend.size() > 0) {
                mHomeLiveendAdapter.getItemList().clear();
                // Caps the ended grid at three entries: a group of 7 ended items yields 3 in the
                // grid.
                size = Math.min(3, size);
                for (int i = 0; i < size; i++) {
                    mHomeLiveendAdapter.getItemList().add(lstLiveend.get(i));
                }
                mHomeLiveendAdapter.notifyDataSetChanged();

                // Uses mLiveedCount, the server's total of ended lives set in onRequest, not the
                // list length, so the text can read 25 while the grid holds 3.
                String text = StringFormat.format(mHomeActivity, R.string.xyh_format_home_liveendtext, mLiveedCount);
                TextViewUtil.setText(xyh_layout_homeitem_header_liveendtext, text);
                
                xyh_layout_homeitem_header_liveendlayout.setVisibility(View.VISIBLE);
                xyh_layout_homeitem_header_liveendmore.setVisibility(size > 3 ? View.VISIBLE : View.GONE);
            } else {
                xyh_layout_homeitem_header_liveendlayout.setVisibility(View.GONE);
            }

            xyh_layout_homeitem_header_liveendmore.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void updateLivepreShow() {
        try {
            // The count comes from the pull helper's item count, which onRequest sets from the
            // server page info, not from the rows in the adapter.
            int itemcount = mPullListViewHelper.getItemCount();
            if (itemcount > 0) {
                String text = StringFormat.format(mHomeActivity, R.string.xyh_format_home_livepretext, itemcount);
                TextViewUtil.setText(xyh_layout_homeitem_header_livepretext, text);
                xyh_layout_homeitem_header_liveprelayout.setVisibility(View.VISIBLE);
            } else {
                xyh_layout_homeitem_header_liveprelayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * banner加载失败时
     */
    private void onBannerLoadError() {
        // failure() is recorded before delayMilis() is read, so the delay reflects this failure; a
        // delay of zero or less schedules nothing, and a positive one only sets the flag, leaving
        // the actual reload to the next clock tick or resume.
        mReWorkDelayUtil.failure();
        if (mReWorkDelayUtil.delayMilis() > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHasRefreshBanner = true;
                }
            }, mReWorkDelayUtil.delayMilis());
        }
    }

    int channelid = 4;

    @Override
    public void onClock() {
        // onClock posts message ids so that mHandler applies view changes; the only adapter work
        // here is reading lists and the clockCheck call.
        mHandler.sendMessage(mHandler.obtainMessage(SF.What.CLOCK));
        // When clockCheck reports a change to the livepre items, the wrapping column adapter is
        // refreshed since it is the one attached to the list.
        if (mHomeItemUtil.clockCheck(mHomeLivepreAdapter)) {
            mHandler.sendMessage(mHandler.obtainMessage(WHAT_LIVEPRE_CHANGED));
        }
        
        // 轮播图片
        // 数量大于1张进行轮播
        try {
            // Rotation needs at least two banners; each banner's own duration decides how long it
            // stays, measured from the last rotation or touch. Example: a 5000 ms duration with
            // 5200 ms elapsed posts a scroll and restarts the timer.
            if (mBannerAdapter.getItemList().size() > 1) {
                BannerItem bannerItem = mBannerAdapter.getItemList().get(mViewBannerPager.getCurrentItem());
                if ((System.currentTimeMillis() - mPreviousTimeMillis) > bannerItem.getDuration()) {
                    mPreviousTimeMillis = System.currentTimeMillis();
                    mHandler.sendMessage(mHandler.obtainMessage(SF.What.SCROLL));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 刷新banner
        if (mHasRefreshBanner) {
            // The flag stays set until LoadBannerAsyncTask.onPreExecute clears it, so ticks keep
            // posting RELOAD_BANNER until a load starts.
            mHandler.sendMessage(mHandler.obtainMessage(RELOAD_BANNER));
        }
        
        // Posted on every tick while armed; the 3 second and login checks are done in the handler.
        if(mLastonResumeTimestamp != 0) {
            mHandler.sendMessage(mHandler.obtainMessage(RELOAD_SHOWCIONS));
        }
    }

    /**
     * 加载最新banner
     */
    private void loadNewestBanner() {
        // Called on first resume, on flagged resumes and for RELOAD_BANNER messages; each call
        // starts a new task.
        new LoadBannerAsyncTask().execute();
    }

    /**
     * 初始化banner的数量展示
     */
    private void initBannerDataShow() {
        // 数量大于0时设置显示
        if (mBannerAdapter.getItemList().size() > 0) {
            // A new ViewPagerAdapter is made on every call so the pager picks up the current
            // banner list, and the view is reset to the first banner with a fresh rotation timer.
            mViewPagerAdapter = new ViewPagerAdapter(mBannerAdapter);
            mViewBannerPager.setAdapter(mViewPagerAdapter);
            mViewBannerPager.setCurrentItem(0);
            mBinnerNaviView.setPager(mBannerAdapter.getItemList().size(), 0);
            mViewBannerPager.setOnPageChangeListener(mOnPageChangeListener);
            mPreviousTimeMillis = System.currentTimeMillis();
            mViewBannerPager.setVisibility(View.VISIBLE);
        } else {
            // With no banners the pager drops its adapter and page listener, so onPageScrolled is
            // not called for an empty list.
            mViewBannerPager.setAdapter(null);
            mViewBannerPager.setOnPageChangeListener(null);
        }
        updateBannerShowOrHide();
    }

    /**
     * 更新获取 banner 展示与隐藏
     */
    private void updateBannerShowOrHide() {
        if (mBannerAdapter.getItemList().size() > 0) {
            // Sizes the pager to the full screen width with a 32:9 ratio: 1080 px wide gives 1080
            // * 9 / 32 = 303 px tall, the fraction dropped by integer division.
            mViewBannerPager.setLayoutParams(new RelativeLayout.LayoutParams(mDisplayHelper.getWidthPixels(), mDisplayHelper.getWidthPixels() * 9 / 32));
            mViewBannerPager.setVisibility(View.VISIBLE);
            mGoodsBinnerView.setVisibility(View.VISIBLE);
        } else {
            mGoodsBinnerView.setVisibility(View.GONE);
            // The hidden state keeps the pager at 1 pixel wide rather than removing it from the
            // header.
            mViewBannerPager.setLayoutParams(new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.xyh_layout_homeitem_header_liveendmore:
            AnalysisHelper.onEvent(getActivity(), HomeLivesFragment.class, "click_liveend_more");
            // Opens the ended-lives list with request code 0 after logging the click event.
            IntentCommon.startForResult(mHomeActivity, LiveendActivity.class, 0);
            break;
        }
    }

    /**
     * 获取 Banner
     */
    private class LoadBannerAsyncTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before the request runs, so later ticks do not post another reload unless a
            // failure retry or markRefreshBanner sets it again.
            mHasRefreshBanner = false;
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Returns the raw response text; all parsing happens in onPostExecute on the UI
            // thread.
            return RequestHelper.getBannerList(mHomeActivity);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(mHomeActivity)) {
                    // The server timestamp of this banner list is saved before the items are
                    // replaced.
                    MelviriaWorkTaskMessage.saveServerLastBannerTimestamp(mHomeActivity, jsonResult.getListPageInfo().getServerTimestamp());
                    List<BannerItem> lstItem = JsonToItemHelper.toBannerList(jsonResult);
                    // Items are replaced in the adapter's own list, then initBannerDataShow
                    // rebuilds the pager around them.
                    mBannerAdapter.getItemList().clear();
                    for (int i = 0; i < lstItem.size(); i++) {
                        mBannerAdapter.getItemList().add(lstItem.get(i));
                    }
                    initBannerDataShow();

                    // Records the good load in the retry tracker.
                    mReWorkDelayUtil.success();
                } else {
                    onBannerLoadError();
                }
            } catch (Exception ex) {
                // Parse errors also count as a failed load and additionally show the exception to
                // the user.
                onBannerLoadError();
                ex.printStackTrace();
                ToastShow.showException(mHomeActivity, ex);
            }
        }
    }

    @Override
    public Integer onRefresh() {
        // A pull-down refresh drops all classified items before the new load and returns 0 as the
        // parameter value.
        mHomeItemUtil.clear();
        return 0;
    }

    @Override
    public List<HomeItem> onRequest(Integer params, int pageNumber, int pageSize) {
        // onRequest reaches views only through messages; the progress bar shown here is hidden
        // again by the message at the end.
        mHandler.sendMessage(mHandler.obtainMessage(WHAT_XX_SHOW_PROGRESSBAR));
        
        // Every page request also asks for a banner reload.
        mHandler.sendMessage(mHandler.obtainMessage(RELOAD_BANNER));
        
        List<HomeItem> lstVal = null;
        // Page 1 starts a new pass: the global home item timestamp is marked and the util's set is
        // emptied before new pages are classified.
        if (pageNumber == 1) {
            GlobalAllTimestampHelper.markCompletedHomeItemTimestamp();
            mHomeItemUtil.clearTreeSet();
        }

        if (GlobalApplication.getInstance().getNetworkState().connected()) {
            try {
                String result = RequestHelper.getHomeItemList(mHomeActivity, pageNumber);
                JsonResult jsonResult = new JsonResult(result);
                JsonResult.PageInfo pageInfo = jsonResult.getListPageInfo();
                // 已结束直播总数放置到mLiveedCount中
                mLiveedCount = pageInfo.getOldTotalnum();
                // Page and item counts from the server drive the helper's paging and the livepre
                // header count.
                mPullListViewHelper.setPageCount(pageInfo.pageCount());
                mPullListViewHelper.setItemCount(pageInfo.itemCount());
                List<HomeItem> lstItem = JsonToItemHelper.fromJson(jsonResult.getListJson(), new TypeToken<List<HomeItem>>() {}.getType());
                mHomeItemUtil.setTimestamp(pageInfo.getTimestamp());
                // classify splits the page into liveing, liveend and livepre groups; only the
                // livepre group is returned for the list, the other two are read later by
                // updateLiveingShow and updateLiveendShow.
                mHomeItemUtil.classify(lstItem);
                lstVal = mHomeItemUtil.getmHomeItemLivepre();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Both a failed request and a missing network yield an empty list rather than
                // null, so the helper gets no items for this page.
                lstVal = new ArrayList<HomeItem>();
            }
        } else {
            lstVal = new ArrayList<HomeItem>();
        }
        
        mHandler.sendMessage(mHandler.obtainMessage(WHAT_XX_HIDE_PROGRESSBAR));
        return lstVal;
    }

    @Override
    public void onFinish() {
        // The live and ended sections are refreshed first; the livepre header update is posted at
        // least 500 ms later, after the sleep on the calling thread.
        mHandler.sendMessage(mHandler.obtainMessage(WHAT_HOMEITEM_UPDATE_LIVEING));
        mHandler.sendMessage(mHandler.obtainMessage(WHAT_HOMEITEM_UPDATE_LIVEEND));
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mHandler.sendMessage(mHandler.obtainMessage(WHAT_HOMEITEM_UPDATE_LIVEPRE));
    }

    /** Http一致监听器 */
    private MelviRiaVolleyListener mVolleyListener = new MelviRiaVolleyListener() {

        @Override
        public void onSuccess(JsonResult jsonResult) {
            // Parses a response the same way onRequest does, but leaves mLiveedCount and the
            // progress bar untouched and returns nothing to the list.
            if (jsonResult.isSuccess(HomeLivesFragment.this)) {
                JsonResult.PageInfo pageInfo = jsonResult.getListPageInfo();
                mPullListViewHelper.setPageCount(pageInfo.pageCount());
                mPullListViewHelper.setItemCount(pageInfo.itemCount());
                List<HomeItem> lstItem = JsonToItemHelper.fromJson(jsonResult.getListJson(), new TypeToken<List<HomeItem>>() {
                }.getType());
                mHomeItemUtil.setTimestamp(pageInfo.getTimestamp());
                mHomeItemUtil.classify(lstItem);
            }
        }

        @Override
        public void onFailure(Exception ex) {
            // Hides the progress bar, then posts the error text as a debug toast through
            // WHAT_TEST_VOLLEY; any error while posting is swallowed.
            mHandler.sendMessage(mHandler.obtainMessage(WHAT_XX_HIDE_PROGRESSBAR));
            ex.printStackTrace();
            try {
                mHandler.sendMessage(mHandler.obtainMessage(WHAT_TEST_VOLLEY, "error:" + ex.getMessage()));
            } catch (Exception ex1) {
            }
        }

    };

    /**
     * 移除指定直播的banner并刷新展示
     *
     * @param liveId
     */
    private void bannerRemove(int liveId) {
        List<BannerItem> lstItem = mBannerAdapter.getItemList();
        // Only the first banner with a matching live id is removed; breaking right after the
        // removal keeps the loop off the shifted indexes. Example: ids [7, 9, 9] with liveId 9
        // leave [7, 9].
        for (int i = 0; i < lstItem.size(); i++) {
            BannerItem item = lstItem.get(i);
            if (item.getLiveId() == liveId) {
                lstItem.remove(i);
                break;
            }
        }
        // The pager is rebuilt even when no banner matched.
        initBannerDataShow();
    }

    /**
     * 通过 Banner 参数 获取 banner
     */
    private class BannerSingleOnLiveAsyncTask extends AsyncTask<Integer, Integer, String> {
        private int mBannerId;
        private int mLiveId;

        public BannerSingleOnLiveAsyncTask(int BannerId, int LiveId) {
            this.mBannerId = BannerId;
            this.mLiveId = LiveId;
        }

        /** 转圈圈显示Dilog */
        private Dialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog opened here is dismissed first thing in onPostExecute, before the result
            // is parsed.
            mProgressDialog = DialogHelper.showProgress(mHomeActivity);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return RequestHelper.getBannerSingleOnLive(mHomeActivity, mBannerId, mLiveId);
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            super.onPostExecute(result);
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(HomeLivesFragment.this)) {
                    // An empty item, either null or the literal text null, means the live has
                    // ended, so its banner is removed instead of opening anything.
                    if ((jsonResult.getItemJson() == null) || "null".equals(jsonResult.getItemJson())) {
                        // 直播已经结束 去掉banner
                        bannerRemove(mLiveId);
                    } else {
                    BannerItem item = JsonToItemHelper.toBannerItem(jsonResult);
                        // Only the web-page and live event ids act; any other id does nothing.
                        switch (item.getViewEventId()) {
                        case ViewItem.ViewEvent.VIEW_EVENT_OPEN_WEB_PAGE:
                            BaseWebPageActivity.startWebPageActivity(mHomeActivity, JsonToItemHelper.toWebPageItem(item.getViewEventArgs()), item);
                            break;
                        case ViewItem.ViewEvent.VIEW_EVENT_LIVE:
                            LiveInfo liveItem = LiveJsonToItemHelper.toLiveInfo(item.getViewEventArgs());
                            // The current live info and the websocket live id are set before
                            // LiveActivity starts.
                            LiveCurrentData.setLiveInfo(liveItem);
                            WsReqBase.setCurrentLiveId(liveItem.getId());
                            // 进入直播
                            AnalysisHelper.onEvent(getActivity(), HomeLivesFragment.class, "click_liveing_init");
                            IntentCommon.startForResult(mHomeActivity, LiveActivity.class, 0);
                            break;
                        }
                    }
                } else {
                    // 未知错误
                    DialogHelper.showDialog(mHomeActivity, R.string.live_dialog_message_error);
                }
            } catch (Exception e) {
                // Any parse or dispatch error shows the same error dialog as an unsuccessful
                // response.
                DialogHelper.showDialog(mHomeActivity, R.string.live_dialog_message_error);
            }
        }
    }
    
    /**
     * 获取每日签到
     */
    private class LoadQuerydaycoinsAsyncTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return RequestHelper.getQueryDayCoins(getActivity());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JsonResult jsonResult = new JsonResult(result);
                if(jsonResult.isOnlySuccess()) {
                    RspQuerydaycoinsItem querydayconins = JsonToItemHelper.fromJson(jsonResult.getItemJson(), RspQuerydaycoinsItem.class);
                    // The dialog is shown only when the response reports the coins as got and the
                    // parent fragment has been set through setHomeFragment.
                    if(querydayconins.isGot() && mHomeFragment != null) {
                        mHomeFragment.showQuerydaycoinsDialog(querydayconins);
                    }
                }
            } catch (Exception ex) {
                // A failed or malformed response shows nothing; the error is only printed.
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * 设置上一级父控件   
     * @param homeFragment
     */
    public void setHomeFragment(HomeFragment homeFragment) {
        // Without this call mHomeFragment stays null and the daily coin dialog is skipped.
        this.mHomeFragment = homeFragment;
    }
    
    /**
     * 静态方法 外部呼唤改方法可以标记刷新banner
     */
    public static void markRefreshBanner() {
        // Being static, it can be called without an instance; the reload happens on the next clock
        // tick or resume of the fragment.
        mHasRefreshBanner = true;
    }
}
