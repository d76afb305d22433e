/*
 * Binds PolicieInfo entries to policy reminder rows that show a title, the content and the value
 * from getRest. The list passed to setDatas is the one that getCount, getItem and getView read.
 * getView inflates only when it is handed no reusable view and caches the three TextViews in a
 * ViewHolder tag. It then writes all three fields, using "" for empty values so recycled rows lose
 * their old text.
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
 * 政策提醒适配器
 */
public class PolicyRemindAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<PolicieInfo> mDatas = new ArrayList<PolicieInfo>();
	private Context mContext;
	public PolicyRemindAdapter(Context context) {
		this.mContext = context;
		// getView inflates through this inflater, so a non-null context is required.
		this.mInflater = (null == this.mContext) ? null : (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDatas(ArrayList<PolicieInfo> datas) {
		this.mDatas = datas;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, and getItem likewise returns null instead of indexing.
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
		// The entry is fetched before the row is set up, so position must be valid for the current
		// list.
		PolicieInfo policieInfo = mDatas.get(position);   
		if (null == convertView) {
			convertView = this.mInflater.inflate(R.layout.policy_remind_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.remind_title);
			holder.content = (TextView) convertView.findViewById(R.id.remind_content);
			holder.time = (TextView) convertView.findViewById(R.id.remind_time);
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
		// The third line shows getRest, and stays empty when it is empty.
		String time = policieInfo.getRest();
		if(CommonUtil.isNotEmpty(time)){
			holder.time.setText(time);
		} else {
			holder.time.setText("");
		}
		return convertView;
	}
	
	/**
	 * Caches one row's TextViews in its tag.
	 */
	class ViewHolder {
		TextView title;
		TextView content;
		TextView time;
	}
}
