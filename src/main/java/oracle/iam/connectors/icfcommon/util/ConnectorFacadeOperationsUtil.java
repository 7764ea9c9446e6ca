package oracle.iam.connectors.icfcommon.util;

/**
 * Connector facade operations util.
 */
public class ConnectorFacadeOperationsUtil {
}
