// Stand-in for the host platform's IdentityAuditContextResolver: a plug-in that resolves the context of an authorization check.
package oracle.iam.platform.authopss.spi;

/**
 * A plug-in that resolves the context of an authorization check.
 */
public interface IdentityAuditContextResolver {
}
