// Stand-in for the host platform's RetrievePasswordable: a data provider that reads passwords.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that reads passwords.
 */
public interface RetrievePasswordable extends DataProvider {

    DataProviderRetrievePasswordResult retrievePassword(String id);
}
