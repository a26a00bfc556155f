// Stand-in for the Baidu clusterutil ClusterItem (sample code shipped with the map SDK, as this project had modified it), written from its callers:
// an item shown as a marker; the ClusterManager hands each item the marker it puts on the map.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {

	LatLng getPosition();

	BitmapDescriptor getBitmapDescriptor();

	void setMarker(Marker marker);

	Object attachObj();
}
