/*
 * Shows a paged list of policy entries in a pull-to-refresh ListView, under a header that opens a
 * search screen and holds a horizontal row of recommendation tags. onCreateView builds the views
 * and starts the tag load. onResume fills an empty list from the network, the saved cache or both,
 * chosen by network type, and onPause cancels any list load still running. Pulls drive
 * PolicyLawsListTask through loadLawsService; they share mCurPage, mLawsInfos and the isClear and
 * isCache flags, and onPostExecute uses the server's total count to decide whether pull-up stays
 * enabled. Row taps open a detail screen, and tag taps open a filtered result list.
 */
package com.belretra.zqy.things.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.adapter.PolicyLawsAdapter;
import com.belretra.zqy.things.adapter.RecommendAdapter;
import com.belretra.zqy.things.model.PolicieInfo;
import com.belretra.zqy.things.model.RecommendInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.PolicieManager;
import com.belretra.zqy.things.net.manager.RecommendManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.CommonDetailActivity;
import com.belretra.zqy.things.ui.PolicyHallTabActivity;
import com.belretra.zqy.things.ui.PolicySearchActivity;
import com.belretra.zqy.things.ui.PolicySearchResultListActivity;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.AppUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.PreferencesUtil.TYPE;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.widget.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The host must be a PolicyHallTabActivity: onAttach and onCreate cast to it, and initView uses
 * its view pager and layout inflater.
 */
public class PolicyLawsServiceListFragment extends Fragment {

	public static final String TAG = PolicyLawsServiceListFragment.class
			.getSimpleName();
	private PolicyHallTabActivity mActivity;
	private RecommendAdapter mRecommendAdapter;
	private PolicyLawsAdapter lawsAdapter;
	/**
	 * Backing list shared with lawsAdapter; it is cleared and refilled in place and never
	 * replaced, so the adapter always sees the current rows.
	 */
	private ArrayList<PolicieInfo> mLawsInfos = new ArrayList<PolicieInfo>();
	private View mView;
	private PreferencesUtil mPreferences;
	/**
	 * Set by the first successful non-empty load after it writes its result to preferences; later
	 * loads by this instance do not rewrite the cache.
	 */
	private boolean isCache;
	private PolicieManager mPolicieManager;
	/**
	 * Page number sent with the next list query, starting at 1; pulls move it before the task
	 * runs, and failed or dropped pull-ups step it back.
	 */
	private int mCurPage = 1;
	/**
	 * Total count from the last successful query; onPostExecute compares it with mLawsInfos.size()
	 * to choose the pull mode.
	 */
	private int mAllCount = 0;
	private LinearLayout emptyLayout;
	private ImageView mLoadingImageView;
	private TextView loadingTitle;
	private static final int REFRESH_COMPLETE = 8;
	public static final int POLICYLAWSREQ = 8;
	/**
	 * True while mLawsInfos holds cached rows shown under mobile data; the next successful
	 * non-empty load clears the list before adding its rows, then resets the flag.
	 */
	private boolean isClear;
	private PullToRefreshListView mListView;
	private ListView listView;
	private View view;
	private int mheightPixels;// 目标高度
	/**
	 * The value ends in a space; the same string is the preferences key for the cached list and
	 * the module extra sent to the search screens.
	 */
	public static final String POLICY_LAWS = "policyLaws ";
	private String pageName = "政策大厅";
	private boolean isHeadView = false;// 是否将头部视图添加
	/**
	 * Replaced, not refilled, by RecommendListTask; the tag click listener reads this field at
	 * click time, so it sees the newest list.
	 */
	private ArrayList<RecommendInfo> mRecInfos = new ArrayList<RecommendInfo>();
	private HorizontalListView mRecommendlistView;
	private RecommendManager mRecommendManager;
	private RecommendListTask mRecommendListTask;
	/**
	 * On REFRESH_COMPLETE, adds the search head to the list at most once, guarded by isHeadView;
	 * it is bound to the looper of the thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (CommonUtil.isNotEmpty(msg)) {
				if (msg.what == REFRESH_COMPLETE) {
					if (!isHeadView) {
						listView.addHeaderView(view);
						isHeadView = true;
					}
				}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off Umeng's automatic activity tracking, so page time comes from the onPageStart
		// and onPageEnd calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		// onAttach normally sets mActivity first; this falls back to getActivity() when it has
		// not.
		if (mActivity == null) {
			mActivity = (PolicyHallTabActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run after mView is set, since it finds every child view through it.
		mView = inflater.inflate(R.layout.common_list_refresh, container, false);
		initView();
		return mView;
	}

	/**
	 * Spins the loading icon only if AnimationUtil supplies an animation; stop() ends the spin and
	 * hides the icon.
	 */
	private void loading() {
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		if (mRotateAnimation != null) {
			mLoadingImageView.startAnimation(mRotateAnimation);
		}
	}

