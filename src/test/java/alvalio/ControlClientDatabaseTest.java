package alvalio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import harness.OwampServers;
import harness.Program;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The alvalio Control-Client's command-line jobs into MariaDB (database owamp), and CalculateCI on the series' tables. */
public class ControlClientDatabaseTest {

    /** One session of a number of packets from the command line into the table; Type-P custom 46 (not zero). */
    @Test(timeout = 120000)
    public void singleSessionFromCommandLineIntoDatabase() throws Exception {
        String table = "alvalio_cc_single_" + System.currentTimeMillis();
        try (OwampServers servers = new OwampServers("alvalio.");
             Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/owamp", "owamp", "owamp");
             Statement sql = db.createStatement()) {
            String out = run(servers, arguments(servers, "2", "1", "46", table));
            ResultSet config = sql.executeQuery("SELECT * FROM `" + table + "`");
            assertTrue(out, config.next());
            assertEquals(0, config.getInt("confSender"));
            assertEquals(1, config.getInt("confReceiver"));
            assertEquals(2, config.getInt("numberOfPackets"));
            assertEquals(servers.senderAddress(), config.getString("senderAddress"));
            assertEquals("01046", config.getString("typeP_Descriptor"));
            String sid = config.getString("SID");
            assertFalse(config.next());
            ResultSet packets = sql.executeQuery("SELECT sequenceNumber, delay FROM `" + sid + "` ORDER BY sequenceNumber");
            for (int seq = 0; seq < 2; seq++) {
                assertTrue(out, packets.next());
                assertEquals(seq, packets.getInt(1));
                assertTrue(packets.getDouble(2) > 0);
            }
            assertFalse(packets.next());
            sql.executeUpdate("DROP TABLE `" + table + "`, `" + sid + "`, `" + sid + "SRD`");
        }
    }

    /** A series of two one-packet tests from the command line, then CalculateCI on its config and SID tables. */
    @Test(timeout = 120000)
    public void seriesFromCommandLineThenCalculateCI() throws Exception {
        String name = "alvalio_cc_ci_" + System.currentTimeMillis();
        try (OwampServers servers = new OwampServers("alvalio.");
             Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/owamp", "owamp", "owamp");
             Statement sql = db.createStatement()) {
            // config table, SID table, 1 minute between sets, 4 s between tests, 1 set, 2 tests
            String out = run(servers, arguments(servers, "1", "0", "0", name + "_config", name + "_sid", "1", "4", "1", "2"));
            ResultSet config = sql.executeQuery("SELECT id, confSender, confReceiver FROM `" + name + "_config`");
            assertTrue(out, config.next());
            String id = config.getString(1);
            assertEquals(0, config.getInt(2));
            assertEquals(1, config.getInt(3));
            List<String> sids = new ArrayList<>();
            ResultSet sidRows = sql.executeQuery("SELECT SID FROM `" + name + "_sid` ORDER BY id");
            while (sidRows.next()) {
                sids.add(sidRows.getString(1));
            }
            assertEquals(out, 2, sids.size());
            assertNotEquals(sids.get(0), sids.get(1));

            out = run(servers, Arrays.asList("alvalio.CalculateCI", servers.serverAddress(), "127.0.0.1", "owamp", "owamp", "owamp",
                    name + "_config", name + "_sid", id, name + "_ci", name + "_ss"));
            ResultSet sessions = sql.executeQuery("SELECT SID, numOfPacketsSent, numPacketsReceived, averageDelay FROM `"
                    + name + "_ss` ORDER BY id");
            double delays = 0;
            for (String sid : sids) {
                assertTrue(out, sessions.next());
                assertEquals(sid, sessions.getString(1));
                assertEquals(1, sessions.getInt(2));
                assertEquals(1, sessions.getInt(3));
                delays += sessions.getDouble(4);
            }
            assertFalse(sessions.next());
            ResultSet interval = sql.executeQuery("SELECT averageDelay, averageTimeoutLosses, averageNotReceivedLosses FROM `"
                    + name + "_ci`");
            assertTrue(out, interval.next());
            assertEquals(delays / 2, interval.getDouble(1), 1e-9);
            assertEquals(0, interval.getDouble(2), 0);
            assertEquals(0, interval.getDouble(3), 0);
            assertFalse(interval.next());
            sql.executeUpdate("DROP TABLE `" + name + "_config`, `" + name + "_sid`, `" + name + "_ci`, `" + name + "_ss`, `"
                    + String.join("`, `", sids) + "`, `" + String.join("SRD`, `", sids) + "SRD`");
        }
    }

    /** Arguments of the Control-Client's database modes: one session starting in about five seconds, fixed 10 ms slots, timeout 1 s. */
    private static List<String> arguments(OwampServers servers, String packets, String typePType, String typePValue, String... tables) {
        List<String> args = new ArrayList<>(Arrays.asList("alvalio.OWAMP_ControlClient", "junit", servers.serverAddress(),
                "0", "1", "1", packets, "0", "0", servers.senderAddress(), "127.0.0.1", "0"));
        for (int value : OwampServers.startTime(System.currentTimeMillis() + 5000)) {
            args.add("" + value);
        }
        args.addAll(Arrays.asList("1", typePType, typePValue, "1", "0.01", "127.0.0.1", "owamp", "owamp", "owamp"));
        args.addAll(Arrays.asList(tables));
        return args;
    }

    private static String run(OwampServers servers, List<String> classAndArguments) throws Exception {
        try (Program program = new Program(servers.dir, classAndArguments.toArray(new String[0]))) {
            return program.waitForExit(90);
        }
    }
}
