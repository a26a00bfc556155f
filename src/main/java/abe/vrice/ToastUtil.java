/*
 * Shows a short toast while keeping at most one of this class's toasts on screen. Each display
 * cancels the toast held in the shared static field before replacing it, and tapping the new
 * toast's view cancels it early.
 */
package abe.vrice;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtil {


    static Toast toast;

    public static void display(Context context, String msg) {
        cancel();
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // If attaching the tap listener throws, the exception is logged and the toast is still
        // shown without it.
        try {
            toast.getView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast.show();
    }

    private static void cancel() {
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
