/*
 * Drives JVMSettingsView inside the example's frame, reaching its private widgets by reflection
 * through their field names. Each test starts with no jvm.conf and ends by disposing the frame.
 * Expected values come from this machine: at least two answering JREs, one of them 64-bit, and a
 * Unix operating system bean that reports physical memory. Heap limits are recomputed from MEMORY
 * with the same factors, so the checks hold on any amount of RAM.
 */
package alridor.process.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.management.UnixOperatingSystemMXBean;

import alridor.process.ALRIDORProcess;
import alridor.process.jaxb.JAXBJVMProcess;
import alridor.process.util.Util;
import alridor.process.util.jvm.JavaInfo;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.xml.bind.JAXB;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Drives the panel in the example's window. user.home points under target/, so ALRIDOR_HOME is
 * the test's own.
 */
public class JVMSettingsViewTest {

    /**
     * The same file that JVMSettingsExample.open reads.
     */
    private static final File CONF = new File(JVMSettingsView.ALRIDOR_HOME, JVMSettingsView.JVM_CONF);
    /**
     * The executable path that the view is expected to select by default.
     */
    private static final String RUNNING_JVM = new ALRIDORProcess().getJavaHome().getAbsolutePath();
    /**
     * The cast works only where the platform bean is the Unix one; elsewhere class initialisation
     * fails and every test errors. Bytes are divided down to MB: 17179869184 bytes gives 16384.
     */
    private static final long MEMORY = ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
            .getTotalPhysicalMemorySize() / (1024 * 1024);

