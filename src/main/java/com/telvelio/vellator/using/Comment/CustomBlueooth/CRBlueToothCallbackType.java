/*
 * Stages and failures reported through CRBlueToothCallback: adapter checks, the scan result, link
 * and GATT service state, notification setup, and the timeout for an instruction.
 */
package com.telvelio.vellator.using.Comment.CustomBlueooth;

public enum CRBlueToothCallbackType {
	
	CR_BLUE_TOOTH_CALLBACK_TYPE_CONNECTED, //连接成功
	
	CR_BLUE_TOOTH_CALLBACK_TYPE_DISCONNECTED, //断开连接
	
	CR_BLUE_TOOTH_CALLBACK_TYPE_UN_SUPPORT, //设备不支持蓝牙
	
	CR_BLUE_TOOTH_CALLBACK_TYPE_UN_OPEN, //未打开蓝牙
	
	CR_BLUE_TOOTH_CALLBACK_TYPE_GATT_SUCCESS, //蓝牙服务连接成功
	
	CR_BLUE_TOOTH_CALLBACK_TYPE_GATT_FAILURE, //蓝牙服务连接失败
	
	CR_BLUE_TOOTH_CALLBACK_TYPE_GATT_SUBSCRIBE, //蓝牙属性配置完毕
	
	CR_BLUE_TOOTH_CALLBACK_TYPE_UN_DISCOVER, //未搜索到蓝牙
	
	CR_BLUE_TOOTH_CALLBACK_TYPE_TIME_OUT //指令发送超时

}
