/*
 * Takes the current order and its recorded files from GlobalCurrentData and shows the order
 * details. The submit button starts OrderFinishAsyncTask. The task uploads the media file and then
 * any image through one UploadHelper, showing the part counts in a progress dialog. It then
 * reports the files' MD5s, extensions and the track length for the order. The reply is parsed back
 * into the order.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.net.UploadHelper;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.OrderItem;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.TextViewUtil;

import java.io.File;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.encrypt.MD5;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;

/**
 * 完成订单: 分片上传录好的语音, 或视频及其首帧照片, 再把文件报给服务器; 成功后以 RESULT_OK 返回
 */
public class OrderFinishActivity extends BaseActivity implements View.OnClickListener {

	static String tag = OrderFinishActivity.class.getName();

	private OrderItem mOrderItem;
	private File mMediaFile;
	private File mImageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a current order the screen closes before any layout is set, and the return keeps
		// the rest from touching a null mOrderItem.
		if ((mOrderItem = GlobalCurrentData.getOrder()) == null) {
			finish();
			return;
		}
		setContentView(R.layout.orderfinish);
		setTitleBar(R.id.orderfinish_titlebar);

		// 语音商品(3)交语音, 视频商品(4)交视频和首帧照片(录制时拍下的才有)
		if (mOrderItem.goods.goodsTypeId == GoodsItem.TYPE_INAPP_VOICE) {
			mMediaFile = GlobalCurrentData.getVoiceFile();
		} else {
			mMediaFile = GlobalCurrentData.getVideoFile();
			mImageFile = GlobalCurrentData.getImageFile();
			// A recorded image path whose file no longer exists is dropped, so it is neither shown
			// nor uploaded.
			if (mImageFile != null && !mImageFile.exists()) {
				mImageFile = null;
			}
		}

		RecyclingImageView image = (RecyclingImageView) findViewById(R.id.orderfinish_image);
		if (mImageFile != null) {
			image.setImageDrawable(Drawable.createFromPath(mImageFile.getAbsolutePath()));
		} else {
			image.setVisibility(View.GONE);
		}
		TextViewUtil.setTextForPrefix((TextView) findViewById(R.id.orderfinish_title),
				R.string.label_orderfinish_title, mOrderItem.goods.name);
		if (mOrderItem.buyer != null) {
			TextViewUtil.setTextForPrefix((TextView) findViewById(R.id.orderfinish_recver),
					R.string.label_orderfinish_recver, mOrderItem.buyer.nick);
		}
		// The track length is divided by 1000 into seconds: 125400 gives 125, shown as minute 2
		// and second 5.
		long seconds = GlobalCurrentData.getMediaTracks() / 1000;
		TextViewUtil.setTextForPrefix((TextView) findViewById(R.id.orderfinish_length),
				R.string.label_orderfinish_length,
				StringFormat.getInteger2(seconds / 60) + ":" + StringFormat.getInteger2(seconds % 60));
		TextViewUtil.setTextForPrefix((TextView) findViewById(R.id.orderfinish_reason),
				R.string.label_orderfinish_reason, mOrderItem.remark);

		findViewById(R.id.orderfinish_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.orderfinish_submit) {
			// An AsyncTask runs only once, so each tap creates a new one.
			new OrderFinishAsyncTask().execute();
		}
	}

	/** 文件的扩展名, 含点, 与 UploadHelper 上传时报的一致 */
	private static String getExt(File file) {
		String name = file.getName().toLowerCase();
		// E.g. "Clip.MP4" gives ".mp4". A name without a dot makes substring(-1) throw, which
		// inside doInBackground ends in the upload failure dialog.
		return name.substring(name.lastIndexOf("."));
	}

	/**
	 * Progress values are (uploaded parts, total parts). The result is the server's response text,
	 * or null for any failed upload or exception.
	 */
	private class OrderFinishAsyncTask extends AsyncTask<Integer, Integer, String> {

		private ProgressDialog mProgressDialog;
		private String mMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMessage = getString(mOrderItem.goods.goodsTypeId == GoodsItem.TYPE_INAPP_VOICE ? R.string.dialog_message_await_uploading_voice
					: R.string.dialog_message_await_uploading_vedio);
			mProgressDialog = DialogHelper.showProgressNoCancel(OrderFinishActivity.this, mMessage);
		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
				UploadHelper uploadHelper = new UploadHelper();
				uploadHelper.setPartUploadListener(new UploadHelper.PartUploadListener() {
					@Override
					public void onPartUploaded(int nTotalCount, int nUploadedCount) {
						// publishProgress hands the counts to onProgressUpdate on the UI thread,
						// since the dialog cannot be touched from this worker thread.
						publishProgress(nUploadedCount, nTotalCount);
					}
				});
				// The media file goes first; a failure there stops before the image is uploaded or
				// the order is reported.
				if (!uploadHelper.upload(OrderFinishActivity.this, mMediaFile)) {
					return null;
				}
				String imageMd5 = null;
				String imageExt = null;
				if (mImageFile != null) {
					if (!uploadHelper.upload(OrderFinishActivity.this, mImageFile)) {
						return null;
					}
					imageMd5 = MD5.get(mImageFile);
					imageExt = getExt(mImageFile);
				}
				// Files are identified to the server by MD5 and extension; without an image both
				// image values stay null.
				return RequestHelper.getOrderFinish(OrderFinishActivity.this, mOrderItem.id, MD5.get(mMediaFile),
						getExt(mMediaFile), imageMd5, imageExt, GlobalCurrentData.getMediaTracks());
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressDialog.setMessage(mMessage + " " + values[0] + "/" + values[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;

			if (result == null) {
				DialogHelper.showDialog(OrderFinishActivity.this, R.string.dialog_message_valid_upload_exception);
				return;
			}
			try {
				JsonResult jsonResult = new JsonResult(result);
				// When the result is not a success nothing more happens here, and the screen stays
				// open.
				if (jsonResult.isSuccess(OrderFinishActivity.this)) {
					OrderItem item = JsonToItemHelper.toOrderItem(jsonResult);
					// The reply is copied into the existing mOrderItem object rather than
					// replacing the reference.
					item.copyto(mOrderItem);
					DialogHelper.showDialog(OrderFinishActivity.this, R.string.dialog_message_ok_order_finish_success,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// RESULT_OK is set only after the user confirms the success
									// dialog.
									setResult(RESULT_OK);
									finish();
								}
							});
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(OrderFinishActivity.this, ex);
			}
		}
	}
}
