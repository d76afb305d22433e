/*
 * Binds ActionInfo records to center_action_item rows, each showing a title, a deadline line,
 * content text and an optional thumbnail. The constructor sets up a BitmapUtils loader and
 * computes one thumbnail height from AppUtil.getHeightPixels; getView then builds a row on each
 * call and sizes the thumbnail to that height when a URL is present.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.ActionInfo;
import com.belretra.zqy.things.utils.AppUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class CenterActionAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    
    private ArrayList<ActionInfo> mDatas = new ArrayList<ActionInfo>();
    private BitmapUtils bitmapUtil;

    /**
     * Thumbnail height in pixels, computed once in the constructor and applied to every row that
     * has an image.
     */
    private int mheightPixels;
    /**
     * 构造函数
     * @param context
     */
    public CenterActionAdapter(Context context) {
        mContext = context;
        mInflater = (mContext == null) ? null : (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmapUtil = new BitmapUtils(mContext);
        bitmapUtil.configMemoryCacheEnabled(true);//开启内存缓存
        bitmapUtil.configDiskCacheEnabled(true);//开启硬盘缓存
        // No loading image or thread pool size is configured here, so BitmapUtils keeps its own
        // defaults for both.
        bitmapUtil.configDefaultLoadFailedImage(R.drawable.finance_default);
        mheightPixels = (int)AppUtil.getHeightPixels(16.0/9.0, 20, mContext);
    }
    
    public void setDatas(ArrayList<ActionInfo> datas){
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

        ActionInfo info = mDatas.get(position);
        ViewHolder viewHolder;
        // The row is inflated fresh on every call and the convertView passed in is overwritten, so
        // nothing from a previously shown row carries over and the text fields need no clearing.
        convertView = mInflater.inflate(R.layout.center_action_item, null);
        viewHolder = new ViewHolder();
        viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);//title
        viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content); //内容
        viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time); //结束时间
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_img);//图片
        Matrix matrix = new Matrix();
        // Scales drawing to 0.56 of the image's height while keeping its width; an ImageView
        // applies an image matrix only with the MATRIX scale type.
        matrix.postScale(1, (float) 0.56);
        viewHolder.icon.setImageMatrix(matrix);
        convertView.setTag(viewHolder);
        viewHolder.title.setText(info.getTitle());
        viewHolder.time.setText("报名截止时间："+info.getEndTime());
        viewHolder.content.setText(info.getContent());
        
        String img = info.getIcon_url();//缩略图
        // With a thumbnail URL the image is shown full width at mheightPixels; without one it is
        // set to GONE so it takes no space in the row.
        if(StringUtil.isNotEmpty(img)){
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mheightPixels));
            String fullUrl = StringUtil.getFullUrl(img);
            bitmapUtil.display(viewHolder.icon,fullUrl);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    class ViewHolder{
        TextView title;//标题
        TextView content;//内容
        TextView time;//结束时间
        ImageView icon; //图片
    }

}
