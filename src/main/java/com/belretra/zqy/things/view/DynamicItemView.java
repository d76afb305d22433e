/*
 * Shows one entry of a dynamic list with a title, an organ, a creation date, a browse-count line
 * and a "new" icon. updateView records the row position and server id and fills the views. It
 * skips everything when CommonUtil.isEmpty reports the item empty.
 */
package com.belretra.zqy.things.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.DynamicInfo;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;

public class DynamicItemView extends RelativeLayout {

	private TextView mCountView;
	private ImageView mNewView;
	private TextView mTimeView;
	private TextView mTitleView;
	private TextView mOrganView;
	int row = -1;
	String dynamicId = "";

	public DynamicItemView(Context context) {
		super(context);
		initialize();
	}

	/**
	 * 初始化
	 */

	private void initialize() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_list_row, null);
		view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(view);
		mNewView = (ImageView) findViewById(R.id.dynamic_new);
		mTitleView = (TextView) findViewById(R.id.dynamic_title);
		mOrganView = (TextView) findViewById(R.id.dynamic_jigou);
		mTimeView = (TextView) findViewById(R.id.dynamic_time);
		mCountView = (TextView) findViewById(R.id.dynamic_count);
	}

	public void updateView(DynamicInfo item, int position) {
		if(!CommonUtil.isEmpty(item)) {
			row = position;
			dynamicId = item.getServerId();
			item.getType();
			// An empty flag hides the icon. Otherwise the flag must parse as an integer, and only
			// the value 1 makes the icon visible.
			String readflg = item.getReadflg();
			if(StringUtil.isEmpty(readflg)) {
				mNewView.setVisibility(View.GONE);
			} else {
				if (Integer.parseInt(readflg) == 1) {
					mNewView.setVisibility(View.VISIBLE);
				} else {
					mNewView.setVisibility(View.GONE);
				}
			}

			// The count sits between a fixed prefix and suffix; a missing count falls back to "0".
			String count = "浏览" + StringUtil.dealNull(item.getBrowserCount(), "0") + "次";
			mOrganView.setText(StringUtil.dealNull(item.getOrgan(),""));
			mTitleView.setText(StringUtil.dealNull(item.getTitle(), ""));
			mTimeView.setText(StringUtil.dealNull(item.getCreateDate(), ""));
			mCountView.setText(count);
		}
	}

}
