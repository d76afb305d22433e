/*
 * Binds PolicieInfo entries to law rows with four text lines: title, content, a source line and a
 * view count. setDatas replaces the list that getCount, getItem and getView all read. getView
 * inflates a row only when no recycled view is given, and it keeps the row's TextViews in a
 * ViewHolder tag. Every field is written on every bind, with empty values written as "", so a
 * reused row never carries text from its previous entry.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.PolicieInfo;
import com.belretra.zqy.things.utils.CommonUtil;

import java.util.ArrayList;

/**
 * 法律法规适配器
 */
public class PolicyLawsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<PolicieInfo> mDatas = new ArrayList<PolicieInfo>();
	private Context mContext;
	public PolicyLawsAdapter(Context context) {
		this.mContext = context;
		// getView inflates through this inflater, so the adapter needs a non-null context.
		this.mInflater = (null == this.mContext) ? null : (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDatas(ArrayList<PolicieInfo> datas) {
		this.mDatas = datas;
	}
	
	@Override
	public int getCount() {
		return (null != mDatas) ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (null != mDatas) ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
		// position must be within the list passed to setDatas.
		PolicieInfo policieInfo = mDatas.get(position);
		if (null == convertView) {
			convertView = this.mInflater.inflate(R.layout.policy_laws_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.law_title);
			holder.content = (TextView) convertView.findViewById(R.id.law_content);
			holder.time = (TextView) convertView.findViewById(R.id.law_time);
			holder.times = (TextView) convertView.findViewById(R.id.law_times);
			
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}
		String title = policieInfo.getTitle();
		if(CommonUtil.isNotEmpty(title)){
			holder.title.setText(title);
		} else {
			holder.title.setText("");
		}
		String content = policieInfo.getContent();
		if(CommonUtil.isNotEmpty(content)){
			holder.content.setText(content);
		} else {
			holder.content.setText("");
		}
		String time = policieInfo.getFdate();
		String organ = policieInfo.getOrgan();
		// Builds the source line as the organ, two spaces, then the date. Organ A with date B
		// gives "A  B", organ A alone gives "A  " with trailing spaces, and both empty give "".
		StringBuilder sb = new StringBuilder();
		if(CommonUtil.isNotEmpty(organ)){
			sb.append(organ).append("  ");
		}
		if(CommonUtil.isNotEmpty(time)){
			sb.append(time);
		}
		// This line is rewritten even when it is empty, which clears a recycled row.
		holder.time.setText(sb.toString());
		String times = policieInfo.getBrowser();
		if(CommonUtil.isNotEmpty(times)){
			// A browser count of "12" shows as 浏览12次. An empty count clears the text.
			holder.times.setText("浏览"+times+"次");
		} else {
			holder.times.setText("");
		}
		
		return convertView;
	}
	
	/**
	 * Holds the four TextViews of one row so findViewById runs only when the row is inflated.
	 */
	class ViewHolder {
		TextView title;
		TextView content;
		TextView time;
		TextView times;
	}
}
