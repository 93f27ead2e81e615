/*
 * Drives a Bluetooth card reader for two jobs: reading an identity card, and reaching a SIM card
 * through CardReader over this channel. The driver is built from the connection parameters, with
 * IdCardHandler, StateHandler and RetryHandler as its callbacks. Results, progress and errors
 * reach the UI as Handler messages. Each read, query and write closes the reader when it ends, so
 * the caller must call registerBlueCard again before the next operation. The connected flag, the
 * progress state and the current card object are shared with the callback classes.
 */
package sunrise.bluetooth;

import android.content.Context;
import android.os.Handler;

import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import card.CardChannel;
import card.CardReader;

import app.env.BluetoothReader;
import app.env.ReaderManager;
import app.env.ReaderParams;
import app.env.ServerInfo;

/**
 * 读卡类
 */
public class SRBluetoothCardReader implements CardChannel,ISRBluetoothCardReader{
	
	/** 连接参数 */
	private ReaderParams mManagerInfo;


	/**
	 * Card filled during the current read; readCard replaces it at the start and IdCardHandler
	 * writes into it.
	 */
	IdentityCardZ  mIdentityCardZ;
	/** 读卡驱动 */
	private BluetoothReader mReaderDriver;


	/**
	 * Maps driver error codes to "code:description" texts and is filled in initReader.
	 */
	private Map errorMap = null;


	/**
	 * Highest state reported in the current read; StateHandler sends a progress step only when a
	 * new state exceeds it.
	 */
	int nowState = 0;
	/**
	 * 界面处理句柄
	 */
	private Handler mHandler;


	/** 阅读器是否已连接 */
	private boolean mIsReaderConnected = false;



	/**
	 * Timeout passed to the driver by the no-argument readCard; setTimeOut changes it.
	 */
	private long mTimeOut = 30000;
	
	public SRBluetoothCardReader(Handler handler,Context mContext) {
		this.mHandler = handler;
		// Host and port come from the system properties reader.manage.host and reader.manage.port,
		// with built-in defaults when they are unset.
		mManagerInfo = new ReaderParams().setUserId("demo_account").setPassword("PASSWORD_PLACEHOLDER").setName(System.getProperty("reader.manage.host", "203.0.113.10"))
				.setType(Integer.getInteger("reader.manage.port", 6100));
		// Must run after the parameters are set, because the driver is created with mManagerInfo.
		initReader();
	}

	public SRBluetoothCardReader(Handler handler,Context mContext,String host,int port,String userid,String psd) {
		this.mHandler = handler;
		// Reuses the manager's stored configuration when there is one and overrides only
		// credentials, host and port.
		ReaderParams old = ReaderManager.getInstance().getConfig();
		if(old==null)
			old = new ReaderParams();
		mManagerInfo = old.setUserId(userid).setPassword(psd).setName(host).setType(port);
		initReader();
		ReaderManager  rm = ReaderManager.getInstance().setContext(mContext);
		rm.startBackground();
	}


