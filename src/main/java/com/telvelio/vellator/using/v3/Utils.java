/*
 * Turns Bluetooth GATT integer codes into log text. Service types become PRIMARY, SECONDARY or
 * UNKNOWN(n). Permission and property masks are tested flag by flag through append, which joins
 * the matched names with |. text then adds the raw value in parentheses.
 */
package com.telvelio.vellator.using.v3;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

/**
 * GATT 调试用：把服务类型、特征/描述符的权限和属性位转成可读文字（只用于日志）
 */
public class Utils {

	public static String getServiceType(int type) {
		if (type == BluetoothGattService.SERVICE_TYPE_PRIMARY) {
			return "PRIMARY";
		} else if (type == BluetoothGattService.SERVICE_TYPE_SECONDARY) {
			return "SECONDARY";
		}
		// Any other code keeps its number, for example 5 gives UNKNOWN(5).
		return "UNKNOWN(" + type + ")";
	}

	/**
	 * Characteristic and descriptor permissions share permissionText, so the same mask always
	 * yields the same text.
	 */
	public static String getCharPermission(int permission) {
		return permissionText(permission);
	}

	public static String getDescPermission(int permission) {
		return permissionText(permission);
	}

	/**
	 * For example, property 18 sets READ (2) and NOTIFY (16), which gives READ|NOTIFY(18). Bits
	 * outside the eight listed flags add no name but still appear in the number.
	 */
	public static String getCharPropertie(int property) {
		StringBuilder sb = new StringBuilder();
		append(sb, property, BluetoothGattCharacteristic.PROPERTY_BROADCAST, "BROADCAST");
		append(sb, property, BluetoothGattCharacteristic.PROPERTY_READ, "READ");
		append(sb, property, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, "WRITE_NO_RESPONSE");
		append(sb, property, BluetoothGattCharacteristic.PROPERTY_WRITE, "WRITE");
		append(sb, property, BluetoothGattCharacteristic.PROPERTY_NOTIFY, "NOTIFY");
		append(sb, property, BluetoothGattCharacteristic.PROPERTY_INDICATE, "INDICATE");
		append(sb, property, BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE, "SIGNED_WRITE");
		append(sb, property, BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS, "EXTENDED_PROPS");
		return text(sb, property);
	}

	/** 特征和描述符的权限位取值相同 */
	private static String permissionText(int permission) {
		StringBuilder sb = new StringBuilder();
		append(sb, permission, BluetoothGattDescriptor.PERMISSION_READ, "READ");
		append(sb, permission, BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED, "READ_ENCRYPTED");
		append(sb, permission, BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED_MITM, "READ_ENCRYPTED_MITM");
		append(sb, permission, BluetoothGattDescriptor.PERMISSION_WRITE, "WRITE");
		append(sb, permission, BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED, "WRITE_ENCRYPTED");
		append(sb, permission, BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED_MITM, "WRITE_ENCRYPTED_MITM");
		append(sb, permission, BluetoothGattDescriptor.PERMISSION_WRITE_SIGNED, "WRITE_SIGNED");
		append(sb, permission, BluetoothGattDescriptor.PERMISSION_WRITE_SIGNED_MITM, "WRITE_SIGNED_MITM");
		return text(sb, permission);
	}

	/**
	 * Names are appended in call order, so the order of the append calls fixes the order in the
	 * output.
	 */
	private static void append(StringBuilder sb, int value, int flag, String name) {
		if ((value & flag) != 0) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(name);
		}
	}

	/**
	 * With no known flag set the result is NONE plus the value, for example 0 gives NONE(0).
	 */
	private static String text(StringBuilder sb, int value) {
		return (sb.length() > 0 ? sb.toString() : "NONE") + "(" + value + ")";
	}
}
