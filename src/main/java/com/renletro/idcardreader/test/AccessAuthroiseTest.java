/*
 * Sends an access request with command 0x00 to a local server on port 6000. The request carries
 * the account, password, device serial and connection method. It then prints whether the reply
 * code is 0, along with the reply message and the returned ACCESS_ID value.
 */
package com.renletro.idcardreader.test;

import java.io.IOException;

import apdu.JsonPacket;
import app.comm.ProtocolException;
import common.ToolHelper;

public class AccessAuthroiseTest {

  /** 登录。
   * @throws ProtocolException
   * @throws IOException
   */
  public static void main(String[] args) throws IOException, ProtocolException {
    JsonPacket parameters = new JsonPacket().putValue("ACCESS_ACCOUNT", "test01").putValue("ACCESS_PASSWORD", "<ACCESS_PASSWORD>")
        .putValue("DEVICE_SN", "321").putValue("DEVICE_CONNECT_METHOD", 1);
    JsonPacket response = (JsonPacket) ToolHelper.request("localhost", 6000, parameters.setCommand((byte) 0x00));
    System.out.println(response.getCode() == 0 ? "认证成功" : "认证失败");
    System.out.println("消息：" + response.getMessage());
    System.out.printf("接入码：" + response.getValue("ACCESS_ID"));
  }
}
