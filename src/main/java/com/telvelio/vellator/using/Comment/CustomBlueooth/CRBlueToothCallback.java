/*
 * Defines the callback that reports each Bluetooth connection stage.
 */
package com.telvelio.vellator.using.Comment.CustomBlueooth;

public interface CRBlueToothCallback {
	 public void blueToothCallback(CRBlueToothCallbackType callbackType);

}
