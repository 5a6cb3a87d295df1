/*
 * Drives the Control-Client's typed menu through a series of two tests 2 s apart, waits until it
 * reports that the sessions are saved, then reads the start time from each saved Request-Session
 * file. The expected set holds the configured start in NTP seconds and that value plus 2. If both
 * files held the same start, the set would collapse to one element and the check would fail.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import harness.OwampServers;
import harness.Program;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The default package's Control-Client's typed menu, Request-session 1 -> 2: a confidence-interval series. */
public class ControlClientMenuSeriesTest {

    @Test(timeout = 120000)
    public void savedSessionsKeepTheirOwnStartTimes() throws Exception {
        try (OwampServers servers = new OwampServers("")) {
            File clientDir = Files.createTempDirectory("owamp-client").toFile();
            // The start is on a whole second, more than 5 s and at most 6 s ahead.
            long start = (System.currentTimeMillis() / 1000 + 6) * 1000;
            servers.writeConfigFile(clientDir, 3, start);
            // The answers are typed in menu order, and each empty string sends a bare line.
            List<String> lines = new ArrayList<>(Arrays.asList(servers.serverAddress(), "", "", "0", "", "1", "2"));
            for (int value : OwampServers.startTime(start + 70000)) { // ending time: one set of tests
                lines.add("" + value);
            }
            lines.addAll(Arrays.asList("1", "2", "2")); // 1 minute between sets, 2 tests 2 s apart
            try (Program client = new Program(clientDir, "OWAMP_ControlClient")) {
                client.type(lines.toArray(new String[0]));
                client.waitFor("The only commands available now are", 60); // after the sessions are saved
            }
            Set<Long> startSeconds = new TreeSet<>();
            // Each file in clientRSdir is one saved session. Offset 68 is where a Request-Session
            // holds the integer seconds of its start time.
            for (File rs : new File(clientDir, "clientRSdir").listFiles()) {
                try (DataInputStream in = new DataInputStream(new FileInputStream(rs))) {
                    in.skipBytes(68); // the fields before the start time
                    // The mask reads the value as unsigned, since seconds since 1900 above 2^31
                    // would otherwise come out negative.
                    startSeconds.add(in.readInt() & 0xffffffffL); // seconds since 1900
                }
            }
            // 2208988800 is the number of seconds between 1900 and 1970. For example,
            // 1,700,000,006,000 ms gives 1,700,000,006 + 2,208,988,800 = 3,908,988,806.
            long first = start / 1000 + 2208988800L;
            assertEquals(new TreeSet<>(Arrays.asList(first, first + 2)), startSeconds);
        }
    }
}
