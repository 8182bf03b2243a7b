/*
 * Lets the user choose which Java runtime the application runs on, along with its heap sizes,
 * HTTPS proxy and stereo rendering flag, and writes the choice to a JAXB settings file. The
 * constructor first builds the widgets and then wires in the found runtimes, listeners and
 * actions. setJVMProcess copies a JAXBJVMProcess into the widgets. Each runtime selection calls
 * newSelection, which reads physical memory through readSystemInfo and clamps both heap spinners
 * to limits derived from it. The Ok action builds a fresh JAXBJVMProcess from the widgets, stores
 * it under the user's home and closes the enclosing window.
 */
package alridor.process.swing;

import com.sun.management.UnixOperatingSystemMXBean;

import alridor.process.ALRIDORProcess;
import alridor.process.jaxb.JAXBJVMProcess;
import alridor.process.util.Util;
import alridor.process.util.jvm.JavaFinder;
import alridor.process.util.jvm.JavaInfo;
import alridor.process.util.jvm.RuntimeStreamer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBException;

/**
 * Swing panel holding the settings form; it must be placed inside a Window, because Ok and Cancel
 * close that window.
 */
public class JVMSettingsView extends JPanel {

    // directory in the user's home where the JVM settings file is stored
    public static final String ALRIDOR_HOME = System.getProperty("user.home")+"/.ALRIDOR+";
    /**
     * This is the settings file name inside ALRIDOR_HOME.
     */
    public static final String JVM_CONF = "jvm.conf";
    /**
     * Divisor that turns byte counts into megabytes: 1024 * 1024 = 1048576.
     */
    private static final long BYTES_TO_MB = 1024 * 1024;
    /**
     * Heap ceiling in MB used for 32-bit runtimes, and for 64-bit ones when physical memory is
     * unknown; it gives an initial-heap cap of 920 MB.
     */
    private static final int MAX_32 = 1150;
    
    
    /**
     * Physical memory in MB as read by the last readSystemInfo call; -1 means unknown, and every
     * check on it tests for > 0.
     */
    private long _systemMemory = -1;
    /**
     * Shared by table_expert and setJVMProcess, which loads the process into it.
     */
    private final SettingsTableModel _tableModel = new SettingsTableModel();
    /**
     * Runtimes offered in cb_jre after duplicates are removed; b_optimizedActionPerformed also
     * picks from this list.
     */
    private List<JavaInfo> _versions;

    /**
     * Creates new form JVMSettingsView
     */
    public JVMSettingsView() {
        // Order matters: initOwnComponents replaces the placeholder models and button texts that
        // initComponents sets up, so it must run second.
        initComponents();
        initOwnComponents();
    }

    private void initOwnComponents() {
        // Setting the action replaces the placeholder button text with the action's name ("Ok" /
        // "Cancel").
        b_ok.setAction(new SaveJVMAction());
        b_cancel.setAction(new CancelAction());
        table_expert.setModel(_tableModel);
        cb_jre.addItemListener(new JVMItemListener());
        
        // Found runtimes are filtered through contains, so only the first of several installs with
        // the same build is kept, whatever its path.
        List<JavaInfo> versions = JavaFinder.findJavas();
        _versions = new ArrayList<JavaInfo>();
        for (JavaInfo info : versions) {
            if (!contains(_versions, info)) {
                _versions.add(info);
            }
        }
        
        // bundled JRE with ALRIDOR+
        File bundled = Util.findBundledJRE();
        // The bundled runtime is appended without the duplicate check, so it appears even when an
        // identical build was already found.
        if (bundled != null && bundled.exists()) {
            _versions.add(new JavaInfo(bundled.getAbsolutePath()));
        }
        
        // DefaultComboBoxModel selects the first element when the list is not empty; the heap
        // limits still follow whatever selection setJVMProcess makes later.
        cb_jre.setModel(new DefaultComboBoxModel(_versions.toArray()));
        
        // One listener serves both radio buttons, because they share proxyGroup and only the newly
        // selected one matters.
        ProxyHandle ph = new ProxyHandle();
        proxy_manual.addItemListener(ph);
        proxy_system.addItemListener(ph);
    }

