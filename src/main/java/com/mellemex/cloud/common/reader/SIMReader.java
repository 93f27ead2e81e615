/*
 * Drives a card reader over Bluetooth, OTG or a serial port through chains of hex commands,
 * sending each command only after the reply to the previous one has been checked. connect builds a
 * helper for the link and, on a new thread, connects it, calls getInfo and then doWork, which
 * starts TcpReadThread and sends the first command for the current OperateType. The read thread
 * assembles frames in SimBuffer and passes them to readMessage, which checks them; handleMessage
 * then compares mWriteMessage, the last command sent, to choose the next command. Results and
 * failures reach mHandler as message codes, so type and SetWriteInfo must be set before connect.
 */
package com.mellemex.cloud.common.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mellemex.cloud.common.ByteUtil;
import com.mellemex.cloud.common.Helper;
import com.mellemex.cloud.common.buffer.SimBuffer;
import com.mellemex.cloud.common.enumerate.ConnectType;
import com.mellemex.cloud.common.enumerate.OperateType;
import com.mellemex.cloud.common.helper.BTHelper;
import com.mellemex.cloud.common.helper.OTGHelper;
import com.mellemex.cloud.common.helper.SerialPortHelper;

import java.util.Date;

/**
 * Keeps all protocol state in instance fields that the connect thread and the read thread both
 * touch, so one instance runs one operation at a time.
 */
public class SIMReader extends IReader {
	
	public final String TAG = "SIMReader";
	
	public static final int MESSAGE_CONNECT_FAILED = 10;
	
	public static final int MESSAGE_CONNECT_SUCCESS = 11;
	
	public static final int MESSAGE_READCARD_FAILED = 100;
	
	public static final int MESSAGE_WRITECARD_FAILED = 101;
	
	public static final int MESSAGE_INPUT_SIM = 1001;
	
	public static final int MESSAGE_NOT_BLANK_CARD = 1002;
	
	public static final int MESSAGE_READCARD_SUCCESS = 1003;
	
	public static final int MESSAGE_WRITECARD_SUCCESS = 1004;
	
	public static final int MESSAGE_VOLTAGE_LOW = 1000;
	
	/**
	 * Retry limit: once mErrorCount reaches 3, the next reply is not processed and the operation
	 * is reported as failed.
	 */
	public static int ERROR_COUNT = 3;
	
	/**
	 * A non-blank IMSI during WriteCard is re-read this many times before MESSAGE_NOT_BLANK_CARD
	 * is sent.
	 */
	public static int CHECK_ERROR_COUNT = 1;
	
	/**
	 * Raised on each bad reply just before the same command is resent, and reset when a step
	 * succeeds or when a failure is reported.
	 */
	public int mErrorCount = 0;
	
	public int mCheckErrorCount = 0;
	
	
	//------------------------- cmd define -------------------------
	
	public static String COMMAND_POWER_ON_RESET = "1d1205999200";
	
	public static String COMMAND_POWER_ERASE_IMSI = "1d121201a0d6000009ffffffffffffffffff00";
	
	public static String COMMAND_READ_3F00 = "1d120c02a0a4000002003f0000";
	
	public static String COMMAND_READ_2FE2 = "1d120c02a0a4000002002fe200";
	
	public static String COMMAND_READ_7F20 = "1d120c02a0a4000002007f2000";
	
	public static String COMMAND_READ_6F07 = "1d120c02a0a4000002006f0700";
	
	public static String COMMAND_READ_7F10 = "1d120c02a0a4000002007f1000";
	
	public static String COMMAND_READ_6F42 = "1d120c02a0a4000002006f4200";
	
	public static String COMMAND_READ_6F40 = "1d120c02a0a4000002006f4000";
	
	public static String COMMAND_READ_ICCID = "1d120a12a0b00000000a00";
	
	public static String COMMAND_READ_IMSI = "1d120a12a0b00000000900";
	
	public static String COMMAND_READ_SMS = "1d120a14a0b20000002800";
	
	public static String COMMAND_READ_PHONE = "1d120a14a0b20000001c00";
	
	public static String COMMAND_READ_VOLTAGE = "1d120694000000";
	
	public static String COMMAND_BUZZER = "z1d12089C1015050200";
	
