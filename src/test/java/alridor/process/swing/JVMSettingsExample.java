/*
 * Loads stored settings from jvm.conf under ALRIDOR_HOME with JAXB, or falls back to defaults
 * copied from ALRIDORProcess, then hands them to a JVMSettingsView shown in its own frame. open is
 * package-visible and returns the frame so that the view test can reach the panel as the content
 * pane's first component.
 */
package alridor.process.swing;

import alridor.process.ALRIDORProcess;
import alridor.process.jaxb.JAXBJVMProcess;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.bind.JAXB;

/**
 * The host's part: shows the settings panel in a window, with the stored settings if there are
 * any, else the defaults. Ok and Cancel close the window and the program ends.
 */
public class JVMSettingsExample {

    public static void main(String[] args) throws Exception {
        // Swing components are built on the event dispatch thread, and invokeAndWait makes main
        // wait until the window is up.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    static JFrame open() {
        File conf = new File(JVMSettingsView.ALRIDOR_HOME, JVMSettingsView.JVM_CONF);
        // JAXB.unmarshal throws the unchecked DataBindingException when the file can't be read.
        JAXBJVMProcess jvm = conf.exists()
                ? JAXB.unmarshal(conf, JAXBJVMProcess.class)
                : new JAXBJVMProcess(new ALRIDORProcess());
        JVMSettingsView view = new JVMSettingsView();
        view.setJVMProcess(jvm);
        JFrame frame = new JFrame("Settings");
        // Disposing the only window lets the program end once no other non-daemon threads remain.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.add(view);
        frame.pack();
        frame.setVisible(true);
        return frame;
    }
}
