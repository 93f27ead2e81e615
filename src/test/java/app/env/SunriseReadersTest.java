/*
 * Drives the Bluetooth, OTG and NFC readers and RwReader end to end under Robolectric. Shadows
 * route every transport to the shared ReaderDevice held in device: Bluetooth sockets are wired to
 * device.serve, while USB requests and NfcB.transceive go through device.answer, and the native
 * NFC library class is replaced. Before each test, standIns builds a fresh device and SamServer
 * and points the management and SAM settings at loopback. After each test, stopManager wakes and
 * discards the ReaderManager singleton, so every test starts with a new one. Messages collects
 * what each reader posts to its Handler.
 */
package app.env;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.nfc.reader;
import com.valvalio.QHwoyx.idcard.ReadResult;
import com.valvalio.QHwoyx.idcard.IdentityInfo;
import com.valvalio.QHwoyx.idcard.RwReader;
import com.valvalio.QHwoyx.util.PrefUtility;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import app.server.TcpServer;
import manage.ManagementServer;
import sunrise.bluetooth.SRBluetoothCardReader;
import sunrise.nfc.SRnfcCardReader;
import sunrise.otg.SRotgCardReader;
import standin.ReaderDevice;
import standin.SamServer;

/**
 * The sunrise readers as their callers use them, against the stand-ins: the reader device (through
 * the shadows below), the SAM server and the management server, all on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SunriseReadersTest.SppDevice.class, SunriseReadersTest.UsbReports.class,
        SunriseReadersTest.UsbLink.class, SunriseReadersTest.NfcCard.class, SunriseReadersTest.NfcLibrary.class },
        instrumentedPackages = "com.renletro.nfc")
public class SunriseReadersTest {
    static final String MAC = "00:11:22:33:44:55";
    static final String ICCID = "89860012345678901234";
    // Static so that the shadows, which Robolectric creates itself, can reach it; tests replace it
    // to change the card or the SIM.
    public static ReaderDevice device;
    // Started once and kept for the whole run, unlike the SamServer, which is new for each test.
    static TcpServer management;
    static int managementPort;
    SamServer sam;
    final Context context = RuntimeEnvironment.getApplication();

    /** The Bluetooth reader: each serial-port socket is served by the device stand-in. */
    @Implements(BluetoothDevice.class)
    public static class SppDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ShadowBluetoothSocket link = Shadow.extract(socket);
            device.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
            return socket;
        }
    }

    /** The USB reader: 64-byte interrupt reports, OUT to the device stand-in, IN from its answer. */
    @Implements(UsbRequest.class)
    public static class UsbReports {
        /**
         * Static, so reports queued by an OUT request are picked up by whichever IN request runs
         * next, even on another request object.
         */
        static final BlockingQueue<byte[]> IN = new LinkedBlockingQueue<byte[]>();
        static UsbRequest done;
        @RealObject
        UsbRequest self;
        UsbEndpoint endpoint;

        @Implementation
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.endpoint = endpoint;
            return true;
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer, int length) {
            try {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    // The written bytes go to the device at once, and its whole answer is queued
                    // as 64-byte reports. copyOfRange pads the last report with zeros, so a
                    // 100-byte answer gives reports at offsets 0 and 64, the second holding 36
                    // answer bytes and 28 zeros.
                    byte[] answer = device.answer(Arrays.copyOf(buffer.array(), length));
                    for (int at = 0; at < answer.length; at += 64) {
                        IN.add(Arrays.copyOfRange(answer, at, at + 64));
                    }
                } else {
                    // Waits up to 5 seconds for a report; if none arrives, the request fails with
                    // false.
                    byte[] report = IN.poll(5, TimeUnit.SECONDS);
                    if (report == null) {
                        return false;
                    }
                    // The caller's buffer must be backed by an array of at least 64 bytes.
                    System.arraycopy(report, 0, buffer.array(), 0, 64);
                }
            } catch (Exception e) {
                return false;
            }
            // Recorded so that requestWait returns the request that just completed; this holds
            // while only one request is pending at a time.
            done = self;
            return true;
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class UsbLink extends ShadowUsbDeviceConnection {
        @Implementation
        protected UsbRequest requestWait() {
            return UsbReports.done;
        }
    }

    /** The ID card held to the phone. */
    @Implements(NfcB.class)
    public static class NfcCard extends ShadowBasicTagTechnology {
        @Implementation
        protected byte[] transceive(byte[] data) throws java.io.IOException {
            return device.answer(data);
        }
    }

    /** The native NFC library, handed to its stand-in. */
    @Implements(reader.class)
    public static class NfcLibrary {
        /**
         * Each shadow, and so each reader instance, gets its own library object.
         */
        final standin.NfcReaderLibrary library = new standin.NfcReaderLibrary();

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected byte[] nfcSend(Context context, NfcB tag) {
            return library.nfcSend(context, tag);
        }

        @Implementation
        protected void setServer(byte[] host, int port) {
            library.setServer(host, port);
        }
    }

    /** Records the messages a reader sends to its Handler. */
    static final class Messages extends Handler {
        final List<Message> got = new ArrayList<Message>();

        Messages() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Message.obtain copies the message, because the Looper recycles the original after
            // dispatch.
            got.add(Message.obtain(msg));
        }

        List<Integer> whats() {
            // Runs the main looper until it is idle, so every message posted so far is delivered
            // before the list is built.
            shadowOf(Looper.getMainLooper()).idle();
            List<Integer> whats = new ArrayList<Integer>();
            for (Message m : got) {
                whats.add(m.what);
            }
            return whats;
        }

        Object last(int what) {
            Object obj = null;
            for (Message m : got) {
                // Keeps overwriting, so the result is the obj of the last message with that what,
                // or null if there is none.
                obj = m.what == what ? m.obj : obj;
            }
            return obj;
        }
    }

    static byte[] card() throws Exception {
        // A blank 102 x 126 PNG, cut or padded to 1024 bytes so the photo has a known size; the
        // Bluetooth test checks that avatar.length is 1024.
        BufferedImage image = new BufferedImage(102, 126, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return ReaderDevice.idCard(new String[] { "张三", "1", "01", "19900101", "北京市东城区景山前街4号",
                "110101199001011234", "北京市公安局东城分局", "20200101", "20400101" }, Arrays.copyOf(png.toByteArray(), 1024));
    }

    static int closedPort() throws Exception {
        // Binding to port 0 and closing again yields a port that most likely refuses connections,
        // which the tests use as a server that is down.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /** The management server lists these SAM servers (host:port:managePort). */
    static void listServers(String services) {
        new ManagementServer("reader_user", "YOUR_PASSWORD", services).register();
    }

    @Before
    public void standIns() throws Exception {
        // External storage is mounted under target/reader-storage, where the last test looks for
        // the reader log.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File("target/reader-storage").getAbsoluteFile().toPath());
        // The management server is static, so only the first test starts it. Port 0 picks a free
        // port, which is read back from the private serverSocket field.
        if (management == null) {
            management = new TcpServer();
            management.start(0);
            Field socket = TcpServer.class.getDeclaredField("serverSocket");
            socket.setAccessible(true);
            managementPort = ((ServerSocket) socket.get(management)).getLocalPort();
        }
        // Each test gets a new SAM server, which is listed with the management server. Its address
        // is set both as system properties and in PrefUtility.
        sam = new SamServer(0);
        listServers("127.0.0.1:" + sam.getPort() + ":6001");
        System.setProperty("reader.manage.host", "127.0.0.1");
        System.setProperty("reader.manage.port", "" + managementPort);
        System.setProperty("reader.sam.host", "127.0.0.1");
        System.setProperty("reader.sam.port", "" + sam.getPort());
        PrefUtility.put("reader_manage_host", "127.0.0.1");
        PrefUtility.put("reader_manage_port", "" + managementPort);
        PrefUtility.put("reader_sam_host", "127.0.0.1");
        PrefUtility.put("reader_sam_port", "" + sam.getPort());
        // A new device for each test resets the SIM, so an IMSI written in one test does not stay
        // written in the next.
        device = new ReaderDevice("2015000008", card(), new ReaderDevice.Sim(ICCID, null));
    }

    @After
    public void stopManager() throws Exception {
        ReaderManager manager = ReaderManager.getInstance();
        // After notStarted is set, notifyAll wakes any thread waiting on lock. Clearing the
        // private instance field then makes the next getInstance build a new manager.
        manager.notStarted = true;
        synchronized (manager.lock) {
            manager.lock.notifyAll();
        }
        Field instance = ReaderManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        sam.close();
    }

    private static RwReader rwReader(Context context) {
        RwReader reader = new RwReader(context);
        // The "address" key tells the reader which device to use.
        reader.init(Collections.<String, Object>singletonMap("address", MAC));
        return reader;
    }

    @Test
    public void rwReaderReadsIdCardAndIccidAndWritesImsiOnce() {
        RwReader reader = rwReader(context);
        // connect is called again before every operation below.
        assertTrue(reader.connect());
        ReadResult read = reader.readIdCard();
        assertEquals(0, read.resultCode);
        IdentityInfo info = (IdentityInfo) read.result;
        assertEquals("张三", info.name);
        assertEquals("110101199001011234", info.number);
        assertEquals("北京市东城区景山前街4号", info.address);
        assertNotNull(info.photo);

        assertTrue(reader.connect());
        ReadResult iccid = reader.readIccid();
        assertEquals(0, iccid.resultCode);
        assertEquals(ICCID, iccid.result);

        assertTrue(reader.connect());
        assertEquals(0, reader.writeImsi(new String[] { "460001234567890" }).resultCode);
        // the card is no longer blank
        assertTrue(reader.connect());
        ReadResult again = reader.writeImsi(new String[] { "460009999999999" });
        // A second write is refused with code 999 and the message checked below.
        assertEquals(999, again.resultCode);
        assertEquals("写Imsi失败", again.resultMsg);
    }

    @Test
    public void bluetoothReaderReportsTheReadAndRunsTheSimRoutines() {
        Messages messages = new Messages();
        SRBluetoothCardReader reader = new SRBluetoothCardReader(messages, context, "127.0.0.1", managementPort,
                "reader_user", "YOUR_PASSWORD");
        reader.setTheServer("127.0.0.1", sam.getPort());
        // registerBlueCard is repeated before each SIM routine below.
        assertTrue(reader.registerBlueCard(MAC));
        reader.readCard();
        List<Integer> whats = messages.whats();
        // What 1 must come before what 0, and what 0 before what 3, the message whose obj is the
        // IdentityCardZ. What 4, which carries the failure text in the next test, must not appear.
        assertTrue(whats.indexOf(1) < whats.indexOf(0) && whats.indexOf(0) < whats.indexOf(3));
        assertTrue(whats.containsAll(Arrays.asList(5, 6)));
        assertFalse(whats.contains(4));
        // The last message with what 2 must carry the value 100.
        assertEquals(100, messages.last(2));
        IdentityCardZ card = (IdentityCardZ) messages.last(3);
        // The codes "1" and "01" given to the device must come back as these words, and the two
        // dates must be joined with a hyphen.
        assertEquals("男", card.sex);
        assertEquals("汉", card.ethnicity);
        assertEquals("20200101-20400101", card.period);
        assertEquals(1024, card.avatar.length);

        assertTrue(reader.registerBlueCard(MAC));
        // writeMSGNumber must return 1, and queryPhoneNumber must then read back the second number
        // that was written.
        assertEquals(1, reader.writeMSGNumber("13800138000", "13912345678"));
        assertTrue(reader.registerBlueCard(MAC));
        assertEquals("13912345678", reader.queryPhoneNumber());
        String smsc = "A0DC010428" + "FFFFFFFFFFFFFFFFFFFFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFF0891683108100005F0FFFFFFFFFFFF";
        String script = "!A0A40000023F00,S,,9FXX!A0A40000027F10,S,,9FXX!A0A40000026F42,S,,9FXX!" + smsc + ",S,,9000";
        assertTrue(reader.registerBlueCard(MAC));
        // writeScaleCard must return the text "0" for this script, ICCID, IMSI and number.
        assertEquals("0", reader.writeScaleCard(script, ICCID, "460001234567890", "13912345678"));
        assertTrue(reader.registerBlueCard(MAC));
        IDReadCardInfo sim = reader.readCardInfo();
        assertEquals(IDReadCardInfo.RES_CARD_SUCCESS, sim.retCode);
        assertEquals(ICCID, sim.ICCID);
        assertEquals("1", sim.CARDTYPE);
    }

    @Test
    public void readFailsWithoutCardAndGoesToTheDefaultServerWhenTheListedOneIsDown() throws Exception {
        // A device built with no card makes the read fail.
        device = new ReaderDevice("2015000008", null, new ReaderDevice.Sim(ICCID, null));
        Messages messages = new Messages();
        SRBluetoothCardReader reader = new SRBluetoothCardReader(messages, context, "127.0.0.1", managementPort,
                "reader_user", "YOUR_PASSWORD");
        reader.setTheServer("127.0.0.1", sam.getPort());
        assertTrue(reader.registerBlueCard(MAC));
        // readCardSync returns null, and every what-4 message must carry arg1 -8 along with the
        // failure text.
        assertNull(reader.readCardSync());
        messages.whats();
        assertEquals("读取失败。证件信息获取失败，请勿销售。(序号40008)", messages.last(4));
        for (Message message : messages.got) {
            assertTrue(message.what != 4 || message.arg1 == -8);
        }

        // In the second half the listed SAM server is a closed port, and RwReader must still read
        // through the default server set in standIns.
        device = new ReaderDevice("2015000008", card(), null);
        listServers("127.0.0.1:" + closedPort() + ":6001");
        RwReader rw = rwReader(context);
        // fetchServers(false) must return 0 even though the listed server is down.
        assertEquals(0, ReaderManager.getInstance().fetchServers(false));
        assertTrue(rw.connect());
        assertEquals(0, rw.readIdCard().resultCode);
    }

    @Test
    public void otgReaderReadsIdCardAndIccid() {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // One interrupt endpoint of 64 bytes in each direction, which matches the 64-byte reports
        // that UsbReports handles.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        UsbInterface usbInterface = new UsbInterface(0, 0, "reader", 3, 0, 0);
        usbInterface.setEndpoints(new Parcelable[] { in, out });
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 50);
        configuration.setInterfaces(new Parcelable[] { usbInterface });
        // The final true in addOrUpdateUsbDevice grants permission for the device, so
        // registerOTGCard can open it without a prompt.
        shadowOf(usb).addOrUpdateUsbDevice(new UsbDevice.Builder("/dev/bus/usb/001/002", 8213, 8, 0, 0, 0, "sunrise",
                "reader", "1.0", new UsbConfiguration[] { configuration }, "1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default()), true);

        Messages messages = new Messages();
        SRotgCardReader reader = new SRotgCardReader(messages, context, "127.0.0.1", managementPort, "reader_user",
                "YOUR_PASSWORD");
        reader.setTheServer("127.0.0.1", sam.getPort());
        assertTrue(reader.registerOTGCard());
        IdentityCardZ card = reader.readCardSync();
        assertNotNull(card);
        assertEquals("张三", card.name);
        assertEquals("北京市公安局东城分局", card.authority);
        // The whats are checked here only for presence, not for order.
        assertTrue(messages.whats().containsAll(Arrays.asList(1, 0, 3, 6, 2)));
        // the read closed the reader: a read before it is opened again fails as not connected
        messages.got.clear();
        assertNull(reader.readCardSync());
        // The failure is looked up by its what, 4, and must carry arg1 -1.
        assertEquals(-1, messages.got.get(messages.whats().indexOf(4)).arg1);
        assertTrue(reader.registerOTGCard());
        assertEquals(ICCID, reader.queryUsimNo());
    }

    @Test
    public void nfcReaderReadsTheCardHeldToThePhone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The NFC feature flag and an enabled default adapter are set first, and the test expects
        // EnableSystemNFCMessage to succeed with them.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        Messages messages = new Messages();
        SRnfcCardReader reader = new SRnfcCardReader(messages, activity, "127.0.0.1", managementPort, "reader_user",
                "YOUR_PASSWORD");
        reader.setTheServer("127.0.0.1", sam.getPort());
        assertTrue(reader.EnableSystemNFCMessage());

        Bundle extras = new Bundle();
        // NfcB reads these two extras from the tag, so the mock tag needs them.
        extras.putByteArray("appdata", new byte[4]);
        extras.putByteArray("protinfo", new byte[3]);
        Tag tag = Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.NFC_B }, new Bundle[] { extras }, 0L);
        // An intent without EXTRA_TAG must not count as NFC.
        assertFalse(reader.isNFC(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)));
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        assertTrue(reader.isNFC(intent));
        reader.readCardWithIntent(intent);
        IdentityCardZ card = reader.readCardSync();
        assertNotNull(card);
        assertEquals("110101199001011234", card.cardNo);
        assertEquals("19900101", card.birth);
        // Unlike the other readers, the NFC reader must post exactly whats 1, 0 and 3, in that
        // order.
        assertEquals(Arrays.asList(1, 0, 3), messages.whats());
    }

    @Test
    public void managerTakesTheListedServerAfterProbingAndLogsToTheReaderLog() throws Exception {
        // The file is named by today's date. Deleting it first stops text from an earlier run from
        // passing the check.
        File log = new File("target/reader-storage/examplevendor/btreader/logs/btreader_log-"
                + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
        log.delete();
        SRBluetoothCardReader reader = new SRBluetoothCardReader(new Messages(), context, "127.0.0.1", managementPort,
                "reader_user", "YOUR_PASSWORD");
        // The server set here is down, so the manager must switch to the listed SAM server once
        // its probing finishes; the loop waits up to 150 x 100 ms = 15 s.
        reader.setTheServer("127.0.0.1", closedPort());
        ServerInfo best = null;
        for (int i = 0; i < 150 && (best == null || best.getPort() != sam.getPort()); i++) {
            Thread.sleep(100);
            best = ReaderManager.getInstance().getBestServer();
        }
        assertEquals(sam.getPort(), best.getPort());
        // The delay measured over loopback must fall within 0..200.
        assertTrue(best.getDelay() >= 0 && best.getDelay() <= 200);
        String text = "";
        // Polls for up to 50 x 100 ms = 5 s until the line with the probe result appears.
        for (int i = 0; i < 50 && !text.contains("检测结果：127.0.0.1:" + sam.getPort()); i++) {
            Thread.sleep(100);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        }
        // The log must also contain the ",robolectric," field and the text for a list count of 1.
        assertTrue(text, text.contains(",robolectric,") && text.contains("获取列表成功 :1"));
    }
}
