/*
 * Reads a type B NFC identity card by sending it through a remote reader service and passes the
 * results to the UI through a Handler. The host activity first enables foreground dispatch, then
 * gives each tag intent to isNFC, which connects the tag. readCardWithIntent then runs the
 * exchange on a new thread, posts the text fields and then the photo, and wakes any readCardSync
 * caller through the shared mKey monitor. Failures are turned into handler messages through
 * errorMap.
 */
package sunrise.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.idcardreader.util.IdCardParser;
import com.renletro.nfc.reader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.env.AppLog;
import app.env.ReaderParams;
import app.env.ServerInfo;
import app.env.ReaderManager;

public class SRnfcCardReader implements InfcCardReader {
    String server_ip;
    int server_port;
    private NfcAdapter _nfcAdapter;
    Handler _handle; // To handle ui
    Context _context;
    private PendingIntent mPendingIntent;
    reader nfcReader;
    protected IdentityCardZ info;

    NfcB isoDepTag;

    String TAG="NFCReader";

    /**
     * Keys are negative error codes; each value is a number, a colon, then the message shown to
     * the user.
     */
    private HashMap errorMap;

    /**
     * Monitor shared by readCardSync, which waits on it, and the reading thread, which notifies it
     * when it finishes.
     */
    Object mKey=new Object();
    
    ReaderParams mManagerInfo;

    public SRnfcCardReader(Handler handler, Context context, String server_ip, int server_port,
            String user_id, String password) {

        _handle = handler;
        _context = context;
        
        // Reuses the manager's stored config if one exists, so only the four values below replace
        // its user, password, name and type.
        ReaderParams p = ReaderManager.getInstance().getConfig();
        
        if(p == null)p = new ReaderParams();
        
        mManagerInfo = p
        		.setUserId(user_id)
        		.setPassword(password)
        		.setName(server_ip)
        		.setType(server_port);
        
        initReader();
        // Only this constructor starts the manager's background work; the default constructor
        // leaves it alone.
        ReaderManager.getInstance().setContext(context).startBackground();
    }
    
    
    //默认的固定配置
    public SRnfcCardReader(Handler handler,Context context) {
    	_handle = handler;
        _context = context;
        // Host and port can be overridden by system properties; otherwise the built-in defaults
        // apply.
        mManagerInfo = new ReaderParams()
        		.setUserId("<ACCOUNT>")
        		.setPassword("<PASSWORD>")
        		.setName(System.getProperty("reader.nfc.manage.host", "203.0.113.12"))
        		.setType(Integer.getInteger("reader.manage.port", 6100));
        initReader();
    }
    
    
    
