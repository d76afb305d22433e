/*
 * Shows the user's handled-business records as a paged pull-to-refresh list, with a keyword search
 * in a list header. Two sets of list, page and total are kept, one for the main list and one for
 * search results, and whether mKeyword is empty decides which set a load reads and fills. Every
 * load goes through synData, which starts an AcceptedListTask only when none is running. The task
 * fetches a page of 10 off the UI thread, then in onPostExecute replaces or appends rows and sets
 * the pull modes from the reported total. The search button's tag holds the search state: 1 shows
 * 搜索 and 0 shows 取消 while results are on screen.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants.PULL;
import com.belretra.zqy.things.adapter.AcceptedAdapter;
import com.belretra.zqy.things.model.AcceptedInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.AcceptedManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 办理查询列表
 */
public class ApplyCheckActivity extends BaseActivity {

	private final static int REFRESH_COMPLETE = 17;

	private String type;
	private View view;

	private ListView listView;
	private EditText mSearchEdt;// 搜索关键字
	private TextView searchSubmit;
	private LinearLayout emptyLayout;// 空数据
	private TextView loadingTitle;// 加载
	private ImageView mLoadingImageView;

	/** 当前页数 */
	private int mCurPage = 1;
	/**
	 * Page and total of the search results, kept apart from mCurPage and mAllCount so that
	 * searching does not disturb the main list's paging.
	 */
	private int mSearchCurPage = 1;
	/** 总条数 */
	private int mAllCount = 0;
	private int mSearchAllCount = 0;

	/**
	 * Main-list rows; the adapter is pointed at this list or at mSearchList depending on whether a
	 * keyword is active.
	 */
	private List<AcceptedInfo> mDatas;// 所有列表
	private AcceptedAdapter mAdapter;// Adapter
	private PullToRefreshListView mListView;

	// 搜索
	private String mOrdSearch = "";
	/**
	 * Non-empty while search results are shown; the background load, onPostExecute and item clicks
	 * all read it to choose between the main and search lists.
	 */
	private String mKeyword;// 搜索关键词
	private List<AcceptedInfo> mSearchList;// 搜索列表
	/**
	 * At most one load runs at a time: synData and pullDropped check this task before starting a
	 * load or accepting a pull, and cancelTask clears it.
	 */
	AcceptedListTask mAcceptedListTask;

