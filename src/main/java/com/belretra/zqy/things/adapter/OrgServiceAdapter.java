/*
 * Binds a list of ClassifyInfo entries to rows that each show a name and a remote image. setDatas
 * replaces the list that getCount, getItem and getView read. getView inflates a row only when the
 * list view has none to recycle, keeps its views in a ViewHolder tag, and rewrites both views on
 * every bind. Images load through one BitmapUtils instance with memory and disk caching and five
 * loader threads, and the same default drawable is used while loading and on failure.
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
 * 组织服务列表适配器
 */
public class OrgServiceAdapter extends BaseAdapter {
	private BitmapUtils bitmapUtil;
	private LayoutInflater mInflater;
	private ArrayList<ClassifyInfo> mDatas = new ArrayList<ClassifyInfo>();
	private Context mContext;
	public OrgServiceAdapter(Context context) {
		this.mContext = context;
		// A null context leaves the inflater null, so getView needs an adapter built with a real
		// context.
		this.mInflater = (null == this.mContext) ? null : (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtil = new BitmapUtils(mContext);
		bitmapUtil.configMemoryCacheEnabled(true);
		bitmapUtil.configDiskCacheEnabled(true);
		bitmapUtil.configDefaultLoadFailedImage(R.drawable.org_defalu);
		bitmapUtil.configDefaultLoadingImage(R.drawable.org_defalu);
		bitmapUtil.configThreadPoolSize(5);
	}

	public void setDatas(ArrayList<ClassifyInfo> datas) {
		this.mDatas = datas;
	}
	
	@Override
	public int getCount() {
		// Null and empty lists both give a count of zero.
		return (null != mDatas && !mDatas.isEmpty()) ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or empty, instead of indexing into it.
		return (null != mDatas && !mDatas.isEmpty()) ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new row, so the layout is inflated and its two views are
		// cached in the tag; otherwise the cached holder is reused.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.org_list_item, null);
			holder.orgImg = (ImageView) convertView.findViewById(R.id.org_img);
			holder.orgName = (TextView) convertView.findViewById(R.id.org_name);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}
		ClassifyInfo orgInfo = mDatas.get(position);
		String orgname = orgInfo.getName();
		// An empty name is written as "" so a recycled row does not keep the previous entry's
		// name.
		if(CommonUtil.isNotEmpty(orgname)){
			holder.orgName.setText(orgname);
		} else {
			holder.orgName.setText("");
		}
		String img = orgInfo.getImg();
		// Visibility is set on both branches because a reused row may have been hidden by an
		// earlier entry with no image. StringUtil.getFullUrl expands the stored path before
		// loading.
		if(StringUtil.isNotEmpty(img)){
			holder.orgImg.setVisibility(View.VISIBLE);
			String fullUrl =  StringUtil.getFullUrl(img);
			bitmapUtil.display(holder.orgImg, fullUrl);
		}else{
			holder.orgImg.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the views looked up for one row, stored in that row's tag.
	 */
	class ViewHolder {
		ImageView orgImg;
		TextView orgName;
	}
}
