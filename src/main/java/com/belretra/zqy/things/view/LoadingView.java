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

/**
 * "加载中" placeholder with a rotating icon, sized to the host like EmptyView.
 */
@SuppressLint("ViewConstructor")
public class LoadingView extends RelativeLayout {
	private ImageView loadingImageView ;
	public LoadingView(Context context,ViewGroup view) {
		super(context);
		View viewTW = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
		viewTW.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView tv  = (TextView)viewTW.findViewById(R.id.loading_title);
		tv.setText("加载中");
		loadingImageView = (ImageView)viewTW.findViewById(R.id.loading_icon);
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		// When no animation is returned, the icon stays still.
		if (mRotateAnimation != null) {
			loadingImageView.startAnimation(mRotateAnimation);
		}
		int hav = 0;
		// A ListView host must contain a view with id message_search. Its height plus a margin is
		// subtracted.
		if(view instanceof ListView){
			ListView lv = (ListView)view;
			View v = lv.findViewById(R.id.message_search);
			int heightV = v.getHeight();
			int heightMargin = (int)getResources().getDimension(R.dimen.empy_margin_height);
			hav = heightV + heightMargin;
		}
		// Uses the measured height, so the host must be measured first or the height is 0.
		int mHeight = view.getMeasuredHeight();
		int value = mHeight - hav;
		viewTW.setMinimumHeight(value);
		addView(viewTW);
	}


	/**
	 * Clears the rotation on detach so the animation stops running once the view leaves the
	 * window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(CommonUtil.isNotEmpty(loadingImageView)) {
			loadingImageView.clearAnimation();
		}
	}
}
