/*
 * Opens two screens with fixed sample data so they can be checked by hand: an order-detail screen
 * given a literal order number, and an in-use screen given a filled ActiveOrderBean. isCallEnable
 * always returns false.
 */
package abe.qicow;

import abe.imodel.ActiveOrderBean;
import abe.imodel.CarInfoBean;
import abe.imodel.StationBo;

import android.content.Context;
import android.content.Intent;

import com.telvelio.vellator.compat.ClassSite;
import com.telvelio.vellator.pay.TaskOrderDetailsAct;

public class CallTest {

	public static boolean isCallEnable(){
		return false;
	}
	public static void testPoint(Context context){
		// No new-task flag is added to the intent, so context should be an Activity.
		Intent intent=new Intent(context,TaskOrderDetailsAct.class);
        intent.putExtra("data", "201511180027");
       
        context.startActivity(intent);
        
	}
	public static void testUsing(Context context){
		ActiveOrderBean orderBo=new ActiveOrderBean();
		Intent intent=new Intent();
    	intent.setClass(context, ClassSite.USING_CAR_CLS);
    	// The car and end station are separate beans, built first and then attached to the order
    	// before it is put in the intent.
    	orderBo.setOrderid("201601220001");

		orderBo.setBlueTooths("6cc416");
		orderBo.setExpectedEarliestGetcarTimesBo("99 99");
		orderBo.setExpectedLatestGetcarTimesBo("88 88");
		 CarInfoBean cib=new CarInfoBean();
		 cib.setPlate_number("wan gan fu");
		 
		orderBo.setCarBo(cib);
		StationBo sb=new StationBo();
		sb.setDetailedAddre("address...");
		sb.setName("e104");
		orderBo.setEndStation(sb);
		orderBo.setOrderstatus(200);
		intent.putExtra("order",orderBo);
    	context.startActivity(intent);
	}
}
