// Stand-in for the Baidu clusterutil ClusterManager (sample code shipped with the map SDK), written for this project from its callers.
// It does not group items: cluster() puts one marker per item on the BaiduMap (from getPosition() and getBitmapDescriptor()),
// hands it to the item with setMarker, and takes off the markers of items removed since the last cluster(). Items that already
// have a marker keep it. As the markers do not depend on the zoom, a change of map status has nothing to redo.
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener {

	public interface ChangeStartCallBack {
		void callBackStart(MapStatus mapStatus);
	}

	/** The items waiting to be shown (the library's clustering algorithm keeps them). */
	public static class Algorithm<T> {
		private final Set<T> items = new LinkedHashSet<T>();

		public Collection<T> getItems() {
			return new ArrayList<T>(items);
		}
	}

	private final BaiduMap map;
	private final Algorithm<T> algorithm = new Algorithm<T>();
	private final Map<T, Marker> shown = new LinkedHashMap<T, Marker>();

	public ClusterManager(Context context, BaiduMap map) {
		this.map = map;
	}

	public Algorithm<T> getmAlgorithm() {
		return algorithm;
	}

	public void addItem(T item) {
		algorithm.items.add(item);
	}

	public void addItems(Collection<T> items) {
		algorithm.items.addAll(items);
	}

	public void removeItem(T item) {
		algorithm.items.remove(item);
	}

	public void clearItems() {
		algorithm.items.clear();
	}

	/**
	 * Markers are added and removed at once, on the calling thread; the sample's ClusterManager
	 * clusters in a background task and renders later.
	 */
	public void cluster() {
		Set<T> items = algorithm.items;
		for (Iterator<Map.Entry<T, Marker>> it = shown.entrySet().iterator(); it.hasNext();) {
			Map.Entry<T, Marker> e = it.next();
			if (!items.contains(e.getKey())) {
				e.getValue().remove();
				it.remove();
			}
		}
		for (T item : items) {
			if (!shown.containsKey(item)) {
				Marker marker = (Marker) map.addOverlay(new MarkerOptions()
						.position(item.getPosition()).icon(item.getBitmapDescriptor()));
				shown.put(item, marker);
				item.setMarker(marker);
			}
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
	}

	@Override
	public void onMapStatusChange(MapStatus status) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
	}
}
