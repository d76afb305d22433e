/*
 * Shows a pull-to-refresh list of financing entries under a search header that also holds a
 * horizontal strip of recommendation tags. onCreateView calls initView, which wires the header,
 * both adapters and the listeners, and starts RecommendListTask once to fill the tag strip.
 * onResume chooses by network type between a network load, rows parsed from a response stored in
 * preferences, or both. Every list load goes through loadFinanceService, which runs at most one
 * GetFinancingListTask at a time. That task reads the shared fields mCurPage and mSearch, and its
 * onPostExecute replaces or extends mFinancingInfos and sets the pull mode from the total count.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.adapter.FinanceServiceAdapter;
import com.belretra.zqy.things.adapter.RecommendAdapter;
import com.belretra.zqy.things.model.FinancingInfo;
import com.belretra.zqy.things.model.RecommendInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.FinancingManager;
import com.belretra.zqy.things.net.manager.RecommendManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.CommonDetailActivity;
import com.belretra.zqy.things.ui.FinanceServiceTabActivity;
import com.belretra.zqy.things.ui.PolicySearchResultListActivity;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.AppUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.widget.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FinanceServiceListFragment extends Fragment {
	public static final String TAG = FinanceServiceListFragment.class.getSimpleName();
	private FinanceServiceTabActivity mActivity;

	private FinanceServiceAdapter mAdapter;

	private FinancingManager mFinancingManager;

	private PullToRefreshListView mListView;

	public static final String PRODUCT = "product";
	private PreferencesUtil mPreferences;
	/**
	 * Height in pixels of the recommendation strip, computed in initView by
	 * AppUtil.getHeightPixels from a quarter of the screen width and a 16/9 ratio.
	 */
	private int mheightPixels;
	private String pageName = "金融服务";
	private HorizontalListView mRecommendlistView;
	private RecommendManager mRecommendManager;
	private RecommendAdapter mRecommendAdapter;
	/**
	 * 金融服务数据集合
	 **/
	private ArrayList<FinancingInfo> mFinancingInfos = new ArrayList<FinancingInfo>();

	private ListView listView;

	private ImageView mLoadingImageView;

	private LinearLayout emptyLayout;

	private TextView loadingTitle;
	private EditText mSearchEdt;
	/**
	 * Last search term that was submitted; searchLogic skips a submit equal to it, and it goes
	 * back to "" on cancel or when the field is emptied.
	 */
	private String mOrdSearch = "";
	/**
	 * Term sent with each list request; "" requests the unfiltered list.
	 */
	private String mSearch = "";
	/**
	 * Page number, starting at 1, read by GetFinancingListTask.doInBackground; new loads and
	 * pull-down set it to 1 and pull-up raises it.
	 */
	private int mCurPage = 1;
	/**
	 * Total entry count from the last successful response, compared with the list size to decide
	 * whether pull-up stays enabled.
	 */
	private int mAllCount = 0;

	/**
	 * Keeps the handler from adding the search header a second time once it has added it.
	 */
	private boolean isHeadView = false;
	/**
	 * 控制刷新列表
	 **/
	private static final int REFRESH_COMPLETE = 5;
	/** 存放热门推荐的标签信息的集合 **/
	private ArrayList<RecommendInfo> mRecInfos = new ArrayList<RecommendInfo>();
	private View view;
	/**
	 * Set after the first non-empty successful load stores its raw response, so this fragment
	 * instance writes the cache at most once.
	 */
	private boolean isCache;
	/**
	 * Marks that rows parsed from the cache were put in the list; the next non-empty successful
	 * result clears the list before appending and resets the flag.
	 */
	private boolean isClear;
	private TextView searchSubmit;
	private View mView;
	private GetFinancingListTask mGetFinancingListTask;
	private RecommendListTask mRecommendListTask;

	/**
	 * On a REFRESH_COMPLETE message, adds the search header to the list unless isHeadView says it
	 * was already added.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (CommonUtil.isNotEmpty(msg) && msg.what == REFRESH_COMPLETE) {
				if (!isHeadView) {
					listView.addHeaderView(view);
					isHeadView = true;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off Umeng's automatic activity tracking, so this page is tracked by the
		// onPageStart and onPageEnd calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		// onAttach normally sets mActivity first; this fills it only if it is still null.
		if (mActivity == null) {
			mActivity = (FinanceServiceTabActivity) getActivity();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.common_list_refresh, container, false);
		initView();
		return mView;
	}

	/**
	 * Spins the loading icon only when AnimationUtil returns an animation; stop() clears it and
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

	/**
	 * Needs mView from onCreateView and mActivity from onAttach, so it can only run from
	 * onCreateView.
	 */
	private void initView() {
		mListView = (PullToRefreshListView) mView.findViewById(R.id.lv_lists);
		DisplayMetrics mDisplayMetrics = AppUtil.getDisplayMetrics(mActivity);
		mheightPixels = (int) AppUtil.getHeightPixels(mDisplayMetrics.widthPixels / 4, (double) 16 / 9);
		Log.i("TAG", mheightPixels + "");

		// The header is inflated without a parent because it is attached to the list through
		// addHeaderView.
		view = mActivity.getLayoutInflater().inflate(R.layout.search_head, null);
		view.findViewById(R.id.search_jl1).setVisibility(View.VISIBLE);
		mSearchEdt = (EditText) view.findViewById(R.id.search_edit);
		searchSubmit = (TextView) view.findViewById(R.id.serach_submit);
		searchSubmit.setOnClickListener(searchClickListener);
		searchSubmit.setVisibility(View.GONE);
		// The button's tag holds its state for searchLogic: 1 means the next tap searches, 0 means
		// it cancels the current search.
		searchSubmit.setTag(1);
		emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
		loadingTitle = (TextView) mView.findViewById(R.id.loading_title);
		listView = mListView.getRefreshableView();
		// On older platform versions ListView requires headers to be added before setAdapter.
		listView.addHeaderView(view);
		mSearch = "";
		mFinancingManager = new FinancingManager();
		mPreferences = new PreferencesUtil(mActivity, PreferencesUtil.TYPE.SERVICEDATAS);
		mSearchEdt.setOnEditorActionListener(mWriteListener);
		mSearchEdt.addTextChangedListener(textWatcher);
		mAdapter = new FinanceServiceAdapter(mActivity);
		// mFinancingInfos is never reassigned; it is only cleared or extended in place, and each
		// change is followed by notifyDataSetChanged.
		mAdapter.setDatas(mFinancingInfos);
		mListView.setAdapter(mAdapter);
		listView.setPadding(0, 0, 0, 0);
		mListView.setOnRefreshListener(mOnRefreshListener2);
		mListView.setVisibility(View.VISIBLE);
		mRecommendManager = new RecommendManager();
		mRecommendlistView = (HorizontalListView) view.findViewById(R.id.recommend_list);
		mRecommendlistView.setmViewPager(mActivity.getmViewPager());
		mRecommendAdapter = new RecommendAdapter(mActivity);
		mRecommendlistView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mheightPixels));

		mRecommendAdapter.setDatas(mRecInfos);
		mRecommendlistView.setAdapter(mRecommendAdapter);
		// Tags are fetched once for each created view; pulls and searches do not refresh them.
		mRecommendListTask = new RecommendListTask();
		mRecommendListTask.execute();
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list rows are offset by two leading header rows, so the tapped position
				// minus 2 indexes mFinancingInfos; a tap on a header opens nothing.
				int pos = position - 2;
				FinancingInfo financingInfo = pos < 0 ? null : mFinancingInfos.get(pos);
				if (CommonUtil.isNotEmpty(financingInfo)) {
					Intent intent = new Intent(mActivity, CommonDetailActivity.class);
					intent.putExtra("financeService", financingInfo);
					intent.putExtra("module", "financeService");
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		mRecommendlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, PolicySearchResultListActivity.class);
				// The strip has no header rows, so position indexes mRecInfos directly.
				String recommendId = mRecInfos.get(position).getServerId();
				Log.i("推荐标签id:", recommendId);
				intent.putExtra("recommendName", mRecInfos.get(position).getRecommendName());
				intent.putExtra("module", "finance");
				intent.putExtra("recommendId", recommendId);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the spinner, then loads only when the list is empty; otherwise it just hides the
		// loading area.
		MobclickAgent.onPageStart(pageName); // 统计页面
		loading();
		int type = HTTPUtil.getNetType(mActivity);
		if (mFinancingInfos.isEmpty()) {
			switch (type) {
			// On mobile data a network load starts and cached rows are shown meanwhile. Example:
			// with a stored response, cached rows appear at once, and the NONE-pull result clears
			// them and puts page 1 in their place.
			case ConnectivityManager.TYPE_MOBILE:// 没有wifi连接
				String cache = mPreferences.getString(PRODUCT, "");

				loadFinanceService(Constants.PULL.NONE);
				if (CommonUtil.isNotEmpty(cache)) {
					try {
						NetListResponse<FinancingInfo> response = mFinancingManager
								.queryFinancingListRes(cache);
						if (CommonUtil.isNotEmpty(response)) {
							mFinancingInfos.addAll(response.getList());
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
				loadFinanceService(Constants.PULL.NONE);
				break;
			// Any other network type sends no request: cached rows are shown if present, otherwise
			// the disconnected message.
			default:
				String offlineCache = mPreferences.getString(PRODUCT, "");
				if (CommonUtil.isNotEmpty(offlineCache)) {
					try {
						NetListResponse<FinancingInfo> response = mFinancingManager
								.queryFinancingListRes(offlineCache);
						if (CommonUtil.isNotEmpty(response)) {
							mFinancingInfos.addAll(response.getList());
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
		// Stops a running list load so its result is not applied while the page is not in front.
		cancelTask();
	}

	/**
	 * Requests page 1 from the network with the current mSearch; it does not read the preference
	 * cache.
	 */
	private void loadCacheData() {
		mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
		loadData(Constants.PULL.NONE);
	}

	/**
	 * Only a RUNNING task is cancelled. The field is then cleared so the next load builds a new
	 * task. A cancelled pull-up gives its page back and the pull closes.
	 */
	public void cancelTask() {
		if (null != mGetFinancingListTask
				&& mGetFinancingListTask.getStatus() == Status.RUNNING) {
			mGetFinancingListTask.cancel(true);
			if (mGetFinancingListTask.pull == Constants.PULL.UP) mCurPage--;
			mListView.onRefreshComplete();
			mGetFinancingListTask = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FinanceServiceTabActivity) activity;
	}

	private void loadData(Constants.PULL pull){
		loadFinanceService(pull);
	}

	/**
	 * At most one list request runs at a time: a request made while one is RUNNING is dropped; a
	 * dropped pull-up gives its page back and a dropped pull closes. A new task object is built
	 * each time because an AsyncTask can execute only once.
	 */
	private void loadFinanceService(Constants.PULL pull) {
		if (null == mGetFinancingListTask
				|| mGetFinancingListTask.getStatus() != Status.RUNNING) {
			mGetFinancingListTask = new GetFinancingListTask(pull);
			mGetFinancingListTask.execute();
		} else {
			if (pull == Constants.PULL.UP) mCurPage--;
			mListView.onRefreshComplete();
		}

	}

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			searchLogic();
		}
	};

	/**
	 * With tag 1, a search runs only for non-empty text that differs from mOrdSearch. Example:
	 * submitting the same word twice runs one search.
	 */
	private void searchLogic() {
		ImeUtil.hideIme(mActivity);
		mSearch = mSearchEdt.getText().toString();
		// The tag is always an Integer here, because this code only ever sets it to 0 or 1.
		int tag = (Integer) searchSubmit.getTag();
		if (tag == 1) {
			if (!mOrdSearch.equals(mSearch) && CommonUtil.isNotEmpty(mSearch)) {
				if (!mOrdSearch.equals(mSearch)) {
					searchSubmit.setTag(0);
					mFinancingInfos.clear();
					mAdapter.notifyDataSetChanged();
					searchSubmit.setText("取消");
					emptyLayout.setVisibility(View.VISIBLE);
					mLoadingImageView.setVisibility(View.VISIBLE);
					loading();
					mCurPage = 1;
					mAllCount = 0;
					// The list is cleared and the button switched to cancel before the request, so
					// the spinner shows until the result arrives.
					cancelTask(); // 新词的搜索取代正在进行的加载 (如初次加载还没回来)
					loadCacheData();
					mOrdSearch = mSearch;
				}
			}
		} else if (tag == 0) {
			// Emptying the field fires afterTextChanged, which already starts a page-1 load; the
			// loadCacheData call below then finds that task running and is dropped.
			mSearchEdt.setText("");
			loadCacheData();
			mOrdSearch = "";
			searchSubmit.setText("搜索");
			searchSubmit.setVisibility(View.GONE);
			searchSubmit.setTag(1);
		}
	}

	private OnEditorActionListener mWriteListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Log.i("TAG", actionId + "");
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchLogic();
			}
			// Returns true for every action id, so editor actions other than search are consumed
			// as well.
			return true;
		}
	};
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every edit: an empty field goes back to the unfiltered list and the search
			// state, while non-empty text only shows the button, and nothing is searched until a
			// submit.
			mSearch = mSearchEdt.getText().toString();
			if (CommonUtil.isEmpty(mSearch)) {
				cancelTask(); // 清空后的加载取代正在进行的加载 (如还没回来的搜索)
				loadCacheData();
				mOrdSearch = ""; // 清空后再搜同一个词也要搜
				searchSubmit.setVisibility(View.GONE);
				searchSubmit.setText("搜索");
				searchSubmit.setTag(1);
			} else {
				searchSubmit.setVisibility(View.VISIBLE);
			}
		}
	};

	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always starts again at page 1, and its result replaces the list.
			mCurPage = 1;
			loadData(Constants.PULL.DOWN);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page count is raised before the request and lowered again if no page comes back.
			mCurPage++;
			loadData(Constants.PULL.UP);
		}
	};

	public class RecommendListTask extends AsyncTask<Void, Void, NetListResponse<RecommendInfo>> {

		@Override
		protected NetListResponse<RecommendInfo> doInBackground(Void... arg0) {
			NetListResponse<RecommendInfo> response = null;
			try {
				response = mRecommendManager.queryRecommendList(0, 0, "02");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetListResponse<RecommendInfo> result) {
			if (CommonUtil.isEmpty(result)) {
				return;
			}
			// On success mRecInfos is reassigned, so setDatas is called again below to pass the
			// new list to the adapter.
			if (result.isSuccess()) {
				List<RecommendInfo> list = result.getList();
				mRecInfos = (ArrayList<RecommendInfo>) list;
				Log.i("RecommendListTask", "取得推荐标签条数" + mRecInfos.size());
			}
			// The strip is made visible only when there is at least one tag.
			if (!mRecInfos.isEmpty()) {
				mRecommendlistView.setVisibility(View.VISIBLE);
				mRecommendAdapter.setDatas(mRecInfos);
				mRecommendAdapter.notifyDataSetChanged();
			}
		}
	}
	public class GetFinancingListTask extends AsyncTask<Void, Void, NetListResponse<FinancingInfo>> {
		/**
		 * Gesture that started this task: it decides whether the pull indicator closes, whether a
		 * failed pull-up gives its page back, and whether the result replaces or extends the list.
		 */
		Constants.PULL pull = Constants.PULL.NONE;

		public GetFinancingListTask(Constants.PULL pull) {
			this.pull = pull;
		}

		@Override
		protected NetListResponse<FinancingInfo> doInBackground(Void... arg0) {
			NetListResponse<FinancingInfo> response = null;
			try {
				// mCurPage and mSearch are read on the background thread when the task runs, ten
				// entries per page.
				response = mFinancingManager.queryFinancingList(mCurPage, 10, mSearch, "02", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetListResponse<FinancingInfo> result) {
			stop();
			if (pull != Constants.PULL.NONE) {
				mListView.onRefreshComplete();
			}
			// A pull-up that brought no page gives its page back, so the next pull-up asks for it again.
			if (pull == Constants.PULL.UP && (CommonUtil.isEmpty(result) || !result.isSuccess())) mCurPage--;
			// While the list is still empty, pull-up is disabled before the result is examined, so
			// a null result leaves only pull-down.
			if (mFinancingInfos.size() == 0) {
				mListView.setMode(Mode.PULL_FROM_START);
			}
			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("数据获取失败");
				return;
			}
			if (result.isSuccess()) {
				List<FinancingInfo> list = result.getList();
				mAllCount = result.getAllCount();
				// DOWN and NONE replace the list; UP appends to it.
				if (pull == Constants.PULL.DOWN || pull == Constants.PULL.NONE) {
					mFinancingInfos.clear();
					mAdapter.notifyDataSetChanged();

				}
				// An empty successful page returns early with pull-up disabled, and an empty
				// pull-up page keeps its raised page number.
				if (list.isEmpty()) {
					loadingTitle.setText("无数据");
					mListView.setMode(Mode.PULL_FROM_START);
					return;
				}

				if (isClear) {
					mFinancingInfos.clear();
					isClear = false;
				}
				if (!isCache) {
					// Stores the manager's raw response string under PRODUCT; onResume parses it
					// back when the list is empty.
					mPreferences.putString(PRODUCT, mFinancingManager.getResultString());
					isCache = true;
				}

				mFinancingInfos.addAll(list);

				emptyLayout.setVisibility(View.GONE);

			} else {
				loadingTitle.setText("获取数据失败");
			}
			// Example: mAllCount 25 with 20 rows allows BOTH directions; after the third page
			// gives 25 rows only pull-down remains. A failed response reaches this check with the
			// previous mAllCount.
			if(mAllCount <= mFinancingInfos.size()) {
				mListView.setMode(Mode.PULL_FROM_START);
			}else{		
				mListView.setMode(Mode.BOTH );
			}
			mAdapter.notifyDataSetChanged();

		}
	}
}
