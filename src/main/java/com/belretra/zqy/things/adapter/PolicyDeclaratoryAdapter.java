/*
 * Binds ClassifyInfo entries to declaration-entry rows that show a title and an icon. setDatas
 * swaps in the list that getCount, getItem and getView read. getView inflates each row once,
 * caches its views in a ViewHolder tag and rebinds the text and icon on every call. Icons load
 * through a BitmapUtils instance with memory and disk caching, five threads and one default
 * drawable for both loading and failure, so an entry without an icon looks the same as one whose
 * icon is still loading or has failed.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.ClassifyInfo;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 申报入口适配器
 */
public class PolicyDeclaratoryAdapter extends BaseAdapter {
	private BitmapUtils bitmapUtil;
	private LayoutInflater mInflater;
	private ArrayList<ClassifyInfo> mDatas = new ArrayList<ClassifyInfo>();
	private Context mContext;
	public PolicyDeclaratoryAdapter(Context context) {
		this.mContext = context;
		// With a null context the inflater stays null, and getView then cannot inflate its first
		// row.
		this.mInflater = (null == this.mContext) ? null : (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtil = new BitmapUtils(mContext);
		bitmapUtil.configMemoryCacheEnabled(true);
		bitmapUtil.configDiskCacheEnabled(true);
		bitmapUtil.configDefaultLoadFailedImage(R.drawable.business_assistant_default);
		bitmapUtil.configDefaultLoadingImage(R.drawable.business_assistant_default);
		bitmapUtil.configThreadPoolSize(5);
	}

	public void setDatas(ArrayList<ClassifyInfo> datas) {
		this.mDatas = datas;
	}
	
	@Override
	public int getCount() {
		// Only a null list is treated specially here; an empty list simply reports size zero.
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
		// The entry is read before the row is prepared, so position must lie within the current
		// list.
		ClassifyInfo classifyInfo = mDatas.get(position); 
		ViewHolder holder;
		if (null == convertView) {
			convertView = this.mInflater.inflate(R.layout.policy_declaratory_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.declaratory_title);
			holder.specialIcon = (ImageView) convertView.findViewById(R.id.special_declaration_icon);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}
	
		String title = classifyInfo.getName();
		// A missing name clears the title so a reused row does not show stale text.
		if(CommonUtil.isNotEmpty(title)){
			holder.title.setText(title);
		} else {
			holder.title.setText("");
		}
		
		String specialIcon = classifyInfo.getImg();
		// Both branches set the icon, which stops a recycled row from showing the previous entry's
		// image. A missing icon falls back to the drawable that is also shown while loading.
		if(StringUtil.isNotEmpty(specialIcon)){
			String fullUrl =  StringUtil.getFullUrl(specialIcon);
			bitmapUtil.display(holder.specialIcon, fullUrl);
		}else{
			holder.specialIcon.setImageResource(R.drawable.business_assistant_default);
		}
		return convertView;
	}
	
	/**
	 * Views found once per inflated row and kept in its tag.
	 */
	class ViewHolder {
		TextView title;
		ImageView specialIcon;
	}
}
