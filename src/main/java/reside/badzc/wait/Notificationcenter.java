/*
 * Dispatches messages by key. register stores one Receiver per key, and sendMsg wraps the key and
 * a Message in a map and posts it to a Handler. handleMessage then looks the key up and calls
 * onReceive. The Handler is created in the constructor without an explicit looper, so receivers
 * run on the looper of whichever thread first calls getNotificationcenter.
 */
package reside.badzc.wait;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

/**
 * Notification
 * 利用handler作为消息处理，分发给注册的接收者
 *  注意 ：keys 不能为空，不然会抛出空指针异常
 * 
 *
 */
public class Notificationcenter {
	
	private static Notificationcenter notificationcenter;
	private Handler mHandler; 
	//存储消息管理者，进行分发
	private static HashMap<String, MessageManager> msgManagers;
	private Notificationcenter() {
		msgManagers = new HashMap<String, MessageManager>();
		mHandler = new Handler(){
			   @Override
			public void handleMessage(android.os.Message msg) {
				   super.handleMessage(msg);
					HashMap map = (HashMap)msg.obj; 
					String key = (String)map.get(KEY);
					Message message = (Message)map.get(MSG);
					MessageManager mm = msgManagers.get(key);
					if(mm!=null){
						mm.getReceiver().onReceive(message);
					}

			}
		};
	}
	public static Notificationcenter getNotificationcenter() {
		if(notificationcenter ==null)
		notificationcenter = new Notificationcenter();
		return notificationcenter;
	}
	public void register(String key,Receiver receive){
		if(key==null||receive==null){
			throw new NullPointerException("key 和 receive 不能为空");
		}
		MessageManager mm = new MessageManager();
		mm.setReceiver(receive);
		// Registering a key that already exists replaces the earlier receiver.
		msgManagers.put(key, mm);
	}
	
	/**
	 * 发消息
	 * @param key
	 * @param msg
	 */
	public void sendMsg(String key,reside.badzc.wait.Message msg){
		
		if(key==null){
			throw new NullPointerException("key不能为空");
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		Log.i("chg", "sendMsg:"+key);
		map.put(KEY, key);
		map.put(MSG, msg);
		android.os.Message m = new android.os.Message();
		m.obj = map;
		m.setTarget(mHandler);
		// Delivery is asynchronous; if no receiver is registered for the key when the message is
		// handled, it is dropped.
		m.sendToTarget();	
	}
	
	public  interface Receiver{
		void onReceive(Message msg);	
	}

	private static final String KEY = "key",MSG="msg";
}
