package alridor.process.util.jvm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs an external command to completion and returns its output as text. JavaInfo and the tests
 * use it to query other JVMs.
 */
public class RuntimeStreamer {

    /**
     * Runs the command and returns what it printed, standard output and error together, once it
     * has ended.
     */
    public static String execute(String[] cmd) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(cmd);
        // With one merged stream there is only one pipe to drain, so the child can't block on a
        // full error pipe while only the output pipe is read.
        builder.redirectErrorStream(true);
        // Throws IOException when the executable can't be started. This is how a nonexistent path
        // reaches JavaInfo's catch.
        Process process = builder.start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // the stream ends when the process does
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Bytes are decoded with the platform default charset. The exit code is not read.
        return out.toString();
    }
}
