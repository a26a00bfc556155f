/*
 * Base map item holding a fixed position, its marker, an icon resource with its bitmap descriptor,
 * and a car number. setIconRefresh and setCarNumber store their value and then call loadIcon, an
 * empty hook that subclasses override to redraw the marker. setIconRes instead builds the
 * descriptor straight from the resource.
 */
package com.telvelio.vellator.index.v2;

import abe.qicow.GLog;

import android.util.Log;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

public class CluserItem {
	protected Marker marker;
    private final LatLng mPosition;
    protected int iconRes;
    protected BitmapDescriptor icon;
    protected String carNumber;
    protected Integer useAtp;
    public CluserItem(LatLng latLng) {
        mPosition = latLng;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIconRefresh(int iconRes) {
        GLog.i("::setIconRefresh");
        this.iconRes = iconRes;
        loadIcon();
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
        loadIcon();
    }
    public void setUseAtp(Integer useAtp) {
        this.useAtp = useAtp;
        Log.e("useAtp", ""+useAtp);
    }
    public void loadIcon() {
    }
    public void loadIconNum() {
        
    }

	/**
	 * Unlike setIconRefresh, this also fills icon, so code that recycles icon before replacing it
	 * depends on this having run first.
	 */
	public void setIconRes(int iconRes) {
		GLog.i("::setIconRes");
		this.iconRes = iconRes;
		icon = BitmapDescriptorFactory.fromResource(iconRes);
	}

    public BitmapDescriptor getBitmapDescriptor() {
        return icon;
    }

}
