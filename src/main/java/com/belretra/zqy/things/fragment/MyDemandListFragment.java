/*
 * Lists the current user's demand entries in a pull-to-refresh list, ten to a page. onResume loads
 * only when the list is empty and picks its path by network type: Wi‑Fi loads from the server,
 * mobile loads and shows the cached first page in the meantime, and any other type shows only the
 * cache or a disconnected message. SupplyAsyncTask fetches page mCurPage and merges it into
 * mSupplyDemands. A pull down resets to page 1; a pull up moves ahead one page, and that step is
 * undone when the load fails, is ignored or is cancelled. A long press offers edit or delete, and
 * delete runs DeleteSupplyDemandTask, which removes the entry on success.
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
import com.belretra.zqy.things.Constants;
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

/**
 * 我的信息--需求列表
 */
public class MyDemandListFragment extends Fragment {
	public static final String TAG = MySupplyListFragment.class.getSimpleName();
	private String pageName = "供应";
	/**
	 * Preference key under which the raw text of the first successful page is cached.
	 */
	public static final String MYDEMAND = "mydemand";
	private View mView;
	private MySupplyDemandAdapter mAdapter;
	/**
	 * Given to the adapter in initView; each change made here is followed by notifyDataSetChanged.
	 */
	private ArrayList<SupplyDemand> mSupplyDemands = new ArrayList<SupplyDemand>();
	private SupplyAsyncTask mSupplyAsyncTask;
	private PullToRefreshListView mListView;
	/**
	 * isClear is set once cached entries are shown, so the next non-empty server page first clears
	 * them; isCache lets only the first non-empty page of this instance be written to the cache.
	 */
	private boolean isClear, isCache;
	private LinearLayout emptyLayout;

	private ListView listView;

