/*
 * Sends an empty packet with command 0x0A to a local server on port 6001 and prints the reply body
 * as a JSON string using fastjson.
 */
package com.renletro.idcardreader.test;

import java.io.IOException;

import apdu.JsonPacket;
import app.comm.ProtocolException;
import common.ToolHelper;
import com.alibaba.fastjson.JSON;

public class StatisTest {
  public static void main(String[] args) throws IOException, ProtocolException {
    JsonPacket parameters = new JsonPacket();
    JsonPacket response = (JsonPacket) ToolHelper.request("localhost", 6001, parameters.setCommand((byte) 0x0A));
    System.out.println(JSON.toJSONString(response.getBody()));
  }

}
