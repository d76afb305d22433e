/*
 * Builds a "no data" placeholder sized to its host view. It reuses empty_layout with the loading
 * icon hidden, and sets a minimum height equal to the host's measured height minus a reserved
 * part.
 */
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

@SuppressLint("ViewConstructor")
public class EmptyView extends RelativeLayout {
	@SuppressWarnings("unused")
	public EmptyView(Context context,ViewGroup view) {
		super(context);
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
		contentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int reservedHeight = 0;
		// For a ListView host, the reserved part is the height of its message_search view plus
		// empy_margin_height. For example, an 800 px host with a 100 px search view and a 20 px
		// margin gives 680 px. That view must exist, because its height is read without a null
		// check.
		if(view instanceof ListView){
			View v = view.findViewById(R.id.message_search);
			int searchHeight = v.getHeight();
			int heightMargin = (int)getResources().getDimension(R.dimen.empy_margin_height);
			reservedHeight = searchHeight + heightMargin;
		}
		ImageView image = (ImageView)contentView.findViewById(R.id.loading_icon);
		image.setVisibility(View.GONE);
		TextView tv  = (TextView)contentView.findViewById(R.id.loading_title);
		tv.setText("无数据");
		int hostHeight = view.getMeasuredHeight();
		contentView.setMinimumHeight(hostHeight - reservedHeight);
		addView(contentView);
	}
}
