/*
 * Adapts DynamicInfo items to DynamicItemView rows and hands all binding to updateView, passing
 * the item and its position.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belretra.zqy.things.model.DynamicInfo;
import com.belretra.zqy.things.view.DynamicItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告 / 最新动态列表，每行一个 DynamicItemView
 */
public class DynamicAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts as an empty list, so the count is zero before setData. setData may later replace it
	 * with null, which getCount also treats as empty.
	 */
	private List<DynamicInfo> mDatas = new ArrayList<DynamicInfo>();

	public DynamicAdapter(Context context) {
		mContext = context;
	}

	public DynamicAdapter(List<DynamicInfo> datas, Context context) {
		this(context);
		setData(datas);
	}

	public void setData(List<DynamicInfo> datas) {
		mDatas = datas;
	}

	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The instanceof check reuses only views this adapter built; any other recycled view is
		// dropped and a new DynamicItemView is created.
		DynamicItemView view = convertView instanceof DynamicItemView ? (DynamicItemView) convertView
				: new DynamicItemView(mContext);
		view.updateView(mDatas.get(position), position);
		return view;
	}
}
