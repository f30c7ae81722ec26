/* Stand-in for the Baidu SDK: the address found for a point, or an error when there is none. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private final AddressDetail mAddressDetail;

	/** A found city, or with a null city the error result. */
	ReverseGeoCodeResult(String city) {
		if (city != null) {
			error = ERRORNO.NO_ERROR;
			mAddressDetail = new AddressDetail();
			mAddressDetail.city = city;
		} else {
			error = ERRORNO.RESULT_NOT_FOUND;
			mAddressDetail = null;
		}
	}

	/** The address, or null in an error result. */
	public AddressDetail getAddressDetail() {
		return mAddressDetail;
	}

	public static class AddressDetail {
		public String city;
	}
}
