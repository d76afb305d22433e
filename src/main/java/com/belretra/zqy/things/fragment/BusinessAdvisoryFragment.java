/*
 * Builds a business advisory screen with a picture carousel, a list of special entries and a short
 * bulletin list. Content comes first from cached response strings in preferences and then from
 * three background loads: slide types "2" and "3", and the bulletins. Bulletin and type "3"
 * responses are cached only on success. The carousel is never built straight from a network
 * result: it is rebuilt by re-parsing the cache through the handler about one second later. Both
 * adapters read fragment fields directly, so each task replaces a field and then notifies. Clicks
 * on carousel slides and on special-list rows both go through handleSlideData, which picks a
 * detail screen from the forward type and category code.
 */
package com.belretra.zqy.things.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.belretra.zqy.things.model.BusinessBulletin;
import com.belretra.zqy.things.model.SlideInfo;
import com.belretra.zqy.things.net.manager.BusinessBulidManager;
import com.belretra.zqy.things.net.manager.SlideManager;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.ui.BusinessBuilderTabActivity;
import com.belretra.zqy.things.ui.BusinessBulletinActivity;
import com.belretra.zqy.things.ui.CommonDetailActivity;
import com.belretra.zqy.things.ui.SupplyDemandDetailActivity;
import com.belretra.zqy.things.utils.AppUtil;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * Also serves as the click listener of every carousel slide it creates. The host activity must be
 * a BusinessBuilderTabActivity, because onAttach and onCreateView both cast to it.
 */
public class BusinessAdvisoryFragment extends Fragment implements BaseSliderView.OnSliderClickListener {

    public static final String TAG = BusinessAdvisoryFragment.class.getSimpleName();

    private ActionsContentView mViewActionsContentView;

    private View mView;

    private TextView businessBulletinView;  // 商务公告 更多

    private BusinessBuilderTabActivity mActivity;

    private BusinessBulidManager mBusinessBulidManager;

    private BusinessspecialAdapter mBusinessspecialAdapter;

    private BusinessBulletinAsyncTask mBusinessBulletinAsyncTask;

    private BusinessBulletinAdapter mBulletinAdapter;

    private ListView businessBulletinList;    //商务公告列表

    private ListView businessSpecialList;

    public static final String BUSINESS_BULLETIN = "business_bulletin";

    public static final String BUSINESS_SLIDE = "business_slide"; //滚动广告
    /**
     * One pixel height shared by the placeholder image, the carousel container and each new
     * SliderLayout. It is computed once in initView.
     */
    private int mheightPixels;

    /**
     * Replaced by a new instance each time initSlide gets a non-empty list, and null until then,
     * which onResume and onPause check.
     */
    private SliderLayout mSliderLayout; //滚动广告

    /**
     * Reassigned to each parsed list rather than filled in place. BusinessBulletinAdapter reads
     * this field on every call, so a notify after reassignment is enough.
     */
    private List<BusinessBulletin> businessBulletins = new ArrayList<BusinessBulletin>();

    private PreferencesUtil mPreferences;

    /**
     * Page number sent with every slide and bulletin query. Nothing in this class changes it from
     * 1.
     */
    private int mCurPage = 1;

    /**
     * Holds the latest type "3" list, but the carousel itself is built from the preference cache,
     * not from this field.
     */
    private List<SlideInfo> mSlideInfo = new ArrayList<SlideInfo>();

    /**
     * 广告滚动条
     */
    private SlideManager mSlideManager;


