/*
 * Posts one file as a multipart part named uploadedfile through HttpHelper and returns the reply
 * text, or null if any step throws.
 */
package com.obsazo.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import mobi.melviria.common.net.HttpHelper;
import mobi.melviria.common.util.Logggz;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class TestUploadHelper {
	public static String postUploadFile(String url, File uplloadimgfile) {
		FileInputStream fis = null;
		String rslt = null;
		try {
			fis = new FileInputStream(uplloadimgfile);
			MultipartEntity entity = HttpHelper.getMultipartEntity();
			FileBody contentBody = new FileBody(uplloadimgfile);
			entity.addPart("uploadedfile", contentBody);
			rslt = HttpHelper.post(url, entity);
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
			rslt = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Logggz.printStackTrace(e);
				}
			}
		}
		return rslt;
	}
}
