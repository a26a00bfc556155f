package com.telvelio.vellator.paper_contract;

import abe.http.Coolie;
import abe.imodel.ProductInfo;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;
import abe.vrice.GlobalApp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;

public class ConfirmContractActivity extends BaseActivity {
	public static int FLAG_CONTRACT = 0;
	public static int FLAG_MYCONTRACT = FLAG_CONTRACT+1;
	private int enterFlag = FLAG_CONTRACT;
	private ProductInfo productInfo;
	// team
	private TextView productName, operatorName, advanceAppointmentTime,
			reservedTime, period, price, shareTime, sharePersonNum, usePeriod;
	// personal
	private TextView minUseTime, unitNum, rate1, rate2, rate3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		enterFlag = intent.getIntExtra("enter_flag", FLAG_CONTRACT);
		productInfo = (ProductInfo) intent.getSerializableExtra("ProductInfo");
		if (productInfo.getProducttype() == 0) {
			setContentView(R.layout.activity_confrom_contract_team);
			initTeamData();
		} else {
			setContentView(R.layout.activity_confrom_contract_personal);
			initPersonalData();
		}
		((TextView) findViewById(R.id.tv_title_bar)).setText("签约详情");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		
		if(enterFlag==FLAG_MYCONTRACT){
			findViewById(R.id.otherPackage).setVisibility(View.GONE);
		}else{
			findViewById(R.id.otherPackage).setOnClickListener(this);// 立即签约
		}
	}

	private void initTeamData() {
		productName = (TextView) findViewById(R.id.productName);
		operatorName = (TextView) findViewById(R.id.operatorName);
		advanceAppointmentTime = (TextView) findViewById(R.id.advanceAppointmentTime);
		reservedTime = (TextView) findViewById(R.id.reservedTime);
		period = (TextView) findViewById(R.id.period);
		price = (TextView) findViewById(R.id.price);
		shareTime = (TextView) findViewById(R.id.shareTime);
		sharePersonNum = (TextView) findViewById(R.id.sharePersonNum);
		usePeriod = (TextView) findViewById(R.id.usePeriod);

		productName.setText(productInfo.getProductname());
		operatorName.setText("青林学府");
		advanceAppointmentTime
				.setText(productInfo.getEarliestgetcar() + "分钟");
		reservedTime.setText(productInfo.getLatestgetcar() + "分钟");
		price.setText(productInfo.getProductprice() + "元");
		shareTime.setText(productInfo.getSharingtime() + "小时");
		sharePersonNum.setText(productInfo.getPeoplenumb() + "人");
		usePeriod.setText(productInfo.getUseperiod() + "天");
		period.setText(productInfo.getUseperiod() + "天");
	}

	public void initPersonalData() {
		productName = (TextView) findViewById(R.id.productName);
		operatorName = (TextView) findViewById(R.id.operatorName);
		advanceAppointmentTime = (TextView) findViewById(R.id.advanceAppointmentTime);
		reservedTime = (TextView) findViewById(R.id.reservedTime);
		period = (TextView) findViewById(R.id.period);
		price = (TextView) findViewById(R.id.price);

		minUseTime = (TextView) findViewById(R.id.minUseTime);
		unitNum = (TextView) findViewById(R.id.unitNum);
		rate1 = (TextView) findViewById(R.id.rate1);
		rate2 = (TextView) findViewById(R.id.rate2);
		rate3 = (TextView) findViewById(R.id.rate3);

		productName.setText(productInfo.getProductname());
		operatorName.setText("青林学府");
		advanceAppointmentTime
				.setText(productInfo.getEarliestgetcar() + "分钟");
		reservedTime.setText(productInfo.getLatestgetcar() + "分钟");
		period.setText("使用期限："+productInfo.getUseperiod());
		price.setText(productInfo.getAveragerental() + "元");

		minUseTime.setText(productInfo.getMinimumtime()+ "分钟");
		unitNum.setText(productInfo.getChargeunit() + "分钟");
		rate1.setText(productInfo.getRate1() + "元");
		rate2.setText(productInfo.getRate2() + "元");
		rate3.setText(productInfo.getRate3() + "元");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back_title_bar:
			cancelClick(v);
			break;
		case R.id.otherPackage:// 签约
			otherPackageClick(v);
			break;
		default:
			break;
		}
	}

	private void otherPackageClick(View v) {
		String userId = ShareUtils.getUserId(context);
		Coolie.buy_signing(context, "" + productInfo.getId(), userId,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch(msg.what){
						case 1:
							Toast.makeText(context, msg.obj.toString(),Toast.LENGTH_LONG).show();
							new AlertDialog.Builder(context).setTitle("提示")
							.setMessage("签约成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try{
										GlobalApp.getInstance().showPage(2);
									}
									catch(Exception e){
										e.printStackTrace();
									}
								}
							}).show();
							break;
						case 2:
							Toast.makeText(context, msg.obj.toString(),Toast.LENGTH_LONG).show();
							break;
						case 404:
							AnotherPlaceLogin.fileDialog(ConfirmContractActivity.this, msg.obj.toString());
							break;
						}
					}
				});
	}

	private void cancelClick(View v) {
		finish();
	}

}