    /**
     * Each test, with its Before and After, runs on the event dispatch thread.
     */
    @Rule
    public final TestRule onEdt = new TestRule() {
        // JUnit applies the rule around the whole statement, so the Before and After methods also
        // run on the event dispatch thread.
        @Override
        public Statement apply(final Statement base, Description description) {
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    // The array carries the failure out of the anonymous Runnable. It is rethrown
                    // on the test thread, so JUnit reports the original error rather than
                    // invokeAndWait's wrapper.
                    final Throwable[] failure = new Throwable[1];
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                base.evaluate();
                            } catch (Throwable t) {
                                failure[0] = t;
                            }
                        }
                    });
                    if (failure[0] != null) {
                        throw failure[0];
                    }
                }
            };
        }
    };

    private JFrame _frame;
    private JVMSettingsView _view;

    @Before
    public void clearHome() {
        // The return value is ignored, so a missing file is fine.
        CONF.delete();
        // mkdirs creates any missing levels and leaves existing folders as they are.
        CONF.getParentFile().getParentFile().mkdirs();
    }

    @After
    public void close() {
        // _frame stays null when a test fails before open.
        if (_frame != null) {
            _frame.dispose();
        }
    }

    private void open() {
        _frame = JVMSettingsExample.open();
        // The example adds the view as the only child of the content pane.
        _view = (JVMSettingsView) _frame.getContentPane().getComponent(0);
    }

    private Object widget(String name) throws Exception {
        // The names must match the view's field declarations. After a rename, getDeclaredField
        // throws NoSuchFieldException and the test errors.
        Field field = JVMSettingsView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(_view);
    }

    private int spinner(String name) throws Exception {
        // Read as a Number so the value converts whatever numeric type the model holds.
        return ((Number) ((JSpinner) widget(name)).getValue()).intValue();
    }

    private JavaInfo selected() throws Exception {
        return (JavaInfo) ((JComboBox) widget("cb_jre")).getSelectedItem();
    }

    private List<JavaInfo> entries() throws Exception {
        JComboBox combo = (JComboBox) widget("cb_jre");
        List<JavaInfo> list = new ArrayList<JavaInfo>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            list.add((JavaInfo) combo.getItemAt(i));
        }
        return list;
    }

    /**
     * doClick fires the listeners synchronously on this thread, so their effects are visible on
     * the next line.
     */
    private void click(String name) throws Exception {
        ((AbstractButton) widget(name)).doClick();
    }

    private boolean proxyFieldsEnabled() throws Exception {
        // Asserts that address and port are always enabled together, then reports that shared
        // state.
        assertEquals(((JTextField) widget("proxy_address")).isEnabled(), ((JSpinner) widget("proxy_port")).isEnabled());
        return ((JTextField) widget("proxy_address")).isEnabled();
    }

    @Test
    public void openListsEachJVMOnce() throws Exception {
        open();
        List<JavaInfo> entries = entries();
        // OpenJDK 17 and Temurin 25 on this machine
        assertTrue(entries.size() >= 2);
        // The running JVM comes first and is preselected.
        assertEquals(RUNNING_JVM, entries.get(0).path);
        assertEquals(RUNNING_JVM, selected().path);
        Set<String> kinds = new HashSet<String>();
        for (JavaInfo info : entries) {
            assertTrue(info + " twice", kinds.add(info.vendor + info.version + info.vmname + info.is64bits()));
        }
    }

    @Test
    public void loadShowsStoredSettings() throws Exception {
        // Stored values chosen to differ from the defaults. With useSystemProxies false and a host
        // set, the view must choose manual proxy mode. The port is stored as the string 8443 and
        // must appear as the number in the spinner.
        JAXBJVMProcess jvm = new JAXBJVMProcess(new ALRIDORProcess());
        jvm.putProperty("java.net.useSystemProxies", "false");
        jvm.putProperty("https.proxyHost", "proxy.test");
        jvm.putProperty("https.proxyPort", "8443");
        jvm.putProperty("j3d.forceStereo", "true");
        jvm.setXmx(2000);
        Util.store(jvm, CONF);

        open();
        assertEquals("proxy.test", ((JTextField) widget("proxy_address")).getText());
        assertEquals(8443, spinner("proxy_port"));
        assertTrue(((AbstractButton) widget("jcb_stereo")).isSelected());
        assertTrue(((AbstractButton) widget("proxy_manual")).isSelected());
        assertTrue(proxyFieldsEnabled());
        assertEquals(2000, spinner("s_xmx"));
    }

    @Test
    public void choosingJREFollowsItsLimits() throws Exception {
        // Extreme heap values are set first, so switching the JRE has to clamp them to the new
        // limits.
        open();
        ((JSpinner) widget("s_xms")).setValue(1);
        ((JSpinner) widget("s_xmx")).setValue(Integer.MAX_VALUE);
        ((JComboBox) widget("cb_jre")).setSelectedIndex(1);

        // The heap maximum is 80% of physical memory, and the initial heap maximum is 80% of that.
        // With 16384 MB this gives 13107 and then 10485.
        int maxXmx = (int) (0.8 * MEMORY);
        int maxXms = (int) (maxXmx * 0.8);
        // The value of 1 was raised to the initial heap minimum of 32.
        assertEquals(32, spinner("s_xms"));
        assertEquals(maxXmx, spinner("s_xmx"));
        assertEquals(maxXms, ((SpinnerNumberModel) ((JSpinner) widget("s_xms")).getModel()).getMaximum());
        assertEquals(64, ((SpinnerNumberModel) ((JSpinner) widget("s_xmx")).getModel()).getMinimum());
        assertEquals("MB [max: " + maxXms + "]", ((JLabel) widget("l_maxs")).getText());
        assertEquals("MB [max: " + maxXmx + "]", ((JLabel) widget("l_maxx")).getText());
        String title = ((TitledBorder) ((JPanel) widget("p_jvm")).getBorder()).getTitle();
        // Index 1 is never the running JVM, whose path is at index 0, so the title shows the newly
        // chosen path.
        assertEquals("JVM [" + entries().get(1).path + "]", title);
    }

    @Test
    public void proxyModeSwitchesManualFields() throws Exception {
        open();
        assertFalse(proxyFieldsEnabled());
        click("proxy_manual");
        assertTrue(proxyFieldsEnabled());
        click("proxy_system");
        assertFalse(proxyFieldsEnabled());
    }

    @Test
    public void defaultResetsWidgets() throws Exception {
        open();
        click("jcb_stereo");
        click("proxy_manual");
        ((JComboBox) widget("cb_jre")).setSelectedIndex(1);
        ((JSpinner) widget("s_xmx")).setValue(3000);

        click("b_default");
        ALRIDORProcess defaults = new ALRIDORProcess();
        assertFalse(((AbstractButton) widget("jcb_stereo")).isSelected());
        assertTrue(((AbstractButton) widget("proxy_system")).isSelected());
        assertFalse(proxyFieldsEnabled());
        assertEquals(defaults.getXms(), spinner("s_xms"));
        assertEquals(defaults.getXmx(), spinner("s_xmx"));
        assertEquals(RUNNING_JVM, selected().path);
    }

    @Test
    public void optimizedTakesBestJREAndMemory() throws Exception {
        open();
        click("b_optimized");
        JavaInfo best = Collections.max(entries(), new JVMComparator());
        assertTrue(best.is64bits());
        assertEquals(best, selected());
        assertEquals((int) (MEMORY * 0.6), spinner("s_xmx"));
    }

    @Test
    public void okStoresShownValuesAndCloses() throws Exception {
        open();
        click("proxy_manual");
        ((JTextField) widget("proxy_address")).setText("proxy.test");
        ((JSpinner) widget("proxy_port")).setValue(3128);
        click("jcb_stereo");
        ((JComboBox) widget("cb_jre")).setSelectedIndex(1);
        ((JSpinner) widget("s_xmx")).setValue(1500);
        // The spinners can still be read afterwards, because disposing the frame does not clear
        // the widgets' values.
        click("b_ok");

        assertFalse(_frame.isDisplayable());
        JAXBJVMProcess stored = JAXB.unmarshal(CONF, JAXBJVMProcess.class);
        assertEquals(spinner("s_xms"), stored.getXms());
        assertEquals(1500, stored.getXmx());
        assertEquals(entries().get(1).path, stored.getJavaHome().getAbsolutePath());
        assertEquals("true", stored.getProperties().get("j3d.forceStereo"));
        assertEquals("false", stored.getProperties().get("java.net.useSystemProxies"));
        assertEquals("proxy.test", stored.getProperties().get("https.proxyHost"));
        assertEquals("3128", stored.getProperties().get("https.proxyPort"));

        // with system proxies, the manual proxy is not stored
        open();
        click("proxy_system");
        click("b_ok");
        stored = JAXB.unmarshal(CONF, JAXBJVMProcess.class);
        assertEquals("true", stored.getProperties().get("java.net.useSystemProxies"));
        assertNull(stored.getProperties().get("https.proxyHost"));
        assertNull(stored.getProperties().get("https.proxyPort"));
        assertEquals(entries().get(1).path, stored.getJavaHome().getAbsolutePath());
    }

    @Test
    public void cancelClosesWithoutStoring() throws Exception {
        // jcb_stereo is changed so that a stored file would differ from the defaults.
        open();
        click("jcb_stereo");
        click("b_cancel");
        assertFalse(_frame.isDisplayable());
        assertFalse(CONF.exists());
    }

    @Test
    public void unknownJREKeepsSelection() throws Exception {
        // Index 1 is selected first so the check can tell a kept selection from a reset to the
        // running JVM.
        open();
        ((JComboBox) widget("cb_jre")).setSelectedIndex(1);
        JAXBJVMProcess jvm = new JAXBJVMProcess(new ALRIDORProcess());
        jvm.setJavaHome(new File("/no/such/jre/bin/java"));
        _view.setJVMProcess(jvm);
        // A stored path that matches no listed JRE leaves the current selection unchanged.
        assertEquals(entries().get(1), selected());
    }
}
