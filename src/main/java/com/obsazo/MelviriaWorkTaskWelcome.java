/*
 * Every eight hours, asks the server for welcome-screen entries, passing the highest id stored
 * locally, or 0 when the table is empty. Each returned entry is saved by its id, and the
 * application is flagged to show the newest welcome screen at its next start.
 */
package com.obsazo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obsazo.db.WelcomeDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.WelcomeItem;

import java.util.List;

import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;

public class MelviriaWorkTaskWelcome extends BaseWorkTask {
	private DisplayImageOptions mDisplayImageOptions;

	@Override
	protected void onStart() {
		// The display options are read before delegating to the base onStart, so they are set when
		// the task begins.
		mDisplayImageOptions = ImageLoaderOptionsHelper
				.getOptionsGoodsDisplay();
		super.onStart();
	}

	@Override
	protected int getInterval() {
		// 8 * 60 * 60 * 1000 = 28,800,000 ms, eight hours.
		return 8 * 60 * 60 * 1000;
	}

	@Override
	protected void workMethod() {
		long welcomeId = 0;
		String jsonResult;
		WelcomeDBAdapter dal = WelcomeDBAdapter.getInstance(getContext());
		WelcomeItem welcomeItem = dal.max("id");
		// Both branches send the same request; they differ only in whether welcomeId was taken
		// from the stored maximum or left at 0.
		if (welcomeItem != null) {
			welcomeId = welcomeItem.id;
			jsonResult = RequestHelper.getWelcome(getContext(), welcomeId);
		} else {
			jsonResult = RequestHelper.getWelcome(getContext(), welcomeId);
		}
		JsonResult result = new JsonResult(jsonResult);
		if (result.isOnlySuccess()) {
			List<WelcomeItem> itemList = JsonToItemHelper
					.toWelcomeItemList(result);

			if (itemList != null && itemList.size() > 0) {
				// 下次加载最新的欢迎界面
				GlobalApplication.getInstance().showNewWelcomeInNextStart();
				WelcomeItem item;
				dal = WelcomeDBAdapter.getInstance(getContext());
				for (int i = 0; i < itemList.size(); i++) {
					item = itemList.get(i);
					dal.existsUpdateOrInsert(item, new Where(new Param(
							"id", "" + item.id)));
				}
				for (int i = 0; i < itemList.size(); i++) {
				}
			}
		}
	}

}
