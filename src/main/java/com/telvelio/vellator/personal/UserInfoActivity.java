/*
 * Shows the profile screen for the user whose details ShareUtils holds. Avatar, nickname and user
 * name are filled once in onCreate. The auth and PIN status labels are rewritten in onResume, so
 * they are rebuilt each time the screen comes back to the front. onClick tells the back button and
 * the four rows apart by view id; each row opens another screen through go.
 */
package com.telvelio.vellator.personal;

import abe.util.ShareUtils;
import abe.vrice.CheckAuthInfoCompletedUtil;
import abe.vrice.DirectoryHelp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.telvelio.vellator.home_bill.MyAccountBillAct;
import com.rental.view.CircularImageView;
import com.torretro.carrental.RenZhengActivity1;
import com.torretro.carrental.activitys.OrderActivity;

/**
 * 个人信息：头像、昵称、账号、认证状态、安全码，我的订单和我的账单的入口，从侧滑菜单头部进入
 */
public class UserInfoActivity extends BaseActivity {

	/**
	 * Kept as fields because onResume sets their text again on every return to this screen.
	 */
	private TextView tv_auth;
	private TextView tv_pin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		((TextView) findViewById(R.id.tv_title_bar)).setText("个人信息");
		// The activity itself is the listener for all five views, so a new clickable row needs
		// both a registration here and a case in onClick.
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		findViewById(R.id.user_info_auth).setOnClickListener(this);
		findViewById(R.id.user_info_pin).setOnClickListener(this);
		findViewById(R.id.user_info_orders).setOnClickListener(this);
		findViewById(R.id.user_info_bills).setOnClickListener(this);
		tv_auth = (TextView) findViewById(R.id.user_info_auth_status);
		tv_pin = (TextView) findViewById(R.id.user_info_pin_status);

		// These three values are set only in onCreate, so a changed avatar or nickname shows up
		// only when the activity is created again.
		DirectoryHelp.loadBlackEarsAvartar(this, (CircularImageView) findViewById(R.id.user_info_avatar));
		((TextView) findViewById(R.id.user_info_nickname)).setText(ShareUtils.getNikename(this));
		((TextView) findViewById(R.id.user_info_phone)).setText(ShareUtils.getUserName(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 认证和安全码可能在下一级页面里改变，回来时刷新
		if (CheckAuthInfoCompletedUtil.checkComplted(this)) {
			tv_auth.setText(CheckAuthInfoCompletedUtil.AuthParams.DOCUMENT_SUCCESS.getText());
		} else {
			CheckAuthInfoCompletedUtil.AuthParams aps = CheckAuthInfoCompletedUtil.AuthParams
					.findByStatus(ShareUtils.getCheckAuthRole(this));
			tv_auth.setText(aps != null ? aps.getText() : "未认证");
		}
		// The same isDianhuoPinExit check also decides in onClick whether the PIN row does
		// anything.
		tv_pin.setText(CheckAuthInfoCompletedUtil.isDianhuoPinExit(this) ? "已设置" : "未设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back_title_bar:
			finish();
			break;
		case R.id.user_info_auth:
			go(RenZhengActivity1.class);
			break;
		// When a PIN already exists this case does nothing, so the tap is ignored.
		case R.id.user_info_pin:
			// 只有首次设置；已设置的安全码在这里不能修改
			if (!CheckAuthInfoCompletedUtil.isDianhuoPinExit(this)) {
				go(FirstSetDianhuoPasswordAct.class);
			}
			break;
		case R.id.user_info_orders:
			go(OrderActivity.class);
			break;
		case R.id.user_info_bills:
			go(MyAccountBillAct.class);
			break;
		}
	}
}