	private void stop() {
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(View.GONE);
	}

	private void initView() {
		mListView = (PullToRefreshListView) mView.findViewById(R.id.lv_lists);
		DisplayMetrics mDisplayMetrics = AppUtil.getDisplayMetrics(mActivity);
		// The tag row height comes from AppUtil.getHeightPixels, given a quarter of the screen
		// width and the ratio 16/9; on a 1080-px-wide screen the first argument is 270.
		mheightPixels = (int) AppUtil.getHeightPixels(
				mDisplayMetrics.widthPixels / 4, 1.7777777777777777);
		view = mActivity.getLayoutInflater().inflate(
				R.layout.policy_search_head, null);
		// This screen uses the search_line1 variant of the shared search head, and a tap anywhere
		// on the head opens the search screen.
		view.findViewById(R.id.search_line).setVisibility(View.GONE);
		view.findViewById(R.id.search_line1).setVisibility(View.VISIBLE);
		view.setOnClickListener(searchClickListener);
		mRecommendManager = new RecommendManager();
		mRecommendlistView = (HorizontalListView) view
				.findViewById(R.id.recommend_list);
		mRecommendAdapter = new RecommendAdapter(mActivity);
		mRecommendAdapter.setDatas(mRecInfos);
		mRecommendlistView.setAdapter(mRecommendAdapter);
		mRecommendListTask = new RecommendListTask();
		mRecommendlistView.setmViewPager(mActivity.getmViewPager());
		mRecommendlistView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, mheightPixels));
		// The tag load runs once per view creation and fills mRecInfos when it returns.
		mRecommendListTask.execute();
		listView = mListView.getRefreshableView();
		listView.setDividerHeight(8);
		// The head is added before setAdapter below, which older ListView versions require for
		// header views.
		listView.addHeaderView(view);
		mPolicieManager = new PolicieManager();
		mPreferences = new PreferencesUtil(mActivity, TYPE.SERVICEDATAS);
		emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
		loadingTitle = (TextView) mView.findViewById(R.id.loading_title);
		mListView.setOnRefreshListener(mOnRefreshListener2);
		mListView.setOnItemClickListener(mOnItemClickListener);
		lawsAdapter = new PolicyLawsAdapter(mActivity);
		lawsAdapter.setDatas(mLawsInfos);
		mListView.setAdapter(lawsAdapter);

		mRecommendlistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity,
						PolicySearchResultListActivity.class);
				// Tag positions map straight to mRecInfos indices, because the horizontal row has
				// no header.
				String recommendId = mRecInfos.get(position).getServerId();
				Log.i("推荐标签id:", recommendId);
				intent.putExtra("module", POLICY_LAWS);
				intent.putExtra("recommendId", recommendId);
				intent.putExtra("recommendName", mRecInfos.get(position)
						.getRecommendName());
				startActivity(intent);
				mActivity
						.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
			}
		});
	}

	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The refreshable ListView has two rows ahead of the data: the header
			// PullToRefreshListView adds itself and the search head added in initView. Position 2
			// therefore maps to index 0, and anything below 2 opens nothing.
			position = position - 2;
			PolicieInfo policieInfo = position < 0 ? null : mLawsInfos.get(position);
			if (CommonUtil.isNotEmpty(policieInfo)) {
				Intent intent = new Intent(mActivity, CommonDetailActivity.class);
				intent.putExtra("policyHall", policieInfo);
				intent.putExtra("module", "policyHall");
				// Opening an entry bumps its browse count locally, so "5" becomes "6"; a null
				// count uses the "0" fallback passed to StringUtil.dealNull, and the row redraws
				// before the detail screen opens.
				String count = StringUtil.dealNull(policieInfo.getBrowser(), "0");
				int intCount = Integer.parseInt(count);
				intCount++;
				policieInfo.setBrowser(intCount+"");
				lawsAdapter.notifyDataSetChanged();
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};

	View.OnClickListener searchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, PolicySearchActivity.class);
			intent.putExtra("module", POLICY_LAWS);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the handler has already added the head and the head is now GONE, resuming adds it to
		// the list again.
		if (isHeadView && view.getVisibility() == View.GONE) {
			listView.addHeaderView(view);
		}
		MobclickAgent.onPageStart(pageName);
		loading();
		// The result is compared with ConnectivityManager's TYPE_MOBILE and TYPE_WIFI constants.
		int type = HTTPUtil.getNetType(mActivity);
		// Only an empty list triggers a load; a list kept from earlier just hides the empty view
		// and the spinner.
		if (mLawsInfos.isEmpty()) {
			// Mobile data loads from the network and shows the cache meanwhile, Wi-Fi loads
			// from the network only, and any other value reads the cache alone.
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
				// The cache is read before the network load starts, and isClear makes the network
				// rows replace the cached ones rather than follow them.
				String cache = mPreferences.getString(POLICY_LAWS, "");
				loadLawsService(Constants.PULL.NONE);
				if (CommonUtil.isNotEmpty(cache)) {
					try {
						NetListResponse<PolicieInfo> response = mPolicieManager
								.queryPoliciesListRes(cache);
						if (CommonUtil.isNotEmpty(response)) {
							mLawsInfos.addAll(response.getList());
							isClear = true;
							lawsAdapter.notifyDataSetChanged();
							emptyLayout.setVisibility(View.GONE);
							stop();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				loadLawsService(Constants.PULL.NONE);
				break;
			default:
				// 第一次查询缓存数据
				String offlineCache = mPreferences.getString(POLICY_LAWS, "");
				// With no usable network, a missing cache or a null parse result puts the
				// disconnected message in place of the spinner.
				if (CommonUtil.isNotEmpty(offlineCache)) {
					try {
						NetListResponse<PolicieInfo> response = mPolicieManager
								.queryPoliciesListRes(offlineCache);
						if (CommonUtil.isNotEmpty(response)) {
							mLawsInfos.addAll(response.getList());
							lawsAdapter.notifyDataSetChanged();
							stop();
							emptyLayout.setVisibility(View.GONE);
						} else {
							mLoadingImageView.setVisibility(View.GONE);
							loadingTitle.setText("网络已断开，请检查网络");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mLoadingImageView.setVisibility(View.GONE);
					loadingTitle.setText("网络已断开，请检查网络");
				}
				break;
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
			stop();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		// Cancelling here keeps a finished load from updating the views while the page is paused.
		cancelTask();
	}

	public void cancelTask() {
		if (mPolicyLawsListTask != null
				&& mPolicyLawsListTask.getStatus() == Status.RUNNING) {
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a cancelled
			// load never touches the list; its pull ends here and a pull-up's page is put back.
			mPolicyLawsListTask.cancel(true);
			if (mPolicyLawsListTask.pull == Constants.PULL.UP) mCurPage--;
			if (mPolicyLawsListTask.pull != Constants.PULL.NONE) mListView.onRefreshComplete();
			mPolicyLawsListTask = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (PolicyHallTabActivity) activity;
	}

	private PolicyLawsListTask mPolicyLawsListTask;

	// 下拉刷新监听器
	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down restarts at page 1, and its result replaces the whole list.
			mCurPage = 1;
			loadData(Constants.PULL.DOWN);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page advances before the load; doInBackground reads mCurPage when it runs, so
			// the first pull-up asks for page 2.
			mCurPage += 1;
			loadData(Constants.PULL.UP);
		}
	};

	private void loadData(Constants.PULL pull) {
		loadLawsService(pull);
	}

	/**
	 * 加载政策法律服务数据
	 * 
	 * @param pull
	 */
	private void loadLawsService(Constants.PULL pull) {
		// At most one list task runs at a time; a request made while one is running is dropped,
		// not queued, and a dropped pull ends at once with a pull-up's page put back.
		if (mPolicyLawsListTask == null
				|| mPolicyLawsListTask.getStatus() != Status.RUNNING) {
			mPolicyLawsListTask = new PolicyLawsListTask(pull);
			mPolicyLawsListTask.execute();
		} else if (pull != Constants.PULL.NONE) {
			if (pull == Constants.PULL.UP) mCurPage--;
			mListView.onRefreshComplete();
		}
	}

	/**
	 * 政策法律服务列表异步加载
	 * 
	 */
	public class PolicyLawsListTask extends
			AsyncTask<Void, Void, NetListResponse<PolicieInfo>> {
		/**
		 * NONE for the first load, DOWN or UP for a pull; onPostExecute, cancelTask and the page
		 * rollbacks all branch on it.
		 */
		Constants.PULL pull = Constants.PULL.NONE;

		public PolicyLawsListTask(Constants.PULL pull) {
			this.pull = pull;
		}

		@Override
		protected NetListResponse<PolicieInfo> doInBackground(Void... args) {
			NetListResponse<PolicieInfo> response = null;
			try {
				// Queries page mCurPage with ten items per page and fixed filter values; any
				// exception returns null, which onPostExecute treats as a failed fetch.
				response = mPolicieManager.queryPoliciesList(mCurPage, 10, "",
						"1", "01", "", "", "", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetListResponse<PolicieInfo> result) {
			stop();
			if (pull != Constants.PULL.NONE) {
				mListView.onRefreshComplete();
			}
			// A pull-up that got no page puts its page back, so the next pull-up asks for it again.
			if (pull == Constants.PULL.UP && (CommonUtil.isEmpty(result) || !result.isSuccess())) mCurPage--;
			// While nothing is shown, pull-up is turned off; a successful non-empty load sets the
			// mode again below.
			if (mLawsInfos.size() == 0) {
				mListView.setMode(Mode.PULL_FROM_START);
			}
			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("数据获取失败");
			} else {
				if (result.isSuccess()) {// 查询成功
					List<PolicieInfo> list = result.getList();// 列表数据
					mAllCount = result.getAllCount();
					if (pull == Constants.PULL.DOWN
							|| pull == Constants.PULL.NONE) {// 如果是刷新或者第一次进入，清空数据
						mLawsInfos.clear();
						lawsAdapter.notifyDataSetChanged();
					}
					// An empty page returns early, so a DOWN or NONE load leaves the list cleared
					// with pull-up off, and the mode check and redraw below are skipped.
					if (list.isEmpty()) {
						loadingTitle.setText("无数据");
						mListView.setMode(Mode.PULL_FROM_START);
						return;
					}
					if (isClear) {
						mLawsInfos.clear();
						isClear = false;
					}
					// Stores the manager's raw result string, which onResume later parses back
					// with queryPoliciesListRes.
					if (!isCache) {
						mPreferences.putString(POLICY_LAWS,
								mPolicieManager.getResultString());
						isCache = true;
					}
					mLawsInfos.addAll(list);
					emptyLayout.setVisibility(View.GONE);
				} else {
					loadingTitle.setText("获取数据失败");
				}
				// Example: with an all count of 25, pull-up stays on (BOTH) after page 1 brings 10
				// rows and turns off once page 3 brings the total to 25; a failed query keeps the
				// previous mAllCount.
				if (mAllCount <= mLawsInfos.size()) {
					mListView.setMode(Mode.PULL_FROM_START);
				} else {
					mListView.setMode(Mode.BOTH);
				}
				lawsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 政策大厅推荐标签列表异步加载
	 * 
	 */
	public class RecommendListTask extends
			AsyncTask<Void, Void, NetListResponse<RecommendInfo>> {

		// 异步获取数据
		@Override
		protected NetListResponse<RecommendInfo> doInBackground(Void... args) {
			NetListResponse<RecommendInfo> response = null;
			try {
				// Asks for tags with fixed arguments; an exception returns null, and onPostExecute
				// then leaves the row as it was.
				response = mRecommendManager.queryRecommendList(0, 0,
						"01");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		// 下载完成
		@Override
		protected void onPostExecute(NetListResponse<RecommendInfo> result) {
			if (!CommonUtil.isEmpty(result)) {
				if (result.isSuccess()) {// 查询成功
					List<RecommendInfo> list = result.getList();
					// The cast throws ClassCastException unless the manager returns an ArrayList;
					// after it, the click listener reads the new list.
					mRecInfos = (ArrayList<RecommendInfo>) list;
					// An empty result still replaces mRecInfos but does not touch the adapter or
					// the row's visibility.
					if (!mRecInfos.isEmpty()) {
						Log.i("RecommendListTask", "取得推荐标签条数"
								+ mRecInfos.size());
						mRecommendAdapter.setDatas(mRecInfos);
						mRecommendlistView.setVisibility(View.VISIBLE);
						mRecommendAdapter.notifyDataSetChanged();
						Log.i("适配器中item数量", mRecommendAdapter.getCount() + "");
					}
				}
			}
		}
	}

}
