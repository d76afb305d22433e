package com.belretra.zqy.things.utils;

import java.io.File;
import java.io.IOException;

import android.content.Context;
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
}
