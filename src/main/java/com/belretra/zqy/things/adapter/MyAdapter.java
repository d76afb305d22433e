/*
 * Shows each MyListItem's name in a spinner using the platform's single-TextView dropdown row. It
 * holds the caller's list without copying it, so changes to that list show on the next redraw.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belretra.zqy.things.view.MyListItem;

import java.util.List;

/**
 * 省市区下拉框适配器, 每行显示 MyListItem 的名称
 */
public class MyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyListItem> mDatas;

	public MyAdapter(Context context, List<MyListItem> datas) {
		this.mInflater = LayoutInflater.from(context);
		// AreaDBManager gives null when areaData is missing; the spinner then stays empty.
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return (null != mDatas) ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// The cast on the next line relies on this platform layout having a TextView as its
			// root. BaseAdapter's getDropDownView falls back to getView, so this same row serves
			// both the closed spinner and its dropdown.
			convertView = mInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		((TextView) convertView).setText(mDatas.get(position).getName());
		return convertView;
	}
}
