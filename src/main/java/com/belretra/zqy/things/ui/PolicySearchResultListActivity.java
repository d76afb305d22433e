/*
 * Shows one paged, pull-to-refresh list whose kind is fixed by the "module" intent extra: policy
 * laws, latest dynamics, notices, business assistant, finance, supply-demand, or, for any other
 * value, special declarations. initView binds the matching adapter to one of the ArrayList fields,
 * and loadData sends each load to the AsyncTask of that kind, which fetches page mCurPage of 10
 * rows off the main thread and, in onPostExecute, replaces or extends that same list and notifies
 * the adapter. When the network is connected, onResume reloads from page 1; pulling down reloads
 * page 1 and pulling up asks for the next page, while undoPull rolls the page counter back when a
 * pull brings nothing. Running tasks are cancelled in onPause and onDestroy, and item clicks open
 * a detail screen for the row, raising its browse count locally for policy and supply-demand rows.
 */
package com.belretra.zqy.things.ui;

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
import com.belretra.zqy.things.Constants.PULL;
import com.belretra.zqy.things.adapter.BusinessAssistantAdapter;
import com.belretra.zqy.things.adapter.DynamicAdapter;
import com.belretra.zqy.things.adapter.FinanceServiceAdapter;
import com.belretra.zqy.things.adapter.PolicyLawsAdapter;
import com.belretra.zqy.things.adapter.SupplyDemandAdapter;
import com.belretra.zqy.things.model.AssistantInfo;
import com.belretra.zqy.things.model.DynamicInfo;
import com.belretra.zqy.things.model.FinancingInfo;
import com.belretra.zqy.things.model.PolicieInfo;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.AssistantManager;
import com.belretra.zqy.things.net.manager.DynamicManager;
import com.belretra.zqy.things.net.manager.FinancingManager;
import com.belretra.zqy.things.net.manager.PolicieManager;
import com.belretra.zqy.things.net.manager.SupplyDemandManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance shows one list kind, because module is set only from the intent; the same module
 * literals pick the adapter in initView, the task in loadData and the detail screen in the click
 * handler, so these three chains must stay in step when a kind is added or renamed.
 */
