package abe.imodel;

import com.google.gson.annotations.Expose;

/**
 * An operating area the user may book in (rbacGroup!toObtainOperatingSpace); its id matches
 * Site.getOperationAreaGroupID().
 */
public class ObtainOperatingSpace extends BaseBean {
	@Expose
	private String id;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
