import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import harness.Program;
import org.junit.After;
import org.junit.Test;

/** Fetch-Session through the Server when the Session-Receiver closes instead of sending its Fetch-Ack. */
public class ServerFetchRefusalTest {
    private Program server;
    private ServerSocket receiver;
    private Socket client;

    @After
    public void cleanUp() throws Exception {
        if (client != null) client.close();
        if (server != null) server.close();
        if (receiver != null) receiver.close();
    }

    @Test(timeout = 30000)
    public void serverRefusesFetchWhenReceiverCloses() throws Exception {
        refusesFetch("OWAMP_Server");
    }

    @Test(timeout = 30000)
    public void alvalioServerRefusesFetchWhenReceiverCloses() throws Exception {
        refusesFetch("alvalio.OWAMP_Server");
    }

    private void refusesFetch(String serverClass) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        receiver = new ServerSocket(0, 1, loopback);
        receiver.setSoTimeout(10000);
        File dir = Files.createTempDirectory("owamp-server").toFile();
        int port = Program.freePort();
        server = new Program(dir, serverClass, "-a", "127.0.0.1", "-p", "" + port, "-r", "" + receiver.getLocalPort());

        // Connection-Setup in unauthenticated mode, as the FetchClient does it.
        long deadline = System.currentTimeMillis() + 15000;
        while (client == null) {
            try {
                client = new Socket(loopback, port);
            } catch (ConnectException e) {
                assertTrue("Server did not start", System.currentTimeMillis() < deadline);
                Thread.sleep(100);
            }
        }
        client.setSoTimeout(10000);
        assertTrue(new ConnectionSetupServerGreetingReceiver().receiveCSSG(client));
        new ConnectionSetupClientResponseToBeSend(1).sendCSCR(client);
        ConnectionSetupServerResponseReceiver response = new ConnectionSetupServerResponseReceiver();
        assertTrue(response.receiveCSSR(client));
        assertEquals(0, response.accept);

        // The session as the Server saved it on Start-Sessions (its greeting came after it renewed ./serverRSdir).
        byte[] sid = new byte[16];
        new Random().nextBytes(sid);
        byte[] address = new byte[16];
        System.arraycopy(loopback.getAddress(), 0, address, 0, 4);
        RequestSession rs = new RequestSession((short) 4, (short) 0, (short) 1, 0, 10, 0, 0, address, address, sid, 0,
                new Timestamp(0, 0), new Timestamp(0, 0), new byte[4]);
        File rsFile = new File(dir, "serverRSdir/" + OWAMP_Base.owampHexEncode(sid) + ".rs");
        try (RandomAccessFile raf = new RandomAccessFile(rsFile, "rw")) {
            assertTrue(new OWAMP_Base().saveRStoFile(rs, new ScheduleSlotDescriptions[0], raf));
        }
        new FetchSessionToBeSend(0, -1, sid).sendFS(client);

        // The Session-Receiver: Connection-Setup, then it takes the Fetch-Session and closes.
        try (Socket toServer = receiver.accept()) {
            toServer.setSoTimeout(10000);
            assertTrue(new OWAMP_Base().connectionSetupResponse(1, toServer, new Timestamp(0, 0)));
            assertEquals(48, OWAMP_Base.receivePacket(toServer, new byte[48], 0, 48));
        }

        InputStream in = client.getInputStream();
        byte[] fetchAck = in.readNBytes(32);
        assertEquals(32, fetchAck.length);
        assertEquals("Fetch-Ack accept", 1, fetchAck[0]);
        assertEquals("bytes after the refusal", -1, in.read());
    }
}
