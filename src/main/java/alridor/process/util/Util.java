/*
 * Static helpers shared by the process classes: the platform's java executable name, the bundled
 * JRE's location, recursive enabling of Swing containers, and JAXB output of the settings.
 * javaExecutable is used both by ALRIDORProcess and by JavaFinder, so the executable paths built
 * for the running JVM and for found JREs have the same form.
 */
package alridor.process.util;

import alridor.process.jaxb.JAXBJVMProcess;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class Util {

    /**
     * This is the name of the java executable on this platform, "java.exe" on Windows.
     */
    public static String javaExecutable() {
        return System.getProperty("os.name").startsWith("Windows") ? "java.exe" : "java";
    }

    /**
     * The JRE bundled with ALRIDOR+ sits in jre/ of the working directory. The file is returned
     * whether or not it exists.
     */
    public static File findBundledJRE() {
        return new File("jre/bin/" + javaExecutable());
    }

    /**
     * Enables or disables the container and every component inside it.
     */
    public static void enable(Container container, boolean enabled) {
        container.setEnabled(enabled);
        // Every Swing JComponent is a Container, so Swing widgets always take the recursive
        // branch. The else branch is reached only by plain AWT components.
        for (Component c : container.getComponents()) {
            if (c instanceof Container) {
                enable((Container) c, enabled);
            } else {
                c.setEnabled(enabled);
            }
        }
    }

    /**
     * Writes the settings as formatted XML.
     */
    public static void store(JAXBJVMProcess jvm, File file) throws JAXBException {
        // A new JAXBContext is built on each call.
        Marshaller marshaller = JAXBContext.newInstance(JAXBJVMProcess.class).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        // Writes the file, replacing any earlier content.
        marshaller.marshal(jvm, file);
    }
}
