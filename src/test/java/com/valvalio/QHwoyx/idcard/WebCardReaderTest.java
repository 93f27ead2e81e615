package com.valvalio.QHwoyx.idcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.env.ReaderManager;
import app.env.SunriseReadersTest;
import com.valvalio.QHwoyx.util.PrefUtility;
import java.lang.reflect.Field;
import standin.ReaderDevice;
import standin.reader.DecoderServer;
import standin.reader.IdCard;
import standin.reader.ShadowReaderSocket;
import standin.reader.Sim;
import standin.reader.StandInReader;

/** The page's callnative:// calls through WebCardReader, answered with javascript: callbacks. */
@RunWith(RobolectricTestRunner.class)
public class WebCardReaderTest {
    private static final String MAC = "00:15:83:6D:58:07";
    private final List<String> urls = new ArrayList<>();
    private WebCardReader bridge;
    private StandInReader device;
    private DecoderServer decoder;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Grants the Bluetooth connect permission so the bridge's Bluetooth calls are allowed
        // under Robolectric.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // loadUrl only records, so each javascript: answer lands in urls in order and nothing runs
        // as script.
        bridge = new WebCardReader(activity, new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                urls.add(url);
            }
        });
        device = new StandInReader(MAC);
        device.card = new IdCard("张三", "1", "01", "19900307", "北京市东城区景山前街4号", "110101199003070038",
                "北京市公安局东城分局", "20150101", "20350101");
        device.sim = new Sim("89860114831012345678");
        decoder = new DecoderServer();
        // commit writes at once, so the host and port are present before the first request reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("mellemex_login_host", "127.0.0.1")
                .putInt("mellemex_login_port", decoder.getLoginPort()).commit();
    }

    @After
    public void tearDown() throws Exception {
        device.remove();
        decoder.close();
    }

    /**
     * The paired device is the only bonded one, so item 0 of the choice dialog is always this
     * reader, and its name decides which reader class is used.
     */
    private void pair(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice d = adapter.getRemoteDevice(MAC);
        shadowOf(d).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(d));
    }

    /** The page's call; the user picks the paired reader; the callbacks the page gets (n, and any in 0.5 s after). */
    private List<String> call(String json, int n) throws InterruptedException {
        urls.clear();
        assertTrue(bridge.processUrl("callnative://" + json));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Runs for at most 750 rounds of 20 ms (about 15 s); once n answers have arrived, settle
        // counts down 25 more rounds (about 0.5 s) to catch extra callbacks. For example, with n=1
        // and the first answer in round 10, settle reaches 0 in round 34.
        for (int i = 0, settle = 25; i < 750 && settle > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            settle -= urls.size() < n ? 0 : 1;
        }
        return urls;
    }

    private static JSONObject answer(String url, String callback) throws Exception {
        assertTrue(url, url.startsWith("javascript:" + callback + "({"));
        // The JSON starts after "javascript:" (11 characters), the callback name and "(", and the
        // final ")" is dropped; for "javascript:onId({...})" the cut starts at index 16, the "{".
        return new JSONObject(url.substring(callback.length() + 12, url.length() - 1));
    }

    @Test
    @Config(shadows = ShadowReaderSocket.class)
    public void idReaderAnswersReadIdIccidAndWriteSim() throws Exception {
        pair("ID_Reader_0001");
        // a request whose device choice is cancelled leaves the bridge free for the next one
        assertTrue(bridge.processUrl("callnative://{\"method\":\"readIccid\",\"callbackFun\":\"onIccid\"}"));
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bridge.processUrl("callnative://{\"method\":\"readIccid\",\"callbackFun\":\"onIccid\"}"));
        // A new dialog for the second request shows the cancelled one did not hold the bridge
        // busy.
        assertNotSame(cancelled, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // readIDData answers twice: the card fields to callbackFun, then the photo as a PNG data
        // URL to callbackFun1.
        List<String> got = call("{\"method\":\"readIDData\",\"callbackFun\":\"onId\",\"callbackFun1\":\"onPhoto\"}", 2);
        JSONObject id = answer(got.get(0), "onId");
        assertEquals(0, id.getInt("result_code"));
        assertEquals("110101199003070038", id.getString("number"));
        // The expiry date is compared after trimming.
        assertEquals("20350101", id.getString("expDate").trim());
        assertTrue(got.get(1).startsWith("javascript:onPhoto('data:image/png;base64,"));

        got = call("{\"method\":\"readIccid\",\"callbackFun\":\"onIccid\"}", 1);
        // Exactly one answer for readIccid, which the 0.5 s settle time would have caught if a
        // second came.
        assertEquals(1, got.size());
        assertEquals("89860114831012345678", answer(got.get(0), "onIccid").getString("iccid"));

        got = call("{\"method\":\"writeSim\",\"callbackFun\":\"onSim\",\"imsi\":\"460011234567890\",\"smsc\":\"13800138000\"}", 1);
        assertEquals(0, answer(got.get(0), "onSim").getInt("result_code"));
        assertEquals("460011234567890", device.sim.imsi());
        assertEquals("13800138000", device.sim.smsc());

        // A second writeSim to the SIM already written is refused with a result_msg.
        got = call("{\"method\":\"writeSim\",\"callbackFun\":\"onSim\",\"imsi\":\"460019999999999\"}", 1);
        assertEquals("当前非白卡", answer(got.get(0), "onSim").getString("result_msg"));
    }

    @Test
    @Config(shadows = ShadowReaderSocket.class)
    public void kt8000ReaderAnswersReadIdThroughTheFactory() throws Exception {
        pair("KT8000_1234");
        List<String> got = call("{\"method\":\"readIDData\",\"callbackFun\":\"onId\",\"callbackFun1\":\"onPhoto\"}", 2);
        assertEquals("张三", answer(got.get(0), "onId").getString("name"));
        assertTrue(got.get(1).startsWith("javascript:onPhoto('data:image/png;base64,"));
    }

    /** A KT8003 reader: the ICCID read and the SIM write run off the main thread, each with its answer. */
    @Test
    @Config(shadows = kaer.standin.ShadowKtBluetoothSocket.class)
    public void kt8003ReaderAnswersIccidAndWriteSim() throws Exception {
        // Registers a KT8003 device under the same address; with the bond state set, the factory
        // hands out KT8003Reader for the name.
        kaer.standin.StandInKtReader kt = new kaer.standin.StandInKtReader(MAC);
        pair("KT8003_0042");
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setBondState(BluetoothDevice.BOND_BONDED);
        urls.clear();
        assertTrue(bridge.processUrl("callnative://{\"method\":\"readIccid\",\"callbackFun\":\"onIccid\"}"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the pick, one idle produces no answer, showing that the read runs off the
        // main thread rather than blocking it.
        assertTrue("the main thread waited for the device", urls.isEmpty());
        for (int i = 0; i < 750 && urls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("89860114831012345678", answer(urls.get(0), "onIccid").getString("iccid"));
        List<String> got = call("{\"method\":\"writeSim\",\"callbackFun\":\"onSim\",\"imsi\":\"460011234567890\",\"smsc\":\"+8613800100500\"}", 1);
        assertEquals(0, answer(got.get(0), "onSim").getInt("result_code"));
        // The bytes the device received for the IMSI are compared with a fixed expected array.
        assertArrayEquals(new byte[] {0x08, 0x49, 0x06, 0x10, 0x21, 0x43, 0x65, (byte) 0x87, 0x09}, kt.imsi);
    }

    /** A sunrise reader (RwReader, through the factory): one write of IMSI and SMS centre, one answer. */
    @Test
    @Config(shadows = SunriseReadersTest.SppDevice.class)
    public void sunriseReaderWritesImsiAndSmscWithOneAnswer() throws Exception {
        // SunriseReadersTest.device is a static field, so it is set before pairing and before the
        // bridge connects.
        ReaderDevice.Sim sim = new ReaderDevice.Sim("89860012345678901234", null);
        SunriseReadersTest.device = new ReaderDevice("2015000008", null, sim);
        PrefUtility.put("reader_manage_host", "127.0.0.1");
        PrefUtility.put("reader_sam_host", "127.0.0.1");
        pair("SR_0001");
        try {
            List<String> got = call("{\"method\":\"writeSim\",\"callbackFun\":\"onSim\",\"imsi\":\"460011234567890\",\"smsc\":\"13800138000\"}", 1);
            assertEquals(1, got.size());
            assertEquals(0, answer(got.get(0), "onSim").getInt("result_code"));
            assertEquals("460011234567890", sim.imsi());
            assertEquals("13800138000", sim.smsc());

            got = call("{\"method\":\"writeSim\",\"callbackFun\":\"onSim\",\"imsi\":\"460019999999999\",\"smsc\":\"13800100500\"}", 1);
            assertEquals(1, got.size());
            // A failing IMSI write gives a single answer and leaves the SMSC as the first write
            // set it, so the second SMSC is never written.
            assertEquals("写Imsi失败", answer(got.get(0), "onSim").getString("result_msg"));
            assertEquals("13800138000", sim.smsc());
        } finally {
            // The finally block sets the ReaderManager singleton's private notStarted back to true
            // by reflection, even when an assertion fails, so later tests calling getInstance do
            // not inherit this test's started state.
            Field notStarted = ReaderManager.class.getDeclaredField("notStarted");
            notStarted.setAccessible(true);
            notStarted.set(ReaderManager.getInstance(), true);
        }
    }
}
