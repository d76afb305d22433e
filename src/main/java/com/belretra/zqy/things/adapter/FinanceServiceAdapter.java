/*
 * Shows FinancingInfo records as finance_service_item rows with two title lines and an optional
 * product image loaded from a URL. The constructor configures a BitmapUtils loader and works out
 * one image height through AppUtil.getHeightPixels, logging it; getView recycles rows through a
 * ViewHolder and gives each visible image full width at that height.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.FinancingInfo;
import com.belretra.zqy.things.utils.AppUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class FinanceServiceAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    
    private ArrayList<FinancingInfo> mDatas = new ArrayList<FinancingInfo>();
    private BitmapUtils bitmapUtil;
    /**
     * Pixel height for product images, computed once and truncated to int from what
     * AppUtil.getHeightPixels returns.
     */
    private int mheightPixels;
    /**
     * 构造函数
     * @param context
     */
    public FinanceServiceAdapter(Context context) {
        mContext = context;
        mInflater = (mContext == null) ? null : (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmapUtil = new BitmapUtils(mContext);
        bitmapUtil.configMemoryCacheEnabled(true);//开启内存缓存
        bitmapUtil.configDiskCacheEnabled(true);//开启硬盘缓存        
        // Images show finance_default while loading or after a failed load, and are fetched by a
        // pool of five threads.
        bitmapUtil.configDefaultLoadFailedImage(R.drawable.finance_default);
        bitmapUtil.configDefaultLoadingImage(R.drawable.finance_default);
        bitmapUtil.configThreadPoolSize(5);
        mheightPixels = (int)AppUtil.getHeightPixels(16.0/9.0, 20, mContext);
        Log.i("TAG", "mheightPixels>>>>>>>>"+mheightPixels);       
    }
    
    /**
     * Holds the passed list itself, not a copy; call notifyDataSetChanged afterwards so the list
     * view picks up the new rows.
     */
    public void setDatas(ArrayList<FinancingInfo> datas){
        this.mDatas = datas;
    }

    public int getCount() {
        return mDatas != null?mDatas.size():0;
    }

    public Object getItem(int position) {
        return mDatas != null?mDatas.get(position):null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        FinancingInfo info = mDatas.get(position);
        ViewHolder viewHolder;
        // Only a row with no recycled view is inflated and has its three views looked up; recycled
        // rows reuse the ViewHolder from the tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.finance_service_item, null);
            viewHolder = new ViewHolder();
            viewHolder.productTitle = (TextView) convertView.findViewById(R.id.product_title);
            viewHolder.productTitel1 = (TextView) convertView.findViewById(R.id.product_title1);
            viewHolder.productImg = (ImageView) convertView.findViewById(R.id.product_img);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        String title = info.getTitle();
        String title2 = info.getTitle2();
        // Both title lines are cleared when empty, since a recycled row would otherwise show the
        // last record's titles.
        if(CommonUtil.isNotEmpty(title)){
            viewHolder.productTitle.setText(title);
        } else {
            viewHolder.productTitle.setText("");
        }
        if(CommonUtil.isNotEmpty(title2)){
            viewHolder.productTitel1.setText(title2);
        } else {
            viewHolder.productTitel1.setText("");
        }
        // Visibility is set in both branches because a recycled row may have been hidden or shown
        // for the previous record.
        if(StringUtil.isNotEmpty(info.getImg())){
            viewHolder.productImg.setVisibility(View.VISIBLE);
            viewHolder.productImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mheightPixels));
            String img = StringUtil.getFullUrl(info.getImg());
            bitmapUtil.display(viewHolder.productImg,img);
            
        }else{
            viewHolder.productImg.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    class ViewHolder{
        TextView productTitle;
        TextView productTitel1;
        ImageView productImg;
    }

}