    final void handlerError(int code){
    	try {
			// Unknown codes fall back to the -6 entry. For example, code -99 has no entry, so the
			// user sees the -6 message.
			String info=(String) errorMap.get(code);
			if(info==null){
			    info=(String) errorMap.get(-6);
			}
			// Splits on the ASCII colon only; the fullwidth colon inside each message does not
			// split, so a[1] holds the whole message after the number.
			String [] a=info.split(":");
			// Message what 4 carries the error code in both arg1 and arg2 and the message text as
			// obj.
			_handle.obtainMessage(4, code,code, a[1]).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    private void initErrorMap(){
        errorMap=new HashMap();
        errorMap.put(-1, "40001:阅读器连接失败，证件信息获取失败，请勿销售。(序号：40001)");
        errorMap.put(-2, "40002:阅读器繁忙，证件信息获取失败，请勿销售。(序号40002)");
        errorMap.put(-3, "40003:网络异常，证件信息获取失败，请勿销售。(序号40003)");
        errorMap.put(-4, "40004:读取失败，证件信息获取失败，请勿销售。(序号40004)");
        errorMap.put(-5, "40005:服务器处理失败。证件信息获取失败，请勿销售。(序号40005)");
        errorMap.put(-6, "40006:阅读器错误。证件信息获取失败，请勿销售。(序号40006)");
        errorMap.put(-7, "40007:读取失败。证件信息获取失败，请勿销售。(序号40007)");
        errorMap.put(-8, "40008:读取失败。证件信息获取失败，请勿销售。(序号40008)");
        errorMap.put(-9, "40009:服务器处理失败。证件信息获取失败，请勿销售。(序号40009)");
        errorMap.put(-10, "40010:服务器连接超时。证件信息获取失败，请勿销售。(序号40010)");
        errorMap.put(-11, "40011:服务器处理失败。证件信息获取失败，请勿销售。(序号40011)");
        errorMap.put(-12, "40012:服务器繁忙。证件信息获取失败，请勿销售。(序号40012)");
    }
    
    private void initReader() {
        nfcReader = new reader();
        initErrorMap();
    }

    @Override
    public void DisableSystemNFCMessage() {
        // Does nothing if EnableSystemNFCMessage never found an enabled adapter.
        if (_nfcAdapter != null)
            _nfcAdapter.disableForegroundDispatch((Activity) _context);
    }

    @Override
    public boolean EnableSystemNFCMessage() {
        boolean ret=false;
        _nfcAdapter = NfcAdapter.getDefaultAdapter(_context);
        // Returns false when the device has no NFC adapter or NFC is turned off.
        if (_nfcAdapter != null && _nfcAdapter.isEnabled()) {
            // The intent reopens the same activity class with SINGLE_TOP, so a running activity
            // receives the tag intent instead of starting a new copy; _context must be an
            // Activity.
            mPendingIntent = PendingIntent.getActivity(_context, 0, new Intent(
                    _context, _context.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            _nfcAdapter.enableForegroundDispatch((Activity) _context,
                    mPendingIntent, null, null);

            ret= true;
        }
        return ret;
    }

    @Override
    public String getServerAddress() {
        return this.server_ip;
    }

    @Override
    public int getServerPort() {
        return this.server_port;
    }

    @Override
    public boolean isNFC(Intent intent) {

        Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        
        // Stores the tag for readCardWithIntent; any tag that does not support NfcB gives null
        // here.
        isoDepTag = p == null ? null : NfcB.get((Tag) p);
        if (isoDepTag == null) {
            return false; // no tag, or not a type B card
        }

        // A failed connect is only logged; the isConnected result below then reports false.
        try {
            isoDepTag.connect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "start ReadID" + isoDepTag.isConnected());
        
        return isoDepTag.isConnected();
    }
    
    public IdentityCardZ readCardSync(){
    	
    	synchronized(mKey){
    	try {
			// Returns when the reading thread notifies or after 30 seconds, whichever comes first.
			mKey.wait(30*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	}
    	
    	// A result counts only if the photo arrived, because avatar is the last field the thread
    	// sets.
    	if(info!=null && info.avatar!=null){
    		return info;
    	}else{
    		return null;
    	}
    }

    @Override
    public void readCardWithIntent(Intent intent) {

        new Thread() {

            @Override
            public void run() {
                try {
                	// Replaces the previous result at once, so readCardSync never returns data
                	// from an earlier card.
                	info = new IdentityCardZ();
                	 
                	ServerInfo s = ReaderManager.getInstance().getBestServer();
                	
                	if(s != null){
                		
                		// A delay of Integer.MAX_VALUE marks the best server as unusable.
                		// Returning here also skips the notify at the end of run.
                		if(s.getDelay() == Integer.MAX_VALUE){
                			handlerError(-8);
                			return;
                		}
                		
                		Log.d(TAG, "start ReadID" + s.getHost() + ":" + s.getPort());
                		Log.d(TAG, "start ReadID" + (nfcReader == null ) );
                		nfcReader.setServer(s.getHost().getBytes(), s.getPort());		
                	}

                    // Message what 1 tells the UI that reading has started.
                    _handle.obtainMessage(1, null).sendToTarget();
                    
                    boolean done = false;
                    
                    // Makes up to five exchanges and stops at the first reply whose first byte is
                    // 0xF0 and that has at least 1024 bytes.
                    for(int i=0;i<5;i++){
                    	
                    	Log.d(TAG, "nfcSend");
                        byte[] recivedInfo = nfcReader.nfcSend(_context, isoDepTag);
                        Log.d(TAG, "nfcSend---");
                        if (recivedInfo != null && recivedInfo[0] == (byte) 0xF0 
                        		&& recivedInfo.length >= 1024) {

                            byte[] data = new byte[256];
                            // The 256 bytes of card text start at offset 3 of the reply.
                            System.arraycopy(recivedInfo, 3, data, 0, 256);
                            Map m = IdCardParser.parse(data,null);

                            info.name = (String) m.get("ID_NAME");
                            info.address = (String) m.get("ID_ADDRESS");
                            info.authority = (String) m.get("ID_ASSIGN_ORG");
                            info.birth = (String) m.get("ID_BIRTHDAY");
                            info.cardNo = (String) m.get("ID_NUMBER");
                            info.ethnicity = (String) m.get("ID_NATION_NAME");
                            info.period = (String) m.get("ID_VALID_FROM") + "-" + (String) m.get("ID_VALID_TO");
                            info.sex = (String) m.get("ID_GENDER_NAME");

                            // Message what 0 delivers the text fields before the photo is decoded.
                            _handle.obtainMessage(
                            		0, -1, -1, info).sendToTarget();

                            // 头像数据长度（低字节在前）
                            int len = (recivedInfo[260] & 0xff) + (  (recivedInfo[261] & 0xff) << 8 );
                    		
                            // The length is stored low byte first. For example, bytes 0x00 and
                            // 0x04 give 0 + (4 << 8) = 1024, and the photo is copied from offset
                            // 262 onward.
                            Log.d(TAG, "len: " + len);
                            
                            byte[] image = new byte[len];
                            System.arraycopy(recivedInfo, 262, image, 0,
                            		len);
                            
                            info.avatar = image;
                            // Message what 3 carries the same object, now with the photo set.
                            _handle.obtainMessage(
                            		3, -1, -1, info).sendToTarget();
                            done = true;
                            break;
                        }
                    
                    }

                    // Five replies in a row that fail the check are reported as error -4.
                    if(!done){
                    	handlerError(-4);
                    }

                    isoDepTag.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during the exchange, including a bad photo length, is also
                    // reported as -4.
                    handlerError(-4);
                }try{
                	// Wakes a readCardSync caller whether reading succeeded or failed.
                	synchronized(mKey){
                	    mKey.notify();
                	}
                	}catch(Exception x){
                	
                	}
            }
        }.start();

    }

    @Override
    public void setTheServer(String server_ip, int port) {
        this.server_ip = server_ip;
        this.server_port = port;
        
        AppLog.log("NFC SERVER:" + server_ip+":"+port);
        
        // Passes the server to both the manager config and the native reader, so later reads use
        // it unless readCardWithIntent picks a different best server.
        mManagerInfo.setServer(new ServerInfo().setHost(server_ip).setPort(port));
        
        nfcReader.setServer(server_ip.getBytes(), server_port);
    }


}
