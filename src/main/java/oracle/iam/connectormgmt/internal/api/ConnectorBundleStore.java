package oracle.iam.connectormgmt.internal.api;

import java.util.Set;

import oracle.iam.connectormgmt.vo.ConnectorBundle;

/**
 * The store of the connector bundles that were uploaded to the server, from which the connector
 * class loader reads them.
 */
public interface ConnectorBundleStore {

    /** The bundle of the given name, or null when none is stored under it. */
    ConnectorBundle getConnectorBundle(String name);

    /** Every stored bundle. */
    Set<ConnectorBundle> getConnectorBundles();
}
