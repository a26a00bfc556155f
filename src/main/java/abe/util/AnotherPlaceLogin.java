package abe.util;

import abe.vrice.EnterMgr;
import abe.vrice.GlobalApp;
import abe.vrice.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.telvelio.vellator.index.reside.BaiDuMapFragment;

/**
 * App-wide prompts. Each one shows an AlertDialog when the context is an Activity that is not
 * finishing; otherwise (application context, gone activity) it toasts the message and still does
 * what confirming would do. Safe to call from any thread.
 */
public class AnotherPlaceLogin {

	/**
	 * Session lost (logged in elsewhere or expired): shows msg, then logs out to the login screen.
	 */
	public static void sessionLostDialog(final Context context, final String msg) {
		prompt(context, msg, false, new Runnable() {
			@Override
			public void run() {
				// context may be null here; orApp falls back to the application context.
				EnterMgr.logout(orApp(context));
			}
		});
	}

	/**
	 * WeChat is missing or too old: only tells the user.
	 */
	public static void WXAppInstalledDialog(Context context, String msg) {
		prompt(context, msg, false, null);
	}

	/**
	 * Asks to call shown, then opens the dialer on dial.
	 */
	public static void callDialog(final Context context, String shown, final String dial) {
		prompt(context, "拨打电话：" + shown, true, new Runnable() {
			@Override
			public void run() {
				// The text shown and the number dialled are separate, so display formatting never
				// enters the tel: URI.
				start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dial)));
			}
		});
	}

	/**
	 * Location is off: shows msg and opens the location settings on confirm.
	 */
	public static void locationDialog(final Context context, String msg) {
		prompt(context, msg, true, new Runnable() {
			@Override
			public void run() {
				start(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
	}

	/**
	 * Asks whether to log out; frag.logout() on confirm.
	 */
	public static void logoutDialog(Context context, String msg, final BaiDuMapFragment frag) {
		prompt(context, msg, true, new Runnable() {
			@Override
			public void run() {
				frag.logout();
			}
		});
	}

	/**
	 * Shows msg with a confirm button (and a cancel button when withCancel) that runs action.
	 */
	private static void prompt(final Context context, final String msg, final boolean withCancel, final Runnable action) {
		// Dialogs and toasts must be made on the main looper, so calls from other threads are
		// reposted there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					prompt(context, msg, withCancel, action);
				}
			});
			return;
		}
		// A non-Activity context, including null, cannot host an AlertDialog, and neither can a
		// finishing activity. The toast goes out and the action runs at once, as if confirmed.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			ToastUtil.display(GlobalApp.getInstance(), msg);
			if (action != null) {
				action.run();
			}
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setCancelable(withCancel).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (action != null) {
							action.run();
						}
					}
				});
		if (withCancel) {
			builder.setNegativeButton("取消", null);
		}
		builder.show();
	}

	private static Context orApp(Context context) {
		return context != null ? context : GlobalApp.getInstance();
	}

	private static void start(Context context, Intent intent) {
		Context c = orApp(context);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(c instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			c.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
