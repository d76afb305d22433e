/*
 * Lays out every adapter item left to right in one row and moves them all by a scroll offset,
 * without recycling views. Touches go through a GestureDetector whose drag, fling and tap
 * callbacks change mScrollX or start the Scroller, then call requestLayout. onLayout reads the
 * fling position, clamps the offset to the range it computes and places the children. Data changes
 * set mDataChanged, so the next layout rebuilds every child view from the adapter.
 */
package com.belretra.zqy.things.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表（推荐标签条）。条目从左往右排，可拖动、惯性滑动，点击条目回调OnItemClickListener。
 * 放在ViewPager里时用setmViewPager传入，列表能滚动时拖动不会被ViewPager拿去翻页。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private ViewPager mViewPager;
	private boolean mDataChanged;
	/** 当前滚动位置和最大滚动位置（像素） */
	private int mScrollX, mMaxX;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	/**
	 * Both callbacks only mark the children stale and ask for a layout; the rebuild happens in
	 * onLayout.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling. Returning true makes the detector go on to report
				// scroll, fling and tap for this gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so the offset grows and the
				// items move left; onLayout clamps it.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a rightward fling should lower the offset. The
				// Scroller's range is 0 to the mMaxX from the last layout.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index equals the adapter position, because onLayout adds one
						// child per item in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setmViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts at the left edge.
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// No selection is kept: getSelectedView is always null and setSelection does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				// Views come from the adapter with no convertView. addViewInLayout adds them
				// without requesting another layout from inside this one.
				addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
			}
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			// During a fling, each layout takes the Scroller's current position.
			mScrollX = mScroller.getCurrX();
		}
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is unspecified so each item keeps its natural width; height is capped at this
			// view's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			x += child.getMeasuredWidth();
		}
		// Example: three 200 px items in a 500 px view give mMaxX 100. An offset of 150 is clamped
		// to 100, and the items sit at -100, 100 and 300.
		mMaxX = Math.max(0, x - (right - left));
		mScrollX = Math.max(0, Math.min(mScrollX, mMaxX));
		x = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		if (!mScroller.isFinished()) {
			// Posting a new layout while the Scroller runs gives one layout per frame until the
			// fling ends.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Items without their own params wrap their width and fill the height.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 能横向滚动时，不让外层ViewPager截走这次拖动
		if (mViewPager != null && mMaxX > 0) {
			mViewPager.requestDisallowInterceptTouchEvent(true);
		}
		return mGesture.onTouchEvent(event);
	}
}
