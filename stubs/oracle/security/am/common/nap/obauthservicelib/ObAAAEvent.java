// Stand-in for oracle.security.am.common.nap.obauthservicelib.ObAAAEvent, from the access manager client API (no registry serves it).
package oracle.security.am.common.nap.obauthservicelib;

/** The audit event of an authentication at the access server. */
public class ObAAAEvent {
}
