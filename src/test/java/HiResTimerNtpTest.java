import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import alvalio.ChronyServer;
import alvalio.HiResTimer2;

/** The HiResTimer of each part and alvalio.HiResTimer2 against an NTP server on 127.0.0.1 (chronyd). */
public class HiResTimerNtpTest {

    private ChronyServer ntp;
    private Thread timer;
    private String userDir = System.getProperty("user.dir");
    private Path emptyDir;

    @Before
    public void startNtpServer() throws Exception {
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
        assertEquals(System.currentTimeMillis(), timer2.microTimeNTP() / 1000, 1000);
        assertEquals(System.currentTimeMillis(), timer2.milliTime(), 1000);
    }
}
