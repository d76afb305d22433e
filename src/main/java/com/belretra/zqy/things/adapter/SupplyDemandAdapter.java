/*
 * Binds a list of SupplyDemand records to list rows. Each row view is inflated from
 * supply_demand_item once, and its child views are cached in a ViewHolder stored as the view's
 * tag. getCount and getItem treat a null list as empty. Row images load through one BitmapUtils
 * set up in the constructor with caching and a placeholder. Each image gets a single pixel height
 * that is computed once for all rows.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.utils.AppUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class SupplyDemandAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SupplyDemand> mDatas = new ArrayList<SupplyDemand>();
	private BitmapUtils bitmapUtil;
	/**
	 * Height in pixels given to every row image. It is computed once in the constructor, so every
	 * row shares it.
	 */
	private int mheightPixels;

	public SupplyDemandAdapter(Context ctx) {
		this.mContext = ctx;
		this.mInflater = (mContext == null) ? null
				: (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtil = new BitmapUtils(ctx);
		// Memory and disk caching let a row that is scrolled back into view reuse a fetched image
		// instead of loading it again. The same drawable shows while loading and after a failure,
		// and up to five loads run at once.
		bitmapUtil.configMemoryCacheEnabled(true);
		bitmapUtil.configDiskCacheEnabled(true);
		bitmapUtil.configDefaultLoadFailedImage(R.drawable.finance_default);
		bitmapUtil.configDefaultLoadingImage(R.drawable.finance_default);
		bitmapUtil.configThreadPoolSize(5);
		mheightPixels = (int) AppUtil.getHeightPixels(16 / 9.0, 20, mContext);
	}

	/**
	 * Keeps the given reference without copying it, and a null list makes getCount return 0. The
	 * adapter does not notify its view, so callers need notifyDataSetChanged to redraw.
	 */
	public void setDatas(ArrayList<SupplyDemand> list) {
		mDatas = list;
	}

	@Override
	public int getCount() {
		if (mDatas != null)
			return mDatas.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mDatas != null)
			return mDatas.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow a record when setDatas reorders the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SupplyDemand info = mDatas.get(position);
		ViewHolder holder;

		if (convertView == null) {
			// The view is inflated without a parent, so the layout params on the XML root are not
			// applied.
			convertView = mInflater.inflate(R.layout.supply_demand_item, null);
			holder = new ViewHolder();

			holder.sdImgIv = (ImageView) convertView
					.findViewById(R.id.supply_img);

			holder.titleTv = (TextView) convertView
					.findViewById(R.id.supply_title);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.supply_content);
			holder.pTimeTv = (TextView) convertView
					.findViewById(R.id.supply_time);
			holder.browserTv = (TextView) convertView
					.findViewById(R.id.supply_times);
			holder.companyTv = (TextView) convertView
					.findViewById(R.id.supply_companyName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each field is set or cleared in both branches because a recycled view still shows the
		// previous row's values.
		String title = info.getTitle();
		if (CommonUtil.isNotEmpty(title)) {
			holder.titleTv.setText(title);
		} else {
			holder.titleTv.setText("");
		}

		String time = info.getPtime();
		if (CommonUtil.isNotEmpty(time)) {
			holder.pTimeTv.setText(time);
		} else {
			holder.pTimeTv.setText("");
		}

		String content = info.getContent();
		if (CommonUtil.isNotEmpty(content)) {
			// Markup breaks become newlines, so "a<br/>b" shows on two lines.
			String handlString = content.replaceAll("<br/>", "\n");
			holder.contentTv.setText(handlString);
		} else {
			holder.contentTv.setText("");
		}

		String brower = info.getBrowser();
		if (CommonUtil.isNotEmpty(brower)) {
			// The browse count is wrapped in a fixed label. An empty value clears the text rather
			// than showing the label around nothing.
			holder.browserTv.setText("浏览" + brower + "次");
		} else {
			holder.browserTv.setText("");
		}

		String companyName = info.getCompanyName();
		// The company line is hidden with GONE rather than cleared, so the row collapses; the
		// stale text stays but is invisible.
		if (CommonUtil.isNotEmpty(companyName)) {
			holder.companyTv.setText(companyName);
			holder.companyTv.setVisibility(View.VISIBLE);
		} else {
			holder.companyTv.setVisibility(View.GONE);
		}

		String img = info.getSdImg();
		if (StringUtil.isNotEmpty(img)) {
			holder.sdImgIv.setVisibility(View.VISIBLE);
			String fullUrl = StringUtil.getFullUrl(img);
			// Params are reset on every bind: full width and the shared fixed height. The params
			// type is LinearLayout's.
			holder.sdImgIv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, mheightPixels));
			// Loads asynchronously from the full URL, using a cached copy when one exists.
			bitmapUtil.display(holder.sdImgIv, fullUrl);
		} else {
			holder.sdImgIv.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Child view references are looked up once per inflated row and reused through the view's tag.
	 */
	class ViewHolder {
		ImageView sdImgIv;
		TextView titleTv;
		TextView pTimeTv;
		TextView browserTv;
		TextView contentTv;
		TextView companyTv;
	}
}
