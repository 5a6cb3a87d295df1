/*
 * Builds an OWAMP_Server over an unconnected socket, puts two sessions into its private array and
 * count by reflection, and checks that findSession returns the index of the session whose SID
 * matches.
 */
package alvalio;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.net.Socket;

import org.junit.Test;

/** OWAMP_Server.findSession picks the session of a Stop-Sessions by its SID. */
public class ServerFindSessionSidTest {

    @Test(timeout = 10000)
    public void tellsApartSidsDifferingOnlyInHighBytes() throws Exception {
        byte[] sidA = {127, 0, 0, 1, 0x11, 0x22, 0x33, 0x44, (byte) 0x80, 1, 2, 3, 4, 5, 6, 7};
        byte[] sidB = sidA.clone();
        // The two SIDs differ only in byte 8, and both values there are at or above 0x80, which
        // makes them negative as Java bytes.
        sidB[8] = (byte) 0x9C;

        Socket socketToClient = new Socket();
        OWAMP_Server server = new OWAMP_Server(socketToClient, new Timestamp(0, 0), 28181, null);
        try {
            RequestSessionReceiver[] sessions = {new RequestSessionReceiver(), new RequestSessionReceiver()};
            System.arraycopy(sidA, 0, sessions[0].sid, 0, 16);
            System.arraycopy(sidB, 0, sessions[1].sid, 0, 16);
            set(server, "arrayOfdataRS", sessions);
            set(server, "numRS", (short) 2);

            assertEquals(0, server.findSession(sidA));
            assertEquals(1, server.findSession(sidB));
        } finally {
            // The constructor opened serverSocket, so it is closed here along with the client
            // socket.
            server.serverSocket.close();
            socketToClient.close();
        }
    }

    /**
     * Reflection reaches OWAMP_Server's private fields, so the test can set the sessions without a
     * client exchange.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = OWAMP_Server.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
