// Stand-in for the host platform's AdminRoleService: the service that manages admin roles and their members.
package oracle.iam.platform.authopss.api;

/**
 * The service that manages admin roles and their members.
 */
public interface AdminRoleService {
}
