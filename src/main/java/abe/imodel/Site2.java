/*
 * Smaller site model with id, name, address, position, area data and a selection flag. It resolves
 * its position the same way: getLatLng parses the "gps" text when it is non-empty and otherwise
 * returns the LatLng stored through setLatLng.
 */
package abe.imodel;

import com.baidu.mapapi.model.LatLng;

import info.dorletra.utils.Validator;

import java.io.Serializable;
import java.util.List;

/**
 * 附近的桩中的桩的模型
 */
public class Site2  extends BaseBean implements Serializable{

	/**
	 * Fixed so that serialized copies stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/** json  访问数据的   父节点 */
	public static final String KEY_DATA = "data";
	/** 桩ID */
	private int id;
	/** 桩名字 */
	private String name;
	/** gps地址 */
	private String gps;
	/** 详细地址 */
	private String detailedAddre;
	/**
	 * 桩位置  gps为空时使用
	 */
	LatLng ll;
	/** 所属区域的信息 */
	private AreaGroup2 areaGroup;
	/** 区域列表  区域列表 */
	private List<AreaGroup2> areaGroup2;
	/**
	 * Marker selection state, false until setSelected is called.
	 */
	private boolean selected = false;
	public List<AreaGroup2> getAreaGroup2() {
		return areaGroup2;
	}
	public void setAreaGroup2(List<AreaGroup2> areaGroup2) {
		this.areaGroup2 = areaGroup2;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public void setGps(String gps) {
		this.gps = gps;
	}
	public String getGps() {
		return gps;
	}
	/**
	 * 设定站点位置
	 * @param latLng 站点位置
	 */
	public void setLatLng(LatLng latLng) {
		// Used only while gps is empty.
		this.ll = latLng;
	}
	
	/**
	 * 获取桩位置  从gps解析的信息, gps为空时返回设定的位置, 解析失败返回null
	 */
	public LatLng getLatLng() {
		LatLng latLng = null;
		// A non-empty but malformed gps gives null rather than falling back to ll.
		if (Validator.isStrNotEmpty(this.gps)) {
			try {
				// Index 0 is longitude and index 1 is latitude: "120.1,30.2" becomes LatLng(30.2,
				// 120.1). A missing comma or non-numeric part is caught below and gives null.
				String[] loactions = this.gps.split(",");
				double latitude = Double.valueOf(loactions[1]);
				double longitude = Double.valueOf(loactions[0]);
				latLng = new LatLng(latitude, longitude);
			} catch (Exception e) {
				e.printStackTrace();
				latLng = null;
			}
		} else {
			latLng = this.ll;
		}
		return latLng;
	}
	public AreaGroup2 getAreaGroup() {
		return areaGroup;
	}
	public void setAreaGroup(AreaGroup2 areaGroup) {
		this.areaGroup = areaGroup;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getDetailedAddre() {
		return detailedAddre;
	}
	public void setDetailedAddre(String detailedAddre) {
		this.detailedAddre = detailedAddre;
	}

}
