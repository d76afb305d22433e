/*
 * Hosts a two-tab screen whose supply and demand lists are fragments paged by a ViewPager, kept in
 * step with a TabHost through TabAdapter. The title-bar action button opens a drop-down menu with
 * three entries. Each entry first checks the shared login state in Constants.userInfo and sends
 * signed-out users to LoginActivity. Publishing also requires the user type to be "3"; any other
 * type gets a dialog that offers to open RegisterThreeActivity. The menu window is built lazily
 * and held in menuPopupWindow, and hideMenuPop discards it; every menu action, the dialog and any
 * touch reaching the activity call it.
 */
package com.belretra.zqy.things.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.fragment.DemandListFragment;
import com.belretra.zqy.things.fragment.SupplyListFragment;
import com.belretra.zqy.things.utils.StringUtil;
import com.belretra.zqy.things.widget.TabAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * 供需对接
 */
public class SupplyDemandTabActivity extends FragmentActivity implements View.OnClickListener {
	public static final String DEMAND = "supplydemand";
	private TabHost mTabHost;
	private ViewPager mViewPager;
	private TabAdapter mTabsAdapter;
	private View mBackBtn;
	private TextView mTitle;
	private ImageButton mMyActionBtn;
	private PopupWindow menuPopupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zqy_gsq_tab);
		 mTabHost = (TabHost) findViewById(android.R.id.tabhost);  
		 mViewPager = (ViewPager) findViewById(R.id.pager);
		 // setup() must run before any tab is added, so it comes before the adapter is built and
		 // before setFragment registers the tabs.
		 mTabHost.setup();
		 mTabsAdapter = new TabAdapter(this, mTabHost, mViewPager);
			 setFragment();
		 
		 mBackBtn = findViewById(R.id.back_btn);
			mMyActionBtn = (ImageButton) findViewById(R.id.my_action_btn);
			mBackBtn.setOnClickListener(this);
			mMyActionBtn.setOnClickListener(this);
			mTitle = (TextView) findViewById(R.id.title);
			mTitle.setText("供需对接");
			mMyActionBtn.setVisibility(View.VISIBLE);
			mMyActionBtn.setImageResource(R.drawable.publish_sude_meun_bg);
			// This listener replaces the activity-wide one set a few lines above, so taps on the
			// action button open the menu and onClick only ever sees the back button.
			mMyActionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenuPop();
				}
			});
	}
	
	/**
	 * Each tab's indicator is inflated from tab_item and given its title and the same background.
	 * The tabs are then added in order, supply at index 0 and demand at index 1, with the
	 * fragments passed as classes and no arguments.
	 */
	private void setFragment() {
		View view_tx = LayoutInflater.from(SupplyDemandTabActivity.this).inflate(R.layout.tab_item, null);  
        TextView textView = (TextView) view_tx.findViewById(R.id.tx_title);  
        textView.setText("供应");  
        View ll = view_tx.findViewById(R.id.ll_bg); 

        ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.center_tit_icn));  
		
			View view_tx1 = LayoutInflater.from(SupplyDemandTabActivity.this).inflate(R.layout.tab_item, null);  
		    TextView textView1 = (TextView) view_tx1.findViewById(R.id.tx_title);  
		    textView1.setText("需求");  
		    View ll1 = view_tx1.findViewById(R.id.ll_bg); 
		    ll1.setBackgroundDrawable(getResources().getDrawable(R.drawable.center_tit_icn));  

		    mTabHost.setBackgroundColor(getResources().getColor(R.color.center_tit_check1));  
			mTabsAdapter.addTab(mTabHost.newTabSpec("supply").setIndicator(view_tx),
					SupplyListFragment.class, null);
		    mTabsAdapter.addTab(mTabHost.newTabSpec("demand").setIndicator(view_tx1),
		    DemandListFragment.class, null); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			// The slide-right transition is applied right after finish() so it animates this exit.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause to be paired for each period this
		// activity is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void showMenuPop() {
		// The menu is built only when no window is held. hideMenuPop nulls the field, so after a
		// menu action the next tap inflates a fresh view, while a menu closed by an outside touch
		// keeps its window and is reused.
		if (menuPopupWindow==null) {
			View view = View.inflate(this, R.layout.supply_demand_menu, null);
			menuPopupWindow = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				view.findViewById(R.id.publish_supply).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Signed in means userInfo exists with a non-empty user id. Only
								// type "3" may publish, and any other type gets the profile dialog
								// instead. The publish screen opens with type "1" for supply and
								// isAdd true.
								if (Constants.userInfo != null && StringUtil.isNotEmpty(Constants.userInfo.getUserId())) {
									if (!Constants.userInfo.getType().equals("3")) {
										setInfoDialog();
									} else {
										Intent intent = new Intent(
												SupplyDemandTabActivity.this,
												PublishSupplyDemandActivity.class);
										intent.putExtra("type","1");
										intent.putExtra("isAdd", true);
										startActivity(intent);
										hideMenuPop();
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
									}
								} else {
									Intent intent = new Intent(SupplyDemandTabActivity.this,LoginActivity.class);
									startActivity(intent);
									hideMenuPop();
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								}
							}
						});
			view.findViewById(R.id.publish_demand).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Same checks as the supply entry, but type "2" asks the publish
							// screen for a demand.
							if (Constants.userInfo != null && StringUtil.isNotEmpty(Constants.userInfo.getUserId())) {
								if (!Constants.userInfo.getType().equals("3")) {
									setInfoDialog();
								} else {
									Intent intent = new Intent(
											SupplyDemandTabActivity.this,
											PublishSupplyDemandActivity.class);
									intent.putExtra("type","2");
									intent.putExtra("isAdd", true);
									startActivity(intent);
									hideMenuPop();
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								}
							} else {
								Intent intent = new Intent(SupplyDemandTabActivity.this,LoginActivity.class);
								startActivity(intent);
								hideMenuPop();
								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							}
						}
					});
			view.findViewById(R.id.my_supply).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Viewing one's own entries needs only a login, with no type check;
							// the title extra names the opened screen.
							if (Constants.userInfo != null && StringUtil.isNotEmpty(Constants.userInfo.getUserId())) {
								Intent intent = new Intent(SupplyDemandTabActivity.this,MySupplyDemandTabActivity.class);
								intent.putExtra("title", "我的供需");
								startActivity(intent);
								hideMenuPop();
								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							} else {
								Intent intent = new Intent(SupplyDemandTabActivity.this,LoginActivity.class);
								startActivity(intent);
								hideMenuPop();
								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							}
						}
					});
		}
		
		// Being focusable with a background drawable lets the window be dismissed by the back key
		// or a touch outside it. These settings are applied on every show, including when the
		// window is reused.
		menuPopupWindow.setFocusable(true);
		menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The menu drops below the action button, shifted 10 px left and 10 px up.
		menuPopupWindow.showAsDropDown(mMyActionBtn, -10, -10);
		menuPopupWindow.setOutsideTouchable(true);
	}
	
	/**
	 * Only a window that is currently showing is dismissed and then dropped, so a fresh one is
	 * built next time. With no window, or a hidden one, nothing happens.
	 */
	public void hideMenuPop() {
		if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
			menuPopupWindow.dismiss();
			menuPopupWindow=null;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes close the menu before normal handling.
		hideMenuPop();
		return super.onTouchEvent(event);
	}
	
	/**
	 * Confirm opens RegisterThreeActivity with data "2" in its extras and leaves this screen open
	 * beneath it; cancel only closes the dialog.
	 */
	private void setInfoDialog(){
		hideMenuPop();
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("你的资料未完善, 立即完善资料？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SupplyDemandTabActivity.this,RegisterThreeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("data", "2");//需要跳转界面
				intent.putExtras(bundle);
				startActivity(intent);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Exposes the pager the tab adapter was built with; replacing it through the setter does not
	 * rewire the adapter.
	 */
	public ViewPager getmViewPager() {
		return mViewPager;
	}

	public void setmViewPager(ViewPager mViewPager) {
		this.mViewPager = mViewPager;
	}	

}
