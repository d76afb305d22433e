// Stand-in for the daimajia slider's DescriptionAnimation (the served 1.1.5 lacks members the app calls): when a
// slide appears, its description (the child tagged "description") rises in from the bottom edge.
package com.daimajia.slider.library.Animations;

import android.view.View;

public class DescriptionAnimation {

	public void animate(View slide) {
		View description = slide.findViewWithTag("description");
		if (description != null) {
			description.setAlpha(0f);
			description.setTranslationY(description.getHeight());
			description.animate().alpha(1f).translationY(0).setDuration(400);
		}
	}
}
