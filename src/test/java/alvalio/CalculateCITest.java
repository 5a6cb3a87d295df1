/*
 * Builds by hand the tables CalculateCI reads for one series: a config table, an SID table, the
 * session's record table, its SRD table and a row in SessionDescriptionRecords. CalculateCI runs
 * once while the SID table is empty. The test then adds the SID row and runs it again. The session
 * and interval result tables must then each hold a single row carrying the session's delay. Both
 * runs' outputs go into the assertion messages, and the tables are dropped in the finally block.
 */
package alvalio;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import harness.Database;
import harness.Program;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** CalculateCI on a series' config and SID tables whose session is already fetched into the database. */
public class CalculateCITest {

    /** A run that stopped at a missing SID row left its result tables; once the row is there, a second run calculates. */
    @Test(timeout = 60000)
    public void secondRunCalculatesWhatAnUnfinishedRunLeft() throws Exception {
        // The time in the name keeps each run's tables apart.
        String name = "alvalio_ci_rerun_" + System.currentTimeMillis();
        // 32 zero-padded lowercase hex digits, the same shape as the session ids used elsewhere.
        String sid = String.format("%032x", System.nanoTime());
        File dir = Files.createTempDirectory("owamp-ci").toFile();
        List<String> tables = Arrays.asList(name + "_config", name + "_sid", name + "_ci", name + "_ss");
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + Database.HOST + "/" + Database.NAME,
                Database.USER, Database.PASSWORD); Statement statement = connection.createStatement()) {
            // one interval of one test of one packet, planned in 2020
            statement.execute("CREATE TABLE `" + name + "_config` (id INT NOT NULL AUTO_INCREMENT, numberOfPackets INT, paddingLength INT, "
                    + "startHour INT, startMinute INT, startSecond INT, startDate INT, startMonth INT, startYear INT, timeOut DOUBLE, "
                    + "slotParameter DOUBLE, timeBetweenSetOfTests DOUBLE, timeBetweenTests DOUBLE, numIntervals INT, "
                    + "numOfTestsInInterval INT, PRIMARY KEY (id))");
            statement.execute("INSERT INTO `" + name + "_config` VALUES (1, 1, 0, 12, 0, 0, 1, 1, 2020, 1, 0.01, 1, 4, 1, 1)");
            // Left empty until after the first run.
            statement.execute("CREATE TABLE `" + name + "_sid` (id INT NOT NULL AUTO_INCREMENT, SID VARCHAR(32) NOT NULL, "
                    + "totalTimeToWait DOUBLE, realStartTime BIGINT, PRIMARY KEY (id))");
            // The session's one record arrives 2.5 ms after it was sent, with delay 2.5.
            statement.execute("CREATE TABLE `" + sid + "` (id INT NOT NULL AUTO_INCREMENT, sequenceNumber INT, sendTimestamp DOUBLE, "
                    + "receiveTimestamp DOUBLE, delay DOUBLE, PRIMARY KEY (id))");
            statement.execute("INSERT INTO `" + sid + "` (sequenceNumber, sendTimestamp, receiveTimestamp, delay) "
                    + "VALUES (0, 1577880000000, 1577880000002.5, 2.5)");
            // Left empty, so the session has no skip ranges.
            statement.execute("CREATE TABLE `" + sid + "SRD` (id INT NOT NULL AUTO_INCREMENT, firstSeqnoSkipped INT, "
                    + "lastSeqnoSkipped INT, PRIMARY KEY (id))");
            // IF NOT EXISTS because this table holds rows for every SID and may already be there.
            // The row gives next seqno 1, no skip ranges and one record.
            statement.execute("CREATE TABLE IF NOT EXISTS SessionDescriptionRecords (sid VARCHAR(32) NOT NULL, nextSeqno INT, "
                    + "numberOfSkipRanges INT, numberOfRecords INT, PRIMARY KEY (sid))");
            statement.execute("INSERT INTO SessionDescriptionRecords VALUES ('" + sid + "', 1, 0, 1)");

            String first = calculate(dir, name);
            statement.execute("INSERT INTO `" + name + "_sid` (SID, totalTimeToWait, realStartTime) VALUES ('" + sid + "', 0, 0)");
            String second = calculate(dir, name);

            List<Map<String, String>> sessions = Database.rows("SELECT SID, averageDelay FROM `" + name + "_ss`");
            // Exactly one row: the second run must not add a row beside whatever the first run
            // left.
            assertEquals(first + second, 1, sessions.size());
            assertEquals(sid, sessions.get(0).get("SID"));
            List<Map<String, String>> interval = Database.rows("SELECT id, averageDelay FROM `" + name + "_ci`");
            assertEquals(first + second, 1, interval.size());
            assertEquals("1", interval.get(0).get("id"));
            // With one record, the interval's average delay is that record's 2.5 ms.
            assertEquals(2.5, Double.parseDouble(interval.get(0).get("averageDelay")), 1e-9);
        }
        finally {
            Database.drop(tables, Arrays.asList(sid));
        }
    }

    /**
     * The address is a free port where nothing listens. The output is returned for use in the
     * assertion messages.
     */
    private static String calculate(File dir, String name) throws Exception {
        try (Program program = new Program(dir, "alvalio.CalculateCI",
                "127.0.0.1:" + Program.freePort(), Database.HOST, Database.NAME, Database.USER, Database.PASSWORD,
                name + "_config", name + "_sid", "1", name + "_ci", name + "_ss")) {
            return program.waitForExit(30);
        }
    }
}
