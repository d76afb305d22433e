/*
 * Shows a paged, pull-to-refresh list of ActionInfo records with a search box in a list header,
 * and opens a detail screen when a row is tapped. GetActionListTask fetches pages of ten through
 * ActionManager, using mCurPage, mSearch and mType as they stand when it runs, and its
 * onPostExecute merges the page into mDatas, which the adapter shares. At most one task runs at a
 * time. The first non-empty successful response string is kept in preferences under TAGBACK, and
 * onResume parses it to fill an empty list on mobile data or with no connection.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import com.belretra.zqy.things.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ActionBackListFragment extends Fragment {
    /**
     * Message code that makes the handler add the search header, at most once, guarded by
     * isHeadView.
     */
    private final static int REFRESH_COMPLETE = 5;

    public static final String TAG = ActionBackListFragment.class
            .getSimpleName();
    private View mView;

    private CenterActionTabActivity mActivity;
    private CenterActionAdapter mAdapter;
    private PullToRefreshListView mListView;
    private ListView listView;
    /**
     * Rows shown by the list. The adapter is given this same list, so changes made here appear
     * after notifyDataSetChanged.
     */
    private ArrayList<ActionInfo> mDatas = new ArrayList<ActionInfo>();

    /**
     * Last term submitted through searchLogic; a new search runs only when the text differs from
     * it. It is reset to empty whenever the box is cleared.
     */
    private String mOrdSearch = "";
    /**
     * Current search text, read by doInBackground at the moment the task runs; it is an empty
     * string while the box is empty.
     */
    private String mSearch = "";
    private EditText mSearchEdt;
    private ImageView mLoadingImageView;
    private TextView mEmptyText;
    private LinearLayout emptyLayout;

    /**
     * 1-based page number for the next query. Pull-down and NONE loads reset it to 1 and pull-up
     * adds one; a pull-up whose page never arrives takes it back.
     */
    private int mCurPage = 1;

    /**
     * Total record count reported by the last successful response, compared with mDatas.size() to
     * decide whether pull-up stays enabled.
     */
    private int mAllCount = 0;

    private GetActionListTask mGetActionListTask;

    private TextView searchSubmit; // 搜索按钮

    private String pageName = "活动报名";

    private ActionManager mActionManager;

    /**
     * Passed unchanged as the last argument of every queryActionList call.
     */
    private int mType = 1;

    private boolean isHeadView = false;

    private View view;
    private PreferencesUtil mPreferences;
    public static final String TAGBACK = "back";
    /**
     * Set once the first non-empty successful response has been written under TAGBACK, so later
     * pages and searches do not overwrite that cache while this fragment instance lives.
     */
    private boolean isCache;
    /**
     * Set when cached rows were added in onResume on mobile data. The next successful non-empty
     * result clears mDatas before adding its rows, even on a pull-up, and then resets this flag.
     */
    private boolean isClear;

    /**
     * Adds the search header when it receives REFRESH_COMPLETE, at most once, because isHeadView
     * is then set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (CommonUtil.isNotEmpty(msg)) {
                if (msg.what == REFRESH_COMPLETE) {
                    if (!isHeadView) {
                        listView.addHeaderView(view);
                        isHeadView = true;
                    }
                }
            }
        };
    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off Umeng's automatic activity duration tracking; the fragment reports its own
        // page with onPageStart and onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);

        // onAttach runs before onCreate and normally has set mActivity already; this only fills it
        // in if it has not.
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

        // The search header is inflated without a parent because it is handed to addHeaderView
        // further down in this method.
        view = mActivity.getLayoutInflater().inflate(R.layout.search_head, null);
        view.findViewById(R.id.search_jl1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.search_line3).setVisibility(View.VISIBLE);
        view.findViewById(R.id.search_line).setVisibility(View.GONE);

        mSearchEdt = (EditText) view.findViewById(R.id.search_edit);
        mAdapter = new CenterActionAdapter(mActivity);
        // The adapter holds mDatas itself, so later edits to mDatas only need
        // notifyDataSetChanged.
        mAdapter.setDatas(mDatas);

        searchSubmit = (TextView) view.findViewById(R.id.serach_submit);
        searchSubmit.setOnClickListener(searchClickListener);
        searchSubmit.setVisibility(View.GONE);
        // The tag holds the button state read by searchLogic: 1 means the next press searches and
        // 0 means it cancels the search. The button stays hidden until the text watcher sees text.
        searchSubmit.setTag(1);

        mActionManager = new ActionManager();

        mPreferences = new PreferencesUtil(mActivity, PreferencesUtil.TYPE.SERVICEDATAS);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int pos;
                // Two rows sit above the data rows, one of them the search header added in
                // initView, so the position is shifted down by two to index mDatas. Positions 0
                // and 1 open nothing.
                if ((position - 2) >= 0) {
                    pos = position - 2;
                } else {
                    return;
                }
                ActionInfo info = mDatas.get(pos);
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

        // The header goes in before setAdapter, which ListView on older Android versions requires.
        listView.addHeaderView(view);

        emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);
        mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);
        mEmptyText = (TextView) mView.findViewById(R.id.loading_title);

        mSearchEdt.addTextChangedListener(textWatcher);

        mListView.setAdapter(mAdapter);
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
        int type = HTTPUtil.getNetType(mActivity);
        if(mDatas.isEmpty()){
            // On mobile data, a fresh load starts and the cached list is shown until it returns. On
            // Wi-Fi, the fresh load starts but the cache is not read. Any other value reads the
            // cache only and shows the offline text if the cache is missing or yields nothing.
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    String cache = mPreferences.getString(TAGBACK, "");
                    // This only starts the fresh load. Its onPostExecute runs later on the UI
                    // thread, after the cached rows below are in mDatas, and replaces them because
                    // of the NONE pull and isClear.
                    loadCacheData();
                    if(CommonUtil.isNotEmpty(cache)) {
                        try {
                            NetListResponse<ActionInfo> result = mActionManager
                                    .queryActionListRes(cache);
                            if (CommonUtil.isNotEmpty(result)) {
                                mDatas.addAll(result.getList());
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
                    loadCacheData();
                    break;
                default:
                    String offlineCache = mPreferences.getString(TAGBACK, "");
                    if(CommonUtil.isNotEmpty(offlineCache)) {
                        try {
                            NetListResponse<ActionInfo> result = mActionManager
                                    .queryActionListRes(offlineCache);
                            if (CommonUtil.isNotEmpty(result)) {
                                mDatas.addAll(result.getList());
                                mAdapter.notifyDataSetChanged();
                                stop();
                                emptyLayout.setVisibility(View.GONE);
                            }else{
                                mLoadingImageView.setVisibility(View.GONE);
                                mEmptyText.setText("网络已断开，请检查网络");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        mLoadingImageView.setVisibility(View.GONE);
                        mEmptyText.setText("网络已断开，请检查网络");
                    }
                    break;
            }
        }else{
            // Rows are already present, as when returning to this fragment, so nothing is reloaded
            // and only the loading state is cleared.
            emptyLayout.setVisibility(View.GONE);
            stop();
        }
    }

    private void loading() {
        // Starts the spinner if AnimationUtil provides an animation. Visibility is not changed, so
        // a caller that hid the icon must show it again, as searchLogic does.
        Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
        if (mRotateAnimation != null) {
            mLoadingImageView.startAnimation(mRotateAnimation);
        }
    }

    private void stop() {
        mLoadingImageView.clearAnimation();
        mLoadingImageView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // The Umeng page is closed before the fragment pauses, and any running load is then
        // stopped through cancelTask.
        MobclickAgent.onPageEnd(pageName);
        super.onPause();
        cancelTask();
    }

    /**
     * 初始化数据，不指定刷新方向
     */
    private void loadCacheData() {
        // Starts a network load with no pull direction, so a successful result replaces mDatas; no
        // cache is read here.
        mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
        loadData(Constants.PULL.NONE);

    }

    /**
     * 取消加载
     */
    private void cancelLoad() {
        mLoadingImageView.clearAnimation();
        mLoadingImageView.setVisibility(View.GONE);
    }

    /**
     * 删除掉serverId与key相同的数据
     *
     * @param list
     * @param key
     */
    public void removeListElement(List<ConversationListInfo> list, String key) {
        // Every element whose serverId equals key is removed, and key must not be null because
        // key.equals is called on it. After a removal, i steps back so the element shifted into
        // slot i is checked too: for [a, a, b] with key a, i=0 removes the first a, i goes to -1
        // and then 0, and the second a is removed, leaving [b].
        for (int i = 0; i < list.size(); i++) {
            if (key.equals(list.get(i).getServerId())) {
                list.remove(i);
                i = i - 1;
            }
        }
    }

    /**
     * 取消加载数据的task
     */
    public void cancelTask() {
        // Only a running task is cancelled. A cancelled AsyncTask skips onPostExecute, so the list
        // stays as it was; a cancelled pull-up gives its page back and the pull indicator closes here.
        if (mGetActionListTask != null
                && mGetActionListTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetActionListTask.cancel(true);
            if (mGetActionListTask.pull == Constants.PULL.UP) mCurPage--;
            mListView.onRefreshComplete();
            mGetActionListTask = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity is a
        // CenterActionTabActivity.
        mActivity = (CenterActionTabActivity) activity;
    }

    PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down restarts at page 1, and a successful result then replaces the whole list.
            mCurPage = 1;
            loadData(Constants.PULL.DOWN);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is advanced before the load. loadData, cancelTask and onPostExecute step it
            // back if the page never arrives: at page 3, a failed pull-up leaves mCurPage at 2.
            mCurPage++;
            loadData(Constants.PULL.UP);
        }
    };

    /**
     * 加载数据
     *
     * @param pull 从哪个方向刷新。DOWN 和 NONE 表示清除所有的数据重新获取，UP 表示加载下一页，不用清掉数据。
     */
    private void loadData(Constants.PULL pull) {
        // When offline, no task starts: a pull-up gives its page back and the pull indicator closes.
        if (!HTTPUtil.isNetWorkConnected(mActivity)) {
            ToastUtils.show(mActivity, "网络已断开，请检查网络…");
            if (pull == Constants.PULL.UP) mCurPage--;
            mListView.onRefreshComplete();
            return;
        }

        // Only one task runs at a time. A pull made while one is running is dropped the same way.
        if (mGetActionListTask == null
                || mGetActionListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetActionListTask = new GetActionListTask(pull);
            mGetActionListTask.execute();
        } else {
            if (pull == Constants.PULL.UP) mCurPage--;
            mListView.onRefreshComplete();
        }
    }

    public class GetActionListTask extends
            AsyncTask<Void, Void, NetListResponse<ActionInfo>> {
        /**
         * Direction this task was started for. onPostExecute uses it to decide whether to clear
         * mDatas, close the pull indicator or take back the page.
         */
        Constants.PULL pull = Constants.PULL.NONE;

        public GetActionListTask(Constants.PULL pull) {
            this.pull = pull;
        }

        @Override
        protected NetListResponse<ActionInfo> doInBackground(Void... params) {

            NetListResponse<ActionInfo> result = null;
            try {

                // Asks for page mCurPage at ten rows per page, reading the fields on the
                // background thread. Any exception is printed and becomes a null result.
                result = mActionManager.queryActionList(
                        mCurPage, 10, mSearch, mType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(NetListResponse<ActionInfo> result) {
            // Both calls stop and hide the spinner whatever the outcome.
            cancelLoad();

            stop();

            // A NONE load was started without a pull gesture, so there is no pull indicator to
            // close.
            if (pull != Constants.PULL.NONE) {
                mListView.onRefreshComplete();
            }
            // A pull-up that brought no page gives its page back, so the next pull-up asks for it again.
            if (pull == Constants.PULL.UP && (CommonUtil.isEmpty(result) || !result.isSuccess())) mCurPage--;

            // While the list is empty, pull-up is turned off before the result is even looked at.
            if (mDatas.size() == 0) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            // On a failed fetch only the empty text changes; mDatas, the pull mode and the adapter
            // are left as they were.
            if (CommonUtil.isEmpty(result)) {
                mEmptyText.setText("数据获取失败");
            } else {
                if (result.isSuccess()) {
                    List<ActionInfo> list = result.getList();
                    mAllCount = result.getAllCount();
                    // Only successful results clear the list, so a failed refresh keeps the old
                    // rows. A successful empty page on DOWN or NONE leaves mDatas empty and shows
                    // 无数据.
                    if (pull == Constants.PULL.DOWN || pull == Constants.PULL.NONE) {
                        mDatas.clear();
                    }

                    if (CommonUtil.isNotEmpty(list)) {
                        if (isClear) {
                            mDatas.clear();
                            isClear = false;
                        }
                        // Only the first non-empty successful response of this fragment instance
                        // is cached, whichever page or search it came from.
                        if (!isCache) {
                            mPreferences.putString(TAGBACK,
                                    mActionManager.getResultString());
                            isCache = true;
                        }
                        emptyLayout.setVisibility(View.GONE);
                        mDatas.addAll(list);
                    }

                    if (mDatas.size() == 0) {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        mEmptyText.setText("无数据");
                    }

                } else {
                    mEmptyText.setText("获取数据失败");
                }

                // Pull-up stays enabled only while fewer rows are shown than the server's total.
                // With mAllCount 25, two pages give 20 rows and mode BOTH; after page 3 there are
                // 25 rows and only pull-down remains.
                if (mAllCount <= mDatas.size()) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

                mAdapter.setDatas(mDatas);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 搜索逻辑
     */
    private void searchLogic() {
        ImeUtil.hideIme(mActivity);
        mSearch = mSearchEdt.getText().toString();
        // The tag on searchSubmit picks the branch; any other tag value does nothing.
        int state = (Integer) searchSubmit.getTag();
        switch (state) {
            case 1:
                // Only a non-empty term that differs from the last submitted one starts a search,
                // so pressing search again for the same term does nothing.
                if (!mOrdSearch.equals(mSearch) && CommonUtil.isNotEmpty(mSearch)) {
                    mCurPage = 1;
                    cancelTask(); // 新词的搜索取代正在进行的加载 (如初次加载还没回来)
                    // The task's result only reaches mDatas later, in onPostExecute on the UI
                    // thread, so clearing the list after starting the task does not lose that
                    // result.
                    loadCacheData();
                    searchSubmit.setTag(0);
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.VISIBLE);
                    mLoadingImageView.setVisibility(View.VISIBLE);
                    searchSubmit.setText("取消");
                    loading();
                    mAllCount = 0;
                    mOrdSearch = mSearch;
                }
                break;
            case 0:
                // Clearing the text runs the text watcher's empty branch at once, which cancels
                // any task and starts a page-1 load. When online, the loadCacheData call below
                // then finds that task running and is dropped.
                mSearchEdt.setText("");
                loadCacheData();
                mOrdSearch = "";
                searchSubmit.setText("搜索");
                searchSubmit.setVisibility(View.GONE);
                searchSubmit.setTag(1);
                break;
        }
    }

    private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Every editor action is consumed by returning true, but only the search action starts
            // a search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchLogic();
            }
            return true;
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            searchLogic();
        }
    };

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
            // An empty box undoes the search: any running load is replaced by a page-1 load sent
            // with the now empty mSearch.
            if (CommonUtil.isEmpty(mSearch)) {
                cancelTask(); // 清空后的加载取代正在进行的加载 (如还没回来的搜索)
                loadCacheData();
                mOrdSearch = ""; // 清空后再搜同一个词也要搜
                searchSubmit.setText("搜索");
                searchSubmit.setTag(1);
                searchSubmit.setVisibility(View.GONE);
            } else {
                // Any text shows the button, so a search can be submitted by tapping it as well as
                // from the keyboard.
                searchSubmit.setVisibility(View.VISIBLE);
            }
        }
    };
}
