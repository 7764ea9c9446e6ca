// Stand-in for the host platform's ScopeProvider: a plug-in through which the authorization service reads the data of a manager.
package oracle.iam.platform.authopss.spi;

/**
 * A plug-in through which the authorization service reads the data of a manager.
 */
public interface ScopeProvider {
}
