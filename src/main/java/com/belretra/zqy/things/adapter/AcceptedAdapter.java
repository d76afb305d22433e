/*
 * Binds AcceptedInfo records to rows that show the title, the date and a text label for the state
 * code. The list reference is kept as given, not copied. After setData or any change to that list,
 * the caller must call notifyDataSetChanged for the rows to refresh.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.AcceptedInfo;

import java.util.List;

/**
 * 办理查询列表：标题、办理状态、申请时间
 */
public class AcceptedAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<AcceptedInfo> mDatas;

	public AcceptedAdapter(List<AcceptedInfo> datas, Context context) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<AcceptedInfo> datas) {
		mDatas = datas;
	}

	public int getCount() {
		// A null list counts as empty, so the adapter can exist before any data arrives.
		return mDatas != null ? mDatas.size() : 0;
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows skip this inflate and are fully rebound below, so every text view must
			// be set on each call.
			convertView = mInflater.inflate(R.layout.accepted_item, null);
		}
		AcceptedInfo info = mDatas.get(position);
		((TextView) convertView.findViewById(R.id.accepted_title)).setText(info.getTitle());
		((TextView) convertView.findViewById(R.id.accepted_time)).setText(info.getFdate());
		// 与办理详情一致：0 正在沟通，1 订单关闭，2 成功受理
		String state = info.getState();
		TextView stateView = (TextView) convertView.findViewById(R.id.accepted_state);
		if ("0".equals(state)) {
			stateView.setText("正在沟通");
		} else if ("1".equals(state)) {
			stateView.setText("订单关闭");
		} else if ("2".equals(state)) {
			stateView.setText("成功受理");
		} else {
			// Null or unknown states clear the label; otherwise a recycled row would keep showing
			// the previous item's state.
			stateView.setText("");
		}
		return convertView;
	}
}
