// Small working replacement for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout), written for this project from its callers: no animation, open and closed are two layouts.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The last child is the surface, the children before it are the bottom views, which sit at the
 * right edge. Dragging the surface to the left opens the layout: the surface moves left by the
 * widest bottom view and shows it; dragging it to the right closes it. A tap on the surface of a
 * row in an AdapterView clicks that row (or, open with click-to-close, closes it).
 */
public class SwipeLayout extends FrameLayout {

	public enum ShowMode {
		LayDown, PullOut
	}

	public enum Status {
		/**
		 * The library's Status also has Middle, for a surface dragged partway.
		 */
		Open, Close
	}

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
	private ShowMode showMode = ShowMode.PullOut;
	private Status status = Status.Close;
	private boolean swipeEnabled = true;
	private boolean clickToClose;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean dragging;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener listener) {
		swipeListeners.add(listener);
	}

	public void setShowMode(ShowMode mode) {
		showMode = mode;
		requestLayout();
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	public void setClickToClose(boolean clickToClose) {
		this.clickToClose = clickToClose;
	}

	public Status getOpenStatus() {
		return status;
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	public void open() {
		setStatus(Status.Open, true);
	}

	public void close() {
		setStatus(Status.Close, true);
	}

	public void toggle() {
		setStatus(status == Status.Open ? Status.Close : Status.Open, true);
	}

	/**
	 * Sets the status without telling the listeners, for an adapter that binds a recycled row.
	 */
	public void restoreStatus(Status s) {
		setStatus(s, false);
	}

	private void setStatus(Status s, boolean notify) {
		if (status == s) {
			return;
		}
		status = s;
		requestLayout();
		if (notify) {
			for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
				if (s == Status.Open) {
					l.onOpen(this);
				} else {
					l.onClose(this);
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int count = getChildCount();
		int open = 0;
		for (int i = 0; i < count - 1; i++) {
			open = Math.max(open, getChildAt(i).getMeasuredWidth());
		}
		int offset = status == Status.Open ? open : 0;
		for (int i = 0; i < count - 1; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int x = showMode == ShowMode.PullOut ? width - offset : width - w;
			child.layout(x, 0, x + w, height);
		}
		if (count > 0) {
			getSurfaceView().layout(-offset, 0, width - offset, height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// An open row with click-to-close takes every tap on its surface.
			return status == Status.Open && clickToClose && ev.getX() < getSurfaceView().getRight();
		case MotionEvent.ACTION_MOVE:
			return startDragIfHorizontal(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			startDragIfHorizontal(ev);
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (dragging) {
				setStatus(dx < 0 ? Status.Open : Status.Close, true);
			} else if (status == Status.Open) {
				if (clickToClose) {
					close();
				}
			} else {
				clickAdapterViewItem();
			}
			dragging = false;
			return true;
		default:
			dragging = false;
			return true;
		}
	}

	private boolean startDragIfHorizontal(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
			dragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	private void clickAdapterViewItem() {
		ViewParent p = getParent();
		while (p != null && !(p instanceof AdapterView)) {
			p = p.getParent();
		}
		if (p == null) {
			performClick();
			return;
		}
		AdapterView<?> list = (AdapterView<?>) p;
		int position = list.getPositionForView(this);
		if (position != AdapterView.INVALID_POSITION) {
			list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
					list.getAdapter().getItemId(position));
		}
	}
}
