/*
 * Lets an activity get a photo either from the camera or from the gallery, and ends with a cropped
 * image saved to a new JPEG file. showPickPhotoDialog starts one of the two flows through
 * PickPhotoUtil, and the activity must pass its results on to onActivityResult. A camera result
 * starts a crop. A crop or gallery result stores the returned bitmap and makes getPickPhotoFile
 * return the new file. The capture path is kept both in a field and in the activity's preferences,
 * so it can still be found after the activity is recreated.
 */
package mobi.melviria.common.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.obsazo.android.R;
import com.obsazo.widget.DialogHelper;

import java.io.File;
import java.io.IOException;

import mobi.melviria.common.app.SDCardHelper;
import mobi.melviria.common.io.BitmapUtility;
import mobi.melviria.common.util.Logggz;

/**
 * 从相册选择头像 辅助类
 */
public class PickPhotoHelper {

	private Activity mContext;
	/**
	 * The activity's preferences keep the capture path under this key, for an activity recreated
	 * while the camera is in front.
	 */
	private static final String KEY_TAKE_PHOTO = "pickPhotoTakePhoto";
	/**
	 * 拍照时存的图片文件名
	 */
	private File mFileTakePhoto;
	/**
	 * 裁剪照片后存的图片文件名
	 */
	private File mFileCropPhoto;

	/**
	 * The helper needs an Activity rather than a plain Context, because it starts activities for
	 * result and uses the activity's own preferences.
	 */
	public PickPhotoHelper(Activity context) {
		this.mContext = context;
	}

	/**
	 * 获取选择后的图片文件名
	 */
	public File getPickPhotoFile() {
		return mFileCropPhoto;
	}

	/**
	 * 显示从相册选择头像对话框
	 */
	public void showPickPhotoDialog() {
		if (SDCardHelper.isSDCardAvailable()) {
			Context context = new ContextThemeWrapper(mContext, android.R.style.Theme_Light);
			String[] items = mContext.getResources().getStringArray(R.array.dialog_pick_photo_items);
			ListAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Passing -1 leaves no item pre-checked; the item's position decides the flow, so the
			// order of dialog_pick_photo_items must match cases 0 and 1.
			builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						mFileTakePhoto = PickPhotoUtil.doPickPhotoFromCapture(mContext);
						// commit writes the path at once, before the camera activity can push this
						// one into the background; a null file clears the stored key.
						mContext.getPreferences(Context.MODE_PRIVATE).edit().putString(KEY_TAKE_PHOTO,
								mFileTakePhoto == null ? null : mFileTakePhoto.getPath()).commit();
						break;
					case 1:
						PickPhotoUtil.doPickPhotoFromGallery(mContext);
						break;

					default:
						break;
					}
				}
			});
			builder.create().show();
		} else {
			DialogHelper.showDialog(mContext, R.string.dialog_message_valid_sdcard_invalid);
		}
	}

	/**
	 * 活动回发结果事件 从相册选择很头像，同时发起裁剪图片，判断裁剪图片
	 * 
	 * @return true表示已经获取新头像
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isNewHead = false;
		switch (requestCode) {
		case PickPhotoUtil.REQUEST_CODE_PICK_PHOTO_FROM_CAPTURE:
			if (resultCode == Activity.RESULT_OK) {
				// The field is null when the activity was rebuilt while the camera was showing, so
				// the path comes back from preferences.
				if (mFileTakePhoto == null) {
					String path = mContext.getPreferences(Context.MODE_PRIVATE).getString(KEY_TAKE_PHOTO, null);
					mFileTakePhoto = path == null ? null : new File(path);
				}
				PickPhotoUtil.doCropPhoto(mContext, mFileTakePhoto);
			}
			break;
		case PickPhotoUtil.REQUEST_CODE_PICK_PHOTO_FROM_GALLERY_AND_CROP:
		case PickPhotoUtil.REQUEST_CODE_CROP_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Each successful result gets a new timestamped file in DCIM/Camera.
					mFileCropPhoto = PickPhotoFileUtil.createCameraImageFile();
					Bitmap photo = (Bitmap) data.getParcelableExtra("data");
					if (photo != null) {
						BitmapUtility.save2file(photo, mFileCropPhoto.getAbsolutePath());
					}
					// Set to true whenever the result is OK and no IOException is thrown, even
					// when the intent carried no bitmap under "data".
					isNewHead = true;
				} catch (IOException e) {
					Logggz.printStackTrace(e);
				}
			}
			break;
		default:
			break;
		}
		return isNewHead;
	}

}
