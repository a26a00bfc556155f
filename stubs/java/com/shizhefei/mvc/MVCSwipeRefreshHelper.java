// Stand-in for com.shizhefei.mvc (the MVCHelper list library), written for this project from its callers: MVCHelper driven by the support library's SwipeRefreshLayout.
package com.shizhefei.mvc;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

/**
 * A swipe on the layout calls refresh(); the layout stops refreshing when the load ends. The
 * layout may be null: then the helper only loads.
 */
public class MVCSwipeRefreshHelper<DATA> extends MVCHelper<DATA> {

	private final SwipeRefreshLayout swipeRefreshLayout;

	public MVCSwipeRefreshHelper(SwipeRefreshLayout swipeRefreshLayout) {
		super(swipeRefreshLayout == null ? null : swipeRefreshLayout.getContext(), listIn(swipeRefreshLayout));
		this.swipeRefreshLayout = swipeRefreshLayout;
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refresh();
				}
			});
		}
	}

	/**
	 * The list the layout holds (its first child is its own progress circle), or null.
	 */
	private static View listIn(SwipeRefreshLayout layout) {
		for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof AbsListView) {
				return layout.getChildAt(i);
			}
		}
		return null;
	}

	@Override
	protected void onLoadFinished(boolean isRefresh) {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}
}
