/*
 * Rebuilds its rows from the adapter whenever the data, the adapter, the visible count or the
 * current item changes. currentItem shows in the middle row with its neighbours above and below.
 * onTouchEvent turns vertical drags into whole-row steps and passes them to setCurrentItem, which
 * clamps, rebuilds and then notifies the changing listeners. Only a Context constructor exists, so
 * the view is created in code rather than inflated from XML.
 */
package com.belretra.zqy.things.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belretra.zqy.things.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖排显示当前项及上下各几项，当前项居中并加底色；上下拖动一行的高度换一项。
 */
public class WheelView extends LinearLayout {
	private static final int CURRENT_ITEM_COLOR = Color.parseColor("#cfe3f5");
	private int visibleItems = 5;
	private int currentItem = 0;
	private WheelViewAdapter viewAdapter;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			buildItems();
		}

		@Override
		public void onInvalidated() {
			buildItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildItems();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		buildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 越界的值取最近的一项；当前项变化时通知监听 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// The index is clamped into the data: with 10 items, 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		// Listeners hear only real changes, after the rows are rebuilt, with the old and new
		// index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			buildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** 以当前项为中心排出 visibleItems 行，超出数据的行用空项占位 */
	private void buildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// With visibleItems 5, half is 2 and rows run from currentItem - 2 to currentItem + 2. An
		// even count such as 4 also gives 5 rows.
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			// Rows before the first item or past the last are filled with the adapter's empty
			// item.
			View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			item.setBackgroundColor(i == currentItem ? CURRENT_ITEM_COLOR : Color.TRANSPARENT);
			// Height 0 with weight 1 splits the wheel's height equally among the rows.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int itemHeight = getChildCount() > 0 ? getHeight() / getChildCount() : 0;
			// Steps truncate toward zero and lastY moves only by whole rows, so the remainder
			// carries over. With 50 px rows, a 120 px drag down gives 2 steps, moves lastY by 100
			// and selects currentItem - 2.
			int steps = itemHeight > 0 ? (int) ((event.getY() - lastY) / itemHeight) : 0;
			if (steps != 0) {
				lastY += steps * itemHeight;
				setCurrentItem(currentItem - steps);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
