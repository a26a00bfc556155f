// Stand-in for the Baidu map SDK's MapView, written for this project from its callers: a plain FrameLayout holding a BaiduMap model; it draws no tiles.
// It has four children (map surface, logo, zoom controls, scale) because the code removes children 1 and 2 by index, then hides the zoom controls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final View zoomControls;
	private final View scaleControl;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		View surface = new View(context);
		surface.setBackgroundColor(0xFFF5F3EF);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView logo = new TextView(context);
		logo.setText("百度地图");
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT));
		zoomControls = new View(context);
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
		scaleControl = new View(context);
		addView(scaleControl, new LayoutParams(0, 0));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	public void showScaleControl(boolean show) {
		scaleControl.setVisibility(show ? VISIBLE : GONE);
	}

	// No render thread or tile loader runs behind this view, so the lifecycle calls have nothing to do.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
