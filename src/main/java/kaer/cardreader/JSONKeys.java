/*
 * Constants naming the JSON keys of reader messages, grouped under Client, so code that builds or
 * reads a message uses these names instead of literal strings. RESULT and RESULTCODE share a
 * description but are separate keys.
 */
package kaer.cardreader;

public class JSONKeys {

	public static class Client {
		public final static String CMD = "cmd"; // 消息命令
		public final static String FROM = "from"; // 消息发送方
		public final static String TO = "";
		public final static String TYPE = "type"; // 消息类型
		public final static String DATA = "data"; // 消息体
		public final static String RESULT = "result";// 消息处理结果
		public final static String RESULTCODE = "resultCode"; // 消息处理结果
		public final static String MSG = "msg"; // 消息或错误信息
		public final static String ROLE = "role";// 角色

		/**
		 * The keys from here on carry no description; each value is the key text exactly as it
		 * appears in a message.
		 */
		public final static String SESSIONTOKEN = "sessionToken";
		public final static String CLIENTTOKEN = "clientToken";
		public final static String DEVICETOKEN = "deviceToken";
		public final static String DEVICEMAC = "deviceMac";
		public final static String CARDADDRESS = "cardAddress";
		public final static String CRADNAME = "cardName";
		public final static String CARDNUM = "cardNum";
		public final static String TRANSNUM = "transNum";
		public final static String USERNAME = "userName";
		public final static String PWD = "";
		public final static String SAMVID = "";
		public final static String NAME = "name";
	}

}
