/*
 * Gathers shared settings: server base addresses, an HTML agreement link, status codes for message
 * handlers, a date pattern, user-facing error texts and a few mutable global flags. getServerName
 * turns the chosen base address into a short environment label.
 */
package abe.util;

import android.content.Context;

public class Constant {

	
	
	public static final String GET_DATA_ERR="网络已断开，请连接后再试";
	
	/**
	 * Joins a fixed base and APIs.URL_USER_PROTOCOL inside an HTML anchor tag, so it shows as a
	 * link only where the text is parsed as HTML.
	 */
	public static final String USER_PROTOCOL = "<a href=\"https://www.carshare.example/"
			+ APIs.URL_USER_PROTOCOL + "\">同意服务协议</a>";
	public static boolean isDalog =true;
	/**
	 * Compares SERVER_ADDR against each labelled address in turn and returns the tag of the first
	 * match. SERVER_ADDR is set to a value different from every address compared, so the current
	 * result is an empty label.
	 */
	public static String getServerName(Context context) {
		if(SERVER_ADDR.equals(SERVER_PPD_ADDR)) return "(预生产)";
		if(SERVER_ADDR.equals(TEST_ADDR)) return "(TST)";
		if(SERVER_ADDR.equals(rebor_addr)) return "(old-test)";
		if(SERVER_ADDR.equals(DEV_ADDR)) return "(Dev)";
		if(SERVER_ADDR.equals(rebor_addr2)) return "(ty)";
		return "";
	}
	/*服务器地址定义*/

	public static final String SERVER_PRD_NEW = "https://prd.carshare.example/";
	public static final String  SELF_ADDR = "http://192.168.2.111/CarRental/";
	public static final String rebor_addr = "https://oldtest.carshare.example/";
	public static final String rebor_addr2 = "http://192.168.1.132:8080/";
	public static final String rebor_addr3 = "http://192.168.1.110:8090/UJ_CarRental/";
	public static final String DEV_ADDR = "https://dev.carshare.example/";
	public static final String TEST_ADDR = "https://test.carshare.example/";
	public static final String SERVER_PPD_ADDR = "https://ppd.carshare.example/";

	public static final String SERVER_ADDR = "https://www.carshare.example/";
	
		
	/**
	 * SERVER_ADDR and CURRENT_ADDR are compile-time constants, so code that reads either one has
	 * the value inlined and must be rebuilt when it changes.
	 */
	public static final String CURRENT_ADDR = SERVER_ADDR;
		
	public static String backpageType=null;
	
	/*处理接口返回信息的handler和状态码*/
	public static  final int  HANDLER_OK=1;
	/**
	 * Every status code in this block and the ones below is distinct, so one handler can switch on
	 * all of them without collisions.
	 */
	public static  final int  HANDLER_FAIL=2;
	public static  final int  HANDLER_TYPE_OK=4;
	public static  final int  HANDLER_TYPE_FAIL=3;
	public static  final int  HANDLER_TYPE_RECOMMIT=5;
	public static  final int  HANDLER_TYPE_RECOMMIT_FAIL=404;
	public static  final int STATIONNUM_OK=101;
	public static  final int GETSTATISONNUM_FAIL=400;
	public static  final int REQ_SUCC=200;
	public static  final int HANDLER_LOAD_SPACE_OK=6;
	
	
	public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	/*更新站点相关  sqldata*/
	public static  final int SQLDATA_OK=500;
	public static  final int UPDATA_OK=600;
	public static  final int UPDATA_STATION=700;
	
	/*获取授权信息时候弹框提示用户*/
	public static final String GET_AUTH_INFO_DATA_FAILED = "资料不全，请补充资料";
	public static final String GET_DATA_FAILED = "获取数据失败，请稍候重试";
	/*------------------其他常量-------------------------*/
	public static final boolean isOnCarriAir = true;
		public static boolean Loginout=false;
}
