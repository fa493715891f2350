/*
 * Describes, as data, how a TextView should look and what a tap on it should do, then applies that
 * description in one pass. apply copies only the settings that differ from their defaults, so null
 * strings and zero flags leave the view's current state alone. A non-zero event id installs a
 * click listener that parses viewEventArgs into goods, star or order models, stores them in
 * GlobalCurrentData and opens the matching screen. A separate group of fields tracks a countdown,
 * combining a server-given remaining time with a locally computed deadline.
 */
package com.obsazo.ui.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.ui.BindPhoneNumActivity;
import com.obsazo.ui.GoodsDetailsActivity;
import com.obsazo.ui.OrderDetailsActivity;
import com.obsazo.ui.OrderFillinActivity;
import com.obsazo.ui.UstarDetailsActivity;
import com.obsazo.ui.WishPublishActivity;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.DateTime;

public class ViewItem extends BaseItem {
	private String hint;
	private String html;

	private int singleLine;
	private int ellipsize;

	private String title;
	private String desc;
	private String url;

	private int viewEventId;
	private String viewEventArgs;

	private int viewStyleId;

	private long duration;// 倒计时总时长
	private long deadline;// 本地计时结束本地时间
	private long lefttime;// 本地计时时长

	/**
	 * Tri-state flags for enabled and visible: AUTO (0) leaves the view unchanged, while TRUE and
	 * FALSE force the state.
	 */
	public static final int VISIBLE_AUTO = 0;
	public static final int VISIBLE_TRUE = 1;
	public static final int VISIBLE_FALSE = 2;
	public static final int ENABLED_AUTO = 0;
	public static final int ENABLED_TRUE = 1;
	public static final int ENABLED_FALSE = 2;

	/**
	 * Event codes matched by the click switch in apply.
	 */
	public class ViewEvent {
		public static final int VIEW_EVENT_OPEN_WEB_PAGE = -1;
		public static final int VIEW_EVENT_GOODSDETAILS = 0x01;
		public static final int VIEW_EVENT_USTARDETAILS = 0x02;
		public static final int VIEW_EVENT_ORDERDETAILS = 0x03;
		public static final int VIEW_EVENT_WISHPUBLISH = 0x07;
		public static final int VIEW_EVENT_LIVE = 0x0a;
		public static final int VIEW_EVENT_PROGRAMME_DETAILS = 0x0b;
		public static final int VIEW_EVENT_SUBSCRIBE = 0x0d;// 订阅
		public static final int VIEW_EVENT_UNSUBSCRIBE = 0x0e;// 取消订阅
		public static final int VIEW_EVENT_BUYNOW = 0x0f;
	}

	public class ViewStyle {
		public static final int GOODS_ITEM_BIGCIRCLE_GARY = 1;
		public static final int GOODS_ITEM_BIGCIRCLE_GREEN = 2;
		public static final int GOODS_ITEM_BIGCIRCLE_PURPLE = 3;
		public static final int GOODS_ITEM_STATUSLBL_GRAY = 4;
		public static final int GOODS_ITEM_STATUSLBL_GREEN = 5;
		public static final int GOODS_ITEM_STATUSLBL_PURPLE = 6;
		public static final int GOODS_ITEM_STATUSLBL_YELLOW = 7;
		public static final int GOODS_DETAILS_BOTTOMBTN_GRAY = 8;
		public static final int GOODS_DETAILS_BOTTOMBTN_GREEN = 9;
		public static final int GOODS_DETAILS_BOTTOMBTN_PURPLE = 10;
	}

	private String textSize;
	private String textStyle;
	private String gravity;

	private String text;
	private String textColor;
	private String backColor;
	private String backImage;
	private String share;

	private int enabled;
	private int visible;

