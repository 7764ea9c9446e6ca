// Stand-in for the host platform's EntityPublicationService: the service that publishes entities to organizations.
package oracle.iam.platform.authopss.api;

/**
 * The service that publishes entities to organizations.
 */
public interface EntityPublicationService {
}
