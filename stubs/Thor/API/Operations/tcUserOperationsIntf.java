// Stand-in for Thor.API.Operations.tcUserOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcUserNotFoundException;

import java.util.Map;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcUserOperationsIntf {

    tcResultSet findUsers(Map attributes) throws tcAPIException;

    tcResultSet findAllUsers(Map attributes) throws tcAPIException;

    tcResultSet getObjects(long userKey) throws tcAPIException, tcUserNotFoundException;

    tcResultSet getGroups(long userKey) throws tcAPIException, tcUserNotFoundException;

    tcResultSet getMenuList(long userKey) throws tcAPIException;

    long provisionObject(long userKey, long objectKey) throws tcAPIException;

    long provisionObject(long userKey, long objectKey, boolean skipApproval) throws tcAPIException;

    void changeToServiceAccount(long accountKey) throws tcAPIException;

    void changeFromServiceAccount(long accountKey) throws tcAPIException;

    void enableAppForUser(long userKey, long accountKey) throws tcAPIException;

    void disableAppForUser(long userKey, long accountKey) throws tcAPIException;

    void revokeObject(long userKey, long accountKey) throws tcAPIException;
}
