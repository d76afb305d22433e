/*
 * Lists messages left on supply and demand posts as supply_demand_message_item rows: the post
 * title with a supply or demand tag, the message, its time and, when present, a reply block with a
 * divider line. getView recycles rows through a ViewHolder and switches the reply block and
 * divider together, so both are either shown or hidden. setDatas provides the list, and the list
 * view reads it through getCount and getView.
 */
package com.belretra.zqy.things.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.model.SuDeMessage;
import com.belretra.zqy.things.utils.CommonUtil;

import java.util.ArrayList;

public class MySupplyDemandMessageAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    
    /**
     * Empty until setDatas runs; a null list gives a count of 0.
     */
    private ArrayList<SuDeMessage> mDatas = new ArrayList<SuDeMessage>();
    
    public MySupplyDemandMessageAdapter(Context context) {
        mContext = context;
        mInflater = (mContext == null) ? null : (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * The list is kept by reference, so callers must call notifyDataSetChanged for edits to
     * appear.
     */
    public void setDatas(ArrayList<SuDeMessage> datas){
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

        SuDeMessage info = mDatas.get(position);
        ViewHolder viewHolder;
        // Only rows with no recycled view are inflated; the ViewHolder keeps the six looked-up
        // views, including the reply container and the divider.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.supply_demand_message_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.supply_demand_title);
            viewHolder.myMessageTv = (TextView) convertView.findViewById(R.id.supply_demand_my_content);
            viewHolder.myMessageTime = (TextView) convertView.findViewById(R.id.supply_demand_time);
            viewHolder.huifuLL = (RelativeLayout) convertView.findViewById(R.id.huifu_rl);
            viewHolder.replyTv = (TextView) convertView.findViewById(R.id.supply_demand_huifu_content);
            viewHolder.line = convertView.findViewById(R.id.line);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // If the record fails this check nothing is bound and the row keeps the content it already
        // had.
        if(CommonUtil.isNotEmpty(info)){
            String title ;
            String type = info.getType();
            // Type "1" prefixes the title with the supply tag and "2" with the demand tag. Any
            // other type, or an empty title, leaves titleTv empty.
            viewHolder.titleTv.setText("");
            if(CommonUtil.isNotEmpty(type)){
                title = info.getTitle();
                if(CommonUtil.isNotEmpty(title)){
                    if(type.equals("1")){
                        viewHolder.titleTv.setText("【供应】 "+title);
                    } else if(type.equals("2")) {
                        viewHolder.titleTv.setText("【需求】 "+title);
                    }
                }
            }
            String message = info.getMessage();
            // Message and time are cleared when empty so a recycled row does not show another
            // record's values.
            if(CommonUtil.isNotEmpty(message)){
                viewHolder.myMessageTv.setText(message);
            } else {
                viewHolder.myMessageTv.setText("");
            }
            String time = info.getMdate();
            if(CommonUtil.isNotEmpty(time)){
                viewHolder.myMessageTime.setText(time);
            } else {
                viewHolder.myMessageTime.setText("");
            }
            String reply = info.getReply();
            // The literal text "null" counts as no reply, so a reply of "null" hides the block the
            // same as an empty one; both visibility branches run because recycled rows may carry
            // the other state.
            if(CommonUtil.isNotEmpty(reply) && !"null".equals(reply)){
                viewHolder.huifuLL.setVisibility(View.VISIBLE);
                viewHolder.replyTv.setText(reply);
                viewHolder.line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.line.setVisibility(View.GONE);
                viewHolder.huifuLL.setVisibility(View.GONE);
            }
        }
        
        return convertView;
    }
    
    class ViewHolder{
        TextView titleTv;
        TextView myMessageTv;
        TextView myMessageTime;
        RelativeLayout huifuLL;
        TextView replyTv;
        View line;
    }

}
