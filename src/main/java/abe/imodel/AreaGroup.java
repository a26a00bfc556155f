/*
 * Groups Site objects under an operation area group name and id, with a public flag, an icon URL
 * and a useAtp value. No field carries @Expose, so a Gson set to exclude unannotated fields skips
 * all of them.
 */
package abe.imodel;

import java.util.ArrayList;

public class AreaGroup extends BaseBean{
	private String operationAreaGroupName;
	private String operationAreaGroupID;
	private int isPublic;
	private ArrayList<Site> list = new ArrayList<Site>();
	private String imarkerUrl;
	private Integer useAtp;

	public Integer getUseAtp() {
		return useAtp;
	}

	public void setUseAtp(Integer useAtp) {
		this.useAtp = useAtp;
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

	public void setOperationAreaGroupID(String operationAreaGroupID) {
		this.operationAreaGroupID = operationAreaGroupID;
	}

	public ArrayList<Site> getList() {
		return list;
	}

	/**
	 * Appends with no check, so duplicates and nulls are kept; getList returns this same live
	 * list, and there is no setter to replace it.
	 */
	public void addSite(Site site) {
		this.list.add(site);
	}

	public String getImarkerUrl() {
		return imarkerUrl;
	}

	public void setImarkerUrl(String imarkerUrl) {
		this.imarkerUrl = imarkerUrl;
	}
	
}
