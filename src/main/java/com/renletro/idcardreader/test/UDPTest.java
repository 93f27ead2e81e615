/*
 * Sends one packet with command 0x0A over UDP to port 6002 on the loopback address, then reads one
 * reply.
 */
package com.renletro.idcardreader.test;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import apdu.Packet;
import app.server.UdpConnection;

public class UDPTest {
  public static void main(String[] args) throws IOException {
    InetSocketAddress address = new InetSocketAddress("127.0.0.1", 6002);
    DatagramSocket socket = new DatagramSocket();
    // Connecting fixes the socket's peer, so datagrams are exchanged only with that address.
    socket.connect(address);
    UdpConnection connection = new UdpConnection(address, socket, null, null);
    connection.send(new Packet().setCommand((byte) 0x0A));
    connection.receive();
  }
}
