// Stand-in for the old WeChat SDK (com.tencent.mm.sdk), written for this project from its callers: a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
