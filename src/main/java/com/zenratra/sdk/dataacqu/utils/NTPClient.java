/*
 * Sends one 48-byte SNTP client request over UDP, with the local send time stamped in the transmit
 * field. From the reply it computes the clock offset in milliseconds. requestTime sets offset and
 * getOffset reads it. A failed request leaves offset at 0, or at the last successful value, so
 * callers must check requestTime's result before using getOffset.
 */
package com.zenratra.sdk.dataacqu.utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A simple SNTP client (RFC 4330). The offset is the server's clock minus the local clock.
 */
public class NTPClient {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    /** Seconds from 1900-01-01 (NTP) to 1970-01-01 (Unix). */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    /**
     * In milliseconds. Written only when requestTime succeeds.
     */
    private long offset;

    /**
     * Asks host ("name" or "name:port") for its time. True when a valid answer came within
     * timeout milliseconds.
     */
    public boolean requestTime(String host, int timeout) {
        String name = host;
        int port = NTP_PORT;
        // lastIndexOf splits off a trailing port, so "pool:1234" means host "pool" and port 1234.
        // A colon at index 0 is ignored. A non-numeric port throws NumberFormatException here,
        // outside the try, so it reaches the caller instead of returning false.
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            name = host.substring(0, colon);
            port = Integer.parseInt(host.substring(colon + 1));
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // The low three bits carry mode 3 and bits 3–5 carry version 3, which gives 3 | 24 =
            // 27.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            long requestTime = System.currentTimeMillis();
            // The server echoes this stamp back in its originate field, which is later read as
            // originateTime. The local send time is recovered from the reply, not from a local
            // variable.
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(name), port));

            // The same buffer receives the reply, so the request bytes are overwritten.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();

            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // A short packet or a zero transmit stamp means the server sent no usable time.
            if (response.getLength() < NTP_PACKET_SIZE || transmitTime == 0) {
                return false;
            }
            // Averages the two one-way differences. Example: sent at 1000, server receive 1600,
            // server transmit 1610, reply at 1020 gives ((1600−1000)+(1610−1020))/2 = (600+590)/2
            // = 595 ms.
            offset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public long getOffset() {
        return offset;
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // An all-zero stamp is returned as 0 rather than as a large negative time, so the
        // transmitTime check can detect it.
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        // Moves seconds from the 1900 base to the 1970 base and scales the fraction from units of
        // 2^32 per second to milliseconds. For example, a fraction of 0x80000000 gives 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long read32(byte[] buffer, int offset) {
        // The first byte is widened to long before shifting so that bit 31 is not sign-extended.
        // The remaining shifts stay below bit 31 as ints.
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        // The millisecond remainder becomes a 2^32-based fraction; for example, 500 ms becomes
        // 0x80000000.
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        // Writes big-endian: the lowest byte goes to index 3, then each value shifts right by 8.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