	public void apply(final TextView v) {
		if (hint != null) {
			v.setHint(hint);
		}
		if (text != null) {
			v.setText(text);
		}
		// Runs after the plain text, so when both text and html are set the rendered HTML replaces
		// the text.
		if (html != null) {
			v.setText(Html.fromHtml(html));
		}
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so color
		// values must be in a form it accepts.
		if (textColor != null) {
			v.setTextColor(Color.parseColor(textColor));
		}
		if (backColor != null) {
			v.setBackgroundColor(Color.parseColor(backColor));
		}
		if (enabled != ENABLED_AUTO) {
			if (enabled == ENABLED_TRUE) {
				v.setEnabled(true);
			} else if (enabled == ENABLED_FALSE) {
				v.setEnabled(false);
			}
		}
		if (visible != VISIBLE_AUTO) {
			if (visible == VISIBLE_TRUE) {
				v.setVisibility(View.VISIBLE);
			} else if (visible == VISIBLE_FALSE) {
				// FALSE maps to GONE, so the hidden view also gives up its layout space.
				v.setVisibility(View.GONE);
			}
		}
		if (viewEventId != 0) {
			// The listener reads viewEventId and viewEventArgs when tapped, not when installed, so
			// later setter calls change what a tap does; ids without a case below do nothing.
			v.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Context context = v.getContext();
					switch (viewEventId) {
					case ViewEvent.VIEW_EVENT_GOODSDETAILS:
						GlobalCurrentData.setGoods(JsonToItemHelper
								.toGoodsItem(getViewEventArgs()));
						// The context is cast to Activity, so this view must live inside an
						// Activity or the tap throws ClassCastException.
						IntentCommon.startForResult((Activity) context,
								GoodsDetailsActivity.class, 0);
						break;
					case ViewEvent.VIEW_EVENT_USTARDETAILS:
						GlobalCurrentData.setUstar(JsonToItemHelper
								.toUstarItem(getViewEventArgs()));
						IntentCommon.startForResult((Activity) context,
								UstarDetailsActivity.class, 0);
						break;
					case ViewEvent.VIEW_EVENT_SUBSCRIBE:// 订阅
						// Subscribing needs a bound phone number; without one the user is sent to
						// the binding screen. The cast requires the host to be a
						// GoodsDetailsActivity.
						if (GlobalCurrentData.getLogin().hasPhoneNumber()) {
							((GoodsDetailsActivity) context)
									.subscribeOrUnsubscribe();
						} else {
							IntentCommon.startReOrderToFront(
									v.getContext(),
									BindPhoneNumActivity.class);
						}
						break;
					case ViewEvent.VIEW_EVENT_UNSUBSCRIBE:// 取消订阅
						((GoodsDetailsActivity) context)
								.subscribeOrUnsubscribe();
						break;
					case ViewEvent.VIEW_EVENT_BUYNOW:// 已登录并且不是明星,立即购买
						// Records the click before any checks. When isLoggedForword returns false
						// nothing else happens here; a logged-in star also gets nothing, a
						// logged-in user without a phone number goes to binding, and only
						// otherwise are goods parsed and the order form opened.
						AnalysisHelper.onEvent(context, context.getClass(), "click_goods_buynow");
						if (UserCommon
								.isLoggedForword((Activity) context,
										257)) {
							if (!GlobalCurrentData.getLogin().isStar()) {
								if(GlobalCurrentData.getLogin().hasPhoneNumber())
								{
									GlobalCurrentData.setGoods(JsonToItemHelper.
											toGoodsItem(getViewEventArgs()));
									IntentCommon.startReOrderToFront(v.getContext(), OrderFillinActivity.class);
								}
								else{
									IntentCommon.startReOrderToFront(v.getContext(), BindPhoneNumActivity.class);
								}
							}
						}
						break;
					case ViewEvent.VIEW_EVENT_WISHPUBLISH:
						GlobalCurrentData.setUstar(JsonToItemHelper
								.toUstarItem(getViewEventArgs()));
						IntentCommon.startReOrderToFront(context,
								WishPublishActivity.class);
						break;

					case ViewEvent.VIEW_EVENT_ORDERDETAILS:
						GlobalCurrentData.setOrder(JsonToItemHelper
								.toOrderItem(getViewEventArgs()));
						// Orders and wish publishing use startReOrderToFront rather than
						// startForResult, unlike the details screens above.
						IntentCommon.startReOrderToFront(context,
								OrderDetailsActivity.class);
						break;
					}
				}
			});
		}
		// Same 0-means-untouched convention: 1 forces a single line, 2 allows multiple lines,
		// other values do nothing.
		if (singleLine != 0) {
			if (singleLine == 1) {
				v.setSingleLine(true);
			} else if (singleLine == 2) {
				v.setSingleLine(false);
			}
		}

		// Maps 1 to START, 2 to MIDDLE, 3 to END and 4 to MARQUEE; any other non-zero value leaves
		// ellipsizing unchanged.
		if (ellipsize != 0) {
			switch (ellipsize) {
			case 1:
				v.setEllipsize(TruncateAt.START);
				break;
			case 2:
				v.setEllipsize(TruncateAt.MIDDLE);
				break;
			case 3:
				v.setEllipsize(TruncateAt.END);
				break;
			case 4:
				v.setEllipsize(TruncateAt.MARQUEE);
				break;
			default:
				break;
			}
		}

		if (textStyle != null) {
			// Substring match, so a value such as bold|italic also turns on fake bold through the
			// paint.
			if (textStyle.contains("bold")) {
				v.getPaint().setFakeBoldText(true);
			}
			if (textStyle.contains("italic")) {
			}
		}
	}

	public String getGravity() {
		return gravity;
	}

	public void setGravity(String gravity) {
		this.gravity = gravity;
	}

	public String getText() {

		return text;
	}

	public String getTextSize() {
		return textSize;
	}

	public void setTextSize(String textSize) {
		this.textSize = textSize;
	}

	public String getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(String textStyle) {
		this.textStyle = textStyle;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getBackColor() {
		return backColor;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	public String getBackImage() {
		return backImage;
	}

	public void setBackImage(String backImage) {
		this.backImage = backImage;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public long getDeadline() {
		return deadline;
	}

	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	/**
	 * Returns the smaller of the stored lefttime and the local remaining value
	 * DateTime.getDateDiff gives for deadline; for example 30000 and 25000 give 25000. A lefttime
	 * of zero or below returns 0 without consulting the deadline.
	 */
	public long getLefttimeMin() {
		if (lefttime > 0) {
			long leftlocal = DateTime.getDateDiff(getDeadline());
			return Math.min(lefttime, leftlocal);
		}
		return 0;
	}

	public void setLefttime(long lefttime) {
		this.lefttime = lefttime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getViewStyleId() {
		return viewStyleId;
	}

	public void setViewStyleId(int viewStyleId) {
		this.viewStyleId = viewStyleId;
	}

	public int getViewEventId() {
		return viewEventId;
	}

	public void setViewEventId(int viewEventId) {
		this.viewEventId = viewEventId;
	}

	public String getViewEventArgs() {
		return viewEventArgs;
	}

	public void setViewEventArgs(String viewEventArgs) {
		this.viewEventArgs = viewEventArgs;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public int getSingleLine() {
		return singleLine;
	}

	public void setSingleLine(int singleLine) {
		this.singleLine = singleLine;
	}

	public int getEllipsize() {
		return ellipsize;
	}

	public void setEllipsize(int ellipsize) {
		this.ellipsize = ellipsize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

}
