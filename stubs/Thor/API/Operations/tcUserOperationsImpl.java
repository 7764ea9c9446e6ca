// Stand-in for the host platform's implementation of the legacy user operations (Thor.API.Operations.tcUserOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.tcDataSet;

import java.util.Map;

import static Thor.API.Operations.LegacyStore.insert;
import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.result;
import static Thor.API.Operations.LegacyStore.update;
import static Thor.API.Operations.LegacyStore.value;

/**
 * The legacy user operations on the operational database: a resource object provisioned to a user
 * is an account (OIU) with a process instance (ORC, of the object's default process PKG/TOS) and a status
 * (OST, the object's status of that name); revoking, enabling and disabling it change that status.
 * The process's tasks that no condition starts are its pending task instances (OSI, its schedule item SCH, status P);
 * no task runs. The users'
 * searches, roles and menus are not kept.
 */
@SuppressWarnings("rawtypes")
public class tcUserOperationsImpl implements tcUserOperationsIntf {

    /** The user's accounts, with the columns that the legacy API names. */
    private static final String OBJECTS = "SELECT OIU.OIU_KEY AS \"Users-Object Instance For User.Key\", "
            + "OIU.OIU_SERVICEACCOUNT AS \"Users-Object Instance For User.Service Account Flag\", "
            + "OBJ.OBJ_KEY AS \"Objects.Key\", OBJ.OBJ_NAME AS \"Objects.Name\", OST.OST_STATUS AS \"Objects.Object Status.Status\", "
            + "ORC.ORC_KEY AS \"Process Instance.Key\", ORC.ORC_CREATE AS \"Process Instance.Create\", OIU.REQUEST_KEY AS \"REQUEST_KEY\" "
            + "FROM OIU LEFT JOIN ORC ON OIU.ORC_KEY = ORC.ORC_KEY LEFT JOIN PKG ON ORC.PKG_KEY = PKG.PKG_KEY "
            + "LEFT JOIN OST ON OIU.OST_KEY = OST.OST_KEY LEFT JOIN OBJ ON OBJ.OBJ_KEY = COALESCE(PKG.OBJ_KEY, OST.OBJ_KEY) "
            + "WHERE OIU.USR_KEY = ? ORDER BY OIU.OIU_KEY";

    public tcResultSet getObjects(long userKey) throws tcAPIException {
        return result(query(OBJECTS, userKey));
    }

    public long provisionObject(long userKey, long objectKey) throws tcAPIException {
        tcDataSet process = query("SELECT PKG.PKG_KEY, TOS.TOS_KEY, TOS.SDK_KEY FROM PKG LEFT JOIN TOS ON TOS.PKG_KEY = PKG.PKG_KEY "
                + "WHERE PKG.OBJ_KEY = ? ORDER BY CASE WHEN PKG.PKG_OBJ_DEFAULT = '1' THEN 0 ELSE 1 END, PKG.PKG_KEY", objectKey);
        if (process.isEmpty()) {
            throw new tcAPIException("Resource object " + objectKey + " has no process");
        }
        long processKey = insert("INSERT INTO ORC (ORC_KEY, USR_KEY, PKG_KEY, TOS_KEY, SDK_KEY, ORC_CREATE) "
                + "VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", "orc_key", userKey, value(process, "PKG_KEY"),
                value(process, "TOS_KEY"), value(process, "SDK_KEY"));
        tcDataSet tasks = query("SELECT MIL_KEY FROM MIL WHERE TOS_KEY = ? AND COALESCE(MIL_CONDITIONAL, '0') <> '1'",
                value(process, "TOS_KEY"));
        for (int i = 0; i < tasks.getRowCount(); i++) {
            tasks.goToRow(i);
            long taskKey = insert("INSERT INTO SCH (SCH_KEY, ORC_KEY, MIL_KEY, SCH_STATUS) VALUES (?, ?, ?, 'P')", "sch_key",
                    processKey, value(tasks, "MIL_KEY"));
            update("INSERT INTO OSI (SCH_KEY, ORC_KEY, MIL_KEY) VALUES (?, ?, ?)", taskKey, processKey, value(tasks, "MIL_KEY"));
        }
        return insert("INSERT INTO OIU (OIU_KEY, USR_KEY, ORC_KEY, OST_KEY, OIU_SERVICEACCOUNT) VALUES (?, ?, ?, ?, '0')",
                "oiu_key", userKey, processKey, statusKey(objectKey, "Provisioned"));
    }

