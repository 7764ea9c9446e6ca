// Stand-in for oracle.security.am.common.nap.obauthservicelib.ObAuthnScheme, from the access manager client API (no registry serves it).
package oracle.security.am.common.nap.obauthservicelib;

/** The authentication scheme that protects a resource. */
public class ObAuthnScheme {
}
