/*
 * Base for AppCompat activities that use a Toolbar. onCreate applies either the app theme with no
 * title bar or a theme id stored beforehand through setSkined, then registers with GlobalApp and
 * creates a wait dialog. initSupportActionBar makes the layout's toolbar the support action bar,
 * showing only a custom title text view and an up arrow. Back-style clicks and empty-titled menu
 * items finish the activity. The destroy, pause and resume hooks match BaseActivity: they
 * unregister, dismiss the dialog and report sessions to MobclickAgent.
 */
package com.telvelio.vellator.base;

import abe.conversational_warn.WaitDialog;
import abe.http.Coolie;
import abe.vrice.GlobalApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseCompatActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * This is assigned when the object is constructed, so unlike BaseActivity's field it is
	 * already non-null before onCreate runs.
	 */
	public Activity context = this;//上下文
	public WaitDialog mWaitDialog = null;//进度条显示

	/**
	 * Theme resource id, where zero selects the default AppTheme. It only takes effect if
	 * setSkined is called before onCreate reads it, for example in a subclass's onCreate before
	 * calling super. A non-zero theme also skips the no-title request.
	 */
	private int skined;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉Activity上面的标题栏
		if (skined == 0) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setTheme(R.style.AppTheme);
		} else {
			setTheme(skined);
		}
		super.onCreate(savedInstanceState);
		GlobalApp.getInstance().add(this);
		mWaitDialog = WaitDialog.init(this);
	}

    @Override
    public void onClick(View v) {
		// All three ids close the activity. The R.id.home case falls through into default, which
		// only breaks.
		switch (v.getId()){
			case R.id.linear_back_title_bar:
				finish();
				break;
			case R.id.homeAsUp:
				finish();
				break;
			case R.id.home:
				finish();
			default:
				break;
		}
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.e("tag","onclick" + item.getTitle());
		// An item whose title is empty finishes the activity. In every case the item is then still
		// passed to the superclass.
		if (item.getTitle().equals("")){
			finish();
		}else {
			item.getItemId();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Call after setContentView. The layout must contain R.id.toolbar, and that toolbar must
	 * contain a TextView with id R.id.tv_title_bar, because both lookups are dereferenced without
	 * checks.
	 */
	public void initSupportActionBar(String title){
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView tv_title = (TextView) mToolbar.findViewById(R.id.tv_title_bar);
		tv_title.setText(title);

		// Both the toolbar title and the action bar title are blanked so that only tv_title_bar
		// shows the text. setSupportActionBar must run before getSupportActionBar so that the
		// returned bar is this toolbar.
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setTitle("");
		mActionBar.setDisplayUseLogoEnabled(false);
		mActionBar.setHomeAsUpIndicator(R.drawable.return_up);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
	}


	public void setSkined(int skined) {
		this.skined = skined;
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

	public View getContentView() {
		return getWindow().findViewById(android.R.id.content);
	}

	public void go(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
	}

	public void goFrom(Class<?> cls, String key) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("from", key);
		startActivity(intent);
	}

	public void goWhere(String className) {
		Intent intent = new Intent();
		intent.setClassName(context, className);
		startActivity(intent);
	}

}
