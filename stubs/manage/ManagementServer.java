/*
 * Stand-in for the management server (管控系统) that the client tools and the ID-card readers talk
 * to; it is not part of this project. It serves, on the project's own TcpServer/Dispatcher and
 * over UDP: 0x00 login (account and password from its settings) -> CODE, MESSAGE, ACCESS_ID;
 * 0x02 SAM-server list (from its settings) -> SERVICES [{IP, PORT, MANAGE_PORT}]; 0x06 echo ->
 * 0x07 RECEIVE_TIME; 0x0A statistics -> how many requests of each kind it has served.
 * Settings: service.ini [MANAGE_SERVER].
 */
package manage;

import apdu.JsonPacket;
import apdu.Packet;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.comm.Connection;
import app.comm.IniConfig;
import app.server.Dispatcher;
import app.server.Handler;
import app.server.TcpServer;
import app.server.UdpConnection;
import com.renletro.foundation.utils.ByteUtil;
import com.renletro.foundation.utils.StringUtil;
import com.renletro.idcardreader.util.Logger;
import common.ToolHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ManagementServer {
    private static final String SECTION = "MANAGE_SERVER";

    private final String account;
    private final String password;
    /** "host:port:managePort" entries, separated by commas */
    private final String services;
    /** requests served, by kind */
    private final Map<String, Integer> served = new LinkedHashMap<String, Integer>();

    public ManagementServer(String account, String password, String services) {
        this.account = account;
        this.password = password;
        this.services = services;
        for (String kind : new String[] {"LOGIN", "REFUSED", "SERVER_LIST", "ECHO", "STATIS", "UDP"}) {
            served.put(kind, 0);
        }
    }

    private synchronized void count(String kind) {
        served.put(kind, served.get(kind) + 1);
    }

    /** Registers the handlers of 0x00, 0x02, 0x06 and 0x0A with the Dispatcher. */
    public void register() {
        Dispatcher.registerHandler((byte) 0x00, new Handler() {
            public Packet handle(Packet request) {
                JsonPacket response = authorise(request, (byte) 0x01, "LOGIN");
                return response.getCode() == 0 ? response.putValue("ACCESS_ID", StringUtil.generateId()) : response;
            }
        });
        Dispatcher.registerHandler((byte) 0x02, new Handler() {
            public Packet handle(Packet request) {
                JsonPacket response = authorise(request, (byte) 0x03, "SERVER_LIST");
                if (response.getCode() != 0) {
                    return response;
                }
                JSONArray list = new JSONArray();
                for (String entry : services.split(",")) {
                    String[] parts = entry.trim().split(":");
                    if (parts.length == 3) {
                        list.add(new JSONObject().fluentPut("IP", parts[0]).fluentPut("PORT", Integer.valueOf(parts[1]))
                                .fluentPut("MANAGE_PORT", Integer.valueOf(parts[2])));
                    }
                }
                return response.putValue("SERVICES", list);
            }
        });
        Dispatcher.registerHandler((byte) 0x06, new Handler() {
            public Packet handle(Packet request) {
                count("ECHO");
                return new JsonPacket().setCode(0).putValue("RECEIVE_TIME", System.currentTimeMillis())
                        .setCommand((byte) 0x07);
            }
        });
        Dispatcher.registerHandler((byte) 0x0A, new Handler() {
            public Packet handle(Packet request) {
                count("STATIS");
                JsonPacket response = new JsonPacket().setCode(0);
                synchronized (ManagementServer.this) {
                    for (Map.Entry<String, Integer> entry : served.entrySet()) {
                        response.putValue(entry.getKey(), entry.getValue());
                    }
                }
                return response.setCommand((byte) 0x0B);
            }
        });
    }

    /** @return a reply with CODE 0, or CODE 1 and the refusal when account or password differ */
    private JsonPacket authorise(Packet request, byte replyCommand, String kind) {
        JsonPacket json = (JsonPacket) request;
        boolean accepted = account.equals(json.getValue("ACCESS_ACCOUNT")) && password.equals(json.getValue("ACCESS_PASSWORD"));
        count(accepted ? kind : "REFUSED");
        Logger.info("账号 " + json.getValue("ACCESS_ACCOUNT") + (accepted ? " 认证成功" : " 认证失败"));
        JSONObject head = new JSONObject().fluentPut("CODE", accepted ? 0 : 1).fluentPut("MESSAGE", accepted ? "认证成功" : "账号或密码错误");
        JsonPacket response = new JsonPacket();
        response.setPayload(new JSONObject().fluentPut("HEAD", head).toJSONString().getBytes(StandardCharsets.UTF_8));
        response.setCommand(replyCommand);
        return response;
    }

    /**
     * Answers requests that come in UdpPacket datagrams on socket, on a daemon thread: the
     * fragments of each sender are joined by number and the reply goes back through UdpConnection.
     */
    public Thread serveUdp(final DatagramSocket socket) {
        Thread thread = new Thread("MANAGE-UDP") {
            public void run() {
                byte[] buffer = new byte[IniConfig.getInt("SERVICE", "UDP_PACKAGE_SIZE", 548)];
                Map<SocketAddress, byte[][]> pending = new HashMap<SocketAddress, byte[][]>();
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                        socket.receive(in);
                        // as UdpConnection.send writes them: count at 4, number at 6, length at 8
                        byte[][] parts = pending.get(in.getSocketAddress());
                        if (parts == null) {
                            parts = new byte[ByteUtil.toInt(true, 4, 2, buffer)][];
                            pending.put(in.getSocketAddress(), parts);
                        }
                        int length = ByteUtil.toInt(true, 8, 4, buffer);
                        parts[ByteUtil.toInt(true, 6, 2, buffer)] = Arrays.copyOfRange(buffer, 12, 12 + length);
                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        for (byte[] part : parts) {
                            if (part == null) {
                                data = null;
                                break;
                            }
                            data.write(part);
                        }
                        if (data != null) {
                            pending.remove(in.getSocketAddress());
                            answerUdp(socket, (InetSocketAddress) in.getSocketAddress(), data.toByteArray());
                        }
                    } catch (Exception e) {
                        if (!socket.isClosed()) {
                            Logger.error("UDP 请求处理失败", e);
                        }
                        pending.clear();
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void answerUdp(DatagramSocket socket, InetSocketAddress sender, byte[] frame) throws IOException {
        // UDPTest sends its command with no payload at all, which no JSON document parses from
        Packet request = new Packet();
        request.parse(frame);
        if (request.getPayload().length == 0) {
            request = new JsonPacket().setCommand(request.getCommand());
        } else {
            request = Connection.wrapStreams(new DataInputStream(new ByteArrayInputStream(frame)), null).receive();
        }
        count("UDP");
        Packet response = Dispatcher.dispatch(request);
        if (response != null) {
            new UdpConnection(sender, socket, null, null).send(response);
        }
    }

    /** Starts on the ports of service.ini [MANAGE_SERVER]; stops on q, exit, quit or a bare Enter. */
    public static void main(String[] args) throws IOException {
        ManagementServer server = new ManagementServer(IniConfig.getString(SECTION, "ACCOUNT", "test01"),
                IniConfig.getString(SECTION, "PASSWORD", ""), IniConfig.getString(SECTION, "SERVICES", ""));
        server.register();
        for (String port : IniConfig.getString(SECTION, "TCP_PORTS", "6000,6001").split(",")) {
            new TcpServer().start(Integer.parseInt(port.trim()));
        }
        int udpPort = IniConfig.getInt(SECTION, "UDP_PORT", 6002);
        server.serveUdp(new DatagramSocket(udpPort));
        Logger.info("管控系统替身已启动，UDP 端口 " + udpPort);
        ToolHelper.waitForExit("", "q", "exit", "quit");
    }
}
