/*
 * Wraps a Gson-exposed list of OrderBean under the key data; the list stays null until set or
 * parsed.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

import java.util.List;

public class OrdersJson extends BaseBean {

    public void setData(List<OrderBean> data) {
        this.data = data;
    }
    public List<OrderBean> getData() {
        return data;
    }
    @Expose
    List<OrderBean> data = null ;
}
