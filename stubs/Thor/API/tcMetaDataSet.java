// Stand-in for Thor.API.tcMetaDataSet, from the legacy operations API (no registry serves it).
package Thor.API;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.orb.dataaccess.tcDataSetData;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/** A result set over the rows of a legacy data set. */
public class tcMetaDataSet implements tcResultSet {

    private final tcDataSet dataSet;

    public tcMetaDataSet(tcDataSet dataSet, tcDataBase database) {
        this.dataSet = dataSet;
    }

    public tcDataSetData getDataSetData() {
        return dataSet.getDataSetData();
    }

    public int getRowCount() {
        return dataSet.getRowCount();
    }

    /**
     * Gives the same count as getRowCount in this stub, unlike the legacy API, where it counts all
     * the rows that a paged query matched and not only the page held.
     */
    public int getTotalRowCount() {
        return dataSet.getRowCount();
    }

    public boolean isEmpty() {
        return dataSet.isEmpty();
    }

    public void goToRow(int row) throws tcAPIException {
        if (row < 0 || row >= dataSet.getRowCount()) {
            throw new tcAPIException("Row " + row + " is out of range");
        }
        dataSet.goToRow(row);
    }

    public String[] getColumnNames() {
        String[] names = new String[dataSet.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = dataSet.getColumnName(i);
        }
        return names;
    }

    private Object value(String column) throws tcColumnNotFoundException {
        try {
            return dataSet.getObject(column);
        } catch (tcDataSetException e) {
            throw new tcColumnNotFoundException(e.getMessage());
        }
    }

    /** The java.sql.Types code of the column's value in the current row. */
    public int getColumnType(String column) throws tcColumnNotFoundException {
        Object value = value(column);
        if (value instanceof Number) {
            return Types.NUMERIC;
        }
        if (value instanceof Date) {
            return Types.TIMESTAMP;
        }
        return Types.VARCHAR;
    }

    public String getStringValue(String column) throws tcColumnNotFoundException {
        Object value = value(column);
        return value == null ? "" : value.toString();
    }

    public String getStringValueFromColumn(int column) {
        return dataSet.getString(column);
    }

    public long getLongValue(String column) throws tcColumnNotFoundException {
        Object value = value(column);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().length() == 0 ? 0 : Long.parseLong(value.toString().trim());
    }

    public int getIntValue(String column) throws tcColumnNotFoundException {
        return (int) getLongValue(column);
    }

    /** True for the values "1" and "true", case aside. */
    public boolean getBooleanValue(String column) throws tcColumnNotFoundException {
        Object value = value(column);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value == null ? "" : value.toString();
        return text.equals("1") || text.equalsIgnoreCase("true");
    }

    public Date getDate(String column) throws tcColumnNotFoundException {
        return getTimestamp(column);
    }

    public Timestamp getTimestamp(String column) throws tcColumnNotFoundException {
        Object value = value(column);
        if (value == null || value instanceof Timestamp) {
            return (Timestamp) value;
        }
        return new Timestamp(((Date) value).getTime());
    }
}
