/*
 * Shows a paged list of demand entries in a pull-to-refresh list, topped by a header row with a
 * search box, a category button and a horizontal strip of recommendation tags. Every list load
 * goes through loadDemandService, which lets only one SupplyAsyncTask run; the task reads the
 * shared fields mCurPage, mSearch and feilei when it runs, so callers set them before starting a
 * load. On resume with an empty list, the network type decides: mobile shows cached JSON from
 * preferences while fetching, wifi only fetches, other types show only the cache. Results replace
 * the list for NONE and DOWN loads and append for UP, and the pull mode is chosen by comparing
 * loaded rows with the server's total. Searching, clearing the box and picking a category each
 * cancel a running load and reload page 1.
 */
package com.belretra.zqy.things.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants;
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

/**
 * 供需 -- 需求
 * 
 */
public class DemandListFragment extends Fragment {

    /**
     * Page name reported to the analytics page start and end calls in onResume and onPause.
     */
    private String pageName = "需求";
    public final static String TAG = SupplyListFragment.class.getSimpleName();
    /**
     * Host activity, set in onAttach; it supplies the layout inflater and the ViewPager handed to
     * the tag strip.
     */
    private SupplyDemandTabActivity mActivity;
    /**
     * Preferences key under which the raw JSON of the first successful non-empty list response is
     * stored and read back in onResume.
     */
    public static final String DEMAND = "demand";

    private SupplyDemandManager mSupplyDemandManager;
    private PreferencesUtil mPreferences;
    private ListView listView;
    /**
     * 数据支持
     */
    private ArrayList<SupplyDemand> mSupplyDemands = new ArrayList<SupplyDemand>();
    /**
     * The adapter shares mSupplyDemands, so each change to that list is followed by
     * notifyDataSetChanged.
     */
    private SupplyDemandAdapter mAdapter;

    /**
     * Header row inflated from search_sude and added above the list rows; it holds the search box,
     * the category button and the tag strip.
     */
    private View view;
    private EditText mSearchEdt;

    /** 按钮 */
    private TextView searchSubmit;

    /** 按照输入内容查询 */
    private String mOrdSearch = "";

    /** 输入内容 */
    private String mSearch = "";

    /** 当前的页码 */
    private int mCurPage = 1;
    /** 总记录条数 */
    private int mAllCount = 0;

    /**
     * Pull-to-refresh wrapper; listView is the plain ListView inside it.
     */
    private PullToRefreshListView mListView;

