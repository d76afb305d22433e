/*
 * Shows one text page per entry of the guide_pages string array in a ViewPager. Each page's
 * TextView is created on demand and removed when the pager drops it. Page changes go through
 * OnViewChange, which shows the start button only on the last page. The start button opens
 * MainActivity and finishes this screen, so back does not return to the guide.
 */
package com.belretra.zqy.things.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.interfaces.OnViewChangeListener;

/**
 * 首次启动的引导页, 滑到最后一页后进入首页
 */
public class GuidePageActivity extends BaseActivity implements OnViewChangeListener {
	private String[] mPages;
	private Button mStartBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page);
		mPages = getResources().getStringArray(R.array.guide_pages);
		mStartBtn = (Button) findViewById(R.id.guide_start);
		mStartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, MainActivity.class));
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page view itself is the key object returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated with attachToRoot false and then added by hand, because instantiateItem
				// must add the view to the container and return its key.
				TextView page = (TextView) getLayoutInflater().inflate(R.layout.guide_page_item, container, false);
				page.setText(mPages[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				OnViewChange(position);
			}
		});
		// Called once for page 0 because onPageSelected does not fire for the initial page. With a
		// single page, the button therefore shows at once.
		OnViewChange(0);
	}

	/**
	 * For example, with three pages only position 2 shows the button. With an empty array the last
	 * index is -1, so the button never shows.
	 */
	@Override
	public void OnViewChange(int page) {
		// 最后一页显示进入按钮
		mStartBtn.setVisibility(page == mPages.length - 1 ? View.VISIBLE : View.GONE);
	}
}
