// Stand-in for com.daimajia.swipe (AndroidSwipeLayout), written for this project from its callers: a SwipeListener whose methods do nothing.
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

	@Override
	public void onOpen(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}
