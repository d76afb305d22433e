package com.belretra.zqy.things.interfaces;

/**
 * Called with the index of the page that became current.
 */
public interface OnViewChangeListener {
	void OnViewChange(int page);
}
