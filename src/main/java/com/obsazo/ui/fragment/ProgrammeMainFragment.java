/*
 * Shows a programme's introduction page: the preview time and charge bar, the synopsis, the tidbit
 * video and images, a ranking list, comments and related goods. onCreateView inflates the layout
 * and initView binds every view and hides most sections. setProgrammeItem stores a ProgrammeItem
 * and calls initShow, which shows each section only when the item has data for it and builds that
 * section's adapter; onResume runs initShow again once an item is stored. A touch listener on the
 * ScrollView tracks the scroll offset and tells the hosting ProgrammeDetailsActivity when to
 * collapse or restore its header. onClick sends the charge bar, play button and comment links to
 * other screens. setProgrammeItem relies on initView having run first, because initShow reads the
 * bound view fields.
 */
package com.obsazo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.ui.activity.LiveStaminaActivity;
import com.obsazo.live.ui.adapter.RankingAdapter;
import com.obsazo.ui.activity.ProgrammeDetailsActivity;
import com.obsazo.ui.adapter.CommentAdapter;
import com.obsazo.ui.adapter.DisplayHorizontalListViewAdapter;
import com.obsazo.ui.adapter.GoodsThinAdapter;
import com.obsazo.ui.model.DisplayItem;
import com.obsazo.ui.model.GoodsThinItem;
import com.obsazo.ui.model.ProgrammeItem;

import java.util.List;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logger;
import mobi.melviria.common.util.StringUtil;
import mobi.melviria.common.widget.HorizontalListView;
import mobi.melviria.common.widget.ScrollListUtility;

/**
 * 
 * 节目介绍
 * 
 */
