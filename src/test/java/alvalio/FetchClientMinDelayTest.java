package alvalio;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

import org.junit.Test;

/** Statistics the FetchClient prints for a fetched session. */
public class FetchClientMinDelayTest {

    @Test(timeout = 20000)
    public void minDelayIsTheSmallestDelayWhenRecordZeroWasLost() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        byte[] address = new byte[16];
        System.arraycopy(loopback.getAddress(), 0, address, 0, 4);
        byte[] sid = new byte[16];
        new Random().nextBytes(sid);
        RequestSessionToBeSend rs = new RequestSessionToBeSend((short) 4, (short) 0, (short) 1, 0, 3, 0, 0,
                address, address, sid, 0, new Timestamp(0, 0), new Timestamp(0, 0), new byte[4]);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        OWAMP_FetchClient fetch = null;
        try (ServerSocket listener = new ServerSocket(0, 1, loopback);
                Socket toServer = new Socket(loopback, listener.getLocalPort());
                Socket server = listener.accept()) {
            toServer.setSoTimeout(10000);
            // The Server's answer to the Fetch-Session: Fetch-Ack, the session's Request-Session, no skip ranges,
            // three records (the first lost, then delays of 5 ms and 3 ms).
            new Fetch_AckToBeSend((byte) 0, (byte) 1, 3, 0, 3).sendFA(server);
            rs.sendCompleteRequestSession(new ScheduleSlotDescriptionsToBeSend[0], server);
            new IntegrityZeroPaddingToBeSend().sendIZP(server);
            double sent = 1700000000000.0;
            record(0, sent, new Timestamp(0, 0)).sendOTPR(server);
            record(1, sent + 100, new Timestamp(sent + 105, (short) 1)).sendOTPR(server);
            record(2, sent + 200, new Timestamp(sent + 203, (short) 1)).sendOTPR(server);
            new IntegrityZeroPaddingToBeSend().sendIZP(server);

            System.setOut(new PrintStream(printed, true));
            fetch = new OWAMP_FetchClient(loopback, listener.getLocalPort(), rs, toServer,
                    new BufferedReader(new StringReader("")), null);
            assertTrue(fetch.fetchSession(0, -1, 0));
        } finally {
            System.setOut(out);
            if (fetch != null) fetch.serverSocket.close();
            String records = "fetchClientDir" + File.separator + "fetchPacketRecords" + File.separator + OWAMP_Base.owampHexEncode(sid);
            new File(records + ".owp").delete();
            new File(records + ".sdr").delete();
        }
        assertTrue(printed.toString(), printed.toString().contains("Min delay = 3.0 ms, Max delay = 5.0 ms"));
    }

    private static OwampTestPacketRecordToBeSend record(int sequenceNumber, double sentMs, Timestamp received) {
        return new OwampTestPacketRecordToBeSend(sequenceNumber, new Timestamp(sentMs, (short) 1), new ErrorEstimate(),
                received, new ErrorEstimate(), (short) 255);
    }
}
