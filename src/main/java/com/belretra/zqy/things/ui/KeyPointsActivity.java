/*
 * Lets the user pick any number of entries from the list given by Constants.getkeypointsList and
 * returns the picked names to the calling screen as an activity result. The "keypoint" extra is a
 * slash-separated string of names that pre-selects matching entries, and the "iskeypoint" extra
 * decides whether the separate flag icon starts visible. A selection is recorded twice: in the
 * select flag of each KeyPoints item, which the adapter reads when drawing rows, and in the
 * keypoints list, which submit turns into names. Row taps, taps on the flag row and submit all
 * update these two records together.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.KeyPoints;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class KeyPointsActivity extends BaseActivity implements View.OnClickListener{
    private ListView mListView;
    private PointsAdapter mAdapter;
    private View mBackBtn;
    private TextView mTitle;
    private TextView submit;
    /**
     * Selected entries in the order they were picked; every entry in it also has its select flag
     * set to true.
     */
    private List<KeyPoints> keypoints=new ArrayList<KeyPoints>();
    /**
     * Holds "0", "1" or "" when the screen is submitted; the value from the intent only decides
     * whether the flag icon starts visible.
     */
    private String iskeypoint="";
    private String keypoint;
    private String pageName="6+2重点产业";
    private List<KeyPoints> mkeyPoints= Constants.getkeypointsList();
    /**
     * The ArrayList copy constructor copies only the list, so setSelect changes the same KeyPoints
     * objects that getkeypointsList returned.
     */
    private List<KeyPoints> datas=new ArrayList<>(mkeyPoints);
    private ImageView ivIcon;
    private LinearLayout lyIskeypoint;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            keypoint=intent.getStringExtra("keypoint");
            iskeypoint = intent.getStringExtra("iskeypoint");
        }
        setContentView(R.layout.keypoints);
        initView();
    }

    private void initView(){

        mBackBtn=this.findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        lyIskeypoint= (LinearLayout) findViewById(R.id.iskeypoint);
        lyIskeypoint.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mListView = ((ListView) findViewById(R.id.keypoint_data));
        ivIcon= (ImageView) findViewById(R.id.select_icon);
        submit= (TextView) findViewById(R.id.submit);
        submit.setEnabled(true);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);
        submit.setTextColor(Color.RED);
        // Only the exact string "0" shows the flag icon at start; null, "" and "1" all hide it.
        if("0".equals(iskeypoint)){
            ivIcon.setVisibility(View.VISIBLE);
        }else{
            ivIcon.setVisibility(View.GONE);
        }
        mTitle.setText("6+2重点产业");
        // Pre-selects entries by exact name match. For example, "A/B" marks A and B and adds both
        // to keypoints, and a name with no match is skipped. A name given twice is added to
        // keypoints twice.
        if(keypoint!=null){
            String[] mkeypoints=keypoint.split("/");
            for(int i=0;i<mkeypoints.length;i++){
                for(int j=0;j<datas.size();j++){
                    if(mkeypoints[i].equals(datas.get(j).getName())){
                        datas.get(j).setSelect(true);
                        keypoints.add(datas.get(j));
                    }
                }
            }
        }
        mAdapter =new PointsAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside datas, so only real rows can toggle.
                if(position>=0&&position<datas.size()){
                    KeyPoints keyPoint=datas.get(position);
                    // Toggles the entry and keeps keypoints in step with its flag; remove drops
                    // only the first equal element.
                    if(keyPoint.isSelect()){
                        keyPoint.setSelect(false);
                        keypoints.remove(keyPoint);
                    }else{
                        keyPoint.setSelect(true);
                        keypoints.add(keyPoint);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Any row tap hides the flag icon, so a picked entry and the flag are not
                    // shown together.
                    ivIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws rows straight from datas; notifyDataSetChanged after each flag change makes the rows
     * redraw with the new state.
     */
    private class PointsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so both visibility branches below must always run, or a reused
            // row would keep the old tick.
            if(convertView==null) {
                convertView = getLayoutInflater().inflate(R.layout.keypoints_item, null);
            }
            TextView nameView= (TextView) convertView.findViewById(R.id.keypoint_name);
            ImageView imageView= (ImageView) convertView.findViewById(R.id.keypoint_select);
            nameView.setText(datas.get(position).getName());
            boolean flag=datas.get(position).isSelect();
            if(flag){
                imageView.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the tick's space in the row, so names stay aligned whether or
                // not the row is picked.
                imageView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.iskeypoint:
                // Turning the flag on clears every selection in datas and in keypoints, so the
                // flag and picked entries stay exclusive. Turning it off only hides the icon.
                if(ivIcon.getVisibility()==View.GONE){
                    ivIcon.setVisibility(View.VISIBLE);
                    int size=datas.size();
                    for(int i=0;i<size;i++){
                        datas.get(i).setSelect(false);
                        keypoints.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    iskeypoint="1";
                }else{
                    ivIcon.setVisibility(View.GONE);
                    iskeypoint="0";
                }
                break;
            case R.id.submit:
                // The returned flag is worked out from the final state. If any entry is picked,
                // the flag is "1". If none is picked and the icon is visible, it is "0". Otherwise
                // it is "". For example, with no rows picked and the icon shown, the result is an
                // empty list with "0".
                ArrayList<String> tKeypList=new ArrayList<>();
                for(int i=0;i<keypoints.size();i++){
                    tKeypList.add(keypoints.get(i).getName());
                }
                if(!tKeypList.isEmpty()){
                    iskeypoint="1";
                }else{
                    if(ivIcon.getVisibility()==View.VISIBLE){
                        iskeypoint="0";
                    }else{
                        iskeypoint="";
                    }
                }
                Intent intent=new Intent();
                intent.putStringArrayListExtra("keypoints",tKeypList);
                intent.putExtra("iskeypoint",iskeypoint);
                this.setResult(RESULT_OK,intent);
                this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Page start here and page end in onPause use the same pageName, so each visit is counted
        // as one paired interval.
        MobclickAgent.onPageStart(pageName);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(pageName);
        super.onPause();
    }
}
