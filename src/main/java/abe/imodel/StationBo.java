package abe.imodel;

import com.google.gson.annotations.Expose;

/**
 * A station of an active order (startStation / endStation of ActiveOrderBean).
 */
public class StationBo extends BaseBean {
	@Expose
	private String name;
	/**
	 * detailedAddre is the key as the server spells it; renaming the field would leave the address
	 * null.
	 */
	@Expose
	private String detailedAddre;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDetailedAddre() {
		return detailedAddre;
	}
	public void setDetailedAddre(String detailedAddre) {
		this.detailedAddre = detailedAddre;
	}
}
