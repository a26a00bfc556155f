/*
 * Snapshot of a parking space: whether the space is taken, the state of its charging pile, and a
 * creation time held as text.
 */
package abe.imodel;

/**
 * 	车位信息
 */
public class StationForDrawInfo extends BaseBean {
	/**车位状态*/
	private boolean car;
	/**充电桩状态*/
	private boolean locus;
	/**创建时间*/
	private String times;
	public boolean isCar() {
		return car;
	}
	public void setCar(boolean car) {
		this.car = car;
	}
	public boolean isLocus() {
		return locus;
	}
	public void setLocus(boolean locus) {
		this.locus = locus;
	}
	public String getTimes() {
		return times;
	}
	public void setTimes(String times) {
		this.times = times;
	}
}
