package oracle.iam.connectormgmt.api;

import oracle.iam.connectormgmt.exception.ConnectorInstallException;

/**
 * Service for installing connector packages.
 */
public interface ConnectorMgmtService {

    void installConnector(String connectorPkgName) throws ConnectorInstallException;

    /**
     * This form also takes the install XML to use for the package.
     */
    void installConnector(String connectorPkgName, String connectorInstallXML) throws ConnectorInstallException;
}
