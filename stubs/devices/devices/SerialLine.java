package devices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Test stand-in for the serial cable to a reader: a pty pair from socat, the host's end at
 * hostPort and the card reader stand-in pumping the other.
 */
public class SerialLine implements AutoCloseable {
    public final String hostPort;
    private final Path dir;
    private final Process socat;

    public SerialLine(CardReader reader) throws IOException, InterruptedException {
        dir = Files.createTempDirectory("serial-line");
        Path host = dir.resolve("host");
        Path device = dir.resolve("reader");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + host, "pty,raw,echo=0,link=" + device)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 500 && !(Files.exists(host) && Files.exists(device)); i++) {
            Thread.sleep(10);
        }
        File end = device.toRealPath().toFile();
        reader.pump(new FileInputStream(end), new FileOutputStream(end));
        hostPort = host.toRealPath().toString();
    }

    @Override
    public void close() throws Exception {
        socat.destroy();
        if (!socat.waitFor(2, TimeUnit.SECONDS)) {
            socat.destroyForcibly().waitFor();
        }
        Files.deleteIfExists(dir.resolve("host"));
        Files.deleteIfExists(dir.resolve("reader"));
        Files.delete(dir);
    }
}
