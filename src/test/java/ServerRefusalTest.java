/*
 * Drives a Server program of the default or alvalio package, acting as both its Control-Client and
 * its Session-Receiver. The Server is started with -r pointing at a loopback ServerSocket, and the
 * test accepts and answers there by hand. connect starts the Server, retries until it listens, and
 * completes the Connection-Setup. One test saves a session file in the Server's folder, sends a
 * Fetch-Session, and closes the receiver's connection after reading it. The other runs a one-slot
 * session up to Start-Sessions, then sends a Stop-Sessions for a SID the Server never accepted.
 * Each test checks the Server's refusal bytes and that the connection ends after them. Everything
 * opened is kept in fields so cleanUp can close it after a failed assertion.
 */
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

/** The Server's refusals, with a stand-in Session-Receiver: a Fetch-Session whose receiver closes instead of sending
 * its Fetch-Ack, a Stop-Sessions naming a session it never accepted. */
public class ServerRefusalTest {
    private Program server;
    private ServerSocket receiver;
    private Socket client;
    private Socket toServer;

    @After
    public void cleanUp() throws Exception {
        // Sockets are closed first, then the Server program, then the receiver's listener.
        if (client != null) client.close();
        if (toServer != null) toServer.close();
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

    @Test(timeout = 30000)
    public void serverRefusesStopWithUnknownSid() throws Exception {
        refusesStopWithUnknownSid("OWAMP_Server");
    }

    @Test(timeout = 30000)
    public void alvalioServerRefusesStopWithUnknownSid() throws Exception {
        refusesStopWithUnknownSid("alvalio.OWAMP_Server");
    }

    /** Starts the Server for the stand-in receiver and makes the Connection-Setup in unauthenticated mode; gives its folder. */
    private File connect(String serverClass) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        receiver = new ServerSocket(0, 1, loopback);
        receiver.setSoTimeout(10000);
        File dir = Files.createTempDirectory("owamp-server").toFile();
        int port = Program.freePort();
        server = new Program(dir, serverClass, "-a", "127.0.0.1", "-p", "" + port, "-r", "" + receiver.getLocalPort());

        // The Server needs time to start listening, so each refused connection is retried after
        // 100 ms until 15 s have passed.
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
        // Mode 1 is sent, and the Server must answer with accept 0.
        new ConnectionSetupClientResponseToBeSend(1).sendCSCR(client);
        ConnectionSetupServerResponseReceiver response = new ConnectionSetupServerResponseReceiver();
        assertTrue(response.receiveCSSR(client));
        assertEquals(0, response.accept);
        return dir;
    }

    private void refusesFetch(String serverClass) throws Exception {
        File dir = connect(serverClass);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        // The session as the Server saved it on Start-Sessions (its greeting came after it renewed ./serverRSdir).
        byte[] sid = new byte[16];
        new Random().nextBytes(sid);
        byte[] address = new byte[16];
        System.arraycopy(loopback.getAddress(), 0, address, 0, 4);
        RequestSession rs = new RequestSession((short) 4, (short) 0, (short) 1, 0, 10, 0, 0, address, address, sid, 0,
                new Timestamp(0, 0), new Timestamp(0, 0), new byte[4]);
        // Named by the SID in hex with the .rs extension, inside the Server's serverRSdir.
        File rsFile = new File(dir, "serverRSdir/" + OWAMP_Base.owampHexEncode(sid) + ".rs");
        try (RandomAccessFile raf = new RandomAccessFile(rsFile, "rw")) {
            assertTrue(new OWAMP_Base().saveRStoFile(rs, new ScheduleSlotDescriptions[0], raf));
        }
        new FetchSessionToBeSend(0, -1, sid).sendFS(client);

        // The Session-Receiver: Connection-Setup, then it takes the Fetch-Session and closes.
        try (Socket toServer = receiver.accept()) {
            toServer.setSoTimeout(10000);
            assertTrue(new OWAMP_Base().connectionSetupResponse(1, toServer, new Timestamp(0, 0)));
            // The receiver reads the 48-byte Fetch-Session the Server sends on. The try block then
            // closes its socket without any Fetch-Ack.
            assertEquals(48, OWAMP_Base.receivePacket(toServer, new byte[48], 0, 48));
        }

        InputStream in = client.getInputStream();
        // readNBytes returns fewer than 32 bytes only if the stream ends first, and the length
        // check catches that.
        byte[] fetchAck = in.readNBytes(32);
        assertEquals(32, fetchAck.length);
        // A first byte of 1 means the Server refuses the fetch.
        assertEquals("Fetch-Ack accept", 1, fetchAck[0]);
        // -1 means the Server closed the connection right after the Fetch-Ack.
        assertEquals("bytes after the refusal", -1, in.read());
    }

    private void refusesStopWithUnknownSid(String serverClass) throws Exception {
        connect(serverClass);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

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
        // The 144 bytes read here are taken whole before the receiver answers with Accept-Session.
        assertEquals(144, OWAMP_Base.receivePacket(toServer, new byte[144], 0, 144));
        new AcceptSessionToBeSend((short) 0, 9, new byte[16]).sendAS(toServer);
        AcceptSessionReceiver accept = new AcceptSessionReceiver();
        assertTrue(accept.receiveAS(client));
        assertEquals(0, accept.accept);

        // Start-Sessions, accepted by the receiver.
        new StartingTestSessionsToBeSend().sendSTS(client);
        // The Server passes the 32-byte Start-Sessions to the receiver, which acknowledges it with
        // accept 0.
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
        // The 16-byte message must start with 3, and its second byte, the accept value, must be 1.
        assertEquals(3, stop[0]);
        assertEquals("Stop-Sessions accept", 1, stop[1]);
        // The connection must end after the Stop-Sessions.
        assertEquals("bytes after the Stop-Sessions", -1, in.read());
    }
}
