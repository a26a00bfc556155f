/*
 * Holds the single Receiver registered under one key in Notificationcenter.
 */
package reside.badzc.wait;

public class MessageManager{
	
	private Notificationcenter.Receiver receiver;


	public Notificationcenter.Receiver getReceiver() {
		return receiver;
	}


	public void setReceiver(Notificationcenter.Receiver receiver) {
		this.receiver = receiver;
	}

}
