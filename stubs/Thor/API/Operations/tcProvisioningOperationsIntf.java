// Stand-in for Thor.API.Operations.tcProvisioningOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcAwaitingApprovalDataCompletionException;
import Thor.API.Exceptions.tcAwaitingObjectDataCompletionException;
import Thor.API.Exceptions.tcNotProvisionedException;
import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcTaskNotFoundException;

import java.util.List;
import java.util.Map;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcProvisioningOperationsIntf {

    void cancelProvisioningTasks(String taskName, String processName) throws tcAPIException;

    void updateTask(long taskKey, Map attributes) throws tcAPIException, tcAwaitingApprovalDataCompletionException, tcAwaitingObjectDataCompletionException, tcTaskNotFoundException;

    tcResultSet getUserProvisioningProcessInformation(long accountKey) throws tcAPIException, tcNotProvisionedException;

    tcResultSet getProcessInstanceData(List<String> processInstanceKeys) throws tcAPIException;

    tcResultSet findObjects(String operation, String[] entityKeys, String entityType, Map filter) throws tcAPIException;

    tcResultSet findObjects(String operation, String[] entityKeys, String entityType, String[] columns, String[] order, Map filter, boolean ascending) throws tcAPIException;

    void close();
}
