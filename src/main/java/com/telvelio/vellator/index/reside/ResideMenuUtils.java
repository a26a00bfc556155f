/*
 * Maps a side-menu row index to a click action. Indexes 1 to 4 and 6 open the contract, travel,
 * credit, message and about screens, and 7 asks the host activity to show its logout dialog.
 * Indexes with no case, such as 0 and 5, get no listener.
 */
package com.telvelio.vellator.index.reside;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telvelio.vellator.deposit.ui.CreditOveDetailAct;
import com.telvelio.vellator.index.v2.AboutAct;
import com.telvelio.vellator.msg.MsgListAct;
import com.telvelio.vellator.paper_contract.MyContractActivity1;
import com.telvelio.vellator.travel.MyTravel;

public class ResideMenuUtils {

	/**点击item进入相应的页面
	 */
	public static void clickItem(reside.view.ResideMenuItem item, final int number,final BaiDuMapActivity context) {
		 
		// The number must match the row index MenuFragment passes; each case only installs a
		// listener, and nothing opens until the row is tapped.
		switch (number) {
		
		
		case 1:
			
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startPage(context,MyContractActivity1.class);
					
				}
			});
			break;

		
		case 2:

			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startPage(context,MyTravel.class);
				}
			});
			break;
		case 3:
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startPage(context,CreditOveDetailAct.class);

				}
			});
			break;

		case 4:
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startPage(context,MsgListAct.class);

				}
			});
			break;
			
		case 9:
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.logout();
				}
			});
			break;

		case 6:
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startPage(context, AboutAct.class);
				}
			});
			break;
			
			
		case 7:
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					context.showLogoutDialog();
				}
			});
			break;

		default:
			break;
		}
	}
	 
	
	/**
	 * Starts the given activity class with an explicit Intent, using the map activity as the
	 * context.
	 */
	private static void startPage(Context c, Class<?> clz) {
		Intent intent = new Intent(c, clz);
		c.startActivity(intent);
		 
	}

}
