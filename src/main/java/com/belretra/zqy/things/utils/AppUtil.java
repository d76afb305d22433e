/*
 * Static helpers for screen sizes, the app's version, installing an apk and sizing a list to its
 * rows. The height helpers turn a width and a width-to-height ratio into a pixel height. The
 * margin variant takes the screen width from getDisplayMetrics and converts the margin with
 * DensityUtil.dip2px. setListViewHeightBasedOnChildren measures every adapter row, so a list
 * nested in a scrolling parent can be given its full height.
 */
package com.belretra.zqy.things.utils;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 应用、屏幕相关工具类
 */
public class AppUtil {

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/** 按宽高比ratio(宽/高)由宽度width算出高度 */
	public static double getHeightPixels(int width, double ratio) {
		// Example: width 1080 and ratio 16/9 give 607.5. The result is not rounded, and a ratio of
		// 0 gives Infinity rather than an exception.
		return width / ratio;
	}

	/** 屏幕宽度减去左右共margin(dp)后, 按宽高比ratio算出高度 */
	public static double getHeightPixels(double ratio, int margin, Context context) {
		// The margin is in dp and covers both sides together: a 1080 px screen, 20 dp at density 3
		// and ratio 2 give (1080 - 60) / 2 = 510.
		int width = getDisplayMetrics(context).widthPixels - DensityUtil.dip2px(context, margin);
		return getHeightPixels(width, ratio);
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// 0 here, and the empty string in getVersionName, mean the package manager could not
			// find the app's own package.
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 安装下载好的apk */
	public static void installApp(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an Activity, such as the application context, start
		// the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 嵌在ScrollView中的ListView按所有子项撑开高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		setListViewHeightBasedOnChildren(listView, 0);
	}

	/** 同上, 另加extra像素的高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int extra) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every row is inflated fresh with no convertView, so the cost grows with the
			// adapter's count.
			View item = adapter.getView(i, null, listView);
			// A MeasureSpec of 0 means UNSPECIFIED with size 0, so each row reports the height it
			// wants with no limit.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		// Dividers sit only between rows, hence count - 1 of them: three rows of 100 px with 2 px
		// dividers and extra 10 give 300 + 4 + 10 = 314.
		lp.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1) + extra;
		listView.setLayoutParams(lp);
	}
}
