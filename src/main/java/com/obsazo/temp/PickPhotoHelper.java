/*
 * Drives picking a photo for an activity: showPickPhotoDialog offers camera or gallery, and the
 * activity must forward its results to onActivityResult. A camera result is sent on to cropping,
 * while a crop or gallery-and-crop result carries a bitmap that is saved to a new JPG in the
 * camera folder. When onActivityResult returns true, getPickPhotoFile gives that saved file.
 */
package com.obsazo.temp;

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

public class PickPhotoHelper {

	/**
	 * The activity's preferences keep the capture path under this key, for an activity recreated
	 * while the camera is in front.
	 */
	private static final String KEY_TAKE_PHOTO = "pickPhotoTakePhoto";
	/**
	 * Capture target, kept here and in the preferences; null when no path could be made.
	 */
	private File mFileTakePhoto;
	/**
	 * Returned by getPickPhotoFile; meant to be read after onActivityResult has returned true.
	 */
	private File mFileCropPhoto;

	private Activity mContext;

	public PickPhotoHelper(Activity context) {
		mContext = context;
	}

	public File getPickPhotoFile() {
		return mFileCropPhoto;
	}

	public void showPickPhotoDialog() {
		if (!SDCardHelper.isSDCardAvailable()) {
			DialogHelper.showDialog(mContext, R.string.dialog_message_valid_sdcard_invalid);
			return;
		}

		// The light theme wrapper gives the dialog and its list rows a light look whatever the
		// activity theme is.
		Context context = new ContextThemeWrapper(mContext, android.R.style.Theme_Light);

		String[] allItemString = mContext.getResources().getStringArray(
				R.array.dialog_pick_photo_items);
		ListAdapter adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, allItemString);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// -1 leaves no row checked; row index follows the string array order, 0 for camera and 1
		// for gallery, and any other row does nothing.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0: // CAPTURE
					mFileTakePhoto = PickPhotoUtil.doPickPhotoFromCapture(mContext);
					// commit writes synchronously, so the path is stored before the camera app
					// takes over.
					mContext.getPreferences(Context.MODE_PRIVATE).edit().putString(KEY_TAKE_PHOTO,
							mFileTakePhoto == null ? null : mFileTakePhoto.getPath()).commit();
					break;
				case 1: // GALLERY
					PickPhotoUtil.doPickPhotoFromGallery(mContext);
					break;
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;
		if (resultCode != Activity.RESULT_OK) {
			return result;
		}
		switch (requestCode) {
		case PickPhotoUtil.REQUEST_CODE_PICK_PHOTO_FROM_CAPTURE:
			// The field is empty when the activity was recreated while the camera ran, so the path
			// is read back from the preferences.
			if (mFileTakePhoto == null) {
				String path = mContext.getPreferences(Context.MODE_PRIVATE).getString(KEY_TAKE_PHOTO, null);
				mFileTakePhoto = path == null ? null : new File(path);
			}
			PickPhotoUtil.doCropPhoto(mContext, mFileTakePhoto);
			break;
		case PickPhotoUtil.REQUEST_CODE_PICK_PHOTO_FROM_GALLERY_AND_CROP:
		case PickPhotoUtil.REQUEST_CODE_CROP_PHOTO:
			try {
				mFileCropPhoto = PickPhotoFileUtil.createCameraImageFile();
				if (mFileCropPhoto == null) {
					break;
				}
				// The crop result bitmap comes in the "data" extra and is written to a fresh
				// timestamped file in the camera folder.
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				BitmapUtility.save2file(bitmap, mFileCropPhoto.getAbsolutePath());
				// Reached only when save2file returns without an IOException.
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		// false for a cancelled result, a capture result (which only starts cropping), an unknown
		// request code, a failed save, or when no file could be made.
		return result;
	}

}
