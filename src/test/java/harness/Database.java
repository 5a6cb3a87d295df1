/*
 * Gives the tests access to the local MariaDB, with a new JDBC connection for each call. rows runs
 * a query and returns each row as label-to-string pairs. assertSession checks a fetched session's
 * tables, and drop removes a test's tables and session rows. Table names are joined into the SQL
 * inside backquotes, because identifiers can't be bound; only values go through placeholders.
 */
package harness;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The MariaDB database of the tests, as .ci/run sets it up. */
public final class Database {
    public static final String HOST = "127.0.0.1", NAME = "owamp", USER = "owamp", PASSWORD = "owamp";

    private Database() {
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://" + HOST + "/" + NAME, USER, PASSWORD);
    }

    /** The rows of a query, column label to value as a string; the values are bound as parameters. */
    public static List<Map<String, String>> rows(String sql, Object... values) throws SQLException {
        try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1.
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            List<Map<String, String>> rows = new ArrayList<>();
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    Map<String, String> row = new HashMap<>();
                    for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                        // Using the column label makes AS aliases the keys, and getString gives
                        // null for SQL NULL.
                        row.put(result.getMetaData().getColumnLabel(i), result.getString(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /** Asserts a fetched session of the given packets, all received: its tables `sid`, `sid`SRD and its SessionDescriptionRecords row. */
    public static void assertSession(String sid, int packets) throws SQLException {
        // Records must run from 0 to packets - 1 with no gap or repeat.
        List<Map<String, String>> records = rows("SELECT sequenceNumber FROM `" + sid + "` ORDER BY sequenceNumber");
        assertEquals(packets, records.size());
        for (int i = 0; i < packets; i++) {
            assertEquals("" + i, records.get(i).get("sequenceNumber"));
        }
        // The `sid`SRD table must exist and hold no rows.
        assertEquals(0, rows("SELECT * FROM `" + sid + "SRD`").size());
        // There must be one SessionDescriptionRecords row whose nextSeqno and numberOfRecords both
        // equal packets.
        List<Map<String, String>> sdr = rows("SELECT nextSeqno, numberOfRecords FROM SessionDescriptionRecords WHERE sid = ?", sid);
        assertEquals(1, sdr.size());
        assertEquals("" + packets, sdr.get(0).get("nextSeqno"));
        assertEquals("" + packets, sdr.get(0).get("numberOfRecords"));
    }

    /** Drops the tables of a test and the tables and SessionDescriptionRecords row of each session id. */
    public static void drop(List<String> tables, List<String> sids) throws SQLException {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            for (String sid : sids) {
                // IF EXISTS lets cleanup run for a session that never created its tables.
                statement.execute("DROP TABLE IF EXISTS `" + sid + "`, `" + sid + "SRD`");
                // When the database has no SessionDescriptionRecords table, the DELETE is skipped,
                // since it would throw. rows opens a separate connection for this check.
                if (rows("SHOW TABLES LIKE 'SessionDescriptionRecords'").isEmpty()) {
                    continue;
                }
                try (PreparedStatement delete = connection.prepareStatement("DELETE FROM SessionDescriptionRecords WHERE sid = ?")) {
                    delete.setString(1, sid);
                    delete.executeUpdate();
                }
            }
            for (String table : tables) {
                statement.execute("DROP TABLE IF EXISTS `" + table + "`");
            }
        }
    }
}
