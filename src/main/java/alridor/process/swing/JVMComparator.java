/*
 * Orders JavaInfo objects so that the greatest one is the preferred JRE, as Collections.max uses
 * it in the tests.
 */
package alridor.process.swing;

import alridor.process.util.jvm.JavaInfo;

import java.util.Comparator;

/**
 * Ranks JREs for the Optimized button: 64-bit above 32-bit, then the newer version. Versions are
 * compared number by number, so 1.8.0_392 is below 11.0.2.
 */
public class JVMComparator implements Comparator<JavaInfo> {

    @Override
    public int compare(JavaInfo a, JavaInfo b) {
        if (a.is64bits() != b.is64bits()) {
            return a.is64bits() ? 1 : -1;
        }
        // Splitting on runs of non-digits gives 1.8.0_392 as [1, 8, 0, 392] and 11.0.2 as [11, 0,
        // 2]. The first numbers are 1 and 11, so the result is -1. A version that starts with a
        // non-digit yields a leading empty string, which the isEmpty checks count as 0.
        String[] va = a.version.split("\\D+");
        String[] vb = b.version.split("\\D+");
        for (int i = 0; i < Math.max(va.length, vb.length); i++) {
            // a missing number counts as 0, so 11 equals 11.0
            long na = i < va.length && !va[i].isEmpty() ? Long.parseLong(va[i]) : 0;
            long nb = i < vb.length && !vb[i].isEmpty() ? Long.parseLong(vb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }
}
