// Stand-in for the host platform's implementation of the legacy IT resource instance operations (Thor.API.Operations.tcITResourceInstanceOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcITResourceNotFoundException;
import Thor.API.Exceptions.tcInvalidAttributeException;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.tcDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static Thor.API.Operations.LegacyStore.insert;
import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.result;
import static Thor.API.Operations.LegacyStore.update;
import static Thor.API.Operations.LegacyStore.value;

/**
 * The legacy IT resource instance operations on the operational database: an IT resource (SVR) is
 * of a type (SVD), whose parameters (SPD) each instance gives a value (SVP). Instances are found
 * by key, name and type ("*" matches any characters), made with their parameters and changed.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class tcITResourceInstanceOperationsImpl implements tcITResourceInstanceOperationsIntf {

    private static final String NAME = "IT Resources.Name";

    private static final String TYPE = "IT Resources Type Definition.Key";

    /** The search attributes, each with its column. */
    private static final Map<String, String> COLUMNS = new HashMap<String, String>();

    static {
        COLUMNS.put("IT Resources.Key", "SVR.SVR_KEY");
        COLUMNS.put(NAME, "SVR.SVR_NAME");
        COLUMNS.put(TYPE, "SVR.SVD_KEY");
        COLUMNS.put("IT Resources Type Definition.Server Type", "SVD.SVD_SVR_TYPE");
    }

    public tcResultSet findITResourceInstances(Map attributes) throws tcAPIException {
        StringBuilder sql = new StringBuilder("SELECT SVR.SVR_KEY AS \"IT Resources.Key\", SVR.SVR_NAME AS \"IT Resources.Name\", "
                + "SVR.SVD_KEY AS \"IT Resources Type Definition.Key\", SVD.SVD_SVR_TYPE AS \"IT Resources Type Definition.Server Type\" "
                + "FROM SVR LEFT JOIN SVD ON SVR.SVD_KEY = SVD.SVD_KEY WHERE 1 = 1");
        List<Object> values = new ArrayList<Object>();
        for (Object attribute : attributes.keySet()) {
            String column = COLUMNS.get(attribute);
            if (column == null) {
                throw new tcAPIException("IT resources are not searched by " + attribute);
            }
            String value = String.valueOf(attributes.get(attribute));
            sql.append(" AND ").append(column).append(value.contains("*") || value.contains("%") ? " LIKE ?" : " = ?");
            values.add(value.replace('*', '%'));
        }
        return result(query(sql.append(" ORDER BY SVR.SVR_KEY").toString(), values.toArray()));
    }

    /** The same search, made without a signed-in user. */
    public tcResultSet findITResourceInstancesAnonymous(Map attributes) throws tcAPIException {
        return findITResourceInstances(attributes);
    }

    /** The IT resources whose names match the criteria ("*" matches any characters), key to name. */
    public HashMap<String, String> getITResourceInstances(String searchCriteria) throws tcAPIException {
        tcDataSet rows = query("SELECT SVR_KEY, SVR_NAME FROM SVR WHERE SVR_NAME LIKE ? ORDER BY SVR_KEY",
                searchCriteria == null ? "%" : searchCriteria.replace('*', '%'));
        HashMap<String, String> instances = new HashMap<String, String>();
        for (int i = 0; i < rows.getRowCount(); i++) {
            rows.goToRow(i);
            instances.put(String.valueOf(value(rows, "SVR_KEY")), (String) value(rows, "SVR_NAME"));
        }
        return instances;
    }

    /** The parameters of the instance's type, each with the instance's value. */
    public tcResultSet getITResourceInstanceParameters(long instanceKey) throws tcAPIException, tcITResourceNotFoundException {
        instance(instanceKey);
        return result(query("SELECT SPD.SPD_KEY AS \"IT Resources Type Parameter.Key\", SPD.SPD_FIELD_NAME AS "
                + "\"IT Resources Type Parameter.Name\", SPD.SPD_FIELD_ENCRYPTED AS \"IT Resources Type Parameter.Encrypted\", "
                + "SVP.SVP_FIELD_VALUE AS \"IT Resources Type Parameter Value.Value\", SVP.SVP_FIELD_VALUE AS "
                + "\"IT Resource.Parameter.Value\" FROM SVR JOIN SPD ON SPD.SVD_KEY = SVR.SVD_KEY LEFT JOIN SVP ON "
                + "SVP.SPD_KEY = SPD.SPD_KEY AND SVP.SVR_KEY = SVR.SVR_KEY WHERE SVR.SVR_KEY = ? ORDER BY SPD.SPD_KEY", instanceKey));
    }

    /** Makes an IT resource of the name and type given; the other attributes are values of the type's parameters. */
    public long createITResourceInstance(Map attributes) throws tcAPIException {
        Object name = attributes.get(NAME);
        if (name == null || attributes.get(TYPE) == null) {
            throw new tcAPIException("An IT resource needs " + NAME + " and " + TYPE);
        }
        if (!query("SELECT SVR_KEY FROM SVR WHERE SVR_NAME = ?", name).isEmpty()) {
            throw new tcAPIException("IT resource " + name + " exists");
        }
        Map<Object, Object> parameters = new HashMap<Object, Object>(attributes);
        parameters.remove(NAME);
        long instanceKey = insert("INSERT INTO SVR (SVR_KEY, SVR_NAME, SVD_KEY) VALUES (?, ?, ?)", "svr_key", name,
                parameters.remove(TYPE));
        try {
            updateITResourceInstanceParameters(instanceKey, parameters);
        } catch (tcITResourceNotFoundException | tcInvalidAttributeException e) {
            throw new tcAPIException(e.getMessage(), e);
        }
        return instanceKey;
    }

    public void updateITResourceInstanceParameters(long instanceKey, Map parameters) throws tcAPIException,
            tcITResourceNotFoundException, tcInvalidAttributeException {
        Object type = value(instance(instanceKey), "SVD_KEY");
        for (Object parameter : parameters.keySet()) {
            tcDataSet definition = query("SELECT SPD_KEY FROM SPD WHERE SVD_KEY = ? AND SPD_FIELD_NAME = ?", type, parameter);
            if (definition.isEmpty()) {
                throw new tcInvalidAttributeException(parameter + " is not a parameter of IT resource " + instanceKey);
            }
            Object definitionKey = value(definition, "SPD_KEY");
            Object newValue = parameters.get(parameter);
            if (update("UPDATE SVP SET SVP_FIELD_VALUE = ? WHERE SVR_KEY = ? AND SPD_KEY = ?", newValue, instanceKey,
                    definitionKey) == 0) {
                insert("INSERT INTO SVP (SVP_KEY, SVR_KEY, SPD_KEY, SVP_FIELD_VALUE) VALUES (?, ?, ?, ?)", "svp_key",
                        instanceKey, definitionKey, newValue);
            }
        }
    }

    /** Nothing is held between calls. */
    public void close() {
    }

    /** The IT resource (SVD_KEY). */
    private static tcDataSet instance(long instanceKey) throws tcAPIException, tcITResourceNotFoundException {
        tcDataSet instance = query("SELECT SVD_KEY FROM SVR WHERE SVR_KEY = ?", instanceKey);
        if (instance.isEmpty()) {
            throw new tcITResourceNotFoundException("IT resource " + instanceKey + " not found");
        }
        return instance;
    }
}
