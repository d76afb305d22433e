/*
 * Shows RecommendInfo icons as image cells that all have one size. The constructor computes that
 * size once from the screen width and the ratio passed to AppUtil.getHeightPixels, and getView
 * applies it to every row's ImageView before loading the icon URL. Icons load through a
 * BitmapUtils instance with memory and disk caching and five threads. setDatas replaces the list
 * that getCount, getItem and getView share, and rows are inflated once and then reused through a
 * ViewHolder tag.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.RecommendInfo;
import com.belretra.zqy.things.utils.AppUtil;
import com.belretra.zqy.things.utils.DensityUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {
	private BitmapUtils bitmapUtil;
	private LayoutInflater mInflater;
	private ArrayList<RecommendInfo> mDatas = new ArrayList<RecommendInfo>();
	/**
	 * Cell width and height in pixels, fixed at construction and shared by all rows.
	 */
	private int mwidthPixels;
	private int mheightPixels;
	private Context mContext;
	public RecommendAdapter(Context context) {
		this.mContext = context;
		this.mInflater = (null == this.mContext) ? null : (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtil = new BitmapUtils(mContext);
		bitmapUtil.configMemoryCacheEnabled(true);
		bitmapUtil.configDiskCacheEnabled(true);
		bitmapUtil.configDefaultLoadFailedImage(R.drawable.org_defalu);
		bitmapUtil.configDefaultLoadingImage(R.drawable.org_defalu);
		bitmapUtil.configThreadPoolSize(5);
        DisplayMetrics dis = AppUtil.getDisplayMetrics(context);
        // Takes a quarter, by integer division, of what remains after subtracting
        // DensityUtil.dip2px(context, 16) from the screen width. If the screen is 1080 px wide and
        // that call returns 48, each cell is (1080 - 48) / 4 = 258 px wide.
        mwidthPixels = (dis.widthPixels - DensityUtil.dip2px(context, 16)) / 4;
        // The height comes from AppUtil.getHeightPixels applied to the width and the given ratio,
        // truncated to int.
        mheightPixels = (int) AppUtil.getHeightPixels(mwidthPixels, 1.7777777777777777d);
	}

	public void setDatas(ArrayList<RecommendInfo> datas) {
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
		// position must lie within the list given to setDatas.
		RecommendInfo recommendInfo = mDatas.get(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = this.mInflater.inflate(R.layout.recommend_list_item, null);
			holder = new ViewHolder();
			holder.sdImgIv = (ImageView) convertView.findViewById(R.id.recommend_item);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.recommend_item_layout);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}
		String img = recommendInfo.getIconurl();
		Log.i("TAG", mwidthPixels+"   "+mheightPixels);
		// New layout params are built on every bind, so each cell gets the same fixed size
		// whatever the item layout declares.
		holder.sdImgIv.setLayoutParams(new LinearLayout.LayoutParams(mwidthPixels, mheightPixels));
		// Only a non-empty icon URL changes the view, after StringUtil.getFullUrl expands it. An
		// empty URL leaves the view's visibility and image untouched.
		if(StringUtil.isNotEmpty(img)){
			String fullUrl =  StringUtil.getFullUrl(img);
			holder.sdImgIv.setVisibility(View.VISIBLE);
			bitmapUtil.display(holder.sdImgIv, fullUrl);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's image view and its container layout from the first inflation.
	 */
	class ViewHolder {
		ImageView sdImgIv;
		LinearLayout layout;
	}
}
