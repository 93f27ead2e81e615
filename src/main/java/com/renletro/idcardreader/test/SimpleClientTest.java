package com.renletro.idcardreader.test;

import com.renletro.idcardreader.util.Logger;

import java.io.File;
import java.net.Socket;

import apdu.JsonPacket;
import apdu.Packet;
import app.comm.Connection;
import app.comm.IniConfig;
import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

/**
 * This is the same upload exchange as LogUploader, but with the file named in service.ini [CLIENT]
 * FILE and fixed FILE_DATE and terminal values.
 */
public class SimpleClientTest {
  @SneakyThrows
  public static void main(String[] args) {
    File file = new File(IniConfig.getString("CLIENT", "FILE", "F:\\Download\\Chrome\\2015-06\\VSCode-darwin.zip"));
    JsonPacket parameters = new JsonPacket().putValue("ACCESS_ACCOUNT", "test01").putValue("ACCESS_PASSWORD", "<ACCESS_PASSWORD>")
        .putValue("FILE_NAME", file.getName()).putValue("FILE_SIZE", file.length()).putValue("TERMINAL_TYPE", "PC")
        .putValue("TERMINAL_ID", "DEMO").putValue("FILE_DATE", "2015-08-12");
    parameters.setCommand((byte) 0x32).setStatus((byte) 0x00);
    // Server and port are read from service.ini [MANAGE] as LogUploader does, with the same defaults.
    Connection conn = Connection.fromSocket(new Socket(IniConfig.getString("MANAGE", "SERVER", "203.0.113.10"),
        IniConfig.getInt("MANAGE", "PORT", 6100)));
    conn.send(parameters);
    Packet response = conn.receive();

    // The file body is streamed only after status 0 on the first reply.
    if (response.getStatus() == 0) {
      Logger.info("认证成功，服务端准备接受文件传输");
      FileUtils.copyFile(file, conn.getOutput());
      // Flush before reading the receipt status, so the server has every byte.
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
