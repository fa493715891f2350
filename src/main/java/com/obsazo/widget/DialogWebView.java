/*
 * Wraps a WebView in an inflated layout and forwards page events to an optional OnPageListener. It
 * also routes web page file-upload requests through a picture-source dialog. When a page asks for
 * a file, the chrome client stores the callback in mUploadMessage and shows the
 * ChangeHeadDialogHelper dialog. The host activity must pass its results to onActivityResult,
 * which answers the callback with a file or gallery Uri, or with null, and then clears it.
 * setActivity must run before any upload request, because it creates the dialog helper.
 * selectImage is a separate path that opens its own camera/gallery dialog and sets compressPath.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

public class DialogWebView extends LinearLayout {

	public static final int FILECHOOSER_RESULTCODE = 1;

	private WebView mWebView;
	private Context mContext = null;

	/**
	 * Target path for a compressed image. It stays empty until an item is clicked in the
	 * selectImage dialog, which sets it to compress.jpg inside a temp folder on external storage.
	 */
	String compressPath = ""; // 压缩后的路径
	/**
	 * Built on the first selectImage call and shown again on later calls.
	 */
	public AlertDialog mAlertDialog = null;

	private ChangeHeadDialogHelper mChangeHeadDialogHelper = null;

	private Activity mActivity = null;

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * Also builds a new ChangeHeadDialogHelper for this activity; until this is called, upload
	 * requests store their callback but show no dialog.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
		mChangeHeadDialogHelper = new ChangeHeadDialogHelper(mActivity, null);

	}

	/**
	 * Must be called from the host activity's own onActivityResult. On RESULT_OK, request code 1
	 * maps to the fixed original_avatar.jpg in the activity's app-specific external files folder,
	 * code 2 to the Uri in the returned intent, and any other code to null. Any other result code
	 * delivers null. In every case a pending callback is answered once and then cleared.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logggz.d("shiwanjun", "取图片返回:" + resultCode);
		if (resultCode == Activity.RESULT_OK) { // 选择图片成功返回
			if (mUploadMessage != null) {
				Uri uri = null;
				switch (requestCode) {
					case 1:
						uri = Uri.fromFile(new File(mActivity.getExternalFilesDir(null), "original_avatar.jpg"));
						break;
					case 2:
						Logggz.d("shiwanjun", "相册返回 ");
						if (intent != null && intent.getData() != null) {
							Logggz.d("shiwanjun", "相册返回1111111 ");
							uri = intent.getData();
						}
						break;
					default:
						break;
				}
				if (uri != null) {
					Logggz.d("shiwanjun", uri.getPath());
				}
				// Called even when uri is null, so the page's pending request is always answered.
				mUploadMessage.onReceiveValue(uri);
				// Clearing lets openFileChooser accept the next request, since it drops requests
				// while a callback is pending.
				mUploadMessage = null;
			}
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            // Same reset on a canceled or failed result, so a later upload can start.
            mUploadMessage = null;
		}

	}

	private OnPageListener mOnPageListener;

	/**
	 * Receives the events forwarded by both web clients; shouldOverrideUrlLoading returning false
	 * lets the WebView load the URL itself.
	 */
	public interface OnPageListener {
		void onPageStarted(WebView view, String url, Bitmap favicon);
		void onProgressChanged(WebView view, int newProgress);
		void onPageFinished(WebView view, String url);
		void onReceivedTitle(WebView view, String title);
		boolean shouldOverrideUrlLoading(WebView view, String url);
	}

	public void setOnPageListener(OnPageListener listener) {
		mOnPageListener = listener;
	}

	public DialogWebView(Context context) {
		super(context);
		Logggz.d("umeng","webviewcreate 1111");
		mContext = context;
		init(context);
	}

	public DialogWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logggz.d("umeng","webviewcreate 2222222222");
		mContext = context;
		init(context);
	}

	/**
	 * Set by openCarcme; imagePaths is read later by afterOpenCamera.
	 */
	Uri cameraUri;
	private static final int REQ_CAMERA = 2; //照相
	private static final int REQ_CHOOSE = 3; //选择图片
	String imagePaths;
	/**
	 * The client fields are assigned by their initializers before the constructor body runs, so
	 * they are non-null when installed here.
	 */
	private void init(Context context) {
		View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_webview, null);
		addView(dialog, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mWebView = (WebView) findViewById(R.id.wxwebview_webview);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// Alpha 2 out of 255 keeps the background almost fully see-through.
		mWebView.getBackground().setAlpha(2);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);

	}
	
	public void hideFooter() {
	}
	
	public void showFooter() {
	}

	public WebView getWebView() {
		return mWebView;
	}

    public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			if (mOnPageListener != null) {
				mOnPageListener.onProgressChanged(view, newProgress);
			}

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

			if (mOnPageListener != null) {
				mOnPageListener.onReceivedTitle(view, title);
			}

		}

		// Not an override; the other two overloads and onShowFileChooser all funnel into it. A
		// request that arrives while a callback is pending is dropped, and acceptType is ignored.
		// Canceling the helper dialog answers the pending callback with null.
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			Logggz.d("umeng","webview file click 111");
			
			if (mUploadMessage == null) {
	            mUploadMessage = uploadMsg;
	            if (mChangeHeadDialogHelper != null) {
	            	mChangeHeadDialogHelper.showChangeHeadDialog();
	            	if (mChangeHeadDialogHelper.getDialog() != null) {
		            	// Set again after each show, replacing any earlier cancel listener.
		            	mChangeHeadDialogHelper.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
		    				
		    				@Override
		    				public void onCancel(DialogInterface dialog) {
		    					if(mUploadMessage != null){
		    						 Logggz.d("shiwanjun", "置空callback");
		    						 mUploadMessage.onReceiveValue(null);
		    						 mUploadMessage = null;
		    					}
		    					
		    				}
		    			});
					}
	            	
				}
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			Logggz.d("umeng","webview file click 222");
            openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			Logggz.d("umeng","webview file click 333");
            openFileChooser(uploadMsg, acceptType);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			if (mUploadMessage != null) {
				return false;
			}
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value != null ? new Uri[] { value } : null);
				}
			}, "");
			return true;
		}
	};

	/**
	 * Does nothing unless external storage is mounted. Item 0 launches the camera and item 1 the
	 * gallery. chosePic runs before compressPath is rebuilt below, so its delete uses the value
	 * left by the previous choice, which is empty on first use.
	 */
	protected final void selectImage()
	{
		if (checkSDcard())
		{
			String[] selectPicTypeStr = { "拍照", "相册"};
			if(mAlertDialog == null){
				mAlertDialog = new AlertDialog.Builder(mContext).setItems(selectPicTypeStr, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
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
						compressPath = Environment.getExternalStorageDirectory().getPath() + "/fuiou_wmp/temp";
						new File(compressPath).mkdirs();
						compressPath = compressPath + File.separator + "compress.jpg";
					}
				}).show();
				
				// Attached only once, at creation; the reused dialog keeps it. It answers any
				// pending upload callback with null.
				mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if(mUploadMessage != null){
							 mUploadMessage.onReceiveValue(null);
							 mUploadMessage = null;
						}
						
					}
				});
			}else{
				mAlertDialog.show();
			}
			
		}
	}

	/**
	 * 照相
	 */
	private void openCarcme() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A millisecond timestamp in the name gives each capture its own file. The parent folder
		// is created if it is missing.
		imagePaths = Environment.getExternalStorageDirectory().getPath() + "/fuiou_wmp/temp/"
						+ System.currentTimeMillis() + ".jpg";
		// 确保文件夹路径存在
		File vFile = new File(imagePaths);
		if (!vFile.exists())
		{
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		}
		else
		{
			if (vFile.exists())
			{
				vFile.delete();
			}
		}
		// The camera app writes the photo to this file through EXTRA_OUTPUT.
		cameraUri = Uri.fromFile(vFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		((Activity) mContext).startActivityForResult(intent, REQ_CAMERA);
	}

	/**
	 * Registers the captured file with the media store, then compresses it into compressPath; it
	 * does nothing if no capture path was set.
	 */
	private void afterOpenCamera()
	{
		Logggz.d("umeng", "imagePaths-->" + imagePaths);
		if(imagePaths != null){
			File f = new File(imagePaths);
			addImageGallery(f);
			FileUtils.compressFile(f.getPath(), compressPath);
		}
		
	}

	/**
	 * Inserts a media store row pointing at the file path with a JPEG MIME type, so gallery apps
	 * can list it.
	 */
	private void addImageGallery(File file)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	/**
	 * Deletes any earlier compressed file, then opens a system chooser for any image type with
	 * request code REQ_CHOOSE (3).
	 */
	private void chosePic()
	{
		FileUtils.delFile(compressPath);
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		String IMAGE_UNSPECIFIED = "image/*"; // 所有图片格式
		innerIntent.setType(IMAGE_UNSPECIFIED);
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		((Activity) mContext).startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	/**
	 * Resolves the picked content Uri to a file path through the DATA column. Only paths ending in
	 * .png, .PNG, .jpg or .JPG are compressed into compressPath and returned as a file Uri. For
	 * example, photo.jpeg is rejected, because only these exact suffixes match. Other paths, and a
	 * null cursor, show a toast and return null.
	 */
	private Uri afterChosePic(Intent data)
	{
		// 获取图片的路径：
		String[] proj =
		{ MediaStore.Images.Media.DATA };

		Cursor cursor = ((Activity) mContext).managedQuery(data.getData(), proj, null, null, null);
		Uri url = null;
		if (cursor == null)
		{
			Toast.makeText(mContext, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// 获得图片路径所在列的索引值
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// 将光标移至开头
			cursor.moveToFirst();
			// 最后根据索引值获取图片路径
			String path = cursor.getString(column_index);
			if (path == null || (!path.endsWith(".png") && !path.endsWith(".PNG") && !path.endsWith(".jpg") && !path.endsWith(".JPG")))
			{
				// 提示用户：“上传的图片仅支持png或jpg格式”
				Toast.makeText(mContext, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// 压缩后作为上传的新图片
				File newFile = FileUtils.compressFile(path, compressPath);
				url = Uri.fromFile(newFile);
			}

		}

		return url;

	}

	/** 检查是否存在SDCard */
	public final boolean checkSDcard()
	{
		boolean flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!flag)
		{
			Toast.makeText(mContext, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * With no listener set, shouldOverrideUrlLoading returns false, so every URL loads inside this
	 * WebView.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logggz.d("umeng", "mWebViewClient onPageStarted");
			if (mOnPageListener != null) {
				mOnPageListener.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return mOnPageListener != null ? mOnPageListener.shouldOverrideUrlLoading(view, url) : false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logggz.d("umeng", "mWebViewClient onPageFinished");

			if (mOnPageListener != null) {
				mOnPageListener.onPageFinished(view, url);
			}
		}

	};

	/**
	 * The single pending upload callback, shared by the chooser methods, both dialog listeners and
	 * onActivityResult; non-null means a request is in progress.
	 */
	ValueCallback<Uri> mUploadMessage;
}
