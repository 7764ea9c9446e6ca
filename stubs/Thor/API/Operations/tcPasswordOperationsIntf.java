// Stand-in for Thor.API.Operations.tcPasswordOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcPasswordOperationsIntf {

    void setObjectPasswords(long userKey, long[] accountKeys, String password) throws tcAPIException;
}