    /** No approvals are kept: the object is provisioned at once. */
    public long provisionObject(long userKey, long objectKey, boolean skipApproval) throws tcAPIException {
        return provisionObject(userKey, objectKey);
    }

    public void revokeObject(long userKey, long accountKey) throws tcAPIException {
        setStatus(userKey, accountKey, "Revoked");
    }

    public void enableAppForUser(long userKey, long accountKey) throws tcAPIException {
        setStatus(userKey, accountKey, "Enabled");
    }

    public void disableAppForUser(long userKey, long accountKey) throws tcAPIException {
        setStatus(userKey, accountKey, "Disabled");
    }

    public void changeToServiceAccount(long accountKey) throws tcAPIException {
        setServiceAccount(accountKey, "1");
    }

    public void changeFromServiceAccount(long accountKey) throws tcAPIException {
        setServiceAccount(accountKey, "0");
    }

    /**
     * This search and the three calls after it always throw in this stub, whereas the platform's
     * operations return the matching users, the user's groups and the user's menus.
     */
    public tcResultSet findUsers(Map attributes) throws tcAPIException {
        throw new tcAPIException("The legacy user searches are not kept");
    }

    public tcResultSet findAllUsers(Map attributes) throws tcAPIException {
        throw new tcAPIException("The legacy user searches are not kept");
    }

    public tcResultSet getGroups(long userKey) throws tcAPIException {
        throw new tcAPIException("The roles of users are not kept by the legacy operations");
    }

    public tcResultSet getMenuList(long userKey) throws tcAPIException {
        throw new tcAPIException("The menus of users are not kept");
    }

    private void setServiceAccount(long accountKey, String flag) throws tcAPIException {
        if (update("UPDATE OIU SET OIU_SERVICEACCOUNT = ? WHERE OIU_KEY = ?", flag, accountKey) == 0) {
            throw new tcAPIException("Account " + accountKey + " not found");
        }
    }

    /** Gives the user's account the status of that name of its resource object. */
    private void setStatus(long userKey, long accountKey, String status) throws tcAPIException {
        tcDataSet account = query("SELECT COALESCE((SELECT PKG.OBJ_KEY FROM ORC JOIN PKG ON ORC.PKG_KEY = PKG.PKG_KEY "
                + "WHERE ORC.ORC_KEY = OIU.ORC_KEY), (SELECT OBJECT_KEY FROM APP_INSTANCE WHERE APP_INSTANCE_KEY = "
                + "OIU.APP_INSTANCE_KEY)) OBJ_KEY FROM OIU WHERE OIU_KEY = ? AND USR_KEY = ?", accountKey, userKey);
        if (account.isEmpty()) {
            throw new tcAPIException("Account " + accountKey + " of user " + userKey + " not found");
        }
        update("UPDATE OIU SET OST_KEY = ? WHERE OIU_KEY = ?", statusKey(value(account, "OBJ_KEY"), status), accountKey);
    }

    /** The key of the object's status of that name, made when the object has none yet. */
    private long statusKey(Object objectKey, String status) throws tcAPIException {
        tcDataSet statuses = query("SELECT OST_KEY FROM OST WHERE OBJ_KEY = ? AND OST_STATUS = ?", objectKey, status);
        if (!statuses.isEmpty()) {
            return ((Number) value(statuses, "OST_KEY")).longValue();
        }
        return insert("INSERT INTO OST (OST_KEY, OBJ_KEY, OST_STATUS) VALUES (?, ?, ?)", "ost_key", objectKey, status);
    }
}