	/**
	 * Takes three hex fields through String.format; sendMessage sends LED commands without waiting
	 * for any reply.
	 */
	public static String COMMAND_CONTROL_LED = "1d1206%1$s%2$s%3$s00"; 
	
	
	/**
	 * The three write templates get the number or IMSI, already run through Helper.reverse, in
	 * place of %1$s.
	 */
	public static String COMMAND_WRITE_IMSI = "1d121c22a0f400001200%1$sffffffffffffffffff00";
	
	public static String COMMAND_WRITE_SMS = "1d123224a0dc01042800fffffffffffffffffffffffffdffffffffffffffffffffffff089168%1$sffffffffffff0000";
	
	public static String COMMAND_WRITE_PHONE = "1d122624a0dc01041c00ffffffffffffffffffffffffffff089168%1$sffffffffff0000";
	
	//------------------------- name define -------------------------
	
	public static String READ_ICCID_NAME = "a";
	
	/**
	 * Each one-letter name is put in front of a command to tag the chain it belongs to;
	 * sendMessage strips that first character before converting the rest from hex, and
	 * handleMessage uses the full tagged string to find the step.
	 */
	public static String WRITE_IMSI_NAME = "b";
	
	public static String WRITE_SMS_NAME = "c";
	
	public static String WRITE_PHONE_NAME = "d";
	
	public static String READ_VOLTAGE_NAME = "e";
	
	public static String CONTROL_LED_NAME = "f";
	
	//------------------------- response define -------------------------
	
	public static int RSP_CHECK_CODE_LENGTH = 2;
	
	/**
	 * Reply layout in hex characters: chars 0-3 are the header, 4-5 the frame length in bytes,
	 * 8-11 the status code, and the data starts at char 12.
	 */
	public static int RSP_CODE_BEGIN_INDEX = 8;
	
	public static int RSP_INFO_BEGIN_INDEX = 12;
	
	/**
	 * Compared with uppercase text, which is why the read thread upper-cases each reply before
	 * passing it on.
	 */
	public static String RSP_CODE_MESSAGE_BEGIN = "1D12";
	
	public static String RSP_CODE_9F = "9F";
	
	public static String RSP_CODE_9000 = "9000";
	
	/**
	 * Eighteen F characters (9 bytes) is the IMSI value that counts as a blank card in the
	 * WriteCard check.
	 */
	public static String EMPTY_CARD = "FFFFFFFFFFFFFFFFFF";
	
	/**
	 * Compared as text with the four-character status code; for upper-case hex of equal length,
	 * text order is the same as numeric order.
	 */
	public static String VOLTAGE_LOWEST = "0E42";
	
	public static String INSTRUCTION_LED_RED = "93";
	
	public static String INSTRUCTION_LED_GREEN = "92";
	
	public static String INSTRUCTION_LED_BLUE = "91";
	
	public OperateType type;
	
	/**
	 * The tagged command awaiting a reply; null means replies are ignored by readMessage.
	 */
	public String mWriteMessage;
			
	public String mWriteICCID;
	
	public String mWriteIMSI;
	
	public String mWriteSMS;
	
	public String mWritePhone;
	
	public String mCommandWriteIMSI;
	
	public String mCommandWriteSms;
	
	public String mCommandWritePhone;
	
	private SimBuffer simBuffer;
	
	public SIMReader(Context context, Handler handler){
		super(context, handler);
		simBuffer = new SimBuffer();
	}
	
	/**
	 * The type parameter hides the OperateType field of the same name, so inside this method, and
	 * inside the thread it starts, type means the connection kind.
	 */
	public void connect(final ConnectType type, final Object ... params) {
		strErrorMsg = null;
		
		switch (type) {
			case BLUETOOTH:
				helper = new BTHelper(mContext, params[0].toString());
				break;
			case OTG:
				helper = new OTGHelper(mContext);
				break;
			case SERIALPORT:
				// For SERIALPORT, params[0] is the port and params[1] the baud rate as text; for
				// BLUETOOTH, params[0] is the device address, also passed to UpdateDeviceId.
				int baudrate = Integer.valueOf(params[1].toString());
				helper = new SerialPortHelper(mContext, String.valueOf(params[0]), baudrate);
				break;
			default:
				return;
		}
		
		// Connecting and getInfo block, so they run off the calling thread; the do/while(false)
		// lets each failure call connectfailed and skip the remaining steps with break.
		new Thread(new Runnable() {
			public void run() {
				do{
					boolean bConnect = helper.connect();
					
					if(bConnect == false){
						connectfailed();
						break;
					}
					
					bConnect = getInfo();
					if(!bConnect){
						connectfailed();
						break;
					}
					
					if(type == ConnectType.BLUETOOTH)
						UpdateDeviceId(params[0].toString(), deviceId);
					
					doWork();
				}while(false);
			}
		}).start();
	}
	
