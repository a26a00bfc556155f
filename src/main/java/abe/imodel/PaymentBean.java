package abe.imodel;

import com.google.gson.annotations.Expose;

/**
 * The contract (signing) an order is paid under (signingBo of OrderBean).
 */
public class PaymentBean extends BaseBean {
	/**
	 * The field name is the JSON key, so renaming it leaves the value null after parsing.
	 */
	@Expose
	private String signingname;

	public String getSigningname() {
		return signingname;
	}
	public void setSigningname(String signingname) {
		this.signingname = signingname;
	}
}
