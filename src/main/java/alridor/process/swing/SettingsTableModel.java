/*
 * Read-only table model that copies a JAXBJVMProcess's properties into name and value rows. The
 * rows are a snapshot, so later changes to the process show only after setJVMProcess is called
 * again. Row order follows the map's iteration order, which is sorted by key for a TreeMap.
 */
package alridor.process.swing;

import alridor.process.jaxb.JAXBJVMProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Shows the system properties of a JVM process, one row each, name and value.
 */
public class SettingsTableModel extends AbstractTableModel {

    private static final String[] COLUMNS = {"Name", "Value"};
    private final List<String[]> _rows = new ArrayList<String[]>();

    public void setJVMProcess(JAXBJVMProcess jvm) {
        _rows.clear();
        for (Map.Entry<String, String> e : jvm.getProperties().entrySet()) {
            _rows.add(new String[]{e.getKey(), e.getValue()});
        }
        // Tells every attached JTable to reread all rows and cells.
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return _rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        // An index out of range throws. The inherited isCellEditable returns false, so the cells
        // can't be edited.
        return _rows.get(row)[column];
    }
}
