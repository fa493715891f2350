/*
 * Builds and starts intents for screens, URLs and the video player. The methods that take a
 * Context add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android needs a
 * new task to start an activity from such a context.
 */
package mobi.melviria.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.obsazo.ui.VideoPlayProActivity;

public class IntentCommon {

	public static void startForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	/**
	 * The result comes back to the fragment's onActivityResult.
	 */
	public static void startForResult(Fragment fragment, Class<?> cls, int requestCode) {
		// The fragment must be attached, because the intent is built on its activity.
		fragment.startActivityForResult(new Intent(fragment.getActivity(), cls), requestCode);
	}

	/**
	 * Brings a running instance of the screen to the front instead of stacking a new one.
	 */
	public static void startReOrderToFront(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Opens the address in the browser.
	 */
	public static void starActivityForUrl(Context context, String url) {
		// An app registered for the URL's scheme handles it; if none is installed, startActivity
		// throws.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void starVideoPlayProActivity(Context context, String videoUrl) {
		Intent intent = new Intent(context, VideoPlayProActivity.class);
		// The video URL travels as an extra under the player's key.
		intent.putExtra(VideoPlayProActivity.ARGS_VIDEO_WEBSVR_URL, videoUrl);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
