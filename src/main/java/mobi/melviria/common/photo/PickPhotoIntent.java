package mobi.melviria.common.photo;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、相册选图、裁剪的 Intent; 裁剪结果以 Bitmap 放在返回 Intent 的 "data" 中
 */
public class PickPhotoIntent {

	/** 裁剪为正方形, 边长较小, 以便由 Intent 带回 */
	private static final int CROP_SIZE = 300;

	/** 相机把照片写入 file */
	public static Intent getPickPhotoFromCaptureIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	public static Intent getPickPhotoFromGalleryAndCropIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		putCropExtras(intent);
		return intent;
	}

	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		putCropExtras(intent);
		return intent;
	}

	private static void putCropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("return-data", true);
	}
}