    /**
     * Two runtimes count as equal when bitness, vendor, version and VM name all match; the path is
     * not compared.
     */
    private boolean contains(List<JavaInfo> list, JavaInfo info) {
        for (JavaInfo test : list) {
            if (test.is64bits() == info.is64bits()
                    && test.vendor.equals(info.vendor)
                    && test.version.equals(info.version)
                    && test.vmname.equals(info.vmname)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spinner values are set before the runtime lookup, because newSelection then clamps them to
     * the new runtime's range. SpinnerNumberModel does not reject out-of-range values on setValue,
     * so the clamp is what keeps them valid. If no listed runtime matches the path, no clamping
     * happens and the old limits stay.
     */
    public void setJVMProcess(JAXBJVMProcess jvm) {

        s_xms.setValue(jvm.getXms());
        s_xmx.setValue(jvm.getXmx());

        // The process is handed to the shared model shown in table_expert.
        _tableModel.setJVMProcess(jvm);

        ComboBoxModel model = cb_jre.getModel();
        String jre_path = jvm.getJavaHome().getAbsolutePath();
        for (int i = 0; i < model.getSize(); i++) {
            JavaInfo info = (JavaInfo) model.getElementAt(i);

            // Paths are compared without regard to case, so the same path with different letter
            // case still matches.
            if (info.path.equalsIgnoreCase(jre_path)) {
                cb_jre.setSelectedItem(info);
                // Called explicitly because the combo model fires no change when the matching item
                // is already selected, and the limits must still be refreshed.
                newSelection(info);
                break;
            }
        }

        
        // Defaults to system proxies, so a process without java.net.useSystemProxies ends up with
        // the system option selected.
        boolean useProxies = true;
        for (Map.Entry<String, String> e : jvm.getProperties().entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            
            if (key.equalsIgnoreCase("https.proxyHost")) {
                proxy_address.setText(value);
            } else if (key.equalsIgnoreCase("https.proxyPort")) {
                // A non-numeric port value throws NumberFormatException out of this method, and
                // the later properties and the radio selection are then not applied.
                proxy_port.setValue(Integer.parseInt(value));
            } else if (key.equalsIgnoreCase("java.net.useSystemProxies")) {
                useProxies = Boolean.parseBoolean(value);
            } else if (key.equalsIgnoreCase("j3d.forcestereo")) {
                jcb_stereo.setSelected(Boolean.parseBoolean(value));
            }
        }

        // Selecting a radio button fires ProxyHandle, which enables or disables the manual proxy
        // panel to match.
        if (useProxies) { 
            proxy_system.setSelected(true);
        } else {
            proxy_manual.setSelected(true);
        }
    }

    /**
     * Fills _systemMemory for the given runtime and shows the value in the memory panel's title.
     */
    private void readSystemInfo(JavaInfo jvm) {
        OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
        // Reset first so a value from a previously selected runtime never outlives a failed read.
        _systemMemory = -1;
        if (bean instanceof UnixOperatingSystemMXBean) {
            UnixOperatingSystemMXBean unix = (UnixOperatingSystemMXBean) bean;
            // The Unix bean reports memory for the machine the settings UI itself runs on, in
            // bytes.
            _systemMemory = unix.getTotalPhysicalMemorySize() / BYTES_TO_MB;
        } else {
            try {
                // Otherwise the selected runtime is launched with a classpath jar resolved against
                // the current working directory, and its output is expected to be a byte count.
                String[] cmd = new String[]{
                    jvm.path,
                    "-cp",
                    "./alridor-process-wrapper.jar",
                    "alridor.process.util.jvm.MemoryBean"
                };
                String mem = RuntimeStreamer.execute(cmd);
                // For example an output of "8589934592" gives 8192 MB; any failure to run or to
                // parse leaves -1.
                _systemMemory = Long.parseLong(mem.trim()) / BYTES_TO_MB;
            } catch (Exception ex) {
                // system memory stays unknown
            }
        }

        // When memory is unknown the title is left unchanged, so it may still show the text from
        // an earlier read.
        if (_systemMemory > 0) {
            p_memory.setBorder(BorderFactory.createTitledBorder(String.format("Memory [sys: %sMB]", _systemMemory)));
        }
    }

    /**
     * Recomputes the allowed heap ranges for the selected runtime and pulls the current spinner
     * values inside them.
     */
    private void newSelection(JavaInfo info) {
        readSystemInfo(info);

        // Lower bound for the initial heap; the maximum heap lower bound is derived from it below.
        int min_xms = 32; // megabytes
        int max_xmx = MAX_32; // megabytes
        if (info.is64bits() && _systemMemory > 0) {
            // 64-bit JVMs get a heap ceiling of 80% of physical memory, e.g. 16384 MB gives 13107
            // MB. 32-bit JVMs, and 64-bit ones when memory is unknown, keep the fixed MAX_32
            // ceiling.
            max_xmx = (int) (0.8 * _systemMemory);
        }

        // set min,max values for xms
        SpinnerNumberModel sn = (SpinnerNumberModel) s_xms.getModel();
        sn.setMinimum(min_xms);
        // The initial heap may take at most 80% of the maximum heap: 32-bit gives (int)(1150 *
        // 0.8) = 920 MB, and 16384 MB of memory gives (int)(13107 * 0.8) = 10485 MB.
        int max_xms = (int) (max_xmx * 0.8);
        sn.setMaximum(max_xms);

        // Values outside the new range are pulled to the nearest bound; a value already inside is
        // kept.
        int val = sn.getNumber().intValue();
        if (val > max_xms) {
            sn.setValue(max_xms);
        } else if (val < min_xms) {
            sn.setValue(min_xms);
        }

        l_maxs.setText(String.format("MB [max: %s]", max_xms));
        //-----------------------------------------------
        // now set min,max for xmx
        sn = (SpinnerNumberModel) s_xmx.getModel();
        // Twice the initial minimum, so the maximum heap is never allowed below 64 MB.
        int min_xmx = min_xms * 2; // megabytes
        sn.setMinimum(min_xmx);
        sn.setMaximum(max_xmx);
        l_maxx.setText(String.format("MB [max: %s]", max_xmx));

        val = sn.getNumber().intValue();
        if (val > max_xmx) {
            sn.setValue(max_xmx);
        } else if (val < min_xmx) {
            sn.setValue(min_xmx);
        }

        // The panel title shows the path of the selected runtime.
        p_jvm.setBorder(BorderFactory.createTitledBorder(String.format("JVM [%s]", info.path)));
    }

    /**
     * By default this method is auto generated. If you want to make changes by
     * your self, first remove the auto generate comment, to prevent
     * overwriting.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the fixed widget tree: a header with logo and notice, a footer with the four
        // buttons, and a scrollable center holding the memory and JVM panels.
        jScrollPane2 = new JScrollPane();
        table_expert = new JTable();
        proxyGroup = new ButtonGroup();
        p_header = new JPanel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jSeparator2 = new JSeparator();
        p_footer = new JPanel();
        jSeparator1 = new JSeparator();
        b_ok = new JButton();
        b_cancel = new JButton();
        b_default = new JButton();
        b_optimized = new JButton();
        jSeparator3 = new JSeparator();
        jScrollPane1 = new JScrollPane();
        p_content = new JPanel();
        p_memory = new JPanel();
        l_xms = new JLabel();
        s_xms = new JSpinner();
        s_xmx = new JSpinner();
        l_xmx = new JLabel();
        l_maxs = new JLabel();
        l_maxx = new JLabel();
        p_jvm = new JPanel();
        l_jvm = new JLabel();
        cb_jre = new JComboBox<JavaInfo>();
        l_jvm1 = new JLabel();
        proxy_system = new JRadioButton();
        proxy_manual = new JRadioButton();
        jp_proxy = new JPanel();
        jLabel3 = new JLabel();
        proxy_address = new JTextField();
        jLabel4 = new JLabel();
        proxy_port = new JSpinner();
        l_jvm2 = new JLabel();
        jcb_stereo = new JCheckBox();

        jScrollPane2.setViewportView(table_expert);

        setLayout(new BorderLayout());

        p_header.setLayout(new BorderLayout());

        jPanel2.setBackground(new Color(255, 255, 255));
        jPanel2.setLayout(new BorderLayout());

        jLabel1.setIcon(new ImageIcon(getClass().getResource("/resource/alridor_crop.png"))); // NOI18N
        jLabel1.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 3));
        jLabel1.setOpaque(true);
        jPanel2.add(jLabel1, BorderLayout.CENTER);

        // HTML label text renders a right-aligned heading above a red restart notice.
        jLabel2.setText("<html><h3 align=\"right\">Settings</h3><p><font color=\"red\">*please restart ALRIDOR+ for changes to take effect</font></p></html>");
        jLabel2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 5));
        jLabel2.setOpaque(true);
        jPanel2.add(jLabel2, BorderLayout.EAST);

        p_header.add(jPanel2, BorderLayout.CENTER);
        p_header.add(jSeparator2, BorderLayout.SOUTH);

        add(p_header, BorderLayout.NORTH);

        // Placeholder text; initOwnComponents replaces it through the button actions.
        b_ok.setText("jButton1");

        b_cancel.setText("jButton1");

        b_default.setText("Default");
        // Default and Optimized use plain listeners, while Ok and Cancel get Action objects later.
        b_default.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                b_defaultActionPerformed(evt);
            }
        });

        b_optimized.setText("Optimized");
        b_optimized.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                b_optimizedActionPerformed(evt);
            }
        });

        jSeparator3.setOrientation(SwingConstants.VERTICAL);

        // The stretchable 498-pixel gap pushes Ok and Cancel to the right edge, while Default and
        // Optimized stay on the left, split by a vertical separator.
        GroupLayout p_footerLayout = new GroupLayout(p_footer);
        p_footer.setLayout(p_footerLayout);
        p_footerLayout.setHorizontalGroup(p_footerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSeparator1)
            .addGroup(GroupLayout.Alignment.TRAILING, p_footerLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(b_default)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(b_optimized)
                .addPreferredGap(ComponentPlacement.RELATED, 498, Short.MAX_VALUE)
                .addComponent(b_ok)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(b_cancel)
                .addContainerGap())
        );
        p_footerLayout.setVerticalGroup(p_footerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(p_footerLayout.createSequentialGroup()
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(p_footerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(p_footerLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addGroup(p_footerLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(b_cancel)
                            .addComponent(b_ok)
                            .addComponent(b_default)
                            .addComponent(b_optimized)))
                    .addComponent(jSeparator3))
                .addContainerGap())
        );

        add(p_footer, BorderLayout.SOUTH);

        p_content.setLayout(new BorderLayout());

        p_memory.setBorder(BorderFactory.createTitledBorder("Memory"));

        l_xms.setText("Initial heap size:");

        // The initial heap spinner is disabled, so its value changes only through setJVMProcess
        // and the clamping in newSelection.
        s_xms.setEnabled(false);
        s_xms.setPreferredSize(new Dimension(70, 20));

        s_xmx.setPreferredSize(new Dimension(70, 20));

        l_xmx.setText("Maximum heap size:");

        l_maxs.setHorizontalAlignment(SwingConstants.LEFT);
        l_maxs.setText("MB [max:]");

        l_maxx.setHorizontalAlignment(SwingConstants.LEFT);
        l_maxx.setText("MB [max:]");

        GroupLayout p_memoryLayout = new GroupLayout(p_memory);
        p_memory.setLayout(p_memoryLayout);
        p_memoryLayout.setHorizontalGroup(p_memoryLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(p_memoryLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(p_memoryLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(l_xmx)
                    .addComponent(l_xms))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(p_memoryLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(s_xmx, GroupLayout.DEFAULT_SIZE, 625, Short.MAX_VALUE)
                    .addComponent(s_xms, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(p_memoryLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(l_maxs, GroupLayout.Alignment.TRAILING)
                    .addComponent(l_maxx, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        p_memoryLayout.setVerticalGroup(p_memoryLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(p_memoryLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(p_memoryLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(l_xms)
                    .addComponent(s_xms, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(l_maxs))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(p_memoryLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(l_xmx)
                    .addComponent(s_xmx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(l_maxx))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        p_content.add(p_memory, BorderLayout.NORTH);

        p_jvm.setBorder(BorderFactory.createTitledBorder("JVM"));

        l_jvm.setText("JRE\ufffd for IGMAS+:");

        // Placeholder entries, replaced by the list of found runtimes in initOwnComponents.
        cb_jre.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        l_jvm1.setText("Proxy Settings:");

        // Grouping makes the two proxy options mutually exclusive.
        proxyGroup.add(proxy_system);
        proxy_system.setText("use system proxy settings");

        proxyGroup.add(proxy_manual);
        proxy_manual.setText("manual proxy settings");

        jp_proxy.setBorder(BorderFactory.createTitledBorder(""));

        jLabel3.setText("SSL - Proxy:");

        jLabel4.setText("Port:");

        // Port starts at 443 and is limited to 1 through 65535 in steps of 1.
        proxy_port.setModel(new SpinnerNumberModel(443, 1, 65535, 1));
        proxy_port.setPreferredSize(new Dimension(70, 20));

        GroupLayout jp_proxyLayout = new GroupLayout(jp_proxy);
        jp_proxy.setLayout(jp_proxyLayout);
        jp_proxyLayout.setHorizontalGroup(jp_proxyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jp_proxyLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(proxy_address, GroupLayout.PREFERRED_SIZE, 543, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel4)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(proxy_port, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jp_proxyLayout.setVerticalGroup(jp_proxyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jp_proxyLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jp_proxyLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(proxy_address, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4)
                    .addComponent(proxy_port, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        l_jvm2.setText("Stereo Settings:");

        jcb_stereo.setText("force stereo rendering");

        GroupLayout p_jvmLayout = new GroupLayout(p_jvm);
        p_jvm.setLayout(p_jvmLayout);
        // The labels sit flush left, the proxy radios and proxy panel are indented by 10 pixels,
        // the stereo checkbox by 6, and the runtime combo stretches the full width.
        p_jvmLayout.setHorizontalGroup(p_jvmLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(p_jvmLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(p_jvmLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(p_jvmLayout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(jcb_stereo)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(p_jvmLayout.createSequentialGroup()
                        .addGroup(p_jvmLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(p_jvmLayout.createSequentialGroup()
                                .addGroup(p_jvmLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(l_jvm)
                                    .addComponent(l_jvm1)
                                    .addComponent(l_jvm2))
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(p_jvmLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(p_jvmLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(proxy_manual, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(proxy_system, GroupLayout.DEFAULT_SIZE, 806, Short.MAX_VALUE)
                                    .addComponent(jp_proxy, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .addComponent(cb_jre, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())))
        );
        p_jvmLayout.setVerticalGroup(p_jvmLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(p_jvmLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(l_jvm)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(cb_jre, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(l_jvm1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(proxy_system, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(proxy_manual, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jp_proxy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(l_jvm2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jcb_stereo)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        p_content.add(p_jvm, BorderLayout.CENTER);

        jScrollPane1.setViewportView(p_content);

        // Only the content area scrolls; the header and footer stay fixed.
        add(jScrollPane1, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Defaults pass through setJVMProcess, so their heap values are clamped to the selected
     * runtime's range like any loaded settings.
     */
    private void b_defaultActionPerformed(ActionEvent evt) {//GEN-FIRST:event_b_defaultActionPerformed
        // This resets every widget to the defaults of a fresh ALRIDORProcess.
        setJVMProcess(new JAXBJVMProcess(new ALRIDORProcess()));
    }//GEN-LAST:event_b_defaultActionPerformed

    private void b_optimizedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_b_optimizedActionPerformed
        // Starts from the defaults and only overrides the runtime and maximum heap.
        JAXBJVMProcess jvm = new JAXBJVMProcess(new ALRIDORProcess());
        // A TreeSet drops entries that JVMComparator ranks as equal, and it orders the rest for
        // picking.
        TreeSet<JavaInfo> set = new TreeSet<JavaInfo>(new JVMComparator());
        set.addAll(_versions);
        if (!set.isEmpty()) {
            // The first element of the descending view is the greatest runtime according to
            // JVMComparator.
            JavaInfo info = set.descendingSet().first();
            jvm.setJavaHome(new File(info.path));
            // Uses the memory value from the last readSystemInfo call, which was for the runtime
            // selected before this click. 64-bit gives 60% of it, e.g. 16384 MB gives 9830 MB;
            // otherwise MAX_32 is used.
            if (info.is64bits() && _systemMemory > 0) {
                jvm.setXmx((int) (_systemMemory * 0.6));
            } else {
                jvm.setXmx(MAX_32);
            }
        }
        // With no runtimes found, the plain defaults are applied unchanged.
        setJVMProcess(jvm);
    }//GEN-LAST:event_b_optimizedActionPerformed

    private void closeAncestor() {
        // Requires the panel to sit in a window; without one the ancestor is null and the next
        // line throws.
        Window win = SwingUtilities.getWindowAncestor(this);
        win.setVisible(false);
        win.dispose();
    }
    
    /**
     * Enables the manual proxy fields only while the manual option is selected.
     */
    class ProxyHandle implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Deselection events are ignored; each change also produces a SELECTED event for the
            // other button, and that event alone drives the state.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                if (e.getSource().equals(proxy_manual)) {
                    Util.enable(jp_proxy, true);
                } else {
                    Util.enable(jp_proxy, false);
                }
            }
        }
    }
    
    /**
     * Recomputes the heap limits whenever a runtime becomes selected in cb_jre.
     */
    class JVMItemListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Only SELECTED events matter; the DESELECTED event for the previous item is ignored.
            switch (e.getStateChange()) {
                case ItemEvent.SELECTED:
                    newSelection((JavaInfo) e.getItem());
                    break;
            }
        }
    }

    /**
     * Ok button action: collects every widget into a new JAXBJVMProcess, writes it to the settings
     * file and closes the window.
     */
    class SaveJVMAction extends AbstractAction {

        public SaveJVMAction() {
            super("Ok");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // Built from defaults, so any property not set below keeps its default value.
            JAXBJVMProcess jvm = new JAXBJVMProcess(new ALRIDORProcess());

            try {

                // Written under the key j3d.forceStereo; setJVMProcess reads it back because it
                // compares keys without regard to case.
                jvm.putProperty("j3d.forceStereo", Boolean.toString(jcb_stereo.isSelected()));
                
                // proxy settings
                if (proxy_manual.isSelected()) {
                    // Manual mode turns system proxies off and stores the host and port from the
                    // fields, even when the host is empty.
                    jvm.putProperty("java.net.useSystemProxies", "false");
                    jvm.putProperty("https.proxyHost", proxy_address.getText());
                    jvm.putProperty("https.proxyPort", proxy_port.getValue().toString());
                } else {
                    // In system mode any stored host and port are removed from the property map,
                    // which holds only while getProperties returns the live map.
                    jvm.putProperty("java.net.useSystemProxies", "true");
                    jvm.getProperties().remove("https.proxyHost");
                    jvm.getProperties().remove("https.proxyPort");
                }

                // memory settings
                jvm.setXms(Integer.parseInt(s_xms.getValue().toString()));
                // Spinner values are Numbers, so their string form parses back to int.
                jvm.setXmx(Integer.parseInt(s_xmx.getValue().toString()));

                // JRE path
                JavaInfo info = (JavaInfo) cb_jre.getSelectedItem();
                // The selected runtime's path becomes the Java home of the stored process.
                jvm.setJavaHome(new File(info.path));

                // The settings directory is created with mkdir, one level only, when it is
                // missing.
                File home = new File(ALRIDOR_HOME);
                if (!home.exists()) {
                    home.mkdir();
                }

                File store = new File(home, JVM_CONF);

                // The file is written through Util.store; a JAXBException from it is handled in
                // the catch below.
                Util.store(jvm, store);

            } catch (JAXBException ex) {
                // Only JAXB failures are caught; the user is told and the window stays open.
                Logger.getLogger(JVMSettingsView.class.getName()).log(Level.SEVERE, "Can not store JVM Settings!", ex);
                // The dialog is parented to this panel so it is centered over the settings window.
                JOptionPane.showMessageDialog(JVMSettingsView.this, "Can not store JVM Settings!", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The window closes once the settings are stored.
            closeAncestor();
        }
    }
    
    /**
     * Cancel button action: closes the window without saving anything.
     */
    class CancelAction extends AbstractAction {

        public CancelAction() {
            super("Cancel");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            closeAncestor();
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton b_cancel;
    private JButton b_default;
    private JButton b_ok;
    private JButton b_optimized;
    /**
     * Holds JavaInfo items after initOwnComponents; JVMItemListener and setJVMProcess cast its
     * items to JavaInfo.
     */
    private JComboBox cb_jre;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JCheckBox jcb_stereo;
    private JPanel jp_proxy;
    private JLabel l_jvm;
    private JLabel l_jvm1;
    private JLabel l_jvm2;
    private JLabel l_maxs;
    private JLabel l_maxx;
    private JLabel l_xms;
    private JLabel l_xmx;
    private JPanel p_content;
    private JPanel p_footer;
    private JPanel p_header;
    private JPanel p_jvm;
    private JPanel p_memory;
    private ButtonGroup proxyGroup;
    private JTextField proxy_address;
    private JRadioButton proxy_manual;
    private JSpinner proxy_port;
    private JRadioButton proxy_system;
    private JSpinner s_xms;
    private JSpinner s_xmx;
    /**
     * Shows _tableModel.
     */
    private JTable table_expert;
    // End of variables declaration//GEN-END:variables
}
