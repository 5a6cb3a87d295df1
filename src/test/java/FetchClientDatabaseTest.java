/*
 * Runs the Fetch-Client of the default package and of the alvalio package in its command-line
 * mode, storing into MariaDB through the harness's Database. fetchIntoDatabase runs a five-packet
 * session through the Control-Client and takes the session id from the single .owp file the server
 * kept. It then passes that id, with the database settings, to the Fetch-Client and checks the
 * stored session. Its tables are dropped in a finally block. A third test gives a session id with
 * uppercase digits and expects the argument error from both parts.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import harness.Database;
import harness.OwampServers;
import harness.Program;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Fetch-Client's command-line mode of each part, storing a finished session in MariaDB. */
public class FetchClientDatabaseTest {

    @Test(timeout = 150000)
    public void fetchFinishedSessionFromTheCommandLine() throws Exception {
        fetchIntoDatabase("");
    }

    @Test(timeout = 150000)
    public void alvalioFetchFinishedSessionFromTheCommandLine() throws Exception {
        fetchIntoDatabase("alvalio.");
    }

    /** A session id with uppercase hexadecimal digits is refused as an invalid argument, in each part. */
    @Test(timeout = 60000)
    public void uppercaseSessionIdIsAnInvalidArgument() throws Exception {
        // Six uppercase letters plus 26 zero-padded lowercase hex digits make 32 characters, so
        // only the letter case makes the id invalid.
        String sid = "ABCDEF" + String.format("%026x", System.nanoTime());
        try {
            File clientDir = Files.createTempDirectory("owamp-client").toFile();
            for (String prefix : new String[] {"", "alvalio."}) {
                // The address is a free port where no server was started.
                try (Program fetch = new Program(clientDir, prefix + "OWAMP_FetchClient", "127.0.0.1:" + Program.freePort(),
                        Database.HOST, Database.NAME, Database.USER, Database.PASSWORD, sid, "5", "0.1", "0", "1000")) {
                    String out = fetch.waitForExit(30);
                    assertTrue(prefix + out, out.contains("Error: One argument value read is not valid."));
                }
                // Dropped after each part and again in finally, so a failed assertion still leaves
                // no table for this id.
                Database.drop(Collections.emptyList(), Collections.singletonList(sid));
            }
        }
        finally {
            Database.drop(Collections.emptyList(), Collections.singletonList(sid));
        }
    }

    private void fetchIntoDatabase(String prefix) throws Exception {
        List<String> sids = new ArrayList<>();
        try (OwampServers servers = new OwampServers(prefix)) {
            File clientDir = Files.createTempDirectory("owamp-client").toFile();
            // Rounded down to a whole second, then 5 s ahead: 1700000000123 ms gives
            // 1700000005000. The same value is written to the config file and passed to the
            // Fetch-Client.
            long start = (System.currentTimeMillis() / 1000 + 5) * 1000;
            servers.writeConfigFile(clientDir, 5, start);
            try (Program client = new Program(clientDir, prefix + "OWAMP_ControlClient")) {
                client.type(servers.serverAddress(), "", "", "0", "", "1", "0", "", "5");
                client.waitFor("Throughput generated", 60);
            }
            // The session id is the .owp file's name without its extension.
            for (File file : servers.results()) {
                if (file.getName().endsWith(".owp")) {
                    sids.add(file.getName().replace(".owp", ""));
                }
            }
            assertEquals(1, sids.size());
            try (Program fetch = new Program(clientDir, prefix + "OWAMP_FetchClient", servers.serverAddress(), Database.HOST,
                    Database.NAME, Database.USER, Database.PASSWORD, sids.get(0), "5", "0.1", "" + start, "1000")) {
                fetch.waitForExit(60);
            }
            // The stored session must hold the five packets of the session.
            Database.assertSession(sids.get(0), 5);
        }
        finally {
            // Runs even when an assertion fails; sids is still empty if no session id was found.
            Database.drop(Collections.emptyList(), sids);
        }
    }
}
