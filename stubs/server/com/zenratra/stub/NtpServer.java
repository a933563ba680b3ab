/*
 * A daemon thread answers each datagram with a server reply from the local clock.
 */
package com.zenratra.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Stand-in NTP server (UDP, loopback) that answers every request with its own clock.
 */
public class NtpServer {

    private static final long OFFSET_1900_TO_1970 = 2208988800L;
    private final DatagramSocket socket;

    /** Listens on 127.0.0.1:port; 0 takes a free port. */
    public NtpServer(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "ntp-stub");
        thread.setDaemon(true);
        thread.start();
    }

    /** "host:port", the form Constants.NTP_SERVERS takes. */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                long now = System.currentTimeMillis();
                byte[] reply = new byte[48];
                reply[0] = (byte) ((4 << 3) | 4); // version 4, mode 4 (server)
                reply[1] = 1; // stratum 1
                System.arraycopy(buffer, 40, reply, 24, 8); // originate = client's transmit
                // Receive and transmit times are one instant, and reference time, id, delay and
                // dispersion stay zero, unlike a real server.
                writeTime(reply, 32, now);
                writeTime(reply, 40, now);
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                // answer the next request
            }
        }
    }

    private static void writeTime(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + OFFSET_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
