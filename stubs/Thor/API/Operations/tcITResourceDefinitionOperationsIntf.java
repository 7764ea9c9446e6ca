// Stand-in for Thor.API.Operations.tcITResourceDefinitionOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface tcITResourceDefinitionOperationsIntf {

    tcResultSet getITResourceDefinitionParameters(long definitionKey) throws tcAPIException;
}
