/*
 * Shows a screen of three tabs, each backed by a fragment class, with the tab host and view pager
 * linked through a TabAdapter. onCreate finds both views, prepares the host, and builds the
 * adapter before setFragment adds the tabs through it. The back button closes the screen with a
 * slide animation. onResume and onPause report the screen's visible time to Umeng analytics.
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

import com.belretra.zqy.things.fragment.MyDemandListFragment;
import com.belretra.zqy.things.fragment.MySuDeMessageListFragment;
import com.belretra.zqy.things.fragment.MySupplyListFragment;
import com.belretra.zqy.things.widget.TabAdapter;
import com.umeng.analytics.MobclickAgent;

public class MySupplyDemandTabActivity extends FragmentActivity implements View.OnClickListener {

  private View mBackBtn;
  private TextView mTitle;

  private TabHost mTabHost;
  private ViewPager mViewPager;
  private TabAdapter mTabsAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.zqy_gsq_tab);
    mTabHost = (TabHost)findViewById(android.R.id.tabhost);
    mViewPager = (ViewPager)findViewById(R.id.pager);
    // TabHost.setup() must run before any tab is added when the host comes from findViewById
    // rather than a TabActivity. newTabSpec and addTab in setFragment depend on it.
    mTabHost.setup();
    mTabsAdapter = new TabAdapter(this, mTabHost, mViewPager);
    // Must stay after the adapter is built, since setFragment adds every tab through mTabsAdapter.
    setFragment();
    mBackBtn = findViewById(R.id.back_btn);
    mBackBtn.setOnClickListener(this);
    mTitle = (TextView)findViewById(R.id.title);
    mTitle.setText("我的供需");
  }


  /**
   * Builds one indicator view per tab from the same tab_item layout, changing only its label, and
   * adds the tabs in order: supply, demand, message. Each fragment class gets null arguments.
   */
  private void setFragment(){
  	 
  	 final View supply = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
	 ((TextView) supply.findViewById(R.id.tx_title)).setText("供应");
	 final View supplyView = supply.findViewById(R.id.ll_bg);
	 supplyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.center_tit_icn));
	 
	 final View demand = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
	 ((TextView) demand.findViewById(R.id.tx_title)).setText("需求");
	 final View demandView = demand.findViewById(R.id.ll_bg);
	 demandView.setBackgroundDrawable(getResources().getDrawable(R.drawable.center_tit_icn));
	 
	 final View message = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
	 ((TextView) message.findViewById(R.id.tx_title)).setText("留言");
	 final View messageView = message.findViewById(R.id.ll_bg);
	 messageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.center_tit_icn));
  
	 mTabHost.setBackgroundColor(getResources().getColor(R.color.center_tit_check1));
  	
	 mTabsAdapter.addTab(mTabHost.newTabSpec("mysupply").setIndicator(supply), MySupplyListFragment.class, null);
	 mTabsAdapter.addTab(mTabHost.newTabSpec("mydemand").setIndicator(demand), MyDemandListFragment.class, null);
	 mTabsAdapter.addTab(mTabHost.newTabSpec("message").setIndicator(message), MySuDeMessageListFragment.class, null);
  }
  
  @Override
  public void onClick(View v) {

    switch (v.getId()) {

    case R.id.back_btn:
      finish();
      // Called right after finish() so the closing uses the right-slide transition instead of the
      // default one.
      overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
      break;
    }
  }

  
	public void onResume() {
		super.onResume();
		// The onResume and onPause calls to MobclickAgent must stay paired for the time to be
		// measured.
		MobclickAgent.onResume(this); //统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); //统计时长
	}

}
