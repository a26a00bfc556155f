/*
 * Base for full-screen fragment activities. onCreate hides the title bar, applies a no-action-bar
 * Holo theme, registers the activity with the app-wide GlobalApp registry and creates its
 * cancelable wait dialog. onDestroy removes the registration and dismisses that dialog, and
 * onResume and onPause report session time to MobclickAgent. Subclasses also get helpers that
 * start another activity by class, by class plus a "from" key, or by class name.
 */
package com.telvelio.vellator.base;

import abe.conversational_warn.WaitDialog;
import abe.http.Coolie;
import abe.vrice.GlobalApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {


	public WaitDialog mWaitDialog = null;//进度条显示
	public Activity context;//上下文

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window feature and theme are applied before super.onCreate, because both must be in
		// place before the activity's window content is set up.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		super.onCreate(savedInstanceState);
		context = this;
		GlobalApp.getInstance().add(this);
		mWaitDialog = WaitDialog.init(this);
		// 返回键是否可关闭
		mWaitDialog.setCancelable(true);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		GlobalApp.getInstance().remove(this);
		Coolie.sendHandlerMessage(null,null,0);
		mWaitDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 一般直接使用MobclickAgent.onResume(this)统计时长
		MobclickAgent.onResume(this);
	}

	/**
	 * Returns the framework's content container, the parent of whatever the subclass passed to
	 * setContentView.
	 */
	public View getContentView() {
		return getWindow().findViewById(android.R.id.content);
	}

	public void go(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
	}

	public void goFrom(Class<?> cls, String key) {
		Intent intent = new Intent(context, cls);
		// The started activity can read the key back from the "from" string extra to tell which
		// screen opened it.
		intent.putExtra("from", key);
		startActivity(intent);
	}

	public void goWhere(String className) {
		Intent intent = new Intent();
		// The target is given as a fully qualified class name within this app, so a wrong name is
		// not caught at compile time.
		intent.setClassName(context, className);
		startActivity(intent);
	}

}
