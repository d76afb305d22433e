/*
 * Shows a two-column pull-to-refresh grid of classify entries loaded from the network, with a JSON
 * string kept in preferences as a fallback. onCreateView inflates the layout, and initView binds
 * the adapter to the shared mClassifyInfos list. While that list is empty, onResume fills it by
 * request, from the cache, or both, chosen by network type. GetClassifyInfoListTask fetches one
 * page in the background; on success it replaces the list and stores the manager's result string
 * as the new cache. onPause cancels a running task, and tapping an item opens
 * OrgProductListActivity with that item.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.belretra.zqy.things.adapter.OrgServiceAdapter;
import com.belretra.zqy.things.model.ClassifyInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.PolicieManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.FinanceServiceTabActivity;
import com.belretra.zqy.things.ui.OrgProductListActivity;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.DensityUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FinanceServiceClassifyListFragment extends Fragment {
    public static final String TAG = FinanceServiceClassifyListFragment.class.getSimpleName();
    /**
     * Name passed to both MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so the
     * two calls must use the same string.
     */
    private String pageName = "金融服务";
    private FinanceServiceTabActivity mActivity;
    private View mView;
    /**
     * Handed to the adapter in initView. Every update changes this list and then calls
     * notifyDataSetChanged. onItemClick indexes into it by position, so it must match what the
     * grid shows.
     */
    private ArrayList<ClassifyInfo> mClassifyInfos = new ArrayList<ClassifyInfo>();
    private View view;
    private PullToRefreshGridView gridView = null;
    private OrgServiceAdapter orgAdapter;
    private GetClassifyInfoListTask mClassifyInfoListTask;
    /**
     * Page number sent with each request. Each request asks for 10 items.
     */
    private int mCurPage = 1;
    private PolicieManager mPolicieManager;
    private LinearLayout emptyLayout;
    private ImageView mLoadingImageView;
    private TextView loadingTitle;
    /**
     * Used both as the Intent extra key for the tapped item and as the preferences key holding the
     * cached list JSON.
     */
    public static final String ORGAN = "organization";
    private PreferencesUtil mPreferences;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off automatic activity timing so this fragment is timed by the manual
        // onPageStart/onPageEnd pair.
        MobclickAgent.openActivityDurationTrack(false);
        // onAttach runs before onCreate and normally sets mActivity already; this only fills it if
        // it is still null.
        if (mActivity == null) {
            mActivity = (FinanceServiceTabActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // mView must be assigned before initView, because initView finds its child views through
        // mView.
        mView = inflater.inflate(R.layout.common_grid_refresh, container, false);
        initView();
        return mView;
    }

    private void loading() {
        // Rotation starts only when AnimationUtil returns an animation; otherwise the icon stays
        // still.
        Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
        if (mRotateAnimation != null) {
            mLoadingImageView.startAnimation(mRotateAnimation);
        }
    }

    /**
     * 停止动画
     */
    private void stop() {
        // Hides the icon as well as stopping it, so both success paths leave no spinner behind.
        mLoadingImageView.clearAnimation();
        mLoadingImageView.setVisibility(View.GONE);
    }

    private void initView() {
        view = mActivity.getLayoutInflater().inflate(R.layout.search_head, null);
        view.findViewById(R.id.search_jl1).setVisibility(View.GONE);
        gridView = (PullToRefreshGridView) mView.findViewById(R.id.gv_lists);
        mPolicieManager = new PolicieManager();
        emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
        mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
        loadingTitle = (TextView) mView.findViewById(R.id.loading_title);
        mPreferences = new PreferencesUtil(mActivity, PreferencesUtil.TYPE.SERVICEDATAS);
        gridView.setVisibility(View.VISIBLE);
        orgAdapter = new OrgServiceAdapter(mActivity);
        orgAdapter.setDatas(mClassifyInfos);
        gridView.setAdapter(orgAdapter);
        // Pull gestures start disabled. An empty successful result switches to PULL_FROM_START so
        // the user can retry by pulling. loadOrgService ignores a pull made while a task is
        // running.
        gridView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                loadOrgService();
            }
        });
        GridView mGridView = gridView.getRefreshableView();
        // Each column is at least 100dp wide, with two columns stretched to fill the grid width.
        mGridView.setColumnWidth(DensityUtil.dip2px(mActivity, 100));
        mGridView.setNumColumns(2);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                int size = mClassifyInfos.size();
                // Positions outside the current list are ignored, so a tap never indexes past the
                // data.
                if (position >= 0 && position < size) {
                    ClassifyInfo classifyInfo = mClassifyInfos.get(position);
                    Intent intent = new Intent(mActivity, OrgProductListActivity.class);
                    //传递机构信息
                    intent.putExtra(ORGAN, classifyInfo);
                    FinanceServiceClassifyListFragment.this.startActivity(intent);
                    // Must follow startActivity so the slide animation applies to that transition.
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        loading();
        int type = HTTPUtil.getNetType(mActivity);
        // A filled list, for example after returning from the product screen, is shown as it is
        // with no reload.
        if (mClassifyInfos.isEmpty()) {
            // Mobile data starts a request and also shows cached data meanwhile, Wi-Fi uses
            // the request alone, and any other value uses only the cache.
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    // The request starts first and the cache is parsed synchronously meanwhile. A
                    // later successful response clears the list before adding, so nothing is
                    // duplicated. For example, 4 cached items are shown, then replaced by 6
                    // fetched ones.
                    String cache = mPreferences.getString(ORGAN, "");
                    loadOrgService();
                    if (CommonUtil.isNotEmpty(cache)) {
                        try {
                            NetListResponse<ClassifyInfo> response = mPolicieManager.queryClassifyListRes(cache);
                            if (CommonUtil.isNotEmpty(response)) {
                                mClassifyInfos.addAll(response.getList());
                                orgAdapter.notifyDataSetChanged();
                                emptyLayout.setVisibility(View.GONE);
                                stop();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    loadOrgService();
                    break;
                default:
                    // Reached for any type other than mobile or Wi-Fi, such as having no
                    // connection. Only the cache is tried here.
                    String cacheData = mPreferences.getString(ORGAN, "");
                    if (CommonUtil.isNotEmpty(cacheData)) {
                        try {
                            NetListResponse<ClassifyInfo> response = mPolicieManager.queryClassifyListRes(cacheData);
                            if (CommonUtil.isNotEmpty(response)) {
                                mClassifyInfos.addAll(response.getList());
                                orgAdapter.notifyDataSetChanged();
                                stop();
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                // With no usable cache, the spinner is hidden and the disconnected
                                // message stays on the visible empty layout.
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
        // Stops a running request so its result does not arrive while the fragment is paused.
        cancelTask();
    }

    public void cancelTask() {
        // Only a running task is cancelled and dropped, so the next onResume can start a fresh one
        // while the list is still empty. A cancelled task skips onPostExecute, so its pull closes here.
        if (mClassifyInfoListTask != null && mClassifyInfoListTask.getStatus() == AsyncTask.Status.RUNNING) {
            mClassifyInfoListTask.cancel(true);
            gridView.onRefreshComplete();
            mClassifyInfoListTask = null;
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = (FinanceServiceTabActivity) activity;
    }

    private void loadOrgService() {
        // Keeps one request at a time. A finished task is simply replaced by a new one.
        if (mClassifyInfoListTask != null && mClassifyInfoListTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        mClassifyInfoListTask = new GetClassifyInfoListTask();
        mClassifyInfoListTask.execute();
    }

    public class GetClassifyInfoListTask extends AsyncTask<Void, Void, NetListResponse<ClassifyInfo>> {
        @Override
        protected NetListResponse<ClassifyInfo> doInBackground(final Void... args) {
            NetListResponse<ClassifyInfo> response = null;
            try {
                // Any exception leaves response null, and onPostExecute treats that as a failure.
                response = mPolicieManager.queryClassifyList(mCurPage, 10, "02");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(final NetListResponse<ClassifyInfo> result) {
            // The spinner and pull indicator are closed before any branch, so every outcome ends
            // the loading state.
            stop();
            gridView.onRefreshComplete();
            if (CommonUtil.isEmpty(result)) {
                loadingTitle.setText("获取数据失败");
            } else {
                if (result.isSuccess()) {
                    List<ClassifyInfo> list = result.getList();
                    // An empty successful page keeps any items already shown, including cached
                    // ones, and only updates the message and the pull mode.
                    if (list.isEmpty()) {
                        loadingTitle.setText("无数据");
                        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        // Clearing first makes the fetched page replace cached items rather than
                        // add to them.
                        mClassifyInfos.clear();
                        emptyLayout.setVisibility(View.GONE);
                        mClassifyInfos.addAll(list);
                        // The cache is only overwritten by a successful, non-empty result, so an
                        // empty or failed reply never wipes it.
                        mPreferences.putString(ORGAN, mPolicieManager.getResultString());
                        orgAdapter.notifyDataSetChanged();

                    }
                } else {
                    // On failure, items already shown stay, and the empty layout shows this text
                    // only while the list is still empty.
                    loadingTitle.setText("获取数据失败");
                }
            }
        }

    }
}
