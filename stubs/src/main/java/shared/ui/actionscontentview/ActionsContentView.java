// Stand-in for the ActionsContentView side-menu layout (not served by Maven Central). Its first child is the
// actions (menu) view and its last child the content view; showing the actions slides the content to the right,
// leaving actionsSpacingWidth pixels of it on screen. A horizontal fling opens or closes the menu while swiping is on,
// unless a child asked its parents not to intercept the gesture.
package shared.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ActionsContentView extends FrameLayout {

	private final GestureDetector detector;
	private int swipingType;
	private int actionsSpacingWidth;
	private boolean actionsShown;
	private boolean disallowSwipe;

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a fling switches state here; the content never follows the finger during a
				// drag, as it does in the library.
				if (disallowSwipe || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				if (velocityX > 0) {
					showActions();
				} else {
					showContent();
				}
				return true;
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(View.INVISIBLE);
	}

	/** 0 turns swiping off; any other value lets a horizontal fling open and close the actions. */
	public void setSwipingType(int type) {
		swipingType = type;
	}

	/** Kept for the callers: the spacing is always actionsSpacingWidth pixels of content. */
	public void setSpacingType(int type) {
	}

	public void setActionsSpacingWidth(int width) {
		actionsSpacingWidth = width;
	}

	public boolean isActionsShown() {
		return actionsShown;
	}

	public void showActions() {
		actionsShown = true;
		getChildAt(0).setVisibility(View.VISIBLE);
		getChildAt(getChildCount() - 1).animate().translationX(getWidth() - actionsSpacingWidth);
	}

	public void showContent() {
		actionsShown = false;
		getChildAt(getChildCount() - 1).animate().translationX(0).withEndAction(new Runnable() {
			public void run() {
				if (!actionsShown) {
					getChildAt(0).setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
		disallowSwipe = disallow;
		super.requestDisallowInterceptTouchEvent(disallow);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			disallowSwipe = false;
		}
		if (swipingType != 0) {
			detector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
