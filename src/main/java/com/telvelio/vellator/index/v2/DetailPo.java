/*
 * Plain holder for one entry in a feedback conversation: its time, message text, type and up to
 * two picture addresses.
 */
package com.telvelio.vellator.index.v2;

/**
 * 反馈详情中的一条：type 0 为用户的问题（可带两张图片），1 为回复
 */
public class DetailPo {

	private String createdTime;

	private String mesg;

	/**
	 * Boxed Integer, so code that compares it with 0 or 1 has to allow for null.
	 */
	private Integer type;

	private String img1;

	private String img2;

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getMesg() {
		return mesg;
	}

	public void setMesg(String mesg) {
		this.mesg = mesg;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}
}
