// Stand-in for the host platform's implementation of the legacy resource object operations (Thor.API.Operations.tcObjectOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcObjectNotFoundException;
import Thor.API.tcResultSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.result;

/**
 * The legacy resource object operations on the operational database: the resource objects (OBJ)
 * are found by key, name and type ("*" matches any characters), and an object's processes are
 * its process definitions (PKG) with their forms (TOS). What objects organizations and users are
 * associated with, and the objects' dependencies, are not kept: each object may be provisioned to any.
 */
@SuppressWarnings("rawtypes")
public class tcObjectOperationsImpl implements tcObjectOperationsIntf {

    /** The search attributes, by the legacy names and by their columns, each with its column. */
    private static final Map<String, String> COLUMNS = new HashMap<String, String>();

    static {
        for (String[] attribute : new String[][] { { "Objects.Key", "OBJ_KEY" }, { "Objects.Name", "OBJ_NAME" },
                { "Objects.Type", "OBJ_TYPE" } }) {
            COLUMNS.put(attribute[0], attribute[1]);
            COLUMNS.put(attribute[1], attribute[1]);
        }
    }

    public tcResultSet findObjects(Map attributes) throws tcAPIException {
        StringBuilder sql = new StringBuilder("SELECT OBJ_KEY AS \"Objects.Key\", OBJ_NAME AS \"Objects.Name\", "
                + "OBJ_TYPE AS \"Objects.Type\" FROM OBJ WHERE 1 = 1");
        List<Object> values = new ArrayList<Object>();
        for (Object attribute : attributes.keySet()) {
            String column = COLUMNS.containsKey(attribute) ? COLUMNS.get(attribute)
                    : COLUMNS.get(String.valueOf(attribute).toUpperCase());
            if (column == null) {
                throw new tcAPIException("Resource objects are not searched by " + attribute);
            }
            String value = String.valueOf(attributes.get(attribute));
            sql.append(" AND ").append(column).append(value.contains("*") ? " LIKE ?" : " = ?");
            values.add(value.replace('*', '%'));
        }
        return result(query(sql.append(" ORDER BY OBJ_KEY").toString(), values.toArray()));
    }

    public tcResultSet getProcessesForObject(long objectKey) throws tcAPIException, tcObjectNotFoundException {
        if (query("SELECT OBJ_KEY FROM OBJ WHERE OBJ_KEY = ?", objectKey).isEmpty()) {
            throw new tcObjectNotFoundException("Resource object " + objectKey + " not found");
        }
        return result(query("SELECT PKG.PKG_KEY AS \"Process Definition.Key\", PKG.PKG_TYPE AS \"Process Definition.Type\", "
                + "PKG.PKG_OBJ_DEFAULT AS \"Process Definition.Default Process\", TOS.SDK_KEY AS \"Structure Utility.Key\" "
                + "FROM PKG LEFT JOIN TOS ON TOS.PKG_KEY = PKG.PKG_KEY WHERE PKG.OBJ_KEY = ? ORDER BY PKG.PKG_KEY", objectKey));
    }

    /** The objects found by the attributes: none is kept from any user, so each may be provisioned. */
    public tcResultSet findProvisionableObjects(Map attributes) throws tcAPIException {
        return findObjects(attributes);
    }

    /** The objects found by the attributes: none is kept from any organization, so each may be provisioned. */
    public tcResultSet findProvisionableObjectsForOrganizations(long[] organizationKeys, Map attributes) throws tcAPIException {
        return findObjects(attributes);
    }

    /**
     * Always throws in this stub, while the platform's implementation returns the object's
     * dependencies.
     */
    public tcResultSet getDependencies(long objectKey) throws tcAPIException {
        throw new tcAPIException("The dependencies of resource objects are not kept");
    }

    /**
     * All the association calls below throw in this stub, while the platform's implementation
     * returns the matching users or organizations.
     */
    public tcResultSet getAssociatedUsers(long objectKey, Map filter) throws tcAPIException {
        throw new tcAPIException("The users associated with resource objects are not kept");
    }

    public tcResultSet getAssociatedUsers(String operation, long objectKey, Map filter) throws tcAPIException {
        throw new tcAPIException("The users associated with resource objects are not kept");
    }

    public tcResultSet getAssociatedOrganizations(long objectKey, Map filter) throws tcAPIException {
        throw new tcAPIException("The organizations associated with resource objects are not kept");
    }

    public void enableAppsForOrganizations(long[] objectKeys, long[] organizationKeys) throws tcAPIException {
        throw new tcAPIException("The resource objects of organizations are not kept");
    }

    public void disableAppsForOrganizations(long[] objectKeys, long[] organizationKeys) throws tcAPIException {
        throw new tcAPIException("The resource objects of organizations are not kept");
    }

    public void revokeAppsForOrganizations(long[] objectKeys, long[] organizationKeys) throws tcAPIException {
        throw new tcAPIException("The resource objects of organizations are not kept");
    }
}
