package com.telvelio.vellator.car_rule.v2;

/**
 * 请求类型：交给 MBaseAct.sendRequest(int,..)，在 onHandlerSuc 中原样带回以区分请求。
 * 0 是 sendRequest(String,..) 的默认类型，这里不用。
 */
public enum CmdType {

	/**
	 * Each number must stay distinct so onHandlerSuc can tell requests apart.
	 */
	THREE_CMD(3), OTHER_CMD(4), TRANSFER_CMD(5);

	private int type;

	private CmdType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
