/*
 * Replies with command 0x07. When Dispatcher.validate yields a non-zero code, only that code is
 * returned; otherwise it returns code 0 with RECEIVE_TIME set to the current epoch milliseconds.
 */
package com.renletro.idcardreader.test;

import com.renletro.idcardreader.util.Logger;

import apdu.JsonPacket;
import apdu.Packet;
import app.server.Dispatcher;
import app.server.Handler;

final class EchoHandler implements Handler {

	@Override
	public final Packet handle(Packet request) {
		Packet response = null;
		int code;

		if ((code = Dispatcher.validate(request)) != 0) {
			Logger.info("认证不通过");
			response = new JsonPacket().setCode(code).setCommand((byte) 0x07);
		} else {
			Logger.info("接收到 ECHO 消息");
			response = new JsonPacket().setCode(0).putValue("RECEIVE_TIME", System.currentTimeMillis())
					.setCommand((byte) 0x07);
		}

		return response;
	}
}
