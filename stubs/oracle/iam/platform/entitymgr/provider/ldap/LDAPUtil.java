// Stand-in for the host platform's LDAPUtil: directory helpers of the data providers.
package oracle.iam.platform.entitymgr.provider.ldap;

/**
 * Directory helpers of the data providers.
 */
public class LDAPUtil {
}