    /**
     * The single list request; null or not RUNNING means a new load may start.
     */
    private SupplyAsyncTask mSupplyAsyncTask;
    private LinearLayout emptyLayout;
    private TextView loadingTitle;
    private ImageView mLoadingImageView;
    /**
     * Set when cached rows are shown on mobile in onResume, so the next non-empty network page
     * clears them before adding its rows.
     */
    private boolean isClear;
    // 推荐标签
    private RecommendManager mRecommendManager;
    private HorizontalListView mRecommendlistView;
    private RecommendAdapter mRecommendAdapter;
    private RecommendListTask mRecommendListTask;
    private View mView;
    /**
     * Height of the tag strip, derived from a quarter of the screen width and a 16/9 ratio.
     */
    private int mheightPixels;
    private CityDBManagerNew dbm;// 下拉菜单
    private ArrayList<RecommendInfo> mRecInfos = new ArrayList<RecommendInfo>();
    /**
     * Limits the cache write to the first successful non-empty response of this fragment instance.
     */
    private boolean isCache;
    /**
     * Category names, filled from dbm in onResume while empty; the category popup's adapter wraps
     * this list.
     */
    private List<String> classify = new ArrayList<String>();// 供需类型
    /**
     * Category code sent with every list request; empty when no category is chosen.
     */
    private String feilei = "";
    /**
     * Built on first use in showClassifyPop and reused after.
     */
    private PopupWindow classifyPopupWindow;
    private ListView list = null;
    private ImageView bar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Automatic activity duration tracking is turned off, so this fragment reports its own
        // page start and end.
        MobclickAgent.openActivityDurationTrack(false);
        // onAttach runs first and normally sets the activity; getActivity is only a fallback.
        if (mActivity == null) {
            mActivity = (SupplyDemandTabActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView must be set before initView, which looks up every view through it.
        mView = inflater.inflate(R.layout.common_list_refresh, container, false);
        initView();
        return mView;
    }

    /**
     * Starts the spinner rotation; when AnimationUtil returns no animation nothing spins.
     */
    private void loading() {
        Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
        if (mRotateAnimation != null) {
            mLoadingImageView.startAnimation(mRotateAnimation);
        }
    }

    /**
     * Leaves the spinner GONE; loading() does not make it visible again, so searchLogic sets
     * visibility before calling it.
     */
    private void stop() {
        mLoadingImageView.clearAnimation();
        mLoadingImageView.setVisibility(View.GONE);
    }

    /**
     * Wires the header, adapters and listeners and starts the tag fetch; the first list fetch
     * waits for onResume.
     */
    private void initView() {

        // 初始化view
        mListView = (PullToRefreshListView) mView.findViewById(R.id.lv_lists);
        view = mActivity.getLayoutInflater().inflate(R.layout.search_sude, null);
        // 屏幕的信息
        DisplayMetrics mDisplayMetrics = AppUtil.getDisplayMetrics(mActivity);
        mheightPixels = (int) AppUtil.getHeightPixels(mDisplayMetrics.widthPixels / 4, 16 / 9.0);

        // 检索框的父类，仅仅是为了让当前控件距离上方有间距
        view.findViewById(R.id.search_jl1).setVisibility(View.VISIBLE);
        mSearchEdt = (EditText) view.findViewById(R.id.search_edit);
        searchSubmit = (TextView) view.findViewById(R.id.serach_submit);
        // The tag marks the button's role: 1 means search, 0 means cancel; searchLogic branches on
        // it, and the button stays hidden until text is typed.
        searchSubmit.setOnClickListener(searchClickListener);
        searchSubmit.setVisibility(View.GONE);
        searchSubmit.setTag(1);
        emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
        mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
        loadingTitle = (TextView) mView.findViewById(R.id.loading_title);
        listView = mListView.getRefreshableView();
        // The header is added before setAdapter, which ListView before API 19 requires.
        listView.addHeaderView(view);
        mSearch = "";
        mSupplyDemandManager = new SupplyDemandManager();
        // Preferences store that holds the cached list JSON under DEMAND.
        mPreferences = new PreferencesUtil(mActivity, PreferencesUtil.TYPE.SERVICEDATAS);

        mSearchEdt.setOnEditorActionListener(mWriteListener);
        mSearchEdt.addTextChangedListener(textWatcher);

        mAdapter = new SupplyDemandAdapter(mActivity);
        mAdapter.setDatas(mSupplyDemands);
        mListView.setAdapter(mAdapter);

        // 推荐标签
        mRecommendManager = new RecommendManager();
        mRecommendlistView = (HorizontalListView) view.findViewById(R.id.recommend_list);
        mRecommendlistView.setmViewPager(mActivity.getmViewPager());
        mRecommendAdapter = new RecommendAdapter(mActivity);

        // The strip fills the width with the fixed height computed above.
        mRecommendlistView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                mheightPixels));

        mRecommendAdapter.setDatas(mRecInfos);
        mRecommendlistView.setAdapter(mRecommendAdapter);
        mRecommendListTask = new RecommendListTask();
        // Tags are fetched once for each created view.
        mRecommendListTask.execute();
        listView.setPadding(0, 0, 0, 0);
        // Pull down resets to page 1, pull up asks for the next page.
        mListView.setOnRefreshListener(mOnRefreshListener2);
        mListView.setVisibility(View.VISIBLE);

