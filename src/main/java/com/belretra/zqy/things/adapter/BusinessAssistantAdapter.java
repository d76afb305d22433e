/*
 * Binds a list of AssistantInfo records to rows of a list view, one business_assistant_item row
 * per record. The constructor prepares an inflater and a BitmapUtils loader. setDatas swaps in the
 * backing list, and the list view then calls getCount and getView to build or recycle rows through
 * a ViewHolder. Each row shows title, product code and service content, plus an icon fetched from
 * a URL built by StringUtil.getFullUrl, or a bundled default when no icon is given.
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

import com.belretra.zqy.things.model.AssistantInfo;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class BusinessAssistantAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    
    /**
     * Starts as an empty list so getCount returns 0 before setDatas is called; setDatas may later
     * set it to null, which getCount also reports as 0.
     */
    private ArrayList<AssistantInfo> mDatas = new ArrayList<AssistantInfo>();
    private BitmapUtils bitmapUtil;

    public BusinessAssistantAdapter(Context context) {
        mContext = context;
        mInflater = (mContext == null) ? null : (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmapUtil = new BitmapUtils(mContext);
        bitmapUtil.configMemoryCacheEnabled(true);//开启内存缓存
        bitmapUtil.configDiskCacheEnabled(true);//开启硬盘缓存        
        // The default drawable appears while an image loads and when loading fails, and a pool of
        // five threads downloads images for every row of this adapter.
        bitmapUtil.configDefaultLoadFailedImage(R.drawable.business_assistant_default);
        bitmapUtil.configDefaultLoadingImage(R.drawable.business_assistant_default);
        bitmapUtil.configThreadPoolSize(5);
    }
    
    /**
     * Keeps the caller's list by reference rather than copying it; the list view only redraws
     * after the caller calls notifyDataSetChanged.
     */
    public void setDatas(ArrayList<AssistantInfo> datas){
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

        final AssistantInfo info = mDatas.get(position);
        ViewHolder viewHolder;
        // Rows are inflated only when the list view has none to recycle; a recycled row brings its
        // ViewHolder in its tag, which skips the findViewById lookups.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.business_assistant_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.business_title);
            viewHolder.code = (TextView) convertView.findViewById(R.id.business_code);
            viewHolder.content = (TextView) convertView.findViewById(R.id.business_content); 
            viewHolder.businessImg = (ImageView) convertView.findViewById(R.id.business_img); 
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        String title = info.getTitle();
        // Empty values still write an empty string, because a recycled row would otherwise keep
        // the previous record's text.
        if(CommonUtil.isNotEmpty(title)){
            viewHolder.title.setText(title);
        } else {
            viewHolder.title.setText("");
        }
        String code = info.getProcode();
        if(CommonUtil.isNotEmpty(code)){
            viewHolder.code.setText(code);
        } else {
            viewHolder.code.setText("");
        }
        String content = info.getServicecontent();
        if(CommonUtil.isNotEmpty(content)){
            viewHolder.content.setText(content);
        } else {
            viewHolder.content.setText("");
        }
        String img = info.getIcon();
        if(StringUtil.isNotEmpty(img)){
            String fullUrl = StringUtil.getFullUrl(img);
            bitmapUtil.display(viewHolder.businessImg,fullUrl);
        } else {
            viewHolder.businessImg.setImageResource(R.drawable.business_assistant_default);
        }
        
        return convertView;
    }
    
    class ViewHolder{
        TextView title;
        TextView code;
        TextView content;
        ImageView businessImg;
    }

}
