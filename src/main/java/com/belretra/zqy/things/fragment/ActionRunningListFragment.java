/*
 * Shows a pull-to-refresh list of ActionInfo entries, fetched ten per page from ActionManager,
 * with a search header placed inside the list. Every load goes through loadData, which runs one
 * GetActionListTask at a time. The task reads the shared fields mCurPage, mSearch and mType in the
 * background, then replaces or extends mDatas on the UI thread and refreshes the adapter. Plain
 * loads and pull-downs restart at page 1, while a pull-up moves one page forward and gives it back
 * when nothing arrives. The first non-empty successful response string is stored in preferences,
 * and onResume replays it while the list is empty on mobile data or with no Wi-Fi.
 */
package com.belretra.zqy.things.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants.PULL;
import com.belretra.zqy.things.adapter.CenterActionAdapter;
import com.belretra.zqy.things.model.ActionInfo;
import com.belretra.zqy.things.model.ConversationListInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.ActionManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.CenterActionTabActivity;
import com.belretra.zqy.things.ui.CommonDetailActivity;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.PreferencesUtil.TYPE;
import com.belretra.zqy.things.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ActionRunningListFragment extends Fragment {
    public static final String TAG = ActionRunningListFragment.class
            .getSimpleName();

    /**
     * Preferences key under which the raw response of the first successful non-empty load is
     * stored and later read back in onResume.
     */
    public static final String TAGRUNNING = "running";

    private View mView;
    private String pageName = "活动报名";
    private LinearLayout emptyLayout;
    private PullToRefreshListView mListView;

    private CenterActionTabActivity mActivity;

    // 加载图标
    private ImageView mLoadingImageView;

    // 显示无数据提示的TextView
    private TextView mEmptyText;

    private CenterActionAdapter mAdapter;
    // 获取数据
    private GetActionListTask mGetActionListTask;

    private ActionManager mActionManager;

    private ArrayList<ActionInfo> mDatas = new ArrayList<ActionInfo>();
    private PreferencesUtil mPreferences;

    private EditText mSearchEdt;

    /**
     * Last term a search was started for; searchLogic ignores a submit of the same term, and this
     * is reset to "" whenever the box is cleared.
     */
    private String mOrdSearch = "";
    /**
     * Term sent with every list query, read when the task's doInBackground runs; an empty term
     * asks for the unfiltered list.
     */
    private String mSearch = "";

    /**
     * 1-based number of the page the next query asks for; the refresh listener moves it, and
     * loadData, cancelTask and onPostExecute move it back when a pull-up brings nothing.
     */
    private int mCurPage = 1;
    /**
     * Total reported by the last successful response; compared with mDatas.size() to decide
     * whether pull-up stays enabled.
     */
    private int mAllCount = 0;
    /**
     * Passed unchanged to every query; no code here assigns it, so it stays 0.
     */
    private int mType = 0;
    private ListView listView;
    private boolean isHeadView = false;
    private View view;
    private TextView searchSubmit;
    /**
     * Set when cached entries were shown on mobile data, so the next response with entries clears
     * them before appending.
     */
    private boolean isClear;
    private static final int REFRESH_COMPLETE = 6;
    /**
     * Becomes true after the first cache write, so only one response per fragment instance is
     * stored.
     */
    private boolean isCache;
    /**
     * On a REFRESH_COMPLETE message, adds the search header to the list once, guarded by
     * isHeadView.
     */
    private Handler handler = new Handler() {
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
                }
            }

        }
    };

    /**
     * Only clearing the box does real work: it restores the unfiltered list and resets the submit
     * button to its search state (tag 1, hidden). Any non-empty text only shows the button.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            mSearch = mSearchEdt.getText().toString();
            if (CommonUtil.isEmpty(mSearch)) {
                cancelTask(); // 清空后的加载取代正在进行的加载 (如还没回来的搜索)
                loadCacheData();
                mOrdSearch = ""; // 清空后再搜同一个词也要搜
                searchSubmit.setText("搜索");
                searchSubmit.setTag(1);
                searchSubmit.setVisibility(View.GONE);
            } else {
                searchSubmit.setVisibility(View.VISIBLE);
            }

        }
    };
    /**
     * The keyboard's search key acts like the submit button; every editor action is reported as
     * handled.
     */
    private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                searchLogic();
                break;
            }
            return true;

        }
    };
    private View.OnClickListener searchClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            searchLogic();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off Umeng's automatic activity duration tracking, because this page is tracked by
        // hand with onPageStart and onPageEnd in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);
        // onAttach normally sets mActivity first; this only fills it from getActivity() when it is
        // still null. Either way the cast fails unless the host is a CenterActionTabActivity.
        if (mActivity == null) {
            mActivity = (CenterActionTabActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.common_fragment, container, false);
        initView();
        return mView;
    }

    private void initView() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.lv_data);
        listView = mListView.getRefreshableView();
        view = mActivity.getLayoutInflater().inflate(R.layout.search_head, null);
        view.findViewById(R.id.search_jl1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.search_line3).setVisibility(View.VISIBLE);
        view.findViewById(R.id.search_line).setVisibility(View.GONE);
        searchSubmit = (TextView) view.findViewById(R.id.serach_submit);
        searchSubmit.setOnClickListener(searchClickListener);
        searchSubmit.setVisibility(View.GONE);
        // Tag 1 means search mode and tag 0 means cancel mode; searchLogic unboxes it as an
        // Integer, so it must always hold one of these.
        searchSubmit.setTag(1);
        mSearchEdt = (EditText) view.findViewById(R.id.search_edit);
        mAdapter = new CenterActionAdapter(mActivity);
        mAdapter.setDatas(mDatas);
        mActionManager = new ActionManager();
        // The header goes in before setAdapter, because older ListView versions reject
        // addHeaderView after an adapter is set.
        listView.addHeaderView(view);
        mPreferences = new PreferencesUtil(mActivity,
                TYPE.SERVICEDATAS);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                int index;
                // The list's position counts two header rows ahead of the data, so the first item
                // is at position 2. A tap on either header opens nothing.
                if (position - 2 < 0) {
                    return;
                } else {
                    index = position - 2;
                }
                ActionInfo info = mDatas.get(index);
                if (info != null) {
                    Intent intent = new Intent(mActivity,
                            CommonDetailActivity.class);
                    intent.putExtra("action", info);
                    intent.putExtra("module", "action");
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }

        });
        mListView.setOnRefreshListener(mOnRefreshListener2);
        mSearchEdt.setOnEditorActionListener(mWriteListener);
        mSearchEdt.addTextChangedListener(textWatcher);
        emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
        mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
        mEmptyText = (TextView) mView.findViewById(R.id.loading_title);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Its pull field records which gesture started the load. That decides whether the list is
     * replaced or extended, whether the refresh indicator is closed, and whether a failed pull-up
     * gives its page back.
     */
    public class GetActionListTask extends
            AsyncTask<Void, Void, NetListResponse<ActionInfo>> {
        PULL pull = PULL.NONE;

        public GetActionListTask(PULL pull) {
            this.pull = pull;
        }

        @Override
        protected NetListResponse<ActionInfo> doInBackground(Void... args) {
            NetListResponse<ActionInfo> result = null;
            try {
                // Pages hold ten entries. Any exception leaves result null, which onPostExecute
                // treats as a failed fetch.
                result = mActionManager.queryActionList(mCurPage, 10, mSearch, mType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(NetListResponse<ActionInfo> result) {
            // 取消动画
            cancelLoad();
            // cancelLoad and stop both stop and hide the spinner.
            stop();
            if (pull != PULL.NONE) {
                mListView.onRefreshComplete();
            }
            // A pull-up that brought no page gives its page back, so the next pull-up asks for it again.
            if (pull == PULL.UP && (CommonUtil.isEmpty(result) || !result.isSuccess())) mCurPage--;
            // While no entries are shown, only pull-down is offered, so an empty list cannot
            // request page 2.
            if (mDatas.size() == 0) {
                mListView.setMode(Mode.PULL_FROM_START);
            }
            // A null result changes only the message; the list, the pull mode and the adapter are
            // left as they were.
            if (CommonUtil.isEmpty(result)) {
                mEmptyText.setText("数据获取失败");
            } else {
                if (result.isSuccess()) {
                    List<ActionInfo> list = result.getList();
                    mAllCount = result.getAllCount();
                    // Plain loads and pull-downs replace the list, while pull-ups append to it;
                    // the clear happens even when the new page is empty.
                    if (pull == PULL.DOWN || pull == PULL.NONE) {
                        mDatas.clear();
                    }
                    if (CommonUtil.isNotEmpty(list)) {
                        // Drops the entries shown from the cache on mobile data. After a plain or
                        // pull-down clear this changes nothing but still resets the flag.
                        if (isClear) {
                            mDatas.clear();
                            isClear = false;
                        }
                        // getResultString is read right after this task's query, so the stored
                        // string is the response whose entries are being added.
                        if(!isCache){
                            mPreferences.putString(TAGRUNNING,
                                    mActionManager.getResultString());
                            isCache = true;
                        }
                       
                        mDatas.addAll(list);

                        emptyLayout.setVisibility(View.GONE);
                    }
                    if (mDatas.size() == 0) {
                        mListView.setMode(Mode.PULL_FROM_START);
                        mEmptyText.setText("无数据");
                    }
                } else {
                    mEmptyText.setText("获取数据失败");
                }
                // Example: mAllCount 25 with 20 entries after two pages gives BOTH, so pull-up
                // works. After page 3 adds 5 more, 25 <= 25 leaves pull-from-start only. A failed
                // response keeps the previous total.
                if (mAllCount <= mDatas.size()) {
                    mListView.setMode(Mode.PULL_FROM_START);
                } else {
                    mListView.setMode(Mode.BOTH);
                }
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a page-1 load with the current term; with no connection, loadData shows a toast
        // instead.
        loadCacheData();
        MobclickAgent.onPageStart(pageName);
        loading();
        int type = HTTPUtil.getNetType(mActivity);
        // Only while nothing is listed does the connection type choose a fallback; the type values
        // are ConnectivityManager constants.
        if (mDatas.isEmpty()) {
            switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                // On Wi-Fi this call finds the load started above still running and is dropped, so
                // only the network result appears.
                loadCacheData();
                break;
            case ConnectivityManager.TYPE_MOBILE:
                // On mobile data the cached string is parsed and shown at once while the page-1
                // load runs; isClear makes the first response with entries replace the cached
                // ones.
                String result = mPreferences.getString(TAGRUNNING, "");
                loadCacheData();
                if (CommonUtil.isNotEmpty(result)) {
                    try {
                        NetListResponse<ActionInfo> response = mActionManager
                                .queryActionListRes(result);
                        if (CommonUtil.isNotEmpty(response)) {
                            mDatas.addAll(response.getList());
                            isClear = true;
                            mAdapter.notifyDataSetChanged();
                            emptyLayout.setVisibility(View.GONE);
                            stop();
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Every other type, including no connection, shows the cached copy if one parses, or
            // else the offline message with the spinner hidden.
            default:
                String offlineCache = mPreferences.getString(TAGRUNNING, "");
                if (CommonUtil.isNotEmpty(offlineCache)) {
                    try {
                        NetListResponse<ActionInfo> response = mActionManager
                                .queryActionListRes(offlineCache);
                        if (CommonUtil.isNotEmpty(response)) {
                            mDatas.addAll(response.getList());
                            mAdapter.notifyDataSetChanged();
                            stop();
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            mLoadingImageView.setVisibility(View.GONE);
                            mEmptyText.setText("网络已断开，请检查网络");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mLoadingImageView.setVisibility(View.GONE);
                    mEmptyText.setText("网络已断开，请检查网络");
                }
                break;
            }
        }else{
            // Entries already present stay visible while the page-1 reload started above runs and
            // later replaces them.
            emptyLayout.setVisibility(View.GONE);
            stop();
        }
        
    }
    /**
     * If AnimationUtil returns no animation, the spinner is left still.
     */
    private void loading() {
        Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
        if (mRotateAnimation != null) {
            mLoadingImageView.startAnimation(mRotateAnimation);
        }
    }
    private void stop(){
        mLoadingImageView.clearAnimation();
        mLoadingImageView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(pageName);
        super.onPause();
        // Cancelling here means no load finishes while the fragment is paused; onResume starts a
        // fresh one.
        cancelTask();
    }

    private void loadCacheData() {
        mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
        loadData(PULL.NONE);
    }


    private void cancelLoad() {
        mLoadingImageView.clearAnimation();
        mLoadingImageView.setVisibility(View.GONE);
    }

   

    /**
     * Removes every entry whose server id equals childServerId; i-- re-checks the element that
     * shifted into the freed slot. Example: for [a, b, b] and "b", index 1 is removed, i stays at
     * 1, and the second b is removed too. A null childServerId throws a NullPointerException.
     */
    public void removeListElement(List<ConversationListInfo> list,
            String childServerId) {
        for (int i = 0; i < list.size(); i++) {
            if (childServerId.equals(list.get(i).getServerId())) {
                list.remove(i);
                i--;
            }
        }
    }

   
    /**
     * A cancelled AsyncTask does not get onPostExecute, so a load cancelled in onPause leaves the
     * list and spinner as they were; a cancelled pull-up gives its page back and the pull closes.
     */
    public void cancelTask() {
        if (mGetActionListTask != null
                && mGetActionListTask.getStatus() == Status.RUNNING) {
            mGetActionListTask.cancel(true);
            if (mGetActionListTask.pull == PULL.UP) mCurPage--;
            mListView.onRefreshComplete();
            // Nulling the field makes the next loadData always build a fresh task, since an
            // AsyncTask can be executed only once.
            mGetActionListTask = null;
        }
    }

    

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CenterActionTabActivity) activity;
    }

    /**
     * Pull-down resets to page 1, and pull-up advances the page before loading; the page is given
     * back if the load is dropped, cancelled or fails.
     */
    OnRefreshListener2<ListView> mOnRefreshListener2 = new OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurPage = 1;
            loadData(PULL.DOWN);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurPage++;
            loadData(PULL.UP);
        }
    };

    /**
     * Only one list task runs at a time: a call while one is running is dropped, and a finished or
     * cancelled task is replaced by a new one. When offline, nothing loads and a toast is shown.
     * A dropped pull-up gives its page back, and a dropped pull closes its indicator.
     */
    private void loadData(PULL type) {
        // With no connection, the toast is shown and control falls through to the page give-back
        // and indicator close below.
        if (!HTTPUtil.isNetWorkConnected(mActivity)) {
            ToastUtils.show(mActivity, "网络已断开，请检查网络…");
        } else if (mGetActionListTask == null
                || mGetActionListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetActionListTask = new GetActionListTask(type);
            mGetActionListTask.execute();
            return;
        }
        // Reached for both offline calls and dropped calls. Example: page 2 is shown, pull-up
        // makes it 3, a task is already running, so the page returns to 2 and the next pull-up
        // asks for 3 again.
        if (type == PULL.UP) mCurPage--;
        mListView.onRefreshComplete();
    }

   
    /**
     * The submit button has two states held in its tag: search (1) starts a filtered load, and
     * cancel (0) clears the term and restores the full list.
     */
    private void searchLogic() {
        ImeUtil.hideIme(mActivity);
        mSearch = mSearchEdt.getText().toString();
        int tag = (Integer) searchSubmit.getTag();
        if (tag == 1) {
            // An empty term, or the same term as the last search, does nothing while in search
            // mode.
            if (!mOrdSearch.equals(mSearch) && CommonUtil.isNotEmpty(mSearch)) {
                mCurPage = 1;
                cancelTask(); // 新词的搜索取代正在进行的加载 (如初次加载还没回来)
                loadCacheData();
                searchSubmit.setTag(0);
                // The list is cleared after the new task has started; this is safe because
                // onPostExecute runs later on the UI thread.
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                emptyLayout.setVisibility(View.VISIBLE);
                mLoadingImageView.setVisibility(View.VISIBLE);
                searchSubmit.setText("取消");
                loading();
                // With the total at 0, a failed search response leaves pull-up disabled, since 0
                // never exceeds the list size.
                mAllCount = 0;
                mOrdSearch = mSearch;
            }
        } else if (tag == 0) {
            // Clearing the box runs the text watcher, which already cancels, reloads and resets
            // the button. The loadCacheData just below then finds that task running and is
            // dropped.
            mSearchEdt.setText("");
            loadCacheData();
            mOrdSearch = "";
            searchSubmit.setText("搜索");
            searchSubmit.setVisibility(View.GONE);
            searchSubmit.setTag(1);
        }
    }
}
