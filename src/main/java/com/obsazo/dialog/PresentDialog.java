/*
 * Shows a bottom-anchored dialog with a paged grid of presents loaded from the server, and sends
 * the chosen one through the socket service. refresh() starts PresentListTask, which replaces
 * mList and posts SET_ADAPTER; the handler then builds one GridView of up to eight cells per page
 * inside the ScrollLayout and keeps the page dots in ll_point in step. Tapping a cell sets
 * currentPresentId, marks only that entry as selected and redraws every page; the confirm button
 * then runs sendPresent, which checks the price against the logged-in user's stamina. mList and
 * currentPresentId are shared by the adapters, the handler and the send path, and mList stays null
 * until the first successful list load.
 */
package com.obsazo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.MelviriaSocketService;
import com.obsazo.android.R;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.Present;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.PageControlView;
import com.obsazo.widget.ScrollLayout;

import java.util.ArrayList;

import mobi.melviria.common.util.Logggz;

/**
 * Owns the dialog built in the constructor, the present list and the current selection; outside
 * code drives it through refresh(), sendPresent() and the double-hit listener.
 */
public class PresentDialog extends BaseDialog implements View.OnClickListener {
    private Activity mContext;
    private ScrollLayout mRecyclerView;
    /**
     * Holds every loaded present in server order; page adapters and the send path index into it
     * with currentPresentId.
     */
    public ArrayList<Present> mList = null;
    private static final int SET_ADAPTER = 0;
    /**
     * An index into mList, not a present's own id; both page cells and sendPresent use it with
     * mList.get.
     */
    public int currentPresentId = 0;
    private TextView tv_crystal;
    private TextView tv_send;
    /**
     * Passed unchanged to ChargeDialog and to the flower request.
     */
    private int liveId, programId;
    private onDoubleHit mDoubleHit = null;
    /**
     * Rebinds the page-change listener each time the pages are rebuilt.
     */
    private DataLoading dataLoad;
    /**
     * Holds one dot view per grid page, in page order.
     */
    private LinearLayout ll_point;
    private PageControlView pageControl;


