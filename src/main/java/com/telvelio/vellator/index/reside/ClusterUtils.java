/*
 * Wraps a Baidu ClusterManager of OvlayItem markers: registerMap creates the manager and hooks it
 * to map status changes, and the other methods add, remove, clear, list or re-cluster items
 * through it.
 */
package com.telvelio.vellator.index.reside;

import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.telvelio.vellator.index.v2.OvlayItem;

import java.util.Collection;
import java.util.List;

public class ClusterUtils {

	ClusterManager<OvlayItem> mClusterManager;
	List<OvlayItem> items;
	
	
 
	public void addItems(List<OvlayItem> items) {
		mClusterManager.addItems(items);
	}
	
	
	/**
	 * 注册地图状态监听，地图改变的时候执行更新聚合logo
	 */
	 public void registerMap(BaiDuMapFragment b,BaiduMap m) {
		 
		 // This has to run first, since every other method dereferences mClusterManager and fails
		 // while it is null.
		 mClusterManager = new ClusterManager<OvlayItem>(b.getActivity(), m);
		 m.setOnMapStatusChangeListener(mClusterManager); 
	}

	 /**
	  * 添加一个站点标记
	  */
	 
	 public void addItem(OvlayItem o) {
		 mClusterManager.addItem(o); 
	 }
	 
	 public void clear() {
		 mClusterManager.clearItems();
	 }
	 
	 public void removeOvlayItem(OvlayItem item) {
		 mClusterManager.removeItem(item);
		
	 }
	 
	 public Collection<OvlayItem> getData() {
	 return mClusterManager.getmAlgorithm().getItems();
	 }
	 
	 public void cluster() {
		 mClusterManager.cluster();
	 }
		 
}
