/*
 * Shows a paged, pull-to-refresh list of declaration reminders, with a search header and a detail
 * screen opened per row. On resume, an empty list is filled from the network, from a response
 * cached in preferences, or both, depending on the connection type. Each load runs in a
 * DeclareRemindListTask that fetches page mCurPage in the background, then on the main thread
 * merges rows into mRemindInfos, caches the first non-empty successful response, and sets the pull
 * mode. The pull listener and the task share mCurPage and mRemindInfos, and only one task runs at
 * a time.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants.PULL;
import com.belretra.zqy.things.adapter.PolicyRemindAdapter;
import com.belretra.zqy.things.model.PolicieInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.PolicieManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.CommonDetailActivity;
import com.belretra.zqy.things.ui.PolicyHallTabActivity;
import com.belretra.zqy.things.ui.PolicySearchActivity;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DeclareRemindServiceListFragment extends Fragment {

	public final static String TAG = DeclareRemindServiceListFragment.class
			.getSimpleName();
	/**
	 * Preferences key for the cached response text; it is also sent as the module extra when the
	 * search screen opens.
	 */
	public final static String DECLARE_REMIND = "declareRemind";

	private PullToRefreshListView mListView;
	private ListView listView;
	private View view;
	private PolicyHallTabActivity mActivity;
	private View mView;
	private ImageView mLoadingImageView;
	private LinearLayout emptyLayout;
	private PolicyRemindAdapter remindAdapter;
	private TextView loadingTitle;
	/**
	 * Rows shown by the adapter; each change here is followed by notifyDataSetChanged so the list
	 * redraws.
	 */
	private ArrayList<PolicieInfo> mRemindInfos = new ArrayList<PolicieInfo>();
	private PolicieManager mPolicieManager;
	private DeclareRemindListTask mDeclareRemindListTask;

	/**
	 * One-based page the next task requests; pull-down resets it to 1, pull-up advances it, and a
	 * failed or dropped pull-up moves it back.
	 */
	private int mCurPage = 1;
	/**
	 * Total row count from the last successful response, compared with the loaded rows to decide
	 * whether pull-up stays on.
	 */
	private int mAllCount = 0;

	private String pageName = "政策大厅";
	private PreferencesUtil mPreferences;

	/**
	 * Set after the first cache write, so preferences are written at most once per fragment
	 * instance.
	 */
	private boolean isCache;
	/**
	 * Set when cached rows are shown ahead of the network reply, so the first non-empty page
	 * clears them instead of appending after them.
	 */
	private boolean isClear;

	private boolean isHeadView = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off automatic activity duration tracking, so this page is timed by the onPageStart
		// and onPageEnd calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		// onAttach has normally set mActivity already; this only fills it when it is still null.
		if (mActivity == null) {
			mActivity = (PolicyHallTabActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView looks up views inside mView, so mView must be inflated first.
		mView = inflater.inflate(R.layout.common_list_refresh, container, false);
		initView();
		return mView;
	}

	private void loading() {
		// The spinner rotates only when AnimationUtil returns an animation; otherwise it stays
		// still but visible.
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		if (mRotateAnimation != null) {
			mLoadingImageView.startAnimation(mRotateAnimation);
		}
	}

	private void stop() {
		// Hides only the spinner; callers hide emptyLayout themselves.
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(View.GONE);
	}

	private void initView() {
		mListView = (PullToRefreshListView) mView.findViewById(R.id.lv_lists);
		view = mActivity.getLayoutInflater().inflate(
				R.layout.policy_search_head, null);
		mPreferences = new PreferencesUtil(mActivity,
				PreferencesUtil.TYPE.SERVICEDATAS);
		view.setOnClickListener(searchClickListener);
		view.findViewById(R.id.search_line).setVisibility(View.GONE);
		view.findViewById(R.id.search_line1).setVisibility(View.GONE);
		listView = mListView.getRefreshableView();
		listView.setDividerHeight(8);
		mPolicieManager = new PolicieManager();
		emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
		loadingTitle = (TextView) mView.findViewById(R.id.loading_title);
		mListView.setOnRefreshListener(mOnRefreshListener2);
		mListView.setOnItemClickListener(mOnItemClickListener);
		remindAdapter = new PolicyRemindAdapter(mActivity);
		remindAdapter.setDatas(mRemindInfos);
		// Older ListView versions accept a header only before the adapter is set, so this call
		// must stay ahead of setAdapter.
		listView.addHeaderView(view);
		mListView.setAdapter(remindAdapter);
	}
/**
 * 动态加载headView
 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (CommonUtil.isNotEmpty(msg)) {
             switch(msg.what){
             case REFRESH_COMPLETE:
            	 // isHeadView guards against adding the same header view twice.
            	 if(isHeadView ==false){
            		 listView.addHeaderView(view);
            		 isHeadView = true;
            	 }
		break;

			}
        }
	  }
	};
	private static final int REFRESH_COMPLETE = 0X9;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-adds the header when it was added through the handler and the header view is GONE.
		if(isHeadView && view.getVisibility() == View.GONE){
			listView.addHeaderView(view);
		}
		MobclickAgent.onPageStart(pageName);
		loading();

		// The result is compared with ConnectivityManager type constants below.
		int type = HTTPUtil.getNetType(mActivity);

		// A list that already holds rows is not fetched again on resume; only the loading
		// indicators are hidden.
		if (mRemindInfos.isEmpty()) {
			switch (type) {
			// Mobile data starts a request and shows cached rows meanwhile; Wi-Fi only requests; any
			// other value only reads the cache and shows the disconnected text if it holds
			// nothing.
			case ConnectivityManager.TYPE_MOBILE:
				// 先取出缓存在去请求数据
				String result = mPreferences.getString(DECLARE_REMIND, "");
				// The task is started before the cache is parsed. Its onPostExecute runs later on
				// this main thread, so cached rows appear first and are replaced when the reply
				// arrives.
				loadDeclareRemind(PULL.NONE);
				if (CommonUtil.isNotEmpty(result)) {

					try {
						NetListResponse<PolicieInfo> response = mPolicieManager
								.queryDeclareListRes(result);
						if (CommonUtil.isNotEmpty(response)) {
							mRemindInfos.addAll(response.getList());
							isClear = true;
							remindAdapter.notifyDataSetChanged();
							emptyLayout.setVisibility(View.GONE);
							stop();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;
			case ConnectivityManager.TYPE_WIFI:
				loadDeclareRemind(PULL.NONE);
				break;
			default:
				String offlineCache = mPreferences.getString(DECLARE_REMIND, "");
				if (CommonUtil.isNotEmpty(offlineCache)) {
					try {
						NetListResponse<PolicieInfo> response = mPolicieManager
								.queryDeclareListRes(offlineCache);
						if (CommonUtil.isNotEmpty(response)) {
							mRemindInfos.addAll(response.getList());
							remindAdapter.notifyDataSetChanged();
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
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (PolicyHallTabActivity) activity;
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Two rows sit ahead of the data in this list, so position 2 maps to index 0; smaller
			// positions open nothing.
			int pos = position - 2;
			// Example: position 3 gives index 1.
			PolicieInfo policieInfo = pos < 0 ? null : mRemindInfos.get(pos);

			if (CommonUtil.isNotEmpty(policieInfo)) {
				Intent intent = new Intent(mActivity, CommonDetailActivity.class);
				intent.putExtra("policyHall", policieInfo);
				// The module extra tells the detail screen which kind of item it received.
				intent.putExtra("module", "policyHall");
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	};

	View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, PolicySearchActivity.class);
			intent.putExtra("module", DeclareRemindServiceListFragment.DECLARE_REMIND);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	};

	// Refresh and load
	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			// Restarting at page 1 with PULL.DOWN makes a successful task replace the whole list.
			mCurPage = 1;
			loadData(PULL.DOWN);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Example: after page 1, a pull-up asks for page 2; if that page fails, mCurPage
			// returns to 1.
			mCurPage++;
			loadData(PULL.UP);
		}
	};

	private void loadData(PULL pull) {

		 loadDeclareRemind(pull);
	}

	private void loadDeclareRemind(PULL pull) {
		// Only one request runs at a time; a refresh or page load asked for while one is running
		// is dropped, not queued: a dropped pull-up gives its page back and a dropped pull closes.
		if (mDeclareRemindListTask == null
				|| mDeclareRemindListTask.getStatus() != Status.RUNNING) {
			// A fresh task is made for each request because an AsyncTask can be executed only
			// once.
			mDeclareRemindListTask = new DeclareRemindListTask(pull);
			mDeclareRemindListTask.execute();
		} else {
			// Example: mCurPage went 2 to 3 in the pull-up listener, and a dropped request sets it
			// back to 2.
			if (pull == PULL.UP) mCurPage--;
			mListView.onRefreshComplete();
		}
	}

	/**
	 * 申报提醒
	 */
	public class DeclareRemindListTask extends
			AsyncTask<Void, Void, NetListResponse<PolicieInfo>> {

		PULL pull = PULL.NONE;

		public DeclareRemindListTask(PULL pull) {
			super();
			this.pull = pull;
		}

		@Override
		protected NetListResponse<PolicieInfo> doInBackground(Void... params) {
			// A thrown exception is printed and swallowed, so the task returns null, which
			// onPostExecute treats as a failure.
			NetListResponse<PolicieInfo> result = null;

			try {
				// Requests ten rows of page mCurPage; the remaining arguments are fixed.
				result = mPolicieManager.queryDeclareList(mCurPage, 10, "", "",
						"", "", "1");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(NetListResponse<PolicieInfo> result) {

			// Runs on the main thread, so touching views and mRemindInfos here is allowed.
			stop();
			// Only gesture-started loads have a refresh header to close; PULL.NONE loads come from
			// onResume.
			if (pull != PULL.NONE) {
				mListView.onRefreshComplete();
			}
			// A pull-up that brought no page gives its page back, so the next pull-up asks for it again.
			if (pull == PULL.UP && (CommonUtil.isEmpty(result) || !result.isSuccess())) mCurPage--;
			// With no rows, pull-up is switched off until a later success turns it back on.
			if (mRemindInfos.size() == 0) {
				mListView.setMode(Mode.PULL_FROM_START);
			}
			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("数据获取失败");
			} else {
				if (result.isSuccess()) {
					List<PolicieInfo> datas = result.getList();
					mAllCount = result.getAllCount();
					// Pull-down and initial loads replace the list: it is cleared here and
					// refilled below.
					if ((pull == PULL.DOWN || pull == PULL.NONE)) {
						mRemindInfos.clear();
						remindAdapter.notifyDataSetChanged();
					}
					// An empty page returns early, skipping the mode check and the final notify;
					// pull-up has just been switched off.
					if (datas.isEmpty()) {
						loadingTitle.setText("无数据");
						mListView.setMode(Mode.PULL_FROM_START);
						return;
					} else {
						if (isClear) {
							mRemindInfos.clear();
							isClear = false;
						}
						if (!isCache) {
							// Stores the manager's result string, which onResume later parses with
							// queryDeclareListRes when the list is empty.
							mPreferences.putString(DECLARE_REMIND,
									mPolicieManager.getResultString());
							isCache = true;
						}
						mRemindInfos.addAll(datas);
						emptyLayout.setVisibility(View.GONE);
					}
				} else {
					loadingTitle.setText("获取数据失败");
				}

				// 控制上拉刷新
				if (mAllCount <= mRemindInfos.size()) {
					mListView.setMode(Mode.PULL_FROM_START);
				} else {
					mListView.setMode(Mode.BOTH);
				}
				// Runs after both success and failure, so the list redraws in every case that
				// reaches this point.
				remindAdapter.notifyDataSetChanged();
			}
		}
	}

}
