/*
 * Runs a TCP server on port 6101. Command 0x06 goes to an echo handler guarded by a validator that
 * rejects everything, and 0x32 goes to a log upload handler. Upload events are logged, then
 * control passes to ToolHelper.waitForExit with q, exit and quit.
 */
package com.renletro.idcardreader.test;

import common.ToolHelper;
import app.event.EventDispatcher;
import app.server.Dispatcher;
import app.server.TcpServer;
import app.upload.LogUploadHandler;

public class SimpleServerTest {

  public static void main(String[] args) {
    Dispatcher.registerHandler((byte) 0x06, new EchoHandler());
    Dispatcher.registerHandler((byte) 0x32, new LogUploadHandler(new DirProvider()));
    Dispatcher.registerValidator((byte) 0x06, new RejectAllAuthenticator());
    TcpServer server = new TcpServer();
    server.start(6101);
    EventDispatcher.register(new LogUploadTopicProvider());
    ToolHelper.waitForExit("", "q", "exit", "quit");
  }
}
