package harness;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Calendar;

/** Session-Receiver (keeping its results), Session-Sender and Server of one part on free loopback ports, in one folder. */
public class OwampServers implements AutoCloseable {
    public final File dir;
    public final int receiverPort, senderPort, serverPort;
    public final Program receiver, sender, server;

    /** prefix: "" for the default package, "alvalio." for package alvalio. */
    public OwampServers(String prefix) throws Exception {
        dir = Files.createTempDirectory("owamp-servers").toFile();
        receiverPort = Program.freePort();
        senderPort = Program.freePort();
        serverPort = Program.freePort();
        receiver = new Program(dir, prefix + "OWAMP_SessionReceiver", "-a", "127.0.0.1", "-p", "" + receiverPort, "-k");
        sender = new Program(dir, prefix + "OWAMP_SessionSender", "-a", "127.0.0.1", "-p", "" + senderPort);
        receiver.waitFor("Starting on port", 30);
        sender.waitFor("Starting on port", 30);
        server = new Program(dir, prefix + "OWAMP_Server", "-a", "127.0.0.1", "-p", "" + serverPort, "-r", "" + receiverPort);
        server.waitFor("Starting on port", 30);
    }

    /** The Control-Client's answer to "address of the Server". */
    public String serverAddress() {
        return "127.0.0.1:" + serverPort;
    }

    /** The session's sender address, with the sender's TCP port. */
    public String senderAddress() {
        return "127.0.0.1:" + senderPort;
    }

    /** The Y M D h m s values of a start time, month 1-12, in the client's time zone. */
    public static int[] startTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    /** Writes dir/RSconfigFile.txt for one session of this sender to the loopback receiver. */
    public void writeConfigFile(File clientDir, int packets, long startMillis) throws IOException {
        int[] t = startTime(startMillis);
        Object[] values = {0, 1, 1, packets, 0, 0, senderAddress(), "127.0.0.1", 0,
                t[0], t[1], t[2], t[3], t[4], t[5], 2, 0, 0, 0, 0.1};
        clientDir.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(clientDir, "RSconfigFile.txt"))) {
            for (Object value : values) {
                out.println("# value");
                out.println(" " + value);
            }
        }
    }

    /** The files of the receiver's results, *.owp and *.sdr. */
    public File[] results() {
        return new File(dir, "receiverDir/receiverTestResults").listFiles();
    }

    @Override
    public void close() throws InterruptedException {
        server.close();
        sender.close();
        receiver.close();
    }
}