public class ProgrammeMainFragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshScrollView      xyh_fragment_programmedetails_main_pulltorefreshscrollview;

    private LinearLayout                 xyh_fragment_programmedetails_main_playpre;                                    // 预告
    private TextView                     xyh_fragment_programmedetails_main_playpretime;                                // 预告时间
    private LinearLayout                 xyh_fragment_programmedetails_main_playprecharge;                              // 充值条
    private TextView                     xyh_fragment_programmedetails_main_charge_details;                               // 充值条说明

    private LinearLayout                 xyh_fragment_programmedetails_main_synopsis;                                   // 简介
    private TextView                     xyh_fragment_programmedetails_main_synopsis_details;                               // 简介内容
    private LinearLayout                 xyh_fragment_programmedetails_main_tidbit;                                     // 花絮

    private RelativeLayout               xyh_fragment_programmedetails_main_tidbit_video;                               // 花絮视频
    private RecyclingImageView           xyh_fragment_programmedetails_main_tidbit_videoimage;                          // 花絮视频封面
    private Button                       xyh_fragment_programmedetails_main_tidbit_videoplay;                           // 播放按钮
    private HorizontalListView           xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview;             // 花絮图片列表
    private DisplayHorizontalListViewAdapter mDisplayAdapter;

    private LinearLayout                 xyh_fragment_programmedetails_main_ranking;                                    // 排行榜_用于显示和不显示

    private ProgressBar                  live_activity_livetest_progressbar;
    private RelativeLayout               live_activity_livetest_title;
    private FrameLayout                  live_layout_ranking_colorful;
    private RelativeLayout               live_layout_ranking_layout;
    private ListView                     live_layout_ranking_list;

    private TextView                     xyh_fragment_programmedetails_main_ranking_prize;                                  // 当前节目奖品，解释文字
    private RankingAdapter               mRankingAdapter;

    private LinearLayout                 xyh_fragment_programmedetails_main_comments;                               // 评论
    private ListView                     xyh_fragment_programmedetails_main_comments_listview;                           // 评论列表
    private CommentAdapter               mCommentAdapter;
    private Button                    xyh_fragment_programmedetails_main_comments_comment;                               // 评论
    private TextView                     xyh_fragment_programmedetails_main_comments_more;                               // 更多评论

    private LinearLayout                 xyh_fragment_programmedetails_main_relatedgoods;

    private GridView                     xyh_fragment_programmedetails_main_relatedgoods_grid;
    private GoodsThinAdapter             mGoodsThinAdapter;

    private VideoView                    mTidbitVideoView;
    private ProgrammeItem                mProgrammeItem;
    private ScrollView                   xyh_fragment_programmedetails_main_scroll;
    /**
     * Scroll offset seen at the previous touch event. The listener compares it with
     * mCurrentScrollY to tell whether the content moved upward, and overwrites it after every
     * event.
     */
    private int                          mPreviousScrollY           = 0;
    private int                          mCurrentScrollY;
    /**
     * True once onScrollUp has been sent to the activity. It turns false only after the content
     * returns to offset 0 and onScrollDown is sent, so the two callbacks alternate and never
     * repeat in a row.
     */
    private boolean                      mIsHeaderUp                = false;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or right after a header callback fires. This
     * limits each finger gesture to at most one onScrollUp or onScrollDown call.
     */
    private boolean                      mOnTouchEventEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts as null, so the method returns whatever the fallback produces if inflation or
        // binding fails.
        View convertView = null;
        try {
            // Inflated with a null parent, so the layout's root params are not resolved against
            // the container.
            convertView = inflater.inflate(R.layout.xyh_fragment_programmedetails_main, null);
            initView(convertView);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any failure in inflation or initView falls back to the base fragment's view. The
            // view fields may then stay null, and a later initShow would throw.
            convertView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return convertView;
    }

    /**
     * 设置节目对象
     * 
     * @param itemProgramme
     */
    public void setProgrammeItem(ProgrammeItem itemProgramme) {
        // The item is stored before initShow runs, so onResume can redraw it even when this first
        // attempt throws. Calling this before onCreateView leaves the view fields null; the
        // resulting exception is caught and printed, and the item is drawn on the next onResume.
        try {
            mProgrammeItem = itemProgramme;
            initShow();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter on every call. Each source item is tagged TYPE_PHOTO and added to the
     * adapter's own list, so the source objects themselves change. initShow calls this only when
     * the tidbit image list is non-null and non-empty.
     */
    private void initTidbitImageList() {
        mDisplayAdapter = new DisplayHorizontalListViewAdapter(getActivity(),
                R.layout.xyh_listitem__display_item);
        List<DisplayItem> lstDisplayItemSrc = mProgrammeItem.getTidbits_image();
        List<DisplayItem> lstDisplayItemDst = mDisplayAdapter.getItemList();
        // Clears the adapter's list before copying, so no items remain from whatever it held at
        // construction.
        lstDisplayItemDst.clear();
        for (int i = 0; i < lstDisplayItemSrc.size(); i++) {
            DisplayItem displayItem = lstDisplayItemSrc.get(i);
            displayItem.setDisplayTypeId(DisplayItem.TYPE_PHOTO);
            lstDisplayItemDst.add(displayItem);
        }
        xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview.setAdapter(mDisplayAdapter);
    }

    /**
     * Builds a new comment adapter from the programme's comments. initShow calls this only when
     * that list is non-empty.
     */
    private void initComments() {
        mCommentAdapter = new CommentAdapter(getActivity(), R.layout.xyh_listitem__comment_item);
        mCommentAdapter.setItemList(mProgrammeItem.getComment());
        xyh_fragment_programmedetails_main_comments_listview.setAdapter(mCommentAdapter);
        // The ListView sits inside the outer ScrollView, so its height is set from its rows after
        // the adapter is attached.
        ScrollListUtility.setListViewHeightBasedOnChildren(xyh_fragment_programmedetails_main_comments_listview);
    }

    @SuppressLint("NewApi")
    private void initGoods() {
        // Receives the fragment itself rather than the activity, unlike the other adapters here.
        mGoodsThinAdapter = new GoodsThinAdapter(this, R.layout.xyh_listitem_goodsthin);
        List<GoodsThinItem> lstGoodsItemSrc = mProgrammeItem.getProgrammegoods();
        List<GoodsThinItem> lstGoodsItemDst = mGoodsThinAdapter.getItemList();
        lstGoodsItemDst.clear();
        // Copies the goods one by one into the adapter's list, after the clear above has emptied
        // it.
        for (int i = 0; i < lstGoodsItemSrc.size(); i++) {
            lstGoodsItemDst.add(lstGoodsItemSrc.get(i));
        }
        xyh_fragment_programmedetails_main_relatedgoods_grid.setAdapter(mGoodsThinAdapter);
        // Sizes the grid after its adapter is set, so the grid can sit inside the ScrollView.
        ScrollListUtility.setGridViewHeightBasedOnChildren(xyh_fragment_programmedetails_main_relatedgoods_grid, 2);
    }

    /**
     * The adapter is attached to the list before its items are set. The height is computed last,
     * once the rows exist. initShow calls this only when the rank list is non-empty.
     */
    private void initRanking() {
        mRankingAdapter = new RankingAdapter(getActivity(), R.layout.live_listitem_ranking);
        live_layout_ranking_list.setAdapter(mRankingAdapter);
        mRankingAdapter.setItemList(mProgrammeItem.getRank());
        ScrollListUtility.setListViewHeightBasedOnChildren(live_layout_ranking_list);
    }

    @SuppressLint("NewApi")
    private void initView(View v) {
        xyh_fragment_programmedetails_main_scroll = (ScrollView) v.findViewById(R.id.xyh_fragment_programmedetails_main_scroll);
        xyh_fragment_programmedetails_main_scroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Read on every touch event, including DOWN and UP, so mPreviousScrollY always
                // holds the offset from the event just before.
                mCurrentScrollY = xyh_fragment_programmedetails_main_scroll.getScrollY();
                Logger.d(ProgrammeMainFragment.class.getSimpleName(), "mPreviousScrollY:" + mPreviousScrollY
                        + ",mCurrentScrollY:" + mCurrentScrollY);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mOnTouchEventEnabled = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        mOnTouchEventEnabled = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: a finger goes down at offset 0 and drags until the offset
                        // reaches 40. Because 40 > 0 and 0 < 40, the header goes up and onScrollUp
                        // is called, and no further callback fires until the next DOWN. A later
                        // gesture that brings the offset back to exactly 0 calls onScrollDown.
                        if (mOnTouchEventEnabled) {
                            if (!mIsHeaderUp) {
                                // Requiring an offset above 0 keeps a downward pull at the top,
                                // where the offset stays 0, from collapsing the header.
                                if (mCurrentScrollY > 0 && mPreviousScrollY < mCurrentScrollY) {
                                    mIsHeaderUp = true;
                                    mOnTouchEventEnabled = false;
                                    ((ProgrammeDetailsActivity) getActivity()).onScrollUp();
                                }
                            } else {
                                if (mCurrentScrollY == 0) {
                                    mIsHeaderUp = false;
                                    mOnTouchEventEnabled = false;
                                    ((ProgrammeDetailsActivity) getActivity()).onScrollDown();
                                }
                            }
                        }
                        break;
                }
                mPreviousScrollY = mCurrentScrollY;
                // Returning false lets the ScrollView keep handling the touch, so scrolling works
                // as usual while the listener only watches.
                return false;
            }
        });

        xyh_fragment_programmedetails_main_playpre = (LinearLayout) v.findViewById(R.id.xyh_fragment_programmedetails_main_playpre);
        // The preview row, its time, the charge bar, the synopsis, the tidbits and the goods all
        // start hidden. initShow reveals only the ones the item has data for.
        xyh_fragment_programmedetails_main_playpre.setVisibility(View.GONE);
        xyh_fragment_programmedetails_main_playpretime = (TextView) v.findViewById(R.id.xyh_fragment_programmedetails_main_playpretime);
        xyh_fragment_programmedetails_main_playpretime.setVisibility(View.GONE);

        xyh_fragment_programmedetails_main_playprecharge = (LinearLayout) v.findViewById(R.id.xyh_fragment_programmedetails_main_playprecharge);
        xyh_fragment_programmedetails_main_playprecharge.setOnClickListener(this);
        xyh_fragment_programmedetails_main_playprecharge.setVisibility(View.GONE);
        xyh_fragment_programmedetails_main_charge_details = (TextView) v.findViewById(R.id.xyh_fragment_programmedetails_main_charge_details);

        xyh_fragment_programmedetails_main_synopsis = (LinearLayout) v.findViewById(R.id.xyh_fragment_programmedetails_main_synopsis);
        xyh_fragment_programmedetails_main_synopsis.setVisibility(View.GONE);
        xyh_fragment_programmedetails_main_synopsis_details = (TextView) v.findViewById(R.id.xyh_fragment_programmedetails_main_synopsis_details);

        xyh_fragment_programmedetails_main_tidbit = (LinearLayout) v.findViewById(R.id.xyh_fragment_programmedetails_main_tidbit);
        xyh_fragment_programmedetails_main_tidbit.setVisibility(View.GONE);
        xyh_fragment_programmedetails_main_tidbit_video = (RelativeLayout) v.findViewById(R.id.xyh_fragment_programmedetails_main_tidbit_video);
        xyh_fragment_programmedetails_main_tidbit_video.setVisibility(View.GONE);
        xyh_fragment_programmedetails_main_tidbit_videoimage = (RecyclingImageView) v.findViewById(R.id.xyh_fragment_programmedetails_main_tidbit_videoimage);
        xyh_fragment_programmedetails_main_tidbit_videoplay = (Button) v.findViewById(R.id.xyh_fragment_programmedetails_main_tidbit_videoplay);
        xyh_fragment_programmedetails_main_tidbit_videoplay.setOnClickListener(this);
        xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview = (HorizontalListView) v.findViewById(R.id.xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview);
        xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview.setVisibility(View.GONE);

        xyh_fragment_programmedetails_main_ranking = (LinearLayout) v.findViewById(R.id.xyh_fragment_programmedetails_main_ranking);
        live_activity_livetest_progressbar = (ProgressBar) v.findViewById(R.id.live_activity_livetest_progressbar);
        // The ranking part reuses another screen's layout. Its progress bar, prize text, colourful
        // frame and title are hidden and its background made transparent, so mainly the list
        // shows. The ranking container itself is left for initShow to decide.
        live_activity_livetest_progressbar.setVisibility(ProgressBar.GONE);
        xyh_fragment_programmedetails_main_ranking_prize = (TextView) v.findViewById(R.id.xyh_fragment_programmedetails_main_ranking_prize);
        xyh_fragment_programmedetails_main_ranking_prize.setVisibility(ProgressBar.GONE);
        live_layout_ranking_layout = (RelativeLayout) v.findViewById(R.id.live_layout_ranking_layout);
        live_layout_ranking_layout.setBackgroundResource(android.R.color.transparent);
        live_layout_ranking_colorful = (FrameLayout) v.findViewById(R.id.live_layout_ranking_colorful);
        live_layout_ranking_colorful.setVisibility(FrameLayout.GONE);
        live_activity_livetest_title = (RelativeLayout) v.findViewById(R.id.live_activity_livetest_title);
        live_activity_livetest_title.setVisibility(RelativeLayout.GONE);
        live_layout_ranking_list = (ListView) v.findViewById(R.id.live_layout_ranking_list);

        xyh_fragment_programmedetails_main_comments = (LinearLayout) v.findViewById(R.id.xyh_fragment_programmedetails_main_comments);
        xyh_fragment_programmedetails_main_comments_listview = (ListView) v.findViewById(R.id.xyh_fragment_programmedetails_main_comments_listview);
        // The comment list starts hidden, while the comment button and the more link keep their
        // layout visibility until initShow sets them.
        xyh_fragment_programmedetails_main_comments_listview.setVisibility(View.GONE);
        xyh_fragment_programmedetails_main_comments_comment = (Button) v.findViewById(R.id.xyh_fragment_programmedetails_main_comments_comment);
        xyh_fragment_programmedetails_main_comments_comment.setOnClickListener(this);
        xyh_fragment_programmedetails_main_comments_more = (TextView) v.findViewById(R.id.xyh_fragment_programmedetails_main_comments_more);
        xyh_fragment_programmedetails_main_comments_more.setOnClickListener(this);

        xyh_fragment_programmedetails_main_relatedgoods = (LinearLayout) v.findViewById(R.id.xyh_fragment_programmedetails_main_relatedgoods);
        xyh_fragment_programmedetails_main_relatedgoods.setVisibility(View.GONE);
        xyh_fragment_programmedetails_main_relatedgoods_grid = (GridView) v.findViewById(R.id.xyh_fragment_programmedetails_main_relatedgoods_grid);
    }

    private void initShow() {
        // Blank means null or whitespace only. Either case hides the time instead of showing an
        // empty label.
        if (!StringUtil.isNullOrWhiteSpace(mProgrammeItem.getStarttime())) {
            xyh_fragment_programmedetails_main_playpretime.setVisibility(View.VISIBLE);
            xyh_fragment_programmedetails_main_playpretime.setText(mProgrammeItem.getStarttime());
        }
        else {
            xyh_fragment_programmedetails_main_playpretime.setVisibility(View.GONE);
        }

        if (!StringUtil.isNullOrWhiteSpace(mProgrammeItem.getStamina_per())) {
            xyh_fragment_programmedetails_main_playprecharge.setVisibility(View.VISIBLE);
            // The charge bar is shown, and its text set, only when the stamina value is non-blank.
            xyh_fragment_programmedetails_main_charge_details.setText(mProgrammeItem.getStamina_per());
        }
        else {
            xyh_fragment_programmedetails_main_playprecharge.setVisibility(View.GONE);
        }
        // The outer preview row depends on its two children, so it must be decided after both of
        // them. It stays visible if either the time or the charge bar is shown.
        if (xyh_fragment_programmedetails_main_playpretime.getVisibility() == View.VISIBLE
                || xyh_fragment_programmedetails_main_playprecharge.getVisibility() == View.VISIBLE) {
            xyh_fragment_programmedetails_main_playpre.setVisibility(View.VISIBLE);
        }
        else {
            xyh_fragment_programmedetails_main_playpre.setVisibility(View.GONE);
        }

        // This section has no else branch. A blank description leaves it hidden as initView set
        // it, but once shown it is not hidden again here.
        if (!StringUtil.isNullOrWhiteSpace(mProgrammeItem.getDetails())) {
            xyh_fragment_programmedetails_main_synopsis.setVisibility(View.VISIBLE);
            xyh_fragment_programmedetails_main_synopsis_details.setText(mProgrammeItem.getDetails());
        }

        // A non-null tidbit video shows the video block even if the cover fails to load. Any
        // exception while loading or sizing is caught, so the later sections still run.
        if (mProgrammeItem.getTidbits_video() != null) {
            xyh_fragment_programmedetails_main_tidbit_video.setVisibility(View.VISIBLE);
            xyh_fragment_programmedetails_main_tidbit_videoimage.setVisibility(View.VISIBLE);
            xyh_fragment_programmedetails_main_tidbit_videoplay.setVisibility(View.VISIBLE);
            try {
                xyh_fragment_programmedetails_main_tidbit_videoimage.loadUrl(mProgrammeItem.getTidbits_video()
                        .getIlustri(), new ImageLoaderOptionsHelper(getActivity()).getOptionsGoodsDisplay());
                // Cover spans the screen width minus margins, at a 4:3 ratio
                DisplayHelper displayHelper = new DisplayHelper(getActivity());
                int margin = getResources().getDimensionPixelSize(
                        R.dimen.livend_activity_adapter_margin_y);
                // Example: a screen 1080 pixels wide with a margin of 24 gives (1080 − 48) / 1 =
                // 1032 for the width and 1032 × 3 / 4 = 774 for the height, using integer
                // division.
                int mMainIconW = (displayHelper.getWidthPixels() - margin * 2) / 1;
                int mMainIconH = mMainIconW * 3 / 4;
                ViewGroup.LayoutParams layoutParams = xyh_fragment_programmedetails_main_tidbit_videoimage.getLayoutParams();
                layoutParams.width = mMainIconW;
                layoutParams.height = mMainIconH;
                xyh_fragment_programmedetails_main_tidbit_videoimage.setLayoutParams(layoutParams);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            xyh_fragment_programmedetails_main_tidbit_video.setVisibility(View.GONE);
        }
        // The image strip is shown only for a non-null, non-empty list, which also keeps
        // initTidbitImageList from reading a null list.
        if (mProgrammeItem.getTidbits_image() != null && !mProgrammeItem.getTidbits_image().isEmpty()) {
            xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview.setVisibility(View.VISIBLE);
            initTidbitImageList();
        }
        else {
            xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview.setVisibility(View.GONE);
        }
        // Checked after both children are set, so the tidbit block hides only when neither the
        // video nor the image strip is visible.
        if (xyh_fragment_programmedetails_main_tidbit_video.getVisibility() == View.VISIBLE
                || xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview.getVisibility() == View.VISIBLE) {
            xyh_fragment_programmedetails_main_tidbit.setVisibility(View.VISIBLE);
        }
        else {
            xyh_fragment_programmedetails_main_tidbit.setVisibility(View.GONE);
        }

        if (mProgrammeItem.getRank() != null && !mProgrammeItem.getRank().isEmpty()) {
            xyh_fragment_programmedetails_main_ranking.setVisibility(View.VISIBLE);
            xyh_fragment_programmedetails_main_ranking_prize.setVisibility(View.VISIBLE);
            // The empty-string concatenation turns any value from getPrize into text, including a
            // null, which becomes the text "null".
            xyh_fragment_programmedetails_main_ranking_prize.setText("" + mProgrammeItem.getPrize());
            initRanking();
        }
        else {
            xyh_fragment_programmedetails_main_ranking.setVisibility(View.GONE);
        }

        // The comments block is always shown. It holds either the list with a "more" link when
        // comments exist, or only the comment button when none do.
        xyh_fragment_programmedetails_main_comments.setVisibility(View.VISIBLE);
        // A non-empty list hides the comment button and builds the list. Otherwise the button is
        // the only entry point, and both of them open the same right panel.
        if (mProgrammeItem.getComment() != null && !mProgrammeItem.getComment().isEmpty()) {
            xyh_fragment_programmedetails_main_comments_comment.setVisibility(View.GONE);
            xyh_fragment_programmedetails_main_comments_more.setVisibility(View.VISIBLE);
            xyh_fragment_programmedetails_main_comments_listview.setVisibility(View.VISIBLE);
            initComments();
        }
        else {
            xyh_fragment_programmedetails_main_comments_comment.setVisibility(View.VISIBLE);
            xyh_fragment_programmedetails_main_comments_more.setVisibility(View.GONE);
            xyh_fragment_programmedetails_main_comments_listview.setVisibility(View.GONE);
        }

        // The goods grid is built only when there is at least one item. The whole section stays
        // hidden otherwise.
        if (mProgrammeItem.getProgrammegoods() != null && !mProgrammeItem.getProgrammegoods().isEmpty()) {
            xyh_fragment_programmedetails_main_relatedgoods.setVisibility(View.VISIBLE);
            initGoods();
        }
        else {
            xyh_fragment_programmedetails_main_relatedgoods.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by their resource id. Only the charge bar, the play button, the
        // comment button and the more link are given this listener.
        switch (v.getId()) {
            case R.id.xyh_fragment_programmedetails_main_playprecharge:
                GlobalCurrentData.getLogin();
                // The stamina screen opens only when the login check passes with request code 0.
                // The live id and programme id travel as extras under the keys "liveid" and
                // "programmeid".
                if (UserCommon.isLoggedForword(this, 0)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LiveStaminaActivity.class);
                    intent.putExtra("liveid", mProgrammeItem.getLiveid());
                    intent.putExtra("programmeid", mProgrammeItem.getProgram_id());
                    startActivity(intent);
                }
                break;
            case R.id.xyh_fragment_programmedetails_main_tidbit_videoplay:
                // The play button is shown only when the tidbit video is non-null, so
                // getTidbits_video is expected to be set when this click arrives.
                IntentCommon.starVideoPlayProActivity(getActivity(), mProgrammeItem.getTidbits_video()
                        .getContent());
                break;
            case R.id.xyh_fragment_programmedetails_main_comments_comment:
            case R.id.xyh_fragment_programmedetails_main_comments_more:
                ((ProgrammeDetailsActivity) getActivity()).showRight();
                break;
            default:
                // Any other view with this listener only triggers a debug toast naming that view.
                ToastShow.showDebug(getActivity(), v + "onclick");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every section when the fragment comes back to the foreground. Before
        // setProgrammeItem has stored an item, nothing is drawn.
        if (mProgrammeItem != null) {
            initShow();
        }
    }
}
