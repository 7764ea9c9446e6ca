// Stand-in for the host platform's EntityPublicationServiceInternal: the internal entity publication service.
package oracle.iam.platform.authopss.api;

/**
 * The internal entity publication service.
 */
public interface EntityPublicationServiceInternal {
}
