/*
 * Carries the same area group name, id, public flag and useAtp value as AreaGroup, but no Site
 * list; instead it holds an icon URL and a station version number. No field has @Expose, and each
 * accessor only reads or writes its field.
 */
package abe.imodel;

public class AreaGroup2 extends BaseBean {
	private String operationAreaGroupName;
	private String operationAreaGroupID;
	private int isPublic;

	private String markIconUrl;
	/**
	 * Boxed Integer, so stationVersion and useAtp read as null when never set, while the primitive
	 * isPublic defaults to 0.
	 */
	private Integer stationVersion;
	private Integer useAtp;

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

	public void setOperationAreaGroupID(String operationAreaGroupID) {
		this.operationAreaGroupID = operationAreaGroupID;
	}

	public String getMarkIconUrl() {
		return markIconUrl;
	}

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
