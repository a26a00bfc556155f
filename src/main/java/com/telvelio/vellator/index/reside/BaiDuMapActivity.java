/*
 * Main screen that puts a map fragment and a left drawer menu fragment into a DrawerLayout.
 * onCreate adds both fragments on a fresh start, or finds them again by tag after recreation. A
 * drawer listener tells the map when the menu opens or closes. dispatchTouchEvent locks the drawer
 * shut for gestures that start on registered views. Back presses, activity results for codes 404,
 * 802 and 803, logout and the logout dialog are all passed on to the map fragment.
 */
package com.telvelio.vellator.index.reside;

import abe.vrice.DirectoryHelp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：地图（BaiDuMapFragment）加左侧滑出的菜单（MenuFragment）
 */
public class BaiDuMapActivity extends BaseActivity {

	/**
	 * These tags are how the fragments are found again after recreation, when the FragmentManager
	 * has already restored them.
	 */
	private static final String TAG_MAP = "baidu_map";
	private static final String TAG_MENU = "baidu_menu";

	private DrawerLayout drawer;
	private BaiDuMapFragment mapFragment;
	private MenuFragment menuFragment;
	/** 按下时落在这些view上的手势不拉出菜单 */
	private List<View> ignoredViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map_activity);
		drawer = (DrawerLayout) findViewById(R.id.baidu_drawer_layout);

		// Fragments are added only when savedInstanceState is null. After recreation the restored
		// instances are reused instead of being added twice.
		if (savedInstanceState == null) {
			menuFragment = new MenuFragment();
			mapFragment = new BaiDuMapFragment();
			// 菜单先加入，地图初始化时（loadAvatars）菜单的头像控件已经存在
			getSupportFragmentManager().beginTransaction()
					.add(R.id.baidu_menu_view, menuFragment, TAG_MENU)
					.add(R.id.baidu_content_view, mapFragment, TAG_MAP)
					.commit();
		} else {
			menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(TAG_MENU);
			mapFragment = (BaiDuMapFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAP);
		}

		drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				// The map gets the drawer state on both transitions, so its info window follows
				// the menu.
				mapFragment.updateInfoWindow(true);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				mapFragment.updateInfoWindow(false);
			}
		});
	}

	/** 打开或关闭侧滑菜单 */
	public void slide() {
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			// The lock is cleared first because dispatchTouchEvent may have left the drawer
			// LOCK_MODE_LOCKED_CLOSED.
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			drawer.openDrawer(GravityCompat.START);
		}
	}

	/** 加载头像（菜单和地图上的） */
	public void loadAvatars() {
		// Each avatar view is null-checked, since either fragment's view may not exist yet when
		// this is called.
		if (menuFragment.residemenu_user_pic != null) {
			DirectoryHelp.loadBlackEarsAvartar(this, menuFragment.residemenu_user_pic);
		}
		if (mapFragment.user_pic != null) {
			DirectoryHelp.loadBlackEarsAvartar(this, mapFragment.user_pic);
		}
	}

	public void addIgnoredView(View v) {
		ignoredViews.add(v);
	}

	/**
	 * Hit test in screen coordinates, inclusive on the left and top and exclusive on the right and
	 * bottom. For a view at (0,100) of size 200x50, a touch at raw (199,149) matches, but
	 * (200,149) does not.
	 */
	private boolean isInIgnoredView(MotionEvent ev) {
		int[] loc = new int[2];
		// Views are checked in the order they were added, and the first hit returns true. A view
		// of zero width or height never matches.
		for (View v : ignoredViews) {
			v.getLocationOnScreen(loc);
			if (ev.getRawX() >= loc[0] && ev.getRawX() < loc[0] + v.getWidth()
					&& ev.getRawY() >= loc[1] && ev.getRawY() < loc[1] + v.getHeight()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 菜单关闭时，手势从被排除的view开始则锁住菜单，不让滑出
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& !drawer.isDrawerOpen(GravityCompat.START)) {
			// The lock is decided only on ACTION_DOWN, so it holds for the whole gesture until the
			// next down re-evaluates it.
			drawer.setDrawerLockMode(isInIgnoredView(ev) ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
					: DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		// The event is always dispatched normally, so the lock decision never takes the touch away
		// from the view underneath.
		return super.dispatchTouchEvent(ev);
	}

	public void logout() {
		mapFragment.logout();
	}

	public void showLogoutDialog() {
		mapFragment.showLogoutDialog();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// EnterMgr.fixStationStartMain 带 isupdata 重新打开本页，地图从 getIntent() 读取
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 404 站点搜索，802/803 选车和行程，都由 getActivity().startActivityForResult 发起
		if (requestCode == 404 || requestCode == 802 || requestCode == 803) {
			// Results with any other request code stop at super, and the map fragment never sees
			// them.
			mapFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open menu. Only when the menu is closed does the map get a
			// chance to consume the key.
			if (drawer.isDrawerOpen(GravityCompat.START)) {
				drawer.closeDrawer(GravityCompat.START);
				return true;
			}
			// If the map returns false, the default back handling runs.
			if (mapFragment.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
