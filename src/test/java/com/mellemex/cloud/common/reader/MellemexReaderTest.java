/*
 * Drives IDReader and SIMReader under Robolectric against a StandInReader device and a
 * DecoderServer, with Bluetooth and USB sockets replaced by the shadow classes in @Config. setUp
 * enables Bluetooth, creates a main-looper Handler that copies every message into messages, and
 * sets the decoder's login host and port in the default shared preferences. Each test connects a
 * reader and then calls await, which pumps the main looper until a message with one of the
 * expected codes shows up. The test then checks the message code, the reader's strErrorMsg, and
 * the User object or card contents.
 */
package com.mellemex.cloud.common.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.mellemex.cloud.common.User;
import com.mellemex.cloud.common.entity.Server;
import com.mellemex.cloud.common.enumerate.ConnectType;
import com.mellemex.cloud.common.enumerate.NetType;
import com.mellemex.cloud.common.enumerate.OperateType;
import com.valvalio.QHwoyx.util.EncryptUtil;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.reader.DecoderServer;
import standin.reader.IdCard;
import standin.reader.ShadowReaderSocket;
import standin.reader.ShadowReaderUsb;
import standin.reader.Sim;
import standin.reader.StandInReader;

/** The mellemex ID and SIM readers against the reader device and decoder server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReaderSocket.class, ShadowReaderUsb.class})
public class MellemexReaderTest {
    // Bluetooth address of the device built in setUp; tests that connect to it reach that device
    // and its card.
    static final String MAC = "00:15:83:6D:58:01";
    // Copies of every message the handler received and await has not yet taken, in arrival order.
    private final List<Message> messages = new ArrayList<>();
    private Application app;
    private Handler handler;
    private StandInReader device;
    private DecoderServer decoder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The reader needs this permission before it can use Bluetooth; the adapter is also
        // switched on so connect gets past its checks.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bound to the main looper, so messages are handled only while await idles that looper.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so the test keeps a
                // copy whose fields stay intact.
                messages.add(Message.obtain(msg));
            }
        };
        device = new StandInReader(MAC);
        // The sex code 1 and nation code 01 given here come back as text in assertUser.
        device.card = new IdCard("张三", "1", "01", "19900307", "北京市东城区景山前街4号", "110101199003070038",
                "北京市公安局东城分局", "20150101", "20350101");
        decoder = new DecoderServer();
        // Points the device-login lookup at the local DecoderServer. commit writes the values
        // synchronously, so they are in place before any reader starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mellemex_login_host", "127.0.0.1")
                .putInt("mellemex_login_port", decoder.getLoginPort()).commit();
    }

    @After
    public void tearDown() throws Exception {
        device.remove();
        decoder.close();
    }

    /** Runs the main looper until a message with one of the codes comes (or 15 s pass). */
    private Message await(int... whats) throws InterruptedException {
        // 750 rounds of 20 ms sleep give the 15 s limit.
        for (int i = 0; i < 750; i++) {
            // Runs every message posted so far, so the handler copies it into messages.
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                for (int w : whats) {
                    if (m.what == w) {
                        // The match is removed and the method returns at once, before the loop
                        // goes on over the changed list. A later await therefore never sees the
                        // same message again.
                        messages.remove(m);
                        return m;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + java.util.Arrays.toString(whats) + " in " + messages);
    }

    // Checks the fields of the IdCard from setUp as the reader decoded them; the name and address
    // are trimmed because they may carry padding.
    private static void assertUser(User u) {
        assertEquals("张三", u.getName().trim());
        assertEquals("110101199003070038", u.getId());
        assertEquals("北京市东城区景山前街4号", u.getAddress().trim());
        assertEquals("男", u.sexL);
        assertEquals("汉", u.nationL);
        assertEquals("20150101", u.exper);
        assertEquals("20350101", u.getExper2());
        assertNotNull(u.headImg);
    }

    @Test
    public void readsIdCardThroughTheDecoderFoundByDeviceLogin() throws Exception {
        IDReader reader = new IDReader(app, handler);
        reader.SetNetType(NetType.publicNetwork);
        reader.connect(ConnectType.BLUETOOTH, MAC);

        // MESSAGE_CONNECT_FAILED is awaited too, so a failed connection ends the wait at once and
        // fails the assertion instead of timing out.
        assertEquals(IDReader.MESSAGE_READCARD, await(IDReader.MESSAGE_READCARD, IReader.MESSAGE_CONNECT_FAILED).what);
        Message done = await(IDReader.MESSAGE_READCARD_COMPLETED);
        assertNull(reader.strErrorMsg);
        assertUser((User) done.obj);
        // The reader learned its decoder only through the device login, so it should hold exactly
        // one server, on the decoder's port.
        assertEquals(1, reader.servers.size());
        assertEquals(decoder.getPort(), reader.servers.get(0).getPort());
    }

    /** As SmfdActivity reads: a private decoder and the app's encoder, here over OTG. */
    @Test
    public void readsIdCardOverOtgFromAPrivateDecoderWithTheEncoder() throws Exception {
        // A second reader at a USB device path, holding the same card as the Bluetooth device.
        StandInReader usb = new StandInReader("/dev/bus/usb/001/002");
        usb.card = device.card;
        // The true argument grants USB permission, so the OTG connect needs no permission prompt.
        shadowOf(app.getSystemService(android.hardware.usb.UsbManager.class)).addOrUpdateUsbDevice(usb.usbDevice(), true);
        IDReader reader = new IDReader(app, handler);
        // The private network gets the decoder server directly, rather than the login lookup the
        // first test relies on.
        reader.SetNetType(NetType.privateNetwork, new Server("127.0.0.1", decoder.getPort()));
        reader.SetEncoder(new EncryptUtil());
        reader.connect(ConnectType.OTG);

        Message done = await(IDReader.MESSAGE_READCARD_COMPLETED, IReader.MESSAGE_CONNECT_FAILED);
        usb.remove();
        assertNull(reader.strErrorMsg);
        assertUser((User) done.obj);
    }

    @Test
    public void reportsAMissingDeviceAndAnUnreachableDecoder() throws Exception {
        IDReader reader = new IDReader(app, handler);
        // No device is registered at this address, so the Bluetooth connect must fail. Code 101 is
        // awaited as well, so that outcome ends the wait too, and the assertion then fails on it.
        reader.connect(ConnectType.BLUETOOTH, "00:15:83:6D:58:99");
        assertEquals(IReader.MESSAGE_CONNECT_FAILED, await(IReader.MESSAGE_CONNECT_FAILED, 101).what);
        assertEquals("连接蓝牙设备失败", reader.strErrorMsg);

        int closed;
        // Binding to port 0 and closing at once leaves a free port with nothing listening, so
        // connecting to the decoder there is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        reader = new IDReader(app, handler);
        reader.SetNetType(NetType.privateNetwork, new Server("127.0.0.1", closed));
        reader.connect(ConnectType.BLUETOOTH, MAC);
        assertEquals(IReader.MESSAGE_CONNECT_FAILED, await(IReader.MESSAGE_CONNECT_FAILED, 101).what);
        assertEquals("连接解码服务器失败", reader.strErrorMsg);
    }

    // Creates a SIMReader that performs the given operation once connect is called.
    private SIMReader sim(OperateType type) {
        SIMReader reader = new SIMReader(app, handler);
        reader.type = type;
        return reader;
    }

    @Test
    public void readsIccidThenSmscPhoneAndImsi() throws Exception {
        // ICCID, IMSI and SMSC are set on the card; the test reads them back by the index in arg1.
        device.sim = new Sim("89860114831012345678");
        device.sim.setImsi("460011234567890");
        device.sim.setSmsc("13800138000");
        sim(OperateType.ReadCardNo).connect(ConnectType.BLUETOOTH, MAC);

        String[] read = new String[5];
        // Four successful reads are expected, and each message's arg1 picks its slot in read, from
        // 1 to 4. Index 3 is not checked, and slot 0 stays unused.
        for (int i = 1; i <= 4; i++) {
            Message m = await(SIMReader.MESSAGE_READCARD_SUCCESS, SIMReader.MESSAGE_READCARD_FAILED, 10);
            assertEquals(SIMReader.MESSAGE_READCARD_SUCCESS, m.what);
            read[m.arg1] = (String) m.obj;
        }
        assertEquals("89860114831012345678", read[1]);
        assertEquals("13800138000", read[2]);
        assertEquals("460011234567890", read[4]);
    }

    @Test
    public void writesABlankSimRefusesItThenAndErasesIt() throws Exception {
        // The Sim is kept in card, so the test can inspect what the writer changed on it.
        Sim card = device.sim = new Sim("89860114831012345678");
        SIMReader writer = sim(OperateType.WriteCard);
        // The phone number 13912345678 is written together with the SMSC and IMSI, and the test
        // checks card.phone() afterwards.
        writer.SetWriteInfo(null, "13800138000", "13912345678", "460011234567890");
        writer.connect(ConnectType.BLUETOOTH, MAC);
        // Success and the other listed codes all end the wait; only MESSAGE_WRITECARD_SUCCESS
        // passes.
        assertEquals(SIMReader.MESSAGE_WRITECARD_SUCCESS, await(1004, 1002, 101, 1001, 10).what);
        assertEquals("460011234567890", card.imsi());
        assertEquals("13800138000", card.smsc());
        assertEquals("13912345678", card.phone());

        writer = sim(OperateType.WriteCard);
        writer.SetWriteInfo(null, null, null, "460019999999999");
        writer.connect(ConnectType.BLUETOOTH, MAC);
        // The card now holds an IMSI, so a second write is refused as not blank and the earlier
        // IMSI stays.
        assertEquals(SIMReader.MESSAGE_NOT_BLANK_CARD, await(1004, 1002, 101, 1001, 10).what);
        assertEquals("460011234567890", card.imsi());

        // Erasing clears the IMSI, after which the card counts as blank again.
        sim(OperateType.EraseCard).connect(ConnectType.BLUETOOTH, MAC);
        assertEquals(SIMReader.MESSAGE_WRITECARD_SUCCESS, await(1004, 1002, 101, 1001, 10).what);
        assertNull(card.imsi());
    }
}
