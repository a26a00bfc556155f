/*
 * A Dialog subclass that shows spinnerBox with a message TextView that starts hidden. createDialog
 * sets cancelability and a cancel listener, and setMessage shows or hides the text.
 * BleSearchDialog and WaitDialog also call spinnerBox to build their own content.
 */
package abe.conversational_warn;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner dialog with a message under it, for long car operations.
 */
public class CustomProgress extends Dialog {

	private TextView message;

	public CustomProgress(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		message = new TextView(context);
		// Hidden until setMessage gets non-empty text, so a bare spinner shows without its padded
		// text area below.
		message.setVisibility(TextView.GONE);
		setContentView(spinnerBox(context, message));
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public static CustomProgress createDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context);
		dialog.setCancelable(cancelable);
		// Outside touches never close it, even when cancelable. Then only the back key cancels it
		// and calls cancelListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	/**
	 * A dark rounded box with a spinner above text; shared by the spinner dialogs of this package.
	 */
	static LinearLayout spinnerBox(Context context, TextView text) {
		// Sizes are in dp, converted by density. At density 2, pad is 40 px and the corner radius
		// is 16 px.
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int pad = (int) (20 * dp);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// An alpha of 0xCC makes this black about 80% opaque.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * dp);
		box.setBackground(bg);
		box.addView(new ProgressBar(context));
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setPadding(0, (int) (10 * dp), 0, 0);
		box.addView(text);
		return box;
	}

	/**
	 * Text under the spinner; hidden when null or empty.
	 */
	public void setMessage(String msg) {
		message.setText(msg);
		message.setVisibility(msg == null || msg.length() == 0 ? TextView.GONE : TextView.VISIBLE);
	}
}
