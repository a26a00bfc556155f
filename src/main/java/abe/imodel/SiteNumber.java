/*
 * JSON model for pile and car counts. A SiteNumber can hold a list of further SiteNumber entries,
 * so one type serves as both the outer response and each item. Counts are kept as strings, as
 * received.
 */
package abe.imodel;

import java.io.Serializable;
import java.util.List;

/** 
 * JSON 解析的模型
 */
public class SiteNumber extends BaseBean implements Serializable{
    /** 多个桩信息  */
    private List<SiteNumber> siteNumber;
    /** 桩个数  */
    private String locusNumb;
    /** 车 个数 */
    private String carNumb;
    /**
     * Returns the nested entries and may be null when the JSON has none.
     */
    public List<SiteNumber> getSiteNumber() {
        return siteNumber;
    }
    public void setSiteNumber(List<SiteNumber> siteNumber) {
        this.siteNumber = siteNumber;
    }
    public String getLocusNumb() {
        return locusNumb;
    }
    public void setLocusNumb(String locusNumb) {
        this.locusNumb = locusNumb;
    }
    public String getCarNumb() {
        return carNumb;
    }
    public void setCarNumb(String carNumb) {
        this.carNumb = carNumb;
    }
    
}
