/*
 * Shows a paged, pull-to-refresh list of supply and demand entries, with a header that holds a
 * search box, a category popup and a horizontal strip of recommendation tags. Loads go through
 * loadSupplyService, which runs at most one SupplyAsyncTask at a time. That task reads the shared
 * mCurPage, mSearch and feilei fields, and its onPostExecute merges the result into mSupplyDemands
 * and decides which pull directions are allowed. Search, clearing the box, a category pick and the
 * pull gestures each reset or move mCurPage before asking for a load. The first good page is saved
 * in preferences and shown on later starts while the network request runs, or in place of it.
 */
package com.belretra.zqy.things.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.Constants.PULL;
import com.belretra.zqy.things.adapter.RecommendAdapter;
import com.belretra.zqy.things.adapter.SupplyDemandAdapter;
import com.belretra.zqy.things.db.CityDBManagerNew;
import com.belretra.zqy.things.model.RecommendInfo;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.RecommendManager;
import com.belretra.zqy.things.net.manager.SupplyDemandManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.PolicySearchResultListActivity;
import com.belretra.zqy.things.ui.SupplyDemandDetailActivity;
import com.belretra.zqy.things.ui.SupplyDemandTabActivity;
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

public class SupplyListFragment extends Fragment {
	private String pageName = "需求";
	/** Fragment的标识 */
	public final static String TAG = SupplyListFragment.class.getSimpleName();
	private View mView;

	private SupplyDemandTabActivity mActivity;
	/** 网络请求异步任务 */
	private SupplyAsyncTask mSupplyAsyncTask;
	private PullToRefreshListView mListView;
	private ListView listView;
	private SupplyDemandAdapter mAdapter;
	/**
	 * Backing list for mAdapter; it is passed once in initView and then only mutated in place, so
	 * every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<SupplyDemand> mSupplyDemands = new ArrayList<SupplyDemand>();
	private SupplyDemandManager mSupplyDemandManager;
	/** 缓存列表数据的key */
	public static final String SUPPLY = "supply";
	private PreferencesUtil mPreferences;
	/**
	 * Last search term actually submitted; a search press with the same text is ignored.
	 */
	private String mOrdSearch = "";
	private EditText mSearchEdt;
	/**
	 * Current box text, sent as the keyword with every list request, including pull-down and
	 * pull-up.
	 */
	private String mSearch = "";
	/**
	 * One-based page number for the next request; pull-up raises it before the load and lowers it
	 * again if that load is dropped, cancelled or fails.
	 */
	private int mCurPage = 1;
	/**
	 * Total entry count reported by the last successful response; compared with the list size to
	 * decide whether pull-up stays enabled.
	 */
	private int mAllCount = 0;
	private View view;
	private ImageView mLoadingImageView;
	/**
	 * 检索按钮
	 */
	private TextView searchSubmit;
	private CityDBManagerNew dbm;

	/**
	 * 分類彈出框
	 */
	private PopupWindow classifyPopupWindow;
	private ImageView bar;
	/**
	 * Category names read from the local database in onResume and shown by the popup.
	 */
	private List<String> classify = new ArrayList<String>();
	/**
	 * 分類类型
	 */
	private String feilei = "";
	private ListView list = null;
	private TextView loadingTitle;

	private LinearLayout emptyLayout;

	/**
	 * Set when cached rows are shown, so the first non-empty network page removes them before
	 * adding its own rows.
	 */
	private boolean isClear;
	/**
	 * Set after the first successful non-empty page is written to preferences, so that each
	 * fragment instance saves at most one page.
	 */
	private boolean isCache;
	private RecommendAdapter mRecommendAdapter;
	private RecommendManager mRecommendManager;
	private HorizontalListView mRecommendlistView;
	/**
	 * Recommendation tags; the strip's click handler reads this field, so it must stay the same
	 * list that the adapter holds.
	 */
	private ArrayList<RecommendInfo> mRecInfos = new ArrayList<RecommendInfo>();
	private int mheightPixels;
	private RecommendListTask mRecommendListTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.openActivityDurationTrack(false);
		// onAttach normally sets the host already; this fallback reads it from getActivity. The
		// cast fails if the host is not a SupplyDemandTabActivity.
		if (mActivity == null) {
			mActivity = (SupplyDemandTabActivity) this.getActivity();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView reads mActivity and therefore relies on onAttach or onCreate having run first.
		mView = inflater.inflate(R.layout.common_list_refresh, container, false);
		initView();
		return mView;
	}