	public void disconnect(){
		if (helper != null) {
			helper.disconnect();
		}
	}
	
	
	private void doWork(){
		isConnected = true;
		new TcpReadThread().start();
		
		// ReadCardNo starts with the "a" power-on reset. ReadCardInfo and WriteCard start with the
		// "c" 3F00 selection, EraseCard with the "b" one.
		switch(type){
		case ReadCardNo:
			sendMessage(READ_ICCID_NAME+COMMAND_POWER_ON_RESET);
			break;
			
		case ReadCardInfo:
			sendMessage(WRITE_SMS_NAME+COMMAND_READ_3F00);
			break;
			
		case WriteCard:
			sendMessage(WRITE_SMS_NAME+COMMAND_READ_3F00);
			break;
			
		case EraseCard:
			sendMessage(WRITE_IMSI_NAME+COMMAND_READ_3F00);
			break;
		}
	}
	
	public void SetWriteInfo(String iccid, String sms, String phone, String imsi)
	{
		mWriteICCID = iccid;
		mWriteSMS = sms;
		mWritePhone = phone;
		mWriteIMSI = imsi;
	}
	
	/**
	 * The message must be a one-letter tag followed by an even-length hex string. When not
	 * connected it only sets strErrorMsg; it always returns null.
	 */
	public String sendMessage(String message) {
		
		if (!isConnected) {
			strErrorMsg = "设备未连接";
		}else if(message.length()>0){
			byte[] sendData = ByteUtil.hexStringToBytes(message.substring(1));
			// LED and buzzer commands clear mWriteMessage so their replies are dropped and the
			// current step is not taken for them.
			if(message.startsWith(CONTROL_LED_NAME) || message.equals(COMMAND_BUZZER))
				mWriteMessage = null;
			else
				mWriteMessage = message;
			
			helper.write(sendData, 0, sendData.length);
			Log.d("sendMessage", "发送的信息："+message);
		}
		return null;
	}
	

	/**
	 * Reads until interrupted, until isConnected is cleared (for example after the IMSI is read
	 * for ReadCardInfo), or until 10 s pass, then disconnects.
	 */
	private class TcpReadThread extends Thread {
		public void run() {
			super.run();
			
			byte[] buffer = new byte[2048];
			
			Date begin = new Date();
			while(!this.isInterrupted() && isConnected){
				Date end = new Date();
				
				// The 10 s limit counts from when the thread started, not from the last data
				// received, so a whole operation must finish within it.
				if(end.getTime()-begin.getTime()>10000)
				{
					isConnected = false;
					break;
				}
					
				int count = helper.read(buffer);
				if(count>0){
					simBuffer.write(buffer, count);
					byte[] cmd = simBuffer.read();
					if (cmd != null) {
						// Spaces are removed and the text is upper-cased so that the checks below
						// can compare it with the uppercase constants.
						String readBuf = ByteUtil.toString(cmd, 0, cmd.length).replace(" ", "").toUpperCase();
						readMessage(readBuf, cmd.length);
					}
				}
			}
			disconnect();
			Log.e(TAG, "TcpReadThread closed...");
		}		
	}
	
