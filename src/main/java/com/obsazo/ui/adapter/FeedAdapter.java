/*
 * Binds a list of FeedItem records to rows of a PinnedHeaderListView. Each row shows a cover,
 * counts, an author header, a status badge and up to three comment previews, and its taps lead to
 * comments, playback, live, share, like and follow actions. The same items drive the pinned
 * header: configurePinnedHeader fills it for a position and records that position in lastItem, so
 * getView can hide the in-row header of the matching row. Like and follow taps change the item and
 * the visible row at once, then send the request off the UI thread through a Timer task or an
 * AsyncTask, and a failed follow is reverted. loadMore fetches the next page and appends it to
 * mItemList.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.dialog.ShareDialog;
import com.obsazo.image.GlideCircleTransform;
import com.obsazo.live.ui.activity.ClassifyActivity;
import com.obsazo.live.ui.activity.CommentActivity;
import com.obsazo.live.ui.activity.StarPageActivity;
import com.obsazo.live.ui.activity.VideoPlayerActivity;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.fragment.FeedFragment;
import com.obsazo.ui.model.FeedItem;
import com.obsazo.util.Utils;
import com.obsazo.widget.PinnedHeaderListView;
import com.ixsatro.streamingplayer.PlayerLiveActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import mobi.melviria.common.util.Logggz;

/**
 * Serves as the list's adapter and also as its scroll listener once registered; the click
 * listeners set in getView capture the row position, not the shared holder field, so they act on
 * the item they were bound for.
 */
