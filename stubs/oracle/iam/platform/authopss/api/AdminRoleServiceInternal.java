// Stand-in for the host platform's AdminRoleServiceInternal: the internal admin role service.
package oracle.iam.platform.authopss.api;

/**
 * The internal admin role service.
 */
public interface AdminRoleServiceInternal {
}
