/*
 * Handles a log-file upload on an open connection. It records the terminal fields of the JSON
 * request on the session, picks a target directory, fires onUploadBegin and sends an
 * acknowledgement with command 51. It then copies exactly FILE_SIZE raw bytes from the session
 * input into a file, fires onUploadSuccess or onUploadFail, and returns a command 52 result that
 * ClientTask sends afterwards.
 */
package app.upload;

import app.comm.Connection;
import app.event.Command;
import app.event.EventDispatcher;
import app.server.Handler;
import apdu.JsonPacket;
import apdu.Packet;
import com.renletro.foundation.utils.StringUtil;
import com.renletro.idcardreader.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>
 * 日志文件上传
 *
 */
public final class LogUploadHandler implements Command, Handler
{

	/**
	 * 日志保存的目录
	 */
	private DirectoryProvider directories;
	
	/**
	 * This is the last-resort directory provider, used when both configured directories are null.
	 */
	private DirectoryProvider defaultDirectories = new DefaultDirectories(this);
	
	/**
	 * @param folderManager 设定日志保存的目录
	 */
	public LogUploadHandler(DirectoryProvider folderManager)
	{
		directories = folderManager;
	}

	/**
	 * 业务名称
	 * 
	 * @return 业务名称
	 */
	public final String getName()
	{
		return "SID/LOGUPLOAD";
	}
	
	/**
	 * 创建事件
	 * @param action 
	 * @param json JSON包
	 * @return 事件
	 */
	private EventDispatcher buildEvent(String action, JsonPacket json)
	{
		EventDispatcher event = EventDispatcher.create(this, action);
		// Each event carries the session and the request's account, terminal, file name and size
		// values under fixed property names.
		return event.setProperty("session", json.getTarget())
				.setProperty("accessAccount", json.getValue("ACCESS_ACCOUNT"))
				.setProperty("terminalType", json.getValue("TERMINAL_TYPE"))
				.setProperty("terminalId", json.getValue("TERMINAL_ID"))
				.setProperty("fileName", json.getValue("FILE_NAME"))
				.setProperty("fileSize", json.getValue("FILE_SIZE"));
	}

	/**
	 * 处理 SID/LOGUPLOAD 消息
	 * @param request 日志上传请求
	 * @return 上传日志响应
	 */
	public final Packet handle(Packet request)
	{
		//必须是JSON包，并且已建立连接
		if (!(request instanceof JsonPacket) || request.getTarget() == null)
		{
			// A rejection replies with command 51 and status -1 before any session attributes are
			// set or any event is fired.
			return new Packet().setCommand((byte) 51).setStatus((byte) -1);
		}
		JsonPacket json = (JsonPacket) request;
		//设置通道属性
		Connection session = request.getTarget();
		session.setAttribute("TERMINAL_TYPE", json.getValue("TERMINAL_TYPE"))
			.setAttribute("TERMINAL_ID", json.getValue("TERMINAL_ID"))
			.setAttribute("FILE_DATE", json.getValue("FILE_DATE"))
			.setAttribute("ACCESS_ACCOUNT", json.getValue("ACCESS_ACCOUNT"));
		//
		File dir = directories.getPrimaryDir();
		// Directory choice goes primary, then fallback, then the default UploadLogs directory.
		if (dir == null)
		{
			dir = directories.getFallbackDir();
		}
		if (dir == null)
		{
			dir = defaultDirectories.getPrimaryDir();
		}
		if (!dir.exists() || dir.isFile())
		{
			dir.mkdirs();
		}
		try
		{
			// The event fires and the status 0 acknowledgement is sent before any file data is
			// read. The client is expected to start streaming the raw bytes on the same connection
			// after the acknowledgement.
			buildEvent("onUploadBegin", json).setProperty("location", dir.getAbsoluteFile()).fire();
			//输出响应
			session.send(new Packet().setCommand((byte) 51).setStatus((byte) 0));
			//绑定文件名称
			String fName = (String) json.getValue("FILE_NAME");
			Object objFSize = json.getValue("FILE_SIZE");
			// The size may arrive as a Long or as text. Text that cannot be parsed gives null, and
			// a null or negative size raises the IOException that leads to onUploadFail and status
			// 1.
			Long fSize = objFSize instanceof Long ? (Long) objFSize : StringUtil.toLong(String.valueOf(objFSize));
			if (fSize == null || fSize.longValue() < 0)
			{
				throw new IOException("文件大小无效");
			}
			//
			DataInputStream in = session.getInput();
			// Only the last path segment of the sent name is kept. For example, ../x/a.log is
			// written as a.log inside the chosen directory.
			File file = new File(dir, new File(fName).getName()); //构建日志，只取文件名部分
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try
			{
				byte[] buf = new byte[10240];
				long transferedBytes = 0;
				//开始转储数据
				while (transferedBytes < fSize)
				{
					// Each read asks for at most the remaining byte count, so the handler never
					// consumes bytes beyond the declared size. For example, 25000 bytes arrive as
					// reads of 10240, 10240 and 4520.
					int toRead = (int) Math.min(buf.length, fSize - transferedBytes);
					int readSize = in.read(buf, 0, toRead); //读取的字节数
					// If the stream ends early, an EOFException is thrown, which reports the
					// upload as failed. The partial file stays on disk.
					if (readSize < 0)
					{
						throw new EOFException("数据未传输完整");
					}
					out.write(buf, 0, readSize);
					transferedBytes += readSize;
				}
				out.flush();
			}
			finally
			{
				// The output file is closed on every path, including read failures.
				out.close();
			}
			buildEvent("onUploadSuccess", json).setProperty("location", dir.getAbsoluteFile()).fire();
			// Completion uses command 52: status 0 means success here, and status 1 is returned
			// below on failure.
			return new Packet().setCommand((byte) 52).setStatus((byte) 0);
		}
		catch (IOException e)
		{
			Logger.error("文件传输失败", e);
			buildEvent("onUploadFail", json).setProperty("location", dir.getAbsoluteFile()).fire();
			return new Packet().setCommand((byte) 52).setStatus((byte) 1);
		}
	}
}
