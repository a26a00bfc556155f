/*
 * Holds the Bluetooth text protocol for a vehicle terminal. Event gives each outgoing command's
 * template and flag, EventResp lists the exact reply strings with their messages, and CARSTATE
 * maps flags to link and action states. A caller takes an Event and fills its placeholder through
 * replacePin, replaceMatch or replaceHuanChe when the template has one. After sending it, the
 * caller passes the same Event with the reply to containsInResp, which looks up the EventResp only
 * among that command's replies. The instance flag running is cleared by containsInResp, and the
 * static lengthPrefix is shared by every caller of replaceHuanChe.
 */
package com.telvelio.vellator.using.v3;

import abe.imodel.ActiveOrderBean;

/*
* 设备实时行驶命令
* */
public class UsingHelper {
	// 还车命令中的长度前缀
	private static String lengthPrefix ="";

	/***
	 * 设备返回的应答码
	 */
	public static enum EventResp {
//--------------------------------认证-------------------------------------
		
		match_err_1("[TM06ERR999FF]", "校验错误"),
		match_err_2("[TM06ERR002FF]", "认证码错误"),
		match_err_3("[TM06SUC000FF]", "认证通过"),
		match_err_4("[TM06ERR001FF]", "TCU没有订单"),
		
		/**
		 * Carries the same message as match_err_4 under a shorter code; containsInResp accepts
		 * both codes in every command group.
		 */
		match_err_5("[TM6ERR001FF]", "TCU没有订单"),

		// ----------------------------鸣笛-------------------------------
		call_err_1("[TM06ERR999FF]", "校验错误"),
		call_err_2("[TM06SUC100FF]", "鸣笛成功"),
		call_err_3("[TM06ERR101FF]", "车在行驶中"),

		// ----------------------------车锁-------------------------------
		closedoor_err_1("[TM06ERR999FF]", "校验错误"),
		closedoor_err_2("[TM06SUC400FF]", "关门成功"),
		closedoor_err_3("[TM06ERR401FF]", "车在行使中"),

		// ----------------------------车门控制-------------------------------
		opendoor_err_1("[TM06ERR999FF]", "校验错误"),
		opendoor_err_2("[TM06SUC200FF]", "开门成功"),
		opendoor_err_3("[TM27UTMxxxxxxxxxxxxxxxxxxSUC200FF]", "首次开门成功"),
		opendoor_err_4("[TM06ERR201FF]", "车在行使中"),
		
		
		// ----------------------------点火-------------------------------
		dianhuo_err_1("[TM06ERR999FF]", "校验错误"),
		dianhuo_err_2("[TM06ERR302FF]", "Pin错误"),
		dianhuo_err_3("[TM06SUC300FF]", "点火成功"),
		dianhuo_err_4("[TM06ERR303FF]", "充电线未拔出"),
		dianhuo_err_5("[TM27STMxxxxxxxxxxxxxxxxxxSUC300FF]", "首次点火成功"),

		// ----------------------------还车结束-------------------------------
		huanche_end_err_1("[TM06ERR999FF]", "校验错误"),
		huanche_end_err_2("[TM00RTMxxxxxxxxxxxxxxxxxxxGPS0xxxxxxxxxxxxxxxxxxxSUC500FF]", "成功"),

		// ----------------------------还车-------------------------------
		huanche_err_1("[TM06ERR999FF]", "校验错误"),
		huanche_err_2("[TM06ERR502FF]", "充电线未插入"),
		huanche_err_3("[TM06ERR503FF]", "未在充电"),
		huanche_err_4("[TM06ERR504FF]", "钥匙未回到off"),
		huanche_err_5("[TM06ERR505FF]", "车门未关"),
		huanche_err_6("[TMGPSxxxxxxxxxxxxxxxxxxxxFF]", "还车成功"),
		huanche_err_7("[TM06ERR506FF]", "未还到指定站点"),
		
		
		// ----------------------------版本设置-------------------------------
		set_version_err_1("[TM06SUC600FF]", "收到"),
		set_version_err_2("[TM06ERR999FF]", "校验错误"),

		;
		/**
		 * code is compared whole, with equals, against a received reply, and msg is the text for
		 * it; both are public and not final.
		 */
		public String code;
		public String msg;

		private EventResp(String code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		
	}
	
	/**
	 * Each state that shares a name with an Event also shares its flag (callblow, 203, has no
	 * state); 198, 197 and the negative flags describe the Bluetooth link and have no command.
	 */
	public static  enum CARSTATE{
		opendoor(201), dianhuo(202), huanche(400), huanche_end(401), closedoor(200), bluetooth_matched(199),
		bluetooth_connected(198), bluetootn_connecting(197), 
		set_version(402),
		bluetootn_disconnect(-11), 
		bluetootn_end_scan(-10), 
		bluetootn_start_scan(-9), 
		bluetootn_init(-8), 
		;
		private int flag;
		private CARSTATE(int flag) {
			this.flag = flag;
		}

