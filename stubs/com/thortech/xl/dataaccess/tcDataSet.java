// Stand-in for com.thortech.xl.dataaccess.tcDataSet, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataaccess;

import com.thortech.xl.orb.dataaccess.tcDataSetData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows with named columns and a current row. Columns are found by name, case aside, or by
 * their position from 0; callers fill and read the rows.
 */
public class tcDataSet {

    protected tcDataSetData data = new tcDataSetData();

    protected int row;

    public boolean isEmpty() {
        return data.rows.isEmpty();
    }

    public int getRowCount() {
        return data.rows.size();
    }

    public void goToRow(int index) {
        row = index;
    }

    public void next() {
        row++;
    }

    public int getColumnCount() {
        return data.columns.size();
    }

    public String getColumnName(int index) {
        return data.columns.get(index);
    }

    public boolean hasColumn(String name) throws tcDataSetException {
        return indexOf(name) >= 0;
    }

    protected int indexOf(String name) {
        for (int i = 0; i < data.columns.size(); i++) {
            if (data.columns.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    protected int column(String name) throws tcDataSetException {
        int index = indexOf(name);
        if (index < 0) {
            throw new tcDataSetException("Column not found: " + name);
        }
        return index;
    }

    protected Object value(int index) {
        return data.rows.get(row).get(index);
    }

    public Object getObject(String name) throws tcDataSetException {
        return value(column(name));
    }

    public boolean isNull(String name) throws tcDataSetException {
        return getObject(name) == null;
    }

    public String getString(String name) throws tcDataSetException {
        return getString(column(name));
    }

    public String getString(int index) {
        Object value = value(index);
        return value == null ? "" : value.toString();
    }

    public long getLong(String name) throws tcDataSetException {
        return getLong(column(name));
    }

    public long getLong(int index) {
        Object value = value(index);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().length() == 0 ? 0 : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) throws tcDataSetException {
        return (int) getLong(column(name));
    }

    public byte[] getByteArray(String name) throws tcDataSetException {
        Object value = getObject(name);
        return value == null || value instanceof byte[] ? (byte[]) value : value.toString().getBytes();
    }

    public void setString(String name, String value) throws tcDataSetException {
        set(name, value);
    }

    public void setLong(String name, Long value) throws tcDataSetException {
        set(name, value);
    }

    /** Sets a value in the current row (the first, added, when there is none); a new name adds the column. */
    protected void set(String name, Object value) {
        if (data.rows.isEmpty()) {
            insertRow();
        }
        int index = indexOf(name);
        if (index < 0) {
            data.columns.add(name);
            for (List<Object> r : data.rows) {
                r.add(null);
            }
            index = data.columns.size() - 1;
        }
        data.rows.get(row).set(index, value);
    }

    /** Adds an empty row at the end and makes it the current one. */
    public void insertRow() {
        List<Object> r = new ArrayList<Object>();
        for (int i = 0; i < data.columns.size(); i++) {
            r.add(null);
        }
        data.rows.add(r);
        row = data.rows.size() - 1;
    }

    /** Removes the current row. */
    public void deleteRow() {
        data.rows.remove(row);
        if (row > 0 && row >= data.rows.size()) {
            row--;
        }
    }
}
