/*
 * Shows a pull-to-refresh list of policy declaration categories under a search header, loading
 * pages of ten from PolicieManager in a background task. onResume runs the first load only while
 * the list is empty, choosing by network type between the network, the copy of page 1 cached in
 * preferences, or both. ClassifyInfoListTask fetches page mCurPage. A page-1 result replaces the
 * list and rewrites the cache, and a later page is appended. After each successful result, the
 * server's total decides whether pull-up stays on. Pull-down resets mCurPage to 1 and pull-up
 * advances it before loading, so the task reads the page number the gesture set.
 */
package com.belretra.zqy.things.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.adapter.PolicyDeclaratoryAdapter;
import com.belretra.zqy.things.model.ClassifyInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.PolicieManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.PolicyHallTabActivity;
import com.belretra.zqy.things.ui.PolicySearchActivity;
import com.belretra.zqy.things.ui.SpecialDeclarationListActivity;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SpecialDeclarationServiceListFragment extends Fragment {
    public static final String TAG = SpecialDeclarationServiceListFragment.class.getSimpleName();
    /**
     * Serves two purposes: the preferences key for the cached page-1 response, and the intent
     * extra key for the tapped item.
     */
    public static final String SPECIAL_DECLARATION = "specialDeclaration";
    private PullToRefreshListView mListView;
    private PolicyHallTabActivity mActivity;
    private View mView;
    /**
     * The adapter receives this same list through setDatas, so rows are changed in place and then
     * announced with notifyDataSetChanged.
     */
    private ArrayList<ClassifyInfo> mDeclaratoryInfos = new ArrayList<ClassifyInfo>();
    /**
     * 1-based page number, read by the background task when it runs.
     */
    private int mCurPage = 1;
    private int mAllCount = 0;
    private PolicieManager mPolicieManager;
    private PolicyDeclaratoryAdapter deAdapter;
    /**
     * Latest task started; loadDeclaration checks its status so only one load runs at a time.
     */
    private ClassifyInfoListTask mClassifyInfoListTask;
    private String pageName = "政策大厅";
    private ListView listView;
    private View view;
    private LinearLayout emptyLayout;

    private PreferencesUtil mPreferences;
    private boolean isClear;
    private boolean isCache;
    public static final int POLICYLAWSREQ = 8;

    private ImageView mLoadingImageView;
    private TextView loadingTitle;
    private boolean isHeadView = false;

    private static final int REFRESH_COMPLETE = 23;


    /**
     * Each message first ends the refresh animation. REFRESH_COMPLETE also adds the search header,
     * and isHeadView makes that happen only once along this path.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mListView.onRefreshComplete();
            if (CommonUtil.isNotEmpty(msg)) {
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        if (!isHeadView) {
                            listView.addHeaderView(view);
                            isHeadView = true;
                        }
                        break;
                }

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off Umeng's automatic activity timing; this page is tracked by hand with
        // onPageStart and onPageEnd under pageName.
        MobclickAgent.openActivityDurationTrack(false);
        // onAttach normally sets this first; this covers the case where it is still null.
        if (null == mActivity) {
            mActivity = (PolicyHallTabActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.common_list_refresh, container, false);
        initView();
        return mView;
    }

    private void loading() {
        Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
        // AnimationUtil may return null, and then the icon stays still.
        if (mRotateAnimation != null) {
            mLoadingImageView.startAnimation(mRotateAnimation);
        }
    }

    /**
     * Called whenever loading ends, whether from the network result or from cached rows.
     */
    private void stop() {
        mLoadingImageView.clearAnimation();
        mLoadingImageView.setVisibility(View.GONE);
    }

    private void initView() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.lv_lists);
        // The header is inflated with no parent and added at 347, before setAdapter at 359, which
        // is the order older ListView versions require for headers.
        view = mActivity.getLayoutInflater().inflate(
                R.layout.policy_search_head, null);
        view.setOnClickListener(searchClickListener);


        // Headers go on the inner ListView that the pull-to-refresh wrapper holds.
        listView = mListView.getRefreshableView();
        //      头部添加搜索布局文件
        listView.addHeaderView(view);

        mPolicieManager = new PolicieManager();
        mPreferences = new PreferencesUtil(mActivity,
                PreferencesUtil.TYPE.SERVICEDATAS);
        emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
        mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
        loadingTitle = (TextView) mView.findViewById(R.id.loading_title);
        mListView.setOnRefreshListener(mOnRefreshListener2);
        mListView.setOnItemClickListener(mOnItemClickListener);
        // Created before the first load so that the cached rows and the network rows both fill the
        // same list.
        deAdapter = new PolicyDeclaratoryAdapter(mActivity);
        deAdapter.setDatas(mDeclaratoryInfos);
        mListView.setAdapter(deAdapter);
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
        // Must be called on every resume, because the network type can change while the page is
        // hidden.
        int type = HTTPUtil.getNetType(mActivity);
        // Rows already on screen are kept when the page resumes, and only the loading icon is
        // stopped.
        if (mDeclaratoryInfos.isEmpty()) {
            switch (type) {
                // Mobile data starts a network load and shows the cached copy in the meantime. Wi-Fi
                // loads from the network only. Any other type uses the cache alone and shows the
                // disconnected message when nothing usable is cached.
                case ConnectivityManager.TYPE_MOBILE:
                    String datas = mPreferences.getString(
                            SPECIAL_DECLARATION, "");
                    // The task runs in the background and delivers on the main thread after this
                    // method returns. The cached rows shown below therefore come first, and a
                    // successful page 1 then replaces them.
                    loadDeclaration();

                    if (CommonUtil.isNotEmpty(datas)) {
                        try {
                            // If the cache does not parse, the exception is printed and the list
                            // stays empty until the network result arrives.
                            NetListResponse<ClassifyInfo> listRes = mPolicieManager
                                    .queryClassifyListRes(datas);
                            if (CommonUtil.isNotEmpty(listRes)) {
                                mDeclaratoryInfos.addAll(listRes.getList());
                                deAdapter.notifyDataSetChanged();
                                emptyLayout.setVisibility(View.GONE);
                                stop();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    loadDeclaration();
                    break;
                default:
                    // Uses the datas variable declared in the mobile case, since all cases of a
                    // switch share one scope.
                    datas = mPreferences.getString(
                            SPECIAL_DECLARATION, "");
                    if (CommonUtil.isNotEmpty(datas)) {
                        try {
                            NetListResponse<ClassifyInfo> listRes = mPolicieManager
                                    .queryClassifyListRes(datas);
                            if (CommonUtil.isNotEmpty(listRes)) {
                                mDeclaratoryInfos.addAll(listRes.getList());
                                deAdapter.notifyDataSetChanged();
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
            // Reached when rows remain from an earlier visit; no load starts.
            emptyLayout.setVisibility(View.GONE);
            stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page timing that onPageStart began in onResume.
        MobclickAgent.onPageEnd(pageName);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (PolicyHallTabActivity) activity;
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                long id) {
            // Two rows come before the data in the list's positions, so position 2 maps to item 0
            // and position 5 to item 3. Positions 0 and 1 open nothing.
            pos = pos - 2;
            // Negative positions give null, and isNotEmpty stops them. The tapped ClassifyInfo
            // itself goes out as the extra.
            ClassifyInfo info = pos < 0 ? null : mDeclaratoryInfos.get(pos);
            if (CommonUtil.isNotEmpty(info)) {
                Intent intent = new Intent(mActivity,
                        SpecialDeclarationListActivity.class);
                intent.putExtra(SpecialDeclarationServiceListFragment.SPECIAL_DECLARATION, info);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }
    };


    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, PolicySearchActivity.class);
            // The search screen gets the module value "declareRemind" to say where it was opened
            // from.
            intent.putExtra("module", "declareRemind");
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    };

    PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // A pull-down always asks for page 1, so its result clears the list and refreshes the
            // cache.
            mCurPage = 1;
            loadData(Constants.PULL.DOWN);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurPage++;
            loadData(Constants.PULL.UP);
        }

    };

    /**
     * pullType is not read; mCurPage, already set by the refresh listener, is the only thing that
     * tells the directions apart.
     */
    private void loadData(Constants.PULL pullType) {
        loadDeclaration();
    }


    private void loadDeclaration() {
        // An AsyncTask instance can run only once, so a new one is made for each load. While a
        // task is running, further calls start nothing.
        if (mClassifyInfoListTask == null
                || mClassifyInfoListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mClassifyInfoListTask = new ClassifyInfoListTask();
            mClassifyInfoListTask.execute();
        }
    }




    public class ClassifyInfoListTask extends
            AsyncTask<Void, Void, NetListResponse<ClassifyInfo>> {

        @Override
        protected NetListResponse<ClassifyInfo> doInBackground(Void... params) {
            NetListResponse<ClassifyInfo> result = null;
            try {
                // Asks for ten rows of page mCurPage with the argument "01". Any exception is
                // printed and turned into a null result.
                result = mPolicieManager.queryClassifyList(mCurPage,
                        10,"01");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(NetListResponse<ClassifyInfo> result) {
            // Runs on the main thread, so it can update the views directly. The loading icon and
            // the pull animation end whether or not the load succeeded.
            stop();
            mListView.onRefreshComplete();
            // Only a pull-up asks past page 1; when it gets no page, its page is put back.
            if (mCurPage > 1 && (CommonUtil.isEmpty(result) || !result.isSuccess())) mCurPage--;

            // A null result, such as one from an exception in doInBackground, shows a failure
            // message and leaves the list unchanged.
            if (CommonUtil.isEmpty(result)) {
                loadingTitle.setText("数据获取失败");
            } else {
                if (result.isSuccess()) {
                    List<ClassifyInfo> list = result.getList();
                    // The total also sets the pull mode after the rows are added. For example, a
                    // total of 25 with 20 loaded keeps BOTH so pull-up can fetch page 3. Once 25
                    // are loaded, only pull-down remains. An empty page leaves the count unchanged
                    // and sets the mode the same way.
                    mAllCount = result.getAllCount();
                    if (list.isEmpty()) {
                        loadingTitle.setText("无数据");
                    } else {
                        // Page 1 replaces the whole list and later pages are appended. Rows shown
                        // from the cache in onResume are therefore replaced, not duplicated.
                        if (mCurPage == 1) {
                            mDeclaratoryInfos.clear();
                            // Only page 1 is written, so the cache always holds a first page that
                            // onResume can show offline.
                            mPreferences.putString(SPECIAL_DECLARATION, mPolicieManager.getResultString());
                        }
                        mDeclaratoryInfos.addAll(list);
                        emptyLayout.setVisibility(View.GONE);
                        deAdapter.notifyDataSetChanged();
                    }
                    // 控制上拉加载
                    mListView.setMode(mAllCount > mDeclaratoryInfos.size() ? PullToRefreshBase.Mode.BOTH
                            : PullToRefreshBase.Mode.PULL_FROM_START);

                } else {
                    // The server answered but reported failure; the list and the cache keep their
                    // previous contents.
                    loadingTitle.setText("获取数据失败");
                }
            }


        }
    }


}
