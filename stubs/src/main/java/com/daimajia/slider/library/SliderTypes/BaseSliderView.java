// Stand-in for the daimajia slider's BaseSliderView (the served 1.1.5 lacks members the app calls): one slide's
// picture url, description, extra data and click listener.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseSliderView {

	protected final Context mContext;
	protected String mUrl;
	protected String mDescription;
	private final Bundle mBundle = new Bundle();
	private OnSliderClickListener mListener;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public BaseSliderView description(String description) {
		mDescription = description;
		return this;
	}

	public BaseSliderView image(String url) {
		mUrl = url;
		return this;
	}

	public Bundle getBundle() {
		return mBundle;
	}

	public void setOnSliderClickListener(OnSliderClickListener listener) {
		mListener = listener;
	}

	/** Builds the slide's view; a click on it goes to the listener. */
	public abstract View getView();

	protected void bindClick(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
	}

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}
}
