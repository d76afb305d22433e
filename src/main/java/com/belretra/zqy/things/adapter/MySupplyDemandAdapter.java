/*
 * Lists the user's supply and demand posts as my_supply_demand_item rows showing title, publish
 * time, browse count, message count and a review status tag. It uses the same inflate-or-recycle
 * ViewHolder pattern as the other list adapters but loads no images, so the constructor only keeps
 * the context and an inflater. setDatas supplies the list, and getView maps the status code to a
 * bracketed label with its own text colour.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.utils.CommonUtil;

import java.util.ArrayList;

public class MySupplyDemandAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    
    /**
     * Empty until setDatas runs; null is also accepted, and getCount then reports no rows.
     */
    private ArrayList<SupplyDemand> mDatas = new ArrayList<SupplyDemand>();
    
    public MySupplyDemandAdapter(Context context) {
        mContext = context;
        // Left null when the context is null.
        mInflater = (mContext == null) ? null : (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Keeps the caller's list by reference; changes show only after notifyDataSetChanged.
     */
    public void setDatas(ArrayList<SupplyDemand> datas){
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

        SupplyDemand info = mDatas.get(position);
        ViewHolder viewHolder;
        // A row is inflated and its five text views looked up only when nothing can be recycled;
        // otherwise the ViewHolder stored in the tag is reused.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.my_supply_demand_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.supply_title);
            viewHolder.pTimeTv = (TextView) convertView.findViewById(R.id.supply_time);
            viewHolder.browserTv = (TextView) convertView.findViewById(R.id.supply_brower);
            viewHolder.statusTv = (TextView) convertView.findViewById(R.id.supply_status);
            viewHolder.messageCountTv = (TextView) convertView.findViewById(R.id.message_times);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // When the record fails this check no view is written, so the row keeps whatever text it
        // was inflated with or last showed.
        if(CommonUtil.isNotEmpty(info)){
            String title = info.getTitle();
            // Empty fields set an empty string rather than being skipped, so a recycled row never
            // shows the previous post's title, time or counts.
            if(CommonUtil.isNotEmpty(title)){
                viewHolder.titleTv.setText(title);
            } else {
                viewHolder.titleTv.setText("");
            }
            String time = info.getPtime();
            if(CommonUtil.isNotEmpty(time)){
                viewHolder.pTimeTv.setText(time);
            } else {
                viewHolder.pTimeTv.setText("");
            }
            String brower = info.getBrowser();
            if(CommonUtil.isNotEmpty(brower)){
                viewHolder.browserTv.setText(brower);
            } else {
                viewHolder.browserTv.setText("");
            }
            // The message count is shown as the string it arrives in, with no number parsing, so
            // any text the record holds is displayed as is.
            String messageCount = info.getMessagecount();
            if(CommonUtil.isNotEmpty(messageCount)){
                viewHolder.messageCountTv.setText(messageCount);
            } else {
                viewHolder.messageCountTv.setText("");
            }
            String status = info.getStatus();
            // Status "1" is under review, "2" rejected and "3" approved, each with its own text
            // colour. Other values, or none, leave the label empty.
            viewHolder.statusTv.setText("");
            if(CommonUtil.isNotEmpty(status)){
                if(status.equals("1")){
                    viewHolder.statusTv.setText("[审核中]");
                    viewHolder.statusTv.setTextColor(Color.parseColor("#5884a4"));
                }else if(status.equals("2")){
                    viewHolder.statusTv.setText("[未通过]");
                    viewHolder.statusTv.setTextColor(Color.parseColor("#ef6342"));
                }else if(status.equals("3")){
                    viewHolder.statusTv.setText("[已通过]");
                    viewHolder.statusTv.setTextColor(Color.parseColor("#22a531"));
                }
            }
            
        }
        
        return convertView;
    }
    
    class ViewHolder{
        TextView titleTv;
        TextView pTimeTv;
        TextView browserTv;
        TextView statusTv;
        TextView messageCountTv;
        TextView deleteTv;
        TextView editTv;
    }

}
