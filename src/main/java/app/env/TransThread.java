/*
 * Relays one card read between the USB reader and a remote server. It opens the card on the
 * reader, picks a server through reader.serverSelector and connects. It then passes each reply
 * from one side to the other until the server sends 0xF2 with the card fields and photo, which go
 * to reader.listener. The outcome code is left in result, and every exit, including returns and
 * exceptions, wakes the threads waiting on reader.readLock.
 */
package app.env;

import android.util.Log;

import apdu.Packet;
import com.renletro.idcardreader.util.IdCardParser;

import java.util.Map;

/**
 * 用以进行透传指令的数据传输线程 ，进行服务器的切换
 * 
 */
final class TransThread extends Thread {

	private ServerConnection connection;
	private OtgReader otg;

	public TransThread(IdCardReader reader, OtgReader otg,ServerConnection connection) {
		setName("Reader-Trans");
		setDaemon(true);
		this.otg = otg;
		this.connection = connection;
		this.reader=reader;
	}

	long serverDelay;// 服务器返回时间
	long authDelay;// SAM服务器返回时间
	/**
	 * Stays -6 if an exception ends the run before another code is set.
	 */
	int result = -6; //未知错误				
	private IdCardReader reader;

	@Override
	public final void run() {		
		try {
			/* 设置读取状态 */			
			reader.stateListener.stateChanged(10);
			// 透传一个REQUEST, 发送的数据包中只需要设置命令码和状态码
			Packet openCard = new Packet().setCommand((byte) 0x90).setStatus((byte) 0x00);
			Packet rp = otg.transceive(openCard);
			//读到的卡的状态不为0，或读卡器返回的数据为空
			if (rp == null || rp.getStatus() != 0 || rp.getPayload() == null || rp.getPayload().length == 0) {
				result = -8;// 打开卡失败
				AppLog.log("打开身份证: 失败");
			} else {
				AppLog.log("打开身份证: 成功");	
				//启动连接
				int retryTimes = 0;
				while (true) {
					ServerInfo oldServer = connection.getServer();
					// A null server, or one with delay Integer.MAX_VALUE, ends the run with -10
					// and no connection attempt.
					ServerInfo newServer = reader.serverSelector.getBestServer();
					if (newServer == null)// 无服务器可用
					{
						AppLog.log("无可用服务器");
						result = -10;
						return;
					} else if (newServer.getDelay() == Integer.MAX_VALUE){// 服务器超时
						AppLog.log("无可用服务器，服务器超时");
						result = -10;
						return;
					}
					this.serverDelay = newServer.getDelay();// 得到服务器返回时间
					AppLog.log("connect to sam================>>" + newServer.getHost() + ":" + newServer.getPort());// 日志服务器IP地址
					// Ends the search with -9 when the selector returns the server already set on
					// connection, including one whose connect just failed.
					if (oldServer != null && oldServer.equals(newServer)) {
						result = -9;// 服务器无法连接
						break;
					} else {// 进行服务器连接
						int state = connection.setServer(newServer).connect(reader.params);
						AppLog.log("connect sam result: " + state);
						if (state == 1) {
							result = -11;
							return;
						}else{
							// 连接服务器失败
							if (state != 0) {																		
								result = -9;
								// 标记这台服务器，再选择下一台服务器
								reader.serverSelector.markServer(connection.getServer(), 0);
								continue;
							}
						}
						// 连接成功的时候
					}
					long start;
					// 服务器操作模式
					while (true) {
						// Checked before the increment, so at most 21 server round trips run, with
						// retryTimes 0 to 20.
						if (retryTimes > 20) {
							break;
						}
						retryTimes++;
						/* 设置服务器状态 */
						reader.stateListener.stateChanged(11);						
						start = System.currentTimeMillis();
						// rp is the reader's last reply: first the open-card reply, then each
						// answer to a server command.
						Packet samRp = connection.transceive(rp);
						if (samRp != null) {
							AppLog.log("CMD:" + Integer.toHexString(samRp.getCommand()&0xff) + ",SAM resStatus:" + samRp.getStatus());
							Log.i("OTGReaderDrvier","CMD:" + Integer.toHexString(samRp.getCommand()&0xff) + ",SAM resStatus:" + samRp.getStatus());
						}
						//网络数据传输
						if (samRp == null) {
							result = -3;// 服务器处理失败
							AppLog.log("服务器处理失败：ERR_NET_ERROR");
							break;
						} else if (samRp.getStatus() != 0) {
							result = -5;// SAM错误
							AppLog.log("服务器处理失败：ERR_SAM_ERROR");
							break;
						} 
						
						if(samRp.getCommand() == (byte) 0xA4){
							reader.stateListener.stateChanged(12);
							AppLog.log("服务器处理：STATE_AUTH_ID");
						}
						if(samRp.getCommand() == (byte) 0xA5){
							reader.stateListener.stateChanged(14);
							AppLog.log("服务器处理：STATE_READ_INFO");
						}
						if(samRp.getCommand() == (byte) 0xF2){
							AppLog.log("身份证识别成功");
							reader.stateListener.stateChanged(16);
							if(samRp.getStatus() == (byte)0){
								byte[] i =samRp.getPayload();
								// Payload layout used here: 256 bytes of card fields at 3 to 258,
								// the photo length at 260 (low byte) and 261 (high byte), and the
								// photo from 262.
								if (i == null || i.length < 262) {
									result = -5;// SAM错误
									AppLog.log("服务器处理失败：ERR_SAM_ERROR");
									break;
								}
								byte[] j=new byte[256];
								for (int z=0;z<256;z++){
									j[z]=i[3+z];
								}
								Map idCardInfo = IdCardParser.parse(j, null);
								if (reader.listener != null)
									reader.listener.idInfo(idCardInfo);
								// Example: bytes 0x00 and 0x04 give 0 + 4 * 256 = 1024, so the
								// payload needs at least 1286 bytes.
								int len = (i[260] & 0xff) + (i[261] & 0xff) * 256;
								if (len > i.length - 262) {
									result = -5;// SAM错误
									AppLog.log("服务器处理失败：ERR_SAM_ERROR");
									break;
								}
								byte[] idimg= new byte[len];
								for (int z=0;z<len;z++){
									idimg[z]=i[262+z];
								}					
								if (reader.listener != null)
									reader.listener.idImage(idimg);
								result = 0;//成功
							}else{
								result = -5;// SAM错误								
							}
							break;	
						}else{
							// 向读卡器传输
							rp = otg.transceive(samRp);
							if (rp != null) {
								AppLog.log("CMD:" + Integer.toHexString(rp.getCommand()&0xff) + ",Reader resStatus:" + rp.getStatus());
								Log.i("OTGReaderDrvier","CMD:" + Integer.toHexString(rp.getCommand()&0xff) + ",Reader resStatus:" + rp.getStatus());
							}
							if (rp == null || rp.getStatus() != 0) { // 读卡器错误
								result = -6;
								AppLog.log("其他阅读器错误");
								break;
							}
							if(rp.getCommand() == (byte) 0xA4){
								// Measured from the start of the server request to the reader
								// reply carrying 0xA4.
								authDelay = System.currentTimeMillis() - start;
								AppLog.log("服务器处理：STATE_AUTH_ID_SAM");
								reader.stateListener.stateChanged(13);
							}
							if(rp.getCommand() == (byte) 0xA5){
								AppLog.log("服务器处理：STATE_READ_INFO_SAM");
								reader.stateListener.stateChanged(15);
							}
						}				
					}//end while		
					break;
				}
			}//end if			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			synchronized (reader.readLock) {
				reader.readLock.notifyAll();
			}
		}
	}
}
