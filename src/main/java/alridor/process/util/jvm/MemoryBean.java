/*
 * Meant to run as a separate program. The cast needs the com.sun.management form of the operating
 * system bean. The single output line is parsed as a long by whoever runs it.
 */
package alridor.process.util.jvm;

import java.lang.management.ManagementFactory;

import com.sun.management.OperatingSystemMXBean;

/**
 * Prints the total physical memory in bytes and nothing else. JVMSettingsView runs it with the
 * selected JRE where the running JVM cannot tell the memory itself.
 */
public class MemoryBean {

    public static void main(String[] args) {
        OperatingSystemMXBean bean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // println adds a line separator, so readers trim the output before parsing.
        System.out.println(bean.getTotalPhysicalMemorySize());
    }
}
