// Stand-in for Thor.API.Operations.ConnectorInstallationOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;

import java.util.Map;

/** The legacy operations interface; its implementation belongs to the host platform. */
public interface ConnectorInstallationOperationsIntf {

    tcResultSet getConnectorInstallationHistory(Map attributes) throws tcAPIException;

    void createConnectorInstallationHistory(Map attributes) throws tcAPIException;
}