	/**
	 * Checks that a reply has a full frame and passes the frame, without its check code, to
	 * handleMessage; len is not used.
	 */
	public void readMessage(String readBufString, int len){
		
		if(mWriteMessage == null || "".equals(mWriteMessage))
			return;
					
		// Runs before the reply is parsed: the tag of the pending command decides the message, "a"
		// giving READCARD_FAILED and "b", "c" or "d" giving WRITECARD_FAILED.
		if(ERROR_COUNT == mErrorCount){
			if(mWriteMessage.startsWith(READ_ICCID_NAME))
				mHandler.sendEmptyMessage(MESSAGE_READCARD_FAILED);
			else if(mWriteMessage.startsWith(WRITE_IMSI_NAME) || mWriteMessage.startsWith(WRITE_PHONE_NAME) || mWriteMessage.startsWith(WRITE_SMS_NAME))
				mHandler.sendEmptyMessage(MESSAGE_WRITECARD_FAILED);

			mErrorCount = 0;
			mCheckErrorCount = 0;
			mWriteMessage = null;
			Log.d("Error count", "error count");
			return;
		}
		
		String tempMessage = readBufString;
		
		Log.e("READ MESSAGE", "--- 接收的信息:"+tempMessage);
		// Fewer than 6 characters cannot hold the header and the length byte, so the reply is
		// dropped without a retry.
		if(tempMessage.length()<6)
			return;

		if(!tempMessage.startsWith(RSP_CODE_MESSAGE_BEGIN))
		{
			mErrorCount++;
			sendMessage(mWriteMessage);
			return;
		}
	
		int frameLength = 0;
		try{
			// Chars 4-5 give the frame length in bytes.
			frameLength = Integer.parseInt(tempMessage.substring(4, 6), 16);
		}catch(Exception ex){
			if(mWriteMessage.startsWith(READ_ICCID_NAME))
				mHandler.sendEmptyMessage(MESSAGE_READCARD_FAILED);
			else if(mWriteMessage.startsWith(WRITE_IMSI_NAME) || mWriteMessage.startsWith(WRITE_PHONE_NAME) || mWriteMessage.startsWith(WRITE_SMS_NAME))
				mHandler.sendEmptyMessage(MESSAGE_WRITECARD_FAILED);
			
			mWriteMessage = null;
			Log.e("frame length error", "frame length error");
			return;
		}
		String receiveMessage;
		// The check code adds 2 characters: length "0A" is 10 bytes, so at least 22 characters are
		// needed and the first 20 are used; a shorter reply is ignored.
		if(tempMessage.length()>=frameLength*2+RSP_CHECK_CODE_LENGTH){

			Log.e("READ MESSAGE", "接收的总信息:"+tempMessage);
		
			receiveMessage = tempMessage.substring(0, frameLength*2);
			handleMessage(receiveMessage);
		}
	}
	
