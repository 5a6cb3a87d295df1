/*
 * Runs the HiResTimer program of the default and of the alvalio package from the project root. Its
 * output must be nothing but a time in milliseconds close to the system clock.
 */
import java.io.File;

import harness.Program;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HiResTimerTest {

    /** main prints the time in ms, read through the JNI gettimeofday library. */
    @Test(timeout = 30000)
    public void mainPrintsTheSystemTimeThroughJni() throws Exception {
        printsTheSystemTimeThroughJni("HiResTimer");
    }

    @Test(timeout = 30000)
    public void alvalioMainPrintsTheSystemTimeThroughJni() throws Exception {
        printsTheSystemTimeThroughJni("alvalio.HiResTimer");
    }

    private void printsTheSystemTimeThroughJni(String program) throws Exception {
        try (Program timer = new Program(Program.ROOT, program)) {
            String out = timer.waitForExit(20);
            long now = System.currentTimeMillis();
            assertFalse(out, out.contains("Perf object will be used"));
            // The whole output, trimmed, must parse as one long, so any extra text fails the test.
            long printed = Long.parseLong(out.trim());
            // now is read after the program exits; the printed time must be less than one second
            // away from it.
            assertTrue(out, Math.abs(now - printed) < 1000);
        }
    }
}
