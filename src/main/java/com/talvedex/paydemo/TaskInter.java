/*
 * Fills a PayReq off the UI thread; returning "ok" triggers sending.
 */
package com.talvedex.paydemo;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface TaskInter {
      String execute(PayReq req);
}
