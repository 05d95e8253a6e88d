/*
 * Binds a UDP socket on loopback, passes its port to a syslog Log4j configuration and logs one
 * error line. The received datagram is then checked against an RFC 3164 header (priority, month,
 * day and time, host) followed by the dimension line.
 */
package com.wellato.mobilefabric.logger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.fendenor.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Rfc3164SyslogLayoutTest {

    @Test
    void sendsPriorityDateHostAndProductMessageOverUdp() throws Exception {
        // Port 0 picks a free port, and try-with-resources closes the socket at the end.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // receive waits at most ten seconds, so a datagram that never arrives fails the test
            // with a timeout instead of hanging.
            socket.setSoTimeout(10000);
            System.setProperty("plugins.syslog.port", String.valueOf(socket.getLocalPort()));
            System.setProperty("log4j2.configurationFile", "plugins/syslog-log4j2.xml");

            Logger.getLogger(Rfc3164SyslogLayoutTest.class).E().errorLog(Logger.T, "disk {} full", "/var");

            // A 4096-byte buffer; a longer datagram would be cut to this size.
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            socket.receive(packet);
            // Only the received length is decoded, not the whole buffer.
            String line = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            // LOCAL4 (20) * 8 + ERROR's syslog severity (3) = 163
            assertTrue(line.matches("<163>[A-Z][a-z]{2} [ 1-3]\\d \\d{2}:\\d{2}:\\d{2} \\S+ dim=\"A\",level=\"ERROR\","
                    + "comp=\"TEMN-MF-Module-" + Rfc3164SyslogLayoutTest.class.getName() + "\".*msg=\"disk /var full\".*"),
                    line);
        }
    }
}
