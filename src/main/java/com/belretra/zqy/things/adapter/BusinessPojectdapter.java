/*
 * Renders BusinessPoject records as business_project_item rows in a list view, following the
 * inflate-or-recycle pattern with a ViewHolder held in each row's tag. setDatas swaps the backing
 * list; getView then fills title, brief, a stage label, a staff-size label and a highlights text,
 * and loads the project logo through a BitmapUtils instance configured once in the constructor.
 * Coded fields arrive as strings and are mapped to fixed labels inside getView, so a new code
 * needs a new branch there.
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

import com.belretra.zqy.things.model.BusinessPoject;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class BusinessPojectdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    
    /**
     * Empty until setDatas is called; a null list also makes getCount return 0, so the list shows
     * no rows.
     */
    private ArrayList<BusinessPoject> mDatas = new ArrayList<BusinessPoject>();
    private BitmapUtils bitmapUtil;

    public BusinessPojectdapter(Context context) {
        mContext = context;
        mInflater = (mContext == null) ? null : (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmapUtil = new BitmapUtils(mContext);
        bitmapUtil.configMemoryCacheEnabled(true);//开启内存缓存
        bitmapUtil.configDiskCacheEnabled(true);//开启硬盘缓存        
        // The default drawable is shown while loading and after a failed load, and five threads
        // fetch images for all rows.
        bitmapUtil.configDefaultLoadFailedImage(R.drawable.business_assistant_default);
        bitmapUtil.configDefaultLoadingImage(R.drawable.business_assistant_default);
        bitmapUtil.configThreadPoolSize(5);
    }
    
    /**
     * Stores the reference as given; later changes to that list show up only after
     * notifyDataSetChanged is called on this adapter.
     */
    public void setDatas(ArrayList<BusinessPoject> datas){
        this.mDatas = datas;
    }

    public int getCount() {
        return mDatas != null?mDatas.size():0;
    }

    public Object getItem(int position) {
        return mDatas != null?mDatas.get(position):null;
    }

    /**
     * The id is just the position, so ids shift when items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final BusinessPoject info = mDatas.get(position);
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled one; the six views are looked up
        // once and kept in the ViewHolder tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.business_project_item, null);
            viewHolder = new ViewHolder();
            viewHolder.proIconView = (ImageView) convertView.findViewById(R.id.business_project_item_icon);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.business_project_item_title);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.business_project_item_content); 
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.business_bulletin_item_status); 
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.business_bulletin_item_number); 
            viewHolder.lightspotView = (TextView) convertView.findViewById(R.id.business_bulletin_item_lightspot); 
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        String title = info.getTitle();
        // Clearing with an empty string matters because convertView may still show the text of the
        // record it last displayed.
        if(CommonUtil.isNotEmpty(title)){
            viewHolder.titleView.setText(title);
        } else {
            viewHolder.titleView.setText("");
        }
        String brief = info.getBrief();
        if(CommonUtil.isNotEmpty(brief)){
            viewHolder.contentView.setText(brief);
        } else {
            viewHolder.contentView.setText("");
        }
        String status = info.getState();
        // Stage codes "1" to "4" map to labels running from not operating to mature. Any other
        // code, or none, leaves the label empty.
        viewHolder.statusView.setText("");
        if(CommonUtil.isNotEmpty(status)){
            if("1".equals(status)){
                viewHolder.statusView.setText("未运营");
            }else if("2".equals(status)){
                viewHolder.statusView.setText("初创期");
            }else if("3".equals(status)){
                viewHolder.statusView.setText("成长期");
            }else if("4".equals(status)){
                viewHolder.statusView.setText("成熟期");
            }
        }
        String colnum = info.getColnum();
        // Staff-size codes "1" to "6" map to ranges from under 5 people to over 100. Unknown or
        // missing codes leave the label empty.
        viewHolder.numberView.setText("");
        if(CommonUtil.isNotEmpty(colnum)){
            if("1".equals(colnum)){
                viewHolder.numberView.setText("少于5人");
            }else if("2".equals(colnum)){
                viewHolder.numberView.setText("5到10人");
            }else if("3".equals(colnum)){
                viewHolder.numberView.setText("10到20人");
            }else if("4".equals(colnum)){
                viewHolder.numberView.setText("20到50人");
            }else if("5".equals(colnum)){
                viewHolder.numberView.setText("50到100人 ");
            }else if("6".equals(colnum)){
                viewHolder.numberView.setText("100人以上");
            }
        }
        String keypointer = info.getKeypointer();
        // Line-break tags in the highlights text become newlines, so "a<br/>b" shows as two lines;
        // replaceAll takes a regular expression, but this pattern has no special characters so it
        // matches literally.
        if(CommonUtil.isNotEmpty(keypointer)){
            String handlString = keypointer.replaceAll("<br/>", "\n");
            viewHolder.lightspotView.setText(handlString);
        } else {
            viewHolder.lightspotView.setText("");
        }
        
        String img = info.getProjlogo();
        // A missing logo resets the image to the default, which also replaces any logo a recycled
        // row was showing.
        if(StringUtil.isNotEmpty(img)){
            String fullUrl = StringUtil.getFullUrl(img);
            bitmapUtil.display(viewHolder.proIconView,fullUrl);
        } else {
            viewHolder.proIconView.setImageResource(R.drawable.business_assistant_default);
        }
        
        return convertView;
    }
    
    class ViewHolder{
        ImageView proIconView;
        TextView titleView;
        TextView contentView;
        TextView  statusView;
        TextView  numberView;
        TextView  lightspotView;
    }

}
