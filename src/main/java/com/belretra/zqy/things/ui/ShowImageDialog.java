/*
 * Builds its only view in code: a black, fit-centre ImageView filling the screen. The image is
 * loaded through xUtils BitmapUtils from the "path" extra.
 */
package com.belretra.zqy.things.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.utils.CommonUtil;
import com.lidroid.xutils.BitmapUtils;

/**
 * 全屏查看一张图片。"path"是本地文件路径或网址，点一下关闭。
 */
public class ShowImageDialog extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(imageView);
		String path = getIntent().getStringExtra("path");
		// With no path the screen stays black but still closes on tap.
		if (CommonUtil.isNotEmpty(path)) {
			new BitmapUtils(this).display(imageView, path);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing uses the right-slide animation, like the back actions on other screens.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
}
