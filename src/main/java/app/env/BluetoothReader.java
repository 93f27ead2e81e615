/*
 * Drives an ID card read over a Bluetooth reader held in a Transport, with a remote server doing
 * the card authentication. readCardTimeout starts a ReadCardThread that calls readCard. readCard
 * checks the link and runs transactions; each one starts a SamAuthThread and waits on responseLock
 * until that thread finishes and notifies. The thread relays packets between the reader and the
 * server and, on success, passes the final packet to onIdCardRead, which hands the parsed text and
 * the photo to the IdCardListener. powerOnSam, transmitCard and powerOffSam send single commands
 * over the same Transport.
 */
package app.env;

import android.util.Log;

import apdu.Packet;

import com.renletro.idcardreader.util.IdCardParser;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public final class BluetoothReader {
    static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private Transport transport = null;
    /**
     * readCard waits on this while serverPool is null.
     */
    private Object readLock;
    Object responseLock = new Object();
    IdCardListener idListener;
    StateListener stateListener;
    private RetryPolicy retryPolicy;
    ReaderParams serverConfig;
    ReaderManager serverPool;
    /**
     * Delay of the last transaction, copied from its SamAuthThread; readCardTimeout sets it to -1
     * before each read.
     */
    long netDelay = 0;

    public BluetoothReader(IdCardListener idCardListener, StateListener stateListener, RetryPolicy retryPolicy, ReaderParams config) {
        this.readLock = new Object();
        this.idListener = idCardListener;
        this.stateListener = stateListener;
        this.retryPolicy = retryPolicy;
        this.serverConfig = config;
        this.serverPool = ReaderManager.getInstance().setConfig(this.serverConfig);
        if (this.stateListener != null) {
            this.stateListener.stateChanged(0);
            this.stateListener.stateChanged(4);
        }
    }

    // Payload: 256 bytes of text data at offset 3, image length at 260-261 (little endian), image from 262
    final void onIdCardRead(Packet packet) {
        // Both length checks run before any listener call, so a bad packet reaches neither idInfo
        // nor idImage. For example, a 1286-byte payload with bytes 260 and 261 equal to 0x00 and
        // 0x04 gives imageSize 1024, which ends exactly at byte 1285.
        byte[] data = packet.getPayload();
        if (data == null || data.length < 262) {
            throw new IllegalArgumentException("身份证数据长度不正确");
        }
        int imageSize = (data[260] & 0xFF) + ((data[261] & 0xFF) << 8);
        if (imageSize > data.length - 262) {
            throw new IllegalArgumentException("身份证照片长度不正确");
        }
        byte[] idData = new byte[256];
        System.arraycopy(data, 3, idData, 0, 256);
        Map idInfo = IdCardParser.parse(idData, null);
        if (this.idListener != null) {
            this.idListener.idInfo(idInfo);
        }

        byte[] imageData = new byte[imageSize];
        System.arraycopy(data, 262, imageData, 0, imageSize);
        if (this.idListener != null) {
            this.idListener.idImage(imageData);
        }
    }

    final int readCard() {
        int returnCode = -10;

        // Each call gets a new session id, and all the retries below share it.
        SessionId.getInstance().newSessionId();

        try {
            this.checkConnected();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("BTReaderDriver", "", e);
            AppLog.log(e.getMessage());
            return -1;
        }

        Object synchronizedBlock;
        try {
            synchronizedBlock = this.readLock;
            synchronized (synchronizedBlock) {
                if (this.serverPool == null) {
                    this.readLock.wait();
                }
            }

            if (this.serverPool == null) {
                return returnCode;
            }

            if (this.serverPool == null) {
                return returnCode;
            }

            returnCode = this.runTransaction();

            // Codes -8, -10 and -11 are returned at once, and 0 means success; any other code is
            // retried while retryPolicy agrees.
            if (returnCode != -8 && returnCode != -10 && returnCode != -11) {
                if (returnCode == 0) {
                    return returnCode;
                }

                int retryCount = 0;

                while (true) {
                    AppLog.log("正在读取:" + (retryCount + 1) + "次");

                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        // Ignore interruption - continue with retry logic
                    }

                    // tryAgain gets the number of the retry about to run, starting at 1, and a
                    // null policy means no retries, so the last code is returned. With a first
                    // result of -3 and a policy that accepts only 1 and 2, runTransaction runs
                    // three times in all.
                    if (this.retryPolicy == null || !this.retryPolicy.tryAgain(retryCount + 1)) {
                        break;
                    }

                    returnCode = this.runTransaction();

                    if (returnCode != -8 && returnCode != -10 && returnCode != -11) {
                        if (returnCode == 0) {
                            return returnCode;
                        }

                        ++retryCount;
                    } else {
                        return returnCode;
                    }
                }
            } else {
                return returnCode;
            }
        } catch (InterruptedException e) {
            Log.e("BTReaderDriver", "", e);
            AppLog.log(e.getMessage());
            // The only interruptible wait here comes before any transaction, so this returns the
            // starting -10.
            return returnCode;
        }

        return returnCode;
    }

    /**
     * Returns -1 without a transport; otherwise it returns the status the SamAuthThread left,
     * which is -6 when the thread ends without setting one. Each attempt uses a new
     * ServerConnection, and in finally that connection is closed and the transport reset, whatever
     * the outcome.
     */
    private int runTransaction() {
        int returnCode;

        if (this.transport == null) {
            returnCode = -1;
        } else {
            ServerConnection readBuffer = new ServerConnection(this.stateListener);
            SamAuthThread samAuthThread = new SamAuthThread(this, this.transport, readBuffer);

            try {
                // Start while holding the lock so the thread cannot notify before wait() begins
                synchronized (this.responseLock) {
                    samAuthThread.start();
                    this.responseLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                this.transport.reset();
                readBuffer.close();
            }
            this.netDelay = samAuthThread.getNetDelay();
            returnCode = samAuthThread.status;
        }

        return returnCode;
    }

    private void checkConnected() throws IOException {
        // Only transport state 3 counts as connected; any other state is logged before the
        // exception.
        if (this.transport == null || this.transport.getState() != 3) {
            if (this.transport != null) {
                AppLog.log("reader state: " + this.transport.getState());
            } else {
                AppLog.log("reader null");
            }

            throw new IOException("阅读器未连接，请先连接阅读器再执行cardPowerOn");
        }
    }

    public final int open() {
        if (this.transport == null) {
            this.transport = new Transport(this.stateListener);
        }

        return this.transport.open();
    }

    /**
     * Returns -5 if the timeout ends first; the read thread keeps running and its later result is
     * not returned. The thread's notify needs lock, which is held until wait starts, so an early
     * finish cannot be missed. A timeout of 0 waits with no limit.
     */
    public final int readCardTimeout(long timeout) {
        final Object lock = new Object();
        final int[] result = new int[2];
        result[0] = -5;
        synchronized (lock) {
            netDelay = -1;
            new ReadCardThread(this, result, lock).start();
            try {
                lock.wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result[0];
    }

    /**
     * Any existing transport is closed, with errors ignored, and then replaced, so each connect
     * starts from a new Transport.
     */
    public final int connectTo(String address) {
        if (this.transport == null) {
            this.transport = new Transport(this.stateListener);
        } else {
            try {
                this.transport.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.transport = new Transport(this.stateListener);
        }

        return this.transport.connect(address);
    }

    public final byte[] transmitCard(byte[] data) throws IOException {
        this.checkConnected();
        Packet pkt = this.transport.transceive(
                new Packet()
                        .setCommand((byte)0x12)
                        .setStatus((byte)0)
                        .setPayload(data)
        );

        if (pkt != null && pkt.getStatus() == 0) {
            return pkt.getPayload();
        }

        throw new IOException("TransmitCard失败");
    }

    public final void disconnect() {
        if (this.transport != null) {
            this.transport.close();
        }

    }

    public final byte[] powerOnSam() throws IOException {
        this.checkConnected();
        // The checksum is set by hand to the value prepare would compute for this empty frame.
        Packet pkt = this.transport.transceive(
                new Packet()
                        .setCommand((byte)0x11)
                        .setStatus((byte)0)
                        .setChecksum((byte)0x11)
        );

        if (pkt != null && pkt.getStatus() == 0) {
            return pkt.getPayload();
        } else {
            throw new IOException("SIM卡上电失败");
        }
    }

    public final void powerOffSam() throws IOException {
        this.checkConnected();
        // The reply is not read; only connection errors are reported.
        this.transport.transceive(
                new Packet()
                        .setCommand((byte)0x13)
                        .setStatus((byte)0)
                        .setChecksum((byte)0x13)
        );
    }
}
