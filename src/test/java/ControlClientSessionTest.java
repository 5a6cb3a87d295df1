/*
 * Runs a whole OWAMP session on loopback. OwampServers starts the servers, writeConfigFile puts
 * the client's RSconfigFile.txt in a fresh folder, and the Control-Client is driven by answers
 * typed into its menu. Each test waits for the "Throughput generated" line and checks the printed
 * packet counts. The first test also checks that the server side kept exactly one non-empty .owp
 * results file. The second test trims the config file's lines before the client reads them.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import harness.OwampServers;
import harness.Program;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A whole default-package session on loopback, through the Control-Client's typed menu. */
public class ControlClientSessionTest {

    @Test(timeout = 120000)
    public void menuRequestFromConfigFileThenStartAndFetch() throws Exception {
        try (OwampServers servers = new OwampServers("")) {
            File clientDir = Files.createTempDirectory("owamp-client").toFile();
            // The start lies 8 s ahead, which gives the client time to start and set up the
            // session; the 10 passed here is the count the assertions below expect to see
            // received.
            servers.writeConfigFile(clientDir, 10, System.currentTimeMillis() + 8000);
            try (Program client = new Program(clientDir, "OWAMP_ControlClient")) {
                client.type(servers.serverAddress(), "", "", "0", "", "1", "0", "", "5");
                String out = client.waitFor("Throughput generated", 60);
                assertTrue(out, out.contains("Packets Received:10"));
                assertTrue(out, out.contains("Results for the requested interval: Received = 10, Lost: "
                        + "Received after timeout/Not received = 0/0, Total lost = 0"));
            }
            // Among the server's result files, exactly one may end in .owp, and that file must
            // hold data.
            File[] results = servers.results();
            int owp = 0;
            for (File file : results) {
                if (file.getName().endsWith(".owp")) {
                    owp++;
                    assertTrue(file.length() > 0);
                }
            }
            assertEquals(1, owp);
        }
    }

    /** RSconfigFile.txt with each value at the start of its line, without the blank before it. */
    @Test(timeout = 120000)
    public void menuRequestFromConfigFileWithoutBlanks() throws Exception {
        try (OwampServers servers = new OwampServers("")) {
            File clientDir = Files.createTempDirectory("owamp-client").toFile();
            servers.writeConfigFile(clientDir, 10, System.currentTimeMillis() + 8000);
            Path config = clientDir.toPath().resolve("RSconfigFile.txt");
            List<String> lines = Files.readAllLines(config);
            // trim strips the blank before each value, so the client has to read values that start
            // at the beginning of the line.
            lines.replaceAll(String::trim);
            Files.write(config, lines);
            try (Program client = new Program(clientDir, "OWAMP_ControlClient")) {
                client.type(servers.serverAddress(), "", "", "0", "", "1", "0", "", "5");
                String out = client.waitFor("Throughput generated", 60);
                assertTrue(out, out.contains("Packets Received:10"));
            }
        }
    }
}
