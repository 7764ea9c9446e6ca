// Stand-in for Thor.API.Operations.tcObjectOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcBulkException;
import Thor.API.Exceptions.tcObjectNotFoundException;
import Thor.API.Exceptions.tcOrganizationNotFoundException;
import Thor.API.tcResultSet;

import java.util.Map;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcObjectOperationsIntf {

    tcResultSet findObjects(Map attributes) throws tcAPIException;

    tcResultSet findProvisionableObjects(Map attributes) throws tcAPIException;

    tcResultSet findProvisionableObjectsForOrganizations(long[] organizationKeys, Map attributes) throws tcAPIException;

    tcResultSet getProcessesForObject(long objectKey) throws tcAPIException, tcObjectNotFoundException;

    tcResultSet getDependencies(long objectKey) throws tcAPIException;

    tcResultSet getAssociatedUsers(long objectKey, Map filter) throws tcAPIException;

    tcResultSet getAssociatedUsers(String operation, long objectKey, Map filter) throws tcAPIException, tcObjectNotFoundException;

    tcResultSet getAssociatedOrganizations(long objectKey, Map filter) throws tcAPIException, tcObjectNotFoundException;

    void enableAppsForOrganizations(long[] objectKeys, long[] organizationKeys) throws tcAPIException, tcBulkException, tcObjectNotFoundException, tcOrganizationNotFoundException;

    void disableAppsForOrganizations(long[] objectKeys, long[] organizationKeys) throws tcAPIException, tcBulkException, tcObjectNotFoundException, tcOrganizationNotFoundException;

    void revokeAppsForOrganizations(long[] objectKeys, long[] organizationKeys) throws tcAPIException, tcBulkException, tcObjectNotFoundException, tcOrganizationNotFoundException;
}
