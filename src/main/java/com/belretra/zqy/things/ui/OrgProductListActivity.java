/*
 * Shows a paged, pull-to-refresh list of financing entries for one category, with a search box
 * inside a list header. Every load runs in GetFinancingListTask. In the background it reads the
 * shared fields mCurPage, mSearch and typeFinancing, and on the UI thread it writes the result
 * into mFinancingInfos. loadData lets only one task run at a time, and undoPull rolls back the
 * refresh header and page counter when a pull brings nothing. The search button's tag and
 * mOrdSearch track whether the list currently shows a search result.
 */
package com.belretra.zqy.things.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.adapter.FinanceServiceAdapter;
import com.belretra.zqy.things.model.ClassifyInfo;
import com.belretra.zqy.things.model.FinancingInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.FinancingManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrgProductListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The only message what-code handleMessage reacts to. It adds searchHeadView as a list header
	 * once, with isHeadView guarding against a second add.
	 */
	private static final int REFRESH_COMPLETE = 3;

	private LinearLayout emptyLayout;
	private ImageView mLoadingImageView;
	private TextView loadingTitle;


	public static final String PRODUCT = "product";
	/**
	 * Used both as the extra key holding the chosen entry and as the value of the module extra
	 * sent to CommonDetailActivity.
	 */
	public static final String FINANCESERVICE = "financeService";

	private View mBackBtn;
	private TextView mTitle;

	private ClassifyInfo mClassifyInfo;

	private PullToRefreshListView mListView;
	private FinanceServiceAdapter mAdapter;

	/**
	 * One-based page number sent with the next request. A pull-up raises it before loading, and
	 * undoPull lowers it again if that load brings nothing.
	 */
	private int mCurPage = 1;// 当前页
	/**
	 * Total count reported by the server. onPostExecute compares it with the loaded list size to
	 * decide whether pull-up stays enabled.
	 */
	private int mAllCount = 0; // 总数

	private EditText mSearchEdt;

	private String mOrdSearch = "";
	/**
	 * mSearch is the text sent with each request. mOrdSearch is the last term actually searched,
	 * so pressing search again with the same text does nothing.
	 */
	private String mSearch = "";

	private String typeFinancing;

	private String pageName = "合作结构_产品";
	private GetFinancingListTask financingListTask;

	/**
	 * Handed to the adapter in initView. The code changes this list in place and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<FinancingInfo> mFinancingInfos = new ArrayList<FinancingInfo>();
	private View searchHeadView;
	private TextView searchSubmit;
	private ListView listView;
	private boolean isHeadView =false;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (CommonUtil.isNotEmpty(msg)) {
				switch (msg.what) {
				case REFRESH_COMPLETE:
					if(!isHeadView){
						listView.addHeaderView(searchHeadView);
						isHeadView  = true;
					}
						
					break;
				}
			}
		};
	};
	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_list);
		// initView must run first because getIntentData writes to mTitle.
		initView();
		getIntentData();

	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Without this extra, typeFinancing stays null and the title keeps the text from the
			// layout.
			mClassifyInfo = (ClassifyInfo) intent.getSerializableExtra("organization");
			if (CommonUtil.isNotEmpty(mClassifyInfo)) {
				typeFinancing = mClassifyInfo.getCode();
				String name = mClassifyInfo.getName();

				if (CommonUtil.isNotEmpty(name)) {
					mTitle.setText(name);
				} else {
					mTitle.setText("金融服务");
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);

		mSearchEdt = (EditText) findViewById(R.id.search_edit);

		mListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		mAdapter = new FinanceServiceAdapter(mActivity);
		mAdapter.setDatas(mFinancingInfos);
			isHeadView = false;
			mSearch="";

		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView) findViewById(R.id.loading_icon);
		loadingTitle = (TextView) findViewById(R.id.loading_title);

		
		searchHeadView =  getLayoutInflater().inflate(R.layout.search_head,null);
		// Overwrites the earlier mSearchEdt lookup, so every listener below attaches to the edit
		// box inside the list header.
		mSearchEdt = (EditText)searchHeadView.findViewById(R.id.search_edit);
		searchSubmit = (TextView)searchHeadView.findViewById(R.id.serach_submit);
		searchSubmit.setOnClickListener(searchClickListener);
		searchSubmit.setVisibility(View.GONE);
		// Tag 1 makes the button act as search and tag 0 as cancel. searchLogic casts the tag to
		// Integer, so it must always hold one of these two values.
		searchSubmit.setTag(1);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int size = mFinancingInfos.size();
				// Positions 0 and 1 are treated as headers, so items start at position 2 and map
				// to index position - 2. With 3 items, positions 2 to 4 reach indices 0 to 2.
				if (position > 1 && (position - 1 <= size)) {
					FinancingInfo financingInfo = mFinancingInfos.get(position - 2);
					if (CommonUtil.isNotEmpty(financingInfo)) {
						Intent intent = new Intent(mActivity, CommonDetailActivity.class);
						intent.putExtra(FINANCESERVICE, financingInfo);
						intent.putExtra("module", FINANCESERVICE);
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

					}
				}
			}
		});
		
		listView = mListView.getRefreshableView();
		// Adding the header before setAdapter is required on older Android versions, where
		// addHeaderView after setAdapter throws.
		listView.addHeaderView(searchHeadView);
		mListView.setOnRefreshListener(mOnRefreshListener);
		mSearchEdt.setOnEditorActionListener(mWriteListener);
		mListView.setAdapter(mAdapter);
		mSearchEdt.setOnEditorActionListener(mWriteListener);
		mSearchEdt.addTextChangedListener(textWatcher);

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		 // 若网络不可用
		if (!HTTPUtil.isNetWorkConnected(mActivity)) {
			mLoadingImageView.setVisibility(View.GONE);
			loadingTitle.setText("网络已断开，请检查网络");
		} else {
			loading();
			// The first page is loaded only when the list is empty. Coming back to a filled list
			// keeps its contents.
			if (mFinancingInfos.isEmpty()) {
				loadCacheData();
			} else {
				emptyLayout.setVisibility(View.GONE);
				stop();
			}
		}
	}
	
	/**
	 * Starts a non-pull load of page 1, and its result replaces the list.
	 */
	private void loadCacheData() {
		mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
		loadData(Constants.PULL.NONE);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(pageName);
		// Cancelling here keeps a result from landing after the screen is left, and also rolls
		// back the pending pull.
		cancelTask();
		super.onPause();
	}

	
	private void loading() {
		// 获取旋转动画
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		if (mRotateAnimation != null) {
			mLoadingImageView.startAnimation(mRotateAnimation);
		}
	}

	private void stop() {
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(View.GONE);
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
		}
	}


	/**
	 * Pull-down reloads page 1 and replaces the list. Pull-up asks for the next page and appends
	 * it. For example, from page 2 a pull-up asks for page 3, and if that load is dropped or
	 * fails, undoPull sets the counter back to 2.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mCurPage = 1;
			loadData(Constants.PULL.DOWN);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			mCurPage = mCurPage + 1;
			loadData(Constants.PULL.UP);
		}
	};
	
	private void loadData(Constants.PULL pull) {

		// Only one request runs at a time. A call made while one is running is dropped, not
		// queued, and a dropped pull is finished at once.
		if (financingListTask == null || financingListTask.getStatus() != AsyncTask.Status.RUNNING) {
			financingListTask = new GetFinancingListTask(pull);
			financingListTask.execute();
		} else {
			undoPull(pull);
		}
	}

	/**
	 * 这次下拉或上拉没有取到数据(有加载正在进行而被丢弃, 离开页面时被取消, 或请求失败):
	 * 收起刷新头, 上拉先加的页码退回, 下次上拉还取这一页
	 */
	private void undoPull(Constants.PULL pull) {
		// Only pulls show the refresh header, so only they need it closed.
		if (pull != Constants.PULL.NONE) {
			mListView.onRefreshComplete();
		}
		if (pull == Constants.PULL.UP) {
			mCurPage--;
		}
	}

	public void cancelTask() {

		if (financingListTask != null && financingListTask.getStatus() == AsyncTask.Status.RUNNING) {
			// A cancelled AsyncTask skips onPostExecute, so the rollback on the next line is the
			// only one this load gets. Clearing the field lets the next loadData start a fresh
			// task.
			financingListTask.cancel(true);
			undoPull(financingListTask.pull);
			financingListTask = null;
		}
	}

	private View.OnClickListener searchClickListener= new View.OnClickListener(){
		
		@Override
		public void onClick(View v){
			searchLogic();
		}
	};
	
	private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchLogic();
			}
			// Returns true for every editor action, so the field consumes all of them, not only
			// search.
			return true;
		}
	};
	
	/**
	 * With tag 1 it runs a new search only for non-empty text that differs from mOrdSearch. It
	 * clears the list, turns the button into cancel, resets page and count, and loads page 1. With
	 * tag 0 it clears the field, and afterTextChanged then starts the reload. The loadCacheData
	 * call that follows finds that task RUNNING and is dropped, with nothing to undo for a NONE
	 * load.
	 */
	private void searchLogic() {
			//隐藏输入法

			ImeUtil.hideIme(mActivity);
			
			
			mSearch = mSearchEdt.getText().toString();
			int tag = (Integer)searchSubmit.getTag();
			if(tag == 1){
				//搜索按钮

				if(!mOrdSearch.equals(mSearch) && CommonUtil.isNotEmpty(mSearch)){
					mSearch = mSearchEdt.getText().toString();
					if(!mOrdSearch.equals(mSearch)){
						
							mFinancingInfos.clear();
							
							searchSubmit.setTag(0); //设为取消按钮
							
							mAdapter.notifyDataSetChanged();//更新列表中布局

							searchSubmit.setText("取消");
							
							emptyLayout.setVisibility(View.VISIBLE);
							mLoadingImageView.setVisibility(View.VISIBLE);
							mCurPage = 1;
							mAllCount = 0;
							cancelTask(); // 新词的搜索取代正在进行的加载 (如初次加载还没回来)
							loadCacheData();
							
							mOrdSearch = mSearch;
						}
					}
				}else if(tag == 0){
						mSearchEdt.setText("");
						loadCacheData();
						mOrdSearch="";
						searchSubmit.setText("搜索");
						searchSubmit.setVisibility(View.GONE);
						searchSubmit.setTag(1);
					}
	      }
	
	
	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			// mSearch follows every edit. Any load started afterwards, including a pull, uses the
			// typed text even before search is pressed. Clearing the field forgets the last term,
			// so it can be searched again.
			mSearch = mSearchEdt.getText().toString();
			if(CommonUtil.isEmpty(mSearch)){
					mOrdSearch = "";
					cancelTask(); // 清空后的加载取代正在进行的加载 (如还没回来的搜索)
					loadCacheData();
					searchSubmit.setText("搜索");
					searchSubmit.setTag(1);
					// With the field empty the button is hidden again and reset to search,
					// whatever state it was in.
					searchSubmit.setVisibility(View.GONE);
			}else{
				searchSubmit.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	/**
	 * pull records which gesture started this load. onPostExecute and cancelTask read it to decide
	 * whether to close the refresh header and undo the page step.
	 */
	public class GetFinancingListTask extends AsyncTask<Void, Void, NetListResponse<FinancingInfo>> {

		Constants.PULL pull = Constants.PULL.NONE;

		public GetFinancingListTask(Constants.PULL pull) {
			this.pull = pull;
		}

		@Override
		protected NetListResponse<FinancingInfo> doInBackground(Void... params) {
			NetListResponse<FinancingInfo> mFinancingInfosResp = null;
			try {
				// Asks for 10 entries per page. Any exception is swallowed and leaves the response
				// null, which onPostExecute reports as a failed load.
				mFinancingInfosResp = new FinancingManager().queryFinancingList(mCurPage, 10, mSearch, typeFinancing, "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mFinancingInfosResp;
		}

		@Override
		protected void onPostExecute(NetListResponse<FinancingInfo> mFinancingInfosResp) {

			stop();
			if (pull != Constants.PULL.NONE) {
				mListView.onRefreshComplete();
			}

			// While the list is empty only pull-down is allowed.
			if (mFinancingInfos.size() == 0) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			if (CommonUtil.isEmpty(mFinancingInfosResp)) {

				loadingTitle.setText("数据获取失败");
				undoPull(pull);

			} else {
				if (mFinancingInfosResp.isSuccess()) {
					List<FinancingInfo> respList = mFinancingInfosResp.getList();
					mAllCount = mFinancingInfosResp.getAllCount();
					// DOWN and NONE loads replace the list, while UP loads append to it.
					if (pull == Constants.PULL.DOWN || pull == Constants.PULL.NONE) {

						mFinancingInfos.clear();
						mAdapter.notifyDataSetChanged();
					}

					if (respList.isEmpty()) {

						loadingTitle.setText("无数据");
						// Returns before the mode and adapter updates below. A DOWN or NONE load
						// has already cleared and notified the list above.
						return;
					}
					mFinancingInfos.addAll(respList);
					emptyLayout.setVisibility(View.GONE);

					if (mFinancingInfos.size() == 0) {

						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}

				} else {
					loadingTitle.setText("获取数据失败");
					undoPull(pull);
				}

				// Pull-up stays enabled only while fewer entries are loaded than the server total.
				// For example, with 25 in total, 20 loaded gives BOTH and 25 loaded gives
				// PULL_FROM_START. A failed response also reaches this step, using the previous
				// count.
				if (mAllCount <= mFinancingInfos.size()) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);

				}
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	

}
