/*
 * Uploads a file in parts and can resume. It asks the server which parts of the file, identified
 * by its MD5, length and extension, are already present, then posts each missing part as multipart
 * data. It repeats the query until every part is reported present or three posting rounds have
 * run. Progress goes to an optional PartUploadListener: once per query with the server's count,
 * and once per posted part. The round counter is instance state that each upload call resets.
 */
package com.obsazo.net;

import android.content.Context;

import com.obsazo.GlobalApplication;
import com.obsazo.ui.OrderFinishActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import mobi.melviria.common.encrypt.MD5;
import mobi.melviria.common.net.HttpHelper;
import mobi.melviria.common.util.Logggz;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

public class UploadHelper {

	static String tag = OrderFinishActivity.class.getName();

	private int UPLOAD_MAX_COUNT = 3;
	private int mUploadCount = 0;
	private PartUploadListener mPartUploadListener;

	public void setPartUploadListener(PartUploadListener listener) {
		mPartUploadListener = listener;
	}

	private void onPartUploaded(int nTotalCount, int nUploadedCount) {
		if (mPartUploadListener != null) {
			mPartUploadListener.onPartUploaded(nTotalCount, nUploadedCount);
		}
	}

	/**
	 * Only rounds that post parts count toward UPLOAD_MAX_COUNT; a query the server rejects is
	 * repeated without counting.
	 */
	public boolean upload(Context ctx, File uplloadFile) throws Exception {
		mUploadCount = 0;
		UploadFileInfo uploadInfo;
		do {
			uploadInfo = getUploadFileInfo(ctx, uplloadFile);
			if (uploadInfo.isRequestSuccess()) {
				onPartUploaded(uploadInfo.getPartCount(), uploadInfo.getUploadedCount());
				if (!uploadInfo.isUploadSuccess()) {
					mUploadCount++;
					postUploadFilePart(uploadInfo, uplloadFile);
				}
			}
		} while (!uploadInfo.isUploadSuccess() && mUploadCount < UPLOAD_MAX_COUNT);
		return uploadInfo.isUploadSuccess();
	}

	private UploadFileInfo getUploadFileInfo(Context ctx, File uplloadFile) throws Exception {
		// The extension includes the dot: "photo.jpg" gives ".jpg". A name without a dot gives
		// an empty extension.
		String sUploadFileName = uplloadFile.getName().toLowerCase();
		int iExtIndex = sUploadFileName.lastIndexOf(".");
		String ext = iExtIndex < 0 ? "" : sUploadFileName.substring(iExtIndex);
		// The whole-file MD5, byte length and extension identify the file in the info request, and
		// Gson parses the JSON reply into UploadFileInfo.
		String result = RequestHelper.getUploadFileInfo(ctx, MD5.get(uplloadFile), uplloadFile.length(), ext);
		return GlobalApplication.getGson().fromJson(result, UploadFileInfo.class);
	}

	private void postUploadFilePart(UploadFileInfo uploadFileInfo, File uplloadFile) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(uplloadFile);
			String file_md5 = MD5.get(uplloadFile);
			long file_size = uplloadFile.length();
			String sUploadFileName = uplloadFile.getName().toLowerCase();
			int iExtIndex = sUploadFileName.lastIndexOf(".");
			String ext = iExtIndex < 0 ? "" : sUploadFileName.substring(iExtIndex);
			int part_size = uploadFileInfo.getPartSize();
			// One buffer of the server's part size is reused for every part except the last.
			byte[] btsPartData = new byte[part_size];
			int nTotalCount = uploadFileInfo.getPartCount();
			for (int pi = 0; pi < nTotalCount; pi++) {
				UploadPartInfo upi = uploadFileInfo.getUploadPartInfo(pi);
				// the last part only holds what is left of the file
				if (pi == nTotalCount - 1) {
					// Example: a 2500-byte file with 1000-byte parts has three parts, so the last
					// buffer is 2500 - 1000 * 2 = 500 bytes.
					btsPartData = new byte[(int) (file_size - part_size * pi)];
				}
				// Every part is read, even one already on the server, so the stream position stays
				// lined up with part pi.
				int nActualRead = fis.read(btsPartData);
				if (!upi.exists()) {
					// Each part carries its own MD5, which also serves as the file name of the
					// byte body, alongside the whole-file fields.
					String part_file_md5 = MD5.get(btsPartData);
					MultipartEntity entity = HttpHelper.getMultipartEntity();
					entity.addPart("file_md5", new StringBody(file_md5));
					entity.addPart("file_size", new StringBody(file_size + ""));
					entity.addPart("file_ext", new StringBody(ext));
					entity.addPart("part_no", new StringBody(pi + ""));
					entity.addPart("part_size", new StringBody(part_size + ""));
					entity.addPart("part_file_md5", new StringBody(part_file_md5));
					entity.addPart("part_file_size", new StringBody(nActualRead + ""));
					ByteArrayBody bab = new ByteArrayBody(btsPartData, part_file_md5);
					entity.addPart("file", bab);
					String result = HttpHelper.post(RequestHelper.getUploadFilePartUrl(), entity);
					Logggz.e(tag, "result:" + result);
					if (mPartUploadListener != null) {
						// Reports pi + 1, the part's position, rather than a count of the parts
						// now present.
						mPartUploadListener.onPartUploaded(nTotalCount, pi + 1);
					}
				}
			}

		} catch (Exception ex) {
			// Any failure stops the remaining parts without a report; upload then queries the
			// server again to see which parts arrived.
			Logggz.printStackTrace(ex);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Logggz.printStackTrace(e);
				}
			}
		}
	}

	public interface PartUploadListener {
		void onPartUploaded(int nTotalCount, int nUploadedCount);
	}
}
