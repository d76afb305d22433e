/*
 * Builds an "in progress" placeholder from empty_layout. It sets the label and spins the loading
 * icon with AnimationUtil's rotation when one is returned. Like EmptyView, it sets a minimum
 * height equal to the host's measured height minus the search-bar height and margin reserved for a
 * ListView host.
 */
package com.belretra.zqy.things.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;

@SuppressLint("ViewConstructor")
public class LoadingView extends RelativeLayout {
	private ImageView loadingImageView ;
	public LoadingView(Context context,ViewGroup view) {
		super(context);
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
		contentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView tv  = (TextView)contentView.findViewById(R.id.loading_title);
		tv.setText("加载中");
		loadingImageView = (ImageView)contentView.findViewById(R.id.loading_icon);
		Animation rotateAnimation = AnimationUtil.getRotateAnimation();
		if (rotateAnimation != null) {
			loadingImageView.startAnimation(rotateAnimation);
		}
		int reservedHeight = 0;
		// A ListView host must contain a view with id message_search, because its height is read
		// without a null check.
		if(view instanceof ListView){
			View v = view.findViewById(R.id.message_search);
			int searchHeight = v.getHeight();
			int heightMargin = (int)getResources().getDimension(R.dimen.empy_margin_height);
			reservedHeight = searchHeight + heightMargin;
		}
		int hostHeight = view.getMeasuredHeight();
		contentView.setMinimumHeight(hostHeight - reservedHeight);
		addView(contentView);
	}


	/**
	 * Stops the rotation when the view leaves the window, so the animation does not keep running
	 * on a detached icon.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(CommonUtil.isNotEmpty(loadingImageView)) {
			loadingImageView.clearAnimation();
		}
	}
}
