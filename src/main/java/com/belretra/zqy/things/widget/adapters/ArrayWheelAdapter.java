/*
 * Shows each array element as a centered TextView row for WheelView, and keeps the observers that
 * WheelView registers.
 */
package com.belretra.zqy.things.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组数据的滚轮适配器，每项显示为一行居中的文字。
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T[] items;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Filled rows start from the empty-row styling, so both kinds look alike. String.valueOf
		// turns a null element into "null".
		TextView textView = (TextView) getEmptyItem(convertView, parent);
		textView.setText(String.valueOf(items[index]));
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A TextView passed in is reused and reset; anything else is replaced with a new TextView.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setText("");
		textView.setGravity(Gravity.CENTER);
		// setTextSize(float) is in sp, while the padding is 12 raw pixels.
		textView.setTextSize(18);
		textView.setPadding(0, 12, 0, 12);
		return textView;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
