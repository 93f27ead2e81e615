/*
 * Runs one read attempt between the Bluetooth reader and an authentication server. It sends
 * command 0x90 to the reader, picks a server from the pool and connects to it. It then relays
 * packets back and forth, sending each server reply to the reader and each reader reply back to
 * the server, until the server sends command 0xF2 with the card data. The outcome is left in
 * status, and the finally block notifies responseLock so that BluetoothReader.runTransaction,
 * which waits there, reads it along with getNetDelay.
 */
package app.env;

import android.util.Log;

import apdu.Packet;

final class SamAuthThread extends Thread {
    private BluetoothReader owner;
    /**
     * Starts at -6, which stays the result when the run throws before any other code is set.
     */
    int status = -6;
    /**
     * lastDelay is measured from the server's 0xA4 reply; delay is the pool's figure for the
     * chosen server.
     */
    long lastDelay = -1;
    long delay = -1;
    private Transport transport;
    private ServerConnection connection;

    public SamAuthThread(BluetoothReader bluetoothReader, Transport transport,ServerConnection connection) {
        super();
        this.owner = bluetoothReader;
        this.setName("Reader-Trans");
        this.setDaemon(true);
        this.transport = transport;
        this.connection = connection;
    }

    // Measured delay if known, otherwise the server's delay plus a fixed margin
    long getNetDelay() {
        if (this.lastDelay == -1) {
            if (this.delay == -1) {
                this.lastDelay = -1;
            } else {
                this.lastDelay = this.delay + 150;
            }
        }
        return this.lastDelay;
    }

