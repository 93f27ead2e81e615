package kaer.standin;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the kaer KT8003 reader device (Bluetooth SPP, or USB OTG as VID 0x5000 / PID
 * 0x0500), which is not to be had. It holds an ID card (or none) and a SIM. Frames from the phone:
 * header + length (2 bytes, body + 1) + body + XOR of length and body, with header AA AA AA 5A A5
 * (B: passed to the card) or AA AA AA 96 69 (A: device info 09 01, SIM ICCID 08 01, IMSI 08 61,
 * write IMSI 08 62, write SMSC 08 63), and A5 A5 frames (signal 0x10 answered, LCD 0x5F not).
 * Card answers go back as B frames; the answer the card holds back follows at once, and after a
 * passed EXTERNAL AUTHENTICATE the device reads files 6011, 6012, 6013 and 6021 itself and sends
 * every answer. Over USB the frames are padded to 64-byte packets and a packet is parsed from its
 * start only (the phone sends whole 64-byte buffers and zero keep-alive packets). Without a card
 * the device stays silent. It answers about 30 ms after a command comes, as a device over the air
 * would. The shadows in this package carry its bytes over Robolectric's
 * Bluetooth and USB classes.
 */
public class StandInKtReader {
    static final byte[] A = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
    static final byte[] B = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, 0x5A, (byte) 0xA5};
    private static final Map<String, StandInKtReader> devices = new HashMap<>();

    final String address;
    public volatile StandInIdCard card;
    public String info = "KT8003_2.1_80031234";
    public String iccid = "89860114831012345678";
    public byte[] imsi = new byte[9];
    public byte[] smsc = new byte[13];
    public int signal = 60;

    /** A device reachable under a Bluetooth address, or a USB device name. */
    public StandInKtReader(String address) {
        this.address = address;
        synchronized (devices) {
            devices.put(address, this);
        }
    }

    static StandInKtReader at(String address) {
        synchronized (devices) {
            return devices.get(address);
        }
    }

    /** The UsbDevice this reader shows when plugged into the phone (one interface, bulk IN and OUT). */
    public UsbDevice usbDevice() {
        UsbInterface itf = new UsbInterface(0, 0, "kt", 0xFF, 0, 0);
        itf.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration conf = new UsbConfiguration(1, "kt", 0x80, 50);
        conf.setInterfaces(new Parcelable[]{itf});
        return new UsbDevice.Builder(address, 0x5000, 0x0500, 0, 0, 0, "kaer", "KT8003", "2.1",
                new UsbConfiguration[]{conf}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    Link open(boolean usb) {
        return new Link(usb);
    }

    static byte[] frame(byte[] header, byte[] body) {
        byte[] f = Arrays.copyOf(header, header.length + body.length + 3);
        f[5] = (byte) ((body.length + 1) >> 8);
        f[6] = (byte) (body.length + 1);
        System.arraycopy(body, 0, f, 7, body.length);
        byte x = 0;
        for (int i = 5; i < f.length - 1; i++) {
            x ^= f[i];
        }
        f[f.length - 1] = x;
        return f;
    }

    /** One connection of the phone to the device; a thread of its own answers what the phone sends. */
    final class Link {
        final boolean usb;
        final LinkedBlockingQueue<byte[]> toDevice = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
        volatile boolean closed;
        private byte[] rest;
        private int restPos;

        Link(boolean usb) {
            this.usb = usb;
            Thread t = new Thread(this::work, "kt-reader-" + address);
            t.setDaemon(true);
            t.start();
        }

        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = 0;
                while (n == 0) {
                    n = take(b, off, len, 100);
                    if (n < 0) {
                        throw new IOException("socket closed");
                    }
                }
                return n;
            }

            @Override
            public synchronized int available() {
                return rest == null ? 0 : rest.length - restPos;
            }
        };

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (closed) {
                    throw new IOException("socket closed");
                }
                toDevice.add(Arrays.copyOfRange(b, off, off + len));
            }
        };

        /** Up to len bytes the device sent, waiting up to timeoutMs: 0 if none came, -1 once closed. */
        synchronized int take(byte[] b, int off, int len, long timeoutMs) {
            try {
                if (rest == null || restPos >= rest.length) {
                    rest = closed ? null : toHost.poll(timeoutMs, TimeUnit.MILLISECONDS);
                    restPos = 0;
                    if (rest == null) {
                        return closed ? -1 : 0;
                    }
                }
            } catch (InterruptedException e) {
                return -1;
            }
            int n = Math.min(len, rest.length - restPos);
            System.arraycopy(rest, restPos, b, off, n);
            restPos += n;
            return n;
        }

        void close() {
            closed = true;
        }

        private void work() {
            try {
                while (!closed) {
                    byte[] chunk = toDevice.poll(100, TimeUnit.MILLISECONDS);
                    if (chunk != null) {
                        Thread.sleep(30);
                        answer(chunk);
                    }
                }
            } catch (InterruptedException e) {
                closed = true;
            }
        }

        private void send(byte[] f) {
            if (!usb) {
                toHost.add(f);
                return;
            }
            byte[] padded = Arrays.copyOf(f, (f.length + 63) / 64 * 64);
            for (int i = 0; i < padded.length; i += 64) {
                toHost.add(Arrays.copyOfRange(padded, i, i + 64));
            }
        }

        private void answer(byte[] c) {
            if (c.length >= 9 && (c[0] & 0xFF) == 0xA5 && (c[1] & 0xFF) == 0xA5 && c[3] == 0x10) {
                send(new byte[]{(byte) 0xA5, (byte) 0xA5, 0x7F, 0x10, 0, 2, 0, (byte) signal, 0x3A});
                return;
            }
            if (c.length < 8) {
                return;
            }
            int len = (c[5] & 0xFF) << 8 | (c[6] & 0xFF);
            if (len < 1 || 7 + len > c.length) {
                return;
            }
            byte[] header = Arrays.copyOf(c, 5);
            byte[] body = Arrays.copyOfRange(c, 7, 6 + len);
            if (Arrays.equals(header, B)) {
                toCard(body);
            } else if (Arrays.equals(header, A) && body.length >= 2) {
                local(body);
            }
        }

        private void toCard(byte[] apdu) {
            StandInIdCard card = StandInKtReader.this.card;
            if (card == null || !card.present) {
                return;
            }
            byte[] r = card.transceive(apdu);
            send(frame(B, r));
            if (card.holding()) {
                send(frame(B, card.transceive(new byte[0])));
            }
            if (apdu.length > 1 && (apdu[1] & 0xFF) == 0x82 && Arrays.equals(r, StandInIdCard.OK)) {
                for (int fid : StandInIdCard.FILES) {
                    send(frame(B, card.transceive(new byte[]{0, (byte) 0xA4, 0, 0, 2, (byte) (fid >> 8), (byte) fid})));
                    int size = card.files.get(fid).length;
                    for (int off = 0; off < size; off += 80) {
                        byte le = (byte) Math.min(80, size - off);
                        send(frame(B, card.transceive(new byte[]{(byte) 0x80, (byte) 0xB0, (byte) (off >> 8), (byte) off, le})));
                    }
                }
            }
        }

        private void local(byte[] cmd) {
            byte[] head = {cmd[0], cmd[1], (byte) 0x90};
            byte[] data = new byte[0];
            if (cmd[0] == 0x09 && cmd[1] == 0x01) {
                data = info.getBytes();
            } else if (cmd[0] == 0x08 && cmd[1] == 0x01) {
                data = iccid.getBytes();
            } else if (cmd[0] == 0x08 && cmd[1] == 0x61) {
                data = imsi;
            } else if (cmd[0] == 0x08 && cmd[1] == 0x62 && cmd.length >= 11) {
                imsi = Arrays.copyOfRange(cmd, 2, 11);
            } else if (cmd[0] == 0x08 && cmd[1] == 0x63 && cmd.length >= 15) {
                smsc = Arrays.copyOfRange(cmd, 2, 15);
            } else {
                head[2] = 0x21;
            }
            send(frame(A, StandInIdCard.concat(head, data)));
        }
    }
}
