/*
 * Routes a screen through an authorization step. goAuthNext remembers the final destination in a
 * static field and opens the authorization screen. goDirect later opens that remembered screen
 * with the login name and closes the calling activity.
 */
package com.telvelio.vellator.compat;

import android.app.Activity;
import android.content.Intent;

import com.telvelio.vellator.car_reserve.v2.BookConfirmActivity;
import com.telvelio.vellator.index.AuthNextAct;
import com.telvelio.vellator.index.reside.BaiDuMapActivity;
import com.telvelio.vellator.using.Comment.TakeCarAct2;
import com.telvelio.vellator.using.v3.TakeCarAct;

public class ClassSite {
	public static final Class MAP_CLS = BaiDuMapActivity.class;
	public static final Class USING_CAR_CLS = TakeCarAct.class;
	public static final Class USING_CAR_CLS2 = TakeCarAct2.class;
	public static final Class BOOK_CAR_CLS = BookConfirmActivity.class;
	
	
	/**
	 * This field is shared by every caller, and each goAuthNext overwrites it. It is null until
	 * the first call.
	 */
	public static Class AUTH_CLS_GOING;
	public static void goAuthNext(Activity act,Class goingToCls,int isUserTakeCar){
		Intent intent=new Intent(act,AuthNextAct.class);
		intent.putExtra("type", isUserTakeCar);
		AUTH_CLS_GOING=goingToCls;
		act.startActivity(intent);
	}
	
	/**
	 * This reads AUTH_CLS_GOING, so goAuthNext must have run first.
	 */
	public static void goDirect(Activity act,String mobile){
		Intent intent=new Intent(act,AUTH_CLS_GOING);
		intent.putExtra("loginname", mobile);
		act.startActivity(intent);
		act.finish();
	}
	
}
