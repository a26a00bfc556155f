/*
 * Static entry points for session state: crash recovery picks a path by whether a user id is
 * stored, and local logout wipes caches, login constants and saved preferences, then opens the
 * login screen and finishes the activities tracked by GlobalApp.
 */
package abe.vrice;

import abe.http.Coolie;
import abe.qicow.CacheHelp;
import abe.util.JXConstants;
import abe.util.ShareUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telvelio.vellator.index.LoginAct1;
import com.telvelio.vellator.index.reside.BaiDuMapActivity;

/**
 * 公共方法接口，只调这里
 * */
public class EnterMgr {
	/**
	 * 全局初始化，进入应用调用
	 * */
	public static void initGlobal(Context context) {
	}

	/**
	 * 系统crash后，重置全局状态。分2种情况，已登录，未登录
	 * */
	public static void initGlobalOnCrash(Context context) {
		// A stored non-empty user id counts as logged in; logout saves an empty one, which sends
		// later calls down the else branch.
		if (ShareUtils.getUserId(context).length() != 0) {
			initUserGloabl(context);
		} else {
			initGlobal(context);
		}
	}

	/**
	 * 登录后调用
	 * */
	public static void initUserGloabl(Context context) {
		DirectoryHelp.initCachePath(context); /* 磁盘缓存路径 */
		
	}

	public static void logout(Activity context, Handler handler) {
		Coolie.logout(context, handler);
	}

	public static void hidenKeyboardOnSubmit(Context context) {
		
	}

	/**
	 * Null, whitespace-only and the exact text null count as empty; NULL does not, since equals is
	 * case-sensitive.
	 */
	public static boolean emptyText(String e) {
		if (e == null || e.equals("null") || e.trim().length() == 0)
			return true;
		else
			return false;
	}

	/**
	 * 登出，丢弃所有持久化数据
	 * */
	public static void logout(Context context) {
		// Any exception is printed and the remaining steps are skipped, so a failure while
		// clearing caches leaves the saved preferences as they were.
		try {
			{
				CacheHelp.clearDirCacheLogout();
				DirectoryHelp.clear();
			}
			
			{
				JXConstants.clearLogin();
			}
			{
				ShareUtils.savePassword(context, "");
				ShareUtils.saveUserId(context, "");
				ShareUtils.saveHttpUserPhoto(context, "");
				ShareUtils.saveCheckAuthRole(context, -8);
				ShareUtils.saveLoginToken(context, "");
				ShareUtils.saveDianhuoPinExit(context, false);
				ShareUtils.saveInvitationCode(context, false);

			}
			Intent i = new Intent(context.getApplicationContext(), LoginAct1.class);
			// A non-Activity context can only start an activity with FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			GlobalApp.getInstance().quit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开百度地图页面
	 * */
	public static void fixStationStartMain(Context context) {
		try {
			    Intent i=new Intent(context, BaiDuMapActivity.class);
				i.putExtra("isupdata", 1);
				// If the map screen is already in the task, the screens above it are finished and
				// it receives the intent instead of being recreated.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP );    
				context.startActivity(i);
			
		} catch (Exception e) {
			e.printStackTrace();
			Intent i=new Intent(context, BaiDuMapActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);    //关键的一句，将新的activity置为栈顶
			context.startActivity(i);
		}
	}
}
