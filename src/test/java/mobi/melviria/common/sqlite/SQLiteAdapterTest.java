/*
 * Tests the SQLiteAdapter base through two subclasses on Robolectric's database. WelcomeDBAdapter
 * covers upserts, max and Where building, and a local JsonAdapter over the _wish table covers the
 * sysUpdate stamp. Where conditions, order and paging are built step by step, and each select's
 * ids are compared in order, so the tests fix both which rows match and how they sort.
 */
package mobi.melviria.common.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsazo.db.DBHelper;
import com.obsazo.db.WelcomeDBAdapter;
import com.obsazo.ui.model.WelcomeItem;

import static java.util.Arrays.asList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLiteAdapterTest {

	/** The helper and adapters are app-wide singletons; each test starts on a new database. */
	@Before
	public void forgetSingletons() throws Exception {
		// The helper's static field is private, so reflection opens it and sets it to null; the
		// next getInstance then creates a new helper.
		Field helper = DBHelper.class.getDeclaredField("sDBHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		WelcomeDBAdapter.mAdapter = null;
	}

	private static WelcomeItem welcome(long id, long startTime, String backImage) {
		WelcomeItem item = new WelcomeItem();
		item.id = id;
		item.startTime(startTime);
		item.backImage(backImage);
		return item;
	}

	/**
	 * Keeps the select order, so the assertions check sorting too.
	 */
	private static List<Long> ids(List<WelcomeItem> items) {
		List<Long> ids = new ArrayList<Long>();
		for (WelcomeItem item : items) {
			ids.add(item.id);
		}
		return ids;
	}

	@Test
	public void welcomeRowsAreUpsertedByIdAndMaxFindsTheNewest() {
		WelcomeDBAdapter dal = WelcomeDBAdapter.getInstance(RuntimeEnvironment.getApplication());
		// An empty table has no row to be the max, so max returns null.
		assertNull(dal.max("id"));
		dal.existsUpdateOrInsert(welcome(7, 10, "old.png"), new Where(new Param("id", "7")));
		// Writing the same id again updates the row instead of adding one, so id 7 keeps new.png.
		dal.existsUpdateOrInsert(welcome(7, 10, "new.png"), new Where(new Param("id", "7")));
		dal.existsUpdateOrInsert(welcome(9, 20, "nine.png"), new Where(new Param("id", "9")));

		assertEquals(asList(7L, 9L), ids(dal.select(new Where())));
		assertEquals("new.png", dal.get(new Where("id", 7L)).backImage());
		assertEquals(9, dal.max("id").id);
	}

	@Test
	public void whereJoinsItsConditionsInOrderAndBindsTheirValues() {
		WelcomeDBAdapter dal = WelcomeDBAdapter.getInstance(RuntimeEnvironment.getApplication());
		dal.insert(welcome(1, 10, "a1"));
		dal.insert(welcome(2, 20, "b2"));
		dal.insert(welcome(3, 30, "a3"));
		dal.insert(welcome(4, 40, "it's"));

		Where where = new Where();
		where.addParam(new Param("backImage", "LIKE", "a%"));
		where.addParam(new Param("OR", "startTime", ">", 35));
		where.setOrder(new Order("startTime", false));
		// LIKE 'a%' matches ids 1 and 3, and OR startTime > 35 adds id 4. Sorted by startTime
		// descending, that gives 4, 3, 1.
		assertEquals(asList(4L, 3L, 1L), ids(dal.select(where)));
		// Page index 1 of pages of two.
		where.setPager(2, 1);
		// Pages of two with index 1 skip the first two rows, 4 and 3, leaving 1.
		assertEquals(asList(1L), ids(dal.select(where)));

		// setParam starts the conditions again.
		where = new Where(new Param("id", 1));
		where.setParam(new Param("startTime", ">=", 20));
		where.addParam(new Param("startTime", "<", 40));
		where.addOrder(new Order("id", true));
		// After setParam only startTime from 20 to 39 remains, which matches ids 2 and 3, sorted
		// by id ascending.
		assertEquals(asList(2L, 3L), ids(dal.select(where)));
		// The value holds an apostrophe and must still match row 4.
		assertEquals(asList(4L), ids(dal.select(new Where("backImage", "it's"))));

		// Deletes with the last Where, which removes ids 2 and 3.
		dal.delete(where);
		assertEquals(asList(1L, 4L), ids(dal.select(new Where())));
	}

	/** Stands for a json cache adapter: a generated table of DBConfig, keyed by the item's text. */
	static class JsonAdapter extends SQLiteAdapter<String> {

		JsonAdapter() {
			super(RuntimeEnvironment.getApplication());
		}

		/**
		 * Uses the app's DBHelper, so _wish lives in the same database as the welcome table.
		 */
		protected SQLiteOpenHelper $helper() {
			return DBHelper.getInstance(mContext);
		}

		protected String $table() {
			return "_wish";
		}

		protected String[] $clumns() {
			return new String[] { "json" };
		}

		/**
		 * The row id is the item text itself and userId is fixed at 1; $parse reads back only the
		 * json column.
		 */
		protected ContentValues $values(String item) {
			ContentValues values = new ContentValues();
			values.put("id", item);
			values.put("userId", 1);
			values.put("json", item);
			return values;
		}

		protected String $parse(Cursor cursor) {
			return $string(cursor, "json");
		}
	}

	@Test
	public void writesStampSysUpdateSoTheLastWrittenRowIsMaxAndOldRowsExpire() throws Exception {
		JsonAdapter dal = new JsonAdapter();
		dal.insert("1");
		// Sleeps so the two inserts get different sysUpdate stamps and the max is not a tie.
		Thread.sleep(5);
		dal.insert("2");
		assertEquals("2", dal.max(new Where(), "sysUpdate"));
		Thread.sleep(5);
		// Rewriting "1" stamps it again, so it becomes the newest.
		dal.existsUpdateOrInsert("1", new Where("id", 1));
		assertEquals("1", dal.max(new Where(), "sysUpdate"));

		// The cache clear of MelviriaWorkTaskDBCache: rows untouched for three days go.
		dal.$helper().getWritableDatabase().execSQL("UPDATE _wish SET sysUpdate = ? WHERE id = ?",
				new Object[] { System.currentTimeMillis() - 4 * 24 * 3600 * 1000L, 2 });
		// Row 2 was set four days back, past the three-day cutoff of 259,200,000 ms, so this
		// delete removes it and keeps "1".
		Where where = new Where();
		where.addParam(new Param("sysUpdate", "<", System.currentTimeMillis() - 3 * 24 * 3600 * 1000));
		dal.delete(where);
		assertEquals(asList("1"), dal.select(new Where()));
	}
}