		public int getFlag() {
			return flag;
		}

		/**
		 * Uses only its argument, never the constant it is called on. Only six flags are mapped
		 * and any other falls back to bluetootn_init, e.g. findState(401) gives huanche_end but
		 * findState(199) gives bluetootn_init.
		 */
		public CARSTATE findState(int flag) {

			CARSTATE c = bluetootn_init;
			switch (flag) {
			case 201:
				c = opendoor;
				break;
			case 200:
				c = closedoor;
				break;
			
			case 400:
				c = huanche;
				break;
			case 401:
				c = huanche_end;
				break;
			
			case 402:
				c = set_version;
				break;
			case 202:
				c = dianhuo;
				break;
				
			default:
				break;
			}
			return c;
		}

	}
	
	/**
	 * Public instance flag; containsInResp sets it to false whenever it is given a command.
	 */
	public  boolean running = false;
	
	/***
	 * 发送给设备的命令
	 */
	public static enum Event {
		/**
		 * Each constant pairs a flag with a bracketed template; the x runs in dianhuo,
		 * bluetooth_matched and huanche_end are filled by the replace methods, the other templates
		 * are sent as they stand.
		 */
		callblow  	(203,"[MT03WHCFF]"),
		opendoor		(201,"[MT03OPNFF]"),
		dianhuo			(202,"[MT09STRxxxxxxFF]"),
		huanche		(400,"[MT03AVAFF]"),
		closedoor		(200,"[MT03LCKFF]"),
		bluetooth_matched		(199,"[MT09AUTxxxxxxFF]"),
		
		huanche_end	(401,"[MTxxxxxxxxxFF]"),
		
		set_version		(402,"[MT09CVRV1.0.0FF]"),
		;
		

		public int flag;
		public String cmd;

		private Event(int flag, String cmd) {
			this.flag = flag;
			this.cmd = cmd;
		}
		
		/**
		 * 把PIN填入点火命令
		 * */
		public String replacePin(String pin,Event e){

			// Only the argument e is checked, not the constant the method is called on, so any e
			// other than dianhuo gives null. The six-x run is replaced by pin, e.g. pin 123456
			// gives [MT09STR123456FF].
			String cmd = null;		
			if(e==dianhuo)
				cmd = (dianhuo.getCmd().replace("xxxxxx", pin));
			return cmd ;
		}

		/**
		 * 组装还车结束命令：两位长度 + "RTC" + 内容
		 * */
		public String replaceHuanChe(String content,Event e){
			// Example: content ABCDEF gives len 6 + 3 = 9, prefix 09, content 09RTCABCDEF and the
			// command [MT09RTCABCDEFFF]; lengths below 10 are padded to two digits.
			int len  = content.length()+"RTC".length();
			if(len <10){
				lengthPrefix = "0"+String.valueOf(len);
			}else {
				lengthPrefix = String.valueOf(len);
			}
			content= lengthPrefix+"RTC"+content;
			String cmd = null;
			// The prefix has already been computed and stored even when e is not huanche_end, in
			// which case null is returned.
			if(e== huanche_end)
				cmd = (huanche_end.getCmd().replace("xxxxxxxxx", content));
			return cmd ;
		}

		/**
		 * 把订单的蓝牙认证码填入认证命令
		 * */
		public String replaceMatch(ActiveOrderBean order,Event e){
			String cmd = null;
			// This returns null unless e is bluetooth_matched. order must be non-null for that case.
			if(e== bluetooth_matched)
				cmd = (bluetooth_matched.getCmd().replace("xxxxxx", order.getBlueTooths()));
			return cmd ;
		}
		public String getCmd() {
			return cmd;
		}

		public int getFlag() {
			
			return flag;
		}
	}
	
