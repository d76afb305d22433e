/*
 * Lists supply or demand templates, chosen by the type extra ("1" for supply, anything else for
 * demand), and loads them page by page from SupplyDemandManager in a TemplateAsyncTask. Pull-down
 * resets to page 1 and replaces the list, while pull-up advances mCurPage and appends, with only
 * one task running at a time. onPostExecute updates templates, the total mAllCount and the list's
 * pull mode, which enables pull-up only while more items remain. Tapping a row opens
 * SupplyDemandTempDetailActivity for a result, and a returned template is passed straight back to
 * this screen's caller.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.Template;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.SupplyDemandManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SupplyDemandTempActivity extends BaseActivity implements View.OnClickListener{
	private View mBackBtn;
	private TextView mTitle;
	private PullToRefreshListView mListView;
	private LinearLayout emptyLayout;
	private String type;//1:供应模板    2:需求
	private List<Template> templates = new ArrayList<Template>();//展示的列表
	private SupplyDemandManager mDemandManager;
	private TemplateAsyncTask mTemplateAsyncTask;
	private TemplateAdapter mAdapter;
	/**
	 * This 1-based page number is sent to the server and is changed only by the pull handlers,
	 * before a load starts.
	 */
	private int mCurPage = 1;
	/**
	 * Total item count from the last successful response; it is compared with templates.size() to
	 * decide whether pull-up stays enabled.
	 */
	private int mAllCount = 0;
	private ImageView mLoadingImageView;
	private TextView loadingTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.supply_demand_temp);
		initView();
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	
	private void initView() {
		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		type = getIntent().getStringExtra("type");
		if (type.equals("1")) {
			mTitle.setText("供应模板");
		} else {
			mTitle.setText("需求模板");
		}
		mListView = (PullToRefreshListView) findViewById(R.id.lv_lists);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView)findViewById(R.id.loading_icon);
		loadingTitle = (TextView) findViewById(R.id.loading_title);
		mDemandManager = new SupplyDemandManager();
		mAdapter = new TemplateAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (pullDropped(refreshView)) {
					return;
				}
				// A refresh starts over at page 1, and onPostExecute then clears the list before
				// adding the new items.
				mCurPage = 1;
				loadData(Constants.PULL.DOWN);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (pullDropped(refreshView)) {
					return;
				}
				// Example: after page 1, a pull-up sets mCurPage to 2 and the task appends items
				// 11 to 20.
				mCurPage++;
				loadData(Constants.PULL.UP);
			}
		});
		
		// With nothing loaded and no network, no request is made: the spinner hides and the status
		// text reports that the network is down.
		if (templates.isEmpty() && !HTTPUtil.isNetWorkConnected(this)) {//当前网络不可用
			mLoadingImageView.setVisibility(View.GONE);
			loadingTitle.setText("网络已断开，请检查网络");
			stop();
		} else {//正常加载网络
			loadData(Constants.PULL.NONE);
			// Starting the spinner after execute() works because onPostExecute, which stops it,
			// runs later on the main thread.
			loading();
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 1 maps to templates[0]; the header at position 0 and any position past
				// size are ignored.
				int size = templates.size();
				Log.i("TAG", position+"");
				// list positions are offset by one for the pull-to-refresh header
				if (position > 0 && position <= size) {
					Template template = templates.get(position - 1);
					Intent intent = new Intent(SupplyDemandTempActivity.this.mActivity,
							SupplyDemandTempDetailActivity.class);
					intent.putExtra("template", template);
					intent.putExtra("type", type);
					// Request code 3 ties the detail screen's reply to onActivityResult below.
					startActivityForResult(intent, 3);
					SupplyDemandTempActivity.this.mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void loading() {
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		if (mRotateAnimation != null) {
			mLoadingImageView.startAnimation(mRotateAnimation);
		}
	}
	
	private void stop(){
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen sends data only when its use button is pressed. That reply is
		// forwarded with result code 1 and this screen closes too, while backing out returns no
		// data and keeps the list open.
		if (requestCode == 3 && data != null) {
			setResult(1, data);
			finish();
		}
	}
	
	/**
	 * Only a running task is cancelled and forgotten; a finished or pending task is left as it is.
	 */
	public void cancelTask() {
		if (null != mTemplateAsyncTask
				&& mTemplateAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTemplateAsyncTask.cancel(true);
			mTemplateAsyncTask = null;
		}
	}
	
	/** A pull made while a load runs is dropped before it moves the page; its indicator closes at once. */
	private boolean pullDropped(PullToRefreshBase<ListView> refreshView) {
		if (isRunning(mTemplateAsyncTask)) {
			refreshView.onRefreshComplete();
		}
		return isRunning(mTemplateAsyncTask);
	}

	private void loadData(Constants.PULL pull) {
		loadTempService(pull);
	}
	
	/**
	 * load data
	 */
	private void loadTempService(Constants.PULL pull) {
		// A request made while a task is RUNNING is ignored; otherwise a new task replaces the old
		// reference. The pull kind travels with the task so its result is merged correctly.
		if (null == mTemplateAsyncTask
				|| mTemplateAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTemplateAsyncTask = new TemplateAsyncTask(pull);
			mTemplateAsyncTask.execute();
		}
	}
	
	public class TemplateAsyncTask extends
			AsyncTask<Void, Void, NetListResponse<Template>> {
		Constants.PULL pull = Constants.PULL.NONE;

		public TemplateAsyncTask(Constants.PULL pull) {
			this.pull=pull;
		}

		@Override
		protected NetListResponse<Template> doInBackground(Void... args) {
			NetListResponse<Template> response = null;
			try {
				// Pages hold 10 items; a pull-down asks for page 1 and a pull-up for the next one.
				response = mDemandManager.queryTemplate(mCurPage,10,type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetListResponse<Template> result) {
			stop();//终止loading动画
			
			// Only pull-triggered loads opened the refresh indicator, so only they close it.
			if (pull != Constants.PULL.NONE){
				mListView.onRefreshComplete();
			}
			// With an empty list, pull-up is turned off up front; the checks below may turn it
			// back on.
			if(templates.size() == 0) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			
			// A null or empty result returns early and leaves the list untouched.
			if (CommonUtil.isEmpty(result)){
				loadingTitle.setText("数据获取失败");
				return;
			}
			if(result.isSuccess()) {
				List<Template> list = result.getList();
				mAllCount=result.getAllCount();
				// Initial and pull-down loads replace the list; pull-up loads append to it.
				if(pull == Constants.PULL.DOWN || pull == Constants.PULL.NONE) {
					templates.clear();
					mAdapter.notifyDataSetChanged();
				}
				// An empty page ends the load with pull-up disabled. After a pull-up, the items
				// already shown stay and mCurPage keeps its advanced value.
				if (list.isEmpty()){
					loadingTitle.setText("无数据");
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					return;
				}
				templates.addAll(list);
				emptyLayout.setVisibility(View.GONE);
			} else {
				loadingTitle.setText("获取数据失败");
			}
			
			// Example: with mAllCount 25 and 10 items shown, both directions are enabled; once the
			// third page brings the count to 25, only pull-down remains. On a failed response the
			// last known mAllCount is used.
			if (mAllCount <= templates.size()) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Rows mirror templates directly, so every change to that list is followed by
	 * notifyDataSetChanged.
	 */
	private class TemplateAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return templates.size();
		}

		@Override
		public Object getItem(int position) {
			return templates.get(position);
		}

		@Override
		public long getItemId(int i) {
			// Ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewgroup) {
			// Recycled rows are reused, and a row is inflated only when none is offered.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.supply_demand_template_item, null);
			}
			TextView nameTv = (TextView) convertView.findViewById(R.id.supply_demand_name);
			ImageView icoView = (ImageView) convertView.findViewById(R.id.ico_select);
			Template template = templates.get(position);
			// The marker icon shows for any non-empty template, and the title is set only when it
			// is non-empty.
			if (CommonUtil.isNotEmpty(template)) {
				icoView.setVisibility(View.VISIBLE);
				String name = template.getTitle();
				if (CommonUtil.isNotEmpty(name)) {
					nameTv.setText(name);
				}
			}
			
			return convertView;
		}
	}
}
