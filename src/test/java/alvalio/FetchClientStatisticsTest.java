/*
 * Plays the Server's side of a Fetch-Session over a loopback socket pair and checks the statistics
 * OWAMP_FetchClient prints. fetch writes the complete answer into the socket before the client
 * exists, then runs the client on the other end while System.out is captured. record builds one
 * packet record from a sent time in ms and a received Timestamp. In the first test, a received
 * Timestamp of 0, 0 stands for the lost record.
 */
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
public class FetchClientStatisticsTest {

    /**
     * The expected minimum and maximum come only from records 1 and 2, so record 0 with its zero
     * receive time must not count as a delay.
     */
    @Test(timeout = 20000)
    public void minDelayIsTheSmallestDelayWhenRecordZeroWasLost() throws Exception {
        // three records: the first lost, then delays of 5 ms and 3 ms
        String printed = fetch(3, record(0, SENT, new Timestamp(0, 0)),
                record(1, SENT + 100, new Timestamp(SENT + 105, (short) 1)),
                record(2, SENT + 200, new Timestamp(SENT + 203, (short) 1)));
        assertTrue(printed, printed.contains("Min delay = 3.0 ms, Max delay = 5.0 ms"));
    }

    @Test(timeout = 20000)
    public void aPacketReceivedTwiceIsOneDuplicate() throws Exception {
        // two packets sent, the second recorded twice
        String printed = fetch(2, record(0, SENT, new Timestamp(SENT + 5, (short) 1)),
                record(1, SENT + 100, new Timestamp(SENT + 103, (short) 1)),
                record(1, SENT + 100, new Timestamp(SENT + 104, (short) 1)));
        // All three records count as received, and the repeat of sequence number 1 is the one
        // duplicate.
        assertTrue(printed, printed.contains("Received = 3, Lost: Received after timeout/Not received = 0/0, Total lost = 0, Duplicates = 1"));
    }

    /**
     * The sent time in milliseconds from which each record's times are offset.
     */
    private static final double SENT = 1700000000000.0;

    /** What the FetchClient prints for a finished session of nextSeqno packets sent, fetched whole from a Server that answers with these records. */
    private static String fetch(int nextSeqno, OwampTestPacketRecordToBeSend... records) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // The 16-byte address holds the IPv4 loopback in its first four bytes, with the rest zero.
        byte[] address = new byte[16];
        System.arraycopy(loopback.getAddress(), 0, address, 0, 4);
        byte[] sid = new byte[16];
        // A random SID gives this run's output files names that the finally block can find and
        // delete.
        new Random().nextBytes(sid);
        RequestSessionToBeSend rs = new RequestSessionToBeSend((short) 4, (short) 0, (short) 1, 0, 3, 0, 0,
                address, address, sid, 0, new Timestamp(0, 0), new Timestamp(0, 0), new byte[4]);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        OWAMP_FetchClient fetch = null;
        // The connection is queued by the listener, so connecting before accept works with a
        // backlog of 1.
        try (ServerSocket listener = new ServerSocket(0, 1, loopback);
                Socket toServer = new Socket(loopback, listener.getLocalPort());
                Socket server = listener.accept()) {
            // The read timeout makes a client that waits for more data fail instead of hanging the
            // test.
            toServer.setSoTimeout(10000);
            // The Server's answer to the Fetch-Session: Fetch-Ack, the session's Request-Session, no skip ranges, the records.
            new Fetch_AckToBeSend((byte) 0, (byte) 1, nextSeqno, 0, records.length).sendFA(server);
            rs.sendCompleteRequestSession(new ScheduleSlotDescriptionsToBeSend[0], server);
            new IntegrityZeroPaddingToBeSend().sendIZP(server);
            for (OwampTestPacketRecordToBeSend record : records) {
                record.sendOTPR(server);
            }
            new IntegrityZeroPaddingToBeSend().sendIZP(server);

            // Output is redirected only after the sends, so the captured text holds only what the
            // FetchClient prints.
            System.setOut(new PrintStream(printed, true));
            // The empty reader gives the client no typed input.
            fetch = new OWAMP_FetchClient(loopback, listener.getLocalPort(), rs, toServer,
                    new BufferedReader(new StringReader("")), null);
            assertTrue(fetch.fetchSession(0, -1, 0));
        } finally {
            // System.out is restored even when the fetch or its assertion fails.
            System.setOut(out);
            if (fetch != null) fetch.serverSocket.close();
            // The FetchClient saves the session under the hex-encoded SID, with .owp and .sdr
            // files.
            String files = "fetchClientDir" + File.separator + "fetchPacketRecords" + File.separator + OWAMP_Base.owampHexEncode(sid);
            new File(files + ".owp").delete();
            new File(files + ".sdr").delete();
        }
        return printed.toString();
    }

    private static OwampTestPacketRecordToBeSend record(int sequenceNumber, double sentMs, Timestamp received) {
        // Both error estimates are default-constructed.
        return new OwampTestPacketRecordToBeSend(sequenceNumber, new Timestamp(sentMs, (short) 1), new ErrorEstimate(),
                received, new ErrorEstimate(), (short) 255);
    }
}