	/**
	 * Response codes repeat across commands (the "[TM06ERR999FF]" check error appears in every
	 * group), so a reply is only matched against the group of the command that was sent. Returns
	 * null when e is null or nothing matches exactly; no trimming is done. With a non-null e,
	 * message must not be null. Any non-null e clears running, even without a match.
	 */
	public EventResp containsInResp(Event e, String message) {

		EventResp r = null;
		if (e != null) {
			
			running = false;
			
			// Codes within a group all differ, so branch order does not change the result; across
			// groups the same code gives different constants, e.g. [TM06ERR999FF] yields
			// match_err_1 here but dianhuo_err_1 for dianhuo.
			if (e == Event.bluetooth_matched) {
				if(message.equals(EventResp.match_err_1.code)){
					r=EventResp.match_err_1;
				}else if(message.equals(EventResp.match_err_2.code)){
					r=EventResp.match_err_2;
				}else if(message.equals(EventResp.match_err_3.code)){
					r=(EventResp.match_err_3);
				}else if(message.equals(EventResp.match_err_4.code)){
					r=EventResp.match_err_4;
				}else if(message.equals(EventResp.match_err_5.code)){
					r=EventResp.match_err_5;
				}
			} else if (e == Event.dianhuo) {
				if(message.equals(EventResp.dianhuo_err_1.code)){
					r=EventResp.dianhuo_err_1;
				}else if(message.equals(EventResp.dianhuo_err_2.code)){
					r=(EventResp.dianhuo_err_2);
				}else if(message.equals(EventResp.dianhuo_err_3.code)){
					r=(EventResp.dianhuo_err_3);
				}else if(message.equals(EventResp.dianhuo_err_4.code)){
					r=EventResp.dianhuo_err_4;	
				}else if(message.equals(EventResp.match_err_4.code)){
					r=EventResp.match_err_4;
				}else if(message.equals(EventResp.match_err_5.code)){
					r=EventResp.match_err_5;
				}
			} else if (e == Event.callblow) {
				if(message.equals(EventResp.call_err_1.code)){
					r=(EventResp.call_err_1);
				}else if(message.equals(EventResp.call_err_2.code)){
					r=(EventResp.call_err_2);
				}else if(message.equals(EventResp.call_err_3.code)){
					r=(EventResp.call_err_3);
				}else if(message.equals(EventResp.match_err_4.code)){
					r=EventResp.match_err_4;
				}else if(message.equals(EventResp.match_err_5.code)){
					r=EventResp.match_err_5;
				}
			} else if (e == Event.opendoor) {
				if(message.equals(EventResp.opendoor_err_1.code)){
					r=(EventResp.opendoor_err_1);
				}else if(message.equals(EventResp.opendoor_err_2.code)){
					r=(EventResp.opendoor_err_2);
				}else if(message.equals(EventResp.opendoor_err_4.code)){
					r=(EventResp.opendoor_err_4);
				}else if(message.equals(EventResp.match_err_4.code)){
					r=EventResp.match_err_4;
				}else if(message.equals(EventResp.match_err_5.code)){
					r=EventResp.match_err_5;
				}
			} else if (e == Event.closedoor) {
				if(message.equals(EventResp.closedoor_err_1.code)){
					r=(EventResp.closedoor_err_1);
				}else if(message.equals(EventResp.closedoor_err_2.code)){
					r=(EventResp.closedoor_err_2);
				}else if(message.equals(EventResp.closedoor_err_3.code)){
					r=(EventResp.closedoor_err_3);
				}else if(message.equals(EventResp.match_err_4.code)){
					r=EventResp.match_err_4;
				}else if(message.equals(EventResp.match_err_5.code)){
					r=EventResp.match_err_5;
				}
			} else if (e == Event.huanche) {
				// The return group accepts the most replies: its seven own codes, then the two
				// no-order codes.
				if(message.equals(EventResp.huanche_err_1.code)){
					r=(EventResp.huanche_err_1);
				}else if(message.equals(EventResp.huanche_err_2.code)){
					r=(EventResp.huanche_err_2);
				}else if(message.equals(EventResp.huanche_err_3.code)){
					r=(EventResp.huanche_err_3);
				}else if(message.equals(EventResp.huanche_err_4.code)){
					r=(EventResp.huanche_err_4);
				}else if(message.equals(EventResp.huanche_err_5.code)){
					r=(EventResp.huanche_err_5);
				}else if(message.equals(EventResp.huanche_err_6.code)){
					r=(EventResp.huanche_err_6);
				}else if(message.equals(EventResp.huanche_err_7.code)){
					r=(EventResp.huanche_err_7);
				}else if(message.equals(EventResp.match_err_4.code)){
					r=EventResp.match_err_4;
				}else if(message.equals(EventResp.match_err_5.code)){
					r=EventResp.match_err_5;
				}		
			} else if (e == Event.huanche_end) {
				if(message.equals(EventResp.huanche_end_err_1.code)){
					r=(EventResp.huanche_end_err_1);
				}else if(message.equals(EventResp.huanche_end_err_2.code)){
					r=(EventResp.huanche_end_err_2);
				}else if(message.equals(EventResp.match_err_4.code)){
					r=EventResp.match_err_4;
				}else if(message.equals(EventResp.match_err_5.code)){
					r=EventResp.match_err_5;
				}					
			}   else if (e == Event.set_version) {
				if(message.equals(EventResp.set_version_err_1.code)){
					r=(EventResp.set_version_err_1);
				}else if(message.equals(EventResp.set_version_err_2.code)){
					r=EventResp.set_version_err_2;				
				}else if(message.equals(EventResp.match_err_4.code)){
					r=EventResp.match_err_4;
				}else if(message.equals(EventResp.match_err_5.code)){
					r=EventResp.match_err_5;
				}
				
			}
		}
		
		return r;

	}
	
	
	
}
