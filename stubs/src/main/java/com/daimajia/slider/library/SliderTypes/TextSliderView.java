// Stand-in for the daimajia slider's TextSliderView (the served 1.1.5 lacks the (Context, int) constructor): the
// picture fills the slide, the given default image standing in while it loads or when it fails, and the description
// runs along the bottom.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

public class TextSliderView extends BaseSliderView {

	private final int mDefaultImage;

	public TextSliderView(Context context, int defaultImage) {
		super(context);
		mDefaultImage = defaultImage;
	}

	@Override
	public View getView() {
		FrameLayout frame = new FrameLayout(mContext);
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadingImage(mDefaultImage);
		bitmapUtils.configDefaultLoadFailedImage(mDefaultImage);
		bitmapUtils.display(image, mUrl);

		TextView description = new TextView(mContext);
		description.setTag("description");
		description.setText(mDescription);
		description.setTextColor(Color.WHITE);
		description.setBackgroundColor(0x77000000);
		description.setSingleLine();
		description.setPadding(16, 8, 16, 8);
		frame.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		bindClick(frame);
		return frame;
	}
}
