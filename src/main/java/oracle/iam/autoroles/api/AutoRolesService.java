package oracle.iam.autoroles.api;

/**
 * The automatic role membership service, as the platform registers it; the rules are evaluated
 * by the auto roles engine when users change.
 */
public interface AutoRolesService {
}
