/*
 * Shows a paged, searchable list of assistant entries from the network, under a header that holds
 * a search box and a horizontal strip of recommendation tags fetched when the view is built. Every
 * list fetch runs through one BusinessAssistantListTask. Its pull kind (NONE, DOWN or UP) decides
 * whether the result replaces or extends mAssistantInfos, while mCurPage and mAllCount drive
 * paging and the pull modes. onResume chooses between a network load and the response cached in
 * preferences by network type, and onPause cancels a running list task. The search box and submit
 * button share mSearch, mOrdSearch and the button's tag to switch between starting a search and
 * cancelling back to the unfiltered list.
 */
package com.belretra.zqy.things.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.adapter.BusinessAssistantAdapter;
import com.belretra.zqy.things.adapter.RecommendAdapter;
import com.belretra.zqy.things.model.AssistantInfo;
import com.belretra.zqy.things.model.RecommendInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.AssistantManager;
import com.belretra.zqy.things.net.manager.RecommendManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.BusinessAssistantTabActivity;
import com.belretra.zqy.things.ui.CommonDetailActivity;
import com.belretra.zqy.things.ui.PolicySearchResultListActivity;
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

public class BusinessAssistantListFragment extends Fragment {
    public static final String TAG = BusinessAssistantListFragment.class.getSimpleName();
    /**
     * Preferences key for the raw list response that is written after a load and read back by
     * onResume as a fallback.
     */
    public static final String RECOMMEND = "recommend";
    private PreferencesUtil mPreferences;
    private BusinessAssistantTabActivity mActivity;
    private View mView;
    private ArrayList<AssistantInfo> mAssistantInfos = new ArrayList<>();
    /**
     * Last term a search was started for; searchLogic ignores a submit of the same term again.
     */
    private String mOrdSearch = "";
    private AssistantManager mAssistantManager;
    /**
     * Current or most recent list task; loadAssistantList and cancelTask look at its status before
     * acting.
     */
    private BusinessAssistantListTask mBusinessAssistantListTask;
    private BusinessAssistantAdapter mAdapter;

    /**
     * Current search box text, sent as the query string on every page fetch.
     */
    private String mSearch = "";
    private EditText mSearchEdt;

    private TextView searchSubmit;

    /**
     * One-based page that the next fetch asks for. Pull-down and non-pull loads reset it to 1, and
     * pull-up raises it before loading and lowers it again when that load is dropped, cancelled or
     * brings nothing.
     */
    private int mCurPage = 1;
    /**
     * Total row count reported by the server; compared with the loaded rows to decide whether
     * pull-up stays available.
     */
    private int mAllCount = 0;

    private PullToRefreshListView mListView;
    private LinearLayout emptyLayout;
    private ImageView mLoadingImageView;
    private TextView loadingTitle;
    private ListView listView;
    private String pageName = "企业助手";

    /**
     * Set when onResume fills the list from cache on mobile data, so the first non-empty network
     * page drops those cached rows before adding its own.
     */
    private boolean isClear;
    private View view;
    private boolean isHeadView = false;
    private static final int REFRESH_COMPLETE = 5;
    /**
     * Becomes true after the first response is written to preferences, so one fragment instance
     * caches only its first successful non-empty load.
     */
    private boolean isCache;

    private HorizontalListView mRecommendlistView;
    private RecommendAdapter mRecommendAdapter;
    /**
     * Replaced wholesale by RecommendListTask; the tag click listener indexes this field by
     * position.
     */
    private ArrayList<RecommendInfo> mRecInfos = new ArrayList<>();
    private RecommendManager mRecommendManager;
    private RecommendListTask mRecommendListTask;
    /**
     * Height in pixels given to the recommendation strip.
     */
    private int mheightPixels;

    // Adds the search header to the list once, on REFRESH_COMPLETE
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (CommonUtil.isNotEmpty(msg) && msg.what == REFRESH_COMPLETE && !isHeadView) {
                listView.addHeaderView(view);
                isHeadView = true;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.openActivityDurationTrack(false);

        // onAttach runs before onCreate and already sets mActivity, so this only fills it when it
        // is still null.
        if (mActivity == null) {
            mActivity = (BusinessAssistantTabActivity) this.getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.common_list_refresh, container, false);
        initView();
        return mView;
    }

