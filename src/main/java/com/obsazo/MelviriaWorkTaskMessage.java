/*
 * Polls the server every minute for new messages, stores each one in the local message table keyed
 * by its id, and posts a notification. The last server timestamp and the preferences helper that
 * persists it are static, so every instance and the static saveServerLastBannerTimestamp share
 * them. workMethod only reads that timestamp and sends it with each request. A single new message
 * yields a notification that opens the matching detail screen after its item is placed in
 * GlobalCurrentData. Several messages yield one summary notification that opens the home screen.
 */
package com.obsazo;

import android.app.Activity;
import android.content.Context;

import com.obsazo.android.R;
import com.obsazo.db.MessageDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.GoodsDetailsActivity;
import com.obsazo.ui.OrderDetailsActivity;
import com.obsazo.ui.UstarDetailsActivity;
import com.obsazo.ui.model.MessageItem;

import java.util.HashSet;
import java.util.List;

import mobi.melviria.common.app.PreferencesHelper;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;

public class MelviriaWorkTaskMessage extends BaseWorkTask {

	public static final String KEY_TIMESTAMP = "timestamp";
	public static final String BANNER_NAME_TIMESTAMP = "banner_timestamp";
	/**
	 * Created lazily by whichever runs first, the saver or workMethod, and both use the same
	 * preferences name.
	 */
	private static PreferencesHelper mPreferencesHelper;

	private static long mServerLastBannerTimestamp;

	/**
	 * Writes to preferences only when the timestamp differs from the cached value, then updates
	 * the cache; any exception is printed and swallowed.
	 */
	public static void saveServerLastBannerTimestamp(Context context, long timestamp) {
		try {
			if(mPreferencesHelper == null) {
				mPreferencesHelper = new PreferencesHelper(context, BANNER_NAME_TIMESTAMP);
			}
			if(timestamp != mServerLastBannerTimestamp) {
				mPreferencesHelper.set(KEY_TIMESTAMP, timestamp+"");
				mServerLastBannerTimestamp = timestamp;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected int getInterval() {
		return 60 * 1000;
	}

	@Override
	protected void workMethod() {
		Logggz.e("MelviriaService", "updateMessageList start");
		
		if (mPreferencesHelper == null) {
			mPreferencesHelper = new PreferencesHelper(
					getContext(), BANNER_NAME_TIMESTAMP);
		}
		// Zero marks the cache as not yet loaded, so the stored value (default 0) is read. While
		// the stored value stays 0, this read repeats on every run.
		if (mServerLastBannerTimestamp == 0) {
			mServerLastBannerTimestamp = Long.parseLong(mPreferencesHelper.get(
					KEY_TIMESTAMP, "" + 0));
		}
		
		String jsonResult = RequestHelper.getMessageList(getContext(), false,
				1, "" + mServerLastBannerTimestamp);
		JsonResult result = new JsonResult(jsonResult);
		if (result.isOnlySuccess()) {
			List<MessageItem> itemList = JsonToItemHelper.toMessageList(result);
			int countMessage = itemList.size();
			if (countMessage > 0) {
				// 将接收的消息放到数据库中
				MessageDBAdapter dal = MessageDBAdapter
						.getInstance(getContext());
				// Collects the distinct type ids so the summary text can later tell one type from
				// several.
				HashSet<Integer> typeSet = new HashSet<Integer>();
				MessageItem messageItem;
				for (int i = 0; i < countMessage; i++) {
					messageItem = itemList.get(i);
					typeSet.add(messageItem.getTypeId());
					dal.existsUpdateOrInsert(messageItem, new Where("id", Long.valueOf(messageItem.getId())));
				}
				// 发送一个新通知
				if (countMessage == 1) {
					messageItem = itemList.get(0);
					// A type id not listed in these cases matches no branch, so that single
					// message is stored but no notification is posted.
					switch (messageItem.getTypeId()) {
					case MessageItem.MSG_TYPE_STAR_NEW:
						GlobalCurrentData.setUstar(messageItem.getUstar());
						NotifyHelper.notify(
								getContext(),
								UstarDetailsActivity.class,
								messageItem.getName(), messageItem.getName(),
								messageItem.toString());
						break;
					case MessageItem.MSG_TYPE_GOODS_ADDED:
						GlobalCurrentData.setGoods(messageItem.getGoods());
						NotifyHelper.notify(
								getContext(),
								GoodsDetailsActivity.class,
								messageItem.getName(), messageItem.getName(),
								messageItem.toString());
						break;
					case MessageItem.MSG_TYPE_ORDER_NOPAY:
					case MessageItem.MSG_TYPE_ORDER_SHIPPED:
					case MessageItem.MSG_TYPE_ORDER_NEW:
					case MessageItem.MSG_TYPE_ORDER_REJECT:
					case MessageItem.MSG_TYPE_ORDER_REFUND:
					case MessageItem.MSG_TYPE_ORDER_OVERDUE:
						GlobalCurrentData.setOrder(messageItem.getOrder());
						// 启动订单详情
						NotifyHelper.notify(
								getContext(),
								OrderDetailsActivity.class,
								messageItem.getName(), messageItem.getName(),
								messageItem.toString());
						break;
					case MessageItem.MSG_TYPE_CUSTOM_MESSAGE:
						// Picks the target screen from whichever attached item is present,
						// checking goods, then order, then star. It falls back to the home screen
						// when none is present.
						Class<? extends Activity> cls;
						if (messageItem.getGoods() != null) {
							cls = GoodsDetailsActivity.class;
							GlobalCurrentData.setGoods(messageItem.getGoods());
						} else if (messageItem.getOrder() != null) {
							cls = OrderDetailsActivity.class;
							GlobalCurrentData.setOrder(messageItem.getOrder());
						} else if (messageItem.getUstar() != null) {
							cls = UstarDetailsActivity.class;
							GlobalCurrentData.setUstar(messageItem.getUstar());
						} else {
							cls = AppsHomeActivity.class;
						}
						NotifyHelper.notify(getContext(), cls,
								messageItem.getName(), messageItem.getName(),
								messageItem.toString());
						break;
					}
				} else {
					String msg;
					int countType = typeSet.size();
					MessageItem firstItem = itemList.get(0);
					// Example: three messages all of one type produce the xn_mn text filled with 3
					// and the first message's name. Three messages spread over two types produce
					// the xn text filled with 3 only.
					if (countType == 1) {
						msg = StringFormat.format(
								getContext().getString(
										R.string.format_message_notify_xn_mn),
								countMessage, firstItem.getName());

						NotifyHelper.notify(getContext(), AppsHomeActivity.class, msg,
								getContext().getString(R.string.app_name),
								msg);
					} else {
						msg = StringFormat.format(
								getContext().getString(
										R.string.format_message_notify_xn),
								countMessage);
						NotifyHelper.notify(getContext(), AppsHomeActivity.class, msg,
								getContext().getString(R.string.app_name),
								msg);
					}
				}
			}
		}

		Logggz.e("MelviriaService", "updateMessageList end");
	}
}
