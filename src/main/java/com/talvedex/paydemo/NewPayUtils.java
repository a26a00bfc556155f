/*
 * Starts a WeChat SDK payment. doPay creates an empty PayReq and runs GetPrepayIdTask, which shows
 * a progress dialog and passes that request to the caller-supplied TaskInter on a background
 * thread. The task returns a status string: on "ok" the same request object is sent through
 * IWXAPI, so whatever TaskInter filled in is what goes out; any other non-null text is shown as a
 * toast. parseJSONObject is a helper for copying server fields into the request. setTaskInter must
 * be called before doPay, because doInBackground calls getTaskInter() without a null check.
 */
package com.talvedex.paydemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class NewPayUtils { 
	
	 private static final String TAG = "MicroMsg.SDKSample.PayActivity";

	 private PayReq req;
	 private Activity act;
 	 private IWXAPI msgApi;
 	 
 	 private TaskInter taskInter;
 	 
 	 public TaskInter getTaskInter() {
		return taskInter;
	}

	public void setTaskInter(TaskInter taskInter) {
		this.taskInter = taskInter;
	}
	 
     public NewPayUtils(Activity act ,double money ,String productName) {
    	 msgApi = WXAPIFactory.createWXAPI(act, null);
    	 this.act = act;
     }
     
     public NewPayUtils(Activity act) {
    	 msgApi = WXAPIFactory.createWXAPI(act, null);
    	 this.act = act;
     }
     
	 public void doPay() {
		 
		 
		 
		 req = new PayReq();
		 
		 
		 GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
		 getPrepayId.execute();
	 }
	 
	 
	 

	private class GetPrepayIdTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(act, act.getString(R.string.app_tip), act.getString(R.string.getting_prepayid));
			dialog.setCancelable(true);
		}

		/**
		 * A null result neither sends nor toasts, but the dialog is still dismissed.
		 */
		protected void onPostExecute(String result) {
			if (result != null) {
				if (result .equals("ok")) {
					sendPayReq();
				}else{
					Toast.makeText(act, result, Toast.LENGTH_SHORT).show();
				}
			}
			
			if ( dialog != null ) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(Void... params) {
			String res =  getTaskInter().execute(req);
			return res;
		}
    }
	 
	 
	 /**
	  * optString returns an empty string for a missing key, so absent fields become "" rather than
	  * null.
	  */
	 public static void parseJSONObject(PayReq req,JSONObject jo){
			req.appId			= jo.optString("appid");
			req.partnerId		= jo.optString("partnerid");
			req.prepayId		= jo.optString("prepayid");
			req.packageValue	= jo.optString("package");
			req.nonceStr		= jo.optString("noncestr");
			req.timeStamp		= jo.optString("timestamp");
			req.sign			= jo.optString("sign");
	}
     
	 private void sendPayReq() {
		 Log.e("tag","sendPayReq::");
		 msgApi.registerApp("YOUR_WECHAT_APP_ID");
		 msgApi.sendReq(req);
	}

}
