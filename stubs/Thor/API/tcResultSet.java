// Stand-in for Thor.API.tcResultSet, from the legacy operations API (no registry serves it).
package Thor.API;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;

import java.sql.Timestamp;
import java.util.Date;

/** The rows that a legacy operation gives back, read one current row at a time. */
public interface tcResultSet {

    int getRowCount() throws tcAPIException;

    int getTotalRowCount() throws tcAPIException, tcColumnNotFoundException;

    boolean isEmpty() throws tcAPIException;

    void goToRow(int row) throws tcAPIException;

    String[] getColumnNames() throws tcAPIException, tcColumnNotFoundException;

    int getColumnType(String column) throws tcAPIException, tcColumnNotFoundException;

    String getStringValue(String column) throws tcAPIException, tcColumnNotFoundException;

    String getStringValueFromColumn(int column) throws tcAPIException, tcColumnNotFoundException;

    long getLongValue(String column) throws tcAPIException, tcColumnNotFoundException;

    int getIntValue(String column) throws tcAPIException, tcColumnNotFoundException;

    boolean getBooleanValue(String column) throws tcAPIException, tcColumnNotFoundException;

    Date getDate(String column) throws tcAPIException, tcColumnNotFoundException;

    Timestamp getTimestamp(String column) throws tcAPIException, tcColumnNotFoundException;
}
