/*
 * Wraps a WebView in a pull-to-refresh layout and passes page events on to an optional
 * OnPageListener. Page start, finish, title and progress go from the two WebView clients to that
 * listener, and a finished page also stops the refresh spinner. A page file input reaches
 * openFileChooser, which stores the page's callback in mUploadMessage and shows a picture dialog
 * from the helper created in setActivity. The host must call setActivity first and must pass its
 * activity results to onActivityResult, which answers the stored callback with a Uri or null and
 * then clears it.
 */
package com.obsazo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obsazo.android.R;
import com.obsazo.dialog.ChangeHeadDialogHelper;
import com.obsazo.util.FileUtils;

import java.io.File;

import mobi.melviria.common.util.Logggz;

public class WXWebView extends LinearLayout implements SwipeRefreshLayout.OnRefreshListener,
		RefreshLayout.OnLoadListener
{
	private WebView mWebView;
	private RefreshLayout mRefreshLayout;
	private OnPageListener mOnPageListener;
	private Context mContext = null;
	// 时间戳图片地址
	String imagePaths;
	/**
	 * Set by the selectImage dialog to a compress.jpg path inside a temp folder on external
	 * storage; empty until then.
	 */
	String compressPath = "";
	/**
	 * Built on the first selectImage call and reused on later calls.
	 */
	public AlertDialog mAlertDialog = null;

	/**
	 * Callback of the page input that is waiting for a picture; null means no request is pending.
	 * Every path that answers it sets it back to null, so each request is answered once.
	 */
	ValueCallback<Uri> mUploadMessage;
	/**
	 * Stays null until setActivity runs; without it the file chooser shows no dialog.
	 */
	private ChangeHeadDialogHelper mChangeHeadDialogHelper = null;
	private Activity mActivity = null;
	// 打开相机
	private static final int REQ_CAMERA = 2;
	// 打开相册
	private static final int REQ_CHOOSE = 3;

	public WXWebView(Context context)
	{
		super(context);
		Logggz.d("umeng", "webviewcreate 1111");
		mContext = context;
		init(context);
	}

	public WXWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Logggz.d("umeng", "webviewcreate 2222222222");
		mContext = context;
		init(context);
	}

    public Activity getActivity()
    {
        return (mActivity);
    }

    public void setActivity(Activity activity)
    {
        mActivity = activity;
        // A new helper is built on each call and bound to the given activity.
        mChangeHeadDialogHelper = new ChangeHeadDialogHelper(activity, null);
    }

	/**
	 * Receives the page events seen by both WebView clients; the value returned by
	 * shouldOverrideUrlLoading goes straight back to the WebView.
	 */
	public interface OnPageListener
	{
		public void onPageFinished(WebView view, String url);

		public void onPageStarted(WebView view, String url, Bitmap favicon);

		public boolean shouldOverrideUrlLoading(WebView view, String url);

		public void onProgressChanged(WebView view, int newProgress);

		public void onReceivedTitle(WebView view, String title);
	}

	public void setOnPageListener(OnPageListener listener)
	{
		mOnPageListener = listener;
	}

	private void init(Context context)
	{
		// The layout is inflated with a null root, so the explicit MATCH_PARENT sizes make it fill
		// this view.
		addView(LayoutInflater.from(context).inflate(R.layout.wxwebview, null),
				                               LayoutParams.MATCH_PARENT,
				                               LayoutParams.MATCH_PARENT);
		mRefreshLayout = (RefreshLayout) findViewById(R.id.swipe);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadListener(this);
		mRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				                      android.R.color.holo_green_light,
				                      android.R.color.holo_orange_light,
				                      android.R.color.holo_red_light);
		mWebView = (WebView) findViewById(R.id.wxwebview_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
	}

	public void hideFooter()
	{
	}

	public void showFooter()
	{
	}

	public WebView getWebView()
	{
		return mWebView;
	}

	private WebChromeClient mWebChromeClient = new WebChromeClient()
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			if (mOnPageListener != null)
				mOnPageListener.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			if (mOnPageListener != null)
				mOnPageListener.onReceivedTitle(view, title);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType)
		{
			Logggz.d("umeng", "webview file click 111");
			// While a request is pending, later requests are not stored.
			if (mUploadMessage == null)
			{
				mUploadMessage = uploadMsg;
				if (mChangeHeadDialogHelper != null)
                {
                    mChangeHeadDialogHelper.showChangeHeadDialog();
					// Cancelling the helper's dialog answers the page with null, so the page input
					// can be used again.
					if (mChangeHeadDialogHelper.getDialog() != null)
						mChangeHeadDialogHelper.getDialog()
								.setOnCancelListener(new DialogInterface.OnCancelListener()
								{

									public void onCancel(DialogInterface dialog)
									{
										if (mUploadMessage != null)
										{
											Logggz.d("upload", "置空callback");
											mUploadMessage.onReceiveValue(null);
											mUploadMessage = null;
										}
									}
								});
                }
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg)
		{
			Logggz.d("umeng", "webview file click 222");
			// The one-argument and three-argument forms both lead into the two-argument form,
			// which does not use the accept type or the capture hint.
			openFileChooser(uploadMsg, "");
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture)
		{
			Logggz.d("umeng", "webview file click 333");
			openFileChooser(uploadMsg, acceptType);
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
				final ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams)
		{
			// Returning false while an upload is pending tells the WebView that this request is
			// not handled.
			if (mUploadMessage != null)
				return false;
			// Adapts the single-Uri callback to the array form: a Uri becomes a one-element array,
			// and null stays null.
			openFileChooser(new ValueCallback<Uri>()
			{
				@Override
				public void onReceiveValue(Uri value)
				{
					filePathCallback.onReceiveValue(value != null ? new Uri[] { value } : null);
				}
			}, "");
			return true;
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient()
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			Logggz.d("umeng", "mWebViewClient onPageStarted");
			if (mOnPageListener != null)
				mOnPageListener.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			Logggz.d("umeng", "mWebViewClient onPageFinished");
			// Stops the spinner that onRefresh started.
			mRefreshLayout.setRefreshing(false);
			if (mOnPageListener != null)
				mOnPageListener.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// With no listener this returns false, so the WebView loads the URL itself.
			return mOnPageListener != null ? mOnPageListener
					.shouldOverrideUrlLoading(view, url) : false;
		}
	};

	public void loadUrl(String url)
	{
		mWebView.loadUrl(url);
	}

	/**
	 * Returns early when external storage is not mounted. Item 0 of the list opens the camera and
	 * item 1 opens the gallery.
	 */
	protected final void selectImage()
	{
		if (!checkSDcard())
			return;
		String[] selectPicTypeStr =
		{ "拍照", "相册" };
		if (mAlertDialog == null)
		{
			mAlertDialog = new AlertDialog.Builder(mContext)
					.setItems(selectPicTypeStr,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									switch (which)
									{
										case 0:
											openCarcme();
											break;
										case 1:
											chosePic();
											break;
									}
									// compressPath is built after the camera or gallery intent has
									// been started: the temp folder is created, and compress.jpg
									// inside it becomes the target.
									compressPath = Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/fuiou_wmp/temp";
									new File(compressPath).mkdirs();
									compressPath = compressPath
											+ File.separator
											+ "compress.jpg";
								}
							}).show();
			// Any dismissal of the list answers a pending upload with null and clears it.
			mAlertDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener()
					{

						public void onDismiss(DialogInterface dialog)
						{
							if (mUploadMessage != null)
							{
								mUploadMessage.onReceiveValue(null);
								mUploadMessage = null;
							}
						}
					});
		}
		else
		{
			mAlertDialog.show();
		}
	}

	/**
	 * Names the photo by the current time in milliseconds, so each shot gets a new name. The
	 * parent folder is created when the file does not exist; otherwise the old file is deleted.
	 * The camera is then told to write to that file.
	 */
	private void openCarcme()
	{
		// 打开拍照
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		imagePaths = Environment.getExternalStorageDirectory().getPath()
				+ "/fuiou_wmp/temp/" + System.currentTimeMillis() + ".jpg";
		File vFile = new File(imagePaths);
		if (!vFile.exists())
		{
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		}
		else
		{
			if (vFile.exists())
				vFile.delete();
		}
		// The camera writes the full image to this file. mContext must be an Activity for the cast
		// that starts the request.
		cameraUri = Uri.fromFile(vFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

		// 开启拍照意图对象,并指定请求码,防止多个意图返回数据的时候,不能判断是哪个意图返回的数据
		((Activity) mContext).startActivityForResult(intent, REQ_CAMERA);
	}

	/**
	 * Adds the photo to the media store and compresses it into compressPath; does nothing when no
	 * photo path has been set.
	 */
	private void afterOpenCamera()
	{
		Logggz.d("umeng", "imagePaths-->" + imagePaths);
		if (imagePaths != null)
		{
			File f = new File(imagePaths);
			addImageGallery(f);
			FileUtils.compressFile(f.getPath(), compressPath);
		}

	}

	/**
	 * Inserts a media-store row that points at the file with MIME type image/jpeg.
	 */
	private void addImageGallery(File file)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		mContext.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Deletes the previous compressed output, then opens a chooser limited to image MIME types.
	 */
	private void chosePic()
	{
		// 删除之前的compress.jpg
		FileUtils.delFile(compressPath);
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
		String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);

		((Activity) mContext).startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	/**
	 * Turns the picked content Uri into a file path through the media store's DATA column. Only
	 * .png or .jpg paths are accepted, in lower or upper case, so a.JPG passes and a.jpeg does
	 * not. An accepted file is compressed into compressPath and its file Uri is returned; any
	 * other case shows a toast and returns null.
	 */
	private Uri afterChosePic(Intent data)
	{
		Uri uri = null;
		String[] proj =
		{ MediaStore.Images.Media.DATA };
		// 好像是andoid多媒体数据库的封装接口，具体的看Android文档
		Cursor cursor = ((Activity) mContext).managedQuery(data.getData(),
				proj, null, null, null);
		// 按我个人理解 这个是获得用户选择的图片的索引值
		if (cursor == null)
		{
			Toast.makeText(mContext, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT)
					.show();
		}
		else
		{
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The cursor must be moved to its first row before getString can read a value.
			cursor.moveToFirst();
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			String path = cursor.getString(column_index);
			// 最后根据索引值获取图片路径
			if (path != null
					&& (path.endsWith(".png") || path.endsWith(".PNG")
							|| path.endsWith(".jpg") || path.endsWith(".JPG")))
			{
				File newFile = FileUtils.compressFile(path, compressPath);
				uri = Uri.fromFile(newFile);
			}
			else
			{
				Toast.makeText(mContext, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT)
						.show();
			}
		}
		return uri;
	}

	/**
	 * 检测sdcard是否存在 如果不存在,则提示
	 * 
	 * @return 存在:true 不存在:false
	 */
	public final boolean checkSDcard()
	{
		// Any state other than MEDIA_MOUNTED, read-only included, counts as missing storage.
		boolean flag = true;
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
		{
			flag = false;
			Toast.makeText(mContext, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT)
					.show();
		}
		return flag;
	}

	// 时间戳图片地址
	Uri cameraUri;

	/**
	 * onActivityResult maps this request code to original_avatar.jpg in the app's external files
	 * folder.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;

	/**
	 * When the result is RESULT_OK and an upload is pending, the request code picks the Uri: code
	 * 1 gives the avatar file, code 2 gives the Uri in the result intent, and any other code gives
	 * null. Any other result code answers with null. In every case the callback is then cleared.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Logggz.d("upload", "取图片返回:" + resultCode);
		if (resultCode == Activity.RESULT_OK)
		{
			if (mUploadMessage != null) {
				Uri uri = null;
				switch (requestCode)
				{
				case FILECHOOSER_RESULTCODE:
					// mActivity comes from setActivity and must be set before this branch runs.
					uri = Uri.fromFile(new File(mActivity.getExternalFilesDir(null), "original_avatar.jpg"));
					break;
				case 2:
					Logggz.d("upload", "相册返回 ");
					if (intent != null && intent.getData() != null)
					{
						Logggz.d("upload", "相册返回1111111 ");
						uri = intent.getData();
					}
					break;
				}
				if (uri != null)
					Logggz.d("upload", uri.getPath());
				mUploadMessage.onReceiveValue(uri);
				mUploadMessage = null;

			}
		}
		else
		{
			if (mUploadMessage != null)
			{
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		}
	}

	/**
	 * The loading state is cleared at once, and nothing else is loaded.
	 */
	public void onLoad()
	{
		mRefreshLayout.setLoading(false);
	}

	/**
	 * Reloads the current page; onPageFinished turns the spinner off.
	 */
	public void onRefresh()
	{
		mRefreshLayout.setRefreshing(true);
		mWebView.reload();
	}

}
