// Stand-in for the Baidu search SDK's SearchResult, written for this project from its callers: the base of every search answer, with its error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, AMBIGUOUS_ROURE_ADDR
	}

	/**
	 * Nothing in these stubs ever sets another value, while the SDK reports failed searches here.
	 */
	public ERRORNO error = ERRORNO.NO_ERROR;
}
