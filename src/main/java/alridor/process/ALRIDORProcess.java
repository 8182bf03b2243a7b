/*
 * Holds the starting values for a launched JVM's settings: the heap bounds, the java executable of
 * the running JVM, and two system properties put in by the constructor. JAXBJVMProcess copies all
 * of these through the getters. The view tests compare the widgets with a fresh instance after the
 * default button is pressed.
 */
package alridor.process;

import alridor.process.util.Util;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * The default JVM process of ALRIDOR+. A new instance holds the defaults that the settings start
 * from: the running JVM, a heap that fits a 32-bit JVM, and the system properties.
 */
public class ALRIDORProcess {

    /**
     * This is the initial heap size in MB.
     */
    private final int _xms = 64;
    /**
     * This is the maximum heap size in MB, inside the 32-bit ceiling of 1150 MB.
     */
    private final int _xmx = 1024;
    /**
     * This is the java executable of the running JVM.
     */
    private final File _javaHome = new File(System.getProperty("java.home"), "bin/" + Util.javaExecutable());
    /**
     * A TreeMap keeps the properties sorted by key, so anything that walks this map sees them in
     * name order.
     */
    private final Map<String, String> _properties = new TreeMap<String, String>();

    public ALRIDORProcess() {
        _properties.put("j3d.forceStereo", "false");
        _properties.put("java.net.useSystemProxies", "true");
    }

    public int getXms() {
        return _xms;
    }

    public int getXmx() {
        return _xmx;
    }

    public File getJavaHome() {
        return _javaHome;
    }

    /**
     * Returns the live map, not a copy, so a caller that changes it changes this instance's
     * defaults.
     */
    public Map<String, String> getProperties() {
        return _properties;
    }
}
