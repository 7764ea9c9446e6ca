// Stand-in for the host platform's IDependentDataProvider: a plug-in that hands the authorization service the data an entity depends on.
package oracle.iam.platform.authopss.api;

/**
 * A plug-in that hands the authorization service the data an entity depends on.
 */
public interface IDependentDataProvider {
}
