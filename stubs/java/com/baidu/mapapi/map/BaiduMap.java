// Stand-in for the Baidu map SDK's BaiduMap, written for this project from its callers: a model of the map that draws nothing.
// It keeps the overlays added, the map status (centre, zoom), the InfoWindow shown (its view is put into the MapView) and the listeners set.
// Test hooks: getOverlays(), getMarkers(), getInfoWindow(), performMarkerClick(Marker), performMapClick(LatLng).
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	// The SDK's own start view: Beijing at zoom 12.
	private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12);
	private float maxZoom = 21, minZoom = 4;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapStatusChangeListener statusListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoom = max;
		minZoom = min;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mapClickListener = l;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusListener = l;
	}

	/** Nothing has to load here, so the callback comes on the next turn of the main loop. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback c) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				c.onMapLoaded();
			}
		});
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.createOverlay();
		o.map = this;
		overlays.add(o);
		return o;
	}

	void removeOverlay(Overlay o) {
		overlays.remove(o);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate u) {
		apply(u);
	}

	/** No animation: the new status is taken at once. */
	public void animateMapStatus(MapStatusUpdate u) {
		apply(u);
	}

	private void apply(MapStatusUpdate u) {
		LatLng target = status.target;
		float zoom = status.zoom;
		if (u.status != null) {
			if (u.status.target != null) {
				target = u.status.target;
			}
			if (!Float.isNaN(u.status.zoom)) {
				zoom = u.status.zoom;
			}
		} else {
			// The SDK fits the box to the view's size; this ignores the view size, so the zoom can
			// differ.
			LatLngBounds b = u.bounds;
			target = b.getCenter();
			double span = Math.max(b.northeast.latitude - b.southwest.latitude,
					b.northeast.longitude - b.southwest.longitude);
			// At zoom z one 256px tile spans 360/2^z degrees; fit the span into about one tile.
			if (span > 0) {
				zoom = (float) (Math.log(360 / span) / Math.log(2));
			}
		}
		MapStatus next = new MapStatus(target, Math.max(minZoom, Math.min(maxZoom, zoom)));
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
		}
		status = next;
		if (statusListener != null) {
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	public void showInfoWindow(InfoWindow w) {
		hideInfoWindow();
		infoWindow = w;
		// The view is centred in the MapView and the position and y offset are ignored, unlike the
		// SDK, which places it over the point.
		view.addView(w.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.getView());
			infoWindow = null;
		}
	}

	/** Test hook: the InfoWindow shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** Test hook: every overlay on the map, in the order added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** Test hook: the markers on the map, in the order added. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : overlays) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	/** Test hook: a tap on a marker, given to the marker click listener; returns its answer. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** Test hook: a tap on the map away from any marker. */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}
}
