/*
 * Wrapper for a trip-list JSON response; the trips sit in its data list, which stays null until
 * set.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 存储我的行程  JSON数据
 */
public class TravelJson  extends BaseBean{
	@Expose
	List<TravelListBean> data = null;

	public void setData(List<TravelListBean> data) {
		this.data = data;
	}
	public List<TravelListBean> getData() {
		return data;
	}

}
