/*
 * Holds one item with an id, icon id, description and two string flags that callers compare with
 * the static constants, plus a local checked state.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

public class ProtocolBean extends BaseBean{
    public static String ALSO_CAR = "1" ;
    public static String GET_CAR = "0" ;
    public static String MANDATORY_TRUE = "1" ;
    public static String MANDATORY_FALSE = "0" ;
    /**
     * The exposed fields start as empty strings, so a comparison such as
     * ALSO_CAR.equals(getIsalso()) is false until a setter or the parser stores a value.
     */
    @Expose
    private String iconid = "" ;
    @Expose
    private String id = "";
    @Expose
    private String isalso = "" ;
    @Expose
    private String ismandatory = "";
    @Expose
    private String itemdescribe = "" ;
    private boolean isChecked = false ;


    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public void setIconid(String iconid) {
        this.iconid = iconid;
    }
    public String getIconid() {
        return iconid;
    }

    public void setIsalso(String isalso) {
        this.isalso = isalso;
    }
    public String getIsalso() {
        return isalso;
    }

    public void setIsmandatory(String ismandatory) {
        this.ismandatory = ismandatory;
    }
    public String getIsmandatory() {
        return ismandatory;
    }

    public void setItemdescribe(String itemdescribe) {
        this.itemdescribe = itemdescribe;
    }
    public String getItemdescribe() {
        return itemdescribe;
    }


    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean getChecked() {
        return this.isChecked ;
    }
}
