// Stand-in for the host platform's RDBMSRelationshipProvider: the base of the relationship providers that keep relations in the database.
package oracle.iam.platform.entitymgr.provider.rdbms;

/**
 * The base of the relationship providers that keep relations in the database.
 */
public abstract class RDBMSRelationshipProvider {
}
