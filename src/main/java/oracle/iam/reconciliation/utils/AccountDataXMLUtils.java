package oracle.iam.reconciliation.utils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.utils.SuperRuntimeException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the old state of an account that reconciliation keeps before changing it (column
 * RE_OLD_ACCOUNT_DATA of RECON_ACCOUNT_OLDSTATE): a root element holding one element per row,
 * named after its table (OIU, SCH, or UD for a row of the account's form or of a child form,
 * which names its table in UD_PARENT_TABLENAME or UD_CHILD_TABLENAME), whose child elements are
 * the row's columns with their values as text.
 */
public final class AccountDataXMLUtils {

    private AccountDataXMLUtils() {
    }

    /** The account rows (OIU) of the old state, by OIU_KEY. */
    public static Map<String, Map<String, String>> getOIUfromXML(String xml) {
        return getRows(xml, "OIU");
    }

    /** The task rows (SCH) of the old state, by SCH_KEY. */
    public static Map<String, Map<String, String>> getSCHfromXML(String xml) {
        return getRows(xml, "SCH");
    }

    /** The form rows (UD) of the old state, by their table's name and key (UD_X.UD_X_KEY value). */
    public static Map<String, Map<String, String>> getUDProcessDatafromXML(String xml) {
        return getRows(xml, "UD");
    }

    /** The value as an int; one out of the range of int is an error. */
    public static int safeLongToInt(long value) {
        // Example: 2147483648 is one above Integer.MAX_VALUE and is rejected rather than wrapped
        // to -2147483648.
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(value + " cannot be cast to int");
        }
        return (int) value;
    }

    private static Map<String, Map<String, String>> getRows(String xml, String table) {
        // LinkedHashMap keeps rows in document order; a later row with the same key replaces the
        // earlier value in its place.
        Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node row = children.item(i);
                // Only direct children of the root named exactly as the table are read; text nodes
                // and other tables' rows are skipped.
                if (row.getNodeType() != Node.ELEMENT_NODE || !table.equals(row.getNodeName())) {
                    continue;
                }
                Map<String, String> columns = new HashMap<String, String>();
                NodeList fields = row.getChildNodes();
                for (int j = 0; j < fields.getLength(); j++) {
                    // Only element children become columns; a repeated column name keeps its last
                    // value.
                    if (fields.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        columns.put(fields.item(j).getNodeName(), fields.item(j).getTextContent());
                    }
                }
                String key;
                if ("UD".equals(table)) {
                    // The parent name wins when both are present. Example: UD_CHILD_TABLENAME
                    // "UD_X" with UD_X_KEY "7" gives the key "UD_X.7".
                    String name = columns.get("UD_PARENT_TABLENAME") != null ? columns.get("UD_PARENT_TABLENAME")
                                                                            : columns.get("UD_CHILD_TABLENAME");
                    key = name + "." + columns.get(name + "_KEY");
                } else {
                    // A row without its key column is stored under null.
                    key = columns.get(table + "_KEY");
                }
                rows.put(key, columns);
            }
        } catch (Exception e) {
            // Any parse failure, a null string included, is rethrown unchecked.
            throw new SuperRuntimeException(e);
        }
        return rows;
    }
}
