// Stand-in for the host platform's CaseInsensitiveKeysMap: a map whose keys compare without regard to case.
package oracle.iam.platform.entitymgr.provider.ldap;

/**
 * A map whose keys compare without regard to case.
 */
public class CaseInsensitiveKeysMap {
}
