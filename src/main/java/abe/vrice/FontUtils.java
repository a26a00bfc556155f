/*
 * Applies the sans-serif typeface to a TextView with a style chosen by type code: TYPE_W3 gives
 * normal, TYPE_W6 and TYPE_WD give bold, and any other code leaves the view unchanged.
 */
package abe.vrice;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 字体工具
 * */
public class FontUtils {

	private static Typeface tf = Typeface.SANS_SERIF;
	public static final int TYPE_W3 = 1;
	public static final int TYPE_W6 = 2;
	public static final int TYPE_WD = 3;
	/**
	 * 按类型设置字体
	 */
	public static void setFont(int type, TextView v) {
		if (type == TYPE_W3) {
			v.setTypeface(tf, Typeface.NORMAL);
		} else if (type == TYPE_W6) {
			v.setTypeface(tf, Typeface.BOLD);
		} else if (type == TYPE_WD) {
			v.setTypeface(tf, Typeface.BOLD);
		}
	}

}
