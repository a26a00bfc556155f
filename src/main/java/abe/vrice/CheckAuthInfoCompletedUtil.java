/*
 * Checks whether the user's identity documents have passed review and prompts the user to upload
 * missing ones. A single instance, obtained through getInstance, holds the context, the activity,
 * a one-shot Callback and the list of outstanding uploads. checkMustInfo first looks at the cached
 * status in ShareUtils. If the cached status is not "passed" and the network is up, it asks the
 * server through Coolie.get_userstatus2, and the reply comes back to the Handler as msg.what (a
 * status code) and msg.obj. The Handler caches the status and then fires the callback or builds an
 * AlertDialog. The dialog's confirm button opens the upload screen that calcuateIntent picked from
 * needAuthList. go and startGo step through that list one upload at a time.
 */
package abe.vrice;

import abe.http.AsyncCallBack;
import abe.http.Coolie;
import abe.http.HttpClient;
import abe.http.HttpMessage;
import abe.qicow.GLog;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telvelio.vellator.index.reside.BaiDuMapActivity;
import com.telvelio.vellator.index.reside.BaiDuMapFragment;
import com.telvelio.vellator.real.v2.JiaZhaoActivity;
import com.telvelio.vellator.real.v2.ShenFenActivity1;
import com.loopj.android.http.RequestParams;

import info.dorletra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查上身证，驾照认证是否完成
 */
public class CheckAuthInfoCompletedUtil {

	/** 判断是否在注册时才调用本方法 */
	public static boolean isRegisterGoing = false;
	/** isGoBack true表示从其他页面返回到地图页面 */
	public static boolean isGoBack = true;
	/**
	 * Overwritten by every getInstance call. Until the first such call it holds the application
	 * context set in the constructor.
	 */
	private Context context;
	/**
	 * Filled either from the Handler's msg.obj or by registerWaitAuth. calcuateIntent and go read
	 * it, and go removes items from it.
	 */
	private List<AuthParams> needAuthList;
	private static CheckAuthInfoCompletedUtil instance;
	/**
	 * Set by calcuateIntent. A null value means no upload screen is pending.
	 */
	private Intent intent;
	private Activity activity;
	/**
	 * One-shot listener: every place that invokes it then sets it to null, so each
	 * checkMustInfo(Callback) call gets at most one notification.
	 */
	private Callback callback;
	/**
	 * Kept so the Handler can dismiss the previous dialog before it creates a new one.
	 */
	private AlertDialog dialog;
	private BaiDuMapFragment baiDuMapFragment;
	BaiDuMapFragment.CallBackBaiduMapListener callBackBaiduMapListener;
	private BaiDuMapActivity baiduAct;

	/**
	 * 审核相关
	 * 
	 */
	public enum AuthParams {
		/**
		 * Codes 0 to 4 are review statuses that the Handler receives as msg.what. Codes 20 and 21
		 * are upload steps that carry the activity class to launch.
		 */
		DOCUMENT_NOT_COMMIT(0, "用户未认证，请提供认证资料"), 
		DOCUMENT_FAILED_TO_RECOMMIT(1,"用户资料认证失败，请重新提交"),
		DOCUMENT_NOT_FULLED(2, "用户认证资料不全，请补全认证资料"), 
		DOCUMENT_ON_GOING(3,"认证审核中,请确认认证通过后再试"), 
		DOCUMENT_SUCCESS(4, "资料审核通过"), 
		
		UPLOAD_JIAOZHAO(20, "上传驾照",
				1002, JiaZhaoActivity.class,
				-2), 
		
		UPLOAD_SHENGFEN(21, "上传身份证",
				1001, ShenFenActivity1.class,
				-2);
		
		private int status;
		private int code;
		private String text;
		private int resp;
		/**
		 * Only the five-argument constructor sets this field, so only the two upload steps have a
		 * target activity.
		 */
		private Class clazz;
		private List<AuthParams> list;

		public int getStatus() {
			return status;
		}

		public String getText() {
			return text;
		}

