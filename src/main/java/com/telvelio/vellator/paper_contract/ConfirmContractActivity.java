/*
 * Shows the details of one contract product passed in through the launching Intent. The product
 * type picks one of two layouts, and the matching init method then fills that layout's text views
 * from the product. The title bar's back area closes the screen. The sign-up button hands the
 * product id to ContractsDetailAdapter.doPays, except when the screen is entered with
 * FLAG_MYCONTRACT, where that button is hidden.
 */
package com.telvelio.vellator.paper_contract;

import abe.imodel.ProductInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.torretro.carrental.activitys.adapters.ContractsDetailAdapter;

public class ConfirmContractActivity extends BaseActivity {
	/**
	 * The two entry modes are 0 and 1, read from the "enter_flag" Intent extra.
	 */
	public static int FLAG_CONTRACT = 0;
	public static int FLAG_MYCONTRACT = FLAG_CONTRACT+1;
	/**
	 * Stays FLAG_CONTRACT when the Intent carries no "enter_flag", as when ContractActivity opens
	 * this screen, so the sign-up button is shown.
	 */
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
		// The "ProductInfo" extra must be present, because its type is read on the next line.
		productInfo = (ProductInfo) intent.getSerializableExtra("ProductInfo");
		// A producttype of 0 selects the team layout and any other value selects the personal
		// layout. Each init call must follow its setContentView, because findViewById only
		// searches the layout that has just been set.
		if (productInfo.getProducttype() == 0) {
			setContentView(R.layout.activity_confrom_contract_team);
			initTeamData();
		} else {
			setContentView(R.layout.activity_confrom_contract_personal);
			initPersonalData();
		}
		((TextView) findViewById(R.id.tv_title_bar)).setText("签约详情");
		// The activity itself is the click listener, so taps arrive in onClick below.
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		
		// In FLAG_MYCONTRACT mode the button is hidden and gets no listener, so otherPackageClick
		// cannot run.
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
		// The operator name is a fixed literal, not a value from productInfo.
		operatorName.setText("青林学府");
		advanceAppointmentTime
				.setText(productInfo.getEarliestgetcar() + "分钟");
		reservedTime.setText(productInfo.getLatestgetcar() + "分钟");
		price.setText(productInfo.getProductprice() + "元");
		shareTime.setText(productInfo.getSharingtime() + "小时");
		sharePersonNum.setText(productInfo.getPeoplenumb() + "人");
		usePeriod.setText(productInfo.getUseperiod() + "天");
		// period and usePeriod both show useperiod in days, with the same text.
		period.setText(productInfo.getUseperiod() + "天");
	}

	/**
	 * The personal layout shares six view ids with the team layout and adds the minimum time, the
	 * charge unit and three rates.
	 */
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
		// Unlike the team layout, period here gets a text label and no unit.
		period.setText("使用期限："+productInfo.getUseperiod());
		// The price comes from averagerental here, not from productprice as in the team layout.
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

	/**
	 * Each tap builds and inits a new adapter before the pay call. The id is turned into a string
	 * by concatenation, so an id of 42 is sent as "42".
	 */
	private void otherPackageClick(View v) {
		ContractsDetailAdapter adapter = new ContractsDetailAdapter();
		adapter.init(context);
		adapter.doPays("" + productInfo.getId());
	}

	private void cancelClick(View v) {
		finish();
	}

}