    @Override
    public final void run() {
        try {
            this.owner.stateListener.stateChanged(10);
            Packet challenge = this.transport.transceive(
                    new Packet()
                            .setCommand((byte)0x90)
                            .setStatus((byte)0)
            );
            // A reader reply with a nonzero status or an empty payload falls through to -8.
            if (challenge != null && challenge.getStatus() == 0 && challenge.getPayload() != null) {
                if (challenge.getPayload().length != 0) {
                    AppLog.log("打开身份证: 成功");

                    // Loops only when a server connect fails with a code other than 0 or 1. That
                    // server is then marked with 0 and the pool is asked again, and if the pool
                    // returns the server just tried, the run ends with -9.
                    while (true) {
                        ServerInfo oldServer = this.connection.getServer();
                        ServerInfo newServer = this.owner.serverPool.getBestServer();

                        if (newServer == null) {
                            AppLog.log("无可用服务器");
                            this.status = -10;
                            break;
                        }

                        // A delay of Integer.MAX_VALUE means the best server timed out, so -10 is
                        // set, as with an empty pool.
                        if (newServer.getDelay() == Integer.MAX_VALUE) {
                            AppLog.log("无可用服务器，服务器超时");
                            this.status = -10;
                            break;
                        }

                        this.delay = newServer.getDelay();
                        AppLog.log("connect to sam================>>" + newServer.getHost() + ":" + newServer.getPort());
                        if (oldServer != null && oldServer.equals(newServer)) {
                            this.status = -9;
                            break;
                        }

                        int connectResult = this.connection.setServer(newServer).connect(this.owner.serverConfig);
                        AppLog.log("connect sam result: " + connectResult);
                        // Connect result 1 gives -11, a code BluetoothReader does not retry.
                        if (connectResult == 1) {
                            this.status = -11;
                            break;
                        }

                        if (connectResult != 0) {
                            this.status = -9;
                            this.owner.serverPool.markServer(this.connection.getServer(), 0);
                        } else {
                            int stepCount = 0;
                            // The reader's reply to 0x90 is the first message sent to the server.
                            Packet serverResponse = challenge;

                            while (true) {
                                // Allows at most 21 round trips. When this limit ends the relay,
                                // status keeps its earlier value: -6, or -9 if an earlier server
                                // failed.
                                if (stepCount > 20) {
                                    break;
                                }

                                ++stepCount;
                                this.owner.stateListener.stateChanged(11);
                                // startTime brackets a single server exchange, so the delay
                                // recorded on 0xA4 is one round trip.
                                long startTime = System.currentTimeMillis();
                                Packet serverReply = this.connection.transceive(serverResponse);
                                AppLog.log("CMD:" + (serverReply != null ? Integer.toHexString(serverReply.getCommand() & 0xff) : null)
                                        + ",SAM resStatus:" + (serverReply != null ? serverReply.getStatus() : null));
                                
                                Log.i("BTReaderDriver", "CMD:" + (serverReply != null ? Integer.toHexString(serverReply.getCommand() & 0xff) : null)
                                        + ",SAM resStatus:" + (serverReply != null ? serverReply.getStatus() : null));
                                
                                if (serverReply == null) {
                                    this.status = -3;
                                    AppLog.log("服务器处理失败：ERR_NET_ERROR");
                                    break;
                                }

                                if (serverReply.getStatus() != 0) {
                                    this.status = -5;
                                    AppLog.log("服务器处理失败：ERR_SAM_ERROR");
                                    break;
                                }

                                if (serverReply.getCommand() == (byte)0xA4) {
                                    this.lastDelay = System.currentTimeMillis() - startTime;
                                    AppLog.log("服务器延迟：" + this.lastDelay + "ms");
                                    this.owner.stateListener.stateChanged(12);
                                    AppLog.log("服务器处理：STATE_AUTH_ID");
                                }

                                if (serverReply.getCommand() == (byte)0xA5) {
                                    this.owner.stateListener.stateChanged(14);
                                    AppLog.log("服务器处理：STATE_READ_INFO");
                                }

                                // onIdCardRead throws on a payload with bad lengths, and the outer
                                // catch then leaves status as it was.
                                if (serverReply.getCommand() == (byte)0xF2) {
                                    AppLog.log("身份证识别成功");
                                    this.owner.stateListener.stateChanged(16);
                                    if (serverReply.getStatus() == 0) {
                                        this.owner.onIdCardRead(serverReply);
                                        this.status = 0;
                                        break;
                                    }

                                    this.status = -5;
                                    break;
                                }

                                // Any other server reply, including 0xA4 and 0xA5, is forwarded to
                                // the reader; a missing or failed reader reply ends the run with
                                // -6.
                                Packet transportResponse = this.transport.transceive(serverReply);
                                AppLog.log("CMD:" + (transportResponse != null ? Integer.toHexString(transportResponse.getCommand() & 0xff) : null)
                                        + ",Reader resStatus:" + (transportResponse != null ? transportResponse.getStatus() : null));
                                
                                Log.i("BTReaderDriver", "CMD:" + (transportResponse != null ? Integer.toHexString(transportResponse.getCommand() & 0xff) : null)
                                        + ",Reader resStatus:" + (transportResponse != null ? transportResponse.getStatus() : null));
                                
                                if (transportResponse == null || transportResponse.getStatus() != 0) {
                                    this.status = -6;
                                    AppLog.log("其他阅读器错误");
                                    break;
                                }

                                if (transportResponse.getCommand() == (byte)0xA4) {
                                    AppLog.log("服务器处理：STATE_AUTH_ID_SAM");
                                    this.owner.stateListener.stateChanged(13);
                                }

                                if (transportResponse.getCommand() == (byte)0xA5) {
                                    AppLog.log("服务器处理：STATE_READ_INFO_SAM");
                                    this.owner.stateListener.stateChanged(15);
                                }

                                // The reader's answer becomes the next message sent to the server.
                                serverResponse = transportResponse;
                            }

                            break;
                        }
                    }
                    // Returning here skips the -8 below, which is set only when the first reader
                    // command fails.
                    return;
                }
            }

            this.status = -8;
            AppLog.log("打开身份证: 失败");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including exceptions, so runTransaction's wait always ends.
            synchronized (this.owner.responseLock) {
                this.owner.responseLock.notifyAll();
            }
        }
    }
}
