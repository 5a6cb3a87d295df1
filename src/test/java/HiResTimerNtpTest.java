import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import alvalio.ChronyServer;

/** 001_part's HiResTimer against an NTP server on 127.0.0.1 (chronyd). */
public class HiResTimerNtpTest {

    private ChronyServer ntp;
    private HiResTimer timer;

    @Before
    public void startNtpServer() throws Exception {
        ntp = ChronyServer.start();
    }

    @After
    public void stop() throws Exception {
        if (timer != null)
            timer.interrupt();
        ntp.stop();
    }

    @Test(timeout = 30000)
    public void timeReferenceComesFromTheNtpServer() {
        timer = new HiResTimer("127.0.0.1");
        assertEquals(System.currentTimeMillis(), timer.milliTime(), 1000);
    }
}
