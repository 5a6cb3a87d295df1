/*
 * Runs a five-packet session through the Control-Client of the default or alvalio package. It then
 * answers the Fetch-Client's menu for the same server and reads the results file that client saves
 * under its folder. That file must report all five packets received and none lost.
 */
import java.io.File;
import java.nio.file.Files;

import harness.OwampServers;
import harness.Program;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The Fetch-Client's typed menu of each part, fetching a finished session into a results file. */
public class FetchClientMenuTest {

    @Test(timeout = 120000)
    public void fetchOneSessionAndSaveItsResults() throws Exception {
        fetchAndSave("");
    }

    @Test(timeout = 120000)
    public void alvalioFetchOneSessionAndSaveItsResults() throws Exception {
        fetchAndSave("alvalio.");
    }

    private void fetchAndSave(String prefix) throws Exception {
        try (OwampServers servers = new OwampServers(prefix)) {
            File clientDir = Files.createTempDirectory("owamp-client").toFile();
            // Five packets, starting six seconds from now.
            servers.writeConfigFile(clientDir, 5, System.currentTimeMillis() + 6000);
            try (Program client = new Program(clientDir, prefix + "OWAMP_ControlClient")) {
                client.type(servers.serverAddress(), "", "", "0", "", "1", "0", "", "5");
                client.waitFor("Throughput generated", 60);
            }
            try (Program fetch = new Program(clientDir, prefix + "OWAMP_FetchClient")) {
                // session 1, whole session, only global statistics, just save to result.txt, then finish
                fetch.type(servers.serverAddress(), "", "", "1", "", "", "1", "2", "result", "4");
                fetch.waitForExit(60);
            }
            // The name "result" typed into the menu is read back as
            // fetchClientDir/fetchTestResults/result.txt inside the client's folder.
            String saved = new String(Files.readAllBytes(
                    new File(clientDir, "fetchClientDir/fetchTestResults/result.txt").toPath()));
            assertTrue(saved, saved.contains("Received = 5, Lost: Received after timeout/Not received = 0/0"));
        }
    }
}
