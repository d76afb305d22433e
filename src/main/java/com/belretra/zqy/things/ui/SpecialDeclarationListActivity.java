/*
 * Shows a paged list of policy entries filtered by the classification code from the
 * "specialDeclaration" extra, and opens the detail page for a tapped row. Every load goes through
 * loadData, which starts a PolicieInfoListTask only when none is running. The task fetches page
 * mCurPage, ten entries at a time, and onPostExecute replaces or appends rows in mPolicieInfo, the
 * list the adapter shares. Pull-down resets to page 1 and pull-up moves to the next page. undoPull
 * rolls that back when a load is dropped, cancelled or fails, and pausing or destroying the screen
 * cancels the running task.
 */
package com.belretra.zqy.things.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.adapter.PolicyLawsAdapter;
import com.belretra.zqy.things.model.ClassifyInfo;
import com.belretra.zqy.things.model.PolicieInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.PolicieManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 专项申报数据列表页
 */
public class SpecialDeclarationListActivity extends BaseActivity implements View.OnClickListener {
	private View mBackBtn;
	private TextView mTitle;
	private PullToRefreshListView mListView;
	private ListView listView;
	private View searchHeadView;
	/**
	 * Page number, starting at 1, that the next request asks for; the task reads it only when it
	 * runs, so callers set it before loadData.
	 */
	private int mCurPage = 1;
	/**
	 * Total entry count from the last successful response, compared with the loaded row count to
	 * decide whether pull-up stays enabled.
	 */
	private int mAllCount = 0;
	private PolicyLawsAdapter mAdapter;
	private ClassifyInfo mClassifyInfo;//传递专项申报类型数据
	private String typeDeclaration;
	//本地界面加载动画
	private LinearLayout emptyLayout;
	private ImageView mLoadingImageView;
	private TextView loadingTitle;
	
