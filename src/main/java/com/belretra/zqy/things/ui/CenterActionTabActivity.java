/*
 * Hosts two tab pages, the running and past activity lists, in a ViewPager that TabAdapter links
 * to a TabHost. Each tab indicator is a custom view built by tabItem. The top-right button opens
 * CenterMyActionActivity, and the back button finishes this screen with the right-slide animation.
 * Resume and pause are reported to MobclickAgent for analytics.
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

import com.belretra.zqy.things.fragment.ActionBackListFragment;
import com.belretra.zqy.things.fragment.ActionRunningListFragment;
import com.belretra.zqy.things.widget.TabAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动报名：进行中 / 往期回顾，右上角进入我的活动
 */
public class CenterActionTabActivity extends FragmentActivity implements
		View.OnClickListener {

	private TabAdapter mTabsAdapter;
	private TabHost mTabHost;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zqy_gsq_tab);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// A TabHost found by id must have setup() called before tabs are added, so this runs
		// before the TabAdapter is created.
		mTabHost.setup();
		mTabsAdapter = new TabAdapter(this, mTabHost, mViewPager);
		mTabHost.setBackgroundColor(getResources().getColor(
				R.color.center_tit_check1));
		// Tabs are added in this order. Each spec's tag comes from a constant on its fragment
		// class.
		mTabsAdapter.addTab(mTabHost.newTabSpec(ActionRunningListFragment.TAGRUNNING)
				.setIndicator(tabItem("进行中")), ActionRunningListFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(ActionBackListFragment.TAGBACK)
				.setIndicator(tabItem("往期回顾")), ActionBackListFragment.class, null);
		findViewById(R.id.back_btn).setOnClickListener(this);
		ImageButton myActionBtn = (ImageButton) findViewById(R.id.my_action_btn);
		myActionBtn.setOnClickListener(this);
		myActionBtn.setImageResource(R.drawable.my_action);
		// The layout's visibility for this button is overridden here, so it shows on this screen.
		myActionBtn.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText("活动报名");
	}

	private View tabItem(String text) {
		// Inflated with a null parent, so the tab_item root's layout params are not applied. Each
		// call returns a new view, one per tab indicator.
		View item = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		((TextView) item.findViewById(R.id.tx_title)).setText(text);
		item.findViewById(R.id.ll_bg).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.center_tit_icn));
		return item;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			// Back slides out to the right, while opening my activities slides in from the left.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.my_action_btn:
			startActivity(new Intent(this, CenterMyActionActivity.class));
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the analytics session for this screen is
		// opened and closed.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
