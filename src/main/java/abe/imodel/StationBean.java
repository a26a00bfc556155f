package abe.imodel;

import com.google.gson.annotations.Expose;

/**
 * A station of an order in the order list (startStation / endStation of OrderBean).
 */
public class StationBean extends BaseBean {
	/**
	 * The field name is the JSON key, so renaming it leaves name null after parsing.
	 */
	@Expose
	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
