package abe.conversational_warn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with cancel and confirm buttons; confirm calls the ConfirmListener set with
 * setConfirmListener (it may be set after show).
 */
public class InfoDialog {

	public interface ConfirmListener {
		void onConfirm();
	}

	private final Context context;
	private ConfirmListener listener;

	private InfoDialog(Context context) {
		this.context = context;
	}

	public static InfoDialog init(Context context) {
		return new InfoDialog(context);
	}

	public InfoDialog show(String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is read at click time, so one set after show still applies.
						// Without one, confirm only closes the dialog.
						if (listener != null) {
							listener.onConfirm();
						}
					}
				}).show();
		// Returning this allows init(c).show(msg).setConfirmListener(l) in one chain.
		return this;
	}

	public void setConfirmListener(ConfirmListener listener) {
		this.listener = listener;
	}
}
