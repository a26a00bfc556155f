/*
 * Wraps a Gson-exposed list of ContractBean under the key data; the list stays null until set or
 * parsed.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ContractsJson extends BaseBean {

    public void setData(List<ContractBean> data) {
        this.data = data;
    }
    public List<ContractBean> getData() {
        return data;
    }
    @Expose
    List<ContractBean> data = null ;
}
