// Stand-in for the host platform's implementation of the legacy organization operations (Thor.API.Operations.tcOrganizationOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcOrganizationNotFoundException;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.tcDataSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;

import static Thor.API.Operations.LegacyStore.insert;
import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.update;
import static Thor.API.Operations.LegacyStore.value;

/**
 * The legacy organization operations on the platform's store of organizations, the entity
 * manager's "Organization" entities: an organization is created, changed, deleted, enabled and
 * disabled there; an object is provisioned to it as the legacy tables keep it, its resource objects and administrators are
 * not listed.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class tcOrganizationOperationsImpl implements tcOrganizationOperationsIntf {

    private static final String ENTITY = "Organization";
    private static final String STATUS = "Organization Status";

    private static EntityManager store() {
        return Platform.getService(EntityManager.class);
    }

    public long createOrganization(Map attributes) {
        return Long.parseLong(store().createEntity(ENTITY, new HashMap<String, Object>(attributes)).getID());
    }

    public void updateOrganization(long organizationKey, Map attributes) throws tcOrganizationNotFoundException {
        try {
            store().modifyEntity(ENTITY, String.valueOf(organizationKey), new HashMap<String, Object>(attributes));
        } catch (NoSuchEntityException e) {
            throw new tcOrganizationNotFoundException(e.getMessage());
        }
    }

    public void deleteOrganization(long organizationKey) throws tcOrganizationNotFoundException {
        updateOrganization(organizationKey, Collections.singletonMap(STATUS, "Deleted"));
    }

    public void enableOrganization(long organizationKey) throws tcOrganizationNotFoundException {
        updateOrganization(organizationKey, Collections.singletonMap(STATUS, "Active"));
    }

    public void disableOrganization(long organizationKey) throws tcOrganizationNotFoundException {
        updateOrganization(organizationKey, Collections.singletonMap(STATUS, "Disabled"));
    }

    // Always throws in this stub, while the platform's implementation lists the organization's
    // resource objects.
    public tcResultSet getObjects(long organizationKey) throws tcAPIException {
        throw new tcAPIException("The resource objects of organizations are not kept");
    }

    // Always throws in this stub, while the platform's implementation returns the organization's
    // administrators.
    public tcResultSet getAdministrators(long organizationKey) throws tcAPIException {
        throw new tcAPIException("The administrators of organizations are not kept");
    }

    /**
     * Provisions the object to the organization at once (OIO, status Provisioned): a process instance (ORC, of the user
     * given as "Users.Key" where one is) with a pending instance (OSI, its schedule item SCH) of each of its process's tasks
     * that no condition starts.
     */
    public long provisionObject(long organizationKey, long objectKey, Map attributes) throws tcAPIException {
        tcDataSet process = query("SELECT PKG.PKG_KEY, TOS.TOS_KEY, TOS.SDK_KEY FROM PKG LEFT JOIN TOS ON TOS.PKG_KEY = PKG.PKG_KEY "
                + "WHERE PKG.OBJ_KEY = ? ORDER BY PKG.PKG_KEY", objectKey);
        if (process.isEmpty()) {
            throw new tcAPIException("Resource object " + objectKey + " has no process");
        }
        long processKey = insert("INSERT INTO ORC (ORC_KEY, ACT_KEY, USR_KEY, PKG_KEY, TOS_KEY, SDK_KEY, ORC_CREATE) "
                + "VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", "orc_key", organizationKey, attributes.get("Users.Key"),
                value(process, "PKG_KEY"), value(process, "TOS_KEY"), value(process, "SDK_KEY"));
        tcDataSet tasks = query("SELECT MIL_KEY FROM MIL WHERE TOS_KEY = ? AND COALESCE(MIL_CONDITIONAL, '0') <> '1'", value(process, "TOS_KEY"));
        for (int i = 0; i < tasks.getRowCount(); i++) {
            tasks.goToRow(i);
            long taskKey = insert("INSERT INTO SCH (SCH_KEY, ORC_KEY, MIL_KEY, SCH_STATUS) VALUES (?, ?, ?, 'P')", "sch_key", processKey,
                    value(tasks, "MIL_KEY"));
            update("INSERT INTO OSI (SCH_KEY, ORC_KEY, MIL_KEY) VALUES (?, ?, ?)", taskKey, processKey, value(tasks, "MIL_KEY"));
        }
        tcDataSet status = query("SELECT OST_KEY FROM OST WHERE OBJ_KEY = ? AND OST_STATUS = 'Provisioned'", objectKey);
        Object statusKey = status.isEmpty() ? insert("INSERT INTO OST (OST_KEY, OBJ_KEY, OST_STATUS) VALUES (?, ?, 'Provisioned')", "ost_key",
                objectKey) : value(status, "OST_KEY");
        return insert("INSERT INTO OIO (OIO_KEY, ORC_KEY, ACT_KEY, OST_KEY) VALUES (?, ?, ?, ?)", "oio_key", processKey, organizationKey,
                statusKey);
    }
}