	/**
	 * Backing list handed to the adapter in initView; it is cleared and refilled in place, so the
	 * adapter must be notified after each change.
	 */
	private ArrayList<PolicieInfo> mPolicieInfo = new ArrayList<PolicieInfo>();
	private PolicieInfoListTask	policieInfoListTask;
	/**
	 * The same name is passed to the analytics page start in onResume and page end in onPause, so
	 * the two calls match.
	 */
	private String pageName = "政策大厅-专项申报";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		getIntentData();
		initView();
	}

	private void getIntentData() {
		Intent intent =getIntent();
		if (intent != null) {
			mClassifyInfo = (ClassifyInfo)intent.getSerializableExtra("specialDeclaration");
			if (CommonUtil.isNotEmpty(mClassifyInfo)) {
				// typeDeclaration stays null when the extra is missing, and it is passed as-is as
				// the type filter.
				typeDeclaration = mClassifyInfo.getCode();
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		mAdapter = new PolicyLawsAdapter(mActivity);
		mAdapter.setDatas(mPolicieInfo);
		searchHeadView = this.getLayoutInflater().inflate(R.layout.policy_search_head, null);
		searchHeadView.setOnClickListener(searchClickListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int size = mPolicieInfo.size();
				//注意减head
				if (position > 0 && position - 1 < size) {
					PolicieInfo policieInfo = mPolicieInfo.get(position - 1);
					Intent intent = new Intent(mActivity, CommonDetailActivity.class);
					intent.putExtra("policyHall", policieInfo);
					intent.putExtra("module", "policyHall");
					//阅读数
					String count = StringUtil.dealNull(policieInfo.getBrowser(), "0");
					int num = Integer.parseInt(count);
					num ++;
					count = String.valueOf(num);
					policieInfo.setBrowser(count);
					mAdapter.notifyDataSetChanged();
					
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				
			}
			
		});
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView) findViewById(R.id.loading_icon);
		loadingTitle = (TextView) findViewById(R.id.loading_title);
		
		listView = mListView.getRefreshableView();
		mListView.setOnRefreshListener(mOnRefreshListener);
		mListView.setAdapter(mAdapter);
		//设置标题
		if (CommonUtil.isNotEmpty(mClassifyInfo)) {
			String title = mClassifyInfo.getName();
			if (CommonUtil.isNotEmpty(title)) {
				mTitle.setText(title);
			}
		}
		

	}
	//调用动画类
	private void loading() {
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		if (mRotateAnimation != null) {
			mLoadingImageView.startAnimation(mRotateAnimation);
		}
		
	}
	//清除动画效果
	private void stop() {
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		// When offline nothing is loaded; the check runs again on the next resume.
		boolean isConnectedToInternet = HTTPUtil.isNetWorkConnected(mActivity);
		if(!isConnectedToInternet){
			mLoadingImageView.setVisibility(View.GONE);
			loadingTitle.setText("网络已断开，请检查网络");
		}else{
			loading();
			// Only an empty list triggers a load, so returning from a detail page keeps the loaded
			// rows instead of fetching them again.
			if(mPolicieInfo.isEmpty()){
				loadCacheData();
			}else{
				emptyLayout.setVisibility(View.GONE);
				stop();
			}
		}
	}
	private void loadCacheData() {
		mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
		loadData(Constants.PULL.NONE);
		
	}
	
	@Override 
	protected void onPause() {
		// Cancelling here also rolls back an unfinished pull, so a pull-up cut off by leaving the
		// screen asks for the same page later.
		cancelTask();
        MobclickAgent.onPageEnd(pageName); 
		super.onPause();
	}
	
	@Override 
	protected void onDestroy() {
		cancelTask();
		super.onDestroy();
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
	/**
	 * 加载数据界面逻辑处理
	 * @param mPull 刷新方式
	 */
	private void loadData(Constants.PULL mPull) {
		// Only one request runs at a time. A load asked for while one is running is dropped, and
		// a dropped pull is finished at once.
		if (policieInfoListTask == null || policieInfoListTask.getStatus() != AsyncTask.Status.RUNNING) {
			// A finished task is replaced by a new instance, since an AsyncTask can be executed
			// only once.
			policieInfoListTask = new PolicieInfoListTask(mPull);
			policieInfoListTask.execute();
		} else {
			undoPull(mPull);
		}
		
	}

	/**
	 * 这次下拉或上拉没有取到数据(有加载正在进行而被丢弃, 离开页面时被取消, 或请求失败):
	 * 收起刷新头, 上拉先加的页码退回, 下次上拉还取这一页
	 */
	private void undoPull(Constants.PULL pull) {
		// Only pulls show a refresh header; an initial load (NONE) has none to close. A pull-up
		// that moved mCurPage from 2 to 3 returns it to 2.
		if (pull != Constants.PULL.NONE) {
			mListView.onRefreshComplete();
		}
		if (pull == Constants.PULL.UP) {
			mCurPage--;
		}
	}

	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mCurPage = 1;
			loadData(Constants.PULL.DOWN);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is advanced before the request, and undoPull steps it back if this load
			// does not go through.
			mCurPage++;
			loadData(Constants.PULL.UP);

		} 

	};
	
	View.OnClickListener searchClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, PolicySearchActivity.class);
			intent.putExtra("module", "declareRemind");
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
	};
	public void cancelTask() {
		if (policieInfoListTask != null && policieInfoListTask.getStatus() == AsyncTask.Status.RUNNING) {
			// A cancelled AsyncTask does not reach onPostExecute, so the header and page roll-back
			// are handled here; clearing the field lets the next loadData start a fresh task.
			policieInfoListTask.cancel(true);
			undoPull(policieInfoListTask.pull);
			policieInfoListTask = null;
		}
	}
	
	public class PolicieInfoListTask extends AsyncTask<Void, Void, NetListResponse<PolicieInfo>> {
		/**
		 * Kind of load this task serves; it decides between replacing and appending, and what
		 * undoPull reverses.
		 */
		Constants.PULL pull = Constants.PULL.NONE;
		public PolicieInfoListTask(Constants.PULL pull) {
			this.pull = pull;
		}
		@Override
		protected NetListResponse<PolicieInfo> doInBackground(Void... args) {
			NetListResponse<PolicieInfo> result = null;
			try {
				PolicieManager mPolicieManager = new PolicieManager();
				// Any exception leaves result null, which onPostExecute treats as a failed load.
				result = mPolicieManager.queryPoliciesList(mCurPage, 10,
						"", "0", typeDeclaration, "", "", "", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(NetListResponse<PolicieInfo> result) {
			stop();
			if (pull != Constants.PULL.NONE) {
				mListView.onRefreshComplete();
			}
			// While nothing is loaded, pull-up is turned off so only pull-down can retry.
			if(mPolicieInfo.size() == 0){
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("数据获取失败");
				undoPull(pull);
			} else {
				if (result.isSuccess()) {
					List<PolicieInfo> list = result.getList();
					mAllCount = result.getAllCount();
					// Pull-down and initial loads replace the list; pull-up appends to it.
					if (pull == Constants.PULL.DOWN || pull == Constants.PULL.NONE) {
						mPolicieInfo.clear();
						mAdapter.notifyDataSetChanged();
					}
					// An empty page returns early and skips the mode check and final notify; the
					// clear above was already notified.
					if (list.isEmpty()) {
						loadingTitle.setText("无数据");
						return;
					} else {
						mPolicieInfo.addAll(list);
						emptyLayout.setVisibility(View.GONE);
						if (mPolicieInfo.size() == 0) {
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				} else {
					loadingTitle.setText("获取数据失败");
					undoPull(pull);
				}
				// Pull-up stays on only while rows remain: with 25 in total, two pages (20 rows)
				// give BOTH and the third (25) gives PULL_FROM_START. A failed response reaches
				// this check with the total from the last success.
				if (mAllCount <= mPolicieInfo.size()) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				
				mAdapter.notifyDataSetChanged();
			}

		}

	}

}
