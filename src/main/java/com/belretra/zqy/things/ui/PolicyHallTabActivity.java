/*
 * Hosts three policy list fragments in a TabHost paired with a ViewPager through TabAdapter, under
 * a title bar whose back button finishes with a right-slide animation. onCreate must call
 * TabHost.setup() before setFragment adds tabs, because a TabHost taken from a layout needs
 * setup() before any tab can be added. Tabs appear in the order of the addTab calls. onResume and
 * onPause report the screen's sessions to Umeng MobclickAgent.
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

import com.belretra.zqy.things.fragment.DeclareRemindServiceListFragment;
import com.belretra.zqy.things.fragment.PolicyLawsServiceListFragment;
import com.belretra.zqy.things.fragment.SpecialDeclarationServiceListFragment;
import com.belretra.zqy.things.widget.TabAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * Suppresses the warnings from the deprecated setBackgroundDrawable, getDrawable(int) and
 * getColor(int) calls in setFragment.
 */
@SuppressWarnings("deprecation")
public class PolicyHallTabActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private TabHost mTabHost;
    private TabAdapter mTabsAdapter;
    private View mBackBtn;
    private View mMyActionBtn;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zqy_gsq_tab);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // 最关键的是xml,要用内建id
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // Required before setFragment calls newTabSpec and addTab on a TabHost found by id.
        mTabHost.setup();
        // The adapter receives both the host and the pager so that tab selection and page swipes
        // can be linked.
        mTabsAdapter = new TabAdapter(this, mTabHost, mViewPager);
        setFragment();

        mBackBtn = findViewById(R.id.back_btn);
        mMyActionBtn = findViewById(R.id.my_action_btn);
        mBackBtn.setOnClickListener(this);
        // This button gets the listener but is hidden a few lines later, and onClick has no case
        // for its id.
        mMyActionBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("政策大厅");
        mMyActionBtn.setVisibility(View.GONE);
    }

    /**
     * 设置Fragment
     */
    private void setFragment() {
        // Each indicator is inflated from tab_item with the same background; only the label
        // differs.
        View tabview0 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView mTitle0 = (TextView) tabview0.findViewById(R.id.tx_title);
        mTitle0.setText("政策法规");
        View mbg0 = tabview0.findViewById(R.id.ll_bg);
        mbg0.setBackgroundDrawable(getResources().getDrawable(R.drawable.center_tit_icn));

        View tabview2 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView mTitle2 = (TextView) tabview2.findViewById(R.id.tx_title);
        mTitle2.setText("到期提醒");
        View mbg2 = tabview2.findViewById(R.id.ll_bg);
        mbg2.setBackgroundDrawable(getResources().getDrawable(R.drawable.center_tit_icn));

        View tabview3 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView mTitle3 = (TextView) tabview3.findViewById(R.id.tx_title);
        mTitle3.setText("专项申报");
        View mbg3 = tabview3.findViewById(R.id.ll_bg);
        mbg3.setBackgroundDrawable(getResources().getDrawable(R.drawable.center_tit_icn));

        mTabHost.setBackgroundColor(getResources().getColor(R.color.center_tit_check1));
        // The tag keeps a trailing space and is the same literal, space included, that
        // PolicySearchActivity compares module against.
        mTabsAdapter.addTab(mTabHost.newTabSpec("policyLaws ").setIndicator(tabview0),
                PolicyLawsServiceListFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec("declareRemind").setIndicator(tabview2),
                DeclareRemindServiceListFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec("specialDeclaration").setIndicator(tabview3),
                SpecialDeclarationServiceListFragment.class, null);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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

    /**
     * Exposes the pager to outside callers; the setter replaces only this field.
     */
    public ViewPager getmViewPager(){
        return this.mViewPager;
    }
    public void setmViewPager(ViewPager viewPager){
       this.mViewPager = viewPager;
    }
}
