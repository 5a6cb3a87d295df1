/*
 * Starts ibmtslink's main as a child process through ./run, reads all of its merged output, and
 * checks the name=value lines against the child's pid and the clock read before and after the run.
 */
package com.ibm.ibmts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** ibmtslink's main through the stand-in library stubs/libibmtslink.so, started as ./run starts it. */
public class IbmtslinkTest {

    private static String value(String output, String name) {
        // (?m) makes ^ and $ match at each line, and quote makes names with spaces or slashes
        // match literally.
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(name) + "=(\\d+)$").matcher(output);
        assertTrue("no " + name + " in:\n" + output, m.find());
        return m.group(1);
    }

    @Test(timeout = 30000)
    public void mainPrintsVersionIdsAndEpochMicroseconds() throws Exception {
        // Microseconds, to compare with the printed epoch value.
        long before = System.currentTimeMillis() * 1000;
        Process p = new ProcessBuilder("./run", "com.ibm.ibmts.ibmtslink").redirectErrorStream(true).start();
        try {
            // Reading to the end before waitFor keeps the child from blocking on a full output
            // pipe.
            String output = new String(p.getInputStream().readAllBytes());
            assertTrue(p.waitFor(20, TimeUnit.SECONDS));
            long after = System.currentTimeMillis() * 1000;
            assertEquals(output, 0, p.exitValue());
            assertEquals("1", value(output, "Version"));
            assertEquals(Long.toString(p.pid()), value(output, "Process ID"));
            assertTrue(Integer.parseInt(value(output, "Thread ID")) > 0);
            long micro = Long.parseLong(value(output, "Microseconds since 1/1/70 epoch using long"));
            // One second of slack on each side allows for differences between the two clocks.
            assertTrue(output, micro > before - 1000000 && micro < after + 1000000);
        } finally {
            // The child is killed even when an assertion fails first.
            p.destroyForcibly();
        }
    }
}
