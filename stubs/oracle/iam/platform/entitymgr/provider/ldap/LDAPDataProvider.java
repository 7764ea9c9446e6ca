// Stand-in for the host platform's LDAPDataProvider: the base of the data providers that keep entities in a directory.
package oracle.iam.platform.entitymgr.provider.ldap;

/**
 * The base of the data providers that keep entities in a directory.
 */
public abstract class LDAPDataProvider {
}