        // Used both to list category names and to turn a chosen name into its code.
        dbm = new CityDBManagerNew(mActivity);
        bar = (ImageView) view.findViewById(R.id.sude_classic);
        // Tapping the category button opens the category popup under it.
        bar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showClassifyPop();
            }
        });

    // 主页面列表点击监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position also counts the header rows ahead of the data, so 2 is subtracted to reach
            // the list index: position 2 maps to mSupplyDemands[0]. A tap on a header opens nothing.
            int index = position - 2;
            if (index < 0) {
                return;
            }
            SupplyDemand supplyDemand = mSupplyDemands.get(index);

            if (CommonUtil.isNotEmpty(supplyDemand)) {
                // The browse count is kept as a numeric string; it is raised by one locally, "7"
                // becoming "8", and the row is redrawn before the detail screen opens.
                supplyDemand.setBrowser(String.valueOf(Integer.parseInt(supplyDemand.getBrowser()) + 1));
                mAdapter.notifyDataSetChanged();
                Intent intent = new Intent(mActivity, SupplyDemandDetailActivity.class);

                // Extras read by the detail screen; "2" is passed as it stands.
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

        // 标签上面版监听
        mRecommendlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // Opens a search result list filtered by the tapped tag's server id.
            Intent intent = new Intent(mActivity, PolicySearchResultListActivity.class);

            // The strip has no header, so position indexes mRecInfos directly.
            String recommendId = mRecInfos.get(position).getServerId();
            Log.i("推荐标签id:", recommendId);

            intent.putExtra("recommendName", mRecInfos.get(position).getRecommendName());
            intent.putExtra("module", "supplydemand");
            intent.putExtra("demandWhitType", "2");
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

        MobclickAgent.onPageStart(pageName); // 统计页面
        // 供需类型查询
        if (classify.isEmpty()) {
            classify = dbm.queryNameByTypeAndLenStrings("gx");
        }

        loading();
        // The connection type picks between network, cache, or both.
        int type = HTTPUtil.getNetType(mActivity);

        // A non-empty list already holds rows from before the pause, so only the empty state is
        // hidden and no load starts.
        if (mSupplyDemands.isEmpty()) {
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    // 请求数据的同时先显示缓存数据
                    String datas = mPreferences.getString(DEMAND, "");
                    // The request starts before the cache is parsed, so cached rows show while it
                    // is in flight; isClear lets the result replace them.
                    loadDemandService(Constants.PULL.NONE);
                    if (CommonUtil.isNotEmpty(datas)) {
                        NetListResponse<SupplyDemand> mResponse;
                        try {
                            mResponse = mSupplyDemandManager.parseSupplyDemandListRes(datas);

                            if (CommonUtil.isNotEmpty(mResponse)) {

                                mSupplyDemands.addAll(mResponse.getList());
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

                // On wifi the cache is skipped and only the network load runs.
                case ConnectivityManager.TYPE_WIFI:
                    loadDemandService(Constants.PULL.NONE);
                    break;
                default: // 只显示缓存数据
                    String serviceDatas = mPreferences.getString(DEMAND, "");
                    if (CommonUtil.isNotEmpty(serviceDatas)) {
                    NetListResponse<SupplyDemand> mResponse;
                    try {
                        mResponse = mSupplyDemandManager.parseSupplyDemandListRes(serviceDatas);
                        if (CommonUtil.isNotEmpty(mResponse)) {
                            mSupplyDemands.addAll(mResponse.getList());
                            mAdapter.notifyDataSetChanged();
                            stop();
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            // A cached string that parses to nothing shows the offline message
                            // with no spinner.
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
        MobclickAgent.onPageEnd(pageName); // 统计页面
        // A load still running on pause is cancelled; on resume the list reloads only if it is
        // empty.
        cancelTask();
    }

    /**
     * 搜索 事件监听
     */

    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            searchLogic();
        }
    };

    /**
     * Returning true consumes every editor action, so keys other than search do nothing more.
     */
    private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            Log.i("TAG", actionId + "");
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 键盘上的搜索键

                searchLogic();
            }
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

            // mSearch is updated on every edit, so the next request sends the current text.
            mSearch = mSearchEdt.getText().toString();
            if (CommonUtil.isEmpty(mSearch)) {
                cancelTask(); // 清空后的加载取代正在进行的加载 (如还没回来的搜索)
                // Reloads page 1 without a search word.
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
     * Starts a network load of page 1 that replaces the list; it does not read the preferences
     * cache.
     */
    private void loadCacheData() {
        mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
        loadData(Constants.PULL.NONE);
    }

    public void cancelTask() {
        // Only a RUNNING task is cancelled. A task that is still pending is kept. A cancelled
        // pull-up gives its page back and the pull closes.
        if (mSupplyAsyncTask != null && mSupplyAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSupplyAsyncTask.cancel(true);
            if (mSupplyAsyncTask.pull == Constants.PULL.UP) mCurPage--;
            // Closes any open pull indicator for the cancelled load.
            mListView.onRefreshComplete();
            // Cleared so the next loadDemandService call starts a fresh task.
            mSupplyAsyncTask = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SupplyDemandTabActivity, or this cast throws ClassCastException.
        mActivity = (SupplyDemandTabActivity) activity;
    }

    private void loadData(Constants.PULL model) {
        loadDemandService(model);
    }

    private void loadDemandService(Constants.PULL model) {
        // Only one list request runs at a time. A load asked for while one is RUNNING is dropped,
        // not queued: a dropped pull-up gives its page back and a dropped pull closes.
        if (mSupplyAsyncTask == null || mSupplyAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            // A new task is made each time, as an AsyncTask can be executed only once.
            mSupplyAsyncTask = new SupplyAsyncTask(model);
            mSupplyAsyncTask.execute();
        } else {
            if (model == Constants.PULL.UP) mCurPage--;
            mListView.onRefreshComplete();
        }
    }

    private void searchLogic() {
        // 隐藏软键盘
        ImeUtil.hideIme(mActivity);
        mSearch = mSearchEdt.getText().toString();
        // Branches on the button role stored in initView.
        int tag = (Integer) searchSubmit.getTag();
        if (tag == 1) {
            // A search runs only for non-empty text that differs from the last searched word, so
            // pressing search again on the same word does nothing.
            if (!mOrdSearch.equals(mSearch) && CommonUtil.isNotEmpty(mSearch)) {
                if (!mOrdSearch.equals(mSearch)) {
                    searchSubmit.setTag(0);
                    // The list is cleared and the spinner and empty layout shown before the
                    // request starts.
                    mSupplyDemands.clear();
                    mAdapter.notifyDataSetChanged();
                    searchSubmit.setText("取消");
                    emptyLayout.setVisibility(View.VISIBLE);
                    mLoadingImageView.setVisibility(View.VISIBLE);
                    loading();
                    // A new search drops any chosen category.
                    feilei = "";
                    mCurPage = 1;
                    mAllCount = 0;
                    cancelTask(); // 新词的搜索取代正在进行的加载 (如初次加载还没回来)
                    loadCacheData();

                    // Remembered so the same word is not searched twice in a row.
                    mOrdSearch = mSearch;
                }
            }

        } else if (tag == 0) {
            // Clearing the text fires afterTextChanged, which already cancels and starts a page-1
            // load; the loadCacheData call below then finds that task RUNNING and only closes the
            // pull.
            mSearchEdt.setText("");
            loadCacheData();
            mOrdSearch = "";
            searchSubmit.setText("搜索");
            searchSubmit.setVisibility(View.GONE);
            searchSubmit.setTag(1);
        }
    }

    /**
     * 需求列表
     * 
     */
    public class SupplyAsyncTask extends AsyncTask<Void, Void, NetListResponse<SupplyDemand>> {
        /**
         * Kept so onPostExecute knows whether to replace or append, and cancelTask whether to give
         * a page back.
         */
        Constants.PULL pull = Constants.PULL.NONE;

        public SupplyAsyncTask(Constants.PULL pull) {
            this.pull = pull;
        }

        @Override
        protected NetListResponse<SupplyDemand> doInBackground(Void... params) {
            NetListResponse<SupplyDemand> response = null;
            try {
                // Page size is 10; mCurPage, mSearch and feilei are read here on the background
                // thread, not when the task was made, and the other arguments pass as they stand.
                response = mSupplyDemandManager.querySupplyDemand(mCurPage, 10, mSearch, "2", "1", feilei, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(NetListResponse<SupplyDemand> result) {

            // The spinner stops whatever the outcome.
            stop();
            // Only pull loads opened a pull indicator that needs closing.
            if (pull != Constants.PULL.NONE) {
                mListView.onRefreshComplete();
            }
            // A pull-up that brought no page gives its page back, so the next pull-up asks for it again.
            if (pull == Constants.PULL.UP && (CommonUtil.isEmpty(result) || !result.isSuccess())) mCurPage--;
            // With no rows there is nothing to page, so pull-up is switched off.
            if (mSupplyDemands.size() == 0) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            if (CommonUtil.isEmpty(result)) {
                loadingTitle.setText("数据获取失败");
                return;
            } else {
                if (result.isSuccess()) {
                    List<SupplyDemand> list = result.getList();
                    mAllCount = result.getAllCount();
                    // NONE and DOWN loads are page 1 and replace the list; UP appends.
                    if (pull == Constants.PULL.DOWN || pull == Constants.PULL.NONE) {
                        mSupplyDemands.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    if (!list.isEmpty()) {
                        if (isClear) {
                            mSupplyDemands.clear();
                            isClear = false;
                        }
                        if (!isCache) {
                            // Stores the raw text of the response from the manager so onResume can
                            // parse it again later.
                            mPreferences.putString(DEMAND, mSupplyDemandManager.getResultString());
                            isCache = true;
                        }

                        mSupplyDemands.addAll(list);
                        emptyLayout.setVisibility(View.GONE);

                    } else {
                        // An empty page stops here without reaching the mode and notify steps
                        // below; for UP the list is left as it was.
                        loadingTitle.setText("无数据");
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingTitle.setVisibility(View.VISIBLE);
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        return;
                    }
                } else {
                    loadingTitle.setText("获取数据失败");
                }

                // 重置上啦加载和下拉刷新
                if (mAllCount <= mSupplyDemands.size()) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

                mAdapter.notifyDataSetChanged();
            }

        }
    }

    public class RecommendListTask extends AsyncTask<Void, Void, NetListResponse<RecommendInfo>> {

        @Override
        protected NetListResponse<RecommendInfo> doInBackground(Void... params) {
            NetListResponse<RecommendInfo> response = null;
            try {
                // All arguments pass as they stand.
                response = mRecommendManager.queryRecommendList(0, 0, "07");

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(NetListResponse<RecommendInfo> result) {
            if (!CommonUtil.isEmpty(result)) {
                if (result.isSuccess()) {
                    List<RecommendInfo> list = result.getList();

                    // mRecInfos now points at the response list, which the tag click listener
                    // indexes.
                    mRecInfos = (ArrayList<RecommendInfo>) list;
                    Log.i("RecommendListTask", "取得推荐标签条数" + mRecInfos.size());

                }
                // The strip is shown only when tags exist; a failed fetch leaves it as it was.
                if (!mRecInfos.isEmpty()) {
                    mRecommendlistView.setVisibility(View.VISIBLE);
                    mRecommendAdapter.setDatas(mRecInfos);
                    mRecommendAdapter.notifyDataSetChanged();

                }

            }
        }

    }

    PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        // 下拉刷新
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            // A refresh always starts again from page 1.
            mCurPage = 1;
            loadData(Constants.PULL.DOWN);
        }

        // 向上拉
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is raised before loading; a failed, dropped or cancelled pull-up lowers it
            // again, so page 3 goes back to 2.
            mCurPage++;
            loadData(Constants.PULL.UP);
        }
    };

    /**
     * 当前分类菜单
     *
     */

    private void showClassifyPop() {
        // The popup and its adapter are built once over the classify list.
        if (classifyPopupWindow == null) {
            View view = View.inflate(mActivity, R.layout.supply_demand_classify, null);
            list = (ListView) view.findViewById(R.id.supply_classify_list);
            ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(mActivity, R.layout.supply_demand_classify_item,
                    R.id.supply_classify_txt, classify);
            list.setAdapter(mAdapter);
            classifyPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The item listener is set again on every show.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions outside the category list are ignored.
                if (position >= 0 && position < classify.size()) {
                    String flName = classify.get(position);
                    Log.i("TAG", feilei);
                    mSupplyDemands.clear();
                    // The chosen name is turned into a category code, and the list is reloaded
                    // with that filter from page 1.
                    feilei = dbm.queryCodeByName(flName);
                    // This is the demand list adapter, so the cleared list shows before the new
                    // load returns.
                    mAdapter.notifyDataSetChanged();
                    cancelTask(); // 新的分类取代正在进行的加载
                    loadCacheData();
                    hideClassifyPop();
                }

            }
        });

        classifyPopupWindow.setFocusable(true);
        // 设置背景，点击窗口外边窗口消失
        classifyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Shown as a drop-down under the category button with no offset.
        classifyPopupWindow.showAsDropDown(bar, 0, 0);

        classifyPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Dismisses only a popup that exists and is showing.
     */
    private void hideClassifyPop() {
        if (classifyPopupWindow != null && classifyPopupWindow.isShowing()) {
            classifyPopupWindow.dismiss();
        }
    }

}
