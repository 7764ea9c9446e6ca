// Stand-in for Thor.API.Operations.tcAccessPolicyOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcPolicyNotFoundException;
import Thor.API.tcResultSet;

import com.thortech.xl.vo.AccessPolicyResourceData;

import java.util.Map;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcAccessPolicyOperationsIntf {

    /** Who owns a policy. */
    enum PolicyOwnerType {
        USER
    }

    tcResultSet findAccessPolicies(Map attributes) throws tcAPIException;

    tcResultSet getAssignedObjects(long policyKey) throws tcAPIException, tcPolicyNotFoundException;

    tcResultSet getDataSpecifiedFor(long policyKey) throws tcAPIException;

    AccessPolicyResourceData getDataSpecifiedForObject(long policyKey, long objectKey, long formKey) throws tcAPIException;

    AccessPolicyResourceData[] getDataSpecifiedForObjects(long policyKey) throws tcAPIException;

    void updateAccessPolicy(tcResultSet policy, Map attributes) throws tcAPIException;

    void removeEntitlementFromPolicy(long policyKey, long objectKey, String formFieldName, String formFieldValue) throws tcAPIException;
}
