/*
 * Runs a paged content search and shows the results in a pull-to-refresh, load-more list whose
 * rows open a live room, a streaming player or a playback screen. searchContent, onRefresh and
 * onLoadMore each set mCurpage and start a fresh SearchContentTask. That task fetches the page in
 * the background and, back on the main thread, merges the parsed items into the shared
 * mContentList that the inner adapter reads. Only the most recently started task may apply its
 * result, and the server's paging numbers then overwrite mCurpage, mTotalPage and mTotalItems.
 * After each successful page the item total goes to an optional listener.
 */
package com.obsazo.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.image.GlideCircleTransform;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.activity.VideoPlayerActivity;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.HomePageItem;
import com.obsazo.waterfall.XListView;
import com.obsazo.widget.RefreshLayout;
import com.ixsatro.streamingplayer.PlayerLiveActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.Logggz;

/**
 * Acts as its own XListView listener, so pull gestures call onRefresh and onLoadMore on this
 * fragment directly.
 */
public class SearchContentFragment extends Fragment implements XListView.IXListViewListener {
    private View view;

    private XListView mListView;
    private ContentPageAdapter mContentPageAdapter;
    /**
     * Single backing list shared by the adapter and the search task; it is created in initData, so
     * a search must only start after onCreateView has run.
     */
    private List<HomePageItem> mContentList;
    /**
     * Page to request next, counted from 1; reset to 1 by a new search or refresh, raised by
     * load-more, then replaced by the server's curpage on success.
     */
    private int mCurpage;
    /**
     * Page count reported by the server; it stays 0 until the first successful response, so a
     * load-more before that only stops the footer.
     */
    private int mTotalPage;
    private String mSearch;
    private TextView tv_content_hint;
    private int mTotalItems;
    /**
     * Most recently started task; older tasks compare themselves with it and drop their results.
     */
    private SearchContentTask mSearchTask;
    /**
     * Optional receiver of the total result count; it may stay null.
     */
    private ContentTotalItemsListener mTotalItemsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_content, null);
        initView();
        initData();
        return view;
    }


    private void initView() {
        tv_content_hint = (TextView) view.findViewById(R.id.tv_content_hint);
        mListView = (XListView) view.findViewById(R.id.xlv_search_content);
        // Footer loading is enabled from the start; onLoadMore decides whether another page
        // exists.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
    }

    public void initData() {
        mContentList = new ArrayList<>();

    }

    /**
     * Old items are not cleared here; the task clears them when page 1 arrives, so the previous
     * results stay visible until then.
     */
    public void searchContent(String search) {
        mSearch = search;
        mCurpage = 1;
        mSearchTask = new SearchContentTask();
        mSearchTask.execute();
    }

    @Override
    public void onRefresh() {
        mCurpage = 1;
        // Dropping the adapter makes the next successful response build a new one and set it on
        // the list; the current search text is reused.
        mContentPageAdapter = null;
        mSearchTask = new SearchContentTask();
        mSearchTask.execute();
    }

    @Override
    public void onLoadMore() {
        // Example: after page 2 of 5 has loaded, mCurpage is 2, so this asks for page 3; at page 5
        // of 5 only the footer is stopped.
        if (mCurpage < mTotalPage) {
            mCurpage++;
            mSearchTask = new SearchContentTask();
            mSearchTask.execute();
        } else {
            mListView.stopLoadMore();
        }
    }


    /**
     * Reads the fragment's mContentList directly instead of keeping a copy, so any change to that
     * list needs notifyDataSetChanged before the next layout.
     */
    class ContentPageAdapter extends BaseAdapter {
        private RefreshLayout mLayout;
        private int currentPage = 1;
        private Activity mActivity;
        private RequestManager glideRequest;
        private GlideCircleTransform circleTransform;

        public ContentPageAdapter(Activity context) {
            mActivity = context;
            // One Glide request manager bound to the activity serves every row.
            glideRequest = Glide.with(context);
            circleTransform = new GlideCircleTransform(context);
        }

        @Override
        public int getCount() {
            return mContentList == null ? 0 : mContentList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
            // when no old row is offered.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mActivity.getLayoutInflater().inflate(R.layout.search_content_item, null);
                viewHolder.iv_head = (RecyclingImageView) convertView.findViewById(R.id.iv_head_pic);
                viewHolder.iv_item_pic = (RecyclingImageView) convertView.findViewById(R.id.iv_item_pic);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_username);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Images load on every bind, recycled rows included, so Glide replaces whatever the
            // previous item showed.
            glideRequest.load(mContentList.get(position).getCover()).into(viewHolder.iv_item_pic);
            glideRequest.load(mContentList.get(position).getHeadImage()).transform(circleTransform).into(viewHolder.iv_head);
            viewHolder.tv_name.setText(mContentList.get(position).getName());
            viewHolder.tv_title.setText(mContentList.get(position).getTitle());
            // Status 0 marks an item on air, 1 an announced item and any other value a replay; the
            // click handler below uses the same split.
            if (mContentList.get(position).getStatus() == 0) {
                viewHolder.iv_type.setBackgroundResource(R.drawable.ico_hotlist_onair_small);
            } else if (mContentList.get(position).getStatus() == 1) {
                viewHolder.iv_type.setBackgroundResource(R.drawable.ico_hotlist_notice_small);
            } else {
                viewHolder.iv_type.setBackgroundResource(R.drawable.ico_hotlist_replay_small);
            }

            // A new listener is set on each bind so it holds this row's position; the item is read
            // from the list again when the click happens.
            viewHolder.iv_item_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks act only when UserCommon.isLoggedForword returns true.
                    if (UserCommon.isLoggedForword(mActivity, 0)) {
                        if (mContentList.get(position).getStatus() == 0) {
                            // Live type 0 opens the in-app live room, which gets its live id and
                            // programme data from the static state set just before; any other live
                            // type opens the streaming player with everything passed as intent
                            // extras.
                            if (mContentList.get(position).getLive_type() == 0) {
                                LiveInfo liveinfo = new LiveInfo();
                                liveinfo.setId(mContentList.get(position).getLive_id());
                                LiveCurrentData.setLiveInfo(liveinfo);
                                WsReqBase.setCurrentLiveId(liveinfo.getId());
                                GlobalCurrentData.setProgrammeId(mContentList.get(position).getProgram_id());
                                GlobalCurrentData.setProgrammeImg(mContentList.get(position).getCover());
                                // Started for a result with request code 0.
                                IntentCommon.startForResult(mActivity, LiveActivity.class, 0);
                            }else{
                                AnalysisHelper.onEvent(getActivity(), SearchContentFragment.class,"search_live");
                                Intent i = new Intent(mActivity, PlayerLiveActivity.class);
                                i.putExtra("isLive", true);
                                i.putExtra("liveurl", mContentList.get(position).getLive_url());
                                // The star id is turned into a String before being put, so the
                                // receiver reads it as a string extra.
                                i.putExtra("starid", mContentList.get(position).getStarid()+"");
                                i.putExtra("livename", mContentList.get(position).getTitle());
                                i.putExtra("liveid", mContentList.get(position).getLive_id());
                                i.putExtra("programmeid", mContentList.get(position).getProgram_id());
                                i.putExtra("starname", mContentList.get(position).getName());
                                i.putExtra("headurl", mContentList.get(position).getHeadImage());
                                i.putExtra("cover", mContentList.get(position).getCover());
                                mActivity.startActivity(i);
                            }
                        } else if (mContentList.get(position).getStatus() == 1) {
                            // Announced items do not open; only a short toast is shown.
                            Toast.makeText(mActivity, "敬请期待", Toast.LENGTH_SHORT).show();
                        } else {
                            // Replays go to the video player, with the item's live url passed as
                            // its url extra.
                            AnalysisHelper.onEvent(getActivity(), SearchContentFragment.class,"search_playback");
                            Intent i = new Intent(mActivity, VideoPlayerActivity.class);
                            i.putExtra("starid", mContentList.get(position).getStarid()+"");
                            i.putExtra("url", mContentList.get(position).getLive_url());
                            i.putExtra("username", mContentList.get(position).getName());
                            i.putExtra("headurl", mContentList.get(position).getHeadImage());
                            i.putExtra("programmeid", mContentList.get(position).getProgram_id());
                            i.putExtra("cover", mContentList.get(position).getCover());
                            i.putExtra("livename", mContentList.get(position).getTitle());
                            mActivity.startActivity(i);
                        }
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            RecyclingImageView iv_head;
            RecyclingImageView iv_item_pic;
            TextView tv_name;
            TextView tv_title;
            ImageView iv_type;
        }
    }


    /**
     * Each instance is executed once; every caller creates a new task rather than running an old
     * one again.
     */
    private class SearchContentTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Page this task asked for, kept so that a failed load-more can move mCurpage back.
         */
        private int mRequestedPage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Integer... params) {
            // Copies mCurpage when the background work starts; the request sends it as a decimal
            // string.
            mRequestedPage = mCurpage;
            return RequestHelper.getSearchContent(getActivity(), mSearch, mRequestedPage+"");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Logggz.e("devlog", "SearchContentTask+++++++++++++++++++++++++++++++++" + result);
            // A task replaced by a newer search, refresh or load-more returns here, leaving the
            // list unchanged and the pull indicators running.
            if (this != mSearchTask) {
                return;
            }
            boolean loaded = false;
            try {
                JsonResult jsonResult = new JsonResult(result);
                if(jsonResult.isSuccess(getActivity())) {
                    // mCurpage is 1 for a new search or refresh, so the list scrolls to the top
                    // and old items are cleared first; later pages append.
                    if (mCurpage==1&&mContentList!=null){
                        mListView.setSelection(0);
                        mListView.smoothScrollToPosition(0);
                        mContentList.clear();
                    }
                    // Items come from the items array through the shared Gson; a parse failure is
                    // caught below and counts as not loaded.
                    List<HomePageItem> itemList = GlobalApplication.getGson().fromJson(
                            jsonResult.getListJson("items"), new TypeToken<ArrayList<HomePageItem>>() {
                            }.getType());
                    // Server paging values replace the local ones, so the server decides which
                    // page comes next.
                    mCurpage = jsonResult.getIntListJson("curpage");
                    mTotalPage = jsonResult.getIntListJson("totalPage");
                    mTotalItems= jsonResult.getIntListJson("totalItems");
                    // An empty page shows the hint text in place of the list.
                    if (itemList.size()==0){
                        tv_content_hint.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }else {
                        tv_content_hint.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                       mContentList.addAll(itemList);
                       if (mTotalItemsListener != null) {
                          mTotalItemsListener.setTotalItems(mTotalItems);
                       }

                    // The adapter is built on the first successful response, and again after
                    // onRefresh has set it to null.
                    if (mContentPageAdapter == null) {
                        mContentPageAdapter = new ContentPageAdapter(getActivity());
                        mListView.setAdapter(mContentPageAdapter);
                    }
                    mContentPageAdapter.notifyDataSetChanged();
                    loaded = true;
                }
            } catch (Exception e) {
                Logggz.printStackTrace(e);
            }
            // On failure a load-more page is undone: if page 3 was requested and failed, mCurpage
            // goes back to 2 so the next load-more asks for page 3 again. Page 1 needs no
            // rollback.
            if (!loaded && mRequestedPage > 1) {
                mCurpage = mRequestedPage - 1;
            }
            // Both indicators stop for every response of the current task, whether it succeeded or
            // not.
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }
    /**
     * Lets a host receive the total number of matching items after each successful page.
     */
    public interface ContentTotalItemsListener {
        void setTotalItems(int totalItems);
    }

    public void setContentTotalItemsListener(ContentTotalItemsListener listener) {
        this.mTotalItemsListener = listener;
    }

}
