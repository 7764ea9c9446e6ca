// Stand-in for the host platform's AuthorizationService: the service that decides whether a user may take an action on a resource.
package oracle.iam.platform.authopss.api;

/**
 * The service that decides whether a user may take an action on a resource.
 */
public interface AuthorizationService {
}
