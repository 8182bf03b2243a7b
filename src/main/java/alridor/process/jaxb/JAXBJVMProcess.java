/*
 * Mutable form of the JVM settings that JAXB reads from jvm.conf and writes back to it. Field
 * access makes the private fields themselves the XML elements. An instance is built either empty,
 * for unmarshalling, or from an ALRIDORProcess whose defaults it copies. Callers then change it
 * through the setters and putProperty, and Util.store writes it out. javaHome is kept as a string
 * and converted to and from File in its accessors.
 */
package alridor.process.jaxb;

import alridor.process.ALRIDORProcess;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The JVM settings as they are stored in jvm.conf.
 */
@XmlRootElement(name = "jvm")
@XmlAccessorType(XmlAccessType.FIELD)
public class JAXBJVMProcess {

    private int xms;
    private int xmx;
    /**
     * This is the path of the java executable, stored as a string.
     */
    private String javaHome;
    /**
     * A TreeMap keeps the keys sorted, so the settings table and the written XML list properties
     * in name order.
     */
    private Map<String, String> properties = new TreeMap<String, String>();

    /**
     * This is for JAXB only.
     */
    public JAXBJVMProcess() {
    }

    /**
     * Copies the defaults of the given process.
     */
    public JAXBJVMProcess(ALRIDORProcess process) {
        xms = process.getXms();
        xmx = process.getXmx();
        // Goes through the setter so that the File is turned into its path string.
        setJavaHome(process.getJavaHome());
        // putAll copies the entries, so later putProperty calls leave the process's own map
        // untouched.
        properties.putAll(process.getProperties());
    }

    public int getXms() {
        return xms;
    }

    public void setXms(int xms) {
        this.xms = xms;
    }

    public int getXmx() {
        return xmx;
    }

    public void setXmx(int xmx) {
        this.xmx = xmx;
    }

    public File getJavaHome() {
        // Needs javaHome to have been set by the copying constructor, by setJavaHome or by
        // unmarshalling; with a null path, new File throws NullPointerException.
        return new File(javaHome);
    }

    public void setJavaHome(File javaHome) {
        this.javaHome = javaHome.getPath();
    }

    /**
     * This returns the live map, so removing a key removes the property.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public void putProperty(String key, String value) {
        properties.put(key, value);
    }
}
