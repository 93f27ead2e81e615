package standin.reader;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an ID-card and SIM reader device (Bluetooth SPP, USB OTG or serial), which is not to
 * be had. It holds an ID card (or none) and a SIM (or none) and answers the frames the mellemex
 * readers send on its link: control frames 5A A5 | cmd | len | id(7) | parameter | sum (C2: device
 * info, 111 bytes; 02: start / stop reading), ID frames FF | cmd(2) | 01 | len(2) | body | sum | AA
 * (09 02: read the card again) and SIM frames 1D 12 | LEN | tag | CLA INS P1 P2 P3 ... (an APDU for
 * the SIM, answered 1D 12 LEN tag SW1 SW2 data check, or FF 00 FF without a SIM). Reading sends the
 * card as one FF 02 07 frame, body 01 00 00 00 | serial(8) | text(256) | photo(1024) | XOR; without a
 * card the device stays silent. The vendor SDK stand-ins (com.kaeridcard.client, com.identity) use
 * its card and SIM directly. Devices are found by Bluetooth address or USB device name;
 * ShadowReaderSocket and ShadowReaderUsb carry the bytes, and main() serves one on standard input
 * and output (behind a pseudo-terminal it is a serial reader).
 */
public class StandInReader {
    private static final Map<String, StandInReader> devices = new HashMap<>();

    final String address;
    public volatile IdCard card;
    public volatile Sim sim;
    /** Its id as the C2 answer gives it (26 bytes), and its firmware version 1.5 / module 2.3. */
    public final byte[] deviceId = "MX-READER-0001-SERIAL-0042".getBytes();

    public StandInReader(String address) {
        this.address = address;
        synchronized (devices) {
            devices.put(address, this);
        }
    }

    public static StandInReader at(String address) {
        synchronized (devices) {
            return devices.get(address);
        }
    }

    /** Switches the device off: it can no longer be reached. */
    public void remove() {
        synchronized (devices) {
            devices.remove(address);
        }
    }

