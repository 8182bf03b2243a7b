/*
 * Probes a java executable by running it with -XshowSettings:properties -version, which lists its
 * system properties, and picks four keys out of the combined output. Any failure leaves the fields
 * empty, which JavaFinder takes to mean the executable is not a usable JRE. is64bits reads only
 * sun.arch.data.model, so a JRE that doesn't report that key counts as 32-bit. version is public
 * and not final, which lets the tests set it by hand.
 */
package alridor.process.util.jvm;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A JRE, described by what its java executable reports of itself.
 */
public class JavaInfo {

    public final String path;
    /**
     * These stay empty when the executable could not be run.
     */
    public String vendor = "";
    public String version = "";
    public String vmname = "";
    private String _bits = "";

    public JavaInfo(String path) {
        this.path = path;
        try {
            // RuntimeStreamer merges standard output and error, so the listing is read whichever
            // stream it is printed on. The call blocks until the child exits.
            String out = RuntimeStreamer.execute(new String[]{path, "-XshowSettings:properties", "-version"});
            // each property stands on a line of its own as "    key = value"
            for (String line : out.split("\\r?\\n")) {
                // A limit of 2 keeps any further " = " inside the value. Continuation lines of
                // multi-line values have no " = " and are skipped.
                String[] pair = line.trim().split(" = ", 2);
                if (pair.length < 2) {
                    continue;
                }
                if (pair[0].equals("java.vendor")) {
                    vendor = pair[1];
                } else if (pair[0].equals("java.version")) {
                    version = pair[1];
                } else if (pair[0].equals("java.vm.name")) {
                    vmname = pair[1];
                } else if (pair[0].equals("sun.arch.data.model")) {
                    _bits = pair[1];
                }
            }
        } catch (Exception ex) {
            // Logged at FINE, which is below the default logging level, so unrunnable paths pass
            // without output.
            Logger.getLogger(JavaInfo.class.getName()).log(Level.FINE, "Can not run " + path, ex);
        }
    }

    public boolean is64bits() {
        return _bits.equals("64");
    }

    @Override
    public String toString() {
        return String.format("%s %s [%s, %s bit] %s", vendor, version, vmname, is64bits() ? "64" : "32", path);
    }
}
