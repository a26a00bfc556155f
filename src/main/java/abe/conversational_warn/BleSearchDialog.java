/*
 * Wraps an untitled Dialog around the shared spinner box from CustomProgress.spinnerBox, with a
 * fixed message. show and dismiss catch and print any exception, so callers can use them at any
 * moment without crashing.
 */
package abe.conversational_warn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

/**
 * "Searching for the car" spinner shown while Bluetooth looks for the car.
 */
public class BleSearchDialog {

	private final Dialog dialog;

	public BleSearchDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView text = new TextView(context);
		text.setText("正在搜索车辆，请稍候...");
		dialog.setContentView(CustomProgress.spinnerBox(context, text));
		// Only outside touches are blocked; the back key can still close it, since setCancelable
		// is never called.
		dialog.setCanceledOnTouchOutside(false);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public void show() {
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss() {
		try {
			// The isShowing check makes a repeated dismiss a no-op.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
