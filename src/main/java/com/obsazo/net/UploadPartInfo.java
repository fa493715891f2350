/*
 * Status of one upload part in the server's reply; status 1 means present.
 */
package com.obsazo.net;

import com.obsazo.ui.model.Base;

public class UploadPartInfo extends Base {
	private int no;
	private int status;

	public int getPartIndex() {
		return no;
	}

	public boolean exists() {
		return status == 1;
	}
}
