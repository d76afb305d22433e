/*
 * Supplies a wheel's items as views by index, an empty-item view and an item count, and lets
 * DataSetObserver instances register and unregister for changes to that data.
 */
package com.belretra.zqy.things.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    public View getItem(int index, View convertView, ViewGroup parent);
    public View getEmptyItem(View convertView, ViewGroup parent);
    public int getItemsCount();
    public void registerDataSetObserver(DataSetObserver observer);
    public void unregisterDataSetObserver(DataSetObserver observer);
}