    /**
     * Sets up the window, the views and the listeners only; no list is requested here, so the grid
     * stays empty until refresh() is called.
     */
    public PresentDialog(Activity context, int liveId, int programId) {
        this.mContext = context;
        this.liveId = liveId;
        this.programId = programId;
        // mDialog is not declared in this class, so it comes from BaseDialog and is what the
        // inherited dialog methods act on.
        mDialog = new Dialog(context, R.style.intro_dialog);
        mDialog.setContentView(View.inflate(context, R.layout.present_dialog, null));
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager m = mContext.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Sets the window width to the full display width, so the bottom-gravity dialog spans the
        // screen.
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        mDialog.getWindow().setAttributes(p); // 设置生效
        mDialog.setCanceledOnTouchOutside(true);
        dataLoad = new DataLoading();
        ll_point = (LinearLayout) mDialog.findViewById(R.id.ll_point);
        tv_crystal = (TextView) mDialog.findViewById(R.id.tv_crystal);
        tv_crystal.setOnClickListener(this);
        mDialog.findViewById(R.id.tv_charge).setOnClickListener(this);
        tv_send = (TextView) mDialog.findViewById(R.id.tv_confirm);
        tv_send.setOnClickListener(this);
        // Recolours the send label while it is pressed; returning false lets the click still reach
        // onClick.
        tv_send.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_send.setTextColor(Color.parseColor("#ffffff"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv_send.setTextColor(Color.parseColor("#ab67ff"));
                }
                return false;
            }
        });
        mRecyclerView = (ScrollLayout) mDialog.findViewById(R.id.recyclerview);
        // A Handler made without a Looper binds to the looper of the thread that runs this
        // constructor, so all page rebuilding runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SET_ADAPTER:
                        // Eight cells per page, rounded up: 17 presents give 17 / 8 = 2.125, so 3
                        // pages; an empty list gives 0 pages.
                        int pageNo = (int) Math.ceil(mList.size() / 8f);
                        // Only adds dots for pages beyond those already present. Dots beyond the
                        // page count are removed when the list shrinks.
                        int temp = pageNo - ll_point.getChildCount();
                        if (temp < 0) {
                            // Drops the surplus dots from index pageNo to the end, e.g. 5 dots and
                            // 3 pages removes 2 dots starting at index 3.
                            ll_point.removeViews(pageNo, -temp);
                        }
                        for (int x = 0; x < temp; x++) {
                            ll_point.addView(View.inflate(mContext, R.layout.present_dialog_point_view, null));
                            // Only when dots are added, child 0 of ll_point gets the highlighted
                            // background, marking the first page as current.
                            if (x == 0) {
                                ll_point.getChildAt(x).setBackgroundResource(R.drawable.present_dialog_point);
                            }
                        }
                        Logggz.d("shiwanjun", "页数：" + pageNo);
                        // Old pages are cleared so that a reload replaces the grid instead of
                        // appending a second copy.
                        if (mRecyclerView.getChildCount() > 0) {
                            mRecyclerView.removeAllViews();
                        }

                        for (int i = 0; i < pageNo; i++) {
                            GridView appPage = new GridView(mContext);
                            appPage.setHorizontalSpacing(10);
                            appPage.setVerticalSpacing(15);
                            // Each page adapter copies its own slice of mList when it is built
                            // here.
                            appPage.setAdapter(new AppAdapter(mContext, i));
                            appPage.setNumColumns(4);
                            mRecyclerView.addView(appPage);
                        }
                        // Rebinding after the pages are added lets the page control see the
                        // current page count.
                        pageControl = (PageControlView) mDialog.findViewById(R.id.pageControl);
                        pageControl.bindScrollViewGroup(mRecyclerView);
                        // Captures the new page count and re-registers the dot-highlighting
                        // listener on the rebuilt layout.
                        dataLoad.bindScrollViewGroup(mRecyclerView);
                        break;
                }
            }
        };
    }

    /**
     * Adapter for one grid page. It keeps its slice of mList in mArray; the Present objects are
     * the same references as in mList, so selection flags set through mList show here after
     * notifyDataSetChanged.
     */
    public class AppAdapter extends BaseAdapter {

        public static final int APP_PAGE_SIZE = 8;
        private ArrayList<Present> mArray;
        private Context mContext;
        private PackageManager pm;
        private int page;

        public AppAdapter(Context context, int page) {
            mContext = context;
            pm = context.getPackageManager();
            this.page = page;
            mArray = new ArrayList<Present>();
            // Takes indices from page * 8 up to but not including the next page's start, stopping
            // at the list end; with 19 presents, page 2 takes indices 16 to 18, so 3 cells.
            for (int i = page * APP_PAGE_SIZE, iEnd = i + APP_PAGE_SIZE; (i < mList.size()) && (i < iEnd); i++) {
                mArray.add(mList.get(i));
            }
        }

        @Override
        public int getCount() {
            return mArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position within this page, not within mList.
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            MyViewHolder viewHolder;
            // Inflates and caches the child views only for a new cell; a recycled view brings its
            // holder back through its tag.
            if (contentView == null) {
                contentView = LayoutInflater.from(mContext).inflate(R.layout.present_item, null);
                viewHolder = new MyViewHolder();
                viewHolder.iv_present = (ImageView) contentView.findViewById(R.id.iv_present);
                viewHolder.tv_number = (TextView) contentView.findViewById(R.id.tv_number);
                viewHolder.parent = contentView.findViewById(R.id.parent);
                viewHolder.icon_doublehit = (TextView) contentView.findViewById(R.id.icon_doublehit);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (MyViewHolder) contentView.getTag();
            }
            // The icon is looked up by the present's id.
            viewHolder.iv_present.setImageDrawable(GlobalApplication.getPresentAnimBox().getPropIcoDrawable(mArray.get(position).getId()));
            // Type 0 shows the value followed by the crystal label; any other type shows the
            // present_save label followed by the value.
            if (mArray.get(position).getType() == 0) {
                viewHolder.tv_number.setText(new StringBuilder(String.valueOf(mArray.get(position).getValue())).append(mContext.getString(R.string.crystal)).toString());
            } else {
                viewHolder.tv_number.setText(new StringBuilder(String.valueOf(mContext.getString(R.string.present_save))).append(mArray.get(position).getValue()).toString());
            }
            // A non-zero hits value shows the double-hit badge.
            if (mArray.get(position).getHits() == 0) {
                viewHolder.icon_doublehit.setVisibility(View.GONE);
            } else {
                viewHolder.icon_doublehit.setVisibility(View.VISIBLE);
            }
            // The background follows the shared selection flag, so a redraw after presendOnclick
            // highlights only the chosen cell.
            if (mArray.get(position).isSelect()) {
                viewHolder.parent.setBackgroundResource(R.drawable.present_dialog_present_bg_press);
            } else {
                viewHolder.parent.setBackgroundResource(R.drawable.present_dialog_present_bg);
            }
            // A new listener is set on each bind so that it captures this cell's current position.
            viewHolder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the tapped cell back to its index in mList, e.g. page 1, cell 3 gives
                    // index 11.
                    currentPresentId = page * APP_PAGE_SIZE + position;
                    presendOnclick(currentPresentId);
                    if (mArray.get(position).getType() == 0) {//是水晶
                        // For a crystal present that costs more than the current stamina, the
                        // button shows the shortfall: price 50 and stamina 30 format 20 into the
                        // message.
                        if (mArray.get(position).getValue() > GlobalCurrentData.getLogin().getStamina()) {//水晶不够
                            tv_send.setText(String.format(mContext.getString(R.string.present_dialog_nomore_crystal), mArray.get(position).getValue() - GlobalCurrentData.getLogin().getStamina()));
                        } else {
                            tv_send.setText(mContext.getString(R.string.send_present));
                        }
                    } else {
                        tv_send.setText(mContext.getString(R.string.send_present));
                    }
                }
            });
            return contentView;
        }

        /**
         * Caches the cell's child views, stored as the cell's tag.
         */
        class MyViewHolder {
            ImageView iv_present;
            TextView tv_number;
            View parent;
            TextView icon_doublehit;
        }
    }


    /**
     * Wires page-change callbacks to the dot row; count is the number of pages at the time of the
     * last bind.
     */
    class DataLoading {
        private int count;

        public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
            this.count = scrollViewGroup.getChildCount();
            // Highlights the dot at currentIndex and resets every other dot to the normal
            // background.
            scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
                @Override
                public void onScreenChange(int currentIndex) {
                    Logggz.d("shiwanjun", "滑动页111：" + currentIndex);
                    for (int x = 0; x < ll_point.getChildCount(); x++) {
                        if (x == currentIndex) {
                            ll_point.getChildAt(x).setBackgroundResource(R.drawable.present_dialog_point);
                        } else {
                            ll_point.getChildAt(x).setBackgroundResource(R.drawable.point_normal);
                        }
                    }
                }
            });
            // This second listener only logs the page index.
            scrollViewGroup.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {
                @Override
                public void onScreenChange(int currentIndex) {
                    Logggz.d("shiwanjun", "滑动到的页数:" + currentIndex);
                }
            });
        }

        /**
         * count is compared with a one-based page number; with 3 pages, currentIndex 2 matches.
         */
        private void generatePageControl(int currentIndex) {
            // Fires only on the last page. SET_ADAPTER rebuilds all pages from mList.
            if (count == currentIndex + 1) {
                mHandler.sendEmptyMessage(SET_ADAPTER);
            }
        }
    }

    /**
     * Selects exactly one entry by clearing the flag on all others, then tells every page adapter
     * to redraw. A position outside mList leaves nothing selected.
     */
    private void presendOnclick(int position) {
        int x;
        for (x = 0; x < mList.size(); x++) {
            if (x == position) {
                mList.get(x).setSelect(true);
            } else {
                mList.get(x).setSelect(false);
            }

        }
        // Each child is cast to GridView because the SET_ADAPTER handler adds only GridViews to
        // this layout.
        for (x = 0; x < mRecyclerView.getChildCount(); x++) {
            Logggz.d("shiwanjun", "刷新view");
            ((BaseAdapter) ((GridView) mRecyclerView.getChildAt(x)).getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Both the crystal balance label and the charge button close this dialog and open ChargeDialog
     * with the same live and program ids.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                sendPresent();
                break;
            case R.id.tv_crystal:
                mDialog.dismiss();
                new ChargeDialog(mContext, liveId,programId).show();
                break;
            case R.id.tv_charge:
                mDialog.dismiss();
                new ChargeDialog(mContext, liveId,programId).show();
                break;
        }
    }

    /**
     * Type 1 presents are sent when their value is above 0, otherwise a hint dialog is shown; any
     * other type is sent only when its value does not exceed stamina, and otherwise ChargeDialog
     * opens. Exceptions, such as from an unloaded list, are caught and printed rather than passed
     * on.
     */
    public void sendPresent() {
        try {
            if (mList.get(currentPresentId).getType() == 1) {
                Logggz.d("umeng", "送道具");
                if (mList.get(currentPresentId).getValue() > 0) {
                    MelviriaSocketService.reqFlower(programId, liveId, "", 1, mList.get(currentPresentId).getId(), mList.get(currentPresentId).getType());
                    mDialog.dismiss();
                } else {
                    HintDialog hintDialog = new HintDialog(mContext, R.style.hint_dialog_style, R.layout.hintdialog, mContext.getString(R.string.present_nomore));
                    hintDialog.show();
                    hintDialog.setTitle("悲剧了");
                }
            } else {
                Logggz.d("umeng", "送花" + mList.get(currentPresentId).getValue());
                if (mList.get(currentPresentId).getValue() > GlobalCurrentData.getLogin().getStamina()) {
                    mDialog.dismiss();
                    new ChargeDialog(mContext, liveId,programId).show();
                } else {
                    // Stamina left after this send; the stored stamina itself is not changed here,
                    // only by a later DanamikCallback.
                    int x = GlobalCurrentData.getLogin().getStamina() - mList.get(currentPresentId).getValue();
                    MelviriaSocketService.reqFlower(programId, liveId, "", 1, mList.get(currentPresentId).getId(), mList.get(currentPresentId).getType());
                    mDialog.dismiss();
                    // The double-hit callback fires only if the present has hits, a listener is
                    // set and another one is affordable: stamina 100 and price 30 leave 70, which
                    // fires; stamina 50 leaves 20, which does not.
                    if (mList.get(currentPresentId).getHits() != 0 && mDoubleHit != null && x >= mList.get(currentPresentId).getValue()) {//可能有暴击
                        mDoubleHit.doubleHit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the crystal price of the selected present, or 0 for type 1; needs a loaded,
     * non-empty mList.
     */
    public int getCurrentPayCrystal() {
        if (mList.get(currentPresentId).getType() != 1) {
            return mList.get(currentPresentId).getValue();
        } else {
            return 0;
        }
    }

    /**
     * Returns the Present at the selected index; needs a loaded mList with that index in range.
     */
    public Present getLastPresent() {
        return mList.get(currentPresentId);
    }


    /**
     * Starts the list request and the balance request together; either may finish first, since
     * they touch different state.
     */
    @Override
    public void refresh() {
        super.refresh();
        new PresentListTask().execute();
        RequestHelper.getDynamicInfo(mContext, new DanamikCallback());
    }

    /**
     * Fetches the list off the main thread in doInBackground, then parses it and posts the rebuild
     * in onPostExecute, which AsyncTask runs on the main thread.
     */
    private class PresentListTask extends AsyncTask<Integer, Integer, String> {
        public PresentListTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(Integer... params) {
            return RequestHelper.getPresentList(mContext);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A result that is not a success leaves mList and the pages as they were; parse
                // errors are logged.
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(mContext)) {
                    // Parses the "props" array into a fresh list, replacing the old one and its
                    // selection flags.
                    mList = GlobalApplication.getGson()
                            .fromJson(jsonResult.getListJson("props"), new TypeToken<ArrayList<Present>>() {
                            }.getType());
                    // A missing array becomes an empty list, so the handler builds 0 pages and
                    // removes every dot.
                    if (mList == null) {
                        mList = new ArrayList<Present>();
                    }
                    if (mList != null && mList.size() > 0) {
                        // Reselects the same index in the new list. If the new list is not longer
                        // than currentPresentId, the first present is selected instead.
                        if (currentPresentId >= mList.size()) {
                            currentPresentId = 0;
                        }
                        mList.get(currentPresentId).setSelect(true);
                    }
                    // The rebuild is posted even for an empty list, so stale pages are cleared.
                    mHandler.sendEmptyMessage(SET_ADAPTER);
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    /**
     * RecyclerView adapter over the whole mList, where a position is the mList index itself,
     * unlike the per-page AppAdapter; cells are bound the same way.
     */
    private class PresentAdapter extends RecyclerView.Adapter<PresentAdapter.ViewHolder> {

        public PresentAdapter() {
        }

        @Override
        public int getItemCount() {
            // Reports no items while mList is still null.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.iv_present.setImageDrawable(GlobalApplication.getPresentAnimBox().getPropIcoDrawable(mList.get(position).getId()));
            if (mList.get(position).getType() == 0) {
                holder.tv_number.setText(new StringBuilder(String.valueOf(mList.get(position).getValue())).append(mContext.getString(R.string.crystal)).toString());
            } else {
                holder.tv_number.setText(new StringBuilder(String.valueOf(mContext.getString(R.string.present_save))).append(mList.get(position).getValue()).toString());
            }
            if (mList.get(position).getHits() == 0) {
                holder.icon_doublehit.setVisibility(View.GONE);
            } else {
                holder.icon_doublehit.setVisibility(View.VISIBLE);
            }
            if (mList.get(position).isSelect()) {
                holder.parent.setBackgroundResource(R.drawable.present_dialog_present_bg_press);
            } else {
                holder.parent.setBackgroundResource(R.drawable.present_dialog_present_bg);
            }
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPresentId = position;
                    presendOnclick(position);
                    // Only crystal presents change the button text here; other types leave it as
                    // it was.
                    if (mList.get(position).getType() == 0) {//是水晶
                        if (mList.get(position).getValue() > GlobalCurrentData.getLogin().getStamina()) {//水晶不够
                            tv_send.setText(String.format(mContext.getString(R.string.present_dialog_nomore_crystal), mList.get(position).getValue() - GlobalCurrentData.getLogin().getStamina()));
                        } else {
                            tv_send.setText(mContext.getString(R.string.send_present));
                        }
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item layout's root layout parameters are not
            // applied.
            View view = View.inflate(mContext, R.layout.present_item, null);
            ViewHolder viewHolder = new ViewHolder((view));
            viewHolder.iv_present = (ImageView) view.findViewById(R.id.iv_present);
            viewHolder.tv_number = (TextView) view.findViewById(R.id.tv_number);
            viewHolder.parent = view.findViewById(R.id.parent);
            viewHolder.icon_doublehit = (TextView) view.findViewById(R.id.icon_doublehit);
            return viewHolder;
        }

        /**
         * Its fields are filled by onCreateViewHolder rather than by this constructor.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_present;
            TextView tv_number;
            View parent;
            TextView icon_doublehit;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * 动态信息
     */
    private class DanamikCallback extends BaseResultCallback<String> {

        @Override
        public void success(String result) {
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(mContext)) {
                    int stamina = jsonResult.getIntListJson("power");
                    UserItem mUserItem = GlobalCurrentData.getLogin();
                    mUserItem.setStamina(stamina);
                    GlobalCurrentData.updateCurrentLocalInfo(mUserItem);
                    // Reads "power" again for the label text.
                    tv_crystal.setText(new StringBuilder(String.valueOf(mContext.getString(R.string.present_dialog_crystal_value))).append(jsonResult.getIntListJson("power")).toString());
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    /**
     * Gives each item half the gap on every side and pads the RecyclerView by that same half, so
     * with space 10 neighbouring items sit 5 + 5 = 10 apart and the outer edges also get 10.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int halfSpace;

        public SpacesItemDecoration(int space) {
            // Integer division, so an odd space loses 1: space 9 gives 4.
            this.halfSpace = space / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the left padding is checked, which keeps setPadding from running on every
            // offset query once it has been applied.
            if (parent.getPaddingLeft() != halfSpace) {
                parent.setPadding(halfSpace, halfSpace, halfSpace, halfSpace);
                parent.setClipToPadding(false);
            }
            outRect.top = halfSpace;
            outRect.bottom = halfSpace;
            outRect.left = halfSpace;
            outRect.right = halfSpace;
        }
    }

    /**
     * Stores the listener that sendPresent calls after a crystal send that leaves enough stamina
     * for another.
     */
    public void setOnDoubleHitLisner(onDoubleHit lisner) {
        this.mDoubleHit = lisner;
    }

    /**
     * Callback that sendPresent invokes when a present with hits could be sent again.
     */
    public interface onDoubleHit {
        public void doubleHit();
    }

    /**
     * Assigned in the constructor; it stays null only until construction finishes.
     */
    Handler mHandler = null;
}
