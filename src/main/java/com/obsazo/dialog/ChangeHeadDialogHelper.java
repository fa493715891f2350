/*
 * Lets the user pick a new avatar and then uses it to start a live broadcast. showChangeHeadDialog
 * offers camera or album, and both are launched through the activity's startActivityForResult, so
 * the host activity must pass its onActivityResult to this helper. Camera shots land in
 * original_avatar.jpg. Both sources then go to a crop action that writes avatar.jpg, and the crop
 * result loads that file into the image view and mAvatarFile. startLive uploads mAvatarFile in a
 * background task; on success it opens the player as publisher and finishes the activity.
 */
package com.obsazo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.live.ui.activity.MainPlayerActivity;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.widget.DialogHelper;

import java.io.File;

import mobi.melviria.common.app.SDCardHelper;
import mobi.melviria.common.util.Logggz;

/***
 **
 * 更换头像
 ***
 */
public class ChangeHeadDialogHelper {

	/** 普通编码 */
	private static final String COMMON_ENCODING = "UTF-8";
	/** 从系统图集获取图片 */
	public static final int REQUEST_ALBUM = 2;
	/** 使用相机拍照获取图片 */
	public static final int REQUEST_CAMERA = 1;
	/** 裁剪图片 */
	public static final int REQUEST_CROP = 3;
	/** 图片类型 */
	public static final String MIME_IMAGE = "image/*";

	/** 头像文件 */
	public static final String FILE_PATH_AVATAR = "avatar.jpg";
	/** 原始头像文件 */
	public static final String FILE_PATH_ORIGINAL_AVATAR = "original_avatar.jpg";

	private static final int REPONSE_TYPE_SUCCESS = 1;
	private static final int REPONSE_TYPE_SERVER_EXCEPCTION = -1;
	private static final int REPONSE_TYPE_ACCOUNT_PASSWORD_ERROR = -2;
	private static final int REPONSE_TYPE_PARAM_ERROR = 0;

	/** 待上传的头像图片 */
	private Bitmap mUploadBitmap;

	private ImageView ivBigHead;

	private TextView tvUploadHead;

	/** 选择头像来源的对话框 */
	private Dialog mDialog = null;

	/** 所在activity对象 */
	private Activity mActivity;

	/**
	 * Message codes for mHandler. Both SUCCESS and RESULT show msg.obj as a long toast.
	 */
	protected static final int SUCCESS = 0;

	protected static final int RESULT = 1;

	private ChangeHeadListener mListener;

	/** 头像文件 */
	private File mAvatarFile;