public class FeedAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
        AbsListView.OnScrollListener {

    int totalClick = 0;
    /**
     * Time in milliseconds of the most recent like tap, written by the rl_zan listener on every
     * tap that passes the login check.
     */
    long lastClick = 0;
    private LayoutInflater inflater;
    /**
     * Position last shown in the pinned header, set by configurePinnedHeader; getView hides the
     * in-row header of the row at this position. It starts at 0, so the first row's header is
     * hidden before the header is ever configured.
     */
    private int lastItem = 0;
    /**
     * Held by reference: the constructors and setItemList keep the caller's list,
     * GetFeedListCallback appends into it and follow taps write isFollow into its items, so the
     * caller's list holds all of these changes.
     */
    private ArrayList<FeedItem> mItemList = new ArrayList<>();
    private TextView mTextView;
    private Context mContext;
    /**
     * Last page requested; it starts at 1, so the first loadMore asks for page 2, and it is raised
     * before the request is sent, so a request that fails still moves it on.
     */
    private int currentPage = 1;

    /**
     * Holder of the row most recently bound; getView reassigns it on every call, so only code
     * running inside that call reads it.
     */
    ViewHolder viewHoler = null;
    /**
     * Set from the pinned header view on each configurePinnedHeader call.
     */
    private ImageView iv_star_type;
    /**
     * The follow touch listener reads this field, not a captured local, so it always acts on the
     * header view configured most recently.
     */
    private View view_attention;
    private PinnedHeaderListView mListView;
    /**
     * One Timer per adapter, created in the constructor; its single background thread runs every
     * like request in the order they were scheduled.
     */
    private Timer mTimer;
    private Activity mActivity;
    /**
     * Only the six-argument constructor sets this; when true, getView casts mActivity to
     * ClassifyActivity, so that constructor must be given such an activity.
     */
    private boolean flag;
    /**
     * Created once from the construction context and reused for every row's cover and avatar load,
     * as is circleTransform below.
     */
    private RequestManager glideRequest;
    private GlideCircleTransform circleTransform;

    /**
     * Keeps the item list by reference, so the list passed here is the one loadMore appends to;
     * flag stays false, which turns off the ClassifyActivity calls in getView.
     */
    public FeedAdapter(Context context, LayoutInflater inflater, ArrayList<FeedItem> items, PinnedHeaderListView listView,
                       Activity activity) {
        this.inflater = inflater;
        this.mItemList = items;
        mContext = context;
        this.mListView = listView;
        mTimer = new Timer();
        mActivity = activity;

        glideRequest= Glide.with(context);
        circleTransform=new GlideCircleTransform(context);
    }
    /**
     * Same as the five-argument constructor plus flag; pass true only when activity is a
     * ClassifyActivity.
     */
    public FeedAdapter(Context context, LayoutInflater inflater, ArrayList<FeedItem> items, PinnedHeaderListView listView,
                       Activity activity, boolean flag) {
        this.inflater = inflater;
        this.mItemList = items;
        mContext = context;
        this.mListView = listView;
        mTimer = new Timer();
        mActivity = activity;
        this.flag=flag;

        glideRequest= Glide.with(context);
        circleTransform=new GlideCircleTransform(context);
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller has to
     * notify; later loadMore pages go into this new list.
     */
    public void setItemList(ArrayList<FeedItem> items) {
        mItemList = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read mItemList directly by position; getItem and getItemId return null and 0 for
        // every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds one row: on first use it inflates feed_item and caches its child views in a ViewHolder
     * stored as the view's tag, then fills the fields from mItemList.get(position). Because
     * convertView may be a recycled row of another item, the click listeners are set again on
     * every call so they capture this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        View headerView = null;
        if (view == null) {
            viewHoler = new ViewHolder();
            // Inflated with a null root, so the list does not apply the layout parameters of the
            // root element of feed_item.
            view = inflater.inflate(R.layout.feed_item, null);
            viewHoler.iv_feed_pic = (RecyclingImageView) view.findViewById(R.id.iv_feed_pic);
            viewHoler.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHoler.tv_zan = (TextView) view.findViewById(R.id.tv_zan);
            viewHoler.tv_flower = (TextView) view.findViewById(R.id.tv_flower);
            viewHoler.iv_share = (ImageView) view.findViewById(R.id.iv_more_comment);
            viewHoler.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            viewHoler.ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
            // The three name and comment pairs go into fixed arrays of length 3, which caps the
            // comment preview at three entries.
            viewHoler.nameList[0] = (TextView) view.findViewById(R.id.tv_comment_name1);
            viewHoler.commentList[0] = (TextView) view.findViewById(R.id.tv_comment1);
            viewHoler.nameList[1] = (TextView) view.findViewById(R.id.tv_comment_name2);
            viewHoler.commentList[1] = (TextView) view.findViewById(R.id.tv_comment2);
            viewHoler.nameList[2] = (TextView) view.findViewById(R.id.tv_comment_name3);
            viewHoler.commentList[2] = (TextView) view.findViewById(R.id.tv_comment3);

            viewHoler.iv_user_pic = (RecyclingImageView) view.findViewById(R.id.iv_user_pic);
            viewHoler.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHoler.tv_username = (TextView) view.findViewById(R.id.tv_username);
            viewHoler.rl_zan = (RelativeLayout) view.findViewById(R.id.rl_zan);
            viewHoler.rl_flower = (RelativeLayout) view.findViewById(R.id.rl_flower);
            viewHoler.rl_comment = (RelativeLayout) view.findViewById(R.id.rl_comment);
            viewHoler.iv_attention = (ImageView) view.findViewById(R.id.iv_attention);
            viewHoler.iv_status = (ImageView) view.findViewById(R.id.iv_status);
            viewHoler.iv_star_type = (ImageView) view.findViewById(R.id.iv_star_type);
            view.setTag(viewHoler);
        } else {
            viewHoler = (ViewHolder) view.getTag();
        }


        // Loading into the same view with Glide replaces any earlier request on it, so a recycled
        // row does not end up showing the previous item's cover.
        glideRequest.load(mItemList.get(position).getUrl()).into(viewHoler.iv_feed_pic);

        viewHoler.tv_title.setText(mItemList.get(position).getTitle());

        // Written as a plain integer because updateView later parses this text back with
        // Integer.parseInt.
        viewHoler.tv_zan.setText(mItemList.get(position).getSupport_count() + "");

        // Utils.getCount formats the flower count before a fixed suffix is appended.
        viewHoler.tv_flower.setText(Utils.getCount(mItemList.get(position).getFlower_count()) + "星豆");

        viewHoler.tv_comment.setText(mItemList.get(position).getComment_count() + "评论");

        // The author avatar is drawn through the circle transform shared by all rows.
        glideRequest.load(mItemList.get(position).getHeadimage()).transform(circleTransform).into(viewHoler.iv_user_pic);

        glideRequest.load(mItemList.get(position).getHeadimage()).transform(circleTransform).into(viewHoler.iv_user_pic);


        // Star type 0 hides the verification badge; types 1 and 2 each show their own badge
        // drawable.
        if (mItemList.get(position).getStar_type() == 0) {
            viewHoler.iv_star_type.setVisibility(View.GONE);
        } else if (mItemList.get(position).getStar_type() == 1) {
            viewHoler.iv_star_type.setVisibility(View.VISIBLE);
            viewHoler.iv_star_type.setBackgroundResource(R.drawable.ico_verify_yiren_48);
        } else if (mItemList.get(position).getStar_type() == 2) {
            viewHoler.iv_star_type.setVisibility(View.VISIBLE);
            viewHoler.iv_star_type.setBackgroundResource(R.drawable.ico_verify_daren_48);
        }
        viewHoler.tv_username.setText(mItemList.get(position).getNick());

        // The time value is turned into a string before Utils.getStandardDate formats it.
        viewHoler.tv_time.setText(Utils.getStandardDate(mItemList.get(position)
                .getTime() + ""));
        // Status 0 shows the on-air badge, 1 the scheduled badge and every other value the replay
        // badge; the cover tap below branches on the same three cases.
        if (mItemList.get(position).getStatus() == 0) {
            viewHoler.iv_status.setVisibility(View.VISIBLE);
            viewHoler.iv_status.setBackgroundResource(R.drawable.ico_feed_onair);
        } else if (mItemList.get(position).getStatus() == 1) {
            viewHoler.iv_status.setVisibility(View.VISIBLE);
            viewHoler.iv_status.setBackgroundResource(R.drawable.ico_feed_time_purple);
        } else {
            viewHoler.iv_status.setVisibility(View.VISIBLE);
            viewHoler.iv_status.setBackgroundResource(R.drawable.ico_feed_replay);
        }
        // The icon's selected state mirrors isFollow, which follow taps write into the item before
        // sending the request, so a rebind keeps the new state.
        if (mItemList.get(position).getIsFollow() == 0) {// 0是没关注
            viewHoler.iv_attention.setSelected(false);
        } else {
            viewHoler.iv_attention.setSelected(true);
        }
        // The preview block shows only when the item has a comments list and a positive comment
        // count. The loop runs min(list size, 3) times: with 2 comments it makes pairs 0 and 1
        // visible and pair 2 gone, then fills names (with a colon) and texts for i = 0 and 1.
        if (mItemList.get(position).getComments() != null&&mItemList.get(position).getComment_count() > 0) {
            viewHoler.ll_comment.setVisibility(View.VISIBLE);
            for (int i = 0; i < mItemList.get(position).getComments().size() && i < viewHoler.nameList.length; i++) {
                if (mItemList.get(position).getComments().size() == 1) {
                    viewHoler.nameList[0].setVisibility(View.VISIBLE);
                    viewHoler.commentList[0].setVisibility(View.VISIBLE);
                    viewHoler.nameList[1].setVisibility(View.GONE);
                    viewHoler.commentList[1].setVisibility(View.GONE);
                    viewHoler.nameList[2].setVisibility(View.GONE);
                    viewHoler.commentList[2].setVisibility(View.GONE);
                } else if (mItemList.get(position).getComments().size() == 2) {
                    viewHoler.nameList[0].setVisibility(View.VISIBLE);
                    viewHoler.commentList[0].setVisibility(View.VISIBLE);
                    viewHoler.nameList[1].setVisibility(View.VISIBLE);
                    viewHoler.commentList[1].setVisibility(View.VISIBLE);
                    viewHoler.nameList[2].setVisibility(View.GONE);
                    viewHoler.commentList[2].setVisibility(View.GONE);
                } else if (mItemList.get(position).getComments().size() >= 3) {
                    viewHoler.nameList[0].setVisibility(View.VISIBLE);
                    viewHoler.commentList[0].setVisibility(View.VISIBLE);
                    viewHoler.nameList[1].setVisibility(View.VISIBLE);
                    viewHoler.commentList[1].setVisibility(View.VISIBLE);
                    viewHoler.nameList[2].setVisibility(View.VISIBLE);
                    viewHoler.commentList[2].setVisibility(View.VISIBLE);
                }

                viewHoler.nameList[i].setText(mItemList.get(position).getComments().get(i).getNick() + ":");
                viewHoler.nameList[i].setVisibility(View.VISIBLE);
                viewHoler.commentList[i].setText(mItemList.get(position).getComments().get(i).getComment() + "");
                viewHoler.commentList[i].setVisibility(View.VISIBLE);
            }
        } else {
            viewHoler.ll_comment.setVisibility(View.GONE);
        }
        // Opens CommentActivity with this item's id, only when UserCommon.isLoggedForword returns
        // true.
        viewHoler.rl_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logggz.d("devtag_a", "跳转到评论页面");
                if (UserCommon.isLoggedForword(mActivity, 0)) {
                    AnalysisHelper.onEvent(mActivity, FeedFragment.class, "feed_comment");
                    Intent intent = new Intent(mContext, CommentActivity.class);
                    intent.putExtra("feedid", mItemList.get(position).getId());
                    mContext.startActivity(intent);
                }

            }
        });


        // Status 0 opens the live player, directly when GlobalApplication.isFirstIn returns true
        // and otherwise only after the login check; status 1 only shows a toast; any other status
        // opens VideoPlayerActivity with the recording's URL, author, cover and title as extras.
        viewHoler.iv_feed_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemList.get(position).getStatus() == 0) {
                    // 直播中
                    if(GlobalApplication.isFirstIn())
                        starLive(position); //默认进入
                    else if (UserCommon.isLoggedForword(mActivity, 0))
                        starLive(position);
                } else if (mItemList.get(position).getStatus() == 1) {
                    // 敬请期待
                    Toast.makeText(mContext, "敬请期待", Toast.LENGTH_SHORT).show();
                } else {
                    // 已录制
                    AnalysisHelper.onEvent(mActivity, FeedAdapter.class, "feed_playback");
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    intent.putExtra("starid", mItemList.get(position).getStarid() + "");
                    intent.putExtra("url", mItemList.get(position).getLive_url());
                    intent.putExtra("username", mItemList.get(position).getNick());
                    intent.putExtra("headurl", mItemList.get(position).getHeadimage());
                    intent.putExtra("programmeid", mItemList.get(position).getId());
                    intent.putExtra("cover", mItemList.get(position).getUrl());
                    intent.putExtra("livename", mItemList.get(position).getTitle());
                    mContext.startActivity(intent);

                }
            }
        });

        // Passes the item's nick, title, cover URL and id to ShareDialog; the remaining arguments
        // are fixed values.
        viewHoler.iv_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ShareDialog().showDialog(mActivity, mItemList.get(position).getNick(),
                        mItemList.get(position).getTitle(), mItemList.get(position).getUrl(),
                        mItemList.get(position).getId(), 0, "0", null, true);
            }
        });

        // The like count goes up on screen first through updateView, then the request is queued on
        // mTimer with no delay, so the network call runs on the timer thread rather than the UI
        // thread.
        viewHoler.rl_zan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (UserCommon.isLoggedForword(mActivity, 0)) {
                    updateView(position);
                    long sinceLastClick = System.currentTimeMillis() - lastClick;
                    lastClick = System.currentTimeMillis();
                    // Every tap schedules a new SupportTask, so each tap sends its own request and
                    // raises the shown count by one.
                    mTimer.schedule(new SupportTask(mItemList.get(position).getId()), 0);

                }
            }
        });
        // The in-row author header opens StarPageActivity for this item's star, subject to the
        // login check.
        headerView = view.findViewById(R.id.feed_header);
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (UserCommon.isLoggedForword(mActivity, 0)) {
                    Intent intent = new Intent(mActivity, StarPageActivity.class);
                    intent.putExtra("starid", mItemList.get(position).getStarid() + "");
                    intent.putExtra("starname", mItemList.get(position).getNick());
                    Logggz.d("devtag_a", "传给star的id" + mItemList.get(position).getStarid());
                    mActivity.startActivity(intent);
                }
            }
        });

        // Finds this row's child view by subtracting the first visible position from position,
        // e.g. position 7 with first visible 5 is child 2. It flips the icon and the item's
        // isFollow, then sends follow (1) or unfollow (0); requestFollowTask puts the state back
        // if the request fails.
        viewHoler.iv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (UserCommon.isLoggedForword(mActivity, 0)) {
                    int visiblePosition = mListView.getFirstVisiblePosition();
                    // Only positions at or after the first visible one are handled; an earlier
                    // position has no child view in the list.
                    if (position - visiblePosition >= 0) {
                        View view = mListView.getChildAt(position - visiblePosition);
                        ViewHolder holder = (ViewHolder) view.getTag();
                        holder.iv_attention = (ImageView) view.findViewById(R.id.iv_attention);
                        if (holder.iv_attention.isSelected()) {// 已关注状态，需要取消关注
                            holder.iv_attention.setSelected(false);
                            mItemList.get(position).setIsFollow(0);
                            new requestFollowTask(mItemList.get(position).getStarid(), 0).execute();


                        } else {// 未关注状态，先选中，切换为已关注
                            holder.iv_attention.setSelected(true);
                            mItemList.get(position).setIsFollow(1);
                            new requestFollowTask(mItemList.get(position).getStarid(),1).execute();
                        }

                    }

                }

            }
        });

        // Hides the in-row header of the row whose author the pinned header shows, e.g. with
        // lastItem 4 only the row at position 4 hides its header. INVISIBLE, unlike GONE, keeps
        // the row's height unchanged.
        if (lastItem == position) {
            headerView.setVisibility(View.INVISIBLE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
        //去除顶部提示
        if(flag){
            if(mListView.getFirstVisiblePosition()!=0){
                ((ClassifyActivity)mActivity).inVisibleView();
            }else{
                ((ClassifyActivity)mActivity).visibleView();
            }

        }
        return view;
    }

    /**
     * Returns PINNED_HEADER_PUSHED_UP for every position, so PinnedHeaderListView gets the same
     * state whichever row is at the top.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        return PINNED_HEADER_PUSHED_UP;
    }

    /**
     * Fills the pinned header with the author of the item at position and records that position in
     * lastItem; positions at or past the list size are ignored. notifyDataSetChanged only
     * schedules a rebind, and by the time rows are rebound lastItem has been updated below, so the
     * newly covered row hides its header and the previous one shows its own again.
     */
    @Override
    public void configurePinnedHeader(View view, final int position) {
        if (mItemList.size() > position) {
            if (lastItem != position) {
                notifyDataSetChanged();
            }
            // Returns false, so the touch is not consumed; on ACTION_UP, after the login check, it
            // logs an analytics event and opens the star page for this position.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (UserCommon.isLoggedForword(mActivity, 0)) {
                            AnalysisHelper.onEvent(mActivity, FeedFragment.class, "feed_starpage");
                            Intent intent = new Intent(mActivity, StarPageActivity.class);
                            intent.putExtra("starid", mItemList.get(position).getStarid() + "");
                            intent.putExtra("starname", mItemList.get(position).getNick());
                            Logggz.d("devtag_a", "传给star的id" + mItemList.get(position).getStarid());
                            mActivity.startActivity(intent);
                        }
                    }
                    Logggz.d("devtag_a", "触摸了头部");
                    return false;
                }
            });
            view_attention = view.findViewById(R.id.iv_attention);
            // Returns true for every event, consuming it; on ACTION_UP, after the login check, it
            // toggles the follow state the same way the in-row icon does, then asks the list to
            // configure its header view again.
            view_attention.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (UserCommon.isLoggedForword(mActivity, 0)) {
                            if (view_attention.isSelected()) {// 已关注状态，需要取消关注

                                view_attention.setSelected(false);
                                mItemList.get(position).setIsFollow(0);
                                new requestFollowTask(mItemList.get(position).getStarid(), 0).execute();

                            } else {// 未关注状态，先选中，切换为已关注

                                view_attention.setSelected(true);
                                mItemList.get(position).setIsFollow(1);
                                new requestFollowTask(mItemList.get(position).getStarid(), 1).execute();

                            }
                            mListView.configureHeaderView(1);
                        }

                    }
                    return true;
                }
            });

            // The header avatar uses RecyclingImageView.loadUrl with ImageLoaderOptionsHelper
            // options instead of the Glide request used for row avatars.
            RecyclingImageView iv_user_pic = (RecyclingImageView) view.findViewById(R.id.iv_user_pic);
            iv_user_pic.loadUrl(mItemList.get(position).getHeadimage(), ImageLoaderOptionsHelper.getNewLivePic(0));

            iv_star_type = (ImageView) view.findViewById(R.id.iv_star_type);
            if (mItemList.get(position).getStar_type() == 0) {
                iv_star_type.setVisibility(View.GONE);
            } else if (mItemList.get(position).getStar_type() == 1) {
                iv_star_type.setVisibility(View.VISIBLE);
                iv_star_type.setBackgroundResource(R.drawable.ico_verify_yiren_48);
            } else if (mItemList.get(position).getStar_type() == 2) {
                iv_star_type.setVisibility(View.VISIBLE);
                iv_star_type.setBackgroundResource(R.drawable.ico_verify_daren_48);
            }
            if (mItemList.get(position).getIsFollow() == 0) {// 0是没关注
                view_attention.setSelected(false);
            } else {
                view_attention.setSelected(true);
            }

            TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
            tv_username.setText(mItemList.get(position).getNick());

            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_time.setText(Utils.getStandardDate(mItemList.get(position)
                    .getTime() + ""));
            // Recorded only after the header has been filled; getView reads it to decide which row
            // header to hide.
            lastItem = position;
        }
    }

    /**
     * Timer task that sends one like request for the feed id captured at tap time; it runs on
     * mTimer's thread and does nothing with the outcome.
     */
    class SupportTask extends TimerTask {

        int feedid;

        public SupportTask(int feedid) {
            this.feedid = feedid;
        }

        @Override
        public void run() {
            RequestHelper.addFeedSupport(mContext, feedid);
        }

    }

    /**
     * On each scroll callback, a PinnedHeaderListView source is asked to configure its header for
     * the first visible position; other list types are left alone.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * Adds one to the like count of a visible row without rebinding it. The child index is
     * itemIndex minus the first visible position, e.g. item 9 with first visible 6 is child 3. The
     * count is read from the row's text, not from the item, and the new value is written to both.
     */
    public void updateView(int itemIndex) {
        // 得到第一个可显示控件的位置，
        int visiblePosition = mListView.getFirstVisiblePosition();
        // 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
        if (itemIndex - visiblePosition >= 0) {
            // 得到要更新的item的view
            View view = mListView.getChildAt(itemIndex - visiblePosition);
            ViewHolder holder = (ViewHolder) view.getTag();
            // 得到TextView对象
            holder.tv_zan = (TextView) view.findViewById(R.id.tv_zan);
            // 更新TextView的显示内容
            String value = holder.tv_zan.getText().toString();

            // Expects the plain integer text that getView writes for the support count; updateView
            // itself writes the same form back.
            int num = Integer.parseInt(value);
            num++;
            mItemList.get(itemIndex).setSupport_count(num);
            holder.tv_zan.setText(num + "");
        }
    }

    /**
     * Logs an analytics event, then requests page currentPage + 1 with a fixed second argument;
     * the reply reaches GetFeedListCallback, which appends to mItemList.
     */
    public void loadMore() {
        AnalysisHelper.onEvent(mActivity, FeedFragment.class, "feed_load");
        // 加载更多的接口
        currentPage++;
        RequestHelper.getFeedList(mActivity, currentPage + "", "0", new GetFeedListCallback());
    }

    /**
     * Scroll state changes need no handling; only onScroll updates the pinned header.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Child views of one feed_item row, found once at inflation and kept as the row's tag;
     * nameList and commentList hold the three comment preview pairs.
     */
    private static class ViewHolder {
        public RecyclingImageView iv_feed_pic;
        public TextView tv_title;
        public TextView tv_zan;
        public TextView tv_flower;
        public ImageView iv_share;
        public ImageView iv_star_type;
        public TextView tv_comment;
        public TextView[] nameList = new TextView[3];
        public TextView[] commentList = new TextView[3];
        public LinearLayout ll_comment;
        public RecyclingImageView iv_user_pic;
        public TextView tv_time;
        public TextView tv_username;
        public RelativeLayout rl_zan;
        public RelativeLayout rl_flower;
        public RelativeLayout rl_comment;
        public ImageView iv_attention;
        public ImageView iv_status;
    }

    /**
     * On a successful result, parses the feeds array into FeedItem objects with the app's shared
     * Gson, appends them to mItemList and notifies the list. An unsuccessful result adds nothing,
     * and any exception, a parse error included, is only logged.
     */
    private class GetFeedListCallback extends BaseResultCallback<String> {
        @Override
        public void success(String json) {
            try {
                JsonResult result = new JsonResult(json);
                if (result.isSuccess(mActivity)) {
                    ArrayList<FeedItem> array = GlobalApplication.getGson()
                            .fromJson(result.getListJson("feeds"), new TypeToken<ArrayList<FeedItem>>() {
                            }.getType());
                    mItemList.addAll(array);
                    for (int i = 0; i < array.size(); i++) {
                        Logggz.d("devtag_a", array.get(i).getLive_url());
                    }
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                Logggz.printStackTrace(e);
            }
        }
    }

    /**
     * Opens PlayerLiveActivity with the item's star id (as a string), title, stream URL, live id,
     * feed id, nick, avatar and cover as extras; both paths of the status-0 cover tap end here.
     */
    private void starLive(int position) {
        AnalysisHelper.onEvent(mActivity, FeedAdapter.class, "feed_live");
        Intent intent = new Intent(mContext, PlayerLiveActivity.class);
        intent.putExtra("starid", mItemList.get(position).getStarid() + "");
        intent.putExtra("livename", mItemList.get(position).getTitle());
        intent.putExtra("liveurl", mItemList.get(position).getLive_url());
        intent.putExtra("liveid", mItemList.get(position).getLive_id());
        intent.putExtra("programmeid", mItemList.get(position).getId());
        intent.putExtra("starname", mItemList.get(position).getNick());
        intent.putExtra("headurl", mItemList.get(position).getHeadimage());
        intent.putExtra("cover", mItemList.get(position).getUrl());
        Logggz.e("devtag_b","starid"+mItemList.get(position).getStarid()+",feedid"+mItemList.get(position).getId());
        mContext.startActivity(intent);
    }

    /**
     * Sends one follow or unfollow request for a star off the UI thread; op is 1 to follow and 0
     * to unfollow, matching the isFollow value the tap has already written into the item.
     */
    private class requestFollowTask extends AsyncTask<Integer, Integer, String> {
        private int starid = 0;
        private int op = 0;

        public requestFollowTask(int starid, int op) {
            this.starid = starid;
            this.op = op;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Runs on a background thread and returns the raw reply; it reads the current login's
            // id from GlobalCurrentData, which the login check made before each execute precedes.
            return RequestHelper.reqFollow(mActivity, starid + "",
                    GlobalCurrentData.getLogin().id + "", op);
        }

        /**
         * Runs on the UI thread. A failed request shows a toast, and either failure puts the
         * follow state set before the request back.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Logggz.d("devtag_a", "请求关注:" + result);
            try {
                JsonResult mJsonResult = new JsonResult(result);
                // Nothing is done on success: the state set at tap time is already what the server
                // now holds.
                if (mJsonResult.isSuccess(mActivity)) {
                } else {
                    Toast.makeText(mActivity, "关注失败", Toast.LENGTH_SHORT).show();
                    revertFollow();
                }
            } catch (Exception e) {
                Logggz.printStackTrace(e);
                revertFollow();
            }
        }

        /**
         * Undoes the tap for every item of this star, not only the tapped one, by setting isFollow
         * to 1 - op, e.g. a failed follow (op 1) sets 0. It then rebinds the rows and reconfigures
         * the pinned header so both icons match the items.
         */
        private void revertFollow() {
            for (FeedItem item : mItemList) {
                if (item.getStarid() == starid) {
                    item.setIsFollow(1 - op);
                }
            }
            notifyDataSetChanged();
            mListView.configureHeaderView(1);
        }
    }

}
