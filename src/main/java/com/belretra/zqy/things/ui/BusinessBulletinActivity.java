/*
 * Shows a paged list of bulletins in a pull-to-refresh list and opens a detail screen when a row
 * is tapped. On create it starts a loading spinner and requests page 1. Pulling down reloads page
 * 1 and replaces the list, and pulling up requests the next page and appends it. All of these go
 * through loadBulletinsService, which runs at most one BusinessBulletinListTask at a time. The
 * task's onPostExecute updates the shared list, stops the spinner, closes the refresh header and
 * enables pull-up only while the server's total count exceeds the number of rows loaded.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.belretra.zqy.things.model.BusinessBulletin;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.BusinessBulidManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 创业快报列表
 */
public class BusinessBulletinActivity extends BaseActivity  implements OnClickListener {
	
	private View mBackBtn;//返回按钮
	private PullToRefreshListView mListView;
	private TextView mTitle;
	private LinearLayout emptyLayout;
	private ImageView mLoadingImageView;
	private TextView loadingTitle;
	private BusinessBulletinAdapter mAdapter;
	private BusinessBulidManager mBusinessBulidManager;		
	private BusinessBulletinListTask mBusinessBulletinListTask;
	
	/**
	 * 1-based page number sent with each request. The first load and pull down set it to 1, pull
	 * up raises it before the request, and undoPull lowers it again when an up pull brings
	 * nothing.
	 */
	private int mCurPage = 1;
	/**
	 * Total count reported by the server, compared with the loaded size to decide whether pull-up
	 * stays enabled.
	 */
	private int mAllCount = 0;
	private String pageName = "创业快报";
	/**
	 * Backing list for both the adapter and the item click handler; only onPostExecute changes it,
	 * on the UI thread.
	 */
	private ArrayList<BusinessBulletin> mBusinessBulletins = new ArrayList<BusinessBulletin>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		initView();
	}
	
	private void initView(){
		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("创业快报");
		
		mBusinessBulidManager = new BusinessBulidManager();
		
		mListView = (PullToRefreshListView) findViewById(R.id.lv_data);
		mListView.setOnRefreshListener(mOnRefreshListener);
		
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		mLoadingImageView = (ImageView) findViewById(R.id.loading_icon);
		loadingTitle = (TextView) findViewById(R.id.loading_title);
		
		mAdapter = new BusinessBulletinAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(businessSpecialListListener);
		// The spinner started here keeps turning until onPostExecute calls stop().
		loading();
		loadCacheData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		// With no network only the message changes; a task that is already running is not
		// cancelled.
		if (!HTTPUtil.isNetWorkConnected(mActivity)) {
			mLoadingImageView.setVisibility(View.GONE);
			loadingTitle.setText("网络已断开，请检查网络");
		}
	}
	
	private void loadCacheData(){
		mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
		loadData(PULL.NONE);
	}

	/**
	 * 正在加载中
	 */
	private void loading() {
		Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
		// When no rotate animation is returned the icon stays visible but does not turn.
		if (mRotateAnimation != null) {
			mLoadingImageView.startAnimation(mRotateAnimation);
		}
	}

	/**
	 * 正在加载中，停止
	 */
	private void stop() {
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(pageName);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		
		default:
			break;
		}
	}
	/**
	 * description 访问数据
	 */
	private void loadData(final PULL pull) {
			loadBulletinsService(pull);
	}
	
	private void loadBulletinsService(PULL pull) {
		// Only one list request runs at a time. A pull made while a task is RUNNING starts nothing
		// new and is finished at once.
		if (mBusinessBulletinListTask == null
				|| mBusinessBulletinListTask.getStatus() != Status.RUNNING) {
			// A new task is built for each load because an AsyncTask instance can be executed only
			// once.
			mBusinessBulletinListTask = new BusinessBulletinListTask(pull);
			mBusinessBulletinListTask.execute();
		} else {
			undoPull(pull);
		}
	}

	/**
	 * 这次下拉或上拉没有取到数据(有加载正在进行而被丢弃, 或请求失败):
	 * 收起刷新头, 上拉先加的页码退回, 下次上拉还取这一页
	 */
	private void undoPull(PULL pull) {
		// A NONE load shows no refresh header, so there is nothing to close.
		if (pull != PULL.NONE) {
			mListView.onRefreshComplete();
		}
		if (pull == PULL.UP) {
			// Example: on page 2 a pull up makes it 3; if that fails it goes back to 2, so the
			// next pull up asks for page 3 again.
			mCurPage--;
		}
	}
	/**
	 * click events for business special list
	 */
	private OnItemClickListener businessSpecialListListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int size = mBusinessBulletins.size();
			if (position >= 0 && position <= size) {
				// The list index is position - 1, so position 1 opens the first bulletin.
				BusinessBulletin item = mBusinessBulletins.get(position - 1);
				Intent it = new Intent(mActivity, CommonDetailActivity.class);
				// Passing the object as an extra requires BusinessBulletin to be Serializable or
				// Parcelable.
				it.putExtra("businessAdvisory", item);
				it.putExtra("module", "businessAdvisory");
				startActivity(it);
				mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		}
	};
	
	/* 刷新事件 */
	OnRefreshListener2<ListView> mOnRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to page 1 makes the result replace the list rather than append to it.
			mCurPage = 1;
			loadData(PULL.DOWN);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is raised before the request; undoPull takes it back if nothing arrives.
			mCurPage++;
			loadData(PULL.UP);
		}
	};
	
	// 加载创业快报列表
	public class BusinessBulletinListTask extends
			AsyncTask<Void, Void, NetListResponse<BusinessBulletin>> {
		/**
		 * Decides whether the result replaces or extends the list and whether a refresh header
		 * must be closed.
		 */
		PULL pull = PULL.NONE;

		public BusinessBulletinListTask(PULL pull) {
			this.pull = pull;
		}

		@Override
		protected NetListResponse<BusinessBulletin> doInBackground(Void... params) {
			// Any exception is swallowed, so a failed request reaches onPostExecute as a null
			// result.
			NetListResponse<BusinessBulletin> response = null;
			try {
				// Asks for page mCurPage with 10 rows per page; mCurPage is read here on the
				// background thread.
				response = mBusinessBulidManager.queryBusinessBulletinList(mCurPage, 10, "70", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(NetListResponse<BusinessBulletin> result) {
			stop();
			if(pull!=PULL.NONE){
				mListView.onRefreshComplete();
			}
			if(mBusinessBulletins.size()==0){
				// While no rows are loaded, pull-up is switched off before the result is examined.
				mListView.setMode(Mode.PULL_FROM_START);
			}
			// A null or empty response shows a failure message and rolls back the pull, then
			// returns before the mode or adapter is touched again.
			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("数据获取失败");
				undoPull(pull);
				return;
			} else if (result.isSuccess()) {
				List<BusinessBulletin> list = result.getList();
				mAllCount = result.getAllCount();
				// NONE and DOWN replace the list, and UP appends to it.
				if(pull==PULL.DOWN||pull==PULL.NONE){
					mBusinessBulletins.clear();
					mAdapter.notifyDataSetChanged();
				}
				// An empty page returns early, after a DOWN or NONE clear, so the mode is not
				// recalculated and the empty layout stays as it was.
				if (list.isEmpty()) {
					loadingTitle.setText("无数据");
					return;
				} else {
					mBusinessBulletins.addAll(list);
				}
				emptyLayout.setVisibility(View.GONE);
				if(mBusinessBulletins.size()==0){
					mListView.setMode(Mode.PULL_FROM_START);
				}
			} else {
				loadingTitle.setText("获取数据失败");
				undoPull(pull);
			}
			// Example: a total of 25 with 20 rows loaded gives BOTH; with 25 loaded only pull-down
			// remains.
			if(mAllCount<=mBusinessBulletins.size()){
				mListView.setMode(Mode.PULL_FROM_START);
			}else{
				mListView.setMode(Mode.BOTH);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class BusinessBulletinAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts the shared list directly, so every change to it is followed by
			// notifyDataSetChanged.
			return mBusinessBulletins.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and tags a holder only for a new row; recycled rows reuse their holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.business_bulletin_item,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.business_bulletin_item_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.business_bulletin_item_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BusinessBulletin businessBulletin = mBusinessBulletins.get(position);
			// Only a non-empty title and date are written into the row.
			if (CommonUtil.isNotEmpty(businessBulletin)) {
				String buString = businessBulletin.getTitle();
				if (CommonUtil.isNotEmpty(buString)) {
					holder.title.setText(buString);
				}
				String time = businessBulletin.getFdate();
				if (CommonUtil.isNotEmpty(time)) {
					holder.time.setText(time);
				}

			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView title;
		TextView time;
	}
}
