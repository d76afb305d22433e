/*
 * Shows the user's own supply entries as a paged pull-to-refresh list and lets them open, edit or
 * delete an entry. Pages come from SupplyDemandManager in a SupplyAsyncTask. Only one such task
 * runs at a time, and it is tracked in mSupplyAsyncTask. The first non-empty successful response
 * is saved in preferences, and onResume reads that cache depending on the network type. Pull-down
 * reloads page 1 and replaces the list, while pull-up loads the next page and appends it. The
 * shared state is mSupplyDemands, the list the adapter draws, and mCurPage, which every load path
 * moves and puts back.
 */
package com.belretra.zqy.things.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants.PULL;
import com.belretra.zqy.things.adapter.MySupplyDemandAdapter;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.SupplyDemandManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.ui.MySupplyDemandTabActivity;
import com.belretra.zqy.things.ui.PublishSupplyDemandActivity;
import com.belretra.zqy.things.ui.SupplyDemandDetailActivity;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.DensityUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MySupplyListFragment extends Fragment {
	private MySupplyDemandTabActivity mActivity;
	private View mView;
	public static final String TAG = MySupplyListFragment.class.getSimpleName();
	/**
	 * Label passed to MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so the two
	 * calls pair up.
	 */
	private String pageName = "供应";
	private MySupplyDemandAdapter mAdapter;
	/**
	 * The same list instance is given to the adapter in initView, so every load mutates this list
	 * in place and then calls notifyDataSetChanged.
	 */
	private ArrayList<SupplyDemand> mSupplyDemands = new ArrayList<SupplyDemand>();
	/**
	 * 1-based page number sent to querySupplyDemand. Pull-down sets it to 1 and pull-up raises it
	 * before loading. A cancelled, dropped or failed pull-up lowers it again.
	 */
	private int mCurPage = 1;
	private LinearLayout emptyLayout;
	private TextView loadingTitle;
	private ImageView mLoadingImageView;
	/**
	 * Total row count reported by the server, compared with the list size to decide whether
	 * pull-up stays enabled.
	 */
	private int mAllCount = 0;
	private PullToRefreshListView mListView;
	private SupplyAsyncTask mSupplyAsyncTask;
	private SupplyDemandManager mSupplyDemandManager;
	private PreferencesUtil mPreferences;
	/**
	 * Once true, later successful loads in this fragment instance no longer overwrite the cached
	 * response.
	 */
	private boolean isCache;
	/**
	 * Set when cached rows are shown on mobile data, so the next non-empty successful result
	 * clears them before appending.
	 */
	private boolean isClear;
	public static final String MYSUPPLY = "mysupply";
	private String feilei = "";
	private ListView listView;
	private String mSearch = "";
	/**
	 * The dialog handler compares the chosen label against these literal strings, so renaming an
	 * entry here means changing those comparisons too.
	 */
	private String[] operationArray = { "编辑", "删除" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off Umeng's automatic activity duration tracking, so this fragment reports its own
		// page time through onPageStart and onPageEnd.
		MobclickAgent.openActivityDurationTrack(false);
		// onAttach normally sets mActivity before onCreate; this fills it in only if it is still
		// null.
		if (mActivity == null) {
			mActivity = (MySupplyDemandTabActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView reads every child view from mView, so mView must be inflated first.
		mView = inflater.inflate(R.layout.common_list_refresh, container,
				false);
		initView();
		return mView;
	}

	// 刷新和停止刷新
	private void loading() {
		// AnimationUtil may return null, and then the loading icon is left still but visible.
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		if (mRotateAnimation != null) {
			mLoadingImageView.startAnimation(mRotateAnimation);
		}
	}

	/**
	 * Ends the spinner by hiding the icon; used once rows are shown or a load finishes.
	 */
	private void stop() {
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(View.GONE);
	}

	private void initView() {
		mListView = (PullToRefreshListView) mView.findViewById(R.id.lv_lists);
		emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
		loadingTitle = (TextView) mView.findViewById(R.id.loading_title);
		// The inner ListView; the long-click listener is set on it directly rather than on the
		// wrapper.
		listView = mListView.getRefreshableView();
		mSearch = "";
		mSupplyDemandManager = new SupplyDemandManager();
		mPreferences = new PreferencesUtil(mActivity,
				PreferencesUtil.TYPE.SERVICEDATAS);
		mAdapter = new MySupplyDemandAdapter(mActivity);
		// The adapter shares mSupplyDemands by reference rather than holding its own copy.
		mAdapter.setDatas(mSupplyDemands);
		mListView.setAdapter(mAdapter);
		listView.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// 6dp top margin converted to pixels for the current screen density.
		lp.setMargins(0, DensityUtil.dip2px(mActivity, 6), 0, 0);
		mListView.setLayoutParams(lp);
		mListView.setOnRefreshListener(mOnRefreshListener2);
		mListView.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include the pull-to-refresh header row ahead of the data, so position
				// 3 maps to row 2; a click on the header is clamped to row 0.
				int pos = position - 1;
				pos = pos < 0 ? 0 : pos;
				SupplyDemand supplyDemand = mSupplyDemands.get(pos);
				if (CommonUtil.isNotEmpty(supplyDemand)) {
					// Bumps the view count locally so the list shows the new count on return. The
					// count must be numeric text, or parseInt throws NumberFormatException.
					supplyDemand.setBrowser(String.valueOf(Integer
							.parseInt(supplyDemand.getBrowser()) + 1));
					mAdapter.notifyDataSetChanged();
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
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int pos = position - 1;
				pos = pos < 0 ? 0 : pos;
				SupplyDemand supplyDemand = mSupplyDemands.get(pos);
				if (CommonUtil.isNotEmpty(supplyDemand)) {
					setOperationDialog(supplyDemand);
				}
				// Returning true consumes the long click, so no item click follows it.
				return true;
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
		// Paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(pageName);
		loading();
		// The returned value is compared against the ConnectivityManager type constants below.
		int type = HTTPUtil.getNetType(mActivity);
		// Rows survive a pause, so a load starts only when the list is empty; otherwise the
		// loading state is simply hidden.
		if (mSupplyDemands.isEmpty()) {
			String cache = "";
			// Mobile data and Wi-Fi start a network load, and only mobile data also shows the cache
			// meanwhile. Any other type reads the cache alone and shows the offline message if it is
			// empty or unusable.
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
				cache = mPreferences.getString(MYSUPPLY, "");
				// The network task starts first, but its onPostExecute runs on the main thread
				// after onResume returns, so the cached rows appear first and are then replaced.
				loadSupplyService(PULL.NONE);
				if (CommonUtil.isNotEmpty(cache)) {
					try {
						NetListResponse<SupplyDemand> response = mSupplyDemandManager
								.parseSupplyDemandListRes(cache);
						if (CommonUtil.isNotEmpty(response)) {
							mSupplyDemands.addAll(response
									.getList());
							isClear = true;
							mAdapter.notifyDataSetChanged();
							emptyLayout
									.setVisibility(View.GONE);
							stop();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				loadSupplyService(PULL.NONE);
				break;
			default:
				cache = mPreferences.getString(MYSUPPLY, "");
				if (CommonUtil.isNotEmpty(cache)) {
					try {
						NetListResponse<SupplyDemand> response = mSupplyDemandManager
								.parseSupplyDemandListRes(cache);
						if (CommonUtil.isNotEmpty(response)) {
							mSupplyDemands.addAll(response
									.getList());
							mAdapter.notifyDataSetChanged();
							stop();
							emptyLayout
									.setVisibility(View.GONE);
						} else {
							// The cache parsed to an empty response, so the offline message is
							// shown instead of rows.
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
		// Stops a running load so its result is not applied to the list while the fragment is
		// paused.
		cancelTask();
	}

	public void cancelTask() {
		// Only a task that is still running is cancelled; pending or finished tasks are left as
		// they are.
		if (mSupplyAsyncTask != null
				&& mSupplyAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSupplyAsyncTask.cancel(true);
			// A cancelled task skips onPostExecute, so its pull ends here and a pull-up's page
			// is put back.
			if (mSupplyAsyncTask.pull == PULL.UP) mCurPage--;
			if (mSupplyAsyncTask.pull != PULL.NONE) mListView.onRefreshComplete();
			mSupplyAsyncTask = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casts the host; a host of any other activity type throws ClassCastException here.
		mActivity = (MySupplyDemandTabActivity) activity;
	}

	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Page 1 with PULL.DOWN makes onPostExecute clear the list before adding the new rows.
			mCurPage = 1;
			loadData(PULL.DOWN);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Example: with mCurPage at 2 this requests page 3; if that load fails, onPostExecute
			// sets mCurPage back to 2.
			mCurPage += 1;
			loadData(PULL.UP);
		}
	};

	/**
	 * Thin forwarder kept for the pull listener; all loads go through loadSupplyService.
	 */
	private void loadData(PULL pull) {
		loadSupplyService(pull);
	}

	private void loadSupplyService(PULL pull) {
		// At most one load runs at a time; a request made while one is running is dropped, and a
		// dropped pull ends at once with a pull-up's page put back.
		if (mSupplyAsyncTask == null
				|| mSupplyAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			mSupplyAsyncTask = new SupplyAsyncTask(pull);
			mSupplyAsyncTask.execute();
		} else if (pull != PULL.NONE) {
			if (pull == PULL.UP) mCurPage--;
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Deletes one entry on the server and removes it from the shown list only when the response
	 * reports success.
	 */
	private class DeleteSupplyDemandTask extends
			AsyncTask<String, Void, NetResponse> {
		private SupplyDemand supplyDemand;

		public DeleteSupplyDemandTask(SupplyDemand supplyDemand) {
			this.supplyDemand = supplyDemand;
		}

		@Override
		protected NetResponse doInBackground(String... params) {
			// Stays null if the request throws, and onPostExecute then shows no toast at all.
			NetResponse response = null;
			try {
				response = mSupplyDemandManager
						.deleteSupplyDemand(supplyDemand.getPkid() + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetResponse result) {
			super.onPostExecute(result);
			if (CommonUtil.isNotEmpty(result)) {
				if (result.isSuccess()) {
					ToastUtils.show(mActivity, "供应删除成功！");
					// Removes the entry with List.remove(Object), so the entry is matched by
					// equals.
					mSupplyDemands.remove(supplyDemand);
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.show(mActivity, "供应删除失败！");
				}
			}
		}
	}

	private void setOperationDialog(final SupplyDemand supplyDemand) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// Concatenating with an empty string gives the builder a non-null title string.
		builder.setTitle(supplyDemand.getTitle() + "");
		builder.setItems(operationArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String oper = operationArray[which];
				if (oper.equals("编辑")) {
					dialog.dismiss();
					Intent intent = new Intent(mActivity,
							PublishSupplyDemandActivity.class);
					// Sends isAdd as false together with the entry itself, so the entry type must
					// be Serializable or Parcelable for putExtra to accept it.
					intent.putExtra("isAdd", false);
					intent.putExtra("type", "1");
					intent.putExtra("supplyDemand", supplyDemand);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (oper.equals("删除")) {
					dialog.dismiss();
					AlertDialog.Builder diaBuilder = new AlertDialog.Builder(
							mActivity);
					diaBuilder.setTitle("温馨提示");
					diaBuilder.setMessage("你确定删除该供应吗?");
					// The negative button carries the confirm label and starts the delete, while
					// the positive button carries the cancel label and only dismisses the dialog.
					diaBuilder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new DeleteSupplyDemandTask(supplyDemand).execute();
								}
							});
					diaBuilder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					diaBuilder.create().show();
				}
			}
		});
		builder.create().show();
	}

	public class SupplyAsyncTask extends
			AsyncTask<Void, Void, NetListResponse<SupplyDemand>> {

		/**
		 * Records which gesture started this load; it decides whether the pull indicator is ended,
		 * whether the page is put back, and whether the list is replaced.
		 */
		PULL pull = PULL.NONE;

		public SupplyAsyncTask(PULL pull) {
			this.pull = pull;
		}

		@Override
		protected NetListResponse<SupplyDemand> doInBackground(Void... args) {
			NetListResponse<SupplyDemand> response = null;
			try {
				// Requests page mCurPage with 10 rows per page. mCurPage is read on the background
				// thread when the task runs, and the remaining arguments are fixed.
				response = mSupplyDemandManager.querySupplyDemand(mCurPage, 10,
						mSearch, "1", "2", feilei, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetListResponse<SupplyDemand> result) {
			stop();
			// 刷新结束
			if (pull != PULL.NONE) {
				mListView.onRefreshComplete();
			}
			// A pull-up that got no page puts its page back, so the next pull-up asks for it again.
			if (pull == PULL.UP && (CommonUtil.isEmpty(result) || !result.isSuccess())) mCurPage--;
			// 列表为空时禁用上拉加载
			if (mSupplyDemands.size() == 0) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// 加载数据失败
			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("数据获取失败");
			} else {
				if (result.isSuccess()) {
					List<SupplyDemand> list = result.getList();
					mAllCount = result.getAllCount();
					// A first load or pull-down replaces the list, while a pull-up appends to it.
					if (pull == PULL.DOWN || pull == PULL.NONE) {
						mSupplyDemands.clear();
						mAdapter.notifyDataSetChanged();
					}
					// The return skips the mode update and the final notify below; the clear above
					// has already been notified.
					if (list.isEmpty()) { // 数据为空
						loadingTitle.setText("无数据");
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						return;
					} else {
						if (isClear) {
							mSupplyDemands.clear();
							isClear = false;
						}
						// Caches the raw response text from the manager, which the onResume cache
						// path parses again on later visits.
						if (!isCache) {
							mPreferences
									.putString(
											MYSUPPLY,
											mSupplyDemandManager
													.getResultString());
							isCache = true;
						}
						mSupplyDemands.addAll(list);
						emptyLayout.setVisibility(View.GONE);
					}

				} else {
					loadingTitle.setText("获取数据失败");
				}

				// 未加载完全部数据时允许上拉加载更多
				if (mAllCount <= mSupplyDemands.size()) {
					// Example: mAllCount 25 with 20 rows enables both directions; after a page of
					// 5 more, 25 <= 25 disables pull-up. On a failed result mAllCount keeps its
					// previous value.
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				// Redraws after an append or a failure, since the rows added above were not yet
				// notified.
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
