// Stand-in for the host platform's implementation of the legacy provisioning operations (Thor.API.Operations.tcProvisioningOperationsIntf, its bean tcProvisioningOperationsBean).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcNotProvisionedException;
import Thor.API.Exceptions.tcTaskNotFoundException;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.ejb.beansimpl.tcProvisioningOperationsBean;

import java.util.List;
import java.util.Map;

import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.result;
import static Thor.API.Operations.LegacyStore.update;

/**
 * The legacy provisioning operations (and the server's bean of them) on the operational database:
 * the process instance (ORC) of an account (OIU), the status of a task instance (SCH); the pending instances of a
 * process definition's task are cancelled. The provisioned objects are searched through the user operations.
 */
@SuppressWarnings("rawtypes")
public class tcProvisioningOperationsImpl extends tcProvisioningOperationsBean {

    public tcResultSet getUserProvisioningProcessInformation(long accountKey) throws tcAPIException, tcNotProvisionedException {
        tcDataSet process = query("SELECT ORC.ORC_KEY AS \"Process Instance.Key\", ORC.ORC_KEY, ORC.ORC_STATUS AS \"Process Instance.Status\", "
                + "OIU.USR_KEY AS \"Users.Key\" FROM OIU JOIN ORC ON ORC.ORC_KEY = OIU.ORC_KEY WHERE OIU.OIU_KEY = ?", accountKey);
        if (process.isEmpty()) {
            throw new tcNotProvisionedException("Account " + accountKey + " has no process");
        }
        return result(process);
    }

    /**
     * Always throws in this stub, while the platform's implementation returns data of the given
     * process instances.
     */
    public tcResultSet getProcessInstanceData(List<String> processInstanceKeys) throws tcAPIException {
        throw new tcAPIException("The descriptive data of process instances are not kept");
    }

    /** Cancels the pending instances (SCH, status P) of the task of the process definition of that name. */
    public void cancelProvisioningTasks(String taskName, String processName) throws tcAPIException {
        String task = "SELECT MIL.MIL_KEY FROM MIL JOIN TOS ON TOS.TOS_KEY = MIL.TOS_KEY JOIN PKG ON PKG.PKG_KEY = TOS.PKG_KEY "
                + "WHERE PKG.PKG_NAME = ? AND MIL.MIL_NAME = ?";
        if (query(task, processName, taskName).isEmpty()) {
            throw new tcAPIException("Process definition " + processName + " has no task " + taskName);
        }
        update("UPDATE SCH SET SCH_STATUS = 'X' WHERE SCH_STATUS = 'P' AND MIL_KEY IN (" + task + ")", processName, taskName);
    }

    /** Sets the task instance's status ("Process Instance.Task Details.Status"), where it is given: no other field is kept. */
    public void updateTask(long taskKey, Map attributes) throws tcAPIException, tcTaskNotFoundException {
        if (update("UPDATE SCH SET SCH_STATUS = COALESCE(?, SCH_STATUS) WHERE SCH_KEY = ?",
                   attributes.get("Process Instance.Task Details.Status"), taskKey) == 0) {
            throw new tcTaskNotFoundException("Task " + taskKey + " not found");
        }
    }

    /**
     * Both findObjects overloads always throw in this stub, while the platform's implementation
     * searches the provisioned objects.
     */
    public tcResultSet findObjects(String operation, String[] entityKeys, String entityType, Map filter) throws tcAPIException {
        throw new tcAPIException("Provisioned objects are read through the user operations here");
    }

    public tcResultSet findObjects(String operation, String[] entityKeys, String entityType, String[] columns, String[] order,
            Map filter, boolean ascending) throws tcAPIException {
        throw new tcAPIException("Provisioned objects are read through the user operations here");
    }

    /** Nothing is held between calls. */
    public void close() {
    }
}
