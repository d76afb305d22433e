/*
 * Hosts the startup coaching screen as two swipeable tabs: "咨询辅导" shows BusinessAdvisoryFragment
 * and "创业项目" shows BusinessProjectListFragment, linked by a TabAdapter over the TabHost and
 * ViewPager. It uses the same tab layout as the assistant screen, but shows the title-bar action
 * button with an add icon that opens BusinessBuilderApplyActivity. Back closes the screen with a
 * right-slide animation, and analytics session time is recorded in onResume and onPause.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.fragment.BusinessAdvisoryFragment;
import com.belretra.zqy.things.fragment.BusinessProjectListFragment;
import com.belretra.zqy.things.widget.TabAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * 创业辅导
 */
public class BusinessBuilderTabActivity extends FragmentActivity implements
		View.OnClickListener {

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
	private ImageButton mMyActionBtn;

	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zqy_gsq_tab);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The TabHost must be set up, and the adapter created, before setFragment adds tabs.
		mTabHost.setup();
		mTabsAdapter = new TabAdapter(this, mTabHost, mViewPager);
		setFragment();
		mBackBtn = findViewById(R.id.back_btn);
		mMyActionBtn = (ImageButton) findViewById(R.id.my_action_btn);
		mBackBtn.setOnClickListener(this);
		mMyActionBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("创业辅导");
		// Shown here, before the title bar is laid out, so the button gets its size.
		mMyActionBtn.setImageResource(R.drawable.add_business_build);
		mMyActionBtn.setVisibility(View.VISIBLE);

	}

	private void setFragment() {
		View item1 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);

		((TextView) item1.findViewById(R.id.tx_title)).setText("咨询辅导");
		View ll_bg1 = item1.findViewById(R.id.ll_bg);
		ll_bg1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.center_tit_icn));

		View item2 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);

		((TextView) item2.findViewById(R.id.tx_title)).setText("创业项目");
		View ll_bg2 = item2.findViewById(R.id.ll_bg);
		ll_bg2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.center_tit_icn));
		mTabHost.setBackgroundColor(getResources().getColor(
				R.color.center_tit_check1));
		 // Tab order fixes the page indexes: 0 is the advisory tab and 1 the project list. Neither
		 // fragment gets arguments.
		 mTabsAdapter.addTab(mTabHost.newTabSpec("business_bulletin").setIndicator(
		 item1), BusinessAdvisoryFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec("businessProject").setIndicator(item2),
				BusinessProjectListFragment.class, null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:// 返回
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		// Opens the application screen with a left-slide animation. This screen is not finished,
		// so back returns to it.
		case R.id.my_action_btn:
			 Intent intent = new Intent(BusinessBuilderTabActivity.this,
			 BusinessBuilderApplyActivity.class);
			 startActivity(intent);
			 this.overridePendingTransition(R.anim.push_left_in,
			 R.anim.push_left_out);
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

	/**
	 * Returns whatever button the field holds now, which is the one from onCreate unless
	 * setmMyActionBtn has replaced it.
	 */
	public ImageButton getmMyActionBtn() {
		return mMyActionBtn;
	}

	/**
	 * Only the field is replaced. The click listener, image and visibility were set on the button
	 * found in onCreate.
	 */
	public void setmMyActionBtn(ImageButton mMyActionBtn) {
		this.mMyActionBtn = mMyActionBtn;
	}

}
