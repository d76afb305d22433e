package com.belretra.zqy.things.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

/**
 * "无数据" placeholder sized to the height of the host container.
 */
@SuppressLint("ViewConstructor")
public class EmptyView extends RelativeLayout {
	@SuppressWarnings("unused")
	public EmptyView(Context context,ViewGroup view) {
		super(context);
		View viewTW = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
		viewTW.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int hav = 0;
		// A ListView host must contain a view with id message_search. Its height plus a margin is
		// subtracted from the placeholder height.
		if(view instanceof ListView){
			ListView lv = (ListView)view;
			View v = lv.findViewById(R.id.message_search);
			int heightV = v.getHeight();
			int heightMargin = (int)getResources().getDimension(R.dimen.empy_margin_height);
			hav = heightV + heightMargin;
		}
		ImageView image = (ImageView)viewTW.findViewById(R.id.loading_icon);
		image.setVisibility(View.GONE);
		TextView tv  = (TextView)viewTW.findViewById(R.id.loading_title);
		tv.setText("无数据");
		// Uses the measured height, so the host must be measured first or the height is 0.
		// Example: 800 measured, 100 search, 20 margin gives 680.
		int mHeight = view.getMeasuredHeight();
		int value = mHeight - hav;
		viewTW.setMinimumHeight(value);
		addView(viewTW);
	}
}
