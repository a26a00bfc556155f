/*
 * Payload passed through Notificationcenter: an operation string and an arbitrary content object,
 * both set by the sender.
 */
package reside.badzc.wait;

public  class Message{
	
	
	private String op;          ////操作的动作
	
	private Object  content; //具体内容
	
	public Object getContent() {
		return content;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public void setContent(Object content) {
		this.content = content;
	}

}
