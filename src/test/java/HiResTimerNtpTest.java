/*
 * Checks each timer's time reference against a local NTP server that ChronyServer starts before
 * every test and stops after it. HiResTimer, alvalio.HiResTimer and HiResTimer3 get the address
 * directly. HiResTimer2 reads it from the owamp.ntpServer property, and the alvalio.Teste program
 * gets it as a -D option. Each timer is kept in a Thread field so the teardown can interrupt it;
 * the teardown also clears the property, restores user.dir and deletes the temporary folder. Every
 * reading must lie within one second of the system clock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import alvalio.ChronyServer;
import alvalio.HiResTimer2;
import alvalio.HiResTimer3;
import harness.Program;

/** The HiResTimer of each part, alvalio.HiResTimer2, HiResTimer3 and Teste against an NTP server on 127.0.0.1 (chronyd). */
public class HiResTimerNtpTest {

    private ChronyServer ntp;
    private Thread timer;
    /**
     * Saved when the test object is built, so a test that points user.dir at an empty folder can
     * have it put back.
     */
    private String userDir = System.getProperty("user.dir");
    private Path emptyDir;

    @Before
    public void startNtpServer() throws Exception {
        // Throws if no NTP server answers, so a test never runs without one.
        ntp = ChronyServer.start();
    }

    @After
    public void stop() throws Exception {
        if (timer != null)
            timer.interrupt();
        System.clearProperty("owamp.ntpServer");
        System.setProperty("user.dir", userDir);
        if (emptyDir != null)
            Files.delete(emptyDir);
        ntp.stop();
    }

    @Test(timeout = 30000)
    public void timeReferenceComesFromTheNtpServer() {
        HiResTimer hiResTimer = new HiResTimer("127.0.0.1");
        // Kept so that stop() interrupts it, even when the assertion below fails.
        timer = hiResTimer;
        assertEquals(System.currentTimeMillis(), hiResTimer.milliTime(), 1000);
    }

    @Test(timeout = 30000)
    public void alvalioTimeReferenceComesFromTheNtpServer() {
        alvalio.HiResTimer hiResTimer = new alvalio.HiResTimer("127.0.0.1");
        timer = hiResTimer;
        assertEquals(System.currentTimeMillis(), hiResTimer.milliTime(), 1000);
    }

    // HiResTimer2 asks the NTP server only where it can't load the gettimeofday library from
    // (user.dir)/HiResTimer/JNIgettimeofday, here a working folder without it.
    @Test(timeout = 30000)
    public void hiResTimer2TakesItsTimeReferenceFromTheServerOfTheProperty() throws Exception {
        System.setProperty("owamp.ntpServer", "127.0.0.1");
        emptyDir = Files.createTempDirectory("hirestimer2");
        System.setProperty("user.dir", emptyDir.toString());
        HiResTimer2 timer2 = new HiResTimer2();
        timer = timer2;
        assertTrue("the NTP update thread runs", timer2.isAlive());
        // microTimeNTP is in microseconds, so dividing by 1000 compares it in milliseconds.
        assertEquals(System.currentTimeMillis(), timer2.microTimeNTP() / 1000, 1000);
        assertEquals(System.currentTimeMillis(), timer2.milliTime(), 1000);
    }

    // Each synchronization (the update thread's, every two minutes) closes the socket it opens.
    @Test(timeout = 30000)
    public void hiResTimer2SynchronizationClosesItsSocket() throws Exception {
        System.setProperty("owamp.ntpServer", "127.0.0.1");
        emptyDir = Files.createTempDirectory("hirestimer2");
        System.setProperty("user.dir", emptyDir.toString());
        HiResTimer2 timer2 = new HiResTimer2();
        timer = timer2;
        // Counted after the constructor, so only the sockets opened by the calls below can change
        // the count.
        long sockets = openSockets();
        for (int i = 0; i < 3; i++)
            assertTrue(timer2.synchronizeTimeReference());
        assertEquals(sockets, openSockets());
    }

    /**
     * Counts this process's open sockets on Linux, as the entries in /proc/self/fd whose link
     * target starts with "socket:". An entry that closes between listing and reading throws, and
     * it is not counted.
     */
    private static long openSockets() throws IOException {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith("socket:");
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    // synchronizeTimeReference sends ten requests and averages their offsets.
    @Test(timeout = 60000)
    public void hiResTimer3SynchronizesWithTheNtpServer() {
        HiResTimer3 timer3 = new HiResTimer3("127.0.0.1");
        timer = timer3;
        assertEquals(System.currentTimeMillis(), timer3.milliTime(), 1000);
    }

    @Test(timeout = 60000)
    public void testeTakesBothTimeReferencesFromTheServerOfTheProperty() throws Exception {
        try (Program teste = new Program(Program.ROOT, "-Dowamp.ntpServer=127.0.0.1", "alvalio.Teste")) {
            String out = teste.waitFor("hiResTimer.resolution", 30);
            // Occurrences are counted as pieces minus one: two uses of the phrase split the text
            // into three pieces.
            assertEquals(out, 2, out.split("Getting time reference from NTP server /127.0.0.1").length - 1);
            assertEquals(out, 2, out.split("Time reference was defined with success.").length - 1);
        }
    }
}
