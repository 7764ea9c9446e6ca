// Stand-in for the host platform's LDAPRelationshipProvider: the base of the relationship providers that keep relations in a directory.
package oracle.iam.platform.entitymgr.provider.ldap;

/**
 * The base of the relationship providers that keep relations in a directory.
 */
public abstract class LDAPRelationshipProvider {
}