		/**
		 * Matches on status alone. DOCUMENT_SUCCESS (4) is not matched, nor is any unknown code
		 * such as the -9 missing default, so those return null. Example: 3 gives
		 * DOCUMENT_ON_GOING, and 4 gives null.
		 */
		public static AuthParams findByStatus(int status){
			return status == DOCUMENT_NOT_COMMIT.getStatus()?DOCUMENT_NOT_COMMIT
					:status == DOCUMENT_FAILED_TO_RECOMMIT.getStatus()?DOCUMENT_FAILED_TO_RECOMMIT
					:status == DOCUMENT_NOT_FULLED.getStatus()?DOCUMENT_NOT_FULLED
					:status == DOCUMENT_ON_GOING.getStatus()?DOCUMENT_ON_GOING
					:status == UPLOAD_JIAOZHAO.getStatus()?UPLOAD_JIAOZHAO
					:status == UPLOAD_SHENGFEN.getStatus()?UPLOAD_SHENGFEN
					:null;
		}
		
		
		AuthParams(int status, String text, int code, Class clazz, int resp) {
			this.text = text;
			this.code = code;
			this.clazz = clazz;
			this.status = status;
			this.resp = resp;
		}
		AuthParams(int status, String text, List<AuthParams> list) {
			this(status, text);
			this.list = list;
		}

		AuthParams(int status, String text) {
			this.text = text;
			this.status = status;
		}

	}

	/**
	 * When true, the next Handler reply only caches the status and shows no dialog. Every normal
	 * path through the Handler resets it to false.
	 */
	private boolean fetchOnly;
	
	/**
	 * 从服务器获取认证状态，不弹出认证对话框
	 * */
	public void getData(){
		// Works on the activity stored by an earlier checkMustInfo(Activity) call. It does not
		// change that activity.
		this.fetchOnly = true;
		checkMustInfo(activity);
	}
	
	/**
	 * The first step is to store msg.what as the cached auth role, except for 404. Status 404
	 * means the login session was lost and is passed to AnotherPlaceLogin together with msg.obj's
	 * text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				
			
			super.handleMessage(msg);
			final int what = msg.what;
			
			//保存认证审核状态（404为登录失效，不是审核状态）
			if (what != 404) {
				ShareUtils.saveCheckAuthRole(context, what);
			}
			// Status 4 means the review passed. The success callback runs, and no dialog is shown.
			if (what == AuthParams.DOCUMENT_SUCCESS.getStatus()) {
				
				
				if(callback != null){
					//执行回调方法
					callback.onRealSuccess2Transfer();
					callback = null;
				}
				
				fetchOnly = false;
				return;
			}else if (what == 404){
				AnotherPlaceLogin.sessionLostDialog(context, msg.obj.toString());
				fetchOnly = false;
				return;
			}

			// For every other status, msg.obj is expected to hold the list of outstanding uploads.
			needAuthList = (List<AuthParams>) msg.obj;
			Log.e("tag", "HANDLER_TYPE_FAIL yes::" + (needAuthList == null));
			if(needAuthList != null){
				Log.e("tag", "HANDLER_TYPE_FAIL no:: "+needAuthList.size());
			}
			//非远程获取且有待认证项时才弹出对话框
			if(fetchOnly || needAuthList == null || needAuthList.isEmpty()){
				// No dialog is shown when only fetching or when nothing is outstanding.
				fetchOnly = false;
				return;
			}
				Log.e("tag", "HANDLER_TYPE_FAIL 2");
				// Sets intent to the first outstanding upload screen, with the ID card taking
				// priority over the license. This must run before the confirm button can be
				// pressed.
				calcuateIntent();
				try {
					if(dialog!=null)
						dialog.dismiss();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// The back-key listener is attached, so the user can close the dialog only through
				// its buttons.
				dialog = new AlertDialog.Builder(context).create();
				dialog.setTitle(null);

				dialog.setOnKeyListener(keylistener);
				dialog.setButton2("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dialog.dismiss();
						if (intent != null) {
							context.startActivity(intent);
						}

						// For status 3 (review ongoing), isGoBack chooses the action. If it is
						// true, the current activity is finished. If it is false, only the dialog
						// closes, and isGoBack is reset to true for the next time.
						if (what == AuthParams.DOCUMENT_ON_GOING.getStatus()) {
							// 如果当前页面不为地图
							if (!isGoBack) {
								Log.e("当前页面", "当前页面");
								dialog.dismiss();
								isGoBack = true;
							} else {
								Log.e("返回返回", "地图页面");
								activity.finish();
							}
						}

					}
				});

				// The message is looked up from the status that was just saved, so it matches
				// msg.what. Statuses that findByStatus does not know leave the message empty.
				AuthParams aps = AuthParams.findByStatus(ShareUtils
						.getCheckAuthRole(context));
				if (aps != null) {
					dialog.setMessage(aps.getText());
				}
				// 未提交认证资料
				if (what == AuthParams.DOCUMENT_NOT_COMMIT.getStatus()) {
					dialog.setButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									dialog.dismiss();
								}
							});
					GLog.d("auth msg::"
							+ needAuthList.get(0).getText());
					dialog.show();

				}

				// 认证审核中
				if (what == AuthParams.DOCUMENT_ON_GOING.getStatus()) {
					// The ongoing-review status shows only the confirm button. Statuses 0, 1 and 2
					// also get a cancel button. Any other status code shows no dialog at all.
					dialog.show();
				}
				
				// 认证资料不全
				if (what == AuthParams.DOCUMENT_NOT_FULLED.getStatus()) {
					dialog.setButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									dialog.dismiss();
								}
							});			
					GLog.d("auth msg::"
							+ needAuthList.get(0).getText());
					dialog.show();

				}
				
				// 认证失败，重新提交
				if (what == AuthParams.DOCUMENT_FAILED_TO_RECOMMIT.getStatus()) {
					dialog.setButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									dialog.dismiss();
								}
							});
					GLog.d("auth msg::"
							+ needAuthList.get(0).getText());
					dialog.show();

				}
				
				// This runs for every status that reaches this point, including ones for which no
				// dialog was shown.
				if(callback != null){
					//执行回调方法
					callback.isAuthDlagShowing();
					callback = null;
				}
			
			fetchOnly = false;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("chi","",e);
			}

		};
	};

	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {// 捕获手机按键按下事件
			// Consumes back-key events that have a repeat count of 0, which stops the back key
			// from closing the dialog. All other keys are handled normally.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else
				return false; // 默认返回 false
		}
	};

	/**
	 * 回调接口
	 * 
	 * 
	 */
	public interface Callback {
		public void onRealSuccess2Transfer();
		public void isAuthDlagShowing();
	}

