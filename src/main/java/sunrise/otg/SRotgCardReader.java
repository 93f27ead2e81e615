/*
 * Connects to an OTG reader through IdCardReader to read an ID card with help from a remote
 * server, and to exchange APDUs with a SIM card. For ID cards, readCard runs authentication while
 * the library calls back stateChanged, idInfo and idImage; these fill the shared info object and
 * post Handler messages: 0 for text fields, 1 for start, 2 for a progress percent, 3 for the
 * photo, 4 for an error and 6 for network delay. Each SIM method needs registerOTGCard to have set
 * mIsReaderConnected. It then powers the card on and drives a CardReader over this class's
 * transmitCard. It closes the reader afterwards, which clears the flag, so the next SIM call must
 * open the reader again.
 */
package sunrise.otg;

import android.content.Context;
import android.os.Handler;

import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.env.IdCardListener;
import app.env.IdCardReader;
import app.env.ReaderManager;
import app.env.ReaderParams;
import app.env.RetryPolicy;
import app.env.ServerInfo;
import app.env.StateListener;
import card.CardChannel;
import card.CardReader;

public class SRotgCardReader implements CardChannel, IdCardListener,
		StateListener, RetryPolicy, ISRotgCardReader {
	/**
	 * Maps a negative result code to a string of the form "code:message". handlerError sends only
	 * the text after the first ASCII colon.
	 */
	private Map errorMap = null;
	private Handler mHandler;
	private Context mContext;
	private ReaderParams mManagerInfo;
	private IdCardReader otgReader;
	private boolean mIsReaderConnected;
	private IdentityCardZ info;
	/**
	 * Highest reader state seen during the current read. readCard resets it to 0 so that progress
	 * only moves forward.
	 */
	private int nowState;

	/**
	 * These two fields are set only by setTheServer. Until then the getters return null and 0.
	 */
	private String server_ip;
	private int server_port;

	public SRotgCardReader(Handler mHandler, Context mContext, String serverIp,
			int serverPort, String userId, String pwd) {
		this.mHandler = mHandler;
		// Reuses the manager's shared config when one exists. The server IP is passed to setName
		// and the port to setType.
		ReaderParams config = ReaderManager.getInstance().getConfig();
		if (config == null) {
			config = new ReaderParams();
		}
		mManagerInfo = config.setUserId(userId)
				.setPassword(pwd).setName(serverIp)
				.setType(serverPort);
		this.mContext = mContext;

		// mManagerInfo must be built before this call, because IdCardReader receives it.
		initReader();
		ReaderManager.getInstance().setContext(mContext).startBackground();
	}
	public SRotgCardReader(Handler mHandler, Context mContext) {
		this.mHandler = mHandler;
		this.mContext = mContext;
		// Host and port come from the system properties, with defaults. Unlike the other
		// constructor, this one does not start the ReaderManager background.
		mManagerInfo = new ReaderParams().setUserId("YOUR_ACCOUNT")
				.setPassword("YOUR_PASSWORD").setName(System.getProperty("reader.manage.host", "203.0.113.10"))
				.setType(Integer.getInteger("reader.manage.port", 6100));

		initReader();
	}

	/**
	 * An unknown code falls back to the -2 entry. The message is posted as what=4, with the code
	 * in both arg1 and arg2.
	 */
	private void handlerError(int arg1) {
		try {
			String msg = (String) errorMap.get(arg1);
			if (msg == null) {
				msg = (String) errorMap.get(-2);
			}
			// The messages contain no ASCII colon besides the first one; "序号：" uses a full-width
			// colon. So sMsg[1] is the whole text, for example everything after "40003:" for code
			// -3.
			String[] sMsg = msg.split(":");
			mHandler.obtainMessage(4, arg1, arg1, sMsg[1]).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handlerMessage(int type, Object obj) {
		mHandler.obtainMessage(type, obj).sendToTarget();
	}

	private void initErrorMap() {
		errorMap = new HashMap();
		errorMap.put(-1,
				"40001:阅读器连接失败，证件信息获取失败，请勿销售。(序号：40001)");
		errorMap.put(-2,
				"40002:阅读器繁忙，证件信息获取失败，请勿销售。(序号40002)");
		errorMap.put(-3,
				"40003:网络异常，证件信息获取失败，请勿销售。(序号40003)");
		errorMap.put(-4,
				"40004:读取失败，证件信息获取失败，请勿销售。(序号40004)");
		errorMap.put(-5,
				"40005:服务器处理失败。证件信息获取失败，请勿销售。(序号40005)");
		errorMap.put(-6,
				"40006:阅读器错误。证件信息获取失败，请勿销售。(序号40006)");
		errorMap.put(-7,
				"40007:读取失败。证件信息获取失败，请勿销售。(序号40007)");
		errorMap.put(-8,
				"40008:读取失败。证件信息获取失败，请勿销售。(序号40008)");
		errorMap.put(-9,
				"40009:服务器处理失败。证件信息获取失败，请勿销售。(序号40009)");
		errorMap.put(-10,
				"40010:服务器连接超时。证件信息获取失败，请勿销售。(序号40010)");
		errorMap.put(-11,
				"40011:服务器处理失败。证件信息获取失败，请勿销售。(序号40011)");
		errorMap.put(-12,
				"40012:服务器繁忙。证件信息获取失败，请勿销售。(序号40012)");
	}

	private void initReader() {
		otgReader = new IdCardReader(mContext, this, this, this, mManagerInfo);
		initErrorMap();
	}

	/**
	 * An IOException from releasing the card is ignored.
	 */
	public void cardPowerOff() {
		try {
			otgReader.releaseCard();
		} catch (IOException e) {

		}
	}

	/**
	 * Power-on counts as successful when powerOnSim returns a non-null value.
	 */
	public boolean cardPowerOn() {
		boolean isInit = false;
		try {
			if (otgReader.powerOnSim() != null)
				isInit = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isInit;
	}

	public void closedReader() {
		try {
			otgReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mIsReaderConnected = false;
	}

	public String getServerAddress() {

		return server_ip;
	}

	public int getServerPort() {
		return server_port;
	}

	public void idImage(byte[] arg0) {
		// Relies on the info object that readCard created, and posts it as what=3.
		info.avatar = arg0;
		mHandler.obtainMessage(3, -1, -1, this.info).sendToTarget();
	}

	public void idInfo(Map arg0) {
		info.name = ((String) arg0.get("ID_NAME"));
		info.address = ((String) arg0.get("ID_ADDRESS"));
		info.authority = ((String) arg0.get("ID_ASSIGN_ORG"));
		info.birth = (String) arg0.get("ID_BIRTHDAY");
		info.cardNo = (String) arg0.get("ID_NUMBER");
		info.ethnicity = (String) arg0.get("ID_NATION_NAME");
		String from = (String) arg0.get("ID_VALID_FROM");
		// Joins the two validity dates with a dash; for example, "20100101" and "20300101" give
		// "20100101-20300101".
		info.period = from + "-" + arg0.get("ID_VALID_TO");
		info.sex = ((String) arg0.get("ID_GENDER_NAME"));
		mHandler.obtainMessage(0, -1, -1, this.info).sendToTarget();
	}

	public void onNetDelayChange(long arg0) {
		handlerMessage(6, arg0);
	}

	/**
	 * 查询sim卡imsi
	 */
	public String queryImsi() {
		// Returns RES_CARD_NO_DERVICE both when the reader is not connected and when power-on
		// fails, and "-1" on an exception. The finally block closes the reader even after an early
		// return.
		try {
			if (!mIsReaderConnected) {
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			}
			if (!cardPowerOn()) {
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			}
			CardReader cReader = new CardReader(this);
			return cReader.readImsi();
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {
			closedReader();
		}
	}

	public String queryPhoneNumber() {
		try {
			if (!mIsReaderConnected) {
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			}
			if (!cardPowerOn()) {
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			}
			CardReader cReader = new CardReader(this);
			return cReader.readPhoneNumber();
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {
			// the connected flag is only cleared once the reader closed cleanly
			try {
				otgReader.close();
				mIsReaderConnected = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 查询sim卡iccid
	 */
	public String queryUsimNo() {
		try {
			if (!mIsReaderConnected) {
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			}
			if (!cardPowerOn()) {
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			}
			CardReader cReader = new CardReader(this);
			return cReader.readIccid();
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {
			closedReader();
		}
	}

	@Override
	public void readCard() {
		// Uses 60000 as the default timeout value.
		readCard(60000L);
	}

	public void readCard(long arg0) {
		// A fresh info object is created for each read, so callbacks from an earlier read cannot
		// mix into this one.
		this.info = new IdentityCardZ();
		try {
			mHandler.obtainMessage(1, null).sendToTarget();
			this.nowState = 0;
			int res = otgReader.authenticateWithTimeout(
					arg0);
			// A non-zero result is reported through errorMap, and an exception is reported as code
			// -4.
			if (res != 0) {
				handlerError(res);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			handlerError(-4);
		}
		try {
			otgReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The flag is cleared and progress 100 is posted even if the close failed.
		this.mIsReaderConnected = false;
		handlerMessage(2, 100);
	}
	
	/**
	 * 查询sim卡信息
	 * 
	 **/
	public IDReadCardInfo readCardInfo() {
		IDReadCardInfo result = new IDReadCardInfo();
		try {
			if (!mIsReaderConnected) {
				result.retCode = IDReadCardInfo.RES_CARD_NO_DERVICE;
				return result;
			}
			if (!cardPowerOn()) {
				result.retCode = IDReadCardInfo.RES_CARD_FAILED;
				return result;
			}

			CardReader cReader = new CardReader(this);
			String imsi = cReader.readImsi();
			String iccid = cReader.readIccid();
			// An IMSI of "-1" sets CARDTYPE to "1", and any other value sets it to "0". Only the
			// ICCID decides retCode.
			if("-1".equalsIgnoreCase(imsi)){
				result.CARDTYPE = "1";
			}else{
				result.CARDTYPE = "0";
			}
			
			if("-1".equalsIgnoreCase(iccid)){
				result.retCode = IDReadCardInfo.RES_CARD_FAILED;
				result.ICCID = "";
			}else{
				result.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
				result.ICCID = iccid;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result.retCode = IDReadCardInfo.RES_CARD_FAILED;
		} finally {
			closedReader();
		}
		return result;
	}

	public IdentityCardZ readCardSync() {
		readCard();
		// Returns the card only when idImage has already stored a photo by the time readCard
		// returns; otherwise it returns null.
		if (this.info.avatar != null) {
			return this.info;
		}
		return null;
	}

	public boolean registerOTGCard() {
		// The library's open returns 0 on success, and only that value marks the reader as
		// connected.
		int res = otgReader.open();
		boolean result = res == 0 ? true : false;
		this.mIsReaderConnected = result;
		return result;
	}


	public void setTheServer(String ip, int port) {
		server_ip = ip;
		server_port = port;
		// Stores the host and port for the getters and also sets them on the shared ReaderParams.
		mManagerInfo
				.setServer(new ServerInfo().setHost(ip).setPort(port));
	}

	public void stateChanged(int arg0) {
		// States that are not above the previous maximum are ignored. The value 16 is checked
		// first, so for example 13 posts 50, 16 posts 95 and 17 posts 80. States below 10 raise
		// nowState but post nothing.
		if (arg0 > this.nowState) {
			nowState = arg0;
			if (arg0 == 16)
				handlerMessage(2, 95);
			else if (arg0 >= 15)
				handlerMessage(2, 80);
			else if (arg0 >= 14)
				handlerMessage(2, 60);
			else if (arg0 >= 13)
				handlerMessage(2, 50);
			else if (arg0 >= 12)
				handlerMessage(2, 40);
			else if (arg0 >= 11)
				handlerMessage(2, 30);
			else if (arg0 >= 10)
				handlerMessage(2, 10);
		}
	}

	/**
	 * Serves as the CardChannel through which CardReader sends APDUs. It returns null when an
	 * IOException occurs.
	 */
	public byte[] transmitCard(byte[] data) {
		byte[] result = null;
		try {
			result = otgReader.transmit(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean tryAgain(int arg0) {
		// Allows a retry for any count up to 4, including zero and negative values.
		if (arg0 <= 4) {
			return true;
		}
		return false;
	}

	/**
	 * 写入imsi信息
	 * 
	 * @return -4 读卡器未连接，2 sim卡上电失败
	 */
	public int writeIMSI(String imsi) {
		// Returns 0 on an exception; otherwise it returns the result of checkImsi.
		try {
			if (!mIsReaderConnected) {
				return -4;
			}
			if (!cardPowerOn()) {
				return 2;
			}
			CardReader cReader = new CardReader(this);
			return cReader.checkImsi(imsi);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			closedReader();
		}
	}

	public int writeMSGNumber(String oldMSGNumber, String newMSGNumber) {
		// Uses the same codes as writeIMSI and returns the result of runWriteScript when no
		// exception occurs.
		try {
			if (!mIsReaderConnected) {
				return -4;
			}
			if (!cardPowerOn()) {
				return 2;
			}
			CardReader cReader = new CardReader(this);
			return cReader.runWriteScript(oldMSGNumber, newMSGNumber);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			closedReader();
		}
	}
}

 // class SRotgCardReader