    /** The UsbDevice it shows when plugged into the phone: one interface with bulk IN and OUT. */
    public UsbDevice usbDevice() {
        UsbInterface itf = new UsbInterface(0, 0, "reader", 0xFF, 0, 0);
        itf.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration conf = new UsbConfiguration(1, "reader", 0x80, 50);
        conf.setInterfaces(new Parcelable[]{itf});
        return new UsbDevice.Builder(address, 0x1A86, 0x7523, 0, 0, 0, "mellemex", "ID_Reader", "1.5",
                new UsbConfiguration[]{conf}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    public Link open() {
        return new Link();
    }

    /** The length of the whole frame that starts b (n bytes so far), 0 if not known yet, -1 if no frame starts there. */
    static int frameLength(byte[] b, int n) {
        if (n < 3) {
            return 0;
        }
        if (b[0] == 0x5A && b[1] == (byte) 0xA5) {
            return n < 4 ? 0 : 12 + (b[3] & 0xFF);
        }
        if (b[0] == (byte) 0xFF) {
            return n < 6 ? 0 : 8 + ((b[4] & 0xFF) << 8 | (b[5] & 0xFF));
        }
        if (b[0] == 0x1D && b[1] == 0x12) {
            return (b[2] & 0xFF) + 1;
        }
        return -1;
    }

    void receive(Link link, byte[] f) {
        if (f[0] == 0x5A && (f[2] & 0xFF) == 0xC2) {
            byte[] p = new byte[99];
            p[2] = 0x01;
            p[3] = 0x05;
            p[5] = 0x02;
            p[6] = 0x03;
            System.arraycopy(deviceId, 0, p, 70, 26);
            link.send(frame(new byte[]{0x5A, (byte) 0xA5, (byte) 0xC2, 99}, Arrays.copyOf(deviceId, 7), p));
        } else if (f[0] == 0x5A && f[2] == 0x02 && f.length > 11 && f[11] == 1
                || f[0] == (byte) 0xFF && f[1] == 0x09 && f[2] == 0x02) {
            sendCard(link);
        } else if (f[0] == 0x1D) {
            link.send(simAnswer(f));
        }
    }

    private void sendCard(Link link) {
        IdCard c = card;
        if (c == null) {
            return;
        }
        byte[] body = new byte[4 + 8 + 256 + 1024 + 1];
        body[0] = 1;
        System.arraycopy(c.serial, 0, body, 4, 8);
        System.arraycopy(c.text(), 0, body, 12, 256);
        System.arraycopy(c.photo, 0, body, 268, 1024);
        for (int i = 0; i < body.length - 1; i++) {
            body[body.length - 1] ^= body[i];
        }
        link.send(idFrame(0x02, 0x07, body));
    }

    /** FF | cmd(2) | 01 | len(2) | body | sum | AA */
    static byte[] idFrame(int cmd1, int cmd2, byte[] body) {
        byte[] f = frame(new byte[]{(byte) 0xFF, (byte) cmd1, (byte) cmd2, 1, (byte) (body.length >> 8),
                (byte) body.length}, body);
        f = Arrays.copyOf(f, f.length + 1);
        f[f.length - 1] = (byte) 0xAA;
        return f;
    }

    /** head + parts + the sum of all the bytes before it */
    static byte[] frame(byte[] head, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head, 0, head.length);
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        int sum = 0;
        for (byte b : out.toByteArray()) {
            sum += b;
        }
        out.write(sum);
        return out.toByteArray();
    }

    private byte[] simAnswer(byte[] f) {
        int len = f[2] & 0xFF;
        Sim s = sim;
        byte[] answer;
        if (s == null) {
            answer = new byte[]{(byte) 0xFF, 0, (byte) 0xFF};
        } else if (len >= 9) {
            // a read (B0, B2) has P3 00 and the length to read in the byte after it; other data is the last P3 bytes
            int ins = f[5] & 0xFF, p3 = f[8] & 0xFF;
            boolean read = ins == 0xB0 || ins == 0xB2;
            answer = s.apdu(ins, f[6] & 0xFF, f[7] & 0xFF, read ? f[9] & 0xFF : p3,
                    read ? null : Arrays.copyOfRange(f, len - p3, len));
        } else {
            answer = new byte[]{(byte) 0x9F, 0x10};
        }
        return frame(new byte[]{0x1D, 0x12, (byte) (4 + answer.length), f[3]}, answer);
    }

    /** One connection of the phone to the device: what the phone writes is answered at once. */
    public final class Link {
        private final ByteArrayOutputStream toHost = new ByteArrayOutputStream();
        private byte[] fromHost = new byte[0];
        volatile boolean closed;

        synchronized void send(byte[] b) {
            toHost.write(b, 0, b.length);
            notifyAll();
        }

        /** Up to len bytes for the phone, waiting at most timeoutMs: 0 if none came, -1 once closed. */
        public synchronized int take(byte[] b, int off, int len, long timeoutMs) {
            long end = System.currentTimeMillis() + timeoutMs;
            try {
                while (toHost.size() == 0 && !closed && System.currentTimeMillis() < end) {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (toHost.size() == 0) {
                return closed ? -1 : 0;
            }
            byte[] all = toHost.toByteArray();
            int n = Math.min(len, all.length);
            System.arraycopy(all, 0, b, off, n);
            toHost.reset();
            toHost.write(all, n, all.length - n);
            return n;
        }

        public synchronized void close() {
            closed = true;
            notifyAll();
        }

        public final InputStream in = new InputStream() {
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
                }
                if (n < 0) {
                    throw new IOException("link closed");
                }
                return n;
            }

            @Override
            public int available() {
                synchronized (Link.this) {
                    return toHost.size();
                }
            }
        };

        public final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (closed) {
                    throw new IOException("link closed");
                }
                synchronized (Link.this) {
                    int old = fromHost.length;
                    fromHost = Arrays.copyOf(fromHost, old + len);
                    System.arraycopy(b, off, fromHost, old, len);
                    int n;
                    while ((n = frameLength(fromHost, fromHost.length)) != 0 && n <= fromHost.length) {
                        if (n > 0) {
                            receive(Link.this, Arrays.copyOf(fromHost, n));
                        }
                        fromHost = Arrays.copyOfRange(fromHost, Math.max(n, 1), fromHost.length);
                    }
                }
            }
        };
    }

    /**
     * Serves one device on standard input and output, e.g. behind a pseudo-terminal as a serial
     * reader: java standin.reader.StandInReader [card|nocard] [sim|nosim] [IMSI]
     */
    public static void main(String[] args) throws Exception {
        StandInReader r = new StandInReader("serial");
        if (args.length < 1 || !args[0].equals("nocard")) {
            r.card = new IdCard("张三", "1", "01", "19900307", "北京市东城区景山前街4号", "110101199003070038",
                    "北京市公安局东城分局", "20150101", "20350101");
        }
        if (args.length < 2 || !args[1].equals("nosim")) {
            r.sim = new Sim("89860114831012345678");
            if (args.length > 2) {
                r.sim.setImsi(args[2]);
            }
        }
        final Link link = r.open();
        Thread t = new Thread(() -> {
            byte[] b = new byte[2048];
            int n;
            while ((n = link.take(b, 0, b.length, 1000)) >= 0) {
                System.out.write(b, 0, n);
                System.out.flush();
            }
        });
        t.setDaemon(true);
        t.start();
        byte[] b = new byte[2048];
        int n;
        while ((n = System.in.read(b)) > 0) {
            link.out.write(b, 0, n);
        }
        link.close();
    }
}
