/*
 * Map-marker model of one pile, or site, in a nearby listing, serialized through its BaseBean
 * parent. Its position comes from two sources: a "gps" text and a directly set LatLng. getLatLng
 * prefers the text and falls back to the LatLng only when the text is empty. The selected flag and
 * markIconUrl hold marker display state next to the site data.
 */
package abe.imodel;

import com.baidu.mapapi.model.LatLng;

import info.dorletra.utils.Validator;

import java.io.Serializable;
import java.util.List;

/**
 * 附近的桩中的桩的模型
 */
public class Site extends BaseBean implements Serializable {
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
	/**
	 * 桩位置  gps为空时使用
	 */
	LatLng ll;
	/** 地图上标点的图标的连接 */
	private String markIconUrl;
	/** 所属区域的信息 */
	private AreaGroup2 areaGroup;
	/** 区域列表  区域列表 */
	private List<AreaGroup2> areaGroup2;
	/** marker状态 是否被  选中 */
	private boolean selected = false;
	/** 详细地址 */
	private String detailedAddre;
	/** 是否是私桩    0-是否     1-私桩   */
	private int isPublic;
	/** 运营公司的名字 */
	private String operationAreaGroupName;
	/** 运营公司的ID */
	private String operationAreaGroupID;
	/**
	 * Nullable Integer with no accessor logic; null means no value was supplied.
	 */
	private Integer useAtp;
	/***返回站点的oat版本 */
	private Integer stationVersion;
	
	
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
		// The stored position is returned only while gps is empty; with any non-empty gps it is
		// ignored.
		this.ll = latLng;
	}
	
	/**
	 * 获取桩位置  从gps解析的信息, gps为空时返回设定的位置, 解析失败返回null
	 */
	public LatLng getLatLng() {
		// Starts as null so that a failed parse returns null.
		LatLng latLng = null;
		// A non-empty gps wins even if it is malformed: a bad string gives null, not the LatLng
		// set through setLatLng.
		if (Validator.isStrNotEmpty(this.gps)) {
			try {
				// The string is read as "longitude,latitude": for "116.40,39.90" index 0 gives
				// longitude 116.40 and index 1 gives latitude 39.90, giving LatLng(39.90, 116.40).
				// Parts after the second comma are ignored.
				String[] loactions = this.gps.split(",");
				// Text without a comma throws ArrayIndexOutOfBoundsException here, and non-numeric
				// text throws NumberFormatException; both are caught below.
				double latitude = Double.valueOf(loactions[1]);
				double longitude = Double.valueOf(loactions[0]);
				latLng = new LatLng(latitude, longitude);
			} catch (Exception e) {
				e.printStackTrace();
				// Logs the stack trace and returns null instead of rethrowing, so callers must
				// check for null.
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
	public int getIsPublic() {
		return isPublic;
	}
	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}
	public String getOperationAreaGroupName() {
		return operationAreaGroupName;
	}
	public void setOperationAreaGroupName(String operationAreaGroupName) {
		this.operationAreaGroupName = operationAreaGroupName;
	}
	public String getOperationAreaGroupID() {
		return operationAreaGroupID;
	}
	public void setOperationAreaGroupID(String operationAreaGroupId) {
		this.operationAreaGroupID = operationAreaGroupId;
	}
	public String getMarkIconUrl() {
		return markIconUrl;
	}
	
	/**
	 * 设置地图上的标志的网址
	 * @param markIconUrl 网址
	 */
	public void setMarkIconUrl(String markIconUrl) {
		this.markIconUrl = markIconUrl;
	}
	public Integer getStationVersion() {
		return stationVersion;
	}
	public void setStationVersion(Integer stationVersion) {
		this.stationVersion = stationVersion;
	}
	public Integer getUseAtp() {
		return useAtp;
	}
	public void setUseAtp(Integer useAtp) {
		this.useAtp = useAtp;
	}
	
}
