/*
 * Bitmap helpers: decode a file at reduced size, shrink JPEG output under a size limit, save,
 * scale and round corners, plus the image loader's default display options. compressBySize only
 * forwards to decodeSampledBitmapFromFilePath. That method reads the bounds first, so the
 * full-size image is never decoded before the sample size is known.
 */
package com.belretra.zqy.things.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.doright.xiac.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片工具类
 */
public class ImageUtil {

	/** 头像等网络图片的默认显示配置 */
	public static DisplayImageOptions getOptions() {
		// Images are cached in memory and on disc and rotated by their EXIF data. The default
		// photo shows while loading and on failure.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_photo)
				.showImageOnFail(R.drawable.default_photo)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
	}

	/** 按不小于reqWidth x reqHeight的最大2的幂缩小采样读取图片 */
	public static Bitmap decodeSampledBitmapFromFilePath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight and returns no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The size doubles while one more halving still covers both requested sides. A 4000x3000
		// image asked for 1000x750 goes 1, 2, 4 and stops at 4, which decodes at 1000x750.
		while (options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		// inJustDecodeBounds must be reset, or this decode would also return only the bounds.
		return BitmapFactory.decodeFile(path, options);
	}

	/** 按宽高缩小读取图片, 用于整屏显示 */
	public static Bitmap compressBySize(String path, int width, int height) {
		return decodeSampledBitmapFromFilePath(path, width, height);
	}

	/** 降低JPEG质量直到不超过maxSize(KB), 写入outPath */
	public static void compressImage(Bitmap bitmap, int maxSize, String outPath) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Size is compared in whole KB by integer division. Quality falls by 10 from 100 but not
		// below 10, and at 10 the bytes are written even if still above maxSize.
		while (baos.size() / 1024 > maxSize && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// The last compressed bytes are written in one go, and the stream is closed even if
		// writing fails.
		FileOutputStream fos = new FileOutputStream(outPath);
		try {
			baos.writeTo(fos);
		} finally {
			fos.close();
		}
	}

	/** 以JPEG格式和给定质量保存图片 */
	public static void saveImageToSD(String filePath, Bitmap bitmap, int quality) throws IOException {
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} finally {
			fos.close();
		}
	}

	/** 缩放到width x height */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Each axis scales on its own, so the aspect ratio may change: 400x200 to 100x100 scales
		// by 0.25 and 0.5.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 圆角图片, 圆角半径为短边的1/8 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// A 200x100 bitmap gets a corner radius of 12.5 px.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was painted, so the corners
		// outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
