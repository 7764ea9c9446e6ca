// Stand-in for the host platform's implementation of the legacy access policy operations (Thor.API.Operations.tcAccessPolicyOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.vo.AccessPolicyResourceData;
import com.thortech.xl.vo.PolicyChildTableRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.result;
import static Thor.API.Operations.LegacyStore.update;
import static Thor.API.Operations.LegacyStore.value;

/**
 * The legacy access policy operations on the policies' tables: policies (POL) are found by key
 * (one or a collection) or name, and the data a policy sets for a resource object is its default
 * form values (POF) and child form records (POC, by record number, of the policy's object POP); its
 * objects are those of POP.
 * A policy's name, priority, owner and owner type are changed.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class tcAccessPolicyOperationsImpl implements tcAccessPolicyOperationsIntf {

    /** The columns of the attributes that a policy's update sets. */
    private static final Map<Object, String> COLUMNS = new HashMap<Object, String>();

    static {
        COLUMNS.put("Access Policies.Name", "POL_NAME");
        COLUMNS.put("Access Policies.Priority", "POL_PRIORITY");
        COLUMNS.put("Access Policies.Owner", "POL_OWNER");
        COLUMNS.put("Access Policies.Owner Type", "POL_OWNER_TYPE");
    }

    public tcResultSet findAccessPolicies(Map attributes) throws tcAPIException {
        StringBuilder sql = new StringBuilder("SELECT POL_KEY AS \"Access Policies.Key\", POL_NAME AS \"Access Policies.Name\", "
                + "POL_PRIORITY AS \"Access Policies.Priority\" FROM POL WHERE 1 = 1");
        List<Object> values = new ArrayList<Object>();
        for (Object attribute : attributes.keySet()) {
            String column = "Access Policies.Key".equals(attribute) ? "POL_KEY" : "Access Policies.Name".equals(attribute)
                    ? "POL_NAME" : null;
            if (column == null) {
                throw new tcAPIException("Access policies are not searched by " + attribute);
            }
            Object value = attributes.get(attribute);
            Collection<?> any = value instanceof Collection ? (Collection<?>) value : Collections.singleton(value);
            StringBuilder marks = new StringBuilder();
            for (Object one : any) {
                marks.append(marks.length() == 0 ? "?" : ", ?");
                values.add(one);
            }
            sql.append(" AND ").append(column).append(" IN (").append(marks.length() == 0 ? "NULL" : marks).append(')');
        }
        return result(query(sql.append(" ORDER BY POL_KEY").toString(), values.toArray()));
    }

    public AccessPolicyResourceData getDataSpecifiedForObject(long policyKey, long objectKey, long formKey)
            throws tcAPIException {
        HashMap<String, String> formData = new HashMap<String, String>();
        tcDataSet fields = query("SELECT POF_FIELD_NAME, POF_FIELD_VALUE FROM POF WHERE POL_KEY = ? AND OBJ_KEY = ? AND SDK_KEY = ?",
                policyKey, objectKey, formKey);
        for (int i = 0; i < fields.getRowCount(); i++) {
            fields.goToRow(i);
            formData.put((String) value(fields, "POF_FIELD_NAME"), (String) value(fields, "POF_FIELD_VALUE"));
        }
        Map<String, String> childTables = new LinkedHashMap<String, String>();
        Map<String, Map<Object, Map<String, String>>> records = new HashMap<String, Map<Object, Map<String, String>>>();
        tcDataSet children = query("SELECT POC.SDK_KEY, SDK.SDK_NAME, POC.POC_RECORD_NUMBER, POC.POC_FIELD_NAME, POC.POC_FIELD_VALUE "
                + "FROM POP JOIN POC ON POC.POP_KEY = POP.POP_KEY JOIN SDK ON SDK.SDK_KEY = POC.SDK_KEY WHERE POP.POL_KEY = ? "
                + "AND POP.OBJ_KEY = ? ORDER BY POC.SDK_KEY, POC.POC_RECORD_NUMBER", policyKey, objectKey);
        for (int i = 0; i < children.getRowCount(); i++) {
            children.goToRow(i);
            String childKey = String.valueOf(value(children, "SDK_KEY"));
            childTables.put(childKey, (String) value(children, "SDK_NAME"));
            if (!records.containsKey(childKey)) {
                records.put(childKey, new LinkedHashMap<Object, Map<String, String>>());
            }
            Object number = value(children, "POC_RECORD_NUMBER");
            if (!records.get(childKey).containsKey(number)) {
                records.get(childKey).put(number, new HashMap<String, String>());
            }
            records.get(childKey).get(number).put((String) value(children, "POC_FIELD_NAME"),
                    (String) value(children, "POC_FIELD_VALUE"));
        }
        Map<String, PolicyChildTableRecord[]> childRecords = new HashMap<String, PolicyChildTableRecord[]>();
        for (Map.Entry<String, Map<Object, Map<String, String>>> child : records.entrySet()) {
            List<PolicyChildTableRecord> rows = new ArrayList<PolicyChildTableRecord>();
            for (Map<String, String> row : child.getValue().values()) {
                rows.add(new PolicyChildTableRecord(row));
            }
            childRecords.put(child.getKey(), rows.toArray(new PolicyChildTableRecord[rows.size()]));
        }
        return new AccessPolicyResourceData(objectKey, formData, childTables, childRecords);
    }

    /** The resource objects the policy gives (POP). */
    public tcResultSet getAssignedObjects(long policyKey) throws tcAPIException {
        return result(query("SELECT OBJ.OBJ_KEY AS \"Objects.Key\", OBJ.OBJ_NAME AS \"Objects.Name\" FROM POP JOIN OBJ "
                + "ON POP.OBJ_KEY = OBJ.OBJ_KEY WHERE POP.POL_KEY = ? ORDER BY OBJ.OBJ_KEY", policyKey));
    }

    public tcResultSet getDataSpecifiedFor(long policyKey) throws tcAPIException {
        // This stub always throws, whatever the policy key. The public operation instead returns,
        // as a result set, the data the policy specifies for its resource objects.
        throw new tcAPIException("The data of policies are read by object here");
    }

    public AccessPolicyResourceData[] getDataSpecifiedForObjects(long policyKey) throws tcAPIException {
        // This stub always throws. The public operation instead returns one
        // AccessPolicyResourceData for each resource object of the policy.
        throw new tcAPIException("The data of policies are read by object here");
    }

    /** Sets the policies' name, priority, owner and owner type that the attributes give. */
    public void updateAccessPolicy(tcResultSet policy, Map attributes) throws tcAPIException {
        for (int i = 0; i < policy.getRowCount(); i++) {
            policy.goToRow(i);
            long key;
            try {
                key = policy.getLongValue("Access Policies.Key");
            } catch (tcColumnNotFoundException e) {
                throw new tcAPIException(e.getMessage());
            }
            for (Object attribute : attributes.keySet()) {
                String column = COLUMNS.get(attribute);
                if (column == null) {
                    throw new tcAPIException("Access policies are not changed in " + attribute);
                }
                update("UPDATE POL SET " + column + " = ? WHERE POL_KEY = ?", String.valueOf(attributes.get(attribute)), key);
            }
        }
    }

    public void removeEntitlementFromPolicy(long policyKey, long objectKey, String formFieldName, String formFieldValue)
            throws tcAPIException {
        // This stub always throws and ignores its arguments. The public operation instead removes
        // the given entitlement from the policy.
        throw new tcAPIException("Access policies are not changed through the legacy operations here");
    }
}
