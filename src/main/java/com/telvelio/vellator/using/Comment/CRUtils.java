/*
 * Forwards each call unchanged to the matching formatter in using.v3.Utils and returns its text,
 * so both classes always produce the same output.
 */
package com.telvelio.vellator.using.Comment;

/**
 * CRBluetoothClass 的 GATT 日志文字，实现见 using.v3.Utils
 */
public class CRUtils {

	public static String getServiceType(int type) {
		return com.telvelio.vellator.using.v3.Utils.getServiceType(type);
	}

	public static String getCharPermission(int permission) {
		return com.telvelio.vellator.using.v3.Utils.getCharPermission(permission);
	}

	public static String getCharPropertie(int property) {
		return com.telvelio.vellator.using.v3.Utils.getCharPropertie(property);
	}
}