	private MySupplyDemandTabActivity mActivity;
	private SupplyDemandManager mSupplyDemandManager;
	private String mSearch = "";
	/**
	 * mCurPage is 1-based and is the page the next task asks for; mAllCount is the server's total,
	 * used to decide whether pulling up stays possible.
	 */
	private int mCurPage = 1, mAllCount = 0;
	private PreferencesUtil mPreferences;
	private ImageView mLoadingImageView;
	private TextView loadingTitle;
	/**
	 * Passed to querySupplyDemand as a filter and never changed in this class, so it stays empty.
	 */
	private String feilei = "";
	/**
	 * The click handler compares the chosen label text, so these strings double as the action
	 * keys.
	 */
	private String[] operationArray = new String[] { "编辑", "删除" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Switches off Umeng's automatic activity timing so this page can be timed by hand with
		// onPageStart and onPageEnd.
		MobclickAgent.openActivityDurationTrack(false);
		if (mActivity == null) {
			mActivity = (MySupplyDemandTabActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.common_list_refresh, container, false);
		initView();
		return mView;
	}
	
	/**
	 * Spins the loading icon when AnimationUtil supplies an animation; with null the icon stays
	 * still.
	 */
	private void loading(){
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		if (mRotateAnimation != null) {
			mLoadingImageView.startAnimation(mRotateAnimation);
		}
	}
	/**
	 * Stops the spin and hides the icon; it is called on every finished load and whenever cached
	 * data is shown.
	 */
	private void stop(){
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(View.GONE);
	}

	private void initView() {
		mListView = (PullToRefreshListView) mView.findViewById(R.id.lv_lists);
		emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
		loadingTitle = (TextView) mView.findViewById(R.id.loading_title);
		listView = mListView.getRefreshableView();
		mSearch = "";
		mSupplyDemandManager = new SupplyDemandManager();
		mPreferences = new PreferencesUtil(mActivity,
				PreferencesUtil.TYPE.SERVICEDATAS);
		mAdapter = new MySupplyDemandAdapter(mActivity);
		mAdapter.setDatas(mSupplyDemands);
		mListView.setAdapter(mAdapter);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Sets a 6dp top gap above the list, converted to pixels for the device density.
		lp.setMargins(0, DensityUtil.dip2px(mActivity, 6), 0, 0);
		mListView.setLayoutParams(lp);
		listView.setPadding(0,0,0,0);
		mListView.setOnRefreshListener(mOnRefreshListener2);
		mListView.setVisibility(View.VISIBLE);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count one header row ahead of the data, so position 1 maps to index 0
				// and position 0 is held at 0.
				int seletion = 0;
				if ((position - 1) < 0) {
					seletion = 0;
				} else {
					seletion = position - 1;
				}
				SupplyDemand supplyDemand = mSupplyDemands.get(seletion);
				if(CommonUtil.isNotEmpty(supplyDemand)){
					// The view count is raised only on the local copy and shown at once; it is
					// stored as a string, so it is parsed, increased and turned back into text.
					supplyDemand.setBrowser((Integer.parseInt(supplyDemand.getBrowser()) + 1)+"");
					mAdapter.notifyDataSetChanged();
					Intent intent = new Intent(mActivity,SupplyDemandDetailActivity.class);
					intent.putExtra("pkid", supplyDemand.getPkid());
					intent.putExtra("type", "2");
					intent.putExtra("title", supplyDemand.getTitle());
					intent.putExtra("shareUrl", supplyDemand.getShareurl());
					intent.putExtra("imgurl", supplyDemand.getSdImg());
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		
		// Set on the inner ListView. Returning true uses up the long press so no item click
		// follows it.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int seletion = 0;
				if ((position - 1) < 0) {
					seletion = 0;
				} else {
					seletion = position - 1;
				}
				SupplyDemand supplyDemand = mSupplyDemands.get(seletion);
				if(CommonUtil.isNotEmpty(supplyDemand)){
					setOperationDialog(supplyDemand);
				}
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
		MobclickAgent.onPageStart(pageName); // 统计页面
		loading();
		int type = HTTPUtil.getNetType(mActivity);
		// With entries already present, for example after returning from a detail screen, no
		// reload happens and only the loading indicator is cleared.
		if(mSupplyDemands.isEmpty()){
			switch (type) {
			case ConnectivityManager.TYPE_WIFI:
				loadSupplyService(Constants.PULL.NONE);
				break;
			// The server load starts first and the cache fills the list in the meantime; isClear
			// makes the later server page replace these cached entries.
			case ConnectivityManager.TYPE_MOBILE:
				loadSupplyService(Constants.PULL.NONE);
				String cache = mPreferences.getString(MYDEMAND, "");
				if (CommonUtil.isNotEmpty(cache)) {
					NetListResponse<SupplyDemand> response;
					try {
						response = mSupplyDemandManager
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
			// No connection or another network type: only the cache is shown, or a disconnected
			// message if the cache is empty or cannot be parsed.
			default:
				String cacheStr = mPreferences.getString(MYDEMAND, "");
				if (CommonUtil.isNotEmpty(cacheStr)) {
					NetListResponse<SupplyDemand> response;
					try {
						response = mSupplyDemandManager
								.parseSupplyDemandListRes(cacheStr);
						if (CommonUtil.isNotEmpty(response)) {
							mSupplyDemands.addAll(response.getList());
							mAdapter.notifyDataSetChanged();
							stop();
							emptyLayout.setVisibility(View.GONE);
						}else{
							mLoadingImageView.setVisibility(View.GONE);
							loadingTitle.setText("网络已断开，请检查网络");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					mLoadingImageView.setVisibility(View.GONE);
					loadingTitle.setText("网络已断开，请检查网络");
				}
				
				break;
			}
		}else{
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
		if (mSupplyAsyncTask != null
				&& mSupplyAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSupplyAsyncTask.cancel(true);
			// A cancelled task skips onPostExecute, so its pull ends here and a pull-up's page
			// is put back.
			if (mSupplyAsyncTask.pull == Constants.PULL.UP) mCurPage--;
			if (mSupplyAsyncTask.pull != Constants.PULL.NONE) mListView.onRefreshComplete();
			mSupplyAsyncTask = null;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreate, so mActivity is already set there; it is set again on each attach.
		mActivity = (MySupplyDemandTabActivity) activity;
	}

	private void loadData(Constants.PULL pull) {
		loadSupplyService(pull);
	}

	// 获取需求信息
	private void loadSupplyService(Constants.PULL pull) {
		// A load requested while another is running is ignored, and an ignored pull ends at once
		// with a pull-up's page put back.
		if (mSupplyAsyncTask == null
				|| mSupplyAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			mSupplyAsyncTask = new SupplyAsyncTask(pull);
			mSupplyAsyncTask.execute();
		} else if (pull != Constants.PULL.NONE) {
			if (pull == Constants.PULL.UP) mCurPage--;
			mListView.onRefreshComplete();
		}
	}

	/**
	 * A pull down goes back to page 1; a pull up raises the page before loading, so the task asks
	 * for the next page.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			mCurPage = 1;
			loadData(Constants.PULL.DOWN);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mCurPage++;
			loadData(Constants.PULL.UP);
		}
	};

	public class SupplyAsyncTask extends
			AsyncTask<Void, Void, NetListResponse<SupplyDemand>> {
		/**
		 * Records which gesture started the load; onPostExecute uses it to end the refresh, undo a
		 * pull-up page and decide whether to clear the list.
		 */
		Constants.PULL pull = Constants.PULL.NONE;

		public SupplyAsyncTask(Constants.PULL pull) {
			this.pull = pull;
		}

		@Override
		protected NetListResponse<SupplyDemand> doInBackground(Void... args) {
			NetListResponse<SupplyDemand> response = null;
			try {
				// Ten entries per page, with fixed type arguments; an exception leaves the
				// response null, which is handled as a failed load.
				response = mSupplyDemandManager.querySupplyDemand(mCurPage, 10,
						mSearch, "2", "2", feilei, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetListResponse<SupplyDemand> result) {
			stop();
			if (pull != Constants.PULL.NONE) {
				mListView.onRefreshComplete();
			}
			// A pull-up that got no page puts its page back, so the next pull-up asks for it again.
			if (pull == Constants.PULL.UP && (CommonUtil.isEmpty(result) || !result.isSuccess())) mCurPage--;
			// While the list is empty, only pulling down is allowed.
			if (mSupplyDemands.size() == 0) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("数据获取失败");
			} else {
				if (result.isSuccess()) {
					List<SupplyDemand> list = result.getList();
					mAllCount = result.getAllCount();
					// A first load or a pull down replaces the list; for example, pulling down
					// after three pages removes all 30 entries and adds page 1 again.
					if (pull == Constants.PULL.DOWN
							|| pull == Constants.PULL.NONE) {
						mSupplyDemands.clear();
						mAdapter.notifyDataSetChanged();
					}
					// Returns before the mode check below, so an empty page always leaves only
					// pull down enabled.
					if (list.isEmpty()) {
						loadingTitle.setText("无数据");
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						return;
					}

					if (isClear) {
						mSupplyDemands.clear();
						isClear = false;
					}
					// Caches the raw text the manager kept from this reply, which the next
					// onResume can parse back when offline or on mobile.
					if (!isCache) {
						mPreferences.putString(MYDEMAND,
								mSupplyDemandManager.getResultString());
						isCache = true;
					}
					mSupplyDemands.addAll(list);
					emptyLayout.setVisibility(View.GONE);
				} else {
					loadingTitle.setText("获取数据失败");
				}
				// Example: with mAllCount 25, after pages 1 and 2 the list holds 20, so both
				// directions stay on; page 3 brings it to 25 and pulling up turns off.
				if (mAllCount <= mSupplyDemands.size()) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}

				mAdapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Builds the edit/delete menu for one entry. Edit opens PublishSupplyDemandActivity with isAdd
	 * false and the entry itself as an extra; delete asks again before running the task.
	 */
	private void setOperationDialog(final SupplyDemand supplyDemand) {
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
		b.setTitle(supplyDemand.getTitle() + "");
		b.setItems(operationArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String oper = operationArray[which];
				if (oper.equals("编辑")) {
					dialog.dismiss();
					Intent intent = new Intent(mActivity,
							PublishSupplyDemandActivity.class);
					intent.putExtra("isAdd", false);
					intent.putExtra("type", "2");
					intent.putExtra("supplyDemand", supplyDemand);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if (oper.equals("删除")) {
					dialog.dismiss();
					AlertDialog.Builder diaBuilder = new AlertDialog.Builder(
							mActivity);
					diaBuilder.setTitle("温馨提示");
					diaBuilder.setMessage("你确定删除该需求吗?");
					// The negative button, labelled 确定, starts the delete, while the positive
					// button, labelled 取消, only closes the dialog.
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
		b.create().show();
	}
	
	
	
	/**
	 * Deletes by the entry's pkid. A null reply shows nothing; a failure shows a toast and leaves
	 * the list unchanged.
	 */
	private class DeleteSupplyDemandTask extends AsyncTask<String, Void, NetResponse>{
		private SupplyDemand supplyDemand;
		
		public DeleteSupplyDemandTask(SupplyDemand supplyDemand){
			this.supplyDemand = supplyDemand;
		}

		@Override
		protected NetResponse doInBackground(String... params) {
			NetResponse response = null;
			try{
				response = mSupplyDemandManager.deleteSupplyDemand(supplyDemand.getPkid()+"");
			}catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(NetResponse result) {
			super.onPostExecute(result);
			if(CommonUtil.isNotEmpty(result)){
				if(result.isSuccess()){
					ToastUtils.show(mActivity, "需求删除成功！");
					// Removes the same object that was taken from mSupplyDemands for the menu, so
					// it is found in the list.
					mSupplyDemands.remove(supplyDemand);
					mAdapter.notifyDataSetChanged();
				}else{
					ToastUtils.show(mActivity, "需求删除失败！");
				}
			}
		}
	}
}
