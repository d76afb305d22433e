/*
 * Shows the image named by the "path" extra, downscaled to the screen size, in a crop view locked
 * to a 640:360 aspect ratio. Save writes the crop into the app directory and returns the file path
 * as the "path" extra with RESULT_OK. Cancel finishes with a slide animation and no result. A
 * xUtils BitmapUtils instance with memory and disk caching and a load callback are also prepared,
 * and the ratio fields are carried across instance-state saves.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.edmodo.cropper.CropImageView;
import com.belretra.zqy.things.utils.AppUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.FileUtil;
import com.belretra.zqy.things.utils.ImageUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.IOException;

public class ImageCroperActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private CropImageView cropView;
	/**
	 * These fields are saved and restored with the instance state, while the crop view is
	 * configured from the DEFAULT constants.
	 */
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_X;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_Y;
	/**
	 * 640:360 reduces to 16:9, so the crop frame keeps that shape.
	 */
	private static final int DEFAULT_ASPECT_RATIO_X = 640;
	private static final int DEFAULT_ASPECT_RATIO_Y = 360;
	private TextView saveCropView;
	private TextView cancelCropView;
	private Bitmap croppedImage;
	private int screenWidth, screenHeight;
	private BitmapUtils bitmapUtil;
	/**
	 * Callback for BitmapUtils loads into a CropImageView: on success it sets the bitmap and
	 * reapplies the fixed 16:9 ratio and guideline setting, and on failure it does nothing.
	 */
	private BitmapLoadCallBack<CropImageView> bitmapCallback = new BitmapLoadCallBack<CropImageView>() {
		@Override
		public void onLoadCompleted(CropImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			cropView.setImageBitmap(bitmap);
			cropView.setFixedAspectRatio(true);
			cropView.setGuidelines(1);
			cropView.setAspectRatio(DEFAULT_ASPECT_RATIO_X, DEFAULT_ASPECT_RATIO_Y);
		}

		@Override
		public void onLoadFailed(CropImageView container, String uri,
				Drawable drawable) {
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.image_crop_view);
		cropView = (CropImageView) findViewById(R.id.cropImageView);
		saveCropView = (TextView) findViewById(R.id.crop_save);
		cancelCropView = (TextView) findViewById(R.id.crop_exit);
		cropView.setFixedAspectRatio(true);
		cropView.setGuidelines(1);
		cropView.setAspectRatio(DEFAULT_ASPECT_RATIO_X, DEFAULT_ASPECT_RATIO_Y);
		saveCropView.setOnClickListener(this);
		cancelCropView.setOnClickListener(this);
		bitmapUtil = new BitmapUtils(mContext);
		bitmapUtil.configMemoryCacheEnabled(true);
		// The screen size is read before getIntentData runs, because it is the bound used to
		// downscale the source image.
		DisplayMetrics metrics = AppUtil.getDisplayMetrics(this);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		bitmapUtil.configDiskCacheEnabled(true);
		// This must run after screenWidth and screenHeight are set; calling it earlier would pass
		// zeros as the size bound.
		getIntentData();
	}

	private void getIntentData() {
		Intent intent = this.getIntent();
		// A missing intent or an empty "path" leaves the crop view without an image.
		if (CommonUtil.isNotEmpty(intent)) {
			String filePath = intent.getStringExtra("path");
			if (CommonUtil.isNotEmpty(filePath)) {
				cropView.setImageBitmap(ImageUtil.compressBySize(filePath, screenWidth, screenHeight));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The bundle keys are the constant names themselves.
		bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
		bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
		mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_exit:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.crop_save:
			// Takes the part of the image inside the crop frame as a new bitmap.
			croppedImage = cropView.getCroppedImage();
			// The name is the app directory plus "/zqy_" and the current time in milliseconds, for
			// example "<dir>/zqy_1234567890123.jpg", so saves made in different milliseconds get
			// distinct files.
			String filePath = FileUtil.getDirectory(ImageCroperActivity.this)
					+ "/zqy_" + System.currentTimeMillis() + ".jpg";
			FileUtil.isHasFile(filePath);
			try {
				ImageUtil.saveImageToSD(filePath, croppedImage, 100);
			} catch (IOException e) {
				ToastUtils.show(this, "图片处理失败！");
				e.printStackTrace();
			}
			// The result is set after the try block in both cases, so when saving fails the caller
			// still receives the path along with the failure toast.
			Intent intent = new Intent();
			intent.putExtra("path", filePath);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
