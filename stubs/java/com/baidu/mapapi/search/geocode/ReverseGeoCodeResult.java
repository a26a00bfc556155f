// Stand-in for the Baidu search SDK's ReverseGeoCodeResult, written for this project from its callers: the address found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
	}

	private final String address;
	private final String businessCircle;
	private final AddressComponent addressDetail = new AddressComponent();

	ReverseGeoCodeResult(String address, String city, String businessCircle) {
		this.address = address;
		this.businessCircle = businessCircle;
		addressDetail.city = city;
	}

	public String getAddress() {
		return address;
	}

	public String getBusinessCircle() {
		return businessCircle;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
