/*
 * Shows one programme's details: a header with a 16:9 banner image and an icon image sits above a
 * three-page ViewPager of left, main and right fragments, with a title indicator. onCreate builds
 * the views and pager, reads the programme id from global data and starts a background request.
 * When the request returns successful JSON, the parsed ProgrammeItem fills the title, both header
 * images and all three fragments. The public onScrollUp and onScrollDown animate the header
 * between full height and a collapsed position where only the Rhythm48dp dimension plus the
 * indicator stay on screen. onDestroy cancels a running load and dismisses its progress dialog.
 */
package com.obsazo.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.viewpagerindicator.TitlePageIndicator;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.share.ShareHelper;
import com.obsazo.ui.BaseFragmentActivity;
import com.obsazo.ui.adapter.MelviriaFragmentPagerAdapter;
import com.obsazo.ui.fragment.ProgrammeLeftFragment;
import com.obsazo.ui.fragment.ProgrammeMainFragment;
import com.obsazo.ui.fragment.ProgrammeRightFragment;
import com.obsazo.ui.model.ProgrammeItem;
import com.obsazo.ui.model.MelviriaFragmentPagerItem;
import com.obsazo.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.util.StringFormat;

public class ProgrammeDetailsActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Message code for mHandler; the message's arg1 becomes the header's top margin.
     */
    private static final int WHAT_UPDATE_SCROLL_DIFF = 1;
    /** 左 中 右 列表 */
    private ViewPager xyh_activity_programmedetails_viewpager;
    /** ViewPager指示器 */
    private TitlePageIndicator xyh_activity_programmedetails_header_viewpagerindicator;
    /**
     * Header container whose top margin is moved to collapse and expand it.
     */
    private RelativeLayout xyh_activity_programmedetails_header;
    /**
     * Collapsed top margin computed in onScrollUp, kept in a field so the animation listener can
     * apply it when the animation ends.
     */
    private int mCurrentYDelta;
    private RecyclingImageView xyh_activity_programmedetails_header_bg;
    private RecyclingImageView xyh_activity_programmedetails_header_image;

    private DisplayHelper mDisplayHelper;
    /**
     * Stays 0 unless GlobalCurrentData supplies a positive id; it is sent with the details
     * request.
     */
    private int program_id;
    /**
     * Null until the request succeeds; initShow and the share branch of onClick both check it.
     */
    private ProgrammeItem mProgrammeItem;
    private LoadProgrammeDetailsAsyncTask mLoadTask;

    private List<MelviriaFragmentPagerItem> mFragmentPagerList;
    private MelviriaFragmentPagerAdapter mMelviriaFragmentPagerAdapter;

    private ProgrammeMainFragment mProgrammeMainFragment;
    private ProgrammeLeftFragment mProgrammeLeftFragment;
    private ProgrammeRightFragment mProgrammeRightFragment;

    /**
     * Handles messages on the thread that created the activity; an exception while resizing the
     * header is printed, not rethrown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {

                case WHAT_UPDATE_SCROLL_DIFF:
                    updateHeaderOffset(msg.arg1);
                    break;

                default:
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One try block wraps all setup, so a failure in any step skips every later step but
        // leaves the activity open.
        try {
            setContentView(R.layout.xyh_activity_programmedetails);

            setTitleBar(R.id.xyh_activity_programmedetails_titlebar);

            mDisplayHelper = new DisplayHelper(this);

            AnalysisHelper.init(this);

            initView();
            // Must follow initView, because initViewPager creates the fragments and finds the
            // header views that initShow and the task later use.
            initArgs();
            // mProgrammeItem is still null here because the request has only just started, so this
            // call does nothing; the real fill comes from onPostExecute.
            initShow();

            // Gives the header its full 16:9 size with no offset before any scrolling.
            updateHeaderOffset(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 修改上面的范围
     * 
     * @param y 顶部偏移量
     */
    private void updateHeaderOffset(int y) {
        // Height follows width at 16:9: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px, with
        // integer division dropping the .5. A new LayoutParams replaces the old one, so any other
        // rules or margins on the header are dropped.
        int headerBackWidth = mDisplayHelper.getWidthPixels();
        int headerBackHeight = headerBackWidth * 9 / 16;
        RelativeLayout.LayoutParams headerBackParams = new RelativeLayout.LayoutParams(headerBackWidth,
                headerBackHeight);
        headerBackParams.topMargin = y;
        xyh_activity_programmedetails_header.setLayoutParams(headerBackParams);
    }

    public void updateHeaderScroll(int scrolldiff) {
    }

    /**
     * 滚动时向上滚动
     */
    public void onScrollUp() {

        int headerBackHeight = mDisplayHelper.getWidthPixels() * 9 / 16;// 高度9比16

        // Negative offset that lifts the header until only the Rhythm48dp dimension plus the
        // indicator's height remain visible. For example, width 1080, dimension 144 and indicator
        // 120 give 144 + 120 - 607 = -343.
        mCurrentYDelta = getResources().getDimensionPixelSize(
                R.dimen.Rhythm48dp)
                + xyh_activity_programmedetails_header_viewpagerindicator
                        .getHeight() - headerBackHeight;

        // A TranslateAnimation only moves the drawing, not the layout. Without the top margin set
        // in onAnimationEnd, the header would snap back to its old place.
        Animation translateAnimation = new TranslateAnimation(0, 0, 0,
                mCurrentYDelta);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                /* 重新设置位置 */
                RelativeLayout.LayoutParams headerBackParams = (RelativeLayout.LayoutParams) xyh_activity_programmedetails_header
                        .getLayoutParams();
                // Reuses the existing params, so other layout rules survive, unlike the fresh
                // params in updateHeaderOffset.
                headerBackParams.topMargin = mCurrentYDelta;
                xyh_activity_programmedetails_header
                        .setLayoutParams(headerBackParams);
            }
        });
        xyh_activity_programmedetails_header.startAnimation(translateAnimation);// 做动画

        RelativeLayout.LayoutParams headerIconParams = (RelativeLayout.LayoutParams) xyh_activity_programmedetails_header_image
                .getLayoutParams();

        // Slides the icon up by its top margin plus its height, which takes it just past the
        // header's top edge; onAnimationEnd then hides it with GONE.
        Animation translateAnimation1 = new TranslateAnimation(0, 0, 0,
                -(headerIconParams.topMargin + xyh_activity_programmedetails_header_image
                        .getHeight()));
        translateAnimation1.setDuration(500);
        translateAnimation1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                xyh_activity_programmedetails_header_image
                        .setVisibility(View.GONE);
            }
        });
        xyh_activity_programmedetails_header_image.startAnimation(translateAnimation1);
    }

    /**
     * 向下滚动
     */
    public void onScrollDown() {

        /* 重新设置位置 */
        int headerBackWidth = mDisplayHelper.getWidthPixels();
        int headerBackHeight = headerBackWidth * 9 / 16;
        // Same collapsed offset as onScrollUp, computed again instead of read from mCurrentYDelta,
        // so it holds even if onScrollUp never ran.
        int toYDelta = getResources().getDimensionPixelSize(
                R.dimen.Rhythm48dp)
                + xyh_activity_programmedetails_header_viewpagerindicator
                        .getHeight() - headerBackHeight;
        // The layout jumps to full size at once, and the animation then starts from the collapsed
        // offset, so the header appears to slide down from where it was.
        RelativeLayout.LayoutParams headerBackParams = new RelativeLayout.LayoutParams(headerBackWidth,
                headerBackHeight);
        headerBackParams.topMargin = 0;
        xyh_activity_programmedetails_header.setLayoutParams(headerBackParams);

        Animation translateAnimation = new TranslateAnimation(0, 0, toYDelta, 0);
        translateAnimation.setDuration(500L);
        xyh_activity_programmedetails_header.startAnimation(translateAnimation);

        // The icon must be visible before its animation starts, because onScrollUp leaves it GONE;
        // it then slides down from just above its place.
        xyh_activity_programmedetails_header_image.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams headerIconParams = (RelativeLayout.LayoutParams) xyh_activity_programmedetails_header_image
                .getLayoutParams();

        Animation translateAnimation1 = new TranslateAnimation(0, 0, -(headerIconParams.topMargin + xyh_activity_programmedetails_header_image
                .getHeight()), 0);
        translateAnimation1.setDuration(500);
        xyh_activity_programmedetails_header_image.startAnimation(translateAnimation1);

    }

    private void initView() {
        initViewPager();

        // The right title-bar button leads to sharing through onClick.
        getTitleBar().getButtonRight().setOnClickListener(this);

        getTitleBar().clearBackground();

        xyh_activity_programmedetails_header = (RelativeLayout) findViewById(R.id.xyh_activity_programmedetails_header);

        xyh_activity_programmedetails_header_image = (RecyclingImageView) findViewById(R.id.xyh_activity_programmedetails_header_image);
        // Tapping the icon returns the pager to the middle page.
        xyh_activity_programmedetails_header_image.setOnClickListener(this);
        xyh_activity_programmedetails_header_bg = (RecyclingImageView) findViewById(R.id.xyh_activity_programmedetails_header_bg);

    }

    private void initArgs() {
        // A non-positive id leaves program_id at 0, and the request is still sent.
        int programmeid = GlobalCurrentData.getProgrammeId();
        if (programmeid > 0) {
            program_id = programmeid;
        }

        /* 加载活动详情 */
        mLoadTask = new LoadProgrammeDetailsAsyncTask();
        mLoadTask.execute();
    }

    private class LoadProgrammeDetailsAsyncTask extends
            AsyncTask<Integer, Integer, String> {

        /**
         * Kept so that onDestroy can dismiss it if the activity goes away before the result
         * arrives.
         */
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = DialogHelper.showProgress(ProgrammeDetailsActivity.this);
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Runs off the main thread; the returned string is parsed as JSON in onPostExecute.
            return RequestHelper.getProgrammeDetailsList(
                    ProgrammeDetailsActivity.this, program_id);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // After cancel(true), AsyncTask skips onPostExecute, so this dismissal never runs
            // then; onDestroy dismisses the dialog instead.
            mProgressDialog.dismiss();
            mProgressDialog = null;

            try {
                JsonResult jsonResult = new JsonResult(result);
                // On failure nothing is shown. If fromJson yields null, setProgram_id throws and
                // the catch below prints the exception.
                if (jsonResult.isSuccess(ProgrammeDetailsActivity.this)) {
                    mProgrammeItem = JsonToItemHelper.fromJson(
                            jsonResult.getItemJson(), ProgrammeItem.class);
                    // Overwrites whatever id the JSON held with the id that was requested.
                    mProgrammeItem.setProgram_id(program_id);
                    initShow();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    private void initShow() {
        // This guard is needed because onCreate calls the method before any data exists.
        if (mProgrammeItem != null) {
            getTitleBar().getTextTitle().setText(mProgrammeItem.getName());

            try {
                // The same image URL is loaded twice with different option sets: one for the icon
                // and one for the background.
                xyh_activity_programmedetails_header_image
                        .loadUrl(
                                mProgrammeItem.getImgurl(),
                                new ImageLoaderOptionsHelper(this)
                                        .getOptionsGoodsDisplay());

                xyh_activity_programmedetails_header_bg
                        .loadUrl(
                                mProgrammeItem.getImgurl(),
                                new ImageLoaderOptionsHelper(this)
                                        .getOptionsGoodsDisplayMutate());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // These are the fragment instances created in initViewPager; they receive the item
            // directly, not through the adapter.
            mProgrammeMainFragment.setProgrammeItem(mProgrammeItem);
            mProgrammeLeftFragment.setProgrammeItem(mProgrammeItem);
            mProgrammeRightFragment.setProgrammeItem(mProgrammeItem);
        }
    }

    private void initViewPager() {
        xyh_activity_programmedetails_header_viewpagerindicator = (TitlePageIndicator) findViewById(R.id.xyh_activity_programmedetails_header_viewpagerindicator);

        xyh_activity_programmedetails_viewpager = (ViewPager) findViewById(R.id.xyh_activity_programmedetails_viewpager);
        // With three pages, a limit of 2 keeps every page alive from any current page, so all
        // three fragments stay created.
        xyh_activity_programmedetails_viewpager.setOffscreenPageLimit(2);// 设置最多缓存数目

        mFragmentPagerList = new ArrayList<MelviriaFragmentPagerItem>();

        // Insertion order fixes the page indices (0 left, 1 main, 2 right), which the
        // setCurrentItem calls in onClick and showRight rely on.
        mFragmentPagerList.add(new MelviriaFragmentPagerItem(
                mProgrammeLeftFragment = new ProgrammeLeftFragment(),
                getText(R.string.xyh_programmedetails_left)));
        mFragmentPagerList.add(new MelviriaFragmentPagerItem(
                mProgrammeMainFragment = new ProgrammeMainFragment(),
                getText(R.string.xyh_programmedetails_main)));
        mFragmentPagerList.add(new MelviriaFragmentPagerItem(
                mProgrammeRightFragment = new ProgrammeRightFragment(),
                getText(R.string.xyh_programmedetails_righ)));

        mMelviriaFragmentPagerAdapter = new MelviriaFragmentPagerAdapter(this,
                getSupportFragmentManager(), mFragmentPagerList);
        xyh_activity_programmedetails_viewpager
                .setAdapter(mMelviriaFragmentPagerAdapter);
        xyh_activity_programmedetails_header_viewpagerindicator
                .setViewPager(xyh_activity_programmedetails_viewpager);
        // Opens on the main page.
        xyh_activity_programmedetails_viewpager.setCurrentItem(1);// 首页显示中间的
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlebar_right:
            // Sharing is ignored until the details have loaded.
            if (mProgrammeItem != null) {
                share(StringFormat.format(this, R.string.share_share_pragramme, mProgrammeItem
                        .getName()));
            }
            break;
        case R.id.xyh_activity_programmedetails_header_image:
            xyh_activity_programmedetails_viewpager.setCurrentItem(1);
            break;
        case R.id.xyh_activity_programmedetails_header_left:
            xyh_activity_programmedetails_viewpager.setCurrentItem(0);
            break;
        case R.id.xyh_activity_programmedetails_header_right:
            xyh_activity_programmedetails_viewpager.setCurrentItem(2);
            break;

        }
    }

    /**
     * 分享活动
     */
    private void share(String text) {
        // No share happens unless the login check returns true; the check receives this activity
        // and a fixed code.
        if (UserCommon.isLoggedForword(this, 1793)) {
            new ShareHelper().shareProgramme(this, mProgrammeItem, text);
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) stops onPostExecute from running, so the dialog is dismissed here;
        // otherwise it would stay shown over the destroyed activity.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            if (mLoadTask.mProgressDialog != null) {
                mLoadTask.mProgressDialog.dismiss();
                mLoadTask.mProgressDialog = null;
            }
            mLoadTask = null;
        }
        super.onDestroy();
    }

    /**
     * Switches the pager to the right-hand page, index 2.
     */
    public void showRight() {
        xyh_activity_programmedetails_viewpager.setCurrentItem(2);
    }
}
