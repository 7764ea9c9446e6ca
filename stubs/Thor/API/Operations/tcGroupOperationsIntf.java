// Stand-in for Thor.API.Operations.tcGroupOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcGroupNotFoundException;
import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcUserNotFoundException;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcGroupOperationsIntf {

    void addMemberUser(long groupKey, long userKey) throws tcAPIException;

    void removeMemberUser(long groupKey, long userKey) throws tcAPIException, tcGroupNotFoundException, tcUserNotFoundException;

    boolean isUserGroupMember(long groupKey, long userKey) throws tcAPIException, tcGroupNotFoundException, tcUserNotFoundException;

    tcResultSet getAssignedProvisionPolicies(long groupKey) throws tcAPIException, tcGroupNotFoundException;

    void addProvisionPolicies(long groupKey, long[] policyKeys) throws tcAPIException;

    void removeProvisionPolicies(long groupKey, long[] policyKeys) throws tcAPIException;
}
