/*
 * Shows a two-tab finance services screen whose tabs, "产品服务" and "合作机构", each host a list fragment
 * inside a ViewPager. onCreate connects the TabHost and the ViewPager through a TabAdapter, and
 * setFragment then registers both tabs through that adapter, so the adapter must exist before
 * setFragment runs. The back button closes the screen with a slide animation. onResume and onPause
 * report the session to Umeng analytics.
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

import com.belretra.zqy.things.fragment.FinanceServiceClassifyListFragment;
import com.belretra.zqy.things.fragment.FinanceServiceListFragment;
import com.belretra.zqy.things.widget.TabAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * 服务圈--金融服务
 *
 *
 */
public class FinanceServiceTabActivity extends FragmentActivity implements
		View.OnClickListener {
	public static final String FINANCE = "finance";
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
		mBackBtn = findViewById(R.id.back_btn);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost obtained through findViewById needs setup() before any tab spec is added, and
		// setFragment depends on this call.
		mTabHost.setup();
		// The adapter is given both the tab host and the pager, and it receives each tab through
		// addTab in setFragment.
		mTabsAdapter = new TabAdapter(this, mTabHost, mViewPager);
		setFragment();
		mMyActionBtn = findViewById(R.id.my_action_btn);
		mBackBtn.setOnClickListener(this);
		mMyActionBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("金融服务");
		// The action button gets a click listener but is hidden here, and onClick has no case for
		// its id.
		mMyActionBtn.setVisibility(View.GONE);
	}

	/**
	 * 设置所在的Fragment内容
	 */
	private void setFragment() {
		// Each indicator is inflated with a null root, so the layout params come from the tab
		// widget that the indicator is added to.
		View indicator1 = LayoutInflater.from(this).inflate(R.layout.tab_item,
				null);
		((TextView) indicator1.findViewById(R.id.tx_title)).setText("产品服务");
		View bg1 = indicator1.findViewById(R.id.ll_bg);
		bg1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.center_tit_icn));

		View indicator2 = LayoutInflater.from(this).inflate(R.layout.tab_item,
				null);
		((TextView) indicator2.findViewById(R.id.tx_title)).setText("合作机构");
		View bg2 = indicator2.findViewById(R.id.ll_bg);
		bg2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.center_tit_icn));
		mTabHost.setBackgroundColor(getResources().getColor(
				R.color.center_tit_check1));

		// The tab tags "product" and "organization" identify the two tabs, and each fragment is
		// passed as a class with null arguments.
		mTabsAdapter.addTab(mTabHost.newTabSpec("product").setIndicator(
				indicator1), FinanceServiceListFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec("organization").setIndicator(
				indicator2), FinanceServiceClassifyListFragment.class, null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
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
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}

	/**
	 * The setter replaces only this field, so the TabAdapter keeps the pager it was given in
	 * onCreate.
	 */
	public ViewPager getmViewPager() {
		return mViewPager;
	}

	public void setmViewPager(ViewPager mViewPager) {
		this.mViewPager = mViewPager;
	}
}
