// Stand-in for the host platform's IDSDataProvider: the data provider that keeps entities in an identity directory service.
package oracle.iam.platform.entitymgr.provider.ids;

/**
 * The data provider that keeps entities in an identity directory service.
 */
public class IDSDataProvider {
}
