/*
 * Shows a paged, searchable list of assistant entries for one category, loading ten entries per
 * page through AssistantManager on an AsyncTask and opening CommonDetailActivity when an entry is
 * tapped. onCreate builds the views and reads the category code and title from the Intent, and
 * onResume then loads page one if the list is empty. Every load goes through loadData, which keeps
 * at most one AssistantInfoTask running, while cancelTask and undoPull roll back the pull state
 * and page number of a load that brings nothing. mCurPage, mSearch and mAssistantInfos are shared
 * by the pull listeners, the search header and the task, which reads them on its background
 * thread.
 */
package com.belretra.zqy.things.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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
import com.belretra.zqy.things.model.AssistantInfo;
import com.belretra.zqy.things.model.ClassifyInfo;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.AssistantManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 工商助手分类下的列表页面
 */
public class BusinceAssitantListActivity extends BaseActivity implements
        View.OnClickListener {
    public static final String RECOMMEND = "recommend";
    /**
     * 页面名称
     */
    private String pageName = "";
    /**
     * 标题
     */
    private TextView mTitle;

    /**
     * 返回按钮
     */
    private View mBackBtn;

    /**
     * The pull-to-refresh wrapper. Its mode is set again after each load and decides whether
     * pulling up for the next page is offered.
     */
    private PullToRefreshListView mListView;
    private BusinessAssistantAdapter mAdapter;
    /**
     * 当前页
     */
    private int mCurPage = 1;
    /**
     * Total entry count from the last successful response. When it is not larger than the loaded
     * list size, no further page is offered.
     */
    private int mAllCount = 0;
    /**
     * 上次搜索词
     */
    private String mOrdSearch = "";
    /**
     * 搜索词
     */
    private String mSearch = "";
    /**
     * Entries shown so far, handed to the adapter in initView. A page-one load replaces the
     * content and later pages are appended, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<AssistantInfo> mAssistantInfos = new ArrayList<AssistantInfo>();
    /**
     * 通过判断是否有数据展现进行页面布局请求
     */
    private LinearLayout emptyLayout;

    private ImageView mLoadingImageView;

    private TextView loadingTitle;
    /**
     * Category code, or the pkid extra when that is present, sent with every list query. It stays
     * null when the Intent carries neither.
     */
    private String TypeAssistan;
    /**
     * 获取助手列表数据
     */
    private AssistantInfoTask mAssistantInfoTask;
    /**
     * 搜索栏
     */
    private EditText mSearchEdt;
    /**
     * 搜索提交按钮
     */
    private TextView searchSubmit;
    private static final int REFRESH_COMPLETE = 4;
    /**
     * Search header inflated in initView and added above the list. It holds the edit field and
     * submit button that the search code actually uses.
     */
    private View view;
    private ListView listView;
    private ClassifyInfo mClassifyInfo;
    private boolean isHeadView = false;

    /**
     * Adds the search header to the list on a REFRESH_COMPLETE message, but only while isHeadView
     * is false, and then sets the flag so later messages change nothing.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        // initView runs first because getIntentData writes into mTitle.
        initView();
        getIntentData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A pkid extra takes priority over a classify extra. Its title is fixed and pageName
            // stays empty for analytics.
            if (intent.hasExtra("pkid")) {
                TypeAssistan = intent.getStringExtra("pkid");
                mTitle.setText("企业助手");
            } else {
                mClassifyInfo = (ClassifyInfo) intent.getSerializableExtra("classify");
                // pageName, which is reported to analytics in onResume and onPause, is set only
                // when the category has a non-empty name.
                if (CommonUtil.isNotEmpty(mClassifyInfo)) {
                    TypeAssistan = mClassifyInfo.getCode();
                    String title = mClassifyInfo.getName();
                    if (CommonUtil.isNotEmpty(title)) {
                        mTitle.setText(title);
                        pageName = title;
                    } else {
                        mTitle.setText("企业助手");
                    }
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {

        mBackBtn = findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);

        // This first lookup is replaced below by the edit field inside the search header, so the
        // listeners set later attach to the header's field.
        mSearchEdt = (EditText) findViewById(R.id.search_edit);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_data);
        mAdapter = new BusinessAssistantAdapter(mActivity);
        mAdapter.setDatas(mAssistantInfos);
        isHeadView = false;

        // 搜索
        mSearch = "";
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        mLoadingImageView = (ImageView) findViewById(R.id.loading_icon);
        loadingTitle = (TextView) findViewById(R.id.loading_title);

        // 搜索 topbar
        view = this.getLayoutInflater().inflate(R.layout.search_head, null);

        View searchjl = view.findViewById(R.id.search_jl1);
        searchSubmit = (TextView) view.findViewById(R.id.serach_submit);
        searchSubmit.setOnClickListener(searchClickListener);
        searchSubmit.setVisibility(View.GONE);
        searchjl.setVisibility(View.VISIBLE);
        // The submit button's tag holds the search mode. 1 means the next press searches, and 0
        // means it cancels the current search (see searchLogic).
        searchSubmit.setTag(Integer.valueOf(1));
        mSearchEdt = (EditText) view.findViewById(R.id.search_edit);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // 列表前有两个头部视图，位置需减去偏移
                int alistSize = mAssistantInfos.size();
                // Positions 0 and 1 are the headers, so positions 2 to size+1 map to indexes 0 to
                // size-1. With 5 entries, position 2 opens entry 0, position 6 opens entry 4, and
                // position 7 is ignored.
                if (position > 1 && position - 1 <= alistSize) {
                    AssistantInfo mAssistantInfo = mAssistantInfos
                            .get(position - 2);
                    // 跳转详细信息
                    Intent intent = new Intent(mActivity,
                            CommonDetailActivity.class);
                    intent.putExtra("busAssistan", mAssistantInfo);
                    intent.putExtra("module", "busAssistan");
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        });
        listView = mListView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.drawable.common_list_line));
        // The header is added to the inner ListView before setAdapter is called, which older
        // ListView versions require.
        listView.addHeaderView(view);
        mSearchEdt.setOnEditorActionListener(mWriteListener);
        // 监听变化
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(mOnRefreshListener);
        mSearchEdt.setOnEditorActionListener(mWriteListener);
        // The watcher reacts to every edit, including the setText("") done by the cancel branch of
        // searchLogic.
        mSearchEdt.addTextChangedListener(textWatcher);
    }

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
            // Clearing the field, by hand or through cancel, reloads with an empty search term,
            // forgets the last term (so it can be searched again) and puts the button back into
            // search mode.
            mSearch = mSearchEdt.getText().toString();
            if (CommonUtil.isEmpty(mSearch)) {
                mOrdSearch = "";
                cancelTask(); // 清空后的加载取代正在进行的加载 (如还没回来的搜索)
                loadCacheData();
                searchSubmit.setText("搜索");
                searchSubmit.setTag(Integer.valueOf(1));
                searchSubmit.setVisibility(View.GONE);
            } else {
                searchSubmit.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchLogic();
        }
    };

    /**
     * Pull-down reloads page 1 and replaces the list, and pull-up requests the next page and
     * appends it. The page number is advanced before the request, and undoPull steps it back if
     * the pull brings nothing.
     */
    PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurPage = 1;
            loadData(Constants.PULL.DOWN);

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mCurPage++;
            loadData(Constants.PULL.UP);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        // Without a network no request is made. The loading icon is hidden and a message is shown
        // instead.
        if (!HTTPUtil.isNetWorkConnected(mActivity)) {
            mLoadingImageView.setVisibility(View.GONE);
            loadingTitle.setText("网络已断开，请检查网络");
        } else {
            loading();
            // An empty list loads page 1. A list kept from before, for example after returning
            // from the detail page, is shown as it is and only the loading state is cleared.
            if (mAssistantInfos.isEmpty()) {
                loadCacheData();
            } else {
                emptyLayout.setVisibility(View.GONE);
                stop();
            }
        }
    }

    private void loadCacheData() {
        mCurPage = 1; // 不带上拉的加载总是替换列表, 从第一页开始
        loadData(Constants.PULL.NONE);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(pageName);
        // Cancelling here drops a page that is still loading and undoes its pull. If the list is
        // then still empty, onResume loads page 1 again.
        cancelTask();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cancelTask();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:// 返回
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;

            default:
                break;
        }
    }

    private void loading() {
        Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
        // When AnimationUtil returns no animation, the icon simply stays still.
        if (mRotateAnimation != null) {
            mLoadingImageView.startAnimation(mRotateAnimation);
        }

    }

    private void stop() {
        mLoadingImageView.clearAnimation();
        mLoadingImageView.setVisibility(View.GONE);
    }

    private void loadData(Constants.PULL pull) {
        // At most one request runs at a time. While one is RUNNING, the call is dropped, not
        // queued, and a dropped pull is finished at once. A pending or finished task is replaced.
        if (mAssistantInfoTask == null
                || mAssistantInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            // An AsyncTask instance can be executed only once, so each load creates a new task
            // that carries its pull direction.
            mAssistantInfoTask = new AssistantInfoTask(pull);
            mAssistantInfoTask.execute();
        } else {
            undoPull(pull);
        }
    }

    /**
     * 这次下拉或上拉没有取到数据(有加载正在进行而被丢弃, 离开页面时被取消, 或请求失败):
     * 收起刷新头, 上拉先加的页码退回, 下次上拉还取这一页
     */
    private void undoPull(Constants.PULL pull) {
        // A plain load shows no refresh header, so there is nothing to close for it.
        if (pull != Constants.PULL.NONE) {
            mListView.onRefreshComplete();
        }
        if (pull == Constants.PULL.UP) {
            // Example: a pull-up raised mCurPage from 2 to 3. If that load is dropped, cancelled
            // or fails, the page goes back to 2, so the next pull-up adds one and asks for page 3
            // again.
            mCurPage--;
        }
    }

    public void cancelTask() {
        // Only a RUNNING task is cancelled. A cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so its pull is undone here.
        if (mAssistantInfoTask != null
                && mAssistantInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAssistantInfoTask.cancel(true);
            undoPull(mAssistantInfoTask.pull);
            // Clearing the field lets the next loadData start a new task at once.
            mAssistantInfoTask = null;
        }
    }

    public class AssistantInfoTask extends
            AsyncTask<Void, Void, NetListResponse<AssistantInfo>> {
        /**
         * Direction of this load, read in onPostExecute and by cancelTask to undo the pull.
         */
        Constants.PULL pull = Constants.PULL.NONE;

        public AssistantInfoTask(Constants.PULL pull) {
            this.pull = pull;
        }

        @Override
        protected NetListResponse<AssistantInfo> doInBackground(
                Void... args) {
            // Stays null when the query throws, and onPostExecute reports that as a failed fetch.
            NetListResponse<AssistantInfo> response = null;
            try {
                // mCurPage, mSearch and TypeAssistan are read here, on the background thread, when
                // the task runs, and 10 entries are asked for per page.
                response = new AssistantManager()
                        .queryAssistantList(mCurPage, 10,
                                mSearch, TypeAssistan, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(NetListResponse<AssistantInfo> result) {
            stop();
            if (pull != Constants.PULL.NONE) {
                // Closes the refresh header for pulls. On failure, undoPull below closes it a
                // second time.
                mListView.onRefreshComplete();
            }

            // 刷新完成
            if (mAssistantInfos.size() == 0) {
                // While the list is empty only pull-down is allowed, so a pull-up cannot ask for a
                // later page when there is nothing yet.
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // A null response comes from an exception in doInBackground.
            if (CommonUtil.isEmpty(result)) {
                loadingTitle.setText("数据获取失败");
                undoPull(pull);
            } else {
                if (result.isSuccess()) {

                    List<AssistantInfo> list = result.getList();

                    mAllCount = result.getAllCount();

                    // Pull-down and plain loads start again from page 1, so the old entries are
                    // cleared first, while pull-up keeps them and appends.
                    if (pull == Constants.PULL.DOWN || pull == Constants.PULL.NONE) {
                        mAssistantInfos.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    // An empty page ends here. The list stays cleared, or unchanged for a pull-up,
                    // the pull mode stays as set above, and mCurPage keeps its value.
                    if (list.isEmpty()) {
                        loadingTitle.setText("无数据");
                        return;
                    }

                    mAssistantInfos.addAll(list);
                    emptyLayout.setVisibility(View.GONE);
                    if (mAssistantInfos.size() == 0) {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                } else {
                    loadingTitle.setText("获取数据失败");
                    undoPull(pull);
                }
                // Pull-up is offered only while more entries remain. With mAllCount 25, lists of
                // 10 or 20 entries allow BOTH, while a list of 25 allows only pull-down.
                if (mAllCount <= mAssistantInfos.size()) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 搜索的方法回车监听
     */
    private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchLogic();
            }
            // Returns true for every action id, so the editor treats all of them as handled, not
            // only search.
            return true;
        }
    };

    /**
     * Shared by the submit button and the keyboard's search action. It reads the current field
     * text first and then acts on the button's mode tag.
     */
    private void searchLogic() {
        ImeUtil.hideIme(mActivity);
        mSearch = mSearchEdt.getText().toString();
        int tag = (Integer) searchSubmit.getTag();
        switch (tag) {
            case 1: {
                // A term equal to the last searched one, or an empty term, does nothing, so
                // pressing search twice does not reload.
                if (!mOrdSearch.equals(mSearch)
                        && CommonUtil.isNotEmpty(mSearch)) {
                    mAssistantInfos.clear();
                    searchSubmit.setTag(Integer.valueOf(0));
                    mAdapter.notifyDataSetChanged();
                    searchSubmit.setText("取消");
                    emptyLayout.setVisibility(View.VISIBLE);
                    mLoadingImageView.setVisibility(View.VISIBLE);
                    mCurPage = 1;
                    mAllCount = 0;
                    cancelTask(); // 新词的搜索取代正在进行的加载 (如初次加载还没回来)
                    loadCacheData();
                    // Remembered so the same term is not searched again until the field is
                    // cleared.
                    mOrdSearch = mSearch;
                }
                break;
            }
            case 0: {
                // 执行取消操作，搜索字段置为空值，隐藏
                mSearchEdt.setText("");
                loadCacheData();
                mOrdSearch = "";
                searchSubmit.setText("搜索");
                searchSubmit.setVisibility(View.GONE);
                searchSubmit.setTag(Integer.valueOf(1));
                break;
            }
            default:
                break;
        }
    }

}
