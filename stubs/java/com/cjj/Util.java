// Small working replacement for com.cjj.Util (a helper of the cjj material-refresh library), written for this project from its callers.
package com.cjj;

import android.content.Context;

public class Util {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
