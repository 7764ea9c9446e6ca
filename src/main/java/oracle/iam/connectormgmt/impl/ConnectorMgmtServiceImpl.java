/*
 * Public entry points that install a connector package by name, creating a new ConnectorInstaller
 * for each call, so nothing is kept between installs.
 */
package oracle.iam.connectormgmt.impl;

import oracle.iam.connectormgmt.api.ConnectorMgmtService;
import oracle.iam.connectormgmt.exception.ConnectorInstallException;
import oracle.iam.connectormgmt.install.ConnectorInstaller;

/**
 * Publicly consumable api for connector management
 */
public class ConnectorMgmtServiceImpl implements ConnectorMgmtService {

    @Override
    public void installConnector(String connectorPkgName)
            throws ConnectorInstallException {
        ConnectorInstaller connectorInstaller = new ConnectorInstaller();
        // Passing null makes the installer choose the first file ending in "xml" from the
        // package's configuration folder.
        connectorInstaller.install(connectorPkgName, null);
    }

    @Override
    public void installConnector(String connectorPkgName, String connectorInstallXML)
            throws ConnectorInstallException {
        ConnectorInstaller connectorInstaller = new ConnectorInstaller();
        connectorInstaller.install(connectorPkgName, connectorInstallXML);
    }
}
