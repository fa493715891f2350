/*
 * Starts the camera, gallery and crop activities for result under request codes 1, 2 and 3, and
 * PickPhotoHelper.onActivityResult tells the replies apart by these codes. The intents themselves
 * come from PickPhotoIntent. If no activity can handle an intent, the failure is caught and an
 * alert toast with the text "photoPickerNotFound" is shown instead. Only the capture method
 * returns a value: the file the camera is asked to write into.
 */
package mobi.melviria.common.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;

import java.io.File;

import mobi.melviria.common.app.ToastShow;

/**
 * 选择图片 辅助类
 */
public class PickPhotoUtil {

	/**
	 * Pick photo by capture
	 */
	public static final int REQUEST_CODE_PICK_PHOTO_FROM_CAPTURE = 1;
	/**
	 * Pick photo by gallery
	 */
	public static final int REQUEST_CODE_PICK_PHOTO_FROM_GALLERY_AND_CROP = 2;
	/**
	 * Crop photo
	 */
	public static final int REQUEST_CODE_CROP_PHOTO = 3;

	/**
	 * 从相机拍摄照片
	 * 
	 * @return 返回保存拍摄照片文件的存放路径
	 */
	public static File doPickPhotoFromCapture(Activity activity) {
		File photoFile = null;
		try {
			// The file is chosen before the camera starts, and the same path is later handed to
			// the crop step.
			photoFile = PickPhotoFileUtil.createCameraImageFile();
			activity.startActivityForResult(PickPhotoIntent.getPickPhotoFromCaptureIntent(photoFile),
					REQUEST_CODE_PICK_PHOTO_FROM_CAPTURE);
		} catch (ActivityNotFoundException e) {
			ToastShow.showAlertEnText(activity, "photoPickerNotFound");
		}
		// Still returns the file when no camera activity was found, and returns null when the
		// directory could not be prepared.
		return photoFile;
	}

	/**
	 * 从相册选择照片，并剪切
	 */
	public static void doPickPhotoFromGallery(Activity activity) {
		try {
			activity.startActivityForResult(PickPhotoIntent.getPickPhotoFromGalleryAndCropIntent(),
					REQUEST_CODE_PICK_PHOTO_FROM_GALLERY_AND_CROP);
		} catch (ActivityNotFoundException e) {
			ToastShow.showAlertEnText(activity, "photoPickerNotFound");
		}
	}

	/**
	 * 照片啊裁剪
	 */
	public static void doCropPhoto(Activity activity, File filePhoto) {
		// Try to crop the selected photo to fit the frame
		try {
			activity.startActivityForResult(PickPhotoIntent.getCropImageIntent(Uri.fromFile(filePhoto)),
					REQUEST_CODE_CROP_PHOTO);
		} catch (Exception e) {
			ToastShow.showAlertEnText(activity, "photoPickerNotFound");
		}
	}

}
