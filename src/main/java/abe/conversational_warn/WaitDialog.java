package abe.conversational_warn;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import reside.badzc.wait.Message;
import reside.badzc.wait.Notificationcenter;

/**
 * The busy spinner of a screen. Every request sends "wait_dialog_key" through the
 * Notificationcenter when it ends (Coolie/MRunnable.sendHandlerMessage); the receiver registered
 * here closes every WaitDialog then showing.
 */
public class WaitDialog {

	public static final String WAIT_DIALOG_KEY = "wait_dialog_key";

	/** The WaitDialog made last (fragments borrow their activity's). */
	public static WaitDialog intenceDialog;

	/**
	 * SHOWING is a plain ArrayList. It stays consistent because show and dismiss repost themselves
	 * to the main thread and onDismiss runs there.
	 */
	private static final List<WaitDialog> SHOWING = new ArrayList<WaitDialog>();

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Activity activity;
	private final Dialog dialog;
	private final TextView text;

	private WaitDialog(Activity activity) {
		this.activity = activity;
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		text = new TextView(activity);
		dialog.setContentView(CustomProgress.spinnerBox(activity, text));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Every dismissal removes the entry, including one by the back key, so SHOWING
				// lists only visible dialogs.
				SHOWING.remove(WaitDialog.this);
			}
		});
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/**
	 * Makes the spinner of activity. Call on the main thread (from onCreate): it registers the
	 * "wait_dialog_key" receiver, and the first call binds the Notificationcenter to the main
	 * looper.
	 */
	public static WaitDialog init(Activity activity) {
		Notificationcenter.getNotificationcenter().register(WAIT_DIALOG_KEY, new Notificationcenter.Receiver() {
			@Override
			public void onReceive(Message msg) {
				// The loop runs over a copy because dismiss removes from SHOWING. Iterating the
				// list itself would throw ConcurrentModificationException.
				for (WaitDialog wd : new ArrayList<WaitDialog>(SHOWING)) {
					wd.dismiss();
				}
			}
		});
		intenceDialog = new WaitDialog(activity);
		return intenceDialog;
	}

	/**
	 * Shows the spinner with msg, or "加载中..." when msg is null.
	 */
	public void show(final String msg) {
		// When called off the main thread, the call is reposted, so the dialog and SHOWING are
		// only touched on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					show(msg);
				}
			});
			return;
		}
		// A finishing activity cannot host the dialog, so the call does nothing.
		if (activity.isFinishing()) {
			return;
		}
		text.setText(msg == null ? "加载中..." : msg);
		// Calling show again while visible only changes the text; the contains check keeps a
		// single entry.
		if (!SHOWING.contains(this)) {
			SHOWING.add(this);
		}
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			// If show fails, the entry is dropped again so SHOWING only holds visible dialogs.
			SHOWING.remove(this);
		}
	}

	public void dismiss() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
			return;
		}
		// The entry is removed before dismissing, so it is gone even if dismiss throws.
		SHOWING.remove(this);
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether the back key closes the spinner.
	 */
	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}
}