    @SuppressLint("NewApi")
    private void initView() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.lv_lists);
        DisplayMetrics mDisplayMetrics = AppUtil.getDisplayMetrics(mActivity);
        // Passes a quarter of the screen width and the 16/9 ratio (1.7777…) to get the strip
        // height.
        mheightPixels = (int) AppUtil.getHeightPixels(mDisplayMetrics.widthPixels / 4, 1.7777777777777777);
        emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
        mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
        loadingTitle = (TextView)mView.findViewById(R.id.loading_title);
        mSearch = "";
        listView = mListView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.drawable.common_list_line));

        view = mActivity.getLayoutInflater().inflate(R.layout.search_head, null);
        mRecommendlistView = (HorizontalListView) view.findViewById(R.id.recommend_list);
        mRecommendlistView.setmViewPager(mActivity.getmViewPager());
        mRecommendlistView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mheightPixels));
        mRecommendManager = new RecommendManager();
        mRecommendAdapter = new RecommendAdapter(mActivity);
        mRecommendAdapter.setDatas(mRecInfos);
        mRecommendlistView.setAdapter(mRecommendAdapter);
        mRecommendlistView.setOnItemClickListener(onRecommendItemClickListener);

        // The tag fetch starts as soon as the header exists; its result fills the strip only if it
        // brings tags.
        mRecommendListTask = new RecommendListTask();
        mRecommendListTask.execute();
        // The header is added before setAdapter at the end of this method, the order ListView
        // needs on older Android versions.
        listView.addHeaderView(view);

        view.findViewById(R.id.search_jl1).setVisibility(View.VISIBLE);

        mAssistantManager = new AssistantManager();
        mPreferences = new PreferencesUtil(mActivity, PreferencesUtil.TYPE.SERVICEDATAS);
        mSearchEdt = (EditText) view.findViewById(R.id.search_edit);
        searchSubmit = (TextView) view.findViewById(R.id.serach_submit);
        searchSubmit.setOnClickListener(searchClickListener);
        // The button stays hidden until text is typed. Tag 1 means the next press starts a search,
        // and tag 0 means it cancels one.
        searchSubmit.setVisibility(View.GONE);
        searchSubmit.setTag(1);
        mAdapter = new BusinessAssistantAdapter(mActivity);
        mAdapter.setDatas(mAssistantInfos);
        mListView.setOnItemClickListener(businessAssistantItemClickListener);
        mSearchEdt.setOnEditorActionListener(mWriteListener);
        mSearchEdt.addTextChangedListener(textWatcher);
        mListView.setOnRefreshListener(mOnRefreshListener2);
        mListView.setAdapter(mAdapter);

    }

    /**
     * Spins the loading icon, but only when AnimationUtil hands back an animation.
     */
    private void loading() {
        Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
        if (mRotateAnimation != null) {
            mLoadingImageView.startAnimation(mRotateAnimation);
        }
    }

    /**
     * Only the icon is hidden here; callers decide separately whether emptyLayout goes away.
     */
    private void stop() {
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

        // The spinner starts on every resume, and each branch below stops it or replaces it with a
        // message.
        loading();
        final int type = HTTPUtil.getNetType(mActivity);
        // A non-empty list means rows survived since the last view, so nothing is fetched and the
        // placeholder is just hidden.
        if (mAssistantInfos.isEmpty()) {
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    // On mobile data the network load starts first and the cached response is
                    // shown while it runs. onPostExecute runs later on this thread, so the cached
                    // rows appear before the network page replaces them.
                    String cache = mPreferences.getString(RECOMMEND, "");
                    loadAssistantList(Constants.PULL.NONE);
                    NetListResponse<AssistantInfo> response;
                    if (CommonUtil.isNotEmpty(cache)) {
                        try {
                            response = mAssistantManager.queryAssistantListRes(cache);
                            if (CommonUtil.isNotEmpty(response)) {
                                mAssistantInfos.addAll(response.getList());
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

                case ConnectivityManager.TYPE_WIFI:
                    loadAssistantList(Constants.PULL.NONE);
                    break;

                default:
                    // Any other network type: show the cached list only
                    String offlineCache = mPreferences.getString(RECOMMEND, "");
                    NetListResponse<AssistantInfo> offlineResponse;
                    if (CommonUtil.isNotEmpty(offlineCache)) {
                        try {
                            offlineResponse = mAssistantManager.queryAssistantListRes(offlineCache);
                            if (CommonUtil.isNotEmpty(offlineResponse)) {
                                mAssistantInfos.addAll(offlineResponse.getList());
                                mAdapter.notifyDataSetChanged();
                                stop();
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                // The cache could not be turned into a response, so the spinner
                                // gives way to the network-disconnected message.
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
            // Rows are already present, so the placeholder and spinner are simply removed.
            emptyLayout.setVisibility(View.GONE);
            stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(pageName);

        // Stops a list fetch from finishing while the page is paused.
        cancelTask();
    }

    private void loadCacheData() {
        // Starts a network fetch of page 1; the preferences cache is not read here.
        mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
        loadData(Constants.PULL.NONE);
    }

    public void cancelTask() {
        // Only a running task is cancelled and cleared. A finished task stays referenced until
        // loadAssistantList replaces it. A cancelled pull-up gives its page back and the pull closes.
        if (mBusinessAssistantListTask != null &&
                mBusinessAssistantListTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the page
            // rollback and closing the pull must happen here.
            mBusinessAssistantListTask.cancel(true);
            if (mBusinessAssistantListTask.pull == Constants.PULL.UP) mCurPage--;
            mListView.onRefreshComplete();
            mBusinessAssistantListTask = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity typed as the tab activity, whose view pager and inflater
        // initView uses.
        mActivity = (BusinessAssistantTabActivity) activity;
    }

    private void loadData(Constants.PULL pull) {
        // Every list load goes through loadAssistantList.
        loadAssistantList(pull);
    }


    private void loadAssistantList(Constants.PULL pull) {
        // At most one list task runs at a time. A request made while one is running is dropped,
        // not queued: a dropped pull-up gives its page back and a dropped pull closes.
        if (mBusinessAssistantListTask == null ||
                mBusinessAssistantListTask.getStatus() != AsyncTask.Status.RUNNING) {
            // execute() marks the task RUNNING at once, so a second request in the same UI event
            // already finds it running and is dropped.
            mBusinessAssistantListTask = new BusinessAssistantListTask(pull);
            mBusinessAssistantListTask.execute();
        } else {
            if (pull == Constants.PULL.UP) mCurPage--;
            mListView.onRefreshComplete();
        }
    }

    /**
     * Fetches page mCurPage with 10 rows for the current mSearch off the UI thread, then merges
     * the result on the UI thread according to pull.
     */
    public class BusinessAssistantListTask extends AsyncTask<Void, Void, NetListResponse<AssistantInfo>> {
        Constants.PULL pull = Constants.PULL.NONE;

        public BusinessAssistantListTask(Constants.PULL pull) {
            this.pull = pull;
        }

        @Override
        protected NetListResponse<AssistantInfo> doInBackground(Void... args) {
            NetListResponse<AssistantInfo> response = null;
            try {
                // mCurPage and mSearch are read when the background work runs, not when the task
                // is made. Any exception leaves response null.
                response = mAssistantManager.queryAssistantList(mCurPage, 10, mSearch, "03","");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(NetListResponse<AssistantInfo> result) {
            stop();
            // Only pull loads have a pull gesture to close; NONE loads come from resume or search.
            if (pull != Constants.PULL.NONE) {
                mListView.onRefreshComplete();
            }
            // A pull-up that brought no page gives its page back, so the next pull-up asks for it again.
            if (pull == Constants.PULL.UP && (CommonUtil.isEmpty(result) || !result.isSuccess())) mCurPage--;
            // With nothing loaded, only pull-down is offered until a page arrives.
            if (mAssistantInfos.size() == 0) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // A null result means the fetch threw or returned nothing; the list is left as it was.
            if (CommonUtil.isEmpty(result)) {
                loadingTitle.setText("数据获取失败");
            } else {
                if (result.isSuccess()) {
                    List<AssistantInfo> list = result.getList();
                    mAllCount = result.getAllCount();
                    // DOWN and NONE replace the list and UP appends. For example, with 10 rows
                    // shown, a pull-up fetching page 2 leaves 20 rows.
                    if (pull == Constants.PULL.DOWN || pull == Constants.PULL.NONE) {
                        mAssistantInfos.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    // An empty page returns early with only pull-down offered, so the count check
                    // and final refresh below are skipped.
                    if (list.isEmpty()) {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        loadingTitle.setText("无数据");
                        return;
                    } else {
                        // Drops the cached rows onResume added; this only changes anything for a
                        // pull-up, since DOWN and NONE cleared above.
                        if (isClear) {
                            mAssistantInfos.clear();
                            isClear = false;
                        }
                    }
                    // Stores the manager's last raw response string under RECOMMEND for the
                    // offline and mobile-data paths of onResume.
                    if (!isCache) {
                        mPreferences.putString(RECOMMEND, mAssistantManager.getResultString());
                        isCache = true;
                    }
                    mAssistantInfos.addAll(list);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    loadingTitle.setText("获取数据失败");
                }

                // For example, with mAllCount 25, 20 rows after page 2 keep BOTH, and 25 rows
                // after page 3 leave only PULL_FROM_START. A failed fetch also reaches here and
                // reuses the previous mAllCount.
                if (mAllCount <= mAssistantInfos.size()) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            searchLogic();
        }
    };

    /**
     * The strip has no header rows, so position indexes mRecInfos directly; the tag's id and name
     * go to the search result screen.
     */
    private AdapterView.OnItemClickListener onRecommendItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mActivity, PolicySearchResultListActivity.class);
            String recommendId = mRecInfos.get(position).getServerId();
            Log.i("推荐标签id:", recommendId);
            intent.putExtra("module","businessAssistant");
            intent.putExtra("recommendId", recommendId);
            intent.putExtra("recommendName", mRecInfos.get(position).getRecommendName());
            startActivity(intent);
            mActivity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    };

    private AdapterView.OnItemClickListener businessAssistantItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position counts the rows ahead of the data, and this offset assumes two of them.
            // Taps on those rows open nothing, so position 2 opens item 0 and position 5 opens
            // item 3.
            int index = position - 2;
            AssistantInfo assistantInfo = index < 0 ? null : mAssistantInfos.get(index);
            Intent intent;
            if (CommonUtil.isNotEmpty(assistantInfo)) {

                intent = new Intent(mActivity, CommonDetailActivity.class);
                intent.putExtra("busAssistan", assistantInfo);
                intent.putExtra("module", "busAssistan");
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }
    };


    /**
     * Returns true for every action, so the editor consumes them all, but only the search action
     * runs a search.
     */
    private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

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

        // Typing text only reveals the button and starts no fetch. Clearing the box returns to the
        // unfiltered first page.
        @Override
        public void afterTextChanged(Editable s) {
            mSearch = mSearchEdt.getText().toString();
            if (CommonUtil.isEmpty(mSearch)) {
                searchSubmit.setVisibility(View.GONE);
                searchSubmit.setText("搜索");
                searchSubmit.setTag(1);
                cancelTask(); // 清空后的加载取代正在进行的加载 (如还没回来的搜索)
                loadCacheData();
                mOrdSearch = ""; // 清空后再搜同一个词也要搜
            } else {
                searchSubmit.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Tag 1 with a new, non-empty term empties the list, shows the spinner, turns the button into
     * cancel (tag 0) and loads page 1 of the search. A repeat of mOrdSearch or an empty term does
     * nothing. Tag 0 resets the box and button to the unfiltered list.
     */
    private void searchLogic() {
        ImeUtil.hideIme(mActivity);
        mSearch = mSearchEdt.getText().toString();
        // The tag is always an Integer 1 or 0 set in this class, unboxed here.
        int tag = (Integer) searchSubmit.getTag();
        if (tag == 1) {
            if (!mOrdSearch.equals(mSearch) && CommonUtil.isNotEmpty(mSearch)) {
                mAssistantInfos.clear();
                mAdapter.notifyDataSetChanged();
                searchSubmit.setText("取消");
                searchSubmit.setTag(0);
                emptyLayout.setVisibility(View.VISIBLE);
                mLoadingImageView.setVisibility(View.VISIBLE);
                mCurPage = 1;
                mAllCount = 0;
                cancelTask(); // 新词的搜索取代正在进行的加载 (如初次加载还没回来)
                loadCacheData();
                mOrdSearch = mSearch;
            }
        } else if (tag == 0) {
            // setText notifies the TextWatcher, so afterTextChanged already cancels, loads page 1
            // and resets mOrdSearch. The loadCacheData call after this finds that task running and
            // is dropped.
            mSearchEdt.setText("");
            loadCacheData();
            mOrdSearch = "";
            searchSubmit.setText("搜索");
            searchSubmit.setVisibility(View.GONE);
            searchSubmit.setTag(1);
        }
    }

    PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down always restarts from the first page and replaces the list.
            mCurPage = 1;
            loadData(Constants.PULL.DOWN);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is advanced before loading. For example, with page 2 loaded a pull-up asks
            // for page 3, and if that is dropped, cancelled or fails, mCurPage falls back to 2.
            mCurPage++;
            loadData(Constants.PULL.UP);
        }
    };

    /**
     * Fetches the recommendation tags once per view creation and fills the header strip.
     */
    public class RecommendListTask extends AsyncTask<Void, Void, NetListResponse<RecommendInfo>> {

        @Override
        protected NetListResponse<RecommendInfo> doInBackground(Void... args) {
            NetListResponse<RecommendInfo> response = null;
            try {
                response = mRecommendManager.queryRecommendList(0, 0, "03");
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
                    // The field now points at the returned list, so the click listener indexes the
                    // new tags right away. The adapter gets the same list below.
                    mRecInfos = (ArrayList<RecommendInfo>) list;
                    Log.i("RecommendListTask", "取得推荐标签条数" + mRecInfos.size());
                }
                // When the fetch fails, the previous mRecInfos is kept, and the strip is only made
                // visible when there are tags to show.
                if (!mRecInfos.isEmpty()) {
                    mRecommendlistView.setVisibility(View.VISIBLE);
                    mRecommendAdapter.setDatas(mRecInfos);
                    mRecommendAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
