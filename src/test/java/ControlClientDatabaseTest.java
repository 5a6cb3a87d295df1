/*
 * Runs the Control-Client as a separate program against local OWAMP servers, passing database
 * arguments, then queries the tables it wrote to check the stored configuration and sessions. Each
 * table name ends in the current millis, so runs do not collide. sessionArguments builds the
 * shared argument list, and each test appends its table names and series options. Tables and
 * sessions are dropped by SID in finally, so they are removed even when an assertion fails.
 */
import java.nio.file.Files;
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

/** The default package's Control-Client's command-line modes that store sessions in MariaDB. */
public class ControlClientDatabaseTest {
    /**
     * Used both in the arguments and in the expected numberOfPackets and assertSession counts.
     */
    private static final int PACKETS = 3;

    /** Arguments 0-25: one session of PACKETS packets 50 ms apart, Type-P DSCP 46, timeout 1 s, into the test database. */
    private static List<String> sessionArguments(OwampServers servers, long startMillis) {
        List<String> args = new ArrayList<>(Arrays.asList("OWAMP_ControlClient", "tester", servers.serverAddress(),
                "0", "1", "1", "" + PACKETS, "0", "0", servers.senderAddress(), "127.0.0.1", "0"));
        // The start time expands into several integer arguments, which are appended in order.
        for (int value : OwampServers.startTime(startMillis)) {
            args.add("" + value);
        }
        // The connection values come from the harness, so the client writes to the same database
        // the test then reads.
        args.addAll(Arrays.asList("1", "0", "46", "1", "0.05", Database.HOST, Database.NAME, Database.USER, Database.PASSWORD));
        return args;
    }

    private static String run(List<String> args) throws Exception {
        // Each run gets a fresh temporary working directory. The client's output is returned so it
        // can serve as the assertion message.
        try (Program client = new Program(Files.createTempDirectory("owamp-client").toFile(), args.toArray(new String[0]))) {
            return client.waitForExit(90);
        }
    }

    /** A start time on a whole second, a few seconds ahead. */
    private static long startAhead() {
        // For example, 1,700,000,003,700 ms becomes 1,700,000,008,000, which is 4.3 s ahead. The
        // lead time is always more than 4 s and at most 5 s.
        return (System.currentTimeMillis() / 1000 + 5) * 1000;
    }

    @Test(timeout = 150000)
    public void oneSessionFromTheCommandLine() throws Exception {
        String table = "test_cc_single_" + System.currentTimeMillis();
        List<String> sids = new ArrayList<>();
        try (OwampServers servers = new OwampServers("")) {
            long start = startAhead();
            List<String> args = sessionArguments(servers, start);
            // One trailing table name selects the single-session mode.
            args.add(table);
            String out = run(args);
            List<Map<String, String>> config = Database.rows("SELECT * FROM `" + table + "`");
            assertEquals(out, 1, config.size());
            Map<String, String> row = config.get(0);
            // The SID is saved before the assertions, so finally can drop the session even if a
            // check fails.
            sids.add(row.get("SID"));
            assertEquals("tester", row.get("userid"));
            assertEquals("0", row.get("confSender"));
            assertEquals("1", row.get("confReceiver"));
            assertEquals("" + PACKETS, row.get("numberOfPackets"));
            assertEquals("001840", row.get("typeP_Descriptor"));
            // realStartTime is in milliseconds and must not come before the requested start.
            assertTrue(out, Long.parseLong(row.get("realStartTime")) >= start);
            Database.assertSession(row.get("SID"), PACKETS);
        }
        finally {
            Database.drop(Arrays.asList(table), sids);
        }
    }

    @Test(timeout = 150000)
    public void seriesOfTwoTestsFromTheCommandLine() throws Exception {
        // One table holds the series configuration and the other holds one row per session.
        String configTable = "test_cc_ciconfig_" + System.currentTimeMillis(), sidTable = "test_cc_cisid_" + System.currentTimeMillis();
        int spacing = 4;
        List<String> sids = new ArrayList<>();
        try (OwampServers servers = new OwampServers("")) {
            long start = startAhead();
            List<String> args = sessionArguments(servers, start);
            args.addAll(Arrays.asList(configTable, sidTable, "1", "" + spacing, "1", "2"));
            String out = run(args);
            // Ordering by id puts the sessions in creation order, which the per-index start check
            // relies on.
            List<Map<String, String>> sessions = Database.rows("SELECT SID, realStartTime FROM `" + sidTable + "` ORDER BY id");
            for (Map<String, String> session : sessions) {
                sids.add(session.get("SID"));
            }
            List<Map<String, String>> config = Database.rows("SELECT * FROM `" + configTable + "`");
            assertEquals(out, 1, config.size());
            assertEquals("0", config.get(0).get("confSender"));
            assertEquals("1", config.get(0).get("confReceiver"));
            assertEquals(spacing, Double.parseDouble(config.get(0).get("timeBetweenTests")), 0);
            assertEquals("2", config.get(0).get("numOfTestsInInterval"));
            assertEquals(out, 2, sessions.size());
            for (int i = 0; i < 2; i++) {
                // For example, the second session must start no earlier than start + 4000 ms.
                assertTrue(out, Long.parseLong(sessions.get(i).get("realStartTime")) >= start + i * spacing * 1000L);
                Database.assertSession(sids.get(i), PACKETS);
            }
            // Each test in the series must get its own SID.
            assertNotEquals(sids.get(0), sids.get(1));
        }
        finally {
            Database.drop(Arrays.asList(configTable, sidTable), sids);
        }
    }
}
