/*
 * Runs the alvalio Control-Client as its own program in its database modes, against a loopback
 * Server, Session-Sender and Session-Receiver, then reads back the MariaDB tables it filled. Each
 * test adds the current milliseconds to its table names so that runs don't collide. It collects
 * the session ids it reads from those tables and drops both in a finally block, even when an
 * assertion fails. arguments builds the command line that both tests share, and run starts the
 * program and waits for its exit, giving back its output to use as the assertion message.
 */
package alvalio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import harness.Database;
import harness.OwampServers;
import harness.Program;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The alvalio Control-Client's command-line jobs into MariaDB (database owamp), and CalculateCI on the series' tables. */
public class ControlClientDatabaseTest {

    /** One session of a number of packets from the command line into the table; Type-P custom 46 (not zero). */
    @Test(timeout = 120000)
    public void singleSessionFromCommandLineIntoDatabase() throws Exception {
        // The same unique name is dropped in the finally block, so a rerun starts with no table of
        // that name.
        String table = "alvalio_cc_single_" + System.currentTimeMillis();
        // SIDs are added as soon as they are read, so the finally block can drop their tables even
        // when a later assertion fails.
        List<String> sids = new ArrayList<>();
        try (OwampServers servers = new OwampServers("alvalio.")) {
            // Two packets with type-P arguments "1" and "46" are written to a single table name,
            // the one-session mode.
            String out = run(servers, arguments(servers, "2", "1", "46", table));
            List<Map<String, String>> config = Database.rows("SELECT * FROM `" + table + "`");
            // The Control-Client's output is the failure message, so a run that wrote no row shows
            // why.
            assertEquals(out, 1, config.size());
            Map<String, String> row = config.get(0);
            sids.add(row.get("SID"));
            assertEquals("0", row.get("confSender"));
            assertEquals("1", row.get("confReceiver"));
            assertEquals("2", row.get("numberOfPackets"));
            assertEquals(servers.senderAddress(), row.get("senderAddress"));
            // The test expects the stored text "01046" for the type argument "1" and the value
            // "46".
            assertEquals("01046", row.get("typeP_Descriptor"));
            // The packet table is named by the SID itself, and ordering by sequenceNumber lets the
            // list index equal the expected sequence number.
            List<Map<String, String>> packets = Database.rows("SELECT sequenceNumber, delay FROM `" + sids.get(0) + "` ORDER BY sequenceNumber");
            assertEquals(out, 2, packets.size());
            for (int seq = 0; seq < 2; seq++) {
                assertEquals("" + seq, packets.get(seq).get("sequenceNumber"));
                assertTrue(Double.parseDouble(packets.get(seq).get("delay")) > 0);
            }
        }
        finally {
            // If the test failed before reading a SID, sids is empty and only the config table is
            // dropped.
            Database.drop(Arrays.asList(table), sids);
        }
    }

