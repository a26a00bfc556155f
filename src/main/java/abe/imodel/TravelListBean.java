/*
 * One row in the trip list: order identity, stations, amount and status. It also builds the
 * left-swipe actions for that row from orderStatus, using TravelEnityOperationStatus codes. Each
 * action is a TravelOverEvent that keeps a reference to this bean and a label.
 */
package abe.imodel;

import com.telvelio.vellator.travel.traveldatasource.TravelEnityOperationStatus;
import com.telvelio.vellator.travel.traveldatasource.TravelOverEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的行程界面中 Listview 中的 数据
 */
public class TravelListBean extends BaseBean{
	private String billSn;
	private List<TravelOverEvent> list;
	private String createDate;
	private String endStation;
	private Integer id;
	private Double money;
	private String orderId;
	private Integer orderStatus;
	private String startStation;
	public String getBillSn() {
		return billSn;
	}
	public void setBillSn(String billSn) {
		this.billSn = billSn;
	}
	
	public List<TravelOverEvent> getList() {
		return list;
	}
	public void setList(List<TravelOverEvent> list) {
		this.list = list;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getEndStation() {
		return endStation;
	}
	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Double getMoney() {
		return money;
	}
	public void setMoney(Double money) {
		this.money = money;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public Integer getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getStartStation() {
		return startStation;
	}
	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}
	
	
	/**
	 * Overwrites list with a new one-item list. WAITING_PAYS is tested on the argument, while
	 * ACTIVITY and OPEN_DOOR are tested on the orderStatus field. Any other case leaves list
	 * untouched.
	 */
	private void slideLeftItem(TravelEnityOperationStatus status) {
		if(status == TravelEnityOperationStatus.WAITING_PAYS){
			list=new ArrayList<TravelOverEvent>();
			// The event holds this bean, so the handler can reach the order's data.
			TravelOverEvent t=new TravelOverEvent(this,"支付");
			list.add(t);
		}else if(orderStatus==TravelEnityOperationStatus.ACTIVITY.getStatus() || orderStatus==TravelEnityOperationStatus.OPEN_DOOR.getStatus()){
			list=new ArrayList<TravelOverEvent>();
			TravelOverEvent t=new TravelOverEvent(this,"取消订单");
			list.add(t);
		}
		
	}
	
	
	
	/** 按订单状态生成左滑操作项 */
	public List<TravelOverEvent> getOverEventList(){
		// Maps orderStatus to a status: WAITING_PAYS gives a "支付" action, and ACTIVITY or
		// OPEN_DOOR gives a "取消订单" action. Every matching call rebuilds list, discarding any list
		// passed to setList.
		if(orderStatus==TravelEnityOperationStatus.WAITING_PAYS.getStatus())
			slideLeftItem(TravelEnityOperationStatus.WAITING_PAYS);
		else if (orderStatus==TravelEnityOperationStatus.ACTIVITY.getStatus())
			slideLeftItem(TravelEnityOperationStatus.ACTIVITY);
		else if( orderStatus==TravelEnityOperationStatus.OPEN_DOOR.getStatus())
			slideLeftItem(TravelEnityOperationStatus.OPEN_DOOR);
			// With no matching status, returns whatever list already holds, which may be null or a
			// value from setList or an earlier call.
			return list;
	}
}
