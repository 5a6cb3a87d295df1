/*
 * Starts one project class in a child JVM, in a given working directory, and collects its output.
 * The output is gathered on a daemon thread into a StringBuffer, which is safe to append to while
 * the test thread reads it. type writes lines to the program's standard input, waitFor polls the
 * buffer for a text, waitForExit waits for the process to end, and close kills it.
 */
package harness;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/** One program of the project started as ./run starts it, in a working directory of the test's. */
public class Program implements AutoCloseable {
    /**
     * The project root is the working directory of the test JVM, and every path of the command
     * hangs from it.
     */
    public static final File ROOT = new File(System.getProperty("user.dir")).getAbsoluteFile();

    private final Process process;
    private final Writer input;
    private final StringBuffer output = new StringBuffer();

    public Program(File dir, String... classAndArguments) throws IOException {
        dir.mkdirs();
        Path timer = dir.toPath().resolve("HiResTimer");
        // Several programs can share one directory, so the link is made only when absent; a second
        // createSymbolicLink would throw.
        if (!Files.exists(timer)) {
            Files.createSymbolicLink(timer, ROOT.toPath().resolve("HiResTimer"));
        }
        // The child runs on the same Java as the tests, with the stubs library path and the built
        // classes and jars.
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.base/jdk.internal.perf=ALL-UNNAMED",
                "-Djava.library.path=" + ROOT + "/stubs",
                "-cp", ROOT + "/target/classes" + File.pathSeparator + ROOT + "/target/lib/*"));
        command.addAll(Arrays.asList(classAndArguments));
        // Standard error is merged, so waitFor sees error messages too.
        process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        input = new OutputStreamWriter(process.getOutputStream());
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try (InputStream in = process.getInputStream()) {
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    output.append(new String(buffer, 0, n));
                }
            } catch (IOException e) {
                // the process ended
            }
        });
        // As a daemon, the reader never keeps the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Types the lines at the program's standard input. */
    public Program type(String... lines) throws IOException {
        for (String line : lines) {
            input.write(line + "\n");
        }
        // Without flush the lines can stay buffered and the program waits for input.
        input.flush();
        return this;
    }

    /** Waits until the output holds the text; fails with the output after the given seconds. */
    public String waitFor(String text, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (output.indexOf(text) < 0) {
            if (System.currentTimeMillis() > end) {
                fail("no \"" + text + "\" within " + seconds + " s in the output:\n" + output);
            }
            // Polling every 100 ms keeps the wait cheap.
            Thread.sleep(100);
        }
        return output.toString();
    }

    /** Waits for the program's end and gives its output. */
    public String waitForExit(int seconds) throws InterruptedException {
        if (!process.waitFor(seconds, TimeUnit.SECONDS)) {
            fail("still running after " + seconds + " s, output:\n" + output);
        }
        // The pause gives the reader thread time to append the last output after the exit.
        Thread.sleep(200);
        return output.toString();
    }

    public String output() {
        return output.toString();
    }

    @Override
    public void close() throws InterruptedException {
        // destroyForcibly also works on an ended process; the wait is capped at 10 s.
        process.destroyForcibly();
        process.waitFor(10, TimeUnit.SECONDS);
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system pick a port. The socket is closed before returning, so the port
        // is only known to be free at that moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
