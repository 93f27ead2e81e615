/*
 * Checks which reader class CardReaderFactory hands out for a device name and an optional handler,
 * and drives HddReader and SSReader against a StandInReader with a card and a SIM loaded. Each
 * test builds a plain Activity as the readers' context and enables the default Bluetooth adapter.
 * connected initialises a reader with the device address and asserts that connect succeeds. Tests
 * set device.card or device.sim to null to see each reader's error, and tearDown removes the
 * device so no state carries between tests.
 */
package com.valvalio.QHwoyx.idcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.valvalio.QHwoyx.util.PrefUtility;

import java.net.ServerSocket;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.reader.IdCard;
import standin.reader.Sim;
import standin.reader.StandInReader;

/**
 * CardReaderFactory; HddReader (Kaer KT8000 SDK) and SSReader (SS SDK) against the SDK and reader
 * device stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorReaderTest {
    private static final String MAC = "00:15:83:80:00:01";
    private Activity activity;
    private StandInReader device;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = new StandInReader(MAC);
        device.card = new IdCard("张三", "1", "01", "19900307", "北京市东城区景山前街4号", "110101199003070038",
                "北京市公安局东城分局", "20150101", "20350101");
        device.sim = new Sim("89860114831012345678");
    }

    @After
    public void tearDown() {
        device.remove();
    }

    @Test
    public void factoryHandsOutTheReaderForTheDeviceName() throws Exception {
        // The port comes from a ServerSocket that is closed at once, so nothing is expected to
        // listen at the reader manager address the factory test stores.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        PrefUtility.put("reader_manage_host", "127.0.0.1");
        PrefUtility.put("reader_manage_port", "" + closed);
        Handler handler = new Handler(Looper.getMainLooper());

        // With no name the factory gives HddReader; the name prefix picks the class, and a handler
        // changes the result, since "KT8000_1234" gives HddReader without one and RwReader with
        // one.
        assertTrue(CardReaderFactory.getReader(activity) instanceof HddReader);
        assertTrue(CardReaderFactory.getReader(activity, "SS-BT-0001") instanceof SSReader);
        assertTrue(CardReaderFactory.getReader(activity, "KT8000_1234") instanceof HddReader);
        assertTrue(CardReaderFactory.getReader(activity, "SR-BT-0001") instanceof RwReader);
        assertTrue(CardReaderFactory.getReader(activity, "KT8003_0042", handler) instanceof KT8003Reader);
        assertTrue(CardReaderFactory.getReader(activity, "KT8000_1234", handler) instanceof RwReader);
    }

    private static <T extends IdCardReader> T connected(T reader) {
        // init takes a settings map, and only "address" is supplied here.
        reader.init(Collections.<String, Object>singletonMap("address", MAC));
        assertTrue(reader.connect());
        return reader;
    }

    @Test
    public void hddReaderReadsCardAndIccidAndWritesImsiAndSmsc() {
        HddReader reader = connected(new HddReader(activity));

        ReadResult id = reader.readIdCard();
        // resultCode 0 marks success, and result then holds an IdentityInfo with the card's fields
        // and photo.
        assertEquals(0, id.resultCode);
        IdentityInfo info = (IdentityInfo) id.result;
        assertEquals("张三", info.name);
        assertEquals("110101199003070038", info.number);
        assertEquals("20350101", info.expDate);
        assertNotNull(info.photo);
        ReadResult iccid = reader.readIccid();
        assertEquals(0, iccid.resultCode);
        assertEquals("89860114831012345678", iccid.result);
        // The writes go through to the device, so the IMSI and SMSC are read back from device.sim.
        assertEquals(0, reader.writeImsi(new String[]{"460011234567890"}).resultCode);
        assertEquals(0, reader.writSmsc("13800138000", (byte) 1).resultCode);
        assertEquals("460011234567890", device.sim.imsi());
        assertEquals("13800138000", device.sim.smsc());
    }

    @Test
    public void hddReaderReportsNoCardAndNoSim() {
        HddReader reader = connected(new HddReader(activity));
        device.card = null;
        device.sim = null;

        ReadResult id = reader.readIdCard();
        // With no card, the read ends with code 2 and a timeout message; the SMSC passed here has
        // one digit fewer than in the success test.
        assertEquals(2, id.resultCode);
        assertTrue(id.resultMsg.startsWith("读卡超时"));
        assertEquals("sim卡未插入", reader.readIccid().resultMsg);
        assertEquals("卡未插入", reader.writeImsi(new String[]{"460011234567890"}).resultMsg);
        assertEquals("短信中心号码不正确", reader.writSmsc("1380013800", (byte) 1).resultMsg);
    }

    @Test
    public void ssReaderReadsCardOrReportsNone() {
        SSReader reader = connected(new SSReader(activity));

        ReadResult id = reader.readIdCard();
        assertEquals(0, id.resultCode);
        IdentityInfo info = (IdentityInfo) id.result;
        assertEquals("张三", info.name);
        assertEquals("110101199003070038", info.number);
        assertEquals("北京市东城区景山前街4号", info.address);
        assertEquals("20350101", info.expDate);
        device.card = null;
        // SSReader reports a missing card as code 999 rather than HddReader's 2.
        assertEquals(999, reader.readIdCard().resultCode);
    }
}
