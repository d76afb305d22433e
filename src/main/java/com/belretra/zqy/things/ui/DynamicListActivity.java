/*
 * Shows a paged, pull-to-refresh list of DynamicInfo items for the type passed in the Intent
 * ("1401" or "1101"), under a header that holds a search box and a horizontal row of
 * recommendation tags. Every list load goes through synData, which starts one DynamicListTask. The
 * task chooses the main list (mDatas, mCurPage, mAllCount) or the search results (mSearchList,
 * mSearchCurPage, mSearchAllCount) by whether mKeyword is empty. Its onPostExecute then fills that
 * list, hands it to the shared DynamicAdapter and sets the pull mode. The search button's tag
 * holds the search state, and onResume loads only while the main list is empty, using the network,
 * the cached response or both depending on the connection type.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants.PULL;
import com.belretra.zqy.things.adapter.DynamicAdapter;
import com.belretra.zqy.things.adapter.RecommendAdapter;
import com.belretra.zqy.things.model.DynamicInfo;
import com.belretra.zqy.things.model.RecommendInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.DynamicManager;
import com.belretra.zqy.things.net.manager.RecommendManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.AppUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.PreferencesUtil.TYPE;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.utils.ToastUtils;
import com.belretra.zqy.things.widget.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DynamicListActivity extends BaseActivity {

    /**
     * Preference keys under which a raw list response is cached; pType holds one of them.
     */
    public static final String DYNAMIC = "dynamic";

    public static final String NOTICE = "notice";

    private static final int REFRESH_COMPLETE = 0x14;

    /**
     * Height in pixels of the recommendation row, computed once in onCreate.
     */
    private int mheightPixels;

    private PullToRefreshListView mListView;

    private DynamicAdapter mAdapter;

    private HorizontalListView mRecommendlistView;

    private RecommendManager mRecommendManager;

    private RecommendAdapter mRecommendAdapter;

    private List<DynamicInfo> mDatas;

    private List<DynamicInfo> mSearchList;

    private DynamicManager mDynamicManager;

    /**
     * Type code passed to the detail screen; it stays empty for any type other than "1401" or
     * "1101".
     */
    private String fenlei = "";

    /**
     * 1-based page numbers for the main list and the search results. Pull-up raises the active one
     * before loading, and undoPull or cancelTask lowers it again if no data arrives.
     */
    private int mCurPage = 1;

    private int mSearchCurPage = 1;

    /**
     * Totals reported by the server; each is compared with its loaded list size to decide whether
     * pull-up is offered.
     */
    private int mAllCount = 0;

    private int mSearchAllCount = 0;

    private ImageView mLoadingImageView;

    private LinearLayout emptyLayout;

    private TextView loadingTitle;

    private String pageName = "";

    private String type;

    private PreferencesUtil mPreferences;

    private String pType;

    /**
     * Search term: empty means the main list is shown and loaded, non-empty means the search
     * results are.
     */
    private String mKeyword;

    private View view;

    private TextView titleView;

    /**
     * Set when cached rows were shown on a mobile connection, so the first non-empty network page
     * removes them before adding its own rows.
     */
    private boolean isClear;

    /**
     * Once true, later responses are not written to the cache again for the life of this activity
     * instance.
     */
    private boolean isCache;

    private EditText mSearchEdt;

    private TextView searchSubmit;

    private ListView listView;

    /** 判断head是否已经加过 */
    private boolean isHeadView = false;

    /** 推荐 */
    private ArrayList<RecommendInfo> mRecInfos = new ArrayList<RecommendInfo>();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (CommonUtil.isNotEmpty(msg)) {
                switch (msg.what) {
                case REFRESH_COMPLETE:
                    if (!isHeadView) {
                        listView.addHeaderView(view);
                        isHeadView = true;
                    }
                    break;
                default:
                    break;
                }
            }
        }

    };

    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_list_view);
        mListView = (PullToRefreshListView) findViewById(R.id.dynamic_list_view);
        DisplayMetrics mDisplayMetrics = AppUtil.getDisplayMetrics(this);

        // 推荐图片展示高度
        mheightPixels = (int) AppUtil.getHeightPixels(mDisplayMetrics.widthPixels / 4, 1.7777777777777777);

        mDatas = new ArrayList<DynamicInfo>();
        mSearchList = new ArrayList<DynamicInfo>();
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        mLoadingImageView = (ImageView) findViewById(R.id.loading_icon);
        loadingTitle = (TextView) findViewById(R.id.loading_title);
        // One adapter serves both lists; setData switches which list it shows.
        mAdapter = new DynamicAdapter(mDatas, mContext);

        mListView.setOnRefreshListener(mOnRefreshListener2);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mDynamicManager = new DynamicManager();
        mPreferences = new PreferencesUtil(mActivity, TYPE.SERVICEDATAS);
        view = this.getLayoutInflater().inflate(R.layout.search_head, null);

        view.findViewById(R.id.search_line2).setVisibility(View.VISIBLE);
        listView = mListView.getRefreshableView();

        mSearchEdt = (EditText) view.findViewById(R.id.search_edit);
        searchSubmit = (TextView) view.findViewById(R.id.serach_submit);
        searchSubmit.setVisibility(View.GONE);
        // Tag 1 means no search is active and the button reads 搜索; tag 0 means a search is active
        // and the button reads 取消. The Integer casts elsewhere depend on this tag.
        searchSubmit.setTag(1);
        searchSubmit.setOnClickListener(searchClickListener);
        mSearchEdt.setOnEditorActionListener(mWriteListener);
        mSearchEdt.addTextChangedListener(mWatcher);
        // The header is added before setAdapter, which ListView requires for header views on older
        // Android versions.
        listView.addHeaderView(view);

        mListView.setAdapter(mAdapter);
        type = getIntent().getStringExtra("type");
        titleView = (TextView) findViewById(R.id.common_title);
        DynamicInfo info = new DynamicInfo();
        info.setType(type);
        // Only these two codes set the title, page name, fenlei and pType; any other value leaves
        // them at their defaults.
        if (StringUtil.isNotEmpty(type)) {
            if (type.equals("1401")) {
                titleView.setText("最新动态");
                pageName = "最新动态";
                fenlei = "1401";
                pType = DYNAMIC;
            } else if (type.equals("1101")) {
                titleView.setText("通知公告");
                pageName = "通知公告";
                fenlei = "1101";
                pType = NOTICE;
            }
        }

        mRecommendManager = new RecommendManager();
        mRecommendlistView = (HorizontalListView) view.findViewById(R.id.recommend_list);
        mRecommendAdapter = new RecommendAdapter(this);
        // 修改高度
        mRecommendlistView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mheightPixels));

        // 适配
        mRecommendAdapter.setDatas(mRecInfos);
        mRecommendlistView.setAdapter(mRecommendAdapter);

        // The tags load once per creation, running alongside the list load.
        mRecommendListTask = new RecommendListTask();
        mRecommendListTask.execute();
        // 点击进入推荐标签列表
        mRecommendlistView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(DynamicListActivity.this, PolicySearchResultListActivity.class);
                // mRecInfos is read at click time, so the click sees the list that
                // RecommendListTask installed.
                String recommendId = mRecInfos.get(position).getServerId();

                Log.i("推荐标签id:", recommendId);

                intent.putExtra("module", type);
                intent.putExtra("recommendId", recommendId);
                intent.putExtra("recommendName", mRecInfos.get(position).getRecommendName());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    DynamicListTask mDynamicListTask;

    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mKeyword = mSearchEdt.getText().toString();
            // Emptying the box leaves search mode. It drops the search results and page, then
            // shows mDatas again without reloading it.
            if (StringUtil.isEmpty(mKeyword)) {
                if ((Integer) searchSubmit.getTag() == 0) cancelTask(); // 还没回来的搜索结果不落进主列表
                searchSubmit.setVisibility(View.GONE);
                mSearchList.clear();
                mSearchCurPage = 1;
                searchSubmit.setText("搜索");
                searchSubmit.setTag(1);
                // Pull-up is offered only while rows remain on the server. For example, a total of
                // 25 with 20 loaded gives BOTH, and 25 loaded gives PULL_FROM_START.
                if (mAllCount <= mDatas.size()) {
                    mListView.setMode(Mode.PULL_FROM_START);
                } else {
                    mListView.setMode(Mode.BOTH);
                }
                mAdapter.setData(mDatas);
                mAdapter.notifyDataSetChanged();
                emptyLayout.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                searchSubmit.setVisibility(View.VISIBLE);
            }

        }

    };

    private OnEditorActionListener mWriteListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returns true for every action, so the editor consumes all actions, not only search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchLogic();
            }
            return true;
        }
    };

    private OnClickListener searchClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            searchLogic();
        }

    };

    OnRefreshListener2<ListView> mOnRefreshListener2 = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down restarts whichever list is showing at page 1, and that load then replaces
            // the list.
            if (StringUtil.isEmpty(mKeyword)) {
                mCurPage = 1;
            } else {
                mSearchCurPage = 1;
            }
            synData(PULL.DOWN);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is raised before the load starts. If the load is dropped or fails, undoPull
            // lowers it again, for example 3 to 4 and back to 3.
            if (StringUtil.isEmpty(mKeyword)) {
                mCurPage += 1;
            } else {
                mSearchCurPage += 1;
            }
            synData(PULL.UP);
        }

    };

    OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImeUtil.hideIme(mContext);
            DynamicInfo info;
            // The first two positions are treated as header rows, so position 5 maps to index 3 of
            // whichever list is showing.
            if (position < 2) {
                return;
            }
            if (StringUtil.isEmpty(mKeyword)) {
                info = mDatas.get(position - 2);

            } else {
                info = mSearchList.get(position - 2);
            }

            if (CommonUtil.isEmpty(info)) {
                ToastUtils.showShort(mActivity, "系统异常,请重试");
                return;
            } else {
                String title = "";
                if (StringUtil.isNotEmpty(type)) {
                    if (type.equals("1401")) {
                        title = "动态详情";
                    } else if (type.equals("1101")) {
                        title = "公告详情";
                        // Opening a notice marks it read in the local copy before the detail
                        // screen starts.
                        info.setReadflg("0");

                    }
                }
                // The count is raised only locally, for example null becomes "0" and then "1", and
                // "7" becomes "8". A non-numeric value makes parseInt throw.
                String count = StringUtil.dealNull(info.getBrowserCount(), "0");
                int browserCount = Integer.parseInt(count) + 1;
                info.setBrowserCount(String.valueOf(browserCount));
                mAdapter.notifyDataSetChanged();
                gotoWebView(info, title);
            }

        }

    };

    int count = 0;

    Runnable updateThread = new Runnable() {

        @Override
        public void run() {
            StringBuffer text = new StringBuffer("加载中");
            count++;
            if (count % 4 == 0) {
                text = new StringBuffer("加载中");

            } else if (count % 4 == 1) {
                text.append(".");
            } else if (count % 4 == 2) {
                text.append("..");
            } else if (count % 4 == 3) {
                text.append("...");
            }
            titleView.setText(text);
        }
    };

    private void loading() {
        // Starts the rotating loading icon when AnimationUtil supplies an animation.
        Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
        if (mRotateAnimation != null) {
            mLoadingImageView.startAnimation(mRotateAnimation);
        }
    }

    private void stop() {
        // Clears the animation and hides the icon; onResume and onPostExecute call this once rows
        // are shown.
        mLoadingImageView.clearAnimation();
        mLoadingImageView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loading();
        String cache;
        mAdapter.notifyDataSetChanged();
        MobclickAgent.onPageStart(pageName);
        int netType = HTTPUtil.getNetType(mActivity);
        // Loads only when the main list is empty, so returning from a detail screen keeps the
        // loaded rows and page.
        if (mDatas.isEmpty()) {
            switch (netType) {
            case ConnectivityManager.TYPE_MOBILE:
                cache = mPreferences.getString(pType, "");
                // The network load starts before the cache is parsed. Its result reaches
                // onPostExecute on the main thread only after onResume returns, so the cached rows
                // appear first.
                synData(PULL.NONE);

                if (CommonUtil.isNotEmpty(cache)) {
                    try {
                        NetListResponse<DynamicInfo> response = mDynamicManager.queryListRes(cache);
                        if (CommonUtil.isNotEmpty(response)) {
                            // Marks the cached rows to be replaced by the first non-empty network
                            // page.
                            isClear = true;
                            mDatas.addAll(response.getList());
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
                synData(PULL.NONE);
                break;
            // Any other net type is handled as offline: only the cache is shown, and no request is
            // made.
            default:

                cache = mPreferences.getString(pType, "");
                if (CommonUtil.isNotEmpty(cache)) {
                    try {
                        NetListResponse<DynamicInfo> response = mDynamicManager.queryListRes(cache);
                        if (CommonUtil.isNotEmpty(response)) {
                            mDatas.addAll(response.getList());
                            mAdapter.notifyDataSetChanged();
                            stop();
                            emptyLayout.setVisibility(View.GONE);

                        } else {
                            mLoadingImageView.setVisibility(View.GONE);
                            // With no usable cache, the empty layout stays up with an offline
                            // message.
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
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        ImeUtil.hideIme(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void gotoWebView(DynamicInfo info, String title) {
        // The detail screen receives the title, fenlei and the clicked item under the fixed module
        // name "notice_dynamic".
        Intent intent = new Intent(mActivity, CommonDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("fenlei", fenlei);
        intent.putExtra("notice_dynamic", info);
        intent.putExtra("module", "notice_dynamic");
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void synData(PULL pull) {
        // At most one list task runs at a time; a request made while one is running is dropped,
        // not queued, and a dropped pull is finished at once.
        if (!isRunning(mDynamicListTask)) {
            mDynamicListTask = new DynamicListTask(pull);
            mDynamicListTask.execute();
        } else {
            undoPull(pull);
        }
    }

    /**
     * 这次下拉或上拉没有取到数据(有加载正在进行而被丢弃, 或请求失败):
     * 收起刷新头, 上拉先加的页码(主列表或搜索结果的)退回, 下次上拉还取这一页
     */
    private void undoPull(PULL pull) {
        if (pull != PULL.NONE) {
            mListView.onRefreshComplete();
        }
        if (pull == PULL.UP) {
            if (StringUtil.isEmpty(mKeyword)) {
                mCurPage -= 1;
            } else {
                mSearchCurPage -= 1;
            }
        }
    }

    /**
     * 新的搜索或清空搜索取代正在进行的加载: 取消它, 收起它的刷新头;
     * 还没有搜索时 (主列表的) 上拉先加的页码退回, 搜索结果的页码由调用处重置
     */
    private void cancelTask() {
        if (isRunning(mDynamicListTask)) {
            // cancel(true) interrupts the background call, and AsyncTask then skips onPostExecute,
            // so the stale result is never applied.
            mDynamicListTask.cancel(true);
            mListView.onRefreshComplete();
            if (mDynamicListTask.pull == PULL.UP && (Integer) searchSubmit.getTag() == 1) mCurPage -= 1;
            // Cleared so the next synData starts a new task.
            mDynamicListTask = null;
        }
    }

    public void onBackPressed(View view) {
        finishActivity();
    }

    public void finishActivity() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Restores the type's title and resets count. DynamicListTask calls it both before and after
     * each load.
     */
    private void cancelLoad() {
        count = 0;
        if (StringUtil.isNotEmpty(type)) {
            if (type.equals("1401")) {

                titleView.setText("最新动态");

            } else if (type.equals("1101")) {
                titleView.setText("通知公告");
            }
        }
    }

    // 搜索按钮: 标记为1时开始搜索, 为0时取消搜索
    private void searchLogic() {
        // The keyword is read at submit time, so a search always uses the box's current text.
        mKeyword = mSearchEdt.getText().toString();
        ImeUtil.hideIme(mContext);
        int tag = (Integer) searchSubmit.getTag();
        if (tag == 1) {
            // Submitting an empty box does nothing.
            if (StringUtil.isNotEmpty(mKeyword)) {
                cancelTask(); // 新词的搜索取代正在进行的加载 (如初次加载还没回来)
                mSearchCurPage = 1;
                searchSubmit.setText("取消");
                searchSubmit.setTag(0);
                synData(PULL.NONE);
            }
        } else if (tag == 0) {
            // setText fires afterTextChanged at once while the tag is still 0. That cancels any
            // running load, clears the search state and empties mKeyword, so the synData below
            // loads the main list.
            mSearchEdt.setText("");
            mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
            synData(PULL.NONE);
            searchSubmit.setText("搜索");
            searchSubmit.setVisibility(View.GONE);
            searchSubmit.setTag(1);
        }
    }

    public class DynamicListTask extends AsyncTask<Void, Void, NetListResponse<DynamicInfo>> {
        /**
         * Kept so onPostExecute and cancelTask know whether the load was a pull-down, a pull-up or
         * a plain load.
         */
        PULL pull = PULL.NONE;

        public DynamicListTask(PULL pull) {
            this.pull = pull;
        }

        @Override
        protected void onPreExecute() {
            cancelLoad();
        }

        @Override
        protected NetListResponse<DynamicInfo> doInBackground(Void... params) {
            NetListResponse<DynamicInfo> response = null;
            try {
                // mKeyword and the page are read on the background thread when the task runs; the
                // page size is fixed at 10.
                int curPage = StringUtil.isEmpty(mKeyword) ? mCurPage : mSearchCurPage;
                response = mDynamicManager.queryList(curPage, 10, mKeyword, type, "");
            } catch (Exception e) {
                // Any failure yields null, which onPostExecute reports as a failed load.
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(NetListResponse<DynamicInfo> result) {
            stop();
            cancelLoad();
            if (pull != PULL.NONE) {
                mListView.onRefreshComplete(); // 松开刷新
            }
            // A null result means no response at all. It differs from a response whose isSuccess
            // is false, which is handled below with its own message.
            if (CommonUtil.isEmpty(result)) {
                loadingTitle.setText("数据获取失败");
                undoPull(pull);
            } else {
                // The target list is chosen by the current keyword, which matches the list the
                // request used unless the keyword changed while the task ran.
                List<DynamicInfo> listData = mDatas;
                if (CommonUtil.isNotEmpty(mKeyword)) {
                    listData = mSearchList;
                }
                if (result.isSuccess()) {
                    List<DynamicInfo> list = result.getList();
                    if (CommonUtil.isNotEmpty(mKeyword)) {
                        mSearchAllCount = result.getAllCount();
                    } else {
                        mAllCount = result.getAllCount();
                    }
                    // DOWN and NONE replace the list; UP appends the next page.
                    if (pull == PULL.DOWN || pull == PULL.NONE) {
                        listData.clear();
                    }
                    if (CommonUtil.isNotEmpty(list)) {
                        if (isClear) {
                            listData.clear();
                            isClear = false;
                        }
                        if (!isCache) {
                            // Stores the raw response string of this first successful non-empty
                            // load, which onResume later parses when it falls back to the cache.
                            mPreferences.putString(pType, mDynamicManager.getResultString());
                            isCache = true;
                        }

                        emptyLayout.setVisibility(View.GONE);
                        listData.addAll(list);
                    } else {
                        loadingTitle.setText("无数据");
                    }

                    // Set again after the update so an empty result shows the empty layout with
                    // the message above.
                    emptyLayout.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);

                } else {
                    loadingTitle.setText("获取数据失败");
                    undoPull(pull);
                }
                // The pull mode is derived from the active list. For example, a total of 23 with
                // 20 rows after two pages allows pull-up, and the third page brings 23 rows,
                // leaving pull-down only.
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
                // Points the shared adapter at the list just updated, which also switches the
                // screen between main and search rows.
                mAdapter.setData(listData);
                mAdapter.notifyDataSetChanged();
            }

        }

    }

    // 推荐标签列表 异步加载器
    private RecommendListTask mRecommendListTask;

    public class RecommendListTask extends AsyncTask<Void, Void, NetListResponse<RecommendInfo>> {
        @Override
        protected NetListResponse<RecommendInfo> doInBackground(Void... params) {
            NetListResponse<RecommendInfo> response = null;
            try {
                // "1401" asks for tag group "05" and every other type for "04". A null type throws
                // inside the try and ends as a null response.
                if (type.equals("1401")) {
                    response = mRecommendManager.queryRecommendList(0, 0, "05");
                } else {
                    response = mRecommendManager.queryRecommendList(0, 0, "04");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(NetListResponse<RecommendInfo> result) {
            // Failed or unsuccessful responses leave the row as it was.
            if (!CommonUtil.isEmpty(result)) {
                if (result.isSuccess()) {

                    List<RecommendInfo> list = result.getList();
                    // The field is replaced rather than filled, so the row's click listener reads
                    // these new tags.
                    mRecInfos = (ArrayList<RecommendInfo>) list;

                    if (!mRecInfos.isEmpty()) {
                        mRecommendlistView.setVisibility(View.VISIBLE);
                        mRecommendAdapter.setDatas(mRecInfos);
                        mRecommendAdapter.notifyDataSetChanged();
                        Log.i("适配器中item数量", mRecommendAdapter.getCount() + "");
                        Log.i("RecommendListTask", "取得推荐标签条数" + mRecInfos.size());
                    }
                }
            }
        }
    }

}
