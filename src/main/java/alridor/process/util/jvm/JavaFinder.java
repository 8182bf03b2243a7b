/*
 * Builds a list of candidate JRE home folders, turns each into the path of its java executable,
 * and probes each one by constructing a JavaInfo, which runs the executable. Only homes whose
 * executable is a file and reports a version survive. The order is the running JVM, then
 * JAVA_HOME, then the platform folders in name order. Duplicates are not removed, so JAVA_HOME
 * pointing at the running JVM gives it twice. Each probe starts a process and waits for it, so the
 * time taken grows with the number of installs.
 */
package alridor.process.util.jvm;

import alridor.process.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JavaFinder {

    /**
     * Finds the JREs of this machine: the running JVM first, then JAVA_HOME, then the installs in
     * the platform's usual folders. Only executables that exist and answer are returned; the same
     * JRE may be returned more than once.
     */
    public static List<JavaInfo> findJavas() {
        List<File> homes = new ArrayList<File>();
        // Added first, so when it answers, the running JVM is always at index 0 of the result.
        homes.add(new File(System.getProperty("java.home")));
        if (System.getenv("JAVA_HOME") != null) {
            homes.add(new File(System.getenv("JAVA_HOME")));
        }
        String os = System.getProperty("os.name");
        if (os.startsWith("Windows")) {
            for (String env : new String[]{"ProgramFiles", "ProgramFiles(x86)"}) {
                if (System.getenv(env) != null) {
                    addInstalls(homes, new File(System.getenv(env), "Java"), "");
                }
            }
        } else if (os.startsWith("Mac")) {
            // macOS JDK bundles keep their home under Contents/Home inside each folder.
            addInstalls(homes, new File("/Library/Java/JavaVirtualMachines"), "Contents/Home");
        } else {
            // On other systems the installs sit directly in /usr/lib/jvm.
            addInstalls(homes, new File("/usr/lib/jvm"), "");
        }

        List<JavaInfo> javas = new ArrayList<JavaInfo>();
        for (File home : homes) {
            File java = new File(home, "bin/" + Util.javaExecutable());
            if (java.isFile()) {
                JavaInfo info = new JavaInfo(java.getAbsolutePath());
                // An empty version means the probe could not run the executable or read its
                // output, so that entry is dropped.
                if (!info.version.isEmpty()) {
                    javas.add(info);
                }
            }
        }
        return javas;
    }

    /**
     * Adds each folder inside dir, with the sub path to its home appended, in name order.
     */
    private static void addInstalls(List<File> homes, File dir, String home) {
        // listFiles returns null when the folder doesn't exist or isn't a directory. Plain files
        // in it are still added, but they fail the isFile check later.
        File[] installs = dir.listFiles();
        if (installs != null) {
            // File ordering compares path strings, so jdk-17 comes before jdk-25, but jdk-9 comes
            // after jdk-17.
            Arrays.sort(installs);
            for (File install : installs) {
                homes.add(new File(install, home));
            }
        }
    }
}