	private boolean isHeadView = false;
	private TextView titleView;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (CommonUtil.isNotEmpty(msg)) {
				if (msg.what == REFRESH_COMPLETE && isHeadView == false) {
					listView.addHeaderView(view);
					isHeadView = true;
				}
			}
		}
	};

	/** 搜索事件 */
	private TextWatcher mWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the field restores the main list at once and resets search paging, with no
			// network call. Typed text becomes the keyword only when it is searched.
			if (StringUtil.isEmpty(mSearchEdt.getText().toString())) {
				if ((Integer) searchSubmit.getTag() == 0) cancelTask(); // 还没回来的搜索结果不落进主列表
				mKeyword = "";
				mOrdSearch = "";
				searchSubmit.setVisibility(View.GONE);
				mSearchList.clear();
				mSearchCurPage = 1;
				searchSubmit.setText("搜索");
				searchSubmit.setTag(1);
				// Pull-up is enabled only when the server reported more rows than are held. For
				// example, a total of 25 with 20 loaded gives BOTH, while 25 of 25 allows
				// pull-down only.
				if (mAllCount <= mDatas.size()) {
					mListView.setMode(Mode.PULL_FROM_START);
				} else {
					mListView.setMode(Mode.BOTH);
				}
				mAdapter.setData(mDatas);
				mAdapter.notifyDataSetChanged();
			} else {
				searchSubmit.setVisibility(View.VISIBLE);
			}
		}
	};
	/** 搜索事件 */
	private OnClickListener searchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			searchLogic();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_list_view);
		mListView = (PullToRefreshListView) this.findViewById(R.id.dynamic_list_view);

		mDatas = new ArrayList<AcceptedInfo>();
		mSearchList = new ArrayList<AcceptedInfo>();
		emptyLayout = (LinearLayout) this.findViewById(R.id.empty_layout);
		mAdapter = new AcceptedAdapter(mDatas, mContext);
		mLoadingImageView = (ImageView) findViewById(R.id.loading_icon);
		loadingTitle = (TextView) findViewById(R.id.loading_title);
		mListView.setOnRefreshListener(mOnRefreshListener2);
		mListView.setOnItemClickListener(mOnItemClickListener);
		View view = getLayoutInflater().inflate(R.layout.search_head, null);
		view.findViewById(R.id.search_line2).setVisibility(View.VISIBLE);

		listView = mListView.getRefreshableView();
		mSearchEdt = (EditText) view.findViewById(R.id.search_edit);
		mSearchEdt.setOnEditorActionListener(mWriteListener);
		mSearchEdt.addTextChangedListener(mWatcher);

		searchSubmit = (TextView) view.findViewById(R.id.serach_submit);
		searchSubmit.setOnClickListener(searchClickListener);
		searchSubmit.setVisibility(View.GONE);
		// Tag 1 means no search is active; the (Integer) casts in the listeners rely on the tag
		// being set here before any of them can fire.
		searchSubmit.setTag(1);

		titleView = (TextView) findViewById(R.id.common_title);

		// The search header is added before the adapter is set, since older ListView versions
		// reject headers added after setAdapter; with the pull-to-refresh header it takes list
		// positions 0 and 1.
		listView.addHeaderView(view);
		mListView.setAdapter(mAdapter);

		titleView.setText("办理查询");

		// With no connection nothing is loaded here, and the list stays empty until a pull-down
		// starts a load.
		if (!HTTPUtil.isNetWorkConnected(this)) {
			mLoadingImageView.setVisibility(View.GONE);
			loadingTitle.setText("网络已断开，请检查网络");
		} else {
			loading();
			synData(PULL.NONE);
		}
	}

	/**
	 * 加载动画
	 */
	private void loading() {
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		if (mRotateAnimation != null) {
			mLoadingImageView.startAnimation(mRotateAnimation);
		}
	}

	private void stop() {
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(android.view.View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImeUtil.hideIme(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	OnRefreshListener2<ListView> mOnRefreshListener2 = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (pullDropped(refreshView)) {
				return;
			}
			// A pull-down restarts whichever list is shown from page 1; the DOWN load then
			// replaces that list's rows.
			if (StringUtil.isEmpty(mKeyword)) {
				mCurPage = 1;
			} else {
				mSearchCurPage = 1;
			}
			synData(PULL.DOWN);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (pullDropped(refreshView)) {
				return;
			}
			// The page moves up before the load, so the task requests the next page. For example,
			// mCurPage 2 becomes 3, and those 10 rows are appended.
			if (StringUtil.isEmpty(mKeyword)) {
				mCurPage++;
			} else {
				mSearchCurPage++;
			}
			synData(PULL.UP);
		}
	};

	/** Item点击事件 */
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ImeUtil.hideIme(mContext);
			// 前两项为刷新头和搜索头
			if (position < 2) {
				return;
			}
			AcceptedInfo info;
			if (StringUtil.isEmpty(mKeyword)) {
				// The adapter index is the position minus the two headers, so position 2 is row 0
				// of the list shown.
				info = mDatas.get(position - 2);
			} else {
				info = mSearchList.get(position - 2);
			}

			if (CommonUtil.isEmpty(info)) {
				ToastUtils.showShort(mActivity, "系统异常,请重试");
			} else {
				Intent intent = new Intent(ApplyCheckActivity.this, ApplyCheckDetailActivity.class);
				intent.putExtra("title", info.getTitle());
				intent.putExtra("time", info.getFdate());
				intent.putExtra("state", info.getState());
				intent.putExtra("remark", info.getRemark());
				intent.putExtra("je", info.getDkje());
				intent.putExtra("qx", info.getDkqx());
				intent.putExtra("yt", info.getDkyt());
				intent.putExtra("tip", info.getType());
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};

	/** A pull made while a load runs is dropped before it moves a page; its indicator closes at once. */
	private boolean pullDropped(PullToRefreshBase<ListView> refreshView) {
		if (isRunning(mAcceptedListTask)) {
			refreshView.onRefreshComplete();
		}
		return isRunning(mAcceptedListTask);
	}

	private void synData(PULL pull) {
		// A call made while a load runs is ignored, so callers that need fresh data cancel the
		// running task first with cancelTask.
		if (!isRunning(mAcceptedListTask)) {
			mAcceptedListTask = new AcceptedListTask(pull);
			mAcceptedListTask.execute();
		}
	}

	/**
	 * 新的搜索或清空搜索取代正在进行的加载: 取消它, 收起它的刷新头;
	 * 还没有搜索时 (主列表的) 上拉先加的页码退回, 搜索结果的页码由调用处重置
	 */
	private void cancelTask() {
		if (isRunning(mAcceptedListTask)) {
			mAcceptedListTask.cancel(true);
			mListView.onRefreshComplete();
			if (mAcceptedListTask.pull == PULL.UP && (Integer) searchSubmit.getTag() == 1) mCurPage--;
			mAcceptedListTask = null;
		}
	}

	// 监听返回按钮
	public void onBackPressed(View view) {
		finishActivity();
	}

	public void finishActivity() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	

	public class AcceptedListTask extends AsyncTask<Void, Void, NetListResponse<AcceptedInfo>> {
		/**
		 * NONE is used for the first load and for search changes, DOWN for pull-down and UP for
		 * pull-up; the value decides whether rows are replaced and whether a refresh indicator
		 * must be closed.
		 */
		PULL pull = PULL.NONE;

		public AcceptedListTask(PULL pull) {
			this.pull = pull;
		}

		@Override
		protected void onPreExecute() {
			cancelLoad();
		}

		@Override
		protected NetListResponse<AcceptedInfo> doInBackground(Void... params) {
			NetListResponse<AcceptedInfo> response = null;
			try {
				// The page is chosen from mKeyword when the background work starts. For example,
				// an empty keyword with mCurPage 3 requests page 3 of the main list, 10 rows per
				// page.
				int curPage = StringUtil.isEmpty(mKeyword) ? mCurPage : mSearchCurPage;
				response = new AcceptedManager().queryAcceptedList(curPage,
						10, mKeyword, "");
			} catch (Exception e) {
				// Any exception leaves response null, which onPostExecute shows as 数据获取失败 without
				// touching either list.
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetListResponse<AcceptedInfo> result) {
			stop();
			cancelLoad();
			// Only loads started by a pull have a refresh indicator open to close.
			if (pull != PULL.NONE) {
				mListView.onRefreshComplete();
			}
			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("数据获取失败");
			} else {
				// The target list is chosen from mKeyword when the task finishes, so a search or
				// clear that changes the keyword cancels the running task first; otherwise its
				// rows would land in the other list.
				List<AcceptedInfo> listData = mDatas;
				if (CommonUtil.isNotEmpty(mKeyword)) {
					listData = mSearchList;
				}
				if (result.isSuccess()) {
					List<AcceptedInfo> list = result.getList();
					if (CommonUtil.isNotEmpty(mKeyword)) {
						mSearchAllCount = result.getAllCount();
					} else {
						mAllCount = result.getAllCount();
					}
					// DOWN and NONE replace the rows, while UP appends the next page to them.
					if (pull == PULL.DOWN || pull == PULL.NONE) {
						listData.clear();
					}
					if (CommonUtil.isNotEmpty(list)) {
						emptyLayout.setVisibility(View.GONE);
						listData.addAll(list);
					} else {
						// An empty page adds nothing; after a replacing load the list is left
						// empty and this text explains why.
						loadingTitle.setText("您还未办理任何业务");
					}
				} else {
					loadingTitle.setText("数据获取失败");
				}
				// Pull-up stays available only while fewer rows are held than the reported total
				// of the list being shown.
				if (CommonUtil.isNotEmpty(mKeyword)) {
					if (mSearchAllCount <= listData.size()) {
						mListView.setMode(Mode.PULL_FROM_START);
					} else {
						mListView.setMode(Mode.BOTH);
					}
				} else {
					if (mAllCount <= listData.size()) {
						mListView.setMode(Mode.PULL_FROM_START);
					} else {
						mListView.setMode(Mode.BOTH);
					}
				}

				Log.i(TAG, "mAllCount ==== " + mAllCount + ", mSeachAllCount ==== " + mSearchAllCount);
				// Pointing the adapter at whichever list was filled is how the screen switches
				// between main rows and search rows.
				mAdapter.setData(listData);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/** 按类型设置标题 */
	private void cancelLoad() {
		// Only the types 1401 and 1101 change the title; any other value, or an empty type, leaves
		// the title as onCreate set it.
		if (StringUtil.isNotEmpty(type)) {
			if (type.equals("1401")) {
				titleView.setText("最新动态");
			} else if (type.equals("1101")) {
				titleView.setText("通知公告");
			}
		}
	}

	/** 回车 */
	private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {// 回车键事件
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchLogic();
			}
			// Only the search action starts a search, but returning true consumes every editor
			// action.
			return true;
		}
	};

	/** 搜索 */
	private void searchLogic() {
		ImeUtil.hideIme(mActivity);
		// The keyword is read from the field on every call, including the cancel branch, where the
		// setText below clears it again.
		mKeyword = mSearchEdt.getText().toString();
		int tag = (Integer) searchSubmit.getTag();
		if (tag == 1) {
			// Searching again for the keyword shown does nothing. Clearing the field (or cancel)
			// forgets it, so the same keyword can be searched again.
			if (!mOrdSearch.equals(mKeyword) && CommonUtil.isNotEmpty(mKeyword)) {
				mSearchCurPage = 1;
				emptyLayout.setVisibility(View.VISIBLE);
				loading();
				cancelTask(); // 新词的搜索取代正在进行的加载 (如初次加载还没回来)
				// cancelTask has to run first because synData ignores calls while a load is
				// running.
				synData(PULL.NONE);
				mOrdSearch = mKeyword;
				searchSubmit.setText("取消");
				// Tag 0 turns the next button press or search key into a cancel.
				searchSubmit.setTag(0);
			}
		} else if (tag == 0) {
			// Setting empty text runs the watcher at once. With the tag still 0, it cancels any
			// running load, clears mKeyword, shows the main list and resets the tag, so the load
			// below fetches the main list.
			mSearchEdt.setText("");
			emptyLayout.setVisibility(View.VISIBLE);
			loading();
			mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
			synData(PULL.NONE);
			searchSubmit.setText("搜索");
			searchSubmit.setVisibility(View.GONE);
			searchSubmit.setTag(1);
		}

	}

}
