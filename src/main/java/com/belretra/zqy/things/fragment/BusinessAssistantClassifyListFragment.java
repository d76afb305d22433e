/*
 * Shows a three-column grid of ClassifyInfo entries that comes from a background request through
 * PolicieManager, with a copy of the last good response kept in preferences under CLASSIFY. Each
 * time it resumes with an empty list, onResume chooses by network type: on mobile it starts a
 * fetch and fills the grid from the cache meanwhile, on wifi it only fetches, and otherwise it
 * uses the cache alone or shows a disconnected message. ClassifyInfoListTask replaces the list
 * when the fetch succeeds. onPause cancels a running fetch, and tapping an item opens
 * BusinceAssitantListActivity with that entry.
 */
package com.belretra.zqy.things.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.belretra.zqy.things.adapter.BusinessAssistanModuelAdapter;
import com.belretra.zqy.things.model.ClassifyInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.PolicieManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.BusinceAssitantListActivity;
import com.belretra.zqy.things.ui.BusinessAssistantTabActivity;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.DensityUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BusinessAssistantClassifyListFragment extends Fragment {
	public static final String TAG = BusinessAssistantClassifyListFragment.class.getSimpleName();
	public static final String CLASSIFY="classify";
	
	private PullToRefreshGridView gridView;
	private View mView;
	private BusinessAssistantTabActivity mActivity;
	/**
	 * The adapter is given this list in initView, and every update changes it in place and then
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<ClassifyInfo> mClassifyInfos=new ArrayList<ClassifyInfo>();
	
	private BusinessAssistanModuelAdapter busAdapter;
	private PolicieManager mPolicieManager;
	private PreferencesUtil mPreferences;
	
	/**
	 * Sent as the page number with a page size of 10, and the shown code never changes it, so
	 * every fetch asks for page 1.
	 */
	private int mCurPage=1;
	private int mAllCount=0;
	
	private LinearLayout emptyLayout;
	private ImageView mLoadingImageView;
	private TextView loadingTitle;
	
	private String pageName="企业助手";
	
	private ClassifyInfoListTask mClassifyInfoListTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.openActivityDurationTrack(false);
		// onAttach normally sets mActivity before this runs, so this only covers the case where it
		// is still null.
		if(mActivity ==null){
			mActivity=(BusinessAssistantTabActivity)getActivity();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.common_grid_refresh, container, false);
		initView();
		return mView;
	}
	
	@SuppressLint("NewApi")
	private void initView(){
		gridView=(PullToRefreshGridView) mView.findViewById(R.id.gv_lists);
		emptyLayout=(LinearLayout) mView.findViewById(R.id.empty_layout);
		mLoadingImageView=(ImageView) mView.findViewById(R.id.loading_icon);
		loadingTitle=(TextView) mView.findViewById(R.id.loading_title);
		
		mPreferences=new PreferencesUtil(mActivity, PreferencesUtil.TYPE.SERVICEDATAS);
		
		// Users cannot pull to refresh at first. onPostExecute switches to PULL_FROM_START only
		// when a successful response has an empty list, so a pull can retry.
		gridView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				loadClassify();
			}
		});
		gridView.setOnItemClickListener(onClassifyItemClickListener);
		GridView mGridView=gridView.getRefreshableView();
		mGridView.setBackgroundColor(Color.WHITE);
		mView.findViewById(R.id.root).setBackgroundColor(Color.WHITE);
		mGridView.setNumColumns(3);
		
		mPolicieManager=new PolicieManager();
		mGridView.setHorizontalSpacing(DensityUtil.dip2px(mActivity, 7));
		mGridView.setVerticalSpacing(DensityUtil.dip2px(mActivity, -9));
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The bottom margin is 6 raw pixels, while the other three sides are converted from dp
		// with dip2px.
		lp.setMargins(DensityUtil.dip2px(mActivity, 6), DensityUtil.dip2px(mActivity, 0), DensityUtil.dip2px(mActivity, 6), 6);
		gridView.setLayoutParams(lp);
		
		busAdapter=new BusinessAssistanModuelAdapter(mActivity);
		busAdapter.setDatas(mClassifyInfos);
		gridView.setAdapter(busAdapter);
		gridView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The rotation starts only if AnimationUtil returns an animation, and stop later clears it and
	 * hides the icon.
	 */
	private void loading(){
		Animation mRotateAnimation=AnimationUtil.getRotateAnimation();
		if (mRotateAnimation!=null) {
			mLoadingImageView.startAnimation(mRotateAnimation);
		}
	}
	
	private void stop(){
		mLoadingImageView.clearAnimation();
		mLoadingImageView.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		loading();
		int type=HTTPUtil.getNetType(mActivity);
		// Entries already shown are kept across resumes, so nothing is reloaded and the loading UI
		// is just dismissed.
		if (mClassifyInfos.isEmpty()) {
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
				String data=mPreferences.getString(CLASSIFY, "");
				// The task runs asynchronously, so its onPostExecute runs on the main thread only
				// after onResume returns. The cached entries added below are therefore shown first
				// and then replaced by the clear and addAll in onPostExecute, so they are not
				// duplicated.
				loadClassify();
				if (CommonUtil.isNotEmpty(data)) {
					NetListResponse<ClassifyInfo> response;
					try {
						response = mPolicieManager.queryClassifyListRes(data);
						if (CommonUtil.isNotEmpty(response)) {
							mClassifyInfos.addAll(response.getList());
							busAdapter.notifyDataSetChanged();
							emptyLayout.setVisibility(View.GONE);
							stop();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				loadClassify();
				break;
			// Covers any network type other than mobile or wifi, including no connection, so only
			// the cache can fill the grid.
			default:
				String offlineCache=mPreferences.getString(CLASSIFY, "");
				if (CommonUtil.isNotEmpty(offlineCache)) {
					NetListResponse<ClassifyInfo> response;
					try {
						response = mPolicieManager.queryClassifyListRes(offlineCache);
						if (CommonUtil.isNotEmpty(response)) {
							mClassifyInfos.addAll(response.getList());
							busAdapter.notifyDataSetChanged();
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
		// If the list is still empty, the next onResume starts a new fetch.
		cancelTask();
	}
	
	/**
	 * 取消加载的数据
	 */
	public void cancelTask(){
		// Only a running task is cancelled and dropped. A finished task stays referenced until
		// loadClassify replaces it. A cancelled task skips onPostExecute, so its pull closes here.
		if (mClassifyInfoListTask!=null && mClassifyInfoListTask.getStatus()==AsyncTask.Status.RUNNING) {
			mClassifyInfoListTask.cancel(true);
			gridView.onRefreshComplete();
			mClassifyInfoListTask=null;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity=(BusinessAssistantTabActivity) activity;
	}
	
	
	
	private AdapterView.OnItemClickListener onClassifyItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			int count=mClassifyInfos.size();
			// Positions outside the current list are ignored, so a click can never index past
			// mClassifyInfos.
			if (position>=0 && position<count) {
				ClassifyInfo classify=mClassifyInfos.get(position);
				Intent intent=new Intent(mActivity, BusinceAssitantListActivity.class);
				// The entry goes into the intent extra under the same CLASSIFY key that is used
				// for the cache, so ClassifyInfo must be Serializable or Parcelable.
				intent.putExtra(CLASSIFY, classify);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};
	
	private void loadClassify(){
		// Only one fetch runs at a time, so a refresh during a running fetch is ignored. A new
		// task object is made each time because an AsyncTask can execute only once.
		if (mClassifyInfoListTask==null || mClassifyInfoListTask.getStatus()!=AsyncTask.Status.RUNNING) {
			mClassifyInfoListTask=new ClassifyInfoListTask();
			mClassifyInfoListTask.execute();
		}
	}
	
	public class ClassifyInfoListTask extends AsyncTask<Void, Void, NetListResponse<ClassifyInfo>>{

		@Override
		protected NetListResponse<ClassifyInfo> doInBackground(Void... params) {
			NetListResponse<ClassifyInfo> response=null;
			try {
				// Any exception is printed and turned into a null result, which onPostExecute
				// reports as a failed fetch.
				response=mPolicieManager.queryClassifyList(mCurPage, 10, "03");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(
				NetListResponse<ClassifyInfo> result) {
			// The spinner stops and the pull indicator closes before the result is checked, so
			// they end whether the fetch succeeds or fails.
			stop();
			gridView.onRefreshComplete();
			// A null or empty response only changes the title text, so emptyLayout stays visible
			// and the list keeps whatever it held.
			if (CommonUtil.isEmpty(result)) {
				loadingTitle.setText("获取数据失败");
			}else{
				if (result.isSuccess()) {
					List<ClassifyInfo> list=result.getList();
					mAllCount=result.getAllCount();
					if (list.isEmpty()) {
						loadingTitle.setText("无数据");
						gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else{
						// Clearing first drops any cached entries onResume added, so the grid
						// shows exactly the fetched list.
						mClassifyInfos.clear();
						mClassifyInfos.addAll(list);
						emptyLayout.setVisibility(View.GONE);
						// Caches the manager's last result string under CLASSIFY. onResume parses
						// it back with queryClassifyListRes whenever the list is empty.
						mPreferences.putString(CLASSIFY, mPolicieManager.getResultString());
						busAdapter.notifyDataSetChanged();
						
					}
				}else{
					loadingTitle.setText("获取数据失败");
				}
			}
		}
		
	}
}
