// Stand-in for the host platform's RDBMSDataProvider: the base of the data providers that keep entities in the database.
package oracle.iam.platform.entitymgr.provider.rdbms;

/**
 * The base of the data providers that keep entities in the database.
 */
public abstract class RDBMSDataProvider {
}
