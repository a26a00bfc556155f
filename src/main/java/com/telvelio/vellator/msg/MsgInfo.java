/*
 * Holds one message, filled in two stages. The list fields come first; contentDesc is set later
 * from the detail response, so null there means the detail has not been fetched. collapsedStatus
 * is created once per instance, so expand/collapse state written into it stays with the message.
 */
package com.telvelio.vellator.msg;

import android.util.SparseBooleanArray;

/**
 * 一条消息：列表接口给出 id、标题、摘要和发送时间，详情接口给出正文 contentDesc（未取到前为 null）
 */
public class MsgInfo {

	private String msgId;

	/** 摘要 synopsis */
	private String content;

	private String title;

	/** 发送时间 sendTime */
	private String date;

	/** 详情正文 contact，未查看详情前为 null */
	private String contentDesc;

	/** 展开/收起状态，供 ExpandableTextView 使用 */
	private SparseBooleanArray collapsedStatus = new SparseBooleanArray();

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContentDesc() {
		return contentDesc;
	}

	public void setContentDesc(String contentDesc) {
		this.contentDesc = contentDesc;
	}

	/**
	 * Returns the field itself, not a copy, so changes made by the caller are kept in this
	 * message.
	 */
	public SparseBooleanArray getCollapsedStatus() {
		return collapsedStatus;
	}
}
