// Stand-in for Thor.API.Operations.tcOrganizationOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcAttributeMissingException;
import Thor.API.Exceptions.tcDuplicateOrganizationException;
import Thor.API.Exceptions.tcInvalidAttributeException;
import Thor.API.Exceptions.tcInvalidNameException;
import Thor.API.Exceptions.tcInvalidOperationException;
import Thor.API.Exceptions.tcOrganizationNotFoundException;
import Thor.API.tcResultSet;

import java.util.Map;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcOrganizationOperationsIntf {

    long createOrganization(Map attributes) throws tcAPIException, tcAttributeMissingException, tcDuplicateOrganizationException, tcInvalidAttributeException, tcInvalidNameException;

    void updateOrganization(long organizationKey, Map attributes) throws tcAPIException, tcOrganizationNotFoundException;

    void deleteOrganization(long organizationKey) throws tcAPIException, tcInvalidOperationException, tcOrganizationNotFoundException;

    void enableOrganization(long organizationKey) throws tcAPIException, tcInvalidOperationException, tcOrganizationNotFoundException;

    void disableOrganization(long organizationKey) throws tcAPIException, tcInvalidOperationException, tcOrganizationNotFoundException;

    tcResultSet getObjects(long organizationKey) throws tcAPIException;

    tcResultSet getAdministrators(long organizationKey) throws tcAPIException;

    long provisionObject(long organizationKey, long objectKey, Map attributes) throws tcAPIException;
}
