// Stand-in for the daimajia slider's SliderLayout (the served 1.1.5 lacks members the app calls): shows one slide at
// a time with a row of dots, moves on by itself every duration ms while cycling, and a horizontal fling moves to the
// next or previous slide. During that swipe it keeps its parents and the given side menu from taking the gesture.
package com.daimajia.slider.library;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

import shared.ui.actionscontentview.ActionsContentView;

public class SliderLayout extends FrameLayout {

	/** How one slide gives way to the next: Default simply switches. */
	public enum Transformer {
		Default
	}

	public enum PresetIndicators {
		Right_Bottom(Gravity.RIGHT | Gravity.BOTTOM);

		final int gravity;

		PresetIndicators(int gravity) {
			this.gravity = gravity;
		}
	}

	private final List<View> mSlides = new ArrayList<View>();
	private final LinearLayout mIndicator;
	private final GestureDetector mDetector;
	private DescriptionAnimation mAnimation;
	private ActionsContentView mActionsContentView;
	private long mDuration = 4000;
	private int mCurrent;

	private final Runnable mNext = new Runnable() {
		public void run() {
			show(mCurrent + 1);
			postDelayed(this, mDuration);
		}
	};

	public SliderLayout(Context context) {
		super(context);
		mIndicator = new LinearLayout(context);
		mIndicator.setPadding(8, 8, 8, 8);
		addView(mIndicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (Math.abs(dx) > Math.abs(dy)) {
					getParent().requestDisallowInterceptTouchEvent(true);
					if (mActionsContentView != null) {
						mActionsContentView.requestDisallowInterceptTouchEvent(true);
					}
				}
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				show(velocityX < 0 ? mCurrent + 1 : mCurrent - 1);
				return true;
			}
		});
	}

	public void addSlider(BaseSliderView slider) {
		View view = slider.getView();
		addView(view, mSlides.size(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mSlides.add(view);
		View dot = new View(getContext());
		dot.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
		params.setMargins(4, 0, 4, 0);
		mIndicator.addView(dot, params);
		show(mCurrent);
	}

	private void show(int index) {
		if (mSlides.isEmpty()) {
			return;
		}
		mCurrent = (index + mSlides.size()) % mSlides.size();
		for (int i = 0; i < mSlides.size(); i++) {
			mSlides.get(i).setVisibility(i == mCurrent ? View.VISIBLE : View.GONE);
			mIndicator.getChildAt(i).setAlpha(i == mCurrent ? 1f : 0.4f);
		}
		if (mAnimation != null) {
			mAnimation.animate(mSlides.get(mCurrent));
		}
	}

	/**
	 * This stub ignores the transformer, so slides simply switch; the library's SliderLayout uses
	 * it to set the animation between pages.
	 */
	public void setPresetTransformer(Transformer transformer) {
	}

	public void setPresetIndicator(PresetIndicators indicator) {
		((LayoutParams) mIndicator.getLayoutParams()).gravity = indicator.gravity;
		mIndicator.requestLayout();
	}

	public void setCustomAnimation(DescriptionAnimation animation) {
		mAnimation = animation;
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	/** The side menu that must not open while a slide is being swiped. */
	public void setViewActionsContentView(ActionsContentView view) {
		mActionsContentView = view;
	}

	public void startAutoCycle() {
		removeCallbacks(mNext);
		// Touching the slider does not pause cycling in this stub, whereas the library's
		// SliderLayout pauses its cycle when a touch starts.
		postDelayed(mNext, mDuration);
	}

	public void stopAutoCycle() {
		removeCallbacks(mNext);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoCycle();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDetector.onTouchEvent(ev)) {
			// A fling changed the slide, so it must not also count as a click on it.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
