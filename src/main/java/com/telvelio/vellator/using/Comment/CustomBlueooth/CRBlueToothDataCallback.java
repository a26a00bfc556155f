/*
 * Defines the callback that receives each complete text reply from the peripheral.
 */
package com.telvelio.vellator.using.Comment.CustomBlueooth;

public interface CRBlueToothDataCallback {
	
	 public void blueToothDataCallback(String data);

}
