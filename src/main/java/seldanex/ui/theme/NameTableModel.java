/*
 * Backs a one-column, read-only table with a list of names where row numbers are list indexes, and
 * findRow searches that same list.
 */
package seldanex.ui.theme;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class NameTableModel
        extends AbstractTableModel {
    private static final long serialVersionUID = 2267856423317178816L;
    private ArrayList<String> names = new ArrayList<>();

    String[] columnNames;      // column names
    Class<?>[] columnClasses = new Class<?>[] {
            Object.class
    };

    public NameTableModel() {
        columnNames = new String[] {
                ""
        };
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        String node = null;
        // Indexes past the end yield null instead of throwing.
        if (rowIndex < names.size()) {
            node = names.get(rowIndex);
        }
        return node;
    }

    /**
     * 查询指定主题的索引（未找到时返回列表长度）
     */
    public int findRow(String name) {
        // Linear scan: for names a, b, c, "b" gives 1 and "x" gives 3, the list size; a null name
        // throws NullPointerException.
        int row = 0;
        for (String str : names) {
            if (name.equals(str)) {
                break;
            }
            row++;
        }
        return row;
    }


    @Override
    public void setValueAt(Object value, int row, int col) {
        // Stores nothing; only tells listeners that the cell changed.
        fireTableCellUpdated(row, col);
    }

    /**
     * 获取列表的长度
     */
    @Override
    public synchronized int getRowCount() {
        return names.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int c) {
        return columnNames[c];
    }

    @Override
    public Class<?> getColumnClass(int c) {
        return columnClasses[c];
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public ArrayList<String> getNames() {
        // Returns the live list, so changes made through it alter the rows without firing any
        // event.
        return names;
    }

    public void setNames(ArrayList<String> themeList) {
        // Swaps the list without firing a table event.
        this.names = themeList;
    }
}
