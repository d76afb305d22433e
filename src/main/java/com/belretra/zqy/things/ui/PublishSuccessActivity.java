/*
 * Confirms a published supply/demand entry and shows the labels passed in the Intent as a grid,
 * each with a delete control. Labels arrive as one comma-separated "label" extra; initIntent
 * splits them into mList, which LabelAdapter reads. Tapping a label's delete icon runs
 * deleteSupplyDemandMessageTask for the entry's pkid, and only after the server reports success is
 * that label removed from mList and the grid redrawn. Tapping the info text opens the entry's
 * detail screen and closes this one.
 */
package com.belretra.zqy.things.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.net.manager.SupplyDemandManager;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.belretra.zqy.things.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class PublishSuccessActivity extends BaseActivity {
	private TextView  suDeinfoView,labelView;
	private List<String> mList=new ArrayList<String>();
	/**
	 * mlabel holds the label of the running delete, so onPostExecute removes the same label that
	 * was sent.
	 */
	private String  type,pkid,mlabel ="";
	private ImageButton back;
	private MyGridView labelGv;
	private deleteSupplyDemandMessageTask mDemandMessageTask;
	private SupplyDemandManager mSupplyDemandManager;
	private LabelAdapter mAdapter;
	private LinearLayout	label_ll;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pubulish_sude_success);
		// initView must run first: initIntent hides label_ll, which initView looks up.
		initView();
		initIntent();
	}
	private void initIntent() {
		Intent intent=getIntent();
		if(CommonUtil.isNotEmpty(intent)){
			String labels = intent.getStringExtra("label");
			if (CommonUtil.isNotEmpty(labels)) {
				// Example: "a,b" gives two grid cells, "a" and "b".
				String[] array=labels.split(",");
				if(CommonUtil.isNotEmpty(array)){
					for (int i = 0; i < array.length; i++) {
						mList.add(array[i]);
					}
				}
			}else{
				// Without labels the whole label section is hidden.
				label_ll.setVisibility(View.GONE);
			}
			type=intent.getStringExtra("type");
			pkid=intent.getStringExtra("pkid");
			Log.i("TAG", "pkid>>>>>"+pkid+"    "+type+">>>>>>>>>"+type);
		}else{
			label_ll.setVisibility(View.GONE);
		}
		
	}
	private void initView() {
		back=(ImageButton) findViewById(R.id.back_btn);
		TextView title=(TextView) findViewById(R.id.title);
		title.setText("发布成功");
		labelView=(TextView) findViewById(R.id.why_label);
		labelGv=(MyGridView) findViewById(R.id.label_gv);
		labelGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		suDeinfoView=(TextView) findViewById(R.id.supply_demand_info);
		mSupplyDemandManager = new SupplyDemandManager();
		mAdapter=new LabelAdapter();
		labelGv.setAdapter(mAdapter);
		label_ll=(LinearLayout) findViewById(R.id.label_ll);
		mAdapter.notifyDataSetChanged();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				PublishSuccessActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		suDeinfoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivity,SupplyDemandDetailActivity.class);
				// pkid must hold a decimal integer here; a null or non-numeric value makes
				// parseInt throw.
				intent.putExtra("pkid", Integer.parseInt(pkid));
				intent.putExtra("type", type);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				finish();
			}
		});
		labelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PublishSuccessActivity.this);  
				builder.setMessage("标签是用来标识供需信息的分类和内容,便于系统查找和匹配供应与需求的信息。");  
				builder.setTitle("什么是标签");  
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {  
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {  
				        dialog.dismiss();  
				    }  
				});  
				builder.create().show(); 
				
			}
		});
	}

	/**
	 * getItem and getItemId return placeholders; only getCount and getView read mList.
	 */
	private class LabelAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			if(view == null) {
				// A recycled view is reused and only inflated when none is given.
				view = getLayoutInflater().inflate(R.layout.supply_demand_label_item, null);
			}
			TextView lblNameTv = (TextView) view.findViewById(R.id.supply_demand_label_name);
			ImageView  deleteView=(ImageView) view.findViewById(R.id.supply_demand_label_clear);
			final  String  lbl=mList.get(position);
			if(CommonUtil.isNotEmpty(lbl)) {
				lblNameTv.setText(lbl);
				deleteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						loadDeleteLabelService(lbl);
					}
				});
			}
			return view;
		}
	}
	
	private void loadDeleteLabelService(String label) {
		// Only one delete runs at a time; a tap during a running delete is dropped, label and all.
		if (mDemandMessageTask == null || mDemandMessageTask.getStatus() != AsyncTask.Status.RUNNING) {
			mlabel = label;
			mDemandMessageTask = new deleteSupplyDemandMessageTask();
			mDemandMessageTask.execute();
		}
	}
	private class deleteSupplyDemandMessageTask extends AsyncTask<Void, Void, NetResponse> {
		
		@Override
		protected NetResponse doInBackground(Void... params) {
			NetResponse response = null;
			try {
				// An exception leaves response null, which onPostExecute treats as nothing to
				// show.
				response = mSupplyDemandManager.deleteSupplyDemandLabel(pkid,mlabel);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetResponse response) {
			super.onPostExecute(response);
			// A null response shows no message and leaves the list unchanged.
			if(CommonUtil.isNotEmpty(response)) {
				if(response.isSuccess()) {
					ToastUtils.show(PublishSuccessActivity.this, "删除标签成功！");
					// List.remove(Object) drops only the first equal label, so with duplicate
					// labels one cell disappears per successful delete.
					mList.remove(mlabel);
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.show(PublishSuccessActivity.this, response.getCause());
				}
				
			}
		}
	}
}
