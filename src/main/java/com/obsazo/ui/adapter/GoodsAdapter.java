/*
 * Binds goods items to list rows through BaseListAdapter, showing a main image, an optional symbol
 * image, the owner's nick, the goods name, a status label and at most one round badge or
 * countdown. setHolderView first hides every optional view so a recycled row starts without old
 * badges. It then fills the status label and the badge area, each from a ViewItem the item carries
 * or, when that is absent, from rules based on the item's demo type, arrival time and remaining
 * count. init, run by both constructors, prepares the image options and the main image height from
 * the screen width. onItemButtonClick stores the clicked item globally and opens the goods details
 * screen.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.GoodsDetailsActivity;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.ViewItem;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.DisplayHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.DateTimeFormat;
import mobi.melviria.common.util.Logggz;

public class GoodsAdapter extends BaseListAdapter<GoodsAdapter.Holder, GoodsItem> {

    private Resources mResources;

    private DisplayImageOptions mDisplayImageOptions;
    private DisplayImageOptions mSymbolImageOptions;

    private int mMainIconW;
    private int mMainIconH;


    /**
     * Background drawables, indexed either by a status label's view style id minus 3 or by the
     * fixed indexes of the fallback rules: 0 for the price, 2 for stay tuned and 4 for a wish.
     */
    private static int[] sStatuslblImages = new int[]{
            R.drawable.bg_item_statuslbl_purple,
            R.drawable.bg_item_statuslbl_gray,
            R.drawable.bg_item_statuslbl_green,
            R.drawable.bg_item_statuslbl_purple,
            R.drawable.bg_item_statuslbl_yellow
    };

    /**
     * Text colours at the same indexes as sStatuslblImages, so a single index picks a matching
     * background and text colour.
     */
    private static int[] sStatuslblTextColors = new int[]{
            R.color.item_statuslbl_purple_tc,
            R.color.item_statuslbl_gray_tc,
            R.color.item_statuslbl_green_tc,
            R.color.item_statuslbl_purple_tc,
            R.color.item_statuslbl_yellow_tc
    };

    public GoodsAdapter(Activity activity, int itemLayoutId) {
        super(activity, itemLayoutId);


        init();
    }

    public GoodsAdapter(Fragment fragment, int itemLayoutId) {
        super(fragment, itemLayoutId);

        init();
    }

    /**
     * Runs after the base constructor because it reads getContext(), which the base class
     * supplies.
     */
    private void init() {
        mResources = (getContext()).getResources();

        // If either set of options fails, the error is logged and the rest of the setup still
        // runs.
        try {
            mDisplayImageOptions = ImageLoaderOptionsHelper.getOptionsGoodsDisplay();
            mSymbolImageOptions = ImageLoaderOptionsHelper.getOptionsSymbol();
        } catch (Exception e) {
            Logggz.printStackTrace(e);
        }

        // DisplayHelper supplies the screen width in pixels, and the margin dimension is
        // subtracted from both sides of it.
        DisplayHelper displayHelper = new DisplayHelper((getContext()));
        int margin = mResources.getDimensionPixelSize(R.dimen.livend_activity_adapter_margin_y);

        // Example: a 1080-pixel-wide screen with a 24-pixel margin gives a width of 1032 and a
        // height of 1032 * 3 / 4 = 774; only the height is applied to rows.
        mMainIconW = (displayHelper.getWidthPixels() - margin * 2) / 1;
        mMainIconH = mMainIconW * 3 / 4;
    }

    @Override
    protected Holder getHolder(View v) {
        Holder holder = new Holder();
        holder.$all = v;
        holder.icon = (RecyclingImageView) v.findViewById(R.id.goods_item_back);
        holder.fore = (RecyclingImageView) v.findViewById(R.id.goods_item_fore);

        holder.symbol = (RecyclingImageView) v.findViewById(R.id.goods_item_symbol);
        holder.ustarnick = (TextView) v.findViewById(R.id.goods_item_ustarnick);
        holder.name = (TextView) v.findViewById(R.id.goods_item_name);
        holder.statuslbl = (TextView) v.findViewById(R.id.goods_item_statuslbl);
        holder.bigcircle_gary = (TextView) v.findViewById(R.id.goods_item_bigcircle_gary);
        holder.bigcircle_green = (TextView) v.findViewById(R.id.goods_item_bigcircle_green);
        holder.bigcircle_purple = (TextView) v.findViewById(R.id.goods_item_bigcircle_purple);
        holder.countdown = (LinearLayout) v.findViewById(R.id.goods_item_countdown);
        holder.countdown_text = (TextView) v.findViewById(R.id.goods_item_countdown_text);
        holder.countdown_time = (TextView) v.findViewById(R.id.goods_item_countdown_time);
        return holder;
    }

    @Override
    protected void setHolderView(int position, Holder holder, GoodsItem item) {
        // Every optional view is hidden first because rows are recycled; the rules below show at
        // most one badge or the countdown again.
        holder.symbol.setVisibility(View.GONE);

        holder.bigcircle_gary.setVisibility(View.GONE);
        holder.bigcircle_green.setVisibility(View.GONE);
        holder.bigcircle_purple.setVisibility(View.GONE);
        holder.countdown.setVisibility(View.GONE);



        // Image errors are caught and logged here so that the texts below are still bound.
        try {
            holder.icon.loadUrl(item.viewImage, mDisplayImageOptions);

            ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
            // The height is fixed at three quarters of the usable screen width, while the width
            // follows the image.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = mMainIconH;
            holder.icon.setLayoutParams(layoutParams);

            // The symbol stays hidden when the item has none.
            if (item.symbol != null) {
                holder.symbol.setVisibility(View.VISIBLE);
                holder.symbol.loadUrl(item.symbol.getBackImage(), mSymbolImageOptions);
            }

        } catch (Exception e) {
            Logggz.printStackTrace(e);
        }

        holder.ustarnick.setText(item.owner.nick);
        holder.name.setText(item.name);

        // A ViewItem status label takes precedence; only without one is the label derived from the
        // demo type.
        try {
            if (item.statuslbl != null) {
                // The view style id is shifted by 3 into the arrays, so id 3 picks index 0 and id
                // 7 picks index 4; any id outside 3 to 7 throws an index error, which the catch
                // below logs.
                holder.statuslbl.setBackgroundResource(sStatuslblImages[item.statuslbl.getViewStyleId() - 3]);
                holder.statuslbl.setTextColor((getContext()).getResources().getColor(sStatuslblTextColors[item.statuslbl.getViewStyleId() - 3]));
                item.statuslbl.apply(holder.statuslbl);
            } else {
                switch (item.demoType()) {
                    case GoodsItem.DEMO_TYPE_NONE:
                        // A sold-out item with a future arrival time shows stay tuned in green; in
                        // every other case the price is shown with the renminbi prefix.
                        if (item.hasArrivalTime() && item.getArrivalTimeLeftMin() > 0 && item.getRemainCount() == 0) {
                            holder.statuslbl.setBackgroundResource(sStatuslblImages[2]);
                            TextViewUtil.setText(holder.statuslbl, R.string.goods_item_statuslbl_staytuned);
                            holder.statuslbl.setTextColor((getContext()).getResources().getColor(sStatuslblTextColors[2]));
                        } else {
                            holder.statuslbl.setBackgroundResource(sStatuslblImages[0]);

                            TextViewUtil.setTextForPrefix(holder.statuslbl, R.string.prefix_renminbi, item.price);
                            holder.statuslbl.setTextColor((getContext()).getResources().getColor(sStatuslblTextColors[0]));
                        }
                        break;
                    // Wish items always get the votive text in the yellow style at index 4.
                    case GoodsItem.DEMO_TYPE_WISH:
                        holder.statuslbl.setBackgroundResource(sStatuslblImages[4]);

                        TextViewUtil.setText(holder.statuslbl, R.string.goods_item_statuslbl_votive);
                        holder.statuslbl.setTextColor((getContext()).getResources().getColor(sStatuslblTextColors[4]));

                        break;
                    case GoodsItem.DEMO_TYPE_SNAP:
                        // A snap-up with start time still ahead shows stay tuned; once that time
                        // has passed, the price is shown.
                        if (item.getArrivalTimeLeftMin() > 0) {
                            holder.statuslbl.setBackgroundResource(sStatuslblImages[2]);
                            TextViewUtil.setText(holder.statuslbl, R.string.goods_item_statuslbl_staytuned);
                            holder.statuslbl.setTextColor((getContext()).getResources().getColor(sStatuslblTextColors[2]));
                        } else {
                            holder.statuslbl.setBackgroundResource(sStatuslblImages[0]);

                            TextViewUtil.setTextForPrefix(holder.statuslbl, R.string.prefix_renminbi, item.price);
                            holder.statuslbl.setTextColor((getContext()).getResources().getColor(sStatuslblTextColors[0]));
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logggz.printStackTrace(e);
        }

        // The badge area takes the first that applies: a ViewItem badge, then a ViewItem
        // countdown, then rules based on the demo type.
        try {
            if (item.bigcircle != null) {
                // The style id picks which of the three coloured circles is shown; an unknown id
                // shows none of them.
                switch (item.bigcircle.getViewStyleId()) {
                    case ViewItem.ViewStyle.GOODS_ITEM_BIGCIRCLE_GARY:
                        holder.bigcircle_gary.setVisibility(View.VISIBLE);
                        item.bigcircle.apply(holder.bigcircle_gary);
                        holder.bigcircle_gary.setOnClickListener(new OnItemButtonClickListener("bigcircle", position));
                        break;
                    case ViewItem.ViewStyle.GOODS_ITEM_BIGCIRCLE_GREEN:
                        holder.bigcircle_green.setVisibility(View.VISIBLE);
                        item.bigcircle.apply(holder.bigcircle_green);
                        holder.bigcircle_green.setOnClickListener(new OnItemButtonClickListener("bigcircle", position));
                        break;
                    case ViewItem.ViewStyle.GOODS_ITEM_BIGCIRCLE_PURPLE:
                        holder.bigcircle_purple.setVisibility(View.VISIBLE);
                        item.bigcircle.apply(holder.bigcircle_purple);
                        holder.bigcircle_purple.setOnClickListener(new OnItemButtonClickListener("bigcircle", position));
                        break;
                    default:
                        break;
                }
            } else if (item.countdown != null) {
                // A countdown with no time left stays hidden, so the row then shows no badge at
                // all.
                if (item.countdown.getLefttimeMin() > 0) {
                    holder.countdown.setVisibility(View.VISIBLE);
                    item.countdown.apply(holder.countdown_text);
                    switch (item.countdown.getViewStyleId()) {
                        case ViewItem.ViewStyle.GOODS_ITEM_BIGCIRCLE_GARY:
                            holder.countdown.setBackgroundResource(R.drawable.bg_item_bigcircle_gray);
                            holder.countdown_text.setTextColor(mResources.getColor(R.color.goods_item_bigcircle_gary_tc));
                            holder.countdown_time.setTextColor(mResources.getColor(R.color.goods_item_bigcircle_gary_tc));
                            break;
                        case ViewItem.ViewStyle.GOODS_ITEM_BIGCIRCLE_PURPLE:
                            holder.countdown.setBackgroundResource(R.drawable.bg_item_bigcircle_purple);
                            holder.countdown_text.setTextColor(mResources.getColor(R.color.goods_item_bigcircle_purple_tc));
                            holder.countdown_time.setTextColor(mResources.getColor(R.color.goods_item_bigcircle_purple_tc));
                            break;
                        // default sits before the green case and falls through to it, so an
                        // unknown style id gets the green look.
                        default:
                        case ViewItem.ViewStyle.GOODS_ITEM_BIGCIRCLE_GREEN:
                            holder.countdown.setBackgroundResource(R.drawable.bg_item_bigcircle_green);
                            holder.countdown_text.setTextColor(mResources.getColor(R.color.goods_item_bigcircle_green_tc));
                            holder.countdown_time.setTextColor(mResources.getColor(R.color.goods_item_bigcircle_green_tc));
                            break;
                    }
                    holder.countdown.setOnClickListener(new OnItemButtonClickListener("bigcircle", position));
                    // Both countdown texts use the colour chosen above, and the time shows the
                    // countdown's remaining minutes as formatted by DateTimeFormat.
                    holder.countdown_time.setText(DateTimeFormat.formatLefttimeToList(getContext(), item.countdown.getLefttimeMin()));
                }
            } else {
                switch (item.demoType()) {
                    case GoodsItem.DEMO_TYPE_NONE:
                        // Without an arrival time, only a sold-out item gets a badge, which is the
                        // gray sold-out circle.
                        if (!item.hasArrivalTime()) {
                            if (item.getRemainCount() == 0) {
                                holder.bigcircle_gary.setVisibility(View.VISIBLE);
                                holder.bigcircle_gary.setText(R.string.goods_status_soldout);
                                holder.bigcircle_gary.setOnClickListener(new OnItemButtonClickListener("bigcircle", position));
                            }
                            break;
                        } else {
                            // A sold-out item still waiting to arrive shows the green arrival
                            // countdown; any other state shows no badge.
                            if (item.getRemainCount() == 0 && item.getArrivalTimeLeftMin() > 0) {
                                //售罄，显示到货倒计时
                                holder.countdown.setVisibility(View.VISIBLE);
                                holder.countdown.setBackgroundResource(R.drawable.bg_item_bigcircle_green);
                                holder.countdown_text.setTextColor(mResources.getColor(R.color.goods_item_bigcircle_green_tc));
                                holder.countdown_time.setTextColor(mResources.getColor(R.color.goods_item_bigcircle_green_tc));
                                holder.countdown_text.setText(R.string.goods_item_countdown_text_arrival);
                                holder.countdown_time.setText(DateTimeFormat.formatLefttimeToList(getContext(), item.getArrivalTimeLeftMin()));
                                holder.countdown.setOnClickListener(new OnItemButtonClickListener("bigcircle", position));
                            }
                            // Both branches of this case end with break, so it never falls through
                            // into the snap case.
                            break;
                        }
                    case GoodsItem.DEMO_TYPE_SNAP:
                        // Before the start time, a green countdown to the start is shown; after
                        // it, stock left shows the green started circle and no stock left shows
                        // the gray robbed circle.
                        if (item.getArrivalTimeLeftMin() > 0) {
                            //显示距离开始还有几分钟
                            holder.countdown.setVisibility(View.VISIBLE);
                            holder.countdown.setBackgroundResource(R.drawable.bg_item_bigcircle_green);
                            holder.countdown_text.setTextColor(mResources.getColor(R.color.goods_item_bigcircle_green_tc));
                            holder.countdown_time.setTextColor(mResources.getColor(R.color.goods_item_bigcircle_green_tc));
                            holder.countdown_text.setText(R.string.goods_item_countdown_text_startup);
                            holder.countdown_time.setText(DateTimeFormat.formatLefttimeToList(getContext(), item.getArrivalTimeLeftMin()));
                            holder.countdown.setOnClickListener(new OnItemButtonClickListener("bigcircle", position));
                        } else {
                            //显示开抢或者被抢完
                            if (item.getRemainCount() > 0) {
                                //开抢
                                holder.bigcircle_green.setVisibility(View.VISIBLE);
                                holder.bigcircle_green.setText(R.string.goods_status_started);
                                holder.bigcircle_green.setOnClickListener(new OnItemButtonClickListener("bigcircle", position));
                            } else {
                                holder.bigcircle_gary.setVisibility(View.VISIBLE);
                                holder.bigcircle_gary.setText(R.string.goods_status_robbed);
                                holder.bigcircle_gary.setOnClickListener(new OnItemButtonClickListener("bigcircle", position));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logggz.printStackTrace(e);
        }

        // Each clickable part gets its own listener with a tag and the row position;
        // onItemButtonClick below does not look at the view it receives.
        holder.$all.setOnClickListener(new OnItemButtonClickListener("item", position));
        holder.ustarnick.setOnClickListener(new OnItemButtonClickListener("ustarname", position));
        holder.name.setOnClickListener(new OnItemButtonClickListener("goodsname", position));
        holder.statuslbl.setOnClickListener(new OnItemButtonClickListener("statuslbl", position));
        holder.symbol.setOnClickListener(new OnItemButtonClickListener("symbol", position));
    }

    /**
     * Looks up the item by position and places it in GlobalCurrentData before starting
     * GoodsDetailsActivity, so the item is already set when that screen is launched.
     */
    @Override
    protected void onItemButtonClick(int position, View view) {
        GoodsItem item = (GoodsItem) getItem(position);
        GlobalCurrentData.setGoods(item);
        IntentCommon.startReOrderToFront(getContext(), GoodsDetailsActivity.class);
    }

    /**
     * Child views of one row; $all is the row root and receives the whole-row click.
     */
    public class Holder {

        View $all;
        RecyclingImageView icon;
        RecyclingImageView fore;
        RecyclingImageView symbol;
        TextView ustarnick;
        TextView name;
        TextView statuslbl;
        TextView bigcircle_gary;
        TextView bigcircle_green;
        TextView bigcircle_purple;
        LinearLayout countdown;
        TextView countdown_text;
        TextView countdown_time;
    }
}
