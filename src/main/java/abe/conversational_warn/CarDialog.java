/*
 * Builds a numeric password field inside an AlertDialog. show passes a fixed title, and
 * CarDialogModify reuses showPinDialog through this package-private static. The confirm handler is
 * replaced after show, so an entry of the wrong length only toasts and leaves the dialog open.
 */
package abe.conversational_warn;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for the 6-digit ignition PIN and hands it to the CarinfoListener on confirm.
 */
public class CarDialog {

	public interface CarinfoListener {
		void onConfirm(String pin);
	}

	static final int PIN_LENGTH = 6;

	private final Context context;

	public CarDialog(Context context) {
		this.context = context;
	}

	public void show(final CarinfoListener listener) {
		showPinDialog(context, "请输入点火密码", listener);
	}

	/**
	 * The PIN dialog shared with CarDialogModify: confirm only closes it once PIN_LENGTH digits
	 * are typed.
	 */
	static void showPinDialog(final Context context, String title, final CarinfoListener listener) {
		final EditText pin = new EditText(context);
		pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The LengthFilter caps input at PIN_LENGTH, so the only case onClick must reject is a
		// shorter entry.
		pin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PIN_LENGTH) });
		pin.setGravity(Gravity.CENTER);
		pin.setHint("6位数字密码");
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(pin)
				.setNegativeButton("取消", null).setPositiveButton("确定", null).create();
		dialog.show();
		// The button exists only after show. Setting its listener here replaces the default click
		// handling, which would always dismiss.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = pin.getText().toString().trim();
				if (text.length() != PIN_LENGTH) {
					Toast.makeText(context, "请输入6位数字密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog closes before the listener runs. For example, "123456" is passed on,
				// while "12345" only toasts and returns.
				dialog.dismiss();
				listener.onConfirm(text);
			}
		});
	}
}
