import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import harness.Program;
import org.junit.After;
import org.junit.Test;

/** Stop-Sessions through the Server, after a session started on a stand-in Session-Receiver. */
public class ServerStopSessionsTest {
    private Program server;
    private ServerSocket receiver;
    private Socket client;
    private Socket toServer;

    @After
    public void cleanUp() throws Exception {
        if (client != null) client.close();
        if (toServer != null) toServer.close();
        if (server != null) server.close();
        if (receiver != null) receiver.close();
    }

    @Test(timeout = 30000)
    public void serverRefusesStopWithUnknownSid() throws Exception {
        refusesStopWithUnknownSid("OWAMP_Server");
    }

    @Test(timeout = 30000)
    public void alvalioServerRefusesStopWithUnknownSid() throws Exception {
        refusesStopWithUnknownSid("alvalio.OWAMP_Server");
    }

    private void refusesStopWithUnknownSid(String serverClass) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        receiver = new ServerSocket(0, 1, loopback);
        receiver.setSoTimeout(10000);
        File dir = Files.createTempDirectory("owamp-server").toFile();
        int port = Program.freePort();
        server = new Program(dir, serverClass, "-a", "127.0.0.1", "-p", "" + port, "-r", "" + receiver.getLocalPort());

        // Connection-Setup in unauthenticated mode.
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

        // Request-Session of one slot for the loopback receiver.
        byte[] address = new byte[16];
        System.arraycopy(loopback.getAddress(), 0, address, 0, 4);
        new RequestSessionToBeSend((short) 4, (short) 0, (short) 1, 1, 10, 0, 0, address, address, new byte[16], 0,
                new Timestamp(0, 0), new Timestamp(0, 0), new byte[4]).sendCompleteRequestSession(
                new ScheduleSlotDescriptionsToBeSend[] {new ScheduleSlotDescriptionsToBeSend((short) 1, new Timestamp(0, 0))},
                client);

        // The Session-Receiver: Connection-Setup, the Request-Session (with its slot and padding), Accept-Session.
        toServer = receiver.accept();
        toServer.setSoTimeout(10000);
        assertTrue(new OWAMP_Base().connectionSetupResponse(1, toServer, new Timestamp(0, 0)));
        assertEquals(144, OWAMP_Base.receivePacket(toServer, new byte[144], 0, 144));
        new AcceptSessionToBeSend((short) 0, 9, new byte[16]).sendAS(toServer);
        AcceptSessionReceiver accept = new AcceptSessionReceiver();
        assertTrue(accept.receiveAS(client));
        assertEquals(0, accept.accept);

        // Start-Sessions, accepted by the receiver.
        new StartingTestSessionsToBeSend().sendSTS(client);
        assertEquals(32, OWAMP_Base.receivePacket(toServer, new byte[32], 0, 32));
        new Start_AckToBeSend((byte) 0).sendSA(toServer);
        Start_AckReceiver startAck = new Start_AckReceiver();
        assertTrue(startAck.receiveSA(client));
        assertEquals(0, startAck.accept);

        // Stop-Sessions whose record names a session the Server never accepted.
        byte[] otherSid = accept.sid.clone();
        otherSid[15] ^= 1;
        new StopSessionsToBeSend((short) 0, 1).sendCompleteSS(
                new SessionDescriptionRecordToBeSend(otherSid, 10, 0, new int[0][2]), client);

        InputStream in = client.getInputStream();
        byte[] stop = in.readNBytes(16);
        assertEquals("Stop-Sessions to the client", 16, stop.length);
        assertEquals(3, stop[0]);
        assertEquals("Stop-Sessions accept", 1, stop[1]);
        assertEquals("bytes after the Stop-Sessions", -1, in.read());
    }
}
