/*
 * Shows the current user's verification status. onCreate sets the title bar, wires the back button
 * and one row to this listener, then calls getStatus. getStatus passes the user id and a Handler
 * to Coolie.get_status, and that Handler turns each reply into a label and colour on a single
 * TextView. Tapping the row opens ShenFenActivity1.
 */
package com.torretro.carrental;

import abe.http.Coolie;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.telvelio.vellator.real.v2.ShenFenActivity1;

public class RenZhengActivity1 extends BaseActivity implements
		View.OnClickListener {
	
	public int idStatus;
	/**
	 * Raw status string from the most recent code-1 reply, stored before it is turned into a
	 * label.
	 */
	String lastStatus;
	private TextView idCheckStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ren_zheng);
		((TextView) findViewById(R.id.tv_title_bar)).setText("多重认证");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		idCheckStatus = (TextView) findViewById(R.id.sfrz);
		findViewById(R.id.yunyingshang).setOnClickListener(this);
		// The status is fetched again each time the activity is created; it is not refreshed on
		// resume.
		getStatus();
	}

	
	private void getStatus() {
		String userid=ShareUtils.getUserId(context);
		// The Handler is built here, on the thread that runs onCreate, so handleMessage runs on
		// that thread and may touch the views directly.
		Coolie.get_status(context,userid,new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					 
					String data = (String) msg.obj;
					lastStatus=data;
					
					// Status strings map to labels and colours: "0" success in green, "1" failure
					// in red, "2" not verified in white, "3" in progress in green. Any other
					// string shows an unknown-error label in white.
					if(data.equals("0")){
						idCheckStatus.setText("认证成功");
						idCheckStatus.setTextColor(getResources().getColor(R.color.green)); 
					}else if(data.equals("1")){
						idCheckStatus.setText("认证失败");
						idCheckStatus.setTextColor(getResources().getColor(R.color.red)); 
					}else if(data.equals("2")){
						idCheckStatus.setText("未认证");
						idCheckStatus.setTextColor(getResources().getColor(R.color.white)); 
					}else if(data.equals("3")){
						idCheckStatus.setText("认证中");
						idCheckStatus.setTextColor(getResources().getColor(R.color.green)); 
					}else{
						idCheckStatus.setText("未知错误");
						idCheckStatus.setTextColor(getResources().getColor(R.color.white)); 
					}
					
					break;
				case 2:
					Toast.makeText(context,msg.obj.toString(),Toast.LENGTH_LONG).show();
					break;
				case 404:
					// Code 404 carries a message that is shown in the session-lost dialog.
					AnotherPlaceLogin.sessionLostDialog(RenZhengActivity1.this,msg.obj.toString());
					break;
				}
			};
		});
	
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.linear_back_title_bar) {
			cancelClick(v);
		}else if(id == R.id.yunyingshang){
			 go(ShenFenActivity1.class);
		}


	}

	private void cancelClick(View v) {
		finish();
	}

	
}
