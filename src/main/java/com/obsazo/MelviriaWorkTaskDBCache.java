/*
 * Purges stale cached rows once a day: it deletes, from five local tables, every row whose
 * sysUpdate time is more than three days old.
 */
package com.obsazo;

import com.obsazo.db.GoodsCommentDBAdapter;
import com.obsazo.db.GoodsDBAdapter;
import com.obsazo.db.UfansDBAdapter;
import com.obsazo.db.UstarDBAdapter;
import com.obsazo.db.WishDBAdapter;

import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;

public class MelviriaWorkTaskDBCache extends BaseWorkTask {

	@Override
	protected int getInterval() {
		// 24 * 3600 * 1000 = 86,400,000 ms, one day, which fits in an int.
		return 24 * 3600 * 1000;
	}

	@Override
	protected void workMethod() {
		Logggz.e("MelviriaService", "clear db cache");
		try {
			// The three-day cutoff, 3 * 24 * 3600 * 1000 = 259,200,000 ms, fits in int arithmetic
			// before it is subtracted from the current time. An exception from any delete is
			// logged and skips the tables after it.
			Where where = new Where();
			where.addParam(new Param("sysUpdate", "<", System.currentTimeMillis()
					- 3 * 24 * 3600 * 1000));
			WishDBAdapter.getInstance(getContext()).delete(where);
			UstarDBAdapter.getInstance(getContext()).delete(where);
			UfansDBAdapter.getInstance(getContext()).delete(where);
			GoodsDBAdapter.getInstance(getContext()).delete(where);
			GoodsCommentDBAdapter.getInstance(getContext()).delete(where);
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
	}
}
