/*
 * Shows a pull-to-refresh list of business project entries, which it loads ten per page through
 * BusinessBulidManager on a background AsyncTask. onResume chooses between the cached response in
 * preferences and a network load, depending on the network type and whether the list is still
 * empty. Pulling down reloads page 1 and pulling up asks for the next page.
 * BusinessProjectTask.onPostExecute then merges the result into mBusinessPojects, the list the
 * adapter shares, and sets the pull mode from the total count. Only one task runs at a time,
 * onPause cancels it, and tapping a row opens CommonDetailActivity with that entry.
 */
package com.belretra.zqy.things.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.adapter.BusinessPojectdapter;
import com.belretra.zqy.things.model.BusinessPoject;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.BusinessBulidManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.BusinessBuilderTabActivity;
import com.belretra.zqy.things.ui.CommonDetailActivity;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.DensityUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 创业快报列表
 */
public class BusinessProjectListFragment extends Fragment {

	public static final String TAG = MySupplyListFragment.class.getSimpleName();
	/**
	 * Serves three roles: the preferences key for the cached response, the intent extra key for
	 * the tapped entry and the "module" value sent to the detail screen.
	 */
	public static final String BUSINESSPROJECT = "businessProject";
	private PullToRefreshListView mListView;
	private BusinessBuilderTabActivity mActivity;
	private View mView;
	private ListView listView;
	private BusinessPojectdapter mAdapter;
	/**
	 * 数据的缓存
	 */
	private PreferencesUtil mPreferences;
	/**
	 * Both queries and parses pages, and its getResultString supplies the text that is cached
	 * after a successful load.
	 */
	private BusinessBulidManager mBusinessBulidManager;
	/**
	 * 当前页数
	 */
	private int mCurPage = 1;
	/**
	 * Total count reported by the server. It is compared with the loaded row count to decide
	 * whether pull-up stays enabled.
	 */
	private int mAllCount = 0;
	private ImageView mLoadingImageView;
	private TextView loadingTitle;
	/**
	 * 空布局
	 */
	private LinearLayout emptyLayout;
	/**
	 * 是否需清除缓存显示的数据 / 是否已写入缓存
	 */
	private boolean isClear, isCache;
	/**
	 * 页面名字
	 */
	private String pageName = "创业快报";

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Umeng page tracking is done by hand instead, through onPageStart in onResume and
		// onPageEnd in onPause.
		MobclickAgent.openActivityDurationTrack(false);
		// onAttach normally sets this already, so the fallback only fills it if it is still null.
		if (mActivity == null) {
			mActivity = (BusinessBuilderTabActivity) getActivity();
		}
	}

	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		// initView looks up lv_lists, empty_layout, loading_icon and loading_title in this layout,
		// so the layout must contain all four.
		mView = inflater.inflate(R.layout.common_list_refresh, container, false);
		initView();
		return mView;
	}

	/**
	 * The adapter is given this same list in initView, and the field is never reassigned, so every
	 * change followed by notifyDataSetChanged is what the list shows.
	 */
	private ArrayList<BusinessPoject> mBusinessPojects = new ArrayList<BusinessPoject>();

	private void loading() {
		// AnimationUtil may return null, in which case the icon is left still.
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
		emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
		loadingTitle = (TextView) mView.findViewById(R.id.loading_title);
		listView = mListView.getRefreshableView();
		mBusinessBulidManager = new BusinessBulidManager();
		// The cached response lives in the SERVICEDATAS preferences store.
		mPreferences = new PreferencesUtil(mActivity, PreferencesUtil.TYPE.SERVICEDATAS);
		mAdapter = new BusinessPojectdapter(mActivity);
		mAdapter.setDatas(mBusinessPojects);
		mListView.setAdapter(mAdapter);
		// The host activity's action button is reused as an add button here; it is skipped when
		// the activity returns null.
		ImageButton imageButton = mActivity.getmMyActionBtn();
		if (imageButton != null) {
			imageButton.setImageResource(R.drawable.add_business_build);
			imageButton.setVisibility(View.VISIBLE);
		}
		// The 10dp row gap is converted to pixels for the current screen density.
		listView.setDividerHeight(DensityUtil.dip2px(mActivity, 10));
		mListView.setOnRefreshListener(mOnRefreshListener2);
		mListView.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions run one ahead of the data index, so position 1 maps to row 0,
				// and position 0 is clamped to row 0.
				position = position - 1 < 0 ? 0 : position-1;
				BusinessPoject project = mBusinessPojects.get(position);
				if (CommonUtil.isNotEmpty(project)) {
					Intent intent = new Intent(mActivity, CommonDetailActivity.class);
					intent.putExtra("module", BUSINESSPROJECT);
					intent.putExtra(BUSINESSPROJECT, project);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

	}

	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is reset before the request, so a pull-down always asks for page 1.
			mCurPage = 1;
			loadData(Constants.PULL.DOWN);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is advanced before the request and taken back if the request is dropped,
			// cancelled or fails.
			mCurPage++;
			loadData(Constants.PULL.UP);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		loading();
		int type = HTTPUtil.getNetType(mActivity);
		// A non-empty list means the fragment is being resumed with data already loaded, so
		// nothing is fetched and the loading view is just hidden.
		if (mBusinessPojects.isEmpty()) {
			// Mobile data shows the cache and fetches, Wi-Fi only fetches, and any other value only
			// shows the cache.
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
				// 先显示缓存数据，同时请求网络
				String data = mPreferences.getString(BUSINESSPROJECT, "");
				// The request starts before the cache is parsed, but its result can only arrive
				// later on the main thread, so the cached rows show first.
				loadBusinessService(Constants.PULL.NONE);
				if (CommonUtil.isNotEmpty(data)) {
					try {
						NetListResponse<BusinessPoject> response = mBusinessBulidManager.parseBusinessPojectRes(data);
						if (CommonUtil.isNotEmpty(response)) {
							mBusinessPojects.addAll(response.getList());
							// Marks the rows as cached, so the next successful non-empty result
							// clears them before adding its own.
							isClear = true;
							mAdapter.notifyDataSetChanged();
							emptyLayout.setVisibility(View.GONE);
							stop();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				loadBusinessService(Constants.PULL.NONE);
				break;
			default:
				// 无网络时只显示缓存数据
				String dataBusinessProject = mPreferences.getString(BUSINESSPROJECT, "");
				if (CommonUtil.isNotEmpty(dataBusinessProject)) {
					try {
						NetListResponse<BusinessPoject> response = mBusinessBulidManager.parseBusinessPojectRes(dataBusinessProject);
						if (CommonUtil.isNotEmpty(response)) {
							mBusinessPojects.addAll(response.getList());
							mAdapter.notifyDataSetChanged();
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
		cancelTask();
	}

	public void cancelTask() {
		// Only a running task is cancelled and released; a finished one is left as is. A cancelled
		// pull-up gives its page back and the pull closes.
		if (mBusinessProjectTask != null && mBusinessProjectTask.getStatus() == AsyncTask.Status.RUNNING) {
			mBusinessProjectTask.cancel(true);
			if (mBusinessProjectTask.pull == Constants.PULL.UP) mCurPage--;
			mListView.onRefreshComplete();
			// cancel(true) stops onPostExecute from running, which is why the page rollback and
			// the refresh completion happen here; clearing the field lets the next load start a
			// new task.
			mBusinessProjectTask = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BusinessBuilderTabActivity, or this cast throws.
		mActivity = (BusinessBuilderTabActivity) activity;
	}

	/**
	 * 下拉刷新或者上拉加载
	 */
	private void loadData(Constants.PULL pull) {
		loadBusinessService(pull);
	}

	/** 创业快报 */
	private BusinessProjectTask mBusinessProjectTask;

	private void loadBusinessService(Constants.PULL pull) {
		// Only one task runs at a time. A load requested while one is running is dropped, not
		// queued: a dropped pull-up gives its page back and a dropped pull closes.
		if (mBusinessProjectTask == null
				|| mBusinessProjectTask.getStatus() != AsyncTask.Status.RUNNING) {
			// An AsyncTask can execute only once, so each load builds a new task carrying its pull
			// kind.
			mBusinessProjectTask = new BusinessProjectTask(pull);
			mBusinessProjectTask.execute();
		} else {
			if (pull == Constants.PULL.UP) mCurPage--;
			mListView.onRefreshComplete();
		}
	}

	public class BusinessProjectTask extends
			AsyncTask<Void, Void, NetListResponse<BusinessPoject>> {
		/**
		 * The pull kind decides whether onPostExecute closes the pull indicator, replaces or
		 * appends rows, and rolls back the page.
		 */
		Constants.PULL pull = Constants.PULL.NONE;

		public BusinessProjectTask(Constants.PULL pull) {
			super();
			this.pull = pull;
		}

		@Override
		protected NetListResponse<BusinessPoject> doInBackground(Void... params) {
			NetListResponse<BusinessPoject> result = null;
			try {
				// Asks for page mCurPage with 10 rows per page; any exception leaves the result
				// null, which onPostExecute treats as a failure.
				result = mBusinessBulidManager.queryBusinessProjectList(mCurPage,10,"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(NetListResponse<BusinessPoject> result) {
			stop();
			// A load with no pull has no gesture to close.
			if (pull != Constants.PULL.NONE) {
				mListView.onRefreshComplete();
			}
			// A pull-up that brought no page gives its page back, so the next pull-up asks for it again.
			if (pull == Constants.PULL.UP && (CommonUtil.isEmpty(result) || !result.isSuccess())) mCurPage--;
			// Pull-up is disabled whenever nothing is loaded yet, before the result is even looked
			// at.
			if (mBusinessPojects.size() == 0) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// A null result returns early, so the mode check and the adapter refresh at the end
			// are skipped.
			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("数据获取失败");
				return;
			} else {
				if (result.isSuccess()) {
					List<BusinessPoject> items = result.getList();
					mAllCount = result.getAllCount();
					// A pull-down or first load replaces the whole list, while a pull-up appends
					// to it; for example, pulling down with 30 rows loaded leaves only page 1's 10
					// rows.
					if (pull == Constants.PULL.DOWN || pull == Constants.PULL.NONE) {
						mBusinessPojects.clear();
						mAdapter.notifyDataSetChanged();
					}
					// An empty page returns before rows are added and before the final mode check,
					// and it leaves only pull-down available.
					if (items.isEmpty()) {
						loadingTitle.setText("无数据");
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						return;
					}
					// Drops rows that came from the cache in onResume, so they are not shown next
					// to the fresh ones.
					if (isClear) {
						mBusinessPojects.clear();
						isClear = false;
					}
					// The cache is written only once per fragment instance, from the first
					// successful non-empty response; later loads do not update it.
					if (!isCache) {
						mPreferences.putString(BUSINESSPROJECT, mBusinessBulidManager.getResultString());
						isCache = true;
					}
					mBusinessPojects.addAll(items);
					emptyLayout.setVisibility(View.GONE);
				} else {
					loadingTitle.setText("获取数据失败");
				}
			}
			// With 25 reported and 20 loaded the mode is BOTH, so pull-up can fetch more; once 25
			// or more rows are loaded, only pull-down remains.
			if (mAllCount <= mBusinessPojects.size()) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
