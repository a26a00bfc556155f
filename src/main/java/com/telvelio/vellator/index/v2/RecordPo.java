/*
 * Plain holder for one feedback record. The question title and time are set with the record, while
 * answer and processTime stay null until they are set.
 */
package com.telvelio.vellator.index.v2;

/**
 * 一条意见反馈记录：问题标题、提交时间、回复和回复时间
 */
public class RecordPo {

	private int feedBackId;

	private String title;

	private String answer;

	/**
	 * Times are kept as received strings, and no parsing or time zone handling happens here.
	 */
	private String createdTime;

	private String processTime;

	private int status;

	public int getFeedBackId() {
		return feedBackId;
	}

	public void setFeedBackId(int feedBackId) {
		this.feedBackId = feedBackId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getProcessTime() {
		return processTime;
	}

	public void setProcessTime(String processTime) {
		this.processTime = processTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
