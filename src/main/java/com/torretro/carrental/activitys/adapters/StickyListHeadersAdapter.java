package com.torretro.carrental.activitys.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 签约列表，头布局数据
 */
public interface StickyListHeadersAdapter extends ListAdapter {
    /**
     * @param position the position of the item in the list which is being used
     *            to determine the id.
     *  @return long 返回 header对应的id 
     */
    long getHeaderId(int position);

    /**
     * @param position position the position of the header in the list to
     *            retrieve a header view for.
     * @param convertView the previously recycled header view.
     * @param parent the parent that this view will eventually be attached to
     * @return View the header view populated with data from the adapter.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