public class PolicySearchResultListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The tasks set its mode after each load: PULL_FROM_START allows only pull-down, while BOTH
	 * also allows pull-up for the next page.
	 */
	private PullToRefreshListView mListView;
	private View mBackBtn;
	private TextView mTitle;
	private FinanceServiceAdapter mFAdapter;
	private DynamicAdapter mDAdapter;
	private SupplyDemandAdapter mSAdapter;
	private BusinessAssistantAdapter mBAdapter;
	private PolicyLawsAdapter mAdapter;
	/**
	 * Spinner and status text shown before the first result arrives; loadingTitle also reports
	 * failed and empty loads.
	 */
	private ImageView mLoadingImageView;
	private TextView loadingTitle;
	private LinearLayout emptyLayout;

	/**
	 * xz, jg and qy come from intent extras of the same names and are passed as they are to the
	 * PolicieManager queries.
	 */
	private String xz = "";
	/**
	 * Holds the "title" extra and is sent as a query argument to both policy queries; it is never
	 * put on the screen title.
	 */
	private String content;
	/**
	 * Name reported to MobclickAgent on resume and pause; initView sets it from the module.
	 */
	private String pageName = "";
	private String jg = "";
	private String qy = "";
	/**
	 * Chooses the list kind; every comparison is exact equality with a fixed literal.
	 */
	private String module = "";
	/**
	 * initView sets it to "1" for policy laws and "0" for the default kind; only
	 * PolicieInfoListTask sends it.
	 */
	private String type = "";
	/**
	 * recommendId is sent with every query except the declaration list; recommendName, when not
	 * empty, becomes the screen title.
	 */
	private String recommendId = "";
	private String recommendName = "";

	/**
	 * When 1, the policy-laws and default kinds replace the title with a fixed module name, even
	 * over recommendName.
	 */
	private int titleWithType = 0;

	/**
	 * Each list is the same instance handed to its adapter in initView; tasks change it in place
	 * and then notify the adapter, so it must not be reassigned.
	 */
	private ArrayList<PolicieInfo> mPolicieInfo = new ArrayList<PolicieInfo>();
	private ArrayList<DynamicInfo> mDynamicInfo = new ArrayList<DynamicInfo>();
	private ArrayList<AssistantInfo> mAssistantInfos = new ArrayList<AssistantInfo>();
	private ArrayList<FinancingInfo> mFinancingInfos = new ArrayList<FinancingInfo>();
	private ArrayList<SupplyDemand> mSupplyDemands = new ArrayList<SupplyDemand>();

	/**
	 * 1-based page asked for by the next task; doInBackground reads it when the task runs, not
	 * when the task is built.
	 */
	private int mCurPage = 1;
	/**
	 * Total row count last reported by the server; compared with the loaded size to decide whether
	 * pull-up stays on.
	 */
	private int mAllCount = 0;
	/**
	 * Last task of each kind, kept so a load can be refused while one is running and so cancelTask
	 * can stop it.
	 */
	private SupplyAsyncTask mSupplyAsyncTask;
	private PolicieInfoListTask mPolicyLawsListTask;
	private DeclareRemindListTask mDeclareRemindListTask;
	private NoticeListTask mNoticeListTask;
	private BusinessAssistantListTask mBusinessAssistantListTask;
	private FinancingListTask mFinancingListTask;

	/**
	 * Passed to the supply-demand query and forwarded as "type" to the supply-demand detail
	 * screen.
	 */
	private String demandWhitType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		// Must run before initView, which reads module, recommendName and titleWithType.
		getIntentData();
		initView();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// If this check fails, every field keeps its initializer, so module stays "" and initView
		// picks the declaration kind.
		if (CommonUtil.isNotEmpty(intent)) {
			content = intent.getStringExtra("title");
			jg = intent.getStringExtra("jg");
			xz = intent.getStringExtra("xz");
			qy = intent.getStringExtra("qy");
			module = intent.getStringExtra("module");
			recommendId = intent.getStringExtra("recommendId");
			recommendName = intent.getStringExtra("recommendName");
			// With the default 0 the title is left as the layout or recommendName set it.
			titleWithType = intent.getIntExtra("titleWithType", 0);
			demandWhitType = intent.getStringExtra("demandWhitType");
		}
	}

	private void initView() {
		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		// Pull gestures go to mOnRefreshListener, which sets mCurPage before loading.
		mListView.setOnRefreshListener(mOnRefreshListener);

		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView) findViewById(R.id.loading_icon);
		loadingTitle = (TextView) findViewById(R.id.loading_title);

		mDynamicInfo.clear();
		mPolicieInfo.clear();
		mAssistantInfos.clear();
		mFinancingInfos.clear();

		// Set before the module branches so that titleWithType == 1 can still override it.
		if (CommonUtil.isNotEmpty(recommendName)) {
			mTitle.setText(recommendName);
		}

		// Both 1401 and 1101 bind a DynamicAdapter to mDynamicInfo; the policy-laws and default
		// kinds share mAdapter and mPolicieInfo.
		if (module.equals("policyLaws ")) {
			if (titleWithType==1) {
				mTitle.setText("政策法规");
			}
			type = "1";
			pageName = "政策法规";
			mAdapter = new PolicyLawsAdapter(mActivity);
			mAdapter.setDatas(mPolicieInfo);
			mListView.setAdapter(mAdapter);
		} else if (module.equals("1401")) {
			pageName = "最新动态";
			mDAdapter = new DynamicAdapter(mActivity);
			mDAdapter.setData(mDynamicInfo);
			mListView.setAdapter(mDAdapter);
		} else if (module.equals("1101")) {
			pageName = "通知公告";
			mDAdapter = new DynamicAdapter(mActivity);
			mDAdapter.setData(mDynamicInfo);
			mListView.setAdapter(mDAdapter);
		} else if (module.equals("businessAssistant")) {
			pageName = "企业助手";
			mBAdapter = new BusinessAssistantAdapter(mActivity);
			mBAdapter.setDatas(mAssistantInfos);
			mListView.setAdapter(mBAdapter);
		} else if (module.equals("finance")) {
			pageName = "金融服务";
			mFAdapter = new FinanceServiceAdapter(mActivity);
			mFAdapter.setDatas(mFinancingInfos);
			mListView.setAdapter(mFAdapter);
		} else if (module.equals("supplydemand")) {
			pageName = "供需对接";
			mSAdapter = new SupplyDemandAdapter(this);
			mSAdapter.setDatas(mSupplyDemands);
			mListView.setAdapter(mSAdapter);
		} else {
			if (titleWithType==1) {
				mTitle.setText("专项申报");
			}
			pageName = "专项申报";
			type = "0";
			mAdapter = new PolicyLawsAdapter(mActivity);
			mAdapter.setDatas(mPolicieInfo);
			mListView.setAdapter(mAdapter);
		}

		// Branches follow the same module literals as initView, so each click reads the list that
		// the shown adapter draws.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "rawtypes" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (module.equals("1101")) {// 通知公告
					int size = mDynamicInfo.size();
					// Position 0 is never an item here and position p maps to index p-1; for
					// example position 1 opens get(0), and positions above size are ignored.
					if (position > 0 && position <= size) {
						DynamicInfo dynamicInfo = mDynamicInfo.get(position-1);
						Intent intent = new Intent(mActivity,
								CommonDetailActivity.class);
						intent.putExtra("notice_dynamic",
								dynamicInfo);
						// Each branch stores the row under the same key it sends as the "module"
						// extra.
						intent.putExtra("module", "notice_dynamic");
						intent.putExtra("title", "公告详情");
						// The 1101 and 1401 branches differ only in the title and this fenlei
						// code.
						intent.putExtra("fenlei", "1101");
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				} else if (module.equals("1401")) {// 最新动态
					int size = mDynamicInfo.size();
					if (position > 0 && position <= size) {
						DynamicInfo dynamicInfo = mDynamicInfo.get(position-1);
						Intent intent = new Intent(mActivity,
								CommonDetailActivity.class);
						intent.putExtra("title", "动态详情");
						intent.putExtra("fenlei", "1401");
						intent.putExtra("notice_dynamic",
								dynamicInfo);
						intent.putExtra("module", "notice_dynamic");
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				} else if (module.equals("businessAssistant")) {// 企业助手
					int size = mAssistantInfos.size();
					if (position > 0 && position <= size) {
						AssistantInfo assistantInfo = mAssistantInfos
								.get(position-1);
						Intent intent = new Intent(mActivity,
								CommonDetailActivity.class);
						intent.putExtra("busAssistan",
								assistantInfo);
						intent.putExtra("module", "busAssistan");
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				} else if (module.equals("finance")) {// 金融服务
					int size = mFinancingInfos.size();
					if (position > 0 && position <= size) {
						FinancingInfo financingInfo = mFinancingInfos
								.get(position-1);
						Intent intent = new Intent(mActivity,
								CommonDetailActivity.class);
						intent.putExtra("financeService",
								financingInfo);
						intent.putExtra("module", "financeService");
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				} else if (module.equals("supplydemand")) {// 供需对接
					int size = mSupplyDemands.size();
					if (position > 0 && position <= size) {
						SupplyDemand supplyDemand = mSupplyDemands
								.get(position-1);
						// The browse count is raised locally so the list shows the new count on
						// return, without a reload. A missing count counts as "0".
						supplyDemand.setBrowser(String.valueOf(Integer
								.parseInt(StringUtil.dealNull(supplyDemand.getBrowser(), "0")) + 1));
						// Notified before leaving so the raised count is already drawn when the
						// list shows again.
						mSAdapter.notifyDataSetChanged();
						Intent intent = new Intent(mActivity,
								SupplyDemandDetailActivity.class);
						intent.putExtra("pkid", supplyDemand.getPkid());
						intent.putExtra("type", demandWhitType);
						intent.putExtra("title", supplyDemand.getTitle());
						intent.putExtra("shareUrl", supplyDemand.getShareurl());
						intent.putExtra("imgurl", supplyDemand.getSdImg());
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}

				} else {
					// Handles both the policy-laws kind and the default declaration kind, which
					// share mPolicieInfo and mAdapter.
					int size = mPolicieInfo.size();
					if (position > 0 && position <= size) {
						PolicieInfo policieInfo = mPolicieInfo.get(position-1);
						Intent intent = new Intent(mActivity,
								CommonDetailActivity.class);
						intent.putExtra("policyHall", policieInfo);
						intent.putExtra("module", "policyHall");
						// Example: a browse count of "7" becomes "8", and a missing count is read
						// as "0" and becomes "1".
						String count = StringUtil.dealNull(
								policieInfo.getBrowser(), "0");
						int browserCount = Integer.parseInt(count) + 1;
						policieInfo.setBrowser(String.valueOf(browserCount));
						mAdapter.notifyDataSetChanged();
						startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same pageName.
		MobclickAgent.onPageStart(pageName);
		// Offline, the spinner is hidden and nothing loads; the next resume checks again.
		if (!HTTPUtil.isNetWorkConnected(mActivity)) {
			mLoadingImageView.setVisibility(View.GONE);
			loadingTitle.setText("网络已断开，请检查网络");
		} else {
			// The spinner starts before the load, and the task's onPostExecute stops and hides it.
			loading();
			loadCacheData();
		}
	}

	private void loadCacheData() {
		mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
		loadData(Constants.PULL.NONE);
	}

	private void loading() {
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		// If no animation is returned, the icon stays visible but still.
		if (mRotateAnimation != null)
			mLoadingImageView.startAnimation(mRotateAnimation);// 开始动画
	}

	private void stop() {
		// Called first in every onPostExecute; loading() only starts the animation and never makes
		// the view visible again, so after this the spinner stays hidden.
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		// Cancelling before the page ends means a cancelled task's onPostExecute does not touch
		// the views; the next resume loads again from page 1.
		cancelTask();
		MobclickAgent.onPageEnd(pageName);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Repeats the pause cleanup; tasks cancelled in onPause were already nulled there and are
		// skipped.
		cancelTask();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Leaving uses the push_right pair, while opening a detail screen uses push_left.
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always restarts at page 1, and the task then replaces the list.
			mCurPage = 1;
			loadData(PULL.DOWN);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is raised before loading; if the load is dropped or fails, undoPull lowers
			// it again. Example: after page 2, pull-up asks for page 3.
			mCurPage++;
			loadData(PULL.UP);
		}
	};

	private void loadData(Constants.PULL pull) {
		// Dispatches on the same literals as initView; 1401 and 1101 both use NoticeListTask,
		// which picks the query type from module.
		if (module.equals("policyLaws ")) {// 政策法规
			loadLawsService(pull);
		} else if (module.equals("1401")) {// 最新动态
			loadNoticeService(pull);
		} else if (module.equals("1101")) {// 通知公告
			loadNoticeService(pull);
		} else if (module.equals("businessAssistant")) {// 企业助手
			loadAssistantService(pull);
		} else if (module.equals("supplydemand")) {// 供需对接
			loadSudeService(pull);
		} else if (module.equals("finance")) {// 金融服务
			loadFinanceService(pull);
		} else {
			loadDeclareRemind(pull);
		}
	}

	private void loadLawsService(Constants.PULL pull) {
		// AsyncTask instances cannot be executed twice, so each load builds a new task. A request
		// made while one is still RUNNING is dropped, not queued, and a dropped pull is finished
		// at once.
		if (mPolicyLawsListTask == null
				|| mPolicyLawsListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mPolicyLawsListTask = new PolicieInfoListTask(pull);
			mPolicyLawsListTask.execute();
		} else {
			undoPull(pull);
		}
	}

	// 供需对接
	private void loadSudeService(Constants.PULL pull) {
		// Same rule as loadLawsService: a new task only when none of this kind is RUNNING,
		// otherwise the pull is undone; the loaders below follow it too.
		if (mSupplyAsyncTask == null
				|| mSupplyAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			mSupplyAsyncTask = new SupplyAsyncTask(pull);
			mSupplyAsyncTask.execute();
		} else {
			undoPull(pull);
		}
	}

	private void loadDeclareRemind(Constants.PULL pull) {
		if (mDeclareRemindListTask == null
				|| mDeclareRemindListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDeclareRemindListTask = new DeclareRemindListTask(pull);
			mDeclareRemindListTask.execute();
		} else {
			undoPull(pull);
		}
	}

	private void loadNoticeService(Constants.PULL pull) {
		if (mNoticeListTask == null
				|| mNoticeListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mNoticeListTask = new NoticeListTask(pull);
			mNoticeListTask.execute();
		} else {
			undoPull(pull);
		}
	}

	private void loadAssistantService(Constants.PULL pull) {
		if (mBusinessAssistantListTask == null
				|| mBusinessAssistantListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mBusinessAssistantListTask = new BusinessAssistantListTask(pull);
			mBusinessAssistantListTask.execute();
		} else {
			undoPull(pull);
		}
	}

	private void loadFinanceService(Constants.PULL pull) {
		if (mFinancingListTask == null
				|| mFinancingListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mFinancingListTask = new FinancingListTask(pull);
			mFinancingListTask.execute();
		} else {
			undoPull(pull);
		}
	}

	/**
	 * 这次下拉或上拉没有取到数据(有加载正在进行而被丢弃, 离开页面时被取消, 或请求失败):
	 * 收起刷新头, 上拉先加的页码退回, 下次上拉还取这一页
	 */
	private void undoPull(Constants.PULL pull) {
		// NONE loads show the spinner, not the refresh header, so only pulls need the header
		// closed.
		if (pull != PULL.NONE) {
			mListView.onRefreshComplete();
		}
		// Example: pulling up after page 2 set mCurPage to 3; a failed load brings it back to 2,
		// so the next pull-up asks for page 3 again.
		if (pull == PULL.UP) {
			mCurPage--;
		}
	}

	/**
	 * Cancels any running task of each kind and clears its reference, so the next load starts a
	 * new one. It is called from both onPause and onDestroy. Tasks that have already finished keep
	 * their reference and are replaced on the next load. A cancelled task never reaches
	 * onPostExecute, so its pull is undone here.
	 */
	public void cancelTask() {
		if (mPolicyLawsListTask != null
				&& mPolicyLawsListTask.getStatus() == AsyncTask.Status.RUNNING) {
			// The pull is read from the task before its field is cleared, so undoPull can close
			// the header and roll back a pull-up page.
			mPolicyLawsListTask.cancel(true);
			undoPull(mPolicyLawsListTask.pull);
			mPolicyLawsListTask = null;
		}
		if (mDeclareRemindListTask != null
				&& mDeclareRemindListTask.getStatus() == AsyncTask.Status.RUNNING) {
			mDeclareRemindListTask.cancel(true);
			undoPull(mDeclareRemindListTask.pull);
			mDeclareRemindListTask = null;
		}

		if (mNoticeListTask != null
				&& mNoticeListTask.getStatus() == AsyncTask.Status.RUNNING) {
			mNoticeListTask.cancel(true);
			undoPull(mNoticeListTask.pull);
			mNoticeListTask = null;
		}

		if (mBusinessAssistantListTask != null
				&& mBusinessAssistantListTask.getStatus() == AsyncTask.Status.RUNNING) {
			mBusinessAssistantListTask.cancel(true);
			undoPull(mBusinessAssistantListTask.pull);
			mBusinessAssistantListTask = null;
		}

		if (mFinancingListTask != null
				&& mFinancingListTask.getStatus() == AsyncTask.Status.RUNNING) {
			mFinancingListTask.cancel(true);
			undoPull(mFinancingListTask.pull);
			mFinancingListTask = null;
		}

		if (mSupplyAsyncTask != null
				&& mSupplyAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSupplyAsyncTask.cancel(true);
			undoPull(mSupplyAsyncTask.pull);
			mSupplyAsyncTask = null;
		}
	}

	/**
	 * 金融服务
	 * 
	 */
	public class FinancingListTask extends
			AsyncTask<Void, Void, NetListResponse<FinancingInfo>> {
		/**
		 * How this load was started; it decides whether rows are replaced or appended and what
		 * undoPull rolls back. Every task below keeps the same field.
		 */
		PULL pull = PULL.NONE;

		public FinancingListTask(PULL pull) {
			this.pull = pull;
		}

		@Override
		protected NetListResponse<FinancingInfo> doInBackground(Void... params) {
			NetListResponse<FinancingInfo> result = null;
			// Any exception is printed and leaves result null, which onPostExecute handles as a
			// failed load.
			try {
				result = new FinancingManager().queryFinancingList(mCurPage,
						10, "", FinancingManager.kTypeFinancing, recommendId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(NetListResponse<FinancingInfo> result) {
			stop();
			if (pull != PULL.NONE) {
				mListView.onRefreshComplete();
			}

			// While the list is still empty, pull-up is turned off before the result is examined.
			if (mFinancingInfos.size() == 0) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("获取数据失败");
				undoPull(pull);
			} else {
				if (result.isSuccess()) {
					List<FinancingInfo> mList = result.getList();
					mAllCount = result.getAllCount();

					// A reload or pull-down replaces the rows and a pull-up appends them; the
					// adapter is notified at once so an early return below still draws the cleared
					// list.
					if (pull == PULL.DOWN || pull == PULL.NONE) {
						mFinancingInfos.clear();
						mFAdapter.notifyDataSetChanged();
					}
					// An empty page ends the update with pull-up off: a reload then shows no rows,
					// while a pull-up keeps the rows already loaded.
					if (mList.isEmpty()) {
						loadingTitle.setText("无数据");
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						return;
					}
					mFinancingInfos.addAll(mList);
					emptyLayout.setVisibility(View.GONE);
				} else {
					loadingTitle.setText("获取数据失败");
					undoPull(pull);
				}
				// Example: mAllCount 25 with 10 rows loaded gives BOTH; once page 3 adds 5 rows,
				// 25 <= 25 leaves only pull-down. A failed response also reaches this check, using
				// the rows already loaded.
				if (mAllCount <= mFinancingInfos.size()) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mFAdapter.notifyDataSetChanged();
			}
		}
	}

	/***
	 * 企业助手
	 * 
	 */
	public class BusinessAssistantListTask extends
			AsyncTask<Void, Void, NetListResponse<AssistantInfo>> {
		PULL pull = PULL.NONE;

		public BusinessAssistantListTask(PULL pull) {
			this.pull = pull;
		}

		@Override
		protected NetListResponse<AssistantInfo> doInBackground(Void... params) {
			NetListResponse<AssistantInfo> result = null;
			try {
				// Same paging and result handling as FinancingListTask, over mAssistantInfos and
				// mBAdapter.
				result = new AssistantManager().queryAssistantList(mCurPage,
						10, "", AssistantManager.kTypeAssistant, recommendId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(NetListResponse<AssistantInfo> result) {
			stop();
			if (pull != PULL.NONE) {
				mListView.onRefreshComplete();
			}

			if (mAssistantInfos.size() == 0) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("获取数据失败");
				undoPull(pull);
			} else {
				if (result.isSuccess()) {
					List<AssistantInfo> mList = result.getList();
					mAllCount = result.getAllCount();

					if (pull == PULL.DOWN || pull == PULL.NONE) {
						mAssistantInfos.clear();
						mBAdapter.notifyDataSetChanged();
					}
					if (mList.isEmpty()) {
						loadingTitle.setText("无数据");
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						return;
					}
					mAssistantInfos.addAll(mList);
					emptyLayout.setVisibility(View.GONE);
				} else {
					loadingTitle.setText("获取数据失败");
					undoPull(pull);
				}
				if (mAllCount <= mAssistantInfos.size()) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mBAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 最新动态 / 通知公告
	 * 
	 */
	public class NoticeListTask extends
			AsyncTask<Void, Void, NetListResponse<DynamicInfo>> {
		PULL pull = PULL.NONE;

		public NoticeListTask(PULL pull) {
			this.pull = pull;
		}

		@Override
		protected NetListResponse<DynamicInfo> doInBackground(Void... params) {
			NetListResponse<DynamicInfo> result = null;
			try {
				// For a module other than 1401 or 1101, no query runs and result stays null, which
				// is shown as a failed load.
				if (module.equals("1401")) {
					result = new DynamicManager().queryList(mCurPage,
							10, "", DynamicManager.kTypeDynamic, recommendId);
				} else if (module.equals("1101")) {
					result = new DynamicManager().queryList(mCurPage,
							10, "", DynamicManager.kTypeNotice, recommendId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(NetListResponse<DynamicInfo> result) {
			stop();
			if (pull != PULL.NONE) {
				mListView.onRefreshComplete();
			}

			if (mDynamicInfo.size() == 0) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("获取数据失败");
				undoPull(pull);
			} else {
				if (result.isSuccess()) {
					List<DynamicInfo> mList = result.getList();
					mAllCount = result.getAllCount();

					if (pull == PULL.DOWN || pull == PULL.NONE) {
						mDynamicInfo.clear();
						mDAdapter.notifyDataSetChanged();
					}
					if (mList.isEmpty()) {
						loadingTitle.setText("无数据");
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						return;
					}
					mDynamicInfo.addAll(mList);
					emptyLayout.setVisibility(View.GONE);
				} else {
					loadingTitle.setText("获取数据失败");
					undoPull(pull);
				}
				if (mAllCount <= mDynamicInfo.size()) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mDAdapter.notifyDataSetChanged();
			}
		}
	}

	public class DeclareRemindListTask extends
			AsyncTask<Void, Void, NetListResponse<PolicieInfo>> {
		PULL pull = PULL.NONE;

		public DeclareRemindListTask(PULL pull) {
			this.pull = pull;
		}

		@Override
		protected NetListResponse<PolicieInfo> doInBackground(Void... params) {
			NetListResponse<PolicieInfo> result = null;
			try {
				// This is the one query that sends no recommendId; content, the filters and the
				// fixed "0" go to PolicieManager as they are.
				result = new PolicieManager().queryDeclareList(mCurPage,
						10, content, xz, qy, jg, "0");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(NetListResponse<PolicieInfo> result) {
			stop();
			if (pull != PULL.NONE) {
				mListView.onRefreshComplete();
			}

			if (mPolicieInfo.size() == 0) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("获取数据失败");
				undoPull(pull);
			} else {
				if (result.isSuccess()) {
					List<PolicieInfo> mList = result.getList();
					mAllCount = result.getAllCount();

					if (pull == PULL.DOWN || pull == PULL.NONE) {
						mPolicieInfo.clear();
						mAdapter.notifyDataSetChanged();
					}
					if (mList.isEmpty()) {
						loadingTitle.setText("无数据");
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						return;
					}
					mPolicieInfo.addAll(mList);
					emptyLayout.setVisibility(View.GONE);
				} else {
					loadingTitle.setText("获取数据失败");
					undoPull(pull);
				}
				if (mAllCount <= mPolicieInfo.size()) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public class PolicieInfoListTask extends
			AsyncTask<Void, Void, NetListResponse<PolicieInfo>> {
		PULL pull = PULL.NONE;

		public PolicieInfoListTask(PULL pull) {
			this.pull = pull;
		}

		@Override
		protected NetListResponse<PolicieInfo> doInBackground(Void... params) {
			NetListResponse<PolicieInfo> result = null;
			try {
				// Sends type, which initView sets to "1" for this kind, together with the fixed
				// "01" argument.
				result = new PolicieManager().queryPoliciesList(mCurPage,
						10, content, type, "01", xz, qy, jg,
						recommendId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(NetListResponse<PolicieInfo> result) {
			stop();
			if (pull != PULL.NONE) {
				mListView.onRefreshComplete();
			}
			if (mPolicieInfo.size() == 0) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("数据获取失败");
				undoPull(pull);
			} else {
				if (result.isSuccess()) {
					List<PolicieInfo> mList = result.getList();
					mAllCount = result.getAllCount();

					if (pull == PULL.DOWN || pull == PULL.NONE) {
						mPolicieInfo.clear();
						mAdapter.notifyDataSetChanged();
					}
					// This branch leaves the mode unchanged, so a pull-up that gets an empty page
					// keeps the mode from the previous load.
					if (mList.isEmpty()) {
						loadingTitle.setText("无数据");
						return;
					}
					mPolicieInfo.addAll(mList);
					emptyLayout.setVisibility(View.GONE);
					if (mPolicieInfo.size() == 0) {
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				} else {
					loadingTitle.setText("获取数据失败");
					undoPull(pull);
				}
				if (mAllCount <= mPolicieInfo.size()) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	public class SupplyAsyncTask extends
			AsyncTask<Void, Void, NetListResponse<SupplyDemand>> {
		PULL pull = PULL.NONE;

		public SupplyAsyncTask(PULL pull) {
			this.pull = pull;
		}

		@Override
		protected NetListResponse<SupplyDemand> doInBackground(Void... params) {
			NetListResponse<SupplyDemand> result = null;
			try {
				SupplyDemandManager manager = new SupplyDemandManager();
				// demandWhitType selects the supply-demand query; the same value is sent to the
				// detail screen when a row is clicked.
				result = manager.querySupplyDemand(mCurPage, 10,
						"", demandWhitType, "1", "", recommendId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(NetListResponse<SupplyDemand> result) {
			stop();
			if (pull != PULL.NONE) {
				mListView.onRefreshComplete();
			}
			if (mSupplyDemands.size() == 0) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("数据获取失败");
				undoPull(pull);
			} else {
				if (result.isSuccess()) {
					List<SupplyDemand> mList = result.getList();
					mAllCount = result.getAllCount();
					if (pull == PULL.DOWN || pull == PULL.NONE) {
						mSupplyDemands.clear();
						mSAdapter.notifyDataSetChanged();
					}
					if (mList.isEmpty()) {
						loadingTitle.setText("无数据");
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						return;
					}
					mSupplyDemands.addAll(mList);
					emptyLayout.setVisibility(View.GONE);
				} else {
					loadingTitle.setText("获取数据失败");
					undoPull(pull);
				}
				if (mAllCount <= mSupplyDemands.size()) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mSAdapter.notifyDataSetChanged();
			}
		}
	}
}
