package abe.conversational_warn;

import android.content.Context;

/**
 * The ignition PIN dialog of the newer take-car screen; same behaviour as CarDialog.
 */
public class CarDialogModify {

	public interface CarinfoListener {
		void onConfirm(String pin);
	}

	private final Context context;

	public CarDialogModify(Context context) {
		this.context = context;
	}

	public void show(final CarinfoListener listener) {
		// This wraps this class's listener in CarDialog's, so both screens share one PIN dialog
		// and its 6-digit check.
		CarDialog.showPinDialog(context, "请输入点火密码", new CarDialog.CarinfoListener() {
			@Override
			public void onConfirm(String pin) {
				listener.onConfirm(pin);
			}
		});
	}
}