	private void loading() {
		// AnimationUtil may return null, in which case the loading icon is shown without spinning.
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		if (mRotateAnimation != null) {
			mLoadingImageView.startAnimation(mRotateAnimation);
		}
	}

	/**
	 * Ends the spinner and hides the icon; the empty layout and its title stay as they are.
	 */
	private void stop() {
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(View.GONE);
	}

	private void initView() {
		// 控件初始化
		mListView = (PullToRefreshListView) mView.findViewById(R.id.lv_lists);
		// Header layout holding the search box, the category button and the recommendation strip;
		// it is added to the inner ListView below.
		view = mActivity.getLayoutInflater().inflate(R.layout.search_sude, null);
		
		
		DisplayMetrics mDisplayMetrics=AppUtil.getDisplayMetrics(mActivity);
		// Strip height is derived by AppUtil from a quarter of the screen width and a 16:9 ratio.
		mheightPixels=(int)AppUtil.getHeightPixels(mDisplayMetrics.widthPixels/4, 16/9d);
		view.findViewById(R.id.search_jl1).setVisibility(View.VISIBLE);
		mSearchEdt = (EditText) view.findViewById(R.id.search_edit);
		searchSubmit = (TextView) view.findViewById(R.id.serach_submit);
		searchSubmit.setOnClickListener(searchClickListener);
		searchSubmit.setVisibility(View.GONE);
		// The tag marks the button's state: 1 means a press starts a search, and 0 means it
		// cancels one (see searchLogic).
		searchSubmit.setTag(1);
		dbm = new CityDBManagerNew(mActivity);
		emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
		loadingTitle = (TextView) mView
				.findViewById(R.id.loading_title);
		listView = mListView.getRefreshableView();
		// The header is added before the adapter is set at the next setAdapter call, which older
		// ListView versions require.
		listView.addHeaderView(view);

		mSearch = "";
		mSupplyDemandManager = new SupplyDemandManager();
		mPreferences = new PreferencesUtil(mActivity,
				PreferencesUtil.TYPE.SERVICEDATAS);
		mSearchEdt.setOnEditorActionListener(mWriteListener);
		mSearchEdt.addTextChangedListener(textWatcher);
		mAdapter = new SupplyDemandAdapter(mActivity);
		mAdapter.setDatas(mSupplyDemands);
		mRecommendManager = new RecommendManager();
		mRecommendlistView = (HorizontalListView) view.findViewById(R.id.recommend_list);
		mRecommendlistView.setmViewPager(mActivity.getmViewPager());
		mRecommendAdapter = new RecommendAdapter(mActivity);
		mRecommendlistView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mheightPixels));
		mRecommendAdapter.setDatas(mRecInfos);
		mRecommendlistView.setAdapter(mRecommendAdapter);
		// Recommendation tags are fetched once per view creation, in parallel with the list load
		// started in onResume.
		mRecommendListTask = new RecommendListTask();
		mRecommendListTask.execute();
		mListView.setAdapter(mAdapter);
		listView.setPadding(0, 0, 0, 0);
		mListView.setOnRefreshListener(mOnRefreshListener2);
		mListView.setVisibility(ListView.VISIBLE);
		bar = (ImageView) view.findViewById(R.id.sude_classic);
		bar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showClassifyPop();
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表前有两个头部视图
				int i = position - 2;
				// The two header views shift list positions by two. A click on a header opens nothing.
				if (i < 0) return;
				SupplyDemand supplyDemand = mSupplyDemands.get(i);
				if (CommonUtil.isNotEmpty(supplyDemand)) {
					String str = supplyDemand.getBrowser();
					// The view count is raised locally so the row shows the new number on return;
					// it expects a numeric string from the server.
					supplyDemand.setBrowser((Integer.parseInt(str) + 1) + "");
					Intent intent = new Intent(mActivity,
							SupplyDemandDetailActivity.class);
					intent.putExtra("pkid", supplyDemand.getPkid());
					intent.putExtra("type", "1");
					intent.putExtra("title", supplyDemand.getTitle());
					intent.putExtra("shareUrl", supplyDemand.getShareurl());
					intent.putExtra("imgurl", supplyDemand.getSdImg());
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					mAdapter.notifyDataSetChanged();
				}

			}
		});
		
		mRecommendlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(mActivity, PolicySearchResultListActivity.class);
				// Position indexes mRecInfos, the same list that was last given to
				// mRecommendAdapter.
				String recommendId=mRecInfos.get(position).getServerId();
				Log.i("推荐标签id:",recommendId);
				i.putExtra("recommendName",mRecInfos.get(position).getRecommendName());
				i.putExtra("module","supplydemand");
				i.putExtra("demandWhitType", "1");
				i.putExtra("recommendId",recommendId);
				startActivity(i);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				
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
		MobclickAgent.onPageStart(pageName);
		
		// Categories are read from the database only once, while the list is still empty.
		if (classify.isEmpty()) {
			classify = dbm.queryNameByTypeAndLenStrings("gx");
		}

		loading();
		int type = HTTPUtil.getNetType(mActivity);
		// Loading happens only when there are no rows yet; returning to a filled list just hides
		// the loader.
		if (mSupplyDemands.isEmpty()) {
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
				String cache = mPreferences.getString(SUPPLY, "");
				// On mobile data the request starts first, and the cache is then shown at once;
				// onPostExecute runs later on the main thread and replaces those rows.
				loadSupplyService(Constants.PULL.NONE);
				if (CommonUtil.isNotEmpty(cache)) {
					// 请求返回前先显示缓存数据
					try {
						NetListResponse<SupplyDemand> response = mSupplyDemandManager
								.parseSupplyDemandListRes(cache);
						if (CommonUtil.isNotEmpty(response)) {
							mSupplyDemands.addAll(response.getList());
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
				loadSupplyService(Constants.PULL.NONE);
				break;

			// Any other network type, including no connection, shows only the saved page, or the
			// disconnected message if there is none or it is empty.
			default:
				String offlineCache = mPreferences.getString(SUPPLY, "");
				if (CommonUtil.isNotEmpty(offlineCache)) {
					try {
						NetListResponse<SupplyDemand> response = mSupplyDemandManager
								.parseSupplyDemandListRes(offlineCache);
						if (CommonUtil.isNotEmpty(response)) {
							mSupplyDemands.addAll(response.getList());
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
		// A cancelled AsyncTask does not call onPostExecute, so cancelTask ends its pull and puts a
		// pull-up's page back. The next onResume reloads only if the list is still empty.
		cancelTask();
	}

	private void loadCacheData() {
		mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
		// Always replaces the list from page one with the current keyword and category.
		loadData(Constants.PULL.NONE);
	}

	/**
	 * Cancels a running list load and undoes what its pull did, because onPostExecute will not run
	 * for it. Callers that start a fresh load call this first, so the fresh load is not dropped by
	 * loadSupplyService.
	 */
	public void cancelTask() {
		if (mSupplyAsyncTask != null
				&& mSupplyAsyncTask.getStatus() == Status.RUNNING) {
			mSupplyAsyncTask.cancel(true);
			if (mSupplyAsyncTask.pull == PULL.UP) mCurPage--;
			if (mSupplyAsyncTask.pull != PULL.NONE) mListView.onRefreshComplete();
			mSupplyAsyncTask = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (SupplyDemandTabActivity) activity;
	}

	private void loadData(PULL pull) {
		loadSupplyService(pull);
	}

	private OnClickListener searchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			searchLogic();
		}

	};

	private void loadSupplyService(PULL pull) {
		// Only one list request runs at a time. A call made while one is running is ignored; an
		// ignored pull ends at once, and a pull-up puts back the page its caller raised.
		if (mSupplyAsyncTask == null
				|| mSupplyAsyncTask.getStatus() != Status.RUNNING) {
			mSupplyAsyncTask = new SupplyAsyncTask(pull);
			mSupplyAsyncTask.execute();
		} else if (pull != PULL.NONE) {
			if (pull == PULL.UP) mCurPage--;
			mListView.onRefreshComplete();
		}
	}

	public class SupplyAsyncTask extends
			AsyncTask<Void, Void, NetListResponse<SupplyDemand>> {
		/**
		 * Records which gesture started this load, so that onPostExecute and cancelTask know
		 * whether to end the refresh indicator and roll back the page.
		 */
		PULL pull = PULL.NONE;

		public SupplyAsyncTask(PULL pull) {
			super();
			this.pull = pull;

		}

		@Override
		protected NetListResponse<SupplyDemand> doInBackground(Void... params) {
			// Any failure yields null, which onPostExecute treats the same as an empty answer.
			// Pages hold ten entries.
			NetListResponse<SupplyDemand> response = null;
			try {
				response = mSupplyDemandManager.querySupplyDemand(mCurPage, 10,
						mSearch, "1", "1", feilei, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetListResponse<SupplyDemand> result) {
			stop();
			if (pull != Constants.PULL.NONE)
				mListView.onRefreshComplete();
			// A pull-up that got no page puts its page back, so the next pull-up asks for it again.
			if (pull == PULL.UP && (CommonUtil.isEmpty(result) || !result.isSuccess()))
				mCurPage--;
			// With no rows yet, pull-up is turned off before the result is examined.
			if (mSupplyDemands.size() == 0)
				mListView.setMode(Mode.PULL_FROM_START);

			if (CommonUtil.isEmpty(result)) {
				emptyLayout.setVisibility(View.VISIBLE);
				loadingTitle.setVisibility(View.VISIBLE);
				loadingTitle.setText("无数据");
			} else {
				if (result.isSuccess()) {
					List<SupplyDemand> list = result.getList();
					mAllCount = result.getAllCount();

					// Pull-down and plain loads replace the list, and pull-up appends. For
					// example, a pull-up to page 2 adds ten rows after the first ten.
					if (pull == PULL.DOWN || pull == PULL.NONE) {
						mSupplyDemands.clear();
						mAdapter.notifyDataSetChanged();
					}

					// An empty page returns early, leaving pull-up off and, for a pull-up, the
					// rows already shown.
					if (list.isEmpty()) {
						loadingTitle.setText("无数据");
						mListView.setMode(Mode.PULL_FROM_START);
						return;
					} else {
						if (isClear) {
                            mSupplyDemands.clear();
                            isClear = false;
						}
					}
					if (!isCache) {
						// The raw text of the last response is saved, whatever keyword or category
						// it was loaded with.
						mPreferences
								.putString(SUPPLY,
										mSupplyDemandManager
												.getResultString());
						isCache = true;
					}

					mSupplyDemands.addAll(list);
					emptyLayout.setVisibility(View.GONE);
				} else {
					// A failed response keeps the existing rows and only changes the title.
					loadingTitle.setText("获取数据失败");
				}

				// Pull-up stays enabled while rows remain on the server. For example, with 25 in
				// total, 10 or 20 loaded rows give BOTH, and 25 gives pull-down only.
				if (mAllCount <= mSupplyDemands.size()) {
					mListView.setMode(Mode.PULL_FROM_START);
				} else {
					mListView.setMode(Mode.BOTH);
				}

				mAdapter.notifyDataSetChanged();

			}
		}
	}

	OnRefreshListener2<ListView> mOnRefreshListener2 = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down restarts at page one and, on success, replaces the whole list.
			mCurPage = 1;
			loadData(Constants.PULL.DOWN);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Raised before loading; if this load is ignored, cancelled or fails, the page goes
			// back, so the next pull-up asks for the same page again.
			mCurPage++;
			loadData(Constants.PULL.UP);
		}

	};

	/**
	 * 检索方法
	 */
	private void searchLogic() {
		// The button acts as search when its tag is 1 and as cancel when it is 0; the tag is
		// flipped here and reset by the text watcher.
		ImeUtil.hideIme(mActivity);
		/* 获取检索框内容 */
		mSearch = mSearchEdt.getText().toString();

		/* 获取当前检索按钮状态 */
		int tag = (Integer) searchSubmit.getTag();

		/* 搜索逻辑 */
		if (tag == 1) {
			// Searching needs non-empty text that differs from the last search. Pressing search
			// again with the same term does nothing.
			if (!mOrdSearch.equals(mSearch) && CommonUtil.isNotEmpty(mSearch)) {
				if (!mOrdSearch.equals(mSearch)) {
					searchSubmit.setTag(0);
					mSupplyDemands.clear();
					mAdapter.notifyDataSetChanged();
					searchSubmit.setText("取消");
					emptyLayout.setVisibility(View.VISIBLE);
					mLoadingImageView.setVisibility(View.VISIBLE);
					loading();
					mCurPage = 1;
					mAllCount = 0;
					// A new keyword drops the category filter, so results are searched across all
					// categories.
					feilei="";
					cancelTask(); // 新词的搜索取代正在进行的加载 (如初次加载还没回来)
					loadCacheData();
					mOrdSearch = mSearch;
				}
			}
		} else if (tag == 0) {
			// Clearing the text fires afterTextChanged, which already cancels, reloads and resets
			// the button; the loadCacheData call after it then finds that load running and is
			// dropped.
			mSearchEdt.setText("");
			loadCacheData();
			mOrdSearch = "";
			searchSubmit.setText("搜索");
			searchSubmit.setVisibility(View.GONE);
			searchSubmit.setTag(1);
		}

	}

	private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Log.i("TAG", actionId + "");
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchLogic();
			}
			// Every editor action is consumed, so the keyboard's default handling never runs.
			return true;
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps mSearch in step with the box even without a search press, so pull gestures use
			// the text as typed.
			mSearch = mSearchEdt.getText().toString();
			// Emptying the box cancels any search that is still running, reloads the unfiltered
			// list and returns the button to its hidden search state.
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

	/**
	 * 显示分类
	 */
	private void showClassifyPop() {

		// The popup and its adapter are built once, over the classify list as it was at that time;
		// later calls only show it again.
		if (classifyPopupWindow == null) {
			View view = View.inflate(mActivity,
					R.layout.supply_demand_classify, null);
			list = (ListView) view.findViewById(R.id.supply_classify_list);
			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(mActivity,
					R.layout.supply_demand_classify_item,
					R.id.supply_classify_txt, classify);

			list.setAdapter(mAdapter);
			classifyPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		// The mAdapter used in this listener is the fragment's list adapter, because the local
		// adapter above is scoped to the if block.
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0 && position < classify.size()) {

					String classifyName = classify.get(position);
					mSupplyDemands.clear();
					mAdapter.notifyDataSetChanged();
					// The category code is looked up by display name and sent with every later
					// request; the search keyword is kept.
					feilei = dbm.queryCodeByName(classifyName);
					cancelTask(); // 新的分类取代正在进行的加载
					mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
					mAllCount = 0;
					loadSupplyService(Constants.PULL.NONE);
					hideClassifyPop();
				}
			}
		});
		classifyPopupWindow.setFocusable(true);
		// A background drawable is set so that touches outside the popup and the back key can
		// dismiss it.
		classifyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		classifyPopupWindow.showAsDropDown(bar, 0, 0);
		classifyPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * 隐藏分类
	 */
	private void hideClassifyPop() {
		if (classifyPopupWindow != null && classifyPopupWindow.isShowing()) {
			classifyPopupWindow.dismiss();
		}
	}
	

	public class RecommendListTask extends
	AsyncTask<Void, Void, NetListResponse<RecommendInfo>> {

		@Override
		protected NetListResponse<RecommendInfo> doInBackground(Void... args) {
			NetListResponse<RecommendInfo> response = null;
			try {
				response = mRecommendManager.queryRecommendList(0, 0,"06");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(NetListResponse<RecommendInfo> result) {
			
			if (!CommonUtil.isEmpty(result)) {
				if (result.isSuccess()) {
					List<RecommendInfo> recommendInfos = result.getList();
					// The tag list is replaced rather than filled, so the new list is handed to
					// the adapter below to keep the adapter and the click handler on the same
					// data.
					mRecInfos = (ArrayList<RecommendInfo>) recommendInfos;
					Log.i("RecommendListTask","取得推荐标签条数"+ mRecInfos.size());
				}
				// The strip is shown only when there are tags; a failed answer keeps any tags
				// already loaded.
				if (!mRecInfos.isEmpty()) {
					mRecommendlistView.setVisibility(View.VISIBLE);
					mRecommendAdapter.setDatas(mRecInfos);
					mRecommendAdapter.notifyDataSetChanged();
				}

			}
		}

	}

}