	/**
	 * 认证未完成时提示当前认证状态
	 * 
	 * @param context
	 * @return true 已提示认证状态 false 认证已完成或状态未知
	 */
	public static boolean showNotAuthUI(Context context) {
		boolean flag = false;
		// Example: a cached role of 3 shows "认证审核中…" in a toast and returns true. A cached -9 maps
		// to null, so no toast is shown and the method returns false.
		if (!checkComplted(context)) {

			AuthParams aps = AuthParams.findByStatus(ShareUtils.getCheckAuthRole(context));
			if(aps != null){
				Toast.makeText(context,aps.getText(), Toast.LENGTH_SHORT).show();
				flag = true;
			}

		}
		return flag;
	}

	/**
	 * 判断认证信息是否完整
	 * 
	 * @param context
	 * @return true 信息完整 false 认证信息不完整
	 */
	public static boolean isDocumentAuthSuccess(Context context) {

		return checkComplted(context);
	}
	
	/**
	 * Returns true only when the flag is already cached. Otherwise it starts an asynchronous
	 * request and returns false at once. A later call returns true once a reply with returnFlag
	 * 200 and data "true" has cached the flag. A reply with data "false" caches nothing.
	 */
	public boolean checkDianhuoPinExist(){
		boolean isExit = false;
		if(ShareUtils.isDianhuoPinExit(context)){
			isExit = true;
		}else{
			RequestParams params=new RequestParams();
			params.put("userId", ShareUtils.getUserId(context));
			String url = "https://service.example/userphone!checkPinExist.action";
			System.out.println("22:" + url);
			Log.e("chg", "url="+url);
			HttpClient.getClient().get(context,  url, params, new AsyncCallBack() {
				  @Override
				  public void onFinish(HttpMessage result) {
					  
					try {
						JSONObject jo = new JSONObject(result.getContent());
						Log.e("chg", "jo="+jo.toString());
						int returnFlag = jo.getInt("returnFlag");
						if(returnFlag == 200){
							boolean data = jo.optString("data").equals("true");
							if(data){
								ShareUtils.saveDianhuoPinExit(context,data);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					  
				  }
			  });
		}
		
		return isExit;
	}
	
	/**
	 * 检查认证资料：无网络时提示，认证未完成时从服务器获取当前状态
	 * 
	 * @param activity
	 */
	public void checkMustInfo(Activity activity) {
		// Stored for the Handler, which finishes this activity after the ongoing-review dialog,
		// and for getData and checkMustInfo(Callback).
		this.activity = activity;
		//判断当前网络
		if (!Utils.checkNetWork()) {
			// When offline, the cached status chooses the toast text. Either way the callback is
			// told that a prompt was shown.
			if(ShareUtils.getCheckAuthRole(context) ==AuthParams.DOCUMENT_ON_GOING.status ){
				Toast.makeText(context, AuthParams.DOCUMENT_ON_GOING.getText(), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "网络已断开，请连接后再试", Toast.LENGTH_SHORT).show();
			}
			if(callback != null){
				//已提示，执行回调方法
				callback.isAuthDlagShowing();
				callback = null;
			}
		}else{
			// Only a cached status other than 4 triggers the server request. The reply arrives
			// later in the Handler.
			if (!checkComplted(context)) {
				//调用接口从服务器获取当前状态
				Coolie.get_userstatus2(context, ShareUtils.getUserId(context),handler);
			} else if(callback != null){
				//认证已完成，执行回调方法
				callback.onRealSuccess2Transfer();
				callback = null;
			}

		}
	}
	
	
	public void toBaiduMap(){
		
		new Caller();
		
	}
	
	public class Caller {
		public BackBaiduMap backBaiduMap;
		public void setCallBack(BackBaiduMap backBaiduMap) {
			this.backBaiduMap = backBaiduMap;
		}
		/**
		 * setCallBack must be called first. Otherwise backBaiduMap is null when call runs.
		 */
		public void call() {
			backBaiduMap.goBack();
		}
	}
	
	public interface BackBaiduMap{
		public void goBack();
	}
	
	/**
	 * 判断是否有必要的资料信息
	 * 
	 * @param callback
	 * */
	public void checkMustInfo(Callback callback) {
		// Reuses the activity from an earlier checkMustInfo(Activity) call. If there was none,
		// activity is null, and the ongoing-review dialog would try to finish a null activity.
		this.callback = callback;
		checkMustInfo(this.activity);
	}


	/**
	 * 注册时设置待认证的资料列表
	 * */
	public void registerWaitAuth() {
		// Example: after this call, go(UPLOAD_SHENGFEN) returns the license intent, and then
		// go(UPLOAD_JIAOZHAO) returns null.
		needAuthList = new ArrayList<CheckAuthInfoCompletedUtil.AuthParams>();
		needAuthList.add(AuthParams.UPLOAD_SHENGFEN);
		needAuthList.add(AuthParams.UPLOAD_JIAOZHAO);
		isRegisterGoing = true;
	}

	public static CheckAuthInfoCompletedUtil getInstance(Context context) {
		// The context is replaced on every call, so dialogs and toasts use whichever context asked
		// last.
		if (instance == null) {
			instance = new CheckAuthInfoCompletedUtil();
		}
		instance.context = context; 
		return instance;
	}

	private CheckAuthInfoCompletedUtil  (){
		context = GlobalApp.getInstance().getApplicationContext();
	}
	/**
	 * 根据待认证列表生成跳转的Intent
	 * */
	private void calcuateIntent() {
		
		for (AuthParams aps : needAuthList) {
			Log.e("tag", "aps="+aps.getText()+",class="+aps.clazz);
		}
		// The ID card is checked before the license, so the list order does not matter. A list
		// holding neither upload step leaves intent null.
		if(needAuthList.contains(AuthParams.UPLOAD_SHENGFEN)){
			Log.e("tag", "a1");
			intent = new Intent(context,AuthParams.UPLOAD_SHENGFEN.clazz);
			intent.putExtra("extra", 
					AuthParams.UPLOAD_SHENGFEN.getText());
		}else if(needAuthList.contains(AuthParams.UPLOAD_JIAOZHAO)){
			Log.e("tag", "a2");
			intent = new Intent(context, AuthParams.UPLOAD_JIAOZHAO.clazz);
			intent.putExtra("extra", 
					AuthParams.UPLOAD_JIAOZHAO.getText());
		} else{
			intent = null;
		}
		Log.e("tag", "a3");
		
	}

	public Intent go(AuthParams current) {
		if (needAuthList != null) {
			if (current != null) {
				// Removing the step just finished lets calcuateIntent pick the next one. Passing
				// null recomputes the intent without removing anything.
				needAuthList.remove(current);// switch to next authparams
			}
			calcuateIntent();
			GLog.d("::isRegisterGoing::" + isRegisterGoing);
			return intent;
		} else {
			GLog.d("go::isRegisterGoing::" + intent + ">" + isRegisterGoing);
			return null;
		}
	}
	
	public void startGo(AuthParams current){
		Intent intent = go(current);
		if(intent != null){
			// This flag is required because context may be the application context rather than an
			// Activity, and Android refuses to start an activity from such a context without it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(intent);
		}
	}

	/**
	 * 判断认证信息是否完整
	 * 
	 * @param context
	 * @return true 信息完整 false 认证信息不完整
	 */
	public static boolean checkComplted(Context context) {
		// Relies only on the cached value. It becomes true once the Handler has saved status 4,
		// and it is false for the -9 missing default.
		return ShareUtils.getCheckAuthRole(context) == AuthParams.DOCUMENT_SUCCESS.status;
	}
	
	public static boolean isDianhuoPinExit(Context context) {
		return ShareUtils.isDianhuoPinExit(context);
	}

	
}
