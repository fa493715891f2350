/*
 * Starts the picker activities with fixed request codes: camera capture into a prepared file,
 * gallery pick with crop, and crop of a given file. A failed launch is shown as a toast rather
 * than thrown, and PickPhotoHelper matches these codes in its onActivityResult.
 */
package com.obsazo.temp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.photo.PickPhotoIntent;

public class PickPhotoUtil {

	/**
	 * Codes must stay distinct, since PickPhotoHelper switches on them.
	 */
	public static final int REQUEST_CODE_PICK_PHOTO_FROM_CAPTURE = 1;
	public static final int REQUEST_CODE_PICK_PHOTO_FROM_GALLERY_AND_CROP = 2;
	public static final int REQUEST_CODE_CROP_PHOTO = 3;

	public static File doPickPhotoFromCapture(Activity context) {
		File fileTakeImage = null;
		try {
			// The file is made before the launch so the camera writes into it; it is returned even
			// when no camera app is found.
			fileTakeImage = PickPhotoFileUtil.createCameraImageFile();
			Intent pickPhotoIntent = PickPhotoIntent.getPickPhotoFromCaptureIntent(fileTakeImage);
			context.startActivityForResult(pickPhotoIntent,
					PickPhotoUtil.REQUEST_CODE_PICK_PHOTO_FROM_CAPTURE);
		} catch (ActivityNotFoundException e) {
			ToastShow.showAlertEnText(context, "photoPickerNotFound");
		}
		return fileTakeImage;
	}

	public static void doPickPhotoFromGallery(Activity context) {
		try {
			Intent pickPhotoIntent = PickPhotoIntent.getPickPhotoFromGalleryAndCropIntent();
			context.startActivityForResult(pickPhotoIntent,
					PickPhotoUtil.REQUEST_CODE_PICK_PHOTO_FROM_GALLERY_AND_CROP);
		} catch (ActivityNotFoundException e) {
			ToastShow.showAlertEnText(context, "photoPickerNotFound");
		}
	}

	public static void doCropPhoto(Activity context, File takePhotoFile) {
		try {
			Uri uri = Uri.fromFile(takePhotoFile);
			Intent cropImageIntent = PickPhotoIntent.getCropImageIntent(uri);
			context.startActivityForResult(cropImageIntent,
					PickPhotoUtil.REQUEST_CODE_CROP_PHOTO);
		} catch (Exception e) {
			ToastShow.showAlertEnText(context, "photoPickerNotFound");
		}
	}
}
