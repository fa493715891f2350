/*
 * Holds the server's reply about a chunked upload: a result code where 0 means the request
 * succeeded, the part count and size, and one status entry per part, from which the uploaded count
 * is worked out.
 */
package com.obsazo.net;

import com.obsazo.ui.model.Base;

public class UploadFileInfo extends Base {
	private int result;
	private String reason;
	private int part_number;
	private int part_size;
	private UploadPartInfo[] part_info;
	private int mUploadedCount = -1;

	public boolean isRequestSuccess() {
		return result == 0;
	}

	public String getMessage() {
		return reason;
	}

	public int getPartCount() {
		return part_number;
	}

	public int getPartSize() {
		return part_size;
	}

	public boolean isUploadSuccess() {
		return getPartCount() == getUploadedCount();
	}

	public int getUploadedCount() {
		// Counted once and then cached; -1 means not yet counted.
		if (mUploadedCount == -1) {
			mUploadedCount = 0;
			for (int pii = 0; pii < part_info.length; pii++) {
				if (part_info[pii].exists()) {
					mUploadedCount++;
				}
			}
		}
		return mUploadedCount;
	}

	public UploadPartInfo getUploadPartInfo(int partIndex) {
		return part_info[partIndex];
	}
}
