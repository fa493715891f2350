package mobi.melviria.common.app;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Redraws an adapter's list after the delay given in milliseconds to execute().
 */
public class RefreshAsyncTask extends AsyncTask<Integer, Void, Void> {

	private final BaseAdapter mAdapter;

	public RefreshAsyncTask(BaseAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		try {
			Thread.sleep(params[0]);
		} catch (InterruptedException e) {
			// redraw at once
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mAdapter.notifyDataSetChanged();
	}
}
