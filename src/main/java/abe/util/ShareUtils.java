/*
 * Stores and reads the app's small pieces of local state (login details, user profile fields, the
 * auth review status, order status and several flags) in a single private SharedPreferences file.
 * The typed helpers saveStringValue/getStringValue, saveIntValue/getIntValue,
 * saveLongValue/getLongValue and saveBoolValue/getBoolValue do the actual reads and writes, and
 * most named accessors just pass them one of the key constants. Each read reopens the file and
 * falls back to a fixed default when the key is missing. Each write is committed at once, so a
 * read made right after a save sees the new value.
 */
package abe.util;

import abe.vrice.DirectoryHelp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ShareUtils {
	/**
	 * Key names for the named accessors below. All keys share one preferences file, so two
	 * features using the same key string overwrite each other's value.
	 */
	public static final String USERINFO_KEY = "userInfo";
	public  final static String USER="username";
	public  final static String PASS="password"; 
	public  final static String userid="userid"; 
	public  final static String hasInvitationCode="hasInvitationCode"; 
	public  final static String Userphoto="Userphoto"; 
	public  final static String NIKENAME="nikename"; 
	public static final String CARNUMBER="CARNUMBER";// 车辆ID 
	public static final String GUIDE_STATION="GUIDE_STATION";// 导航 
	public static final String VERSION="VERSION";// 用车协议版本号
	/** 认证审核 */
	public static final String APPROVE = "approve";
	public static final String CHECKAUTHROLE=  "checkAuthRole";
	public static final String DIANHUOPINEXIT = "dianHuoPinExit";//点火拼是否存在
	/**
	 * TAG is also the preferences file name that every read and write opens. Renaming it makes all
	 * previously saved values unreachable.
	 */
	private static final String TAG = "ShareUtils";
	public static final String ORDER_STATUS = "orderStatus";// 订单状态
	public static void saveUserInfo(Context context,String userInfo){
		saveStringValue(context, USERINFO_KEY, userInfo);
	}
	
	public static  String getUserInfo(Context context ){
		return  getStringValue(context, USERINFO_KEY);
	}
	public static  void saveUserName(Context context ,String userName){
		saveStringValue(context, USER, userName);
	}
	
	public static  String getUserName(Context context ){
		return getStringValue(context, USER);
	}
	
	public static  void savePassword(Context context,String password){
		saveStringValue(context, PASS, password);
	}
	
	public static  String getPassword(Context context ){
		return  getStringValue(context, PASS);
	}
	
	public static  void saveUserId(Context context,String id){
		saveStringValue(context, userid ,id);
	}
	/**
	 * Saved as a boolean. haveInvitationCode returns false both when false was saved and when
	 * nothing was ever saved.
	 */
	public static  void saveInvitationCode(Context context,boolean is){
		saveBoolValue(context, hasInvitationCode ,is);
	}
	public static boolean haveInvitationCode(Context context){
		return  getBoolValue(context, hasInvitationCode );
	}
	public static  String getUserId(Context context ){
		return getStringValue(context, userid);
	}
	
	public static  void saveHttpUserPhoto(Context context ,String httpUserPhoto){
		saveStringValue(context, Userphoto, httpUserPhoto);
	}
	
	public static  String getHttpUserPhoto(Context context ){
		String userPhoto = getStringValue(context, Userphoto);
		if(!userPhoto.startsWith("http")){
			if(userPhoto.isEmpty()){
				userPhoto = DirectoryHelp.USER_PHOTO_CLICP_NAME;
			}
			userPhoto = "file://"+ userPhoto;
		}
		return userPhoto;
	}
	public static  void saveNikename(Context context ,String nickname){
		Log.e("tag", "saveNikename nickname="+nickname);
		saveStringValue(context, NIKENAME, nickname);
	}
	
	public static  String getNikename(Context context ){
		// The preferences are read twice, once for the log line and once for the return value.
		// Both reads use the same key, so they give the same text unless a write happens in
		// between.
		Log.e("tag", "getNikename="+getStringValue(context, NIKENAME));
		return getStringValue(context, NIKENAME);
	}

	public static void saveApprove(Context context, String approve){
		saveStringValue(context,APPROVE, approve);
	}
	
	public static String getApprove(Context context){
		return getStringValue(context,APPROVE);
	}
	//认证审核标识
	public static void saveCheckAuthRole(Context context,int value){
		saveIntValue(context,CHECKAUTHROLE,value);
	}
	//获取认证审核标识
	public static int getCheckAuthRole(Context context ){
		// Returns -9 when no status was ever saved. AuthParams.findByStatus maps -9 to null, and
		// checkComplted treats it as incomplete.
		return getIntValue(context, CHECKAUTHROLE);
	}
	
	//点火拼是否存在
	public static void saveDianhuoPinExit(Context context,boolean isExit){
		saveBoolValue(context,DIANHUOPINEXIT,isExit);
	}
	//获取 点火拼是否存在
	public static boolean isDianhuoPinExit(Context context ){
		return getBoolValue(context, DIANHUOPINEXIT );
	}
	
	/** 订单状态 */
	public static void saveOrderStatus(Context context, int value) {
		saveIntValue(context, ORDER_STATUS, value);
	}

	public static int getOrderStatus(Context context) {
		return getIntValue(context, ORDER_STATUS);
	}
	
	/** String类型 */
	public static void saveStringValue(Context context, String key,
			String value) {
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		// commit writes to disk synchronously and blocks the caller until the write finishes. Its
		// success result is ignored.
		editor.commit();
	}

	public static String getStringValue(Context context, String key) {
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		// A missing key gives "" rather than null, which is why getHttpUserPhoto can call
		// startsWith on the result without a null check.
		String value = share.getString(key, "");
		return value;
	}

	/** INT类型 */
	public static void saveIntValue(Context context, String key, int value) {
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getIntValue(Context context, String key) {
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		// -9 is the missing-key default for every int key, including the auth role and order
		// status.
		int value = share.getInt(key, -9);
		return value;
	}
	/** long类型 */
	public static void saveLongValue(Context context, String key, long value) {
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getLongValue(Context context, String key) {
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		// The missing-key default is 0, which cannot be told apart from a saved 0. Use hasKey when
		// that difference matters.
		long value = share.getLong(key, 0);
		return value;
	}
	/** 
	 * 	保存车辆ID
	 * @param context
	 * @param key
	 * @param carNumber
	 */
	public static void saveCarNumber(Context context, String key,String carNumber){
		// The caller supplies the key instead of this method using CARNUMBER, so getCarNumber must
		// be given the same key to read the value back.
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, carNumber);
		editor.commit();
	}

	public static String getCarNumber(Context context,String key) {
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		// The missing-key default here is "0", unlike getStringValue's "". The same holds for
		// getGuideStation and getVersion.
		String carNumber = share.getString(key, "0");
		return carNumber;
	}
	
	/** 
	 * 	保存导航
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveGuideStation(Context context, String key,String value){
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getGuideStation(Context context,String key) {
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		String value = share.getString(key, "0");
		return value;
	}
	
	
	/** 
	 * 	保存用车协议版本号
	 * @param context
	 * @param key
	 * @param version
	 */
	public static void saveVersion(Context context, String key,String version){
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, version);
		editor.commit();
	}

	public static String getVersion(Context context,String key) {
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		String version = share.getString(key, "0");
		return version;
	}
	
	/** BOOLEAN类型 */
	public static void saveBoolValue(Context context, String key, boolean value) {
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(key, value);
		editor.commit();//提交修改
	}
	public static boolean getBoolValue(Context context, String key) {
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		// The missing-key default is false, so a flag saved as false cannot be told apart from one
		// never saved.
		boolean boolValue = share.getBoolean(key,false);
		return boolValue;
	}
	
	public static boolean hasKey(Context context,String key) {
		SharedPreferences share = context.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		// Checks whether the key is present at all. This is the only way to distinguish a stored
		// default (0, "", false) from an absent key.
		return share.contains(key);
	}
	
	public static String getLoginToken(Context context){
		// The token is stored under a literal key that is not among the constants above. Saving
		// and reading must both use this pair of methods.
		return getStringValue(context, "user.token");
	}
	public static void saveLoginToken(Context context,String token){
		 saveStringValue(context, "user.token",token);
	}
}
