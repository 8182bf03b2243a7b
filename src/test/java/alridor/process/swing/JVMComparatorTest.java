/*
 * Tests the comparator on hand-made JavaInfo objects, so no real JRE is needed. Bitness must
 * outweigh version, and a chain of version strings must rank strictly ascending in both
 * directions, with equal versions comparing as 0.
 */
package alridor.process.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alridor.process.util.jvm.JavaInfo;

import org.junit.Test;

public class JVMComparatorTest {

    private final JVMComparator _comparator = new JVMComparator();

    /**
     * A JRE that is not probed: the path runs nothing, the fields are set by hand.
     */
    private static JavaInfo jre(String version, final boolean bits64) {
        // Probing a nonexistent path fails inside JavaInfo's catch and leaves the fields empty.
        // is64bits is overridden because _bits is private.
        JavaInfo info = new JavaInfo("/no/such/jre/bin/java") {
            @Override
            public boolean is64bits() {
                return bits64;
            }
        };
        info.version = version;
        return info;
    }

    @Test
    public void bitnessRanksFirst() {
        // 25.0.3 is newer, but as 32-bit it still ranks below 64-bit 1.8.0_392.
        assertTrue(_comparator.compare(jre("25.0.3", false), jre("1.8.0_392", true)) < 0);
        assertTrue(_comparator.compare(jre("1.8.0_392", true), jre("25.0.3", false)) > 0);
    }

    @Test
    public void versionsCompareNumberByNumber() {
        String[] ascending = {"1.8.0_392", "11.0.2", "17.0.9", "17.0.15", "25.0.3"};
        // Adjacent pairs are checked in both orders. 17.0.9 against 17.0.15 compares 9 with 15 as
        // numbers, where a string comparison would put 15 first.
        for (int i = 1; i < ascending.length; i++) {
            assertTrue(ascending[i], _comparator.compare(jre(ascending[i - 1], true), jre(ascending[i], true)) < 0);
            assertTrue(ascending[i], _comparator.compare(jre(ascending[i], true), jre(ascending[i - 1], true)) > 0);
        }
        assertEquals(0, _comparator.compare(jre("17.0.15", true), jre("17.0.15", true)));
    }
}
