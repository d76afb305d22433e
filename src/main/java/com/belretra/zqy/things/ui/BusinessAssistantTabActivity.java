/*
 * Hosts the enterprise assistant screen as two swipeable tabs: "推荐" shows
 * BusinessAssistantListFragment and "分类" shows BusinessAssistantClassifyListFragment. onCreate
 * sets up the TabHost, lets TabAdapter link it with the ViewPager, and only then adds the tabs in
 * setFragment. The title is fixed, the title-bar action button is hidden, and analytics session
 * time is recorded in onResume and onPause.
 */
package com.belretra.zqy.things.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.fragment.BusinessAssistantClassifyListFragment;
import com.belretra.zqy.things.fragment.BusinessAssistantListFragment;
import com.belretra.zqy.things.widget.TabAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * 企业助手
 */
public class BusinessAssistantTabActivity extends FragmentActivity implements
        View.OnClickListener {
    public static final String BUSINESS_ASSISTANT = "businessAssistant"; // 标签
    /**
     * 页面切换控件
     */
    public ViewPager mViewPager;
    /**
     * 标签适配器
     */
    private TabAdapter mTabsAdapter;
    /**
     * 标签标题
     */
    private TabHost mTabHost;

    /**
     * 标题
     */
    private TextView mTitle;

    /**
     * 返回按钮
     */
    private View mBackBtn;

    /**
     * 我的动态
     */
    private View mMyActionBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zqy_gsq_tab);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        this.mViewPager = (ViewPager) this.findViewById(R.id.pager);
        // setup() must run before any tab is added, because this TabHost is not owned by a
        // TabActivity.
        mTabHost.setup();
        mTabsAdapter = new TabAdapter(this, mTabHost, mViewPager);
        setFragment();
        mBackBtn = findViewById(R.id.back_btn);
        mMyActionBtn = this.findViewById(R.id.my_action_btn);
        mBackBtn.setOnClickListener(this);
        mMyActionBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("企业助手");
        // The shared layout has an action button, and this screen hides it. onClick has no case
        // for it anyway.
        mMyActionBtn.setVisibility(View.GONE);
    }


    private void setFragment() {
        View item1 = LayoutInflater.from(this)
                .inflate(R.layout.tab_item, null);

        ((TextView) item1.findViewById(R.id.tx_title)).setText("推荐");
        View ll_bg1 = item1.findViewById(R.id.ll_bg);
        ll_bg1.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.center_tit_icn));

        View item2 = LayoutInflater.from(this)
                .inflate(R.layout.tab_item, null);

        ((TextView) item2.findViewById(R.id.tx_title)).setText("分类");
        View ll_bg2 = item2.findViewById(R.id.ll_bg);
        ll_bg2.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.center_tit_icn));
        mTabHost.setBackgroundColor(getResources().getColor(R.color.center_tit_check1));
        // Tabs are added in order, so page 0 is the recommend list and page 1 the classify list,
        // and neither fragment gets arguments. The tag "recommend" is the same text as
        // BusinceAssitantListActivity.RECOMMEND.
        mTabsAdapter.addTab(
                mTabHost.newTabSpec("recommend").setIndicator(item1),
                BusinessAssistantListFragment.class, null);
        mTabsAdapter.addTab(
                mTabHost.newTabSpec("classify").setIndicator(item2),
                BusinessAssistantClassifyListFragment.class, null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:// 返回
                finish();
                // The right-slide animation is set after finish so that it plays as this screen
                // closes.
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    /**
     * Only the field is replaced. The TabAdapter created in onCreate keeps the pager it was given.
     */
    public void setmViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }


}
