// Stand-in for SwipeListView (not served by Maven Central): a plain ListView whose rows do not slide, so a recycled
// row needs no resetting.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SwipeListView extends ListView {

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This stub does nothing here; the library's recycle resets the row's swipe state for reuse.
	 */
	public void recycle(View convertView, int position) {
	}
}
