/*
 * Shows a pull-to-refresh list of SuDeMessage entries inside MySupplyDemandTabActivity, fetched
 * ten per page through SupplyDemandManager. When the list is empty, onResume fills it in one of
 * three ways: on a mobile connection it starts a fetch and shows the cached response meanwhile, on
 * Wi-Fi it only fetches, and with no connection it shows the cache or an offline notice. Pull-down
 * resets mCurPage to 1 and pull-up advances it, and only one MessageAsyncTask runs at a time. The
 * task's onPostExecute replaces or appends items, caches the first non-empty successful response,
 * and picks the allowed pull directions from the server's total count. onPause cancels a running
 * fetch, and tapping a row opens SupplyDemandDetailActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.adapter.MySupplyDemandMessageAdapter;
import com.belretra.zqy.things.model.SuDeMessage;
import com.belretra.zqy.things.net.HTTPUtil;
import com.belretra.zqy.things.net.manager.SupplyDemandManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.MySupplyDemandTabActivity;
import com.belretra.zqy.things.ui.SupplyDemandDetailActivity;
import com.belretra.zqy.things.utils.AnimationUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MySuDeMessageListFragment extends Fragment {

    public static final String TAG = MySuDeMessageListFragment.class
            .getSimpleName();
    /**
     * Page name reported to the analytics page start and end calls in onResume and onPause.
     */
    private String pageName = "留言";

    private View mView;

    private MySupplyDemandTabActivity mActivity;

    private MySupplyDemandMessageAdapter mAdapter;

    private PreferencesUtil mPreferences;

    private PullToRefreshListView mListView;

    private View view;

    private ListView listView; // list

    /**
     * Set once the first non-empty successful response is written to preferences, so later fetches
     * by this fragment instance leave the cache as it is.
     */
    private boolean isCache;

    /**
     * Set when cached items are shown on a mobile connection while a fetch runs; the next
     * non-empty successful result clears the list before adding and resets the flag.
     */
    private boolean isClear;

    private ImageView mLoadingImageView;

    private TextView loadingTitle;

    private LinearLayout emptyLayout;

    private MessageAsyncTask mMessageAsyncTask;

    private SupplyDemandManager mSupplyDemandManager;
    /**
     * Preferences key for the cached raw response, which onResume parses with
     * parseSuDeMessageListRes.
     */
    public static final String MESSAGE = "message";
    /**
     * Backing list handed to the adapter through setDatas, so changes here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<SuDeMessage> mSuDeMessages = new ArrayList<SuDeMessage>();

    /**
     * Page read by the background task when it runs. Pull-down resets it to 1 and pull-up
     * increments it; it is decremented again when that pull gets no page, is cancelled, or is
     * dropped.
     */
    private int mCurPage = 1;
    /**
     * Total count from the last successful response; a failed fetch leaves the previous value.
     */
    private int mAllCount = 0;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the analytics SDK's automatic activity duration tracking, so this fragment
        // reports its page itself through onPageStart and onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);
        // onAttach runs before onCreate and already sets mActivity, so this is only a fallback; a
        // host of any other type makes the cast throw.
        if (null == mActivity) {
            mActivity = (MySupplyDemandTabActivity) this.getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.common_list_refresh, container, false);
        initView();
        return mView;
    }

    /** 开始加载动画 */
    private void loading() {
        Animation mRotateAnimation = AnimationUtil.getRotateAnimation();
        // AnimationUtil may return null, in which case the icon is left without rotation.
        if (null != mRotateAnimation) {
            mLoadingImageView.startAnimation(mRotateAnimation);
        }
    }

    /** 停止加载动画 */
    private void stop() {
        mLoadingImageView.clearAnimation();
        mLoadingImageView.setVisibility(View.GONE);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.lv_lists);

        view = mActivity.getLayoutInflater().inflate(
                R.layout.search_sude, null);
        view.findViewById(R.id.search_jl1).setVisibility(View.VISIBLE);

        emptyLayout = (LinearLayout) mView.findViewById(R.id.empty_layout);

        mLoadingImageView = (ImageView) mView.findViewById(R.id.loading_icon);

        loadingTitle = (TextView) mView.findViewById(R.id.loading_title);

        // Divider and padding are set on the inner ListView rather than on the pull-to-refresh
        // wrapper.
        listView = mListView.getRefreshableView();

        mSupplyDemandManager = new SupplyDemandManager();
        // The cached response lives in the SERVICEDATAS preferences under the MESSAGE key.
        mPreferences = new PreferencesUtil(mActivity,
                PreferencesUtil.TYPE.SERVICEDATAS);

        mAdapter = new MySupplyDemandMessageAdapter(mActivity);
        mAdapter.setDatas(mSuDeMessages);
        mListView.setAdapter(mAdapter);

        listView.setDividerHeight(10);// 设置为0即隐藏掉了
        listView.setPadding(0, 0, 0, 0);


        // 设置上拉刷新下拉加载更多的监听事件
        mListView.setOnRefreshListener(mOnRefreshListener2);
        mListView.setVisibility(View.VISIBLE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions are shifted by one because the pull-to-refresh header counts as row 0,
                // so row 1 maps to item 0; position 0 would give -1 and is clamped to 0.
                position = position - 1;
                if (0 >= position) {
                    position = 0;
                }
                SuDeMessage suDeMessage = mSuDeMessages.get(position);
                // Only a non-empty item opens the detail screen, which receives its sdpkid as pkid
                // and its type.
                if(CommonUtil.isNotEmpty(suDeMessage)){
                    Intent intent = new Intent(mActivity, SupplyDemandDetailActivity.class);
                    intent.putExtra("pkid",suDeMessage.getSdpkid());
                    intent.putExtra("type",suDeMessage.getType());
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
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
        // The spinner starts on every resume; the non-empty branch below stops it straight away.
        loading();

        int type = HTTPUtil.getNetType(mActivity);
        // Only an empty list triggers a load here, so returning to the fragment keeps the items
        // already shown.
        if (mSuDeMessages.isEmpty()){
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    // 请求数据，同时先显示缓存数据
                    String cache = mPreferences.getString(MESSAGE, "");
                    // The fetch starts first, but its onPostExecute runs on the main thread after
                    // onResume returns, so the cached items added below show until the network
                    // result arrives.
                    loadMessages(Constants.PULL.NONE);
                    if (CommonUtil.isNotEmpty(cache)) {
                        try {
                            NetListResponse<SuDeMessage> response = mSupplyDemandManager.parseSuDeMessageListRes(cache);
                            if (CommonUtil.isNotEmpty(response)) {
                                mSuDeMessages.addAll(response.getList());
                                // Marks the list as holding cache so the network result clears it
                                // before adding.
                                isClear=true;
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
                    loadMessages(Constants.PULL.NONE);
                    break;
                // Any other network type, or no connection, reads only the cache.
                default:// 没有网络
                    // 读取缓存数据
                    String offlineCache = mPreferences.getString(MESSAGE, "");
                    if (CommonUtil.isNotEmpty(offlineCache)) {
                        try {
                            NetListResponse<SuDeMessage> response = mSupplyDemandManager.parseSuDeMessageListRes(offlineCache);
                            if (CommonUtil.isNotEmpty(response)) {
                                mSuDeMessages.addAll(response.getList());
                                mAdapter.notifyDataSetChanged();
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

        }else{
            emptyLayout.setVisibility(View.GONE);
            stop();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        // Cancelling here stops a fetch from changing the list after the fragment leaves the
        // screen.
        cancelTask();
    }

    /**
     * 取消下载任务
     */
    public void cancelTask() {
        // Only a running task is cancelled. A cancelled AsyncTask skips onPostExecute, so nothing
        // touches the list after pause; its pull ends here and a pull-up's page is put back.
        if (null != mMessageAsyncTask
                && mMessageAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mMessageAsyncTask.cancel(true);
            if (mMessageAsyncTask.pull == Constants.PULL.UP) mCurPage--;
            if (mMessageAsyncTask.pull != Constants.PULL.NONE) mListView.onRefreshComplete();
            mMessageAsyncTask = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MySupplyDemandTabActivity) activity;
    }


    /**
     * Used by the pull listener; it only forwards to loadMessages.
     */
    private void loadData(Constants.PULL pull){
        loadMessages(pull);
    }

    /**
     * 抓取网络数据
     *
     * @param pull
     *            用于判断上拉、下拉刷新还是onresume刷新
     */
    private void loadMessages(Constants.PULL pull) {
        // While a fetch runs, a further load request starts nothing. A pull during a fetch
        // therefore does not queue another page: it ends at once, and a pull-up's page is put back.
        if (null == mMessageAsyncTask
                || mMessageAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            mMessageAsyncTask = new MessageAsyncTask(pull);
            mMessageAsyncTask.execute();
        } else if (pull != Constants.PULL.NONE) {
            if (pull == Constants.PULL.UP) mCurPage--;
            mListView.onRefreshComplete();
        }
    }

    PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down always restarts from the first page, and its result replaces the list.
            mCurPage = 1;
            loadData(Constants.PULL.DOWN);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is advanced before the fetch because doInBackground reads mCurPage; with 20
            // items loaded, page 2 becomes 3 and asks for items 21 to 30.
            mCurPage++;
            loadData(Constants.PULL.UP);
        }
    };


    /**
     * Runs one page query off the main thread and applies it on the main thread; pull decides
     * whether the result replaces the list (NONE, DOWN) or is appended (UP).
     */
    public class MessageAsyncTask extends AsyncTask<Void, Void, NetListResponse<SuDeMessage>> {

        Constants.PULL pull = Constants.PULL.NONE;
        public MessageAsyncTask(Constants.PULL pull) {
            this.pull = pull;
        }

        @Override
        protected NetListResponse<SuDeMessage> doInBackground(Void... params) {
            NetListResponse<SuDeMessage> result = null;
            try {
                // Any exception is printed and becomes a null result, which onPostExecute reports
                // as a failed fetch.
                result = mSupplyDemandManager.querySuDeMessage(mCurPage, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(NetListResponse<SuDeMessage> result) {
            stop();
            // 上拉或下拉时，完成刷新
            if (pull != Constants.PULL.NONE) {
                mListView.onRefreshComplete();
            }
            // A pull-up that got no page puts its page back, so the next pull-up asks for it again.
            if (pull == Constants.PULL.UP && (CommonUtil.isEmpty(result) || !result.isSuccess())) mCurPage--;
            // With nothing loaded yet, pull-up is turned off before the result is checked, so the
            // early returns below leave only pull-down.
            if (mSuDeMessages.size() == 0) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            if (CommonUtil.isEmpty(result)) {
                loadingTitle.setText("数据获取失败");
                return;
            } else if (result.isSuccess()) {
                List<SuDeMessage> list = result.getList();
                mAllCount = result.getAllCount();

                // Refreshes replace the list; a pull-up keeps it and appends.
                if (pull == Constants.PULL.DOWN || pull == Constants.PULL.NONE) {
                    mSuDeMessages.clear();
                    mAdapter.notifyDataSetChanged();
                }

                // An empty page ends the list and turns pull-up off; for DOWN and NONE the list
                // was already cleared and notified above.
                if (list.isEmpty()) {
                    loadingTitle.setText("无数据");
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    return;
                } else {
                    // Drops the cache items shown in onResume; resetting the flag keeps later
                    // pages from being cleared.
                    if(isClear){
                        mSuDeMessages.clear();
                        isClear = false;
                    }

                    if (!isCache) {// 缓存一次

                        // Stores the manager's last response string under MESSAGE, so the next
                        // cold start without network can show it.
                        mPreferences.putString(MESSAGE,mSupplyDemandManager.getResultString());
                        isCache = true;
                    }
                    mSuDeMessages.addAll(list);
                    emptyLayout.setVisibility(View.GONE);
                }
            } else {
                loadingTitle.setText("获取数据失败");
            }

            // Pull-up stays available only while the server reports more items than are shown: a
            // total of 25 with 20 shown gives BOTH, and with 25 shown only pull-down is left.
            if (mAllCount <= mSuDeMessages.size()) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
