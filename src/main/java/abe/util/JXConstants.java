/*
 * Holds app-wide mutable state and switches as public statics: debug and logging flags, the last
 * known location and city, cached station lists, and ride distance and time. The getters read the
 * login token and user id through ShareUtils using the GlobalApp instance, and getImei asks the
 * telephony service for the device id.
 */
package abe.util;

import abe.imodel.Site;
import abe.imodel.SiteNumber;
import abe.qicow.GLog;
import abe.vrice.GlobalApp;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class JXConstants {

	public static final String KEY_START = "start";
	
	public static final String KEY_END = "end";
	/**
	 * 是否开启debug
	 */
	public static boolean debug = true;
	
	/**
	 * 是否开启日志
	 */
	public static boolean log = true; 
	 
	public static boolean sdlog = false;
		
	public static final boolean iscall = false;
			
	public static boolean crashlog = false;
	/**
	 * 版本更新添加的配置
	 */
	public static boolean upgradeversion = true;
		
	public static  double distanceKm=0;
	
	public static  int useTime=0;
	
	public static int isUpdatastation=0;
	
	

	/**
	 * 当前所在的位置
	 */
	public static LatLng LOCATION = null;
	
	public static boolean loading = false;
	
	public static boolean loadingStation = false;
	
	public static String CITY;
	
	public static String getToken() {
		return ShareUtils.getLoginToken(GlobalApp.getInstance());
	}
	

	public static String getUserId() {
		String userId = ShareUtils.getUserId(GlobalApp.getInstance());
		// An empty stored id is reported as "0". ShareUtils must not return null here, or equals
		// throws.
		if (userId.equals("")){
			userId = "0";
		}
		return userId;
	}
	
	public static String getImei(){
		// getDeviceId needs the READ_PHONE_STATE permission. The id is logged through GLog before
		// it is returned.
		TelephonyManager telephonyManager = (TelephonyManager) GlobalApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		GLog.d("getImei::" + imei);
		return imei;
		
	}
	
	public static void clearLogin( ) {
	}


	public static List<Site> site_list;
	
	public static List<SiteNumber> site_number;
	
	public static  String carNumber;
	
	
}
