// Small working replacement for com.daimajia.swipe.adapters.BaseSwipeAdapter (AndroidSwipeLayout), written for this project from its callers.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getView makes rows with generateView and fills them with fillValues. The adapter remembers
 * which position is open, so a recycled row shows its own position's state, and keeps at most
 * one row open: opening one closes the others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	private final Set<Integer> openPositions = new HashSet<Integer>();
	private final Map<SwipeLayout, Integer> shownLayouts = new HashMap<SwipeLayout, Integer>();

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
			final SwipeLayout layout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			// Added before fillValues adds the caller's listeners, so the open position is
			// recorded before they run.
			layout.addSwipeListener(new SimpleSwipeListener() {
				@Override
				public void onOpen(SwipeLayout l) {
					openPositions.clear();
					openPositions.add(shownLayouts.get(l));
					for (SwipeLayout other : new ArrayList<SwipeLayout>(shownLayouts.keySet())) {
						if (other != l) {
							other.close();
						}
					}
				}

				@Override
				public void onClose(SwipeLayout l) {
					openPositions.remove(shownLayouts.get(l));
				}
			});
		}
		SwipeLayout layout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		shownLayouts.put(layout, position);
		layout.restoreStatus(openPositions.contains(position) ? SwipeLayout.Status.Open : SwipeLayout.Status.Close);
		fillValues(position, v);
		return v;
	}

	public List<Integer> getOpenItems() {
		return new ArrayList<Integer>(openPositions);
	}

	public List<SwipeLayout> getOpenLayouts() {
		List<SwipeLayout> open = new ArrayList<SwipeLayout>();
		for (SwipeLayout layout : shownLayouts.keySet()) {
			if (layout.getOpenStatus() == SwipeLayout.Status.Open) {
				open.add(layout);
			}
		}
		return open;
	}
}
