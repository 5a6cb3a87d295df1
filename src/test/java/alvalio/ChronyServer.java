package alvalio;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** An NTP server on 127.0.0.1:123 for the tests: chronyd (-x, leaves the clock alone) with its own
  * configuration in a temporary folder. chronyd binds with SO_REUSEPORT, so another test's chronyd may
  * serve the port at the same time; where ours can't bind, the server that answers there is used. */
public class ChronyServer {

    private Process process;
    private Path dir;

    public static ChronyServer start() throws Exception {
        ChronyServer server = new ChronyServer();
        server.dir = Files.createTempDirectory("chrony");
        Path conf = server.dir.resolve("chrony.conf");
        Files.writeString(conf, "local stratum 8\nallow 127.0.0.1\nbindaddress 127.0.0.1\nport 123\n"
                + "cmdport 0\nbindcmdaddress /\npidfile " + server.dir.resolve("chronyd.pid")
                + "\ndriftfile " + server.dir.resolve("drift") + "\n");
        File log = server.dir.resolve("log").toFile();
        server.process = new ProcessBuilder("chronyd", "-x", "-d", "-u", System.getProperty("user.name"),
                "-f", conf.toString()).redirectErrorStream(true).redirectOutput(log).start();
        for (int i = 0; i < 50 && !answers(); i++)
            Thread.sleep(100);
        if (!answers()) {
            String text = Files.readString(log.toPath());
            server.stop();
            throw new IllegalStateException("no NTP server answers on 127.0.0.1:123; chronyd: " + text);
        }
        return server;
    }

    /** Sends one client request (version 3, mode 3) to 127.0.0.1:123 and waits half a second for the answer. */
    public static boolean answers() {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(500);
            byte[] buf = new byte[48];
            buf[0] = 0x1b;
            socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName("127.0.0.1"), 123));
            socket.receive(new DatagramPacket(new byte[48], 48));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Ends the chronyd this helper started (if any) and removes its folder. */
    public void stop() throws Exception {
        if (process != null) {
            process.destroy();
            if (!process.waitFor(5, TimeUnit.SECONDS))
                process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
        }
        if (dir != null)
            for (File f : dir.toFile().listFiles())
                f.delete();
        if (dir != null)
            dir.toFile().delete();
    }
}
