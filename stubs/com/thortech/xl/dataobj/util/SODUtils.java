// Stand-in for com.thortech.xl.dataobj.util.SODUtils, from the legacy operations API (no registry serves it).
package com.thortech.xl.dataobj.util;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcITResourceNotFoundException;
import Thor.API.Exceptions.tcSODTopologyNotFoundException;
import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the legacy segregation-of-duties check on provisioning. Those that carry the legacy
 * engine's own rules (form field and user data for the check) belong to the host platform and
 * say so when called.
 */
public class SODUtils {

    /** The time given (milliseconds) in the pattern given, by default yyyy-MM-dd HH:mm:ss. */
    public static String getFormattedDate(String pattern, long timestamp) {
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern).format(new Date(timestamp));
    }

    /**
     * The SoD fields of a process form (named FORM_SODCHECK...) with the values given; a null
     * value leaves that field out.
     */
    public static Map<String, String> populateFormUpdateMap(String formName, String status, String trackingId,
                                                            String result, String violation, String timestamp) {
        Map<String, String> fields = new HashMap<String, String>();
        String[][] values = { { "STATUS", status }, { "TRACKINGID", trackingId }, { "RESULT", result },
                              { "VIOLATION", violation }, { "TIMESTAMP", timestamp } };
        for (String[] value : values) {
            if (value[1] != null) {
                fields.put(formName + "_SODCHECK" + value[0], value[1]);
            }
        }
        return fields;
    }

    /** The key of the pending ("P") task of the name given in a process, or 0 when there is none. */
    public static long findPendingTaskInstance(String taskKey, String taskName, long processKey) {
        PreparedStatementUtil statement = new PreparedStatementUtil();
        statement.setStatement(XLDatabase.getInstance(),
            "select sch.sch_key from sch sch, mil mil where sch.mil_key = mil.mil_key and sch.orc_key = ?"
                + " and mil.mil_name = ? and sch.sch_status = 'P'");
        statement.setLong(1, processKey);
        statement.setString(2, taskName);
        try {
            statement.execute();
            tcDataSet rows = statement.getDataSet();
            return rows.isEmpty() ? 0 : rows.getLong(0);
        } catch (tcDataAccessException | tcDataSetException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SoD topology named by the "TopologyName" parameter of the connector's IT resource. */
    public static String getTopologyNameFromConnectorITResource(tcITResourceInstanceOperationsIntf itResources,
                                                                long itResourceKey)
        throws tcAPIException, tcSODTopologyNotFoundException {
        try {
            tcResultSet parameters = itResources.getITResourceInstanceParameters(itResourceKey);
            for (int i = 0; i < parameters.getRowCount(); i++) {
                parameters.goToRow(i);
                if ("TopologyName".equals(parameters.getStringValue("IT Resources Type Parameter.Name"))) {
                    String topology = parameters.getStringValue("IT Resources Type Parameter Value.Value");
                    if (topology.length() > 0) {
                        return topology;
                    }
                }
            }
        } catch (tcColumnNotFoundException | tcITResourceNotFoundException e) {
            throw new tcAPIException(e.getMessage(), e);
        }
        throw new tcSODTopologyNotFoundException("No SoD topology for IT resource " + itResourceKey);
    }

    public static long getFinalRetryInterval(long retry) {
        throw new UnsupportedOperationException("the retry policy of the legacy engine");
    }

    /** The name of the form version's IT resource lookup field, or null when it has none. */
    public static String getITResFieldName(tcFormDefinitionOperationsIntf forms, long formKey, int version)
        throws tcAPIException, tcFormNotFoundException {
        try {
            tcResultSet fields = forms.getFormFields(formKey, version);
            for (int i = 0; i < fields.getRowCount(); i++) {
                fields.goToRow(i);
                if ("ITResourceLookupField".equals(fields.getStringValue("Structure Utility.Additional Columns.Field Type"))) {
                    return fields.getStringValue("Structure Utility.Additional Columns.Name");
                }
            }
            return null;
        } catch (tcColumnNotFoundException e) {
            throw new tcAPIException(e.getMessage(), e);
        }
    }

    public static String getEntitlementField(long formKey, int version) {
        throw new UnsupportedOperationException("the form rules of the legacy engine");
    }

    public static Map populateTransformLayerMap(String operation, String formKey, int version, String itResourceKey,
                                                String objectName, String entitlementColumn, String entitlementValue) {
        throw new UnsupportedOperationException("the SoD data of the legacy engine");
    }

    public static int checkIfChildFormsEmpty(String operation, long processKey, Map transformLayerMap) {
        throw new UnsupportedOperationException("the SoD data of the legacy engine");
    }

    public static Map populateUserDataMap(String userKey) throws tcAPIException, tcSODTopologyNotFoundException {
        throw new UnsupportedOperationException("the SoD data of the legacy engine");
    }
}
