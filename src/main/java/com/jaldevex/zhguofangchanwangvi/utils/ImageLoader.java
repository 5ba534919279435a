/*
 * Maps an image URL to its cache file under external storage, named by the URL's hash code,
 * through one shared instance.
 */
package com.jaldevex.zhguofangchanwangvi.utils;

import android.os.Environment;

import java.io.File;

/**
 * 图片缓存, filled by the larger app
 */
public class ImageLoader {
	private static final ImageLoader INSTANCE = new ImageLoader();

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	public File getImgPath(String url) {
		// The name is the signed hashCode, so it may begin with a minus sign.
		return new File(Environment.getExternalStorageDirectory(), "zhguofangchanwangvi/" + url.hashCode());
	}
}
