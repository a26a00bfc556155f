// Stand-in for com.shizhefei.mvc (the MVCHelper list library), written for this project from its callers: loads a data source off the main thread into an adapter.
package com.shizhefei.mvc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

/**
 * refresh() and loadMore() run the data source's method in the background and give the result
 * to the adapter on the main thread. Subclasses tie in a pull-to-refresh view: its pull calls
 * refresh(), and onLoadFinished() ends its refreshing state.
 */
public class MVCHelper<DATA> {

	private final Context context;
	private final View contentView;
	private IDataSource<DATA> dataSource;
	private IDataAdapter<DATA> adapter;
	private boolean needCheckNetwork = true;
	private AsyncTask<Void, Void, DATA> task;

	/**
	 * context and contentView (the list inside the refresh view) may be null when there is no
	 * refresh view.
	 */
	protected MVCHelper(Context context, View contentView) {
		this.context = context;
		this.contentView = contentView;
	}

	public void setDataSource(IDataSource<DATA> dataSource) {
		this.dataSource = dataSource;
	}

	public void setAdapter(IDataAdapter<DATA> adapter) {
		this.adapter = adapter;
	}

	/**
	 * With true, a list content view loads more when it is scrolled to its last item; false
	 * leaves the list as it is.
	 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		if (!autoLoadMore || !(contentView instanceof AbsListView)) {
			return;
		}
		((AbsListView) contentView).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * With true, refresh and loadMore fetch nothing while the device has no network.
	 */
	public void setNeedCheckNetwork(boolean needCheckNetwork) {
		this.needCheckNetwork = needCheckNetwork;
	}

	public void refresh() {
		load(true);
	}

	public void loadMore() {
		if (dataSource != null && dataSource.hasMore()) {
			load(false);
		}
	}

	/**
	 * Stops a load under way; its result is dropped.
	 */
	public void destory() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	/**
	 * Called on the main thread when a load ends or could not start.
	 */
	protected void onLoadFinished(boolean isRefresh) {
	}

	private void load(final boolean isRefresh) {
		if (task != null) {
			return;
		}
		if (dataSource == null || (needCheckNetwork && !hasNetwork())) {
			onLoadFinished(isRefresh);
			return;
		}
		final IDataSource<DATA> source = dataSource;
		task = new AsyncTask<Void, Void, DATA>() {
			private Exception error;

			@Override
			protected DATA doInBackground(Void... params) {
				try {
					return isRefresh ? source.refresh() : source.loadMore();
				} catch (Exception e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(DATA data) {
				task = null;
				if (error != null) {
					// A failed load is only logged, unlike the library, which also shows its fail
					// view.
					Log.w("MVCHelper", (isRefresh ? "refresh" : "loadMore") + " failed", error);
				} else if (adapter != null) {
					adapter.notifyDataChanged(data, isRefresh);
				}
				onLoadFinished(isRefresh);
			}
		};
		task.execute();
	}

	private boolean hasNetwork() {
		if (context == null) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
