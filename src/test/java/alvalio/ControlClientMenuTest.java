/*
 * Drives the alvalio Control-Client's typed menu by writing lines to its standard input, against
 * loopback servers from OwampServers, with the client in its own temporary directory. Each test
 * types a batch of answers and waits for the confidence-interval menu text. It then types
 * fetch-menu choices and checks the printed counts, or for the series it reads the start times
 * stored in the saved .rs files.
 */
package alvalio;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;

import harness.OwampServers;
import harness.Program;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The alvalio Control-Client's typed menu against the alvalio Server, Session-Sender and Session-Receiver on loopback. */
public class ControlClientMenuTest {

    /** 0 Connection-Setup, 1 Request-session from the keyboard, 2 Start-session, then the fetch menu's counts. */
    @Test(timeout = 120000)
    public void keyboardRequestThenStartSessionAndFetch() throws Exception {
        try (OwampServers servers = new OwampServers("alvalio.")) {
            File clientDir = Files.createTempDirectory("owamp-client").toFile();
            // Starting six seconds ahead leaves time for the answers to be typed and the session
            // to be set up.
            int[] t = OwampServers.startTime(System.currentTimeMillis() + 6000);
            try (Program client = new Program(clientDir, "alvalio.OWAMP_ControlClient")) {
                // "0", the first "1" and the final "2" are menu choices. The values between them
                // are the keyboard session request, with its start time spread over t[0] to t[5].
                client.type(servers.serverAddress(), "", "", "0", "", "1", "1",
                        "2", servers.senderAddress(), "127.0.0.1", "", "" + t[0], "" + t[1], "" + t[2], "" + t[3], "" + t[4], "" + t[5],
                        "1", "1", "1", "0.01", "", "2");
                // This text appears once the session has run and the next menu is shown, so the
                // fetch answers are typed only after it.
                client.waitFor("Determine 90% confidence intervals", 60);
                client.type("1", "", "", "1", "0");
                String out = client.waitFor("Throughput generated", 30);
                // The session of two packets must report none skipped.
                assertTrue(out, out.contains("Number of packets sent/Skipped in this interval = 2/0"));
                assertTrue(out, out.contains("Results for the requested interval: Received = 2, Lost: "
                        + "Received after timeout/Not received = 0/0, Total lost = 0"));
            }
        }
    }

    /** 1 Request-session, 2 confidence-interval series of two tests a second apart: each saved .rs file keeps its own start time. */
    @Test(timeout = 120000)
    public void seriesFromMenuSavesEachTestsStartTime() throws Exception {
        try (OwampServers servers = new OwampServers("alvalio.")) {
            File clientDir = Files.createTempDirectory("owamp-client").toFile();
            long start = System.currentTimeMillis() + 6000;
            // The config file describes a one-packet session starting at start.
            servers.writeConfigFile(clientDir, 1, start);
            // The series end is 61 s after the first start and is typed as six values.
            int[] end = OwampServers.startTime(start + 61000);
            try (Program client = new Program(clientDir, "alvalio.OWAMP_ControlClient")) {
                client.type(servers.serverAddress(), "", "", "0", "", "1", "2",
                        "" + end[0], "" + end[1], "" + end[2], "" + end[3], "" + end[4], "" + end[5], "1", "2", "1");
                client.waitFor("Determine 90% confidence intervals", 60);
            }
            // The TreeSet removes equal seconds, so two distinct start times give size 2.
            TreeSet<Long> seconds = new TreeSet<>();
            // Each file in clientRSdir is one saved Request-Session.
            for (File rs : new File(clientDir, "clientRSdir").listFiles()) {
                try (RandomAccessFile in = new RandomAccessFile(rs, "r")) {
                    in.seek(68); // the Request-Session's start time, whole seconds
                    // Masking reads the 32-bit field as unsigned, so seconds above 2^31 stay
                    // positive.
                    seconds.add(in.readInt() & 0xffffffffL);
                }
            }
            assertEquals(seconds.toString(), 2, seconds.size());
            // Tests one second apart must differ by exactly 1 in their whole seconds.
            assertEquals(seconds.toString(), 1, seconds.last() - seconds.first());
        }
    }

    /** 1 Request-session from RSconfigFile.txt with each value at the start of its line, without the blank before it. */
    @Test(timeout = 120000)
    public void configFileWithoutBlanksThenStartSessionAndFetch() throws Exception {
        try (OwampServers servers = new OwampServers("alvalio.")) {
            File clientDir = Files.createTempDirectory("owamp-client").toFile();
            // The session has two packets, which the received count below must match.
            servers.writeConfigFile(clientDir, 2, System.currentTimeMillis() + 6000);
            Path config = clientDir.toPath().resolve("RSconfigFile.txt");
            List<String> lines = Files.readAllLines(config);
            // trim removes the blank that writeConfigFile puts before each value, which is the
            // format this test checks.
            lines.replaceAll(String::trim);
            Files.write(config, lines);
            try (Program client = new Program(clientDir, "alvalio.OWAMP_ControlClient")) {
                // The empty line after the "0" takes the default at the prompt that follows the
                // file choice.
                client.type(servers.serverAddress(), "", "", "0", "", "1", "0", "", "2");
                client.waitFor("Determine 90% confidence intervals", 60);
                client.type("1", "", "", "1", "0");
                String out = client.waitFor("Throughput generated", 30);
                assertTrue(out, out.contains("Results for the requested interval: Received = 2, Lost: "
                        + "Received after timeout/Not received = 0/0, Total lost = 0"));
            }
        }
    }
}
