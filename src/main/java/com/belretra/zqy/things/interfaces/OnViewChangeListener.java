package com.belretra.zqy.things.interfaces;

/**
 * Called with an int identifying the view that became current.
 */
public interface OnViewChangeListener {
	void OnViewChange(int view);
}
