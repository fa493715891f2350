/*
 * Builds one ImageLoader configuration and installs it in the library's singleton; this must run
 * before the first image request.
 */
package com.obsazo;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Sets up the shared image loader once, before any screen loads a picture.
 */
public class ImageLoaderHelper {

	public static void init(Context context) {
		// Loader threads run at priority 3 and the newest queued request is served first. Only one
		// decoded size per image is kept in memory, and disk files are named by the MD5 of the
		// image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
