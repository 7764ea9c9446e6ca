// Stand-in for Thor.API.Operations.tcITResourceInstanceOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcITResourceNotFoundException;
import Thor.API.Exceptions.tcInvalidAttributeException;
import Thor.API.tcResultSet;

import java.util.HashMap;
import java.util.Map;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcITResourceInstanceOperationsIntf {

    tcResultSet findITResourceInstances(Map attributes) throws tcAPIException;

    tcResultSet findITResourceInstancesAnonymous(Map attributes) throws tcAPIException;

    HashMap<String, String> getITResourceInstances(String searchCriteria) throws tcAPIException;

    tcResultSet getITResourceInstanceParameters(long instanceKey) throws tcAPIException, tcITResourceNotFoundException;

    long createITResourceInstance(Map attributes) throws tcAPIException;

    void updateITResourceInstanceParameters(long instanceKey, Map parameters) throws tcAPIException, tcITResourceNotFoundException, tcInvalidAttributeException;

    void close();
}