	// 错误信息格式为 "代码:描述"，未知错误按 -6 处理
		private void handlerError(int err) {
		try {
			// An unknown code falls back to the -6 text. Only the part after the colon is sent, as
			// message 4 with the code in both int arguments; e.g. -3 sends the 网络异常 description
			// without the 40003 prefix.
			String errstr = (String)errorMap.get(err);
			if(errstr==null){
				errstr = (String)errorMap.get(-6);
			}
			String[] errstrs = errstr.split(":");
			mHandler.obtainMessage(4, err, err,errstrs[1])
					.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Posts the object to the UI handler under the given code; the callback classes report through
	 * this.
	 */
	final void handlerMessage(int what, Object info) {
		mHandler.obtainMessage(what, info).sendToTarget();
	}


	private void initErrorMap() {
		errorMap = new HashMap();
		errorMap.put(-1,"40001:阅读器连接失败，证件信息获取失败，请勿销售。(序号：40001)");
		errorMap.put(-2,"40002:阅读器繁忙，证件信息获取失败，请勿销售。(序号40002)");
		errorMap.put(-3,"40003:网络异常，证件信息获取失败，请勿销售。(序号40003)");
		errorMap.put(-4,"40004:读取失败，证件信息获取失败，请勿销售。(序号40004)");
		errorMap.put(-5,"40005:服务器处理失败。证件信息获取失败，请勿销售。(序号40005)");
		errorMap.put(-6,"40006:阅读器错误。证件信息获取失败，请勿销售。(序号40006)");
		errorMap.put(-7,"40007:读取失败。证件信息获取失败，请勿销售。(序号40007)");
		errorMap.put(-8,"40008:读取失败。证件信息获取失败，请勿销售。(序号40008)");
		errorMap.put(-9,"40009:服务器处理失败。证件信息获取失败，请勿销售。(序号40009)");
		errorMap.put(-10,"40010:服务器连接超时。证件信息获取失败，请勿销售。(序号40010)");
		errorMap.put(-11,"40011:服务器处理失败。证件信息获取失败，请勿销售。(序号40011)");
		errorMap.put(-12,"40012:服务器繁忙。证件信息获取失败，请勿销售。(序号40012)");
	}


	private void initReader() {
		mReaderDriver = new BluetoothReader(new IdCardHandler(this),
				new StateHandler(this), new RetryHandler(), mManagerInfo);
		initErrorMap();
	}


	@Override
	public void cardPowerOff() {
		try {
			mReaderDriver.powerOffSam();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean cardPowerOn() {
		try {
			// Success means powerOnSam returned a non-null response; any exception counts as
			// failure.
			return mReaderDriver.powerOnSam()!=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void closedReader() {
		try {
			mReaderDriver.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The flag is cleared even when disconnect throws, so later calls treat the reader as not
		// connected.
		mIsReaderConnected = false;
	}

	@Override
	public String getServerAddress() {
		return mManagerInfo.getServer().getHost();
	}

	@Override
	public int getServerPort() {
		return  mManagerInfo.getServer().getPort();
	}


	public String queryImsi() {
		try {
			// Without a connection, or when power-on fails, the no-device code is returned. An
			// exception gives "-1", and the reader is closed in every case.
			if(!mIsReaderConnected)
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			if(!this.cardPowerOn())
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			CardReader cr = new CardReader(this);
			return cr.readImsi();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closedReader();
		}
		return "-1";
	}


	public String queryPhoneNumber() {
		try {
			if(!mIsReaderConnected)
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			if(!this.cardPowerOn())
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			CardReader cr = new CardReader(this);
			return cr.readPhoneNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closedReader();
		}
		return "-1";
	}


	public String queryUsimNo() {
		try {
			if(!mIsReaderConnected)
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			if(!this.cardPowerOn())
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			CardReader cr = new CardReader(this);
			return cr.readIccid();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closedReader();
		}
		return "-1";
	}


	/**
	 * 阅读
	 */
	@Override
	public  void readCard() {
		readCard(mTimeOut);
	}


	/**
	 * Sends message 1, then resets the progress state and the card object before blocking on the
	 * driver. A non-zero result, or an exception treated as -6, becomes message 4. The reader is
	 * closed afterwards, and message 2 with 100 is sent even after a failure.
	 */
	public void readCard(long timeout) {
		try {
			// 1: 读卡开始
			mHandler.obtainMessage(1, null)
					.sendToTarget();
			nowState = 0;
			mIdentityCardZ = new IdentityCardZ();
			int ret = mReaderDriver.readCardTimeout(timeout);
			if (ret != 0) {
				handlerError(ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handlerError(-6);
		} finally {
			closedReader();
		}
		// 2: 读卡进度
		handlerMessage(2, 100);
	}


	/**
	 * CARDTYPE is "1" when the IMSI read returns "-1" and "0" otherwise. Success depends only on
	 * an ICCID other than "-1".
	 */
	public IDReadCardInfo readCardInfo(){
		IDReadCardInfo info = new IDReadCardInfo();
		try{
			if(!mIsReaderConnected)
			{
				info.retCode = IDReadCardInfo.RES_CARD_NO_DERVICE;
				return info;
			}

			if(!this.cardPowerOn())
			{
				info.retCode = IDReadCardInfo.RES_CARD_FAILED;
				return info;
			}

			CardReader cr = new CardReader(this);

			String imsi =cr.readImsi();
			String iccid = cr.readIccid();

			if("-1".equalsIgnoreCase(imsi))
			{
				info.CARDTYPE = "1";
			}else
			{
				info.CARDTYPE = "0";
			}

			if("-1".equalsIgnoreCase(iccid)){
				info.retCode = IDReadCardInfo.RES_CARD_FAILED;
				info.ICCID = "";
			}else
			{
				info.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
				info.ICCID = iccid;
			}

		}catch(Exception e)
		{
			e.printStackTrace();
			info.retCode = IDReadCardInfo.RES_CARD_FAILED;
		}finally {
			closedReader();
		}

		return info;
	}

	/**
	 * 同步读卡
	 */
	public IdentityCardZ readCardSync()  {
		// The card counts as read only if the photo callback set the avatar during readCard.
		readCard();
		if(mIdentityCardZ.avatar!=null)
			return mIdentityCardZ;
		return null;

	}


	@Override
	public boolean registerBlueCard(String blueaddress) {
		// Zero means connected; any other code goes through handlerError and leaves the flag
		// false.
		int ret = mReaderDriver.connectTo(blueaddress);
		if (ret != 0) {
			mIsReaderConnected = false;
			handlerError(ret);
		} else {
			mIsReaderConnected = true;
		}

		return ret == 0;
	}


	public boolean registerBlueCard() {
		// Same rules as the address version, but the driver's open() makes the connection.
		int ret = mReaderDriver.open();
		if (ret != 0) {
			mIsReaderConnected = false;
			handlerError(ret);
		} else {
			mIsReaderConnected = true;
		}

		return ret == 0;
	}


	@Override
	public void setTheServer(String serverhost, int serverPort)
	{
		// getServerAddress and getServerPort read the server back from mManagerInfo.
		mManagerInfo.setServer(new ServerInfo().setHost(serverhost)
				.setPort(serverPort));
	}



	public void setTimeOut(long miss) {
		mTimeOut = miss;
	}


	@Override
	public byte[] transmitCard(byte[] request) {
		byte[] rs = null;
		try {
			// Returns null when the driver throws IOException.
			rs = mReaderDriver.transmitCard(request);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}


	public int writeIMSI(String strIMSI) {
		try {
			// Returns -4 when not connected and 2 when power-on fails; otherwise it returns the
			// checkImsi result. An exception gives 0.
			if(!mIsReaderConnected)
				return -4;
			if(!this.cardPowerOn())
				return 2;
			CardReader cr = new CardReader(this);
			return cr.checkImsi(strIMSI);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closedReader();
		}

		return 0;
	}


	public int writeMSGNumber(String strMSGNumber,String notify) {
		try {
			// Same return codes as writeIMSI, with the write-script result on success.
			if(!mIsReaderConnected)
				return -4;
			if(!this.cardPowerOn())
				return 2;
			CardReader cr = new CardReader(this);
			return cr.runWriteScript(strMSGNumber,notify);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closedReader();
		}
		return 0;

	}

	public String writeScaleCard(String str2G, String strICCID, String strIMSI) {
		return null;
	}

	public String writeScaleCard(String str2G, String strICCID, String strIMSI,String PhoneNumber) {
		String strRs = "0";
		try {
			// Both no connection and a power-on failure give "-3".
			if(!mIsReaderConnected)
				return "-3";
			if(!this.cardPowerOn())
				return "-3";
			CardReader cr = new CardReader(this);
			strRs = cr.writeCard(str2G,strICCID,strIMSI,PhoneNumber);
			if("0".equals(strRs))
				return strRs;
			// 结果以 "||" 分隔，第二段为错误代码
			String [] strRsArray = strRs.split("\\|\\|");
			if("-2".equals(strRsArray[1])){
				return "-2";
			}else if("-4".equals(strRsArray[1])){
				return "-4";
			}else if("-3".equals(strRsArray[1])){
				return"-3";
			}else{
				return "其它";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closedReader();
		}
		return"-3";
	}
}