    /**
     * 机构活动，商务特派，行业
     */
    private List<SlideInfo> mSpecialSlideInfo = new ArrayList<SlideInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.business_advisory, container, false);
        // Cached data is drawn inside initView before the three loads start, so old content shows
        // until the tasks finish. The tasks finish in no set order relative to each other.
        mActivity = (BusinessBuilderTabActivity) getActivity();
        initView();
        loadSlide("2");   //更新商务特派
        loadSlide("3");   //首页轮播图
        loadBusinessBulletin(); //更新商务公告

        return mView;
    }

    /**
     * 首页轮播广告
     */
    private void initSlide(final List<SlideInfo> slideInfos) {
        // An empty list leaves the current carousel or placeholder untouched.
        if (!slideInfos.isEmpty()) {
            int size = slideInfos.size();
            Animation slideViewAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_push_left_out);
            // The old slider is detached before its replacement is added, so sliderll holds at
            // most one SliderLayout. The exit animation is started on the detached view.
            if (CommonUtil.isNotEmpty(mSliderLayout)) {
                sliderll.removeView(mSliderLayout);
                mSliderLayout.startAnimation(slideViewAnimation);

            }
            mSliderLayout = new SliderLayout(mActivity);
            mSliderLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mheightPixels));
            sliderll.addView(mSliderLayout);
            sliderll.setVisibility(View.VISIBLE);

            /**
             *添加轮摊图
             */
            for (int i = 0; i < size; i++) {
                SlideInfo info = slideInfos.get(i);
                // Entries without a picture URL are skipped. If all are skipped, the new slider is
                // still shown with no slides and the placeholder is hidden.
                if (CommonUtil.isNotEmpty(info) && CommonUtil.isNotEmpty(info.getPicurl())) {
                    /**
                     * 给轮播图添加到点击事件
                     */
                    TextSliderView textSliderView = new TextSliderView(mActivity, R.drawable.main_default);
                    String fullUrl = StringUtil.getFullUrl(info.getPicurl());
                    textSliderView.description(info.getTitle()).image(fullUrl);
                    // The SlideInfo travels in the slide's bundle under "slide", which
                    // onSliderClick reads back.
                    textSliderView.getBundle().putSerializable("slide", info);

                    textSliderView.setOnSliderClickListener(BusinessAdvisoryFragment.this);
                    mSliderLayout.addSlider(textSliderView);
                }
            }
            mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);

            mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
            mSliderLayout.setCustomAnimation(new DescriptionAnimation());
            // 4000 is handed to the slider library as the interval between automatic slide
            // changes.
            mSliderLayout.setDuration(4000);

            mSliderLayout.setFocusable(true);
            /**
             *设置MOdeSilder是否可以拉
             */
            mSliderLayout.setViewActionsContentView(mViewActionsContentView);

            mSliderLayout.setFocusableInTouchMode(true);
            // The placeholder image is swapped out only now that a carousel exists to take its
            // place.
            slideView.setVisibility(View.GONE);
            slideView.startAnimation(slideViewAnimation);
            mSliderLayout.setVisibility(View.VISIBLE);
            mSliderLayout.startAutoCycle();
        }
    }

    /**
     * 当进入本页面的时候启动轮播
     */
    @Override
    public void onResume() {
        super.onResume();
        // Null until the first non-empty carousel list arrives, so resuming before that does
        // nothing.
        if (mSliderLayout != null) {
            mSliderLayout.startAutoCycle();
        }
    }

    /**
     * 当离开此页面时停止轮播
     */
    @Override
    public void onPause() {
        // The auto cycle is stopped before the superclass pause. onResume restarts it on the same
        // slider.
        if (mSliderLayout != null) {
            mSliderLayout.stopAutoCycle();
        }

        super.onPause();
    }

    /**
     * 初始化View
     */
    private void initView() {
        businessSpecialList = (ListView) mView.findViewById(R.id.business_special_list);
        mSlideManager = new SlideManager();
        // Computed before the views below are sized, since all of them use this height.
        mheightPixels = (int) AppUtil.getHeightPixels(3.2, 0, mActivity);
        mBusinessBulidManager = new BusinessBulidManager();


        sliderll = (LinearLayout) mView.findViewById(R.id.slider_ll);
        slideView = (ImageView) mView.findViewById(R.id.slide_img);
        slideView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mheightPixels));
        sliderll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mheightPixels));

        // The adapters are created here, after mActivity is set, because BusinessspecialAdapter
        // builds its BitmapUtils from mActivity when constructed.
        mBulletinAdapter = new BusinessBulletinAdapter();
        mBusinessspecialAdapter = new BusinessspecialAdapter();
        businessSpecialList.setAdapter(mBusinessspecialAdapter);

        businessBulletinView = (TextView) mView.findViewById(R.id.business_bulletin_more);
        businessBulletinView.setOnClickListener(businessBulletinListener);
        businessBulletinList = (ListView) mView.findViewById(R.id.business_bulletin_list);
        businessBulletinList.setAdapter(mBulletinAdapter);
        businessBulletinList.setOnItemClickListener(businessBulletinListListener);
        businessSpecialList.setOnItemClickListener(businessSpecialListListener);
        // Must exist before the two cache readers below, which both read from it.
        mPreferences = new PreferencesUtil(mActivity, PreferencesUtil.TYPE.SERVICEDATAS);

        // Drawing from the cache needs the adapters, list views and slider container set up above.
        getLocalBusinessBulletinsData();
        getLocalSlideData();
    }

    /**
     * 加载本地数据
     */
    private void getLocalSlideData() {
        // Reads the string SlideAsyncTask caches for type "3". The fallback is whatever the
        // freshly created SlideManager reports as its result string.
        String cache = mPreferences.getString(BUSINESS_SLIDE, mSlideManager.getResultString());
        if (CommonUtil.isNotEmpty(cache)) {
            try {
                NetListResponse<SlideInfo> response = mSlideManager.parseSlideListRes(cache);
                if (CommonUtil.isNotEmpty(response)) {
                    // 如果存在缓存, 这先取出来
                    List<SlideInfo> slideInfos = response.getList();
                    // A cached but empty list returns without changing any visibility.
                    if (slideInfos == null || slideInfos.isEmpty()) {
                        return;
                    } else {
                        initSlide(slideInfos);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no cache, the placeholder image is shown and the carousel container is hidden.
            sliderll.setVisibility(View.GONE);
            slideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载本地数据
     */
    private void getLocalBusinessBulletinsData() {
        // Reads the response string saved by BusinessBulletinAsyncTask. On a JSONException the
        // stack trace is printed and the list stays as it was.
        String cache = mPreferences.getString(BUSINESS_BULLETIN, mBusinessBulidManager.getResultString());
        if (CommonUtil.isNotEmpty(cache)) {
            try {
                NetListResponse<BusinessBulletin> response = mBusinessBulidManager.parseBusinessBulletinRes(cache);
                Log.i("TAG", "cache>>>>>>>>>>" + cache);
                if (CommonUtil.isNotEmpty(response)) {
                    // 如果存在缓存, 这先取出来
                    businessBulletins = response.getList();
                    if (businessBulletins == null || businessBulletins.isEmpty()) {
                        return;
                    } else {
                        mBulletinAdapter.notifyDataSetChanged();
                        AppUtil.setListViewHeightBasedOnChildren(businessBulletinList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreateView, which assigns the same activity again. The cast throws
        // ClassCastException for any other host.
        mActivity = (BusinessBuilderTabActivity) activity;
    }

    /**
     * Feeds the special list from mSpecialSlideInfo, read afresh on each call, so SlideAsyncTask
     * can swap the list and then notify.
     */
    private class BusinessspecialAdapter extends BaseAdapter {
        /**
         * Built when the adapter is constructed, so mActivity must already be set at that point.
         */
        BitmapUtils bitmapUtil = new BitmapUtils(mActivity);

        public BusinessspecialAdapter() {
            // Icons are cached in memory and on disk and loaded on up to five threads. One
            // drawable is shown both while loading and on failure.
            bitmapUtil.configMemoryCacheEnabled(true);
            bitmapUtil.configDiskCacheEnabled(true);
            bitmapUtil.configDefaultLoadFailedImage(R.drawable.business_assistant_default);
            bitmapUtil.configDefaultLoadingImage(R.drawable.business_assistant_default);
            bitmapUtil.configThreadPoolSize(5);
        }

        @Override
        public int getCount() {
            return mSpecialSlideInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return mSpecialSlideInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mSpecialSlideInfo.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled and nothing is cleared. A reused view keeps its earlier title or
            // icon when the new entry has no title or no picture URL.
            if (convertView == null) {
                // 加载显示一个子项的布局
                convertView = mActivity.getLayoutInflater()
                        .inflate(R.layout.supply_demand_template_item, null);
            }
            TextView nameTv = (TextView) convertView.findViewById(R.id.supply_demand_name);
            ImageView slideIcon = (ImageView) convertView.findViewById(R.id.slide_icon);
            SlideInfo slideInfo = mSpecialSlideInfo.get(position);
            if (CommonUtil.isNotEmpty(slideInfo)) {
                String name = slideInfo.getTitle();
                if (CommonUtil.isNotEmpty(name)) {
                    nameTv.setTextColor(Color.parseColor("#656565"));
                    nameTv.setGravity(Gravity.LEFT);
                    nameTv.setSingleLine();
                    nameTv.setTextSize(17);
                    nameTv.setText(name);

                }
                slideIcon.setVisibility(View.VISIBLE);

                String icon = slideInfo.getPicurl();
                if (CommonUtil.isNotEmpty(icon)) {
                    String fullUrl = StringUtil.getFullUrl(icon);
                    bitmapUtil.display(slideIcon, fullUrl);
                }
            }
            return convertView;
        }
    }

    /**
     * 商务推介适配器
     */
    private class BusinessBulletinAdapter extends BaseAdapter {
        /**
         * Reads the businessBulletins field each time. The cache loader and
         * BusinessBulletinAsyncTask replace that field wholesale before notifying.
         */
        @Override
        public int getCount() {
            return businessBulletins.size();
        }

        @Override
        public Object getItem(int position) {
            return businessBulletins.get(position);
        }

        @Override
        public long getItemId(int position) {
            return businessBulletins.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // 加载显示一个子项的布局
                convertView = mActivity.getLayoutInflater()
                        .inflate(R.layout.supply_demand_template_item, null);
            }
            TextView nameTv = (TextView) convertView.findViewById(R.id.supply_demand_name);

            BusinessBulletin businessBulletin = businessBulletins.get(position);

            if (CommonUtil.isNotEmpty(businessBulletins)) {

                String name = businessBulletin.getTitle();
                if (CommonUtil.isNotEmpty(name)) {
                    nameTv.setTextColor(Color.parseColor("#656565"));
                    nameTv.setSingleLine();
                    nameTv.setTextSize(17);
                    nameTv.setText(name);

                }

            }
            return convertView;
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment and handleMessage runs there. Only REFRESH_COMPLETE has an effect:
     * it rebuilds the carousel from the cached slide response.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (CommonUtil.isNotEmpty(msg)) {
                switch (msg.what) {

                    case REFRESH_COMPLETE: {
                        getLocalSlideData();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Message code posted by the delayed thread in SlideAsyncTask and matched by the handler
     * above.
     */
    private static final int REFRESH_COMPLETE = 0X23;

    /**
     * 商务推介点击事件
     */
    private AdapterView.OnItemClickListener businessBulletinListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Bounds check against the current list, which may have been replaced since the row
            // was drawn.
            final int size = businessBulletins.size();
            if (position < 0 || position >= size) {
                return;
            }
            final BusinessBulletin businessBulletin = businessBulletins.get(position);

            Intent intent = new Intent(mActivity, CommonDetailActivity.class);
            // The bulletin object itself goes in the intent, tagged with module
            // "businessAdvisory", whereas setForward tags slides with "slide".
            intent.putExtra("businessAdvisory", businessBulletin);
            intent.putExtra("module", "businessAdvisory");
            startActivity(intent);
            mActivity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out
            );

        }
    };

    /**
     * 商务特派监听事件
     */
    private AdapterView.OnItemClickListener businessSpecialListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final int size = mSpecialSlideInfo.size();
            if (position < 0 || position >= size) {
                return;
            }
            final SlideInfo slideInfo = mSpecialSlideInfo.get(position);
            // Special-list rows go through the same routing as carousel slides.
            handleSlideData(slideInfo);
            Log.i("TAG", slideInfo.getTitle());
        }
    };

    private ImageView slideView; //轮播背景图
    private LinearLayout sliderll;

    /**
     * 商务公告更多监听
     */
    private View.OnClickListener businessBulletinListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the full bulletin screen with no extras.
            Intent intent = new Intent(mActivity, BusinessBulletinActivity.class);
            startActivity(intent);
            mActivity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out
            );
        }
    };

    /**
     * 加载商务模板
     */
    private void loadSlide(String type) {
        // Unlike loadBusinessBulletin, each call starts a new task with no check for one already
        // running.
        new SlideAsyncTask(type).execute();

    }


    /**
     * 获取商务公告
     **/
    private void loadBusinessBulletin() {

        // A call made while the previous bulletin task is RUNNING is dropped. A finished task, or
        // none at all, leads to a new one.
        if (mBusinessBulletinAsyncTask == null || mBusinessBulletinAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            mBusinessBulletinAsyncTask = new BusinessBulletinAsyncTask();
            mBusinessBulletinAsyncTask.execute();
        }

    }

    private class BusinessBulletinAsyncTask extends AsyncTask<Void, Void, NetListResponse<BusinessBulletin>> {
        @Override
        protected NetListResponse<BusinessBulletin> doInBackground(Void... params) {
            NetListResponse<BusinessBulletin> response = null;
            try {
                // Requests page mCurPage with five items and the fixed arguments "70" and "". Any
                // exception is printed and a null response is returned.
                response = mBusinessBulidManager.queryBusinessBulletinList(mCurPage, 5, "70", "");
                Log.i("TAG", response.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(NetListResponse<BusinessBulletin> result) {
            super.onPostExecute(result);
            if (CommonUtil.isNotEmpty(result) && result.isSuccess()) {
                // Only a successful response is cached, as the manager's raw result string, so
                // getLocalBusinessBulletinsData can draw it on the next start.
                mPreferences.putString(BUSINESS_BULLETIN,
                        mBusinessBulidManager.getResultString());
                businessBulletins = result.getList();
                if (businessBulletins == null || businessBulletins.isEmpty()) {
                    mBulletinAdapter.notifyDataSetChanged(); // 列表已换成空的, 须告诉 ListView
                    return;
                } else {
                    mBulletinAdapter.notifyDataSetChanged();
                    // The list height is recomputed from its rows only when there are items.
                    AppUtil.setListViewHeightBasedOnChildren(businessBulletinList);
                }
            }
        }
    }


    /**
     * 广告滚动条
     */
    private class SlideAsyncTask extends AsyncTask<Void, Void, NetListResponse<SlideInfo>> {

        /**
         * Selects both the query and which part of the screen the result feeds in onPostExecute:
         * "3" feeds the carousel and "2" the special list. Results of other values are ignored.
         */
        private String type;

        public SlideAsyncTask(String type) {
            this.type = type;
        }

        @Override
        protected NetListResponse<SlideInfo> doInBackground(Void... params) {
            NetListResponse<SlideInfo> response = null;
            try {
                // Asks for ten items of the given type per request. Failures are printed and yield
                // null.
                response = mSlideManager.querySlideList(mCurPage, 10, type);
                Log.i("TAG", response.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(NetListResponse<SlideInfo> result) {
            super.onPostExecute(result);
            if (CommonUtil.isNotEmpty(result) && result.isSuccess()) {

                /**
                 * 首页轮播图
                 */
                if (type.equals("3")) {
                    mSlideInfo = result.getList();
                    if (mSlideInfo == null || mSlideInfo.isEmpty()) {
                        return;
                    } else {
                        // The raw response is cached only when its list is non-empty, so an empty
                        // reply keeps the previous carousel cache.
                        mPreferences.putString(BUSINESS_SLIDE, mSlideManager.getResultString());

                        // A plain thread waits one second and then posts REFRESH_COMPLETE. The
                        // handler re-reads the string just cached and rebuilds the carousel
                        // through initSlide.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(REFRESH_COMPLETE);
                            }
                        }).start();
                    }
                }
                /**
                 *商务特派
                 */
                else if (type.equals("2")) {
                    // Type "2" results are never cached, so the special list starts empty on each
                    // launch until this task succeeds.
                    mSpecialSlideInfo = result.getList();
                    if (mSpecialSlideInfo == null || mSpecialSlideInfo.isEmpty()) {
                        return;
                    } else {
                        mBusinessspecialAdapter.notifyDataSetChanged();
                        // Unlike the bulletin list, the height helper here gets an extra argument
                        // of 20.
                        AppUtil.setListViewHeightBasedOnChildren(businessSpecialList, 20);
                    }
                }
            }
        }
    }


    /**
     * 当轮播图Item点击的时候响应的事件
     *
     * @param slider
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Reads back the SlideInfo stored under "slide" by initSlide.
        SlideInfo slideInfo = (SlideInfo) slider.getBundle().getSerializable("slide");
        handleSlideData(slideInfo);

    }

    /**
     * 处理从轮播图或者商务特派点击之后
     */
    private void handleSlideData(SlideInfo slideInfo) {
        // Forward type "1" opens the detail screen with "1" and fenlei "0", and "2" routes by
        // category. Any other value, or an empty slide, does nothing.
        if (CommonUtil.isNotEmpty(slideInfo)) {
            final String forwardType = slideInfo.getForward();

            /**
             * 如果为跳转类型为网络跳转
             */
            if ("1".equals(forwardType)) {
                setForward(slideInfo, "1", "0");
            }
            /**
             * 否则为本地
             */
            else if ("2".equals(forwardType)) {
                String feilei = slideInfo.getFenlei();
                // A missing category, or the literal text "null", stops the routing.
                if (!CommonUtil.isNotEmpty(feilei) || "null".equals(feilei)) {
                    return;
                }
                /**
                 * 01	机构
                 */
                if ("01".equals(feilei)) {
                    // Categories 01, 03, 02, 1101, 1401, 52, 70 and 80 all lead to this same call
                    // with the code passed through. For example, fenlei "52" gives isRemote "2"
                    // and fenlei "52".
                    setForward(slideInfo, "2", feilei);
                }

                /**
                 * 03	机构
                 */
                else if ("03".equals(feilei)) {
                    setForward(slideInfo, "2", feilei);
                }
                /**
                 * 02	机构
                 */
                else if ("02".equals(feilei)) {
                    setForward(slideInfo, "2", feilei);
                }

                /**
                 * 1101	机构
                 */
                else if ("1101".equals(feilei)) {
                    setForward(slideInfo, "2", feilei);
                }
                /**
                 * 1401	机构
                 */
                else if ("1401".equals(feilei)) {
                    setForward(slideInfo, "2", feilei);

                }
                /**
                 * 52	商务助理
                 */
                else if ("52".equals(feilei)) {
                    setForward(slideInfo, "2", feilei);
                }
                /**
                 * 70	推介
                 */
                else if ("70".equals(feilei)) {

                    setForward(slideInfo, "2", feilei);

                }
                /**
                 * 80	商务需求
                 */
                else if ("80".equals(feilei)) {

                    setForward(slideInfo, "2", feilei);
                }
                /**
                 * 8888	供需详情
                 */
                else if ("8888".equals(feilei)) {
                    // Category 8888 bypasses CommonDetailActivity. The content id must not be the
                    // text "null" and must parse as an int, otherwise parseInt throws
                    // NumberFormatException. For example, "125" sends pkid 125 with type "0".
                    // Codes not listed here do nothing.
                    if (!slideInfo.getContentid().equals("null")) {
                        Intent intent = new Intent(mActivity, SupplyDemandDetailActivity.class);
                        intent.putExtra("type", "0");
                        intent.putExtra("pkid", Integer.parseInt(slideInfo.getContentid()));
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out
                        );
                    }
                }

            }
        }
    }

    /**
     *跳转
     */
    private void setForward(SlideInfo slideInfo, String remote, String feilei) {
        // CommonDetailActivity reads these extras: isRemote is "1" for remote and "2" for local,
        // with fenlei "0" on the remote path.
        Intent intent = new Intent(mActivity, CommonDetailActivity.class);
        // The whole SlideInfo goes with module "slide" and the two routing flags. The screen is
        // started through the activity with the same slide-in animation as the other screens.
        intent.putExtra("module", "slide");
        intent.putExtra("isRemote", remote);
        intent.putExtra("fenlei", feilei);
        intent.putExtra("slide", slideInfo);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out
        );
    }


    @Override
    public void onDestroy() {
        // Only defers to the superclass. The carousel's auto cycle is already stopped in onPause.
        super.onDestroy();
    }
}
