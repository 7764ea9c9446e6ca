// Stand-in for the host platform's implementation of the legacy connector installation operations (Thor.API.Operations.ConnectorInstallationOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static Thor.API.Operations.LegacyStore.insert;
import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.result;

/**
 * The legacy connector installation operations on the operational database: each installation of
 * a connector package is a row of its history (CIH), with the connector's name and version, the
 * installation's status, its deployment XML, whether it is inactive and when it ran; the history is
 * found by the values of its attributes.
 */
@SuppressWarnings("rawtypes")
public class ConnectorInstallationOperationsImpl implements ConnectorInstallationOperationsIntf {

    /** The attributes of the history, each with its column. */
    private static final Map<String, String> COLUMNS = new LinkedHashMap<String, String>();

    static {
        COLUMNS.put("Connector History.Key", "CIH_KEY");
        COLUMNS.put("Connector History.Connector Name", "CIH_NAME");
        COLUMNS.put("Connector History.Connector Version", "CIH_VERSION");
        COLUMNS.put("Connector History.Connector Installation Status", "CIH_STATUS");
        COLUMNS.put("Connector History.Connector xml", "CIH_XML");
        COLUMNS.put("Connector History.Inactive", "CIH_INACTIVE");
        COLUMNS.put("Connector History.Connector Installation Start Date", "CIH_START_DATE");
        COLUMNS.put("Connector History.Connector Installation End Date", "CIH_END_DATE");
    }

    public tcResultSet getConnectorInstallationHistory(Map attributes) throws tcAPIException {
        StringBuilder sql = new StringBuilder("SELECT ");
        for (Map.Entry<String, String> column : COLUMNS.entrySet()) {
            sql.append(column.getValue()).append(" AS \"").append(column.getKey()).append("\", ");
        }
        sql.setLength(sql.length() - 2);
        sql.append(" FROM CIH WHERE 1 = 1");
        List<Object> values = new ArrayList<Object>();
        for (Object attribute : attributes.keySet()) {
            sql.append(" AND ").append(column(attribute)).append(" = ?");
            values.add(attributes.get(attribute));
        }
        return result(query(sql.append(" ORDER BY CIH_KEY").toString(), values.toArray()));
    }

    public void createConnectorInstallationHistory(Map attributes) throws tcAPIException {
        StringBuilder columns = new StringBuilder("CIH_KEY");
        StringBuilder marks = new StringBuilder("?");
        List<Object> values = new ArrayList<Object>();
        for (Object attribute : attributes.keySet()) {
            columns.append(", ").append(column(attribute));
            marks.append(", ?");
            values.add(attributes.get(attribute));
        }
        insert("INSERT INTO CIH (" + columns + ") VALUES (" + marks + ")", "cih_key", values.toArray());
    }

    private static String column(Object attribute) throws tcAPIException {
        String column = COLUMNS.get(attribute);
        if (column == null || "CIH_KEY".equals(column)) {
            throw new tcAPIException("The connector installation history has no attribute " + attribute);
        }
        return column;
    }
}
