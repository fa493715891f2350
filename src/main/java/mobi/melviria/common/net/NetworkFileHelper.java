/*
 * Returns a cached local copy of a remote file, or null after starting a background download into
 * the app cache directory. On a miss, both lookups run DownloadFileAsyncTask. When that task
 * finishes, it hands the URL and target file to the one shared callback, which is read only at
 * that moment.
 */
package mobi.melviria.common.net;

import android.os.AsyncTask;

import com.obsazo.GlobalApplication;

import java.io.File;

import mobi.melviria.common.encrypt.MD5;
import mobi.melviria.common.util.Logggz;

public class NetworkFileHelper {

	public static interface NetworkFileCallback {
		void onCallback(String md5ExtUrl, File file);
	}

	private NetworkFileCallback mNetworkFileCallback;


	public File getFileForMd5ExtUrl(String md5ExtUrl) {
		File file = null;
		try {
			// The name keeps the leading slash (".../img/a.png" gives "/a.png") and is still
			// placed inside the cache directory; a URL with no slash throws here, so null is
			// returned and nothing downloads.
			String filename = md5ExtUrl.substring(md5ExtUrl.lastIndexOf("/"));
			file = new File(GlobalApplication.getInstance().getAppCfg().getCacheDirectory(), filename);
			if (file != null && file.exists()) {
				return file;
			}
			//本地无缓存，异步下载，下载完成后回调
			new DownloadFileAsyncTask(md5ExtUrl, file).execute();
		} catch (Exception e) {
		}
		return null;
	}



	public File getFileForUrl(String fileUrl) {
		File file = null;
		try {
			// The cache file is keyed by the MD5 of the whole URL, so each distinct URL gets its
			// own file.
			String md5filename = MD5.get(fileUrl);
			file = new File(GlobalApplication.getInstance().getAppCfg().getCacheDirectory(), md5filename);
			if (file != null && file.exists()) {
				return file;
			}
			//本地无缓存，异步下载，下载完成后回调
			new DownloadFileAsyncTask(fileUrl, file).execute();
		} catch (Exception e) {
		}
		return null;
	}

	public void setNetworkFileCallback(NetworkFileCallback networkFileCallback) {
		this.mNetworkFileCallback = networkFileCallback;
	}

	private class DownloadFileAsyncTask extends AsyncTask<String, Integer, Void> {

		private String mMd5ExtUrl;
		private File mLocalFile;

		public DownloadFileAsyncTask(String md5ExtUrl, File localFile) {
			this.mMd5ExtUrl = md5ExtUrl;
			this.mLocalFile = localFile;
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				HttpHelper.downloadFileSafe(mMd5ExtUrl, mLocalFile);
			} catch (Exception e) {
				Logggz.printStackTrace(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This runs after every download attempt, failed ones included, so the file passed on
			// may not exist.
			if (mNetworkFileCallback != null) {
				mNetworkFileCallback.onCallback(mMd5ExtUrl, mLocalFile);
			}
		}

	}
}
