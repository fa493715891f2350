/*
 * Shows a paged list of upcoming broadcasts with pull-down refresh and pull-up loading. onCreate
 * builds the views and requests page 1. onRefresh resets to page 1 and onLoad advances the page;
 * each starts a PreviewTask that reads the shared mCurpage. On success the task replaces or
 * extends mItemList, takes the current and total page from the reply, and creates the adapter when
 * the first data arrives. On failure it undoes the page change or clears the refresh flag. The
 * adapter and the task share mItemList and the page counters with the activity, all touched on the
 * main thread.
 */
package com.obsazo.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalApplication;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.widget.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class PreviewActivity extends Activity implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, View.OnClickListener {

    private ImageView iv_back;
    private ListView mPreviewList;
    private RefreshLayout mRefreshLayout;
    private PreviewAdapter mPreviewAdapter;
    private List<PreviewItem> mItemList;
    /**
     * mCurpage is the page last requested or loaded, and mTotalPage is the count from the last
     * reply. Both start at 1, so onLoad does nothing until a reply reports more pages.
     */
    private int mCurpage = 1, mTotalPage = 1;
    /**
     * Set by pull-down and cleared when that load finishes or fails. While set, further pull-downs are
     * ignored, and the next successful result replaces the list instead of being appended.
     */
    private Boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        initView();
        // Created before the first task runs, so getCount and onPostExecute never see null.
        mItemList = new ArrayList<PreviewItem>();
        new PreviewTask().execute();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        mPreviewList = (ListView) findViewById(R.id.lv_preview);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.swipe);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
        mRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * 上拉加载下一页
     */
    @Override
    public void onLoad() {
        // Loading waits for the first successful load, which creates the adapter, and stops at the
        // last page: with mCurpage 3 and mTotalPage 3 nothing happens.
        if (null != mPreviewAdapter && mCurpage < mTotalPage) {
            // The page is advanced before the task starts because doInBackground reads mCurpage; a
            // failed load steps it back.
            mCurpage += 1;
            new PreviewTask().execute();
            mRefreshLayout.setLoading(true);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Guards against overlapping refreshes. The flag must be set before the task is built,
        // because PreviewTask copies it when it is constructed.
        if (!isRefresh) {
            mCurpage = 1;
            isRefresh = true;
            new PreviewTask().execute();
            mRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Back is the only registered click target, so any click closes the screen.
        PreviewActivity.this.finish();
    }

    /**
     * 时间戳(秒)转换
     */
    public static String timeStampDate(String timestampString, String formats) {
        // Formats a Unix time given in seconds. Null, empty or the text "null" gives an empty
        // string, and a null or empty format falls back to month-day. Seconds become milliseconds
        // by appending three zeros to the text, so "1500000000" parses as 1500000000000.
        // Non-numeric text throws NumberFormatException from Long.valueOf. The device's default
        // time zone and locale apply.
        String date = "";
        if (null != timestampString && !timestampString.isEmpty() && !timestampString.equals("null")) {
            Long timestamp = Long.valueOf(timestampString + "000");
            if (null == formats || formats.isEmpty())
                formats = "MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(formats);
            date = sdf.format(new Date(timestamp));
        } else {
            return "";
        }
        return date;
    }

    /**
     * 预告 适配器
     */
    class PreviewAdapter extends BaseAdapter {
        /**
         * Holds the row being bound. It is reassigned on each getView call, so it is only valid
         * during that call.
         */
        private ViewHolder holder;

        /**
         * 获取数量
         */
        @Override
        public int getCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItemList != null ? mItemList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated once and tagged with their holder. Recycled rows reuse the
            // tagged holder, so findViewById runs only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(PreviewActivity.this, R.layout.item_preview_listview, null);
                convertView.setTag(holder);
                holder.mPreviewDate = (TextView) convertView.findViewById(R.id.preview_date);
                holder.mPreviewTime = (TextView) convertView.findViewById(R.id.preview_time);
                holder.mHeadView = (RecyclingImageView) convertView.findViewById(R.id.iv_headView);
                holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.mStar_type = (ImageView) convertView.findViewById(R.id.iv_star_type);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reads mItemList directly; position stays in range because getCount reports the size
            // of the same list.
            PreviewItem mPreviewItem = mItemList.get(position);
            Logggz.e("sampleuser", mPreviewItem.name);
            /**
             *设置日期
             */
            holder.mPreviewDate.setText(timeStampDate(mPreviewItem.starttime, "MM-dd"));
            /**
             *设置时间
             */
            holder.mPreviewTime.setText(timeStampDate(mPreviewItem.starttime, "HH:mm"));
            /**
             * 设置头像
             */
            if (!StringUtil.isNullOrWhiteSpace(mPreviewItem.headImage)) {
                holder.mHeadView.loadUrl(mPreviewItem.headImage, ImageLoaderOptionsHelper.getNewLivePic(0));
            }
            //1 衣人 2 达人
            if (mPreviewItem.star_type == 0) {
                // Type 0 hides the badge; types 1 and 2 show one of two verification icons.
                holder.mStar_type.setVisibility(View.GONE);
            } else if (mPreviewItem.star_type == 1) {
                holder.mStar_type.setVisibility(View.VISIBLE);
                holder.mStar_type.setBackgroundResource(R.drawable.ico_verify_yiren_48);
            } else if (mPreviewItem.star_type == 2) {
                holder.mStar_type.setVisibility(View.VISIBLE);
                holder.mStar_type.setBackgroundResource(R.drawable.ico_verify_daren_48);
            }
            /**
             * 设置明星名字
             */
            holder.mName.setText(mPreviewItem.name);
            /**
             * 设置节目名字
             */
            holder.mTitle.setText(mPreviewItem.title);
            return convertView;
        }
    }


    /**
     * 预告 条目
     */
    class PreviewItem {
        /**
         * Gson fills these fields from the items array by matching names, so renaming one stops
         * that key from being parsed.
         */
        String starttime;
        String headImage;
        String name;
        String title;
        int star_type;//1 衣人 2 达人
    }

    /**
     * ViewHolder
     */
    class ViewHolder {
        TextView mPreviewDate;//日期
        TextView mPreviewTime;//时间
        RecyclingImageView mHeadView;//头像
        ImageView mStar_type;//达人
        TextView mName;//名字
        TextView mTitle;//节目名称
    }

    /**
     * PreviewTask
     */
    private class PreviewTask extends AsyncTask<Integer, Integer, String> {
        /**
         * A copy of isRefresh taken when the task is constructed. The failure path uses it to know
         * whether this task was the refresh, even if the flag changes later.
         */
        private final boolean mRefreshTask = isRefresh;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Reads mCurpage when the background work starts, not when the task was created.
            return RequestHelper.getPreviewLive(PreviewActivity.this, mCurpage + "");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both indicators are stopped first, so they clear on success, failure or exception
            // alike.
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setLoading(false);
            Logggz.e("sampleuser", "PreviewTask" + result);
            boolean loaded = false;
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(PreviewActivity.this)) {
                    // Expects the items list to be present; a missing or malformed list throws and
                    // is caught below, leaving loaded false.
                    List<PreviewItem> itemList = GlobalApplication.getGson().fromJson(jsonResult.getListJson("items"),
                            new TypeToken<ArrayList<PreviewItem>>() {
                            }.getType());
                    /**
                     * 刷新判断
                     */
                    if (isRefresh) {
                        // A refresh result replaces the list and clears the flag; page loads
                        // append instead.
                        mItemList.clear();
                        isRefresh = false;
                    }
                    // New rows follow any earlier ones. After this, the current and total page are
                    // overwritten with the values from the reply.
                    mItemList.addAll(itemList);
                    /**
                     *条目数量
                     */
                    Logggz.e("sampleuser", mItemList.size() + "");
                    /**
                     *当前页
                     */
                    mCurpage = jsonResult.getIntListJson("currentPage");
                    /**
                     *页总数
                     */
                    mTotalPage = jsonResult.getIntListJson("totalPages");
                    loaded = true;
                    // The adapter is created on the first successful load, and that is also what
                    // lets onLoad start working.
                    if (null == mPreviewAdapter) {
                        mPreviewAdapter = new PreviewAdapter();
                        mPreviewList.setAdapter(mPreviewAdapter);
                    }
                    mPreviewAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
            // A failed refresh only clears its flag and leaves page 1. A failed page load steps
            // back: a failed request for page 3 returns mCurpage to 2, so the next pull-up asks
            // for page 3 again.
            if (!loaded) {
                if (mRefreshTask) {
                    isRefresh = false;
                } else if (mCurpage > 1) {
                    mCurpage -= 1;
                }
            }
        }
    }
}