	public void handleMessage(String receiveMessage)
	{
		Log.d("handle message", "处理接收信息："+receiveMessage);
		String message = receiveMessage;
		// The four characters at 8-11, for example "9F1A" or "9000"; select steps need a "9F"
		// start and read and write steps need "9000".
		String rspCode = message.substring(RSP_CODE_BEGIN_INDEX, RSP_INFO_BEGIN_INDEX);
		if((READ_VOLTAGE_NAME+COMMAND_READ_VOLTAGE).equals(mWriteMessage)){
			Log.d("电压值:", "电压值: "+rspCode);
			mWriteMessage = null;
			// Example: "0E40" is less than "0E42", so MESSAGE_VOLTAGE_LOW is sent; a higher value
			// sends nothing.
			if(rspCode.compareTo(VOLTAGE_LOWEST)<=0){
				mHandler.sendEmptyMessage(MESSAGE_VOLTAGE_LOW);
				return;
			}
		}else if(receiveMessage.length()>=14 && receiveMessage.substring(RSP_CODE_BEGIN_INDEX, 14).equals("FF00FF")){
			if(mWriteMessage.startsWith(READ_ICCID_NAME))
				mHandler.sendEmptyMessage(MESSAGE_INPUT_SIM);
			else if(mWriteMessage.startsWith(WRITE_IMSI_NAME) || mWriteMessage.startsWith(WRITE_PHONE_NAME) || mWriteMessage.startsWith(WRITE_SMS_NAME))
				mHandler.sendEmptyMessage(MESSAGE_INPUT_SIM);
			
			mWriteMessage = null;
			return;
		}
		else if((READ_ICCID_NAME+COMMAND_POWER_ON_RESET).equals(mWriteMessage)){
			// Chain "a": power-on reset, then 3F00, then 2FE2, each needing a "9F" status, then
			// the ICCID read, which needs "9000".
			if(rspCode.startsWith(RSP_CODE_9F)){
				sendMessage(READ_ICCID_NAME+COMMAND_READ_3F00);
			}else
			{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((READ_ICCID_NAME+COMMAND_READ_3F00).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9F)){
				mErrorCount = 0;
				sendMessage(READ_ICCID_NAME+COMMAND_READ_2FE2);
			}else
			{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((READ_ICCID_NAME+COMMAND_READ_2FE2).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9F)){
				mErrorCount = 0;
				sendMessage(READ_ICCID_NAME+COMMAND_READ_ICCID);
			}else
			{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((READ_ICCID_NAME+COMMAND_READ_ICCID).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9000)){
				int begin = RSP_INFO_BEGIN_INDEX;
				int end = begin+10*2;
				// Takes 10 bytes (20 hex characters) of data after the status code and runs them
				// through Helper.reverse.
				String iccid = message.substring(begin, end);
				iccid = Helper.reverse(iccid);
				if("".equals(iccid)){
					mErrorCount++;
					sendMessage(mWriteMessage);
				}else{
					mErrorCount = 0;
					// For any other type, the chain stops here and sends nothing more.
					if(type == OperateType.ReadCardNo)
					{
						Message msg = new Message();
						msg.what = MESSAGE_READCARD_SUCCESS;
						msg.obj = iccid;
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
						
						// Reading the card number continues into the card-info flow on this read
						// thread: the "c" selection chain starts, as doWork starts it for ReadCardInfo.
						type = OperateType.ReadCardInfo;
						sendMessage(WRITE_SMS_NAME+COMMAND_READ_3F00);
					}
				}
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_SMS_NAME+COMMAND_READ_3F00).equals(mWriteMessage)){
			Log.d("write sms", "write sms");
			if(rspCode.startsWith(RSP_CODE_9F)){
				mErrorCount = 0;
				sendMessage(WRITE_SMS_NAME+COMMAND_READ_7F10);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_SMS_NAME+COMMAND_READ_7F10).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9F)){
				mErrorCount = 0;
				sendMessage(WRITE_SMS_NAME+COMMAND_READ_6F42);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_SMS_NAME+COMMAND_READ_6F42).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9F)){
				mErrorCount = 0;
				sendMessage(WRITE_SMS_NAME+COMMAND_READ_SMS);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_SMS_NAME+COMMAND_READ_SMS).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9000)){
				mErrorCount = 0;
				if(type == OperateType.ReadCardInfo)
				{
					// Takes hex characters 68-79 of the frame, runs them through Helper.reverse
					// and keeps the first 11.
					int begin = 68;
					
					int end = 80;
					String sms = message.substring(begin, end);
					sms = Helper.reverse(sms);
					sms = sms.substring(0, 11);

					Message msg = new Message();
					msg.what = MESSAGE_READCARD_SUCCESS;
					msg.obj = sms;
					msg.arg1 = 2;
					mHandler.sendMessage(msg);
				}
				
				// A number that is not given (null) is left as it is on the card.
				if(type == OperateType.WriteCard && mWriteSMS != null){
					// The added "f" makes an 11-digit number 12 characters long, so the hex stays
					// whole bytes.
					mCommandWriteSms = String.format(COMMAND_WRITE_SMS, Helper.reverse(mWriteSMS+"f"));
					Log.d("sms", mCommandWriteSms);
					sendMessage(WRITE_SMS_NAME+mCommandWriteSms);
				}else
					sendMessage(WRITE_PHONE_NAME+COMMAND_READ_3F00);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_SMS_NAME+mCommandWriteSms).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9000)){
				mErrorCount = 0;
				mWriteMessage = null;
				sendMessage(WRITE_PHONE_NAME+COMMAND_READ_3F00);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_PHONE_NAME+COMMAND_READ_3F00).equals(mWriteMessage)){
			Log.d("write phone", "write phone");
			if(rspCode.startsWith(RSP_CODE_9F)){
				mErrorCount = 0;
				sendMessage(WRITE_PHONE_NAME+COMMAND_READ_7F10);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_PHONE_NAME+COMMAND_READ_7F10).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9F)){
				mErrorCount = 0;
				sendMessage(WRITE_PHONE_NAME+COMMAND_READ_6F40);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_PHONE_NAME+COMMAND_READ_6F40).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9F)){
				mErrorCount = 0;
				sendMessage(WRITE_PHONE_NAME+COMMAND_READ_PHONE);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_PHONE_NAME+COMMAND_READ_PHONE).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9000)){
				mErrorCount = 0;
				if(type == OperateType.ReadCardInfo)
				{
					// Takes characters 46-59, runs them through Helper.reverse and keeps the first
					// 11, as for the SMS number.
					int begin = 46;
					
					int end = 60;
					
					String phone = message.substring(begin, end);
					phone = Helper.reverse(phone);
					phone = phone.substring(0, 11);
					
					Message msg = new Message();
					msg.what = MESSAGE_READCARD_SUCCESS;
					msg.obj = phone;
					msg.arg1 = 3;
					mHandler.sendMessage(msg);
				}
				
				if(type == OperateType.WriteCard && mWritePhone != null)
				{
					mCommandWritePhone = String.format(COMMAND_WRITE_PHONE, Helper.reverse(mWritePhone+"f"));
					Log.d("phone", mCommandWritePhone);
					sendMessage(WRITE_PHONE_NAME+mCommandWritePhone);
				}
				else
					sendMessage(WRITE_IMSI_NAME+COMMAND_READ_3F00);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_PHONE_NAME+mCommandWritePhone).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9000)){
				mErrorCount = 0;
				mWriteMessage = null;
				sendMessage(WRITE_IMSI_NAME+COMMAND_READ_3F00);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_IMSI_NAME+COMMAND_READ_3F00).equals(mWriteMessage)){
			Log.d("write imsi", "write imsi");
			if(rspCode.startsWith(RSP_CODE_9F)){
				mErrorCount = 0;
				sendMessage(WRITE_IMSI_NAME+COMMAND_READ_7F20);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_IMSI_NAME+COMMAND_READ_7F20).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9F)){
				mErrorCount = 0;
				sendMessage(WRITE_IMSI_NAME+COMMAND_READ_6F07);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_IMSI_NAME+COMMAND_READ_6F07).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9F)){
				// For EraseCard, the erase is sent without a read and without resetting
				// mErrorCount.
				if(type == OperateType.EraseCard)
				{
					sendMessage(WRITE_IMSI_NAME+COMMAND_POWER_ERASE_IMSI);
				}
				else{
					mErrorCount = 0;
					sendMessage(WRITE_IMSI_NAME+COMMAND_READ_IMSI);
				}
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_IMSI_NAME+COMMAND_READ_IMSI).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9000)){
				int begin = RSP_INFO_BEGIN_INDEX;
				int end = begin + 9*2;
				String imsi = message.substring(begin, end);
				
				// Helper.reverse output without its first 3 characters is sent with arg1 4; arg1 1
				// to 4 mark ICCID, SMS number, phone number and IMSI within
				// MESSAGE_READCARD_SUCCESS.
				if(type == OperateType.ReadCardInfo)
				{
					Message msg = new Message();
					msg.what = MESSAGE_READCARD_SUCCESS;
					msg.obj = Helper.reverse(imsi).substring(3);
					msg.arg1 = 4;
					mHandler.sendMessage(msg);
					// Clearing isConnected ends TcpReadThread, which then disconnects; this is the
					// last step of ReadCardInfo.
					isConnected = false;
				}else if(type == OperateType.WriteCard){

					if(EMPTY_CARD.equals(imsi)){
						mErrorCount = 0;
						mCheckErrorCount = 0;
						// "809" is put in front of the new IMSI before Helper.reverse, and the
						// result fills the write template.
						mCommandWriteIMSI = String.format(COMMAND_WRITE_IMSI, Helper.reverse("809"+mWriteIMSI));
						Log.d("write imsi", "write ismi:"+mCommandWriteIMSI);
						sendMessage(WRITE_IMSI_NAME+mCommandWriteIMSI);
					}else{
						// With CHECK_ERROR_COUNT at 1, the first non-blank reply re-reads the IMSI
						// once, and a second non-blank reply reports MESSAGE_NOT_BLANK_CARD.
						if(mCheckErrorCount == CHECK_ERROR_COUNT){
							mCheckErrorCount = 0;
							mErrorCount = 0;
							mHandler.sendEmptyMessage(MESSAGE_NOT_BLANK_CARD);
						}
						else{
							mCheckErrorCount++;
							sendMessage(mWriteMessage);
						}
					}
				}
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_IMSI_NAME+mCommandWriteIMSI).equals(mWriteMessage)){
			// Writing the IMSI is the last step of WriteCard; MESSAGE_WRITECARD_SUCCESS is also
			// used for a finished erase.
			if(rspCode.startsWith(RSP_CODE_9000)){
				mErrorCount = 0;
				mHandler.sendEmptyMessage(MESSAGE_WRITECARD_SUCCESS);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}else if((WRITE_IMSI_NAME+COMMAND_POWER_ERASE_IMSI).equals(mWriteMessage)){
			if(rspCode.startsWith(RSP_CODE_9000)){
				mErrorCount = 0;
				mHandler.sendEmptyMessage(MESSAGE_WRITECARD_SUCCESS);
			}else{
				mErrorCount++;
				sendMessage(mWriteMessage);
			}
		}
	}
}
