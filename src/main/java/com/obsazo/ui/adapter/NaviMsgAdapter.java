/*
 * Binds MessageItem rows of a message list into an icon and three text labels. getHolder caches a
 * row's views. setHolderView attaches one tagged click listener to each view, then picks what each
 * label shows from the message's type id, drawing names from the star, goods or order attached to
 * the message. onItemButtonClick forwards a tapped position to an AdapterView.OnItemClickListener
 * that is set from outside.
 */
package com.obsazo.ui.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.ui.model.MessageItem;

import mobi.melviria.common.util.Logggz;

public class NaviMsgAdapter extends BaseListAdapter<NaviMsgAdapter.Holder, MessageItem> {

    /**
     * A non-static inner class, so each Holder keeps a reference to its adapter.
     */
    public class Holder {
        View $all;
        ImageView icon;
        TextView label0;
        TextView label1;
        TextView label2;
    }

    public NaviMsgAdapter(Fragment fragment, int itemLayoutId) {
        super(fragment, itemLayoutId);
    }

    @Override
    protected Holder getHolder(View v) {
        Holder holder = new Holder();
        holder.$all = v;
        holder.icon = (ImageView) v.findViewById(R.id.navi_msgitem_icon);
        holder.label0 = (TextView) v.findViewById(R.id.navi_msgitem_label0);
        holder.label1 = (TextView) v.findViewById(R.id.navi_msgitem_label1);
        holder.label2 = (TextView) v.findViewById(R.id.navi_msgitem_label2);
        return holder;
    }

    @Override
    protected void setHolderView(int position, Holder holder, MessageItem item) {
        // Five listeners, one per view, each tagged with its view's name and this row's position;
        // they are set before the switch, so taps still reach the handler even when binding fails.
        holder.$all.setOnClickListener(new OnItemButtonClickListener("item", position));
        holder.icon.setOnClickListener(new OnItemButtonClickListener("icon", position));
        holder.label0.setOnClickListener(new OnItemButtonClickListener("label0", position));
        holder.label1.setOnClickListener(new OnItemButtonClickListener("label1", position));
        holder.label2.setOnClickListener(new OnItemButtonClickListener("label2", position));
        // Any exception, such as a missing user, goods or order for the type, is logged and the
        // labels are cleared.
        try {
            // A type id that matches no case sets neither the icon nor the labels, so they keep
            // whatever they held before.
            switch (item.getTypeId()) {
                case MessageItem.MSG_TYPE_STAR_NEW:
                    holder.icon.setImageResource(R.drawable.ic_launcher);
                    // Prefixing an empty string turns the value into a String, and a null value
                    // shows as the text null.
                    holder.label0.setText("" + item.getUstar().nick);
                    holder.label1.setText("" + item.getTypeLabel0());
                    holder.label2.setText("" + item.getTypeLabel1());
                    break;
                case MessageItem.MSG_TYPE_GOODS_ADDED:
                    holder.icon.setImageResource(R.drawable.ic_launcher);
                    holder.label0.setText("" + item.getGoods().owner.nick);
                    holder.label1.setText("" + item.getTypeLabel0());
                    holder.label2.setText("" + item.getGoods().name);
                    break;
                // All five order states share one layout: the first type label, the goods name,
                // then the second type label.
                case MessageItem.MSG_TYPE_ORDER_NOPAY:
                case MessageItem.MSG_TYPE_ORDER_SHIPPED:
                case MessageItem.MSG_TYPE_ORDER_REJECT:
                case MessageItem.MSG_TYPE_ORDER_REFUND:
                case MessageItem.MSG_TYPE_ORDER_OVERDUE:
                    holder.icon.setImageResource(R.drawable.ic_launcher);
                    holder.label0.setText("" + item.getTypeLabel0());
                    holder.label1.setText("" + item.getOrder().goods.name);
                    holder.label2.setText("" + item.getTypeLabel1());
                    break;
                // A new order puts the buyer's nick first and the type label second, unlike the
                // other order types.
                case MessageItem.MSG_TYPE_ORDER_NEW:
                    holder.icon.setImageResource(R.drawable.ic_launcher);
                    holder.label0.setText("" + item.getOrder().buyer.nick);
                    holder.label1.setText("" + item.getTypeLabel0());
                    holder.label2.setText("" + item.getOrder().goods.name);
                    break;
                case MessageItem.MSG_TYPE_CUSTOM_MESSAGE:
                    holder.icon.setImageResource(R.drawable.ic_launcher);
                    holder.label0.setText("" + item.getTypeLabel0());
                    holder.label1.setText("" + item.getTypeLabel1());
                    holder.label2.setText("" + item.getTypeLabel2());
                    break;
            }
        } catch (Exception ex) {
            // The icon is not reset here, so it keeps any image set before the exception.
            Logggz.printStackTrace(ex);
            holder.label0.setText("");
            holder.label1.setText("");
            holder.label2.setText("");
        }
    }

    @Override
    protected void onItemButtonClick(int position, View v) {
        // Forwards with a null AdapterView and id 0, so the receiver gets only the position and
        // the tapped view; a tap is dropped when no listener is set.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, v, position, 0);
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }
}
