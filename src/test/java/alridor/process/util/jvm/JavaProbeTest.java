/*
 * Tests the probing helpers against the running JVM's own executable. MemoryBean, run as a
 * separate process from target/classes, must print only a positive number. JavaInfo must report
 * the running JVM's own properties. A nonexistent path must leave every field empty and count as
 * 32-bit.
 */
package alridor.process.util.jvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alridor.process.ALRIDORProcess;

import org.junit.Test;

public class JavaProbeTest {

    private static final String JAVA = new ALRIDORProcess().getJavaHome().getAbsolutePath();

    @Test
    public void memoryBeanPrintsBytesOnly() throws Exception {
        // The class path is relative, so the tests must run from the project root after the main
        // classes are compiled.
        String out = RuntimeStreamer.execute(new String[]{JAVA, "-cp", "target/classes", MemoryBean.class.getName()});
        // trim drops the line separator that println adds.
        assertTrue(out, out.trim().matches("[0-9]+"));
        assertTrue(Long.parseLong(out.trim()) > 0);
    }

    @Test
    public void javaInfoReadsRunningJava() {
        JavaInfo info = new JavaInfo(JAVA);
        assertEquals(System.getProperty("java.vendor"), info.vendor);
        assertEquals(System.getProperty("java.version"), info.version);
        assertEquals(System.getProperty("java.vm.name"), info.vmname);
        assertEquals("64".equals(System.getProperty("sun.arch.data.model")), info.is64bits());
    }

    @Test
    public void javaInfoOfNoJavaStaysEmpty() {
        // The process can't start, so the IOException is caught inside JavaInfo and nothing is
        // parsed.
        JavaInfo info = new JavaInfo("/no/such/jre/bin/java");
        assertEquals("", info.vendor);
        assertEquals("", info.version);
        assertEquals("", info.vmname);
        assertFalse(info.is64bits());
    }
}