    /** A series of two one-packet tests from the command line, then CalculateCI on its config and SID tables. */
    @Test(timeout = 120000)
    public void seriesFromCommandLineThenCalculateCI() throws Exception {
        String name = "alvalio_cc_ci_" + System.currentTimeMillis();
        List<String> sids = new ArrayList<>();
        try (OwampServers servers = new OwampServers("alvalio.")) {
            // config table, SID table, 1 minute between sets, 4 s between tests, 1 set, 2 tests
            String out = run(servers, arguments(servers, "1", "0", "0", name + "_config", name + "_sid", "1", "4", "1", "2"));
            // The config table holds one row, and its id is what CalculateCI is given below to
            // pick the series.
            List<Map<String, String>> config = Database.rows("SELECT id, confSender, confReceiver FROM `" + name + "_config`");
            assertEquals(out, 1, config.size());
            String id = config.get(0).get("id");
            assertEquals("0", config.get(0).get("confSender"));
            assertEquals("1", config.get(0).get("confReceiver"));
            // Ordering by id gives the SIDs in test order, so index i matches row i of the _ss
            // table read later.
            for (Map<String, String> sidRow : Database.rows("SELECT SID FROM `" + name + "_sid` ORDER BY id")) {
                sids.add(sidRow.get("SID"));
            }
            assertEquals(out, 2, sids.size());
            // Each test of the series must get its own SID.
            assertNotEquals(sids.get(0), sids.get(1));

            // CalculateCI reads the config and SID tables for that id and writes its per-session
            // rows to _ss and its interval row to _ci.
            out = run(servers, Arrays.asList("alvalio.CalculateCI", servers.serverAddress(), Database.HOST, Database.NAME, Database.USER,
                    Database.PASSWORD, name + "_config", name + "_sid", id, name + "_ci", name + "_ss"));
            List<Map<String, String>> sessions = Database.rows("SELECT SID, numOfPacketsSent, numPacketsReceived, averageDelay FROM `"
                    + name + "_ss` ORDER BY id");
            assertEquals(out, 2, sessions.size());
            // With one packet per session, the interval's averageDelay should be the mean of the
            // two sessions' averages, for example 2 ms and 4 ms give 3 ms.
            double delays = 0;
            for (int i = 0; i < 2; i++) {
                assertEquals(sids.get(i), sessions.get(i).get("SID"));
                assertEquals("1", sessions.get(i).get("numOfPacketsSent"));
                assertEquals("1", sessions.get(i).get("numPacketsReceived"));
                delays += Double.parseDouble(sessions.get(i).get("averageDelay"));
            }
            List<Map<String, String>> interval = Database.rows("SELECT averageDelay, averageTimeoutLosses, averageNotReceivedLosses FROM `"
                    + name + "_ci`");
            assertEquals(out, 1, interval.size());
            // The 1e-9 tolerance absorbs rounding in the stored double.
            assertEquals(delays / 2, Double.parseDouble(interval.get(0).get("averageDelay")), 1e-9);
            assertEquals(0, Double.parseDouble(interval.get(0).get("averageTimeoutLosses")), 0);
            assertEquals(0, Double.parseDouble(interval.get(0).get("averageNotReceivedLosses")), 0);
        }
        finally {
            // All four tables of the series go, plus each session's own tables.
            Database.drop(Arrays.asList(name + "_config", name + "_sid", name + "_ci", name + "_ss"), sids);
        }
    }

    /** Arguments of the Control-Client's database modes: one session starting in about five seconds, fixed 10 ms slots, timeout 1 s. */
    private static List<String> arguments(OwampServers servers, String packets, String typePType, String typePValue, String... tables) {
        // The first element is the main class. The fixed values follow, with the Session-Sender's
        // address and loopback as the receiver, as the method comment describes.
        List<String> args = new ArrayList<>(Arrays.asList("alvalio.OWAMP_ControlClient", "junit", servers.serverAddress(),
                "0", "1", "1", packets, "0", "0", servers.senderAddress(), "127.0.0.1", "0"));
        // startTime gives six ints, Y M D h m s, for five seconds ahead, and each becomes one
        // argument.
        for (int value : OwampServers.startTime(System.currentTimeMillis() + 5000)) {
            args.add("" + value);
        }
        // The varargs come last, so the series test passes its table names and its four counts
        // through them as well.
        args.addAll(Arrays.asList("1", typePType, typePValue, "1", "0.01", Database.HOST, Database.NAME, Database.USER, Database.PASSWORD));
        args.addAll(Arrays.asList(tables));
        return args;
    }

    /**
     * waitForExit fails the test after 90 s, and close then kills the program if it is still
     * running.
     */
    private static String run(OwampServers servers, List<String> classAndArguments) throws Exception {
        try (Program program = new Program(servers.dir, classAndArguments.toArray(new String[0]))) {
            return program.waitForExit(90);
        }
    }
}
