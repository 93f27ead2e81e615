/*
 * Uploads one day's log file to a management server from the command line. The file path is built
 * from DIR, NAME and a date. A JSON packet with command 0x32 carries the account, file name, size,
 * terminal type and date over one socket connection. The raw file bytes are streamed on that same
 * connection only when the reply status is 0, and a second reply then tells whether the server
 * accepted them.
 */
package com.renletro.idcardreader.log;

import com.renletro.idcardreader.util.Logger;

import java.io.File;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import apdu.JsonPacket;
import apdu.Packet;
import app.comm.Connection;
import app.comm.IniConfig;
import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

/** 日志上传器。
 */
public class LogUploader {
  /**
   * fileNameDate gives the compact yyyyMMdd suffix of the file name. fileDate is the dashed form
   * read from DATE and sent as FILE_DATE.
   */
  private static SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd"),
      fileDate = new SimpleDateFormat("yyyy-MM-dd");

  // args[0] 日志文件目录
  // args[1] 日志文件名称
  // args[2] 日志文件日期
  @SneakyThrows
  public static void main(String... args) {
    if (args.length < 2) {
      System.out.println("用法： LogUploader <DIR> <NAME> [DATE]");
      System.out.println("DIR\t日志文件目录");
      System.out.println("NAME\t日志文件名");
      System.out.println("DATE\t日志文件日期，格式为 yyyy-MM-dd");
    } else {
      String dir = args[0];
      String name = args[1];
      // Without DATE the previous day is used, taken as the current time minus 24 hours.
      Date date = args.length > 2 ? fileDate.parse(args[2]) : new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
      File parent = new File(dir);
      String server = IniConfig.getString("MANAGE", "SERVER", "203.0.113.10");
      int port = IniConfig.getInt("MANAGE", "PORT", 6100);
      // NAME app with the date formatted as yyyyMMdd yields app-<yyyyMMdd>.txt inside DIR; a
      // missing file makes File.length report FILE_SIZE 0.
      File file = new File(parent, name + "-" + fileNameDate.format(date) + ".txt");
      JsonPacket parameters = new JsonPacket().putValue("ACCESS_ACCOUNT", "test01").putValue("ACCESS_PASSWORD", "<ACCESS_PASSWORD>")
          .putValue("FILE_NAME", file.getName()).putValue("FILE_SIZE", file.length()).putValue("TERMINAL_TYPE", "SAM")
          .putValue("FILE_DATE", fileDate.format(date));
      parameters.setCommand((byte) 0x32).setStatus((byte) 0x00);
      Connection conn = Connection.fromSocket(new Socket(server, port));
      conn.send(parameters);
      Packet response = conn.receive();

      if (response.getStatus() == 0) {
        Logger.info("认证成功，服务端准备接受文件传输");
        // The bytes go out raw after the header exchange, and the flush pushes any buffered data
        // before the second receive waits for the server's verdict.
        FileUtils.copyFile(file, conn.getOutput());
        conn.getOutput().flush();
        response = conn.receive();

        if (response.getStatus() == 0) {
          Logger.info("服务端文件接收成功");
        } else {
          Logger.info("服务端文件接收失败");
        }
      } else {
        Logger.info("认证失败，服务端不允许进行文件传输");
      }

      conn.close(true);
    }
  }

}
