/*
 * File helpers on external storage. getDirectory gives the app's folder, copyToDirectory writes
 * its copies into that folder, and isHasFile makes sure a file exists. Errors are printed or
 * turned into a null result rather than thrown.
 */
package com.belretra.zqy.things.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 文件工具类
 */
public class FileUtil {

	/** 应用在SD卡上的文件目录(拍照、下载的apk等), 不存在则创建 */
	public static String getDirectory(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "zqy");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** 判断文件是否存在, 不存在则创建(连同上级目录), 返回调用前是否已存在 */
	public static boolean isHasFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			// True only when the file existed before the call. A newly created file, or one that
			// could not be created, gives false.
			return true;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 把uri(如系统文档选择器给的图片, 没有文件路径)的内容复制到应用目录, 返回副本路径, 读不到时返回null */
	public static String copyToDirectory(Context context, Uri uri) {
		// The copy is always named by the current time in milliseconds with a .jpg ending,
		// whatever the content's type.
		String path = getDirectory(context) + "/" + System.currentTimeMillis() + ".jpg";
		// Try-with-resources closes both streams on success and on failure. An IOException,
		// including FileNotFoundException when the uri cannot be opened, returns null.
		try (InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(path)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return path;
		} catch (IOException e) {
			return null;
		}
	}
}
