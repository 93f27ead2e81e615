/*
 * Starts a ManagementServer for account test01, with its TCP side on a free port and a UDP socket
 * on loopback, once for all tests. Login requests go over TCP through ToolHelper.request, and the
 * test checks the reply codes and the login statistics. The other test sends UDP requests through
 * UdpConnection and checks that a server list longer than one datagram is joined back together.
 */
package com.renletro.idcardreader.test;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import apdu.JsonPacket;
import apdu.Packet;
import app.server.TcpServer;
import app.server.UdpConnection;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import common.ToolHelper;
import manage.ManagementServer;

/** The probe tools' requests against the management-server stand-in, on free loopback ports. */
public class ManagementProbeTest {
    /**
     * TCP port the TcpServer got from start(0).
     */
    static int port;
    /**
     * The server's UDP socket; tests send requests to its local address.
     */
    static DatagramSocket udp;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StringBuilder services = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            services.append("127.0.0.").append(i + 1).append(":6000:6001,");
        }
        ManagementServer server = new ManagementServer("test01", "secret", services.toString());
        server.register();
        TcpServer tcp = new TcpServer();
        tcp.start(0);
        // TcpServer does not expose its port, so the private serverSocket field is read to learn
        // which port start(0) bound.
        Field socket = TcpServer.class.getDeclaredField("serverSocket");
        socket.setAccessible(true);
        port = ((ServerSocket) socket.get(tcp)).getLocalPort();
        udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // From here the server answers datagrams on this socket.
        server.serveUdp(udp);
    }

    @AfterClass
    public static void stop() {
        // Only the UDP socket is closed here.
        udp.close();
    }

    /**
     * Sends command 0x00 with the account, the given password, a device serial and a connect
     * method, and returns the parsed reply.
     */
    private static JsonPacket login(String password) throws Exception {
        // as AccessAuthroiseTest sends it
        JsonPacket parameters = new JsonPacket().putValue("ACCESS_ACCOUNT", "test01").putValue("ACCESS_PASSWORD", password)
                .putValue("DEVICE_SN", "321").putValue("DEVICE_CONNECT_METHOD", 1);
        return (JsonPacket) ToolHelper.request("127.0.0.1", port, parameters.setCommand((byte) 0x00));
    }

    @Test
    public void loginIsCheckedAndStatisticsCountIt() throws Exception {
        JsonPacket accepted = login("secret");
        // Code 0 means accepted, and only then does the reply carry ACCESS_ID.
        assertEquals(0, accepted.getCode().intValue());
        assertNotNull(accepted.getValue("ACCESS_ID"));

        JsonPacket refused = login("wrong");
        assertEquals(1, refused.getCode().intValue());
        assertEquals("账号或密码错误", refused.getMessage());
        assertNull(refused.getValue("ACCESS_ID"));

        // Command 0x0A asks for the statistics, which count the accepted and the refused login
        // once each.
        JsonPacket statis = (JsonPacket) ToolHelper.request("127.0.0.1", port, new JsonPacket().setCommand((byte) 0x0A));
        JSONObject body = (JSONObject) statis.getBody();
        assertEquals(1, body.getInteger("LOGIN").intValue());
        assertEquals(1, body.getInteger("REFUSED").intValue());
    }

    @Test
    public void udpRequestsAreAnsweredAndLongRepliesJoined() throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        try {
            // The client socket is connected, so it sends to and receives from the server address
            // only.
            socket.connect(udp.getLocalSocketAddress());
            UdpConnection connection = new UdpConnection((InetSocketAddress) udp.getLocalSocketAddress(), socket, null, null);
            // as UDPTest sends it
            connection.send(new Packet().setCommand((byte) 0x0A));
            // The reply's command is the request's plus one.
            assertEquals(0x0B, connection.receive().getCommand());

            // 20 servers make a reply of more than one 548-byte datagram
            connection.send(new JsonPacket().putValue("ACCESS_ACCOUNT", "test01").putValue("ACCESS_PASSWORD", "secret")
                    .setCommand((byte) 0x02));
            // The command 0x02 reply lists all twenty services, so it arrives in fragments that
            // receiveMessage joins into one JsonPacket.
            JsonPacket list = (JsonPacket) connection.receiveMessage(null);
            assertTrue(list.getPayload().length > 548);
            JSONArray services = (JSONArray) list.getValue("SERVICES");
            assertEquals(20, services.size());
            // Services come back in the order registered, so the last one has the last IP.
            assertEquals("127.0.0.20", services.getJSONObject(19).getString("IP"));
        } finally {
            socket.close();
        }
    }
}
