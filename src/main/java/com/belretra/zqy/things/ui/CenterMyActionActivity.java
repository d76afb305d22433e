/*
 * Shows the list returned by queryMyActionList as a paged pull-to-refresh list and opens a detail
 * screen when an entry is tapped. Each resume schedules a reload of page 1 after 200 ms, pulling
 * down reloads page 1, and pulling up fetches the next page. Every load goes through loadData,
 * which lets only one GetActionListTask run at a time; the task's onPostExecute merges results
 * into mDatas, stops the loading spinner, and keeps pull-up enabled only while the server's total
 * exceeds the items held.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants.PULL;
import com.belretra.zqy.things.adapter.MyActionAdapter;
import com.belretra.zqy.things.model.ActionInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.ActionManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CenterMyActionActivity extends BaseActivity {
	private String pageName = "我的活动";
	private View mBackBtn, mRightBtn;
	private TextView mTitle;
	private PullToRefreshListView mListView;
	private MyActionAdapter mAdapter;
	private ArrayList<ActionInfo> mDatas = new ArrayList<ActionInfo>();
	/**
	 * One-based page the background task requests next; pull-up raises it before loading, and
	 * undoPull lowers it again if that load does not happen or fails.
	 */
	private int mCurPage = 1;
	/**
	 * Total reported by the last successful response, compared with mDatas.size() to decide
	 * whether more pages remain.
	 */
	private int mAllCount = 0;
	private TextView mEmptyText;
	private ImageView mLoadingImageView;
	/**
	 * Most recently started task, kept so loadData can tell whether a fetch is still running.
	 */
	private GetActionListTask mGetActionListTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.center_my_action);
		initView();
	}

	private void initView() {
		mBackBtn = this.findViewById(R.id.back_btn);
		mRightBtn = findViewById(R.id.my_action_btn);
		mTitle = (TextView) this.findViewById(R.id.title);
		mListView = (PullToRefreshListView) this.findViewById(R.id.lv_data);
		mRightBtn.setVisibility(View.GONE);
		mTitle.setText("我的活动");

		mAdapter = new MyActionAdapter(this);
		mAdapter.setDatas(mDatas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// list positions are offset by one for the pull-to-refresh header
				int index = 0;
				if (position - 1 >= 0)
					index = position - 1;
				ActionInfo mActionItem = mDatas.get(index);
				if (mActionItem != null) {
					// Entries with status -1, 0, 1 or 2 get isapply set to 1 on the list item
					// itself before it is passed to the detail screen.
					if (mActionItem.getStatus() == -1 || mActionItem.getStatus() == 1 || mActionItem.getStatus() == 0 || mActionItem.getStatus() == 2) {
						mActionItem.setIsapply(1);
					}
					Intent intent = new Intent(mActivity, CommonDetailActivity.class);
					intent.putExtra("action", mActionItem);
					intent.putExtra("module", "action");
					intent.putExtra("isShare", false);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

			}
		});

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			}
		});

		// The empty layout holds a rotating loading icon and a title; it shows while the list has
		// no rows, and its text is replaced once a result arrives.
		View contentView = this.findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView) contentView.findViewById(R.id.loading_icon);
		mEmptyText = (TextView) contentView.findViewById(R.id.loading_title);
		mListView.setEmptyView(contentView);
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		if (mRotateAnimation != null)
			mLoadingImageView.startAnimation(mRotateAnimation);
		mListView.setOnRefreshListener(mOnRefreshListener2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		// The reload runs 200 ms after resume, and since loadCacheData resets to page 1 with
		// PULL.NONE, each return to this screen replaces the list with the first page.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadCacheData();
			}
		}, 200);

	}

	/**
	 * Starts a fresh network load of page 1 with no pull gesture to finish afterwards.
	 */
	private void loadCacheData() {
		mCurPage = 1;
		loadData(PULL.NONE);

	}

	private void loadData(final PULL pullType) {
		if (!HTTPUtil.isNetWorkConnected(mActivity)) {
			ToastUtils.show(mActivity, "网络已断开，请检查网络…");
			undoPull(pullType);
			return;
		}
		// Only one fetch runs at a time. A load requested while another is still running is
		// ignored, and an ignored pull is finished at once.
		if (mGetActionListTask == null || mGetActionListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetActionListTask = new GetActionListTask(pullType);
			mGetActionListTask.execute();
		} else {
			undoPull(pullType);
		}

	}

	/**
	 * 这次下拉或上拉没有取到数据(网络已断开, 有加载正在进行而被丢弃, 或请求失败):
	 * 收起刷新头, 上拉先加的页码退回, 下次上拉还取这一页
	 */
	private void undoPull(PULL pull) {
		if (pull != PULL.NONE) {
			mListView.onRefreshComplete();
		}
		if (pull == PULL.UP) {
			mCurPage--;
		}
	}

	/**
	 * Only stops and hides the spinner in the empty view; the empty text is left for onPostExecute
	 * to set.
	 */
	private void cancelLoad() {
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	public class GetActionListTask extends AsyncTask<Void, Void, NetListResponse<ActionInfo>> {
		PULL pull = PULL.NONE;

		public GetActionListTask(PULL pullType) {
			this.pull = pullType;
		}

		@Override
		protected NetListResponse<ActionInfo> doInBackground(Void... arg0) {
			NetListResponse<ActionInfo> responseInfo = null;
			try {
				responseInfo = new ActionManager().queryMyActionList(mCurPage, 10, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseInfo;
		}

		@Override
		protected void onPostExecute(NetListResponse<ActionInfo> responseInfo) {
			cancelLoad();
			if (pull != PULL.NONE) {
				mListView.onRefreshComplete();
			}
			// If nothing is held yet, pull-up is switched off and the empty text set before the
			// result is looked at; a non-null response recomputes the mode below.
			if (mDatas.size() == 0) {
				mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
				mEmptyText.setText("你还未办理任何业务");
			}
			if (CommonUtil.isEmpty(responseInfo)) {
				ToastUtils.showShort(mActivity, "数据获取失败");
				undoPull(pull);
			} else {
				if (responseInfo.isSuccess()) {
					List<ActionInfo> mList = responseInfo.getList();
					mAllCount = responseInfo.getAllCount();
					// An initial load or pull-down replaces the list, while a pull-up appends;
					// with a total of 25, pages 1, 2 and 3 leave 10, 20 and 25 items held.
					if ((pull == PULL.DOWN || pull == PULL.NONE)) {
						mDatas.clear();
					}
					if (CommonUtil.isNotEmpty(mList)) {
						mDatas.addAll(mList);
					}
					if (mDatas.size() == 0) {
						mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
						mEmptyText.setText("无数据");
					}
				} else {
					ToastUtils.showShort(mActivity, "获取数据失败");
					undoPull(pull);
				}
				// More items on the server than held enables both directions so pull-up can fetch
				// the next page; a total of 25 with 20 held gives BOTH, while 25 held leaves only
				// pull-down.
				if (mAllCount <= mDatas.size()) {
					mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Back to the first page so the result clears and replaces the list.
			mCurPage = 1;
			loadData(PULL.DOWN);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Raised before the load; if the load is dropped or fails, undoPull lowers it back so
			// the same page is requested next time.
			mCurPage++;
			loadData(PULL.UP);
		}
	};

}
