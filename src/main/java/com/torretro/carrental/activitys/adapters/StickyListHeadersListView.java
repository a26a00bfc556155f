/*
 * A ListView that wraps any StickyListHeadersAdapter in HeaderAdapter; other adapters are passed
 * through unchanged. Each wrapped row is a vertical HeaderRow: the group header sits above the
 * item view and is shown only on a group's first item. A scroll listener installed by init calls
 * the load-more listener when scrolling stops on the last row. Calling setOnScrollListener from
 * outside replaces that listener and ends the load-more calls.
 */
package com.torretro.carrental.activitys.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 带分组头的列表：分组头（StickyListHeadersAdapter.getHeaderView）显示在每组第一项的上方，随列表滚动。
 * 每一行由分组头和列表项组成，所以行的位置就是适配器中的位置。滚动到底部停下时通知 OnLoadingMoreListener。
 */
public class StickyListHeadersListView extends ListView {

	/**
	 * Within this class currentlySticky is always passed as false.
	 */
	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	public interface OnLoadingMoreListener {
		void onLoadingMore();
	}

	private OnHeaderClickListener onHeaderClickListener;
	private OnLoadingMoreListener loadingMoreListener;

	public StickyListHeadersListView(Context context) {
		super(context);
		init();
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on every idle stop with the last row visible, so repeated stops at the
				// bottom call onLoadingMore again. For example, with 20 rows, a stop with row 19
				// visible triggers it. An empty list never triggers it.
				if (scrollState == SCROLL_STATE_IDLE && loadingMoreListener != null
						&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
					loadingMoreListener.onLoadingMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
		this.onHeaderClickListener = onHeaderClickListener;
	}

	public void setLoadingMoreListener(OnLoadingMoreListener loadingMoreListener) {
		this.loadingMoreListener = loadingMoreListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The type is checked only here, so the wrapping decision is made once per setAdapter
		// call.
		if (adapter instanceof StickyListHeadersAdapter) {
			super.setAdapter(new HeaderAdapter((StickyListHeadersAdapter) adapter));
		} else {
			super.setAdapter(adapter);
		}
	}

	/** 一行：分组头（不是每组第一项时隐藏）加列表项 */
	private static class HeaderRow extends LinearLayout {
		View header;
		View item;

		HeaderRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		/**
		 * Nothing changes when the same view comes back. Otherwise the old view is removed and the
		 * new one is added at index, which is 0 for the header or the slot just below it for the
		 * item.
		 */
		void setChild(View old, View now, int index) {
			if (old != now) {
				if (old != null) {
					removeView(old);
				}
				addView(now, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	private class HeaderAdapter implements ListAdapter {

		private final StickyListHeadersAdapter adapter;

		HeaderAdapter(StickyListHeadersAdapter adapter) {
			this.adapter = adapter;
		}

		/**
		 * A group starts at position 0 or wherever the header id differs from the previous
		 * position's id. For example, ids 7,7,9 mark positions 0 and 2 as group starts.
		 */
		private boolean isFirstOfGroup(int position) {
			return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only a HeaderRow is reused; any other convertView is ignored and a new row is built.
			HeaderRow row = convertView instanceof HeaderRow ? (HeaderRow) convertView : new HeaderRow(getContext());
			// The wrapped adapter receives the row's own previous item view as convertView, not
			// the row itself, so its own recycling still works.
			View item = adapter.getView(position, row.item, parent);
			row.setChild(row.item, item, row.header != null ? 1 : 0);
			row.item = item;
			if (isFirstOfGroup(position)) {
				// The header is placed at index 0, above an item that was added at 0 earlier in
				// this call.
				final View header = adapter.getHeaderView(position, row.header, row);
				row.setChild(row.header, header, 0);
				row.header = header;
				header.setVisibility(View.VISIBLE);
				// The click reports the group's first position and its header id.
				if (onHeaderClickListener != null) {
					header.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, header, position,
									adapter.getHeaderId(position), false);
						}
					});
				}
			} else if (row.header != null) {
				// A reused row keeps its header view but hides it with GONE, so it takes up no
				// space.
				row.header.setVisibility(View.GONE);
			}
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Forwarding observers lets notifyDataSetChanged on the wrapped adapter refresh this
			// list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