	/**
	 * 更改头像窗口
	 * @param activity 父activity
	 * @param iv 显示头像的控件
	 */
	public ChangeHeadDialogHelper(Activity activity, ImageView iv) {
		mActivity = activity;
		iv_head = iv;
		// Bound to the main looper, so messages sent from any thread show their toasts on the UI
		// thread. msg.obj must be a non-null String because it is cast and trimmed.
		mHandler = new Handler(mActivity.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case SUCCESS:
					Toast.makeText(mActivity, ((String) msg.obj).trim(),
							Toast.LENGTH_LONG).show();
					break;
				case RESULT:
					Toast.makeText(mActivity, ((String) msg.obj).trim(),
							Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public Dialog getDialog() {
		return mDialog;
	}

	/** 展示修改头像对话框 */
	public void showChangeHeadDialog() {
		// The camera output and the crop output are both files in the external files directory, so
		// no picker is offered without the SD card.
		if (!SDCardHelper.isSDCardAvailable()) {
			DialogHelper.showDialog(mActivity,
					R.string.dialog_message_valid_sdcard_invalid);
			return;
		}
		Context dialogContext = new ContextThemeWrapper(mActivity,
				android.R.style.Theme_Light);
		String[] choiceItems = mActivity.getResources().getStringArray(
				R.array.dialog_pick_photo_items);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choiceItems);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		// Passing -1 preselects no row. Position 0 opens the camera and 1 opens the album,
		// matching the order of dialog_pick_photo_items. Other positions only close the dialog.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							pickHeadFromCamera(mActivity);
							break;

						case 1:
							pickHeadFromAlbum(mActivity);
							break;
						}
					}
				});
		mDialog = builder.create();
		mDialog.show();

	}

	/**设置窗口属性*/
	private static void setDialogWindow(final Dialog dialog) {
		// Makes the dialog window full-screen and centered, dims what is behind it by 0.5 and
		// makes its background transparent. The dialog must already have a window.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.dimAmount = 0.5f; // 设置背景变暗程度
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**成功时显示信息*/
	private void showSuccess(final String result, final Bitmap uploadBitmap) {
		// Hops to the UI thread and posts a SUCCESS message, so the handler toasts result. Only
		// result is passed on.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				android.os.Message msg = new android.os.Message();
				msg.what = SUCCESS;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**从系统相册获取图片*/
	private void pickHeadFromAlbum(final Activity activity) {
		// ACTION_PICK over external images returns the chosen image's URI in data.getData(), which
		// onActivityResult reads under REQUEST_ALBUM.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MIME_IMAGE);
		// 启动intent
		try {
			activity.startActivityForResult(intent, REQUEST_ALBUM);
		} catch (Exception e) {
			// Any failure to launch, such as no app handling the pick, shows a short toast instead
			// of throwing.
			Toast.makeText(mActivity, "无法跳转到相册", Toast.LENGTH_SHORT).show();
		}

	}

	/**从系统相机获取图片*/
	private void pickHeadFromCamera(final Activity activity) {
		// With EXTRA_OUTPUT the camera writes the shot to original_avatar.jpg, so onActivityResult
		// rebuilds that same path instead of reading the returned intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File cacheFile = new File(activity.getExternalFilesDir(null),
				FILE_PATH_ORIGINAL_AVATAR);
		Uri uri = Uri.fromFile(cacheFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		// 直接使用，没有缩小
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**处理从系统相机或相册获取的图片*/
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Cancelled or failed results are ignored, which leaves mAvatarFile and the image view as
		// they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 拍照获取
			case REQUEST_CAMERA: {
				Uri originalUri = Uri.fromFile(new File(mActivity
						.getExternalFilesDir(null), FILE_PATH_ORIGINAL_AVATAR));
				cropAvatar(originalUri);
			}
				break;
			// 相册获取
			case REQUEST_ALBUM:
				// An album result without a URI is dropped, and no crop starts.
				if (data != null && data.getData() != null) {
					cropAvatar(data.getData());
				}
				break;
			// 切割头像
			case REQUEST_CROP:
				// The crop wrote avatar.jpg through EXTRA_OUTPUT, so the returned intent is not
				// read.
				showPickedHead();
				break;
			}

		}
	}

	/**
	 * 裁剪头像
	 * 
	 * @param uri 待裁剪的图片
	 */
	private void cropAvatar(final Uri uri) {
		// Asks for a square 1:1 crop scaled to 480x480. With return-data false the result goes to
		// avatar.jpg rather than a bitmap inside the result intent.
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, MIME_IMAGE);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 480);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true); // no face detection
		File cropFile = new File(mActivity.getExternalFilesDir(null),
				FILE_PATH_AVATAR);
		Uri cropUri = Uri.fromFile(cropFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		mActivity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**获取裁剪后的头像文件*/
	public File getheadFile() {
		// Stays null until a crop result has arrived.
		return mAvatarFile;

	}

	/**设置头像*/
	private void showPickedHead() {
		// mAvatarFile is set even if decoding fails. decodeFile returns null for a missing or
		// unreadable file, and the view then gets a drawable with no bitmap.
		mAvatarFile = new File(mActivity.getExternalFilesDir(null),
				FILE_PATH_AVATAR);
		mUploadBitmap = BitmapFactory.decodeFile(mAvatarFile.getAbsolutePath());
		// The view can be null if the constructor was given none; the file is still recorded for
		// upload.
		if (iv_head != null)
			iv_head.setImageDrawable(new BitmapDrawable(mUploadBitmap));
	}

	/**头像更改成功的回调事件*/
	public interface ChangeHeadListener {
		public void onHeadChanged(Bitmap uploadBitmap, int responseType);
	}

	/**
	 * 设置改变头像的后续操作
	 * @param listener 设置头像成功的回调事件
	 */
	public void setChangeHeadListener(ChangeHeadListener listener) {
		mListener = listener;
	}

	public void startLive(final String liveName) {
		// AsyncTask must be started from the UI thread. mAvatarFile is read later, in
		// doInBackground.
		new StartLiveTask(liveName).execute();
	}

	private ImageView iv_head;

	private Handler mHandler;

	private class StartLiveTask extends AsyncTask<Integer, Integer, String> {
		private ProgressDialog mProgressDialog;
		private String liveName;

		public StartLiveTask(String liveName) {
			this.liveName = liveName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog shows before the request runs and is dismissed in onPostExecute.
			mProgressDialog = DialogHelper.showProgress(mActivity, "创建直播间");
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Runs off the UI thread. It sends the login id as a string, the cropped avatar file,
			// an empty string and the live name, and returns the raw reply.
			return RequestHelper.startLive(mActivity, GlobalCurrentData.getLogin().id
					+ "", mAvatarFile, "", liveName);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dismissal comes before parsing, so the progress dialog closes even when the
			// reply is malformed.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			try {
				// A malformed reply or a non-numeric liveid or program_id is logged and toasted, and this
				// activity stays open. On success it finishes after launching the player as
				// publisher.
				JsonResult json = new JsonResult(result);
				Logggz.d("shiwanjun", result);
				if (json.isSuccess(mActivity)) {
					String liveid = json.getListJson("liveid");
					String programid = json.getListJson("program_id");
					String liveurl = json.getListJson("live_url");
					Intent intent = new Intent(mActivity, MainPlayerActivity.class);
					intent.putExtra("programmeid", Integer.parseInt(programid));
					intent.putExtra("liveid", Integer.parseInt(liveid));
					intent.putExtra("livestream", liveurl);
					// ispublish true makes the player start as publisher of the stream at live_url
					// rather than as a viewer.
					intent.putExtra("ispublish", true);
					mActivity.startActivity(intent);
					mActivity.finish();
				}
			} catch (Exception e) {
				Logggz.printStackTrace(e);
				Toast.makeText(mActivity, "创建直播间失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
