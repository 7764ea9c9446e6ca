// Stand-in for oracle.security.am.common.nap.obauthservicelib.ObAAAEvent, from the access manager client API (no registry serves it).
package oracle.security.am.common.nap.obauthservicelib;

/** Stand-in class; holds only the members that the project calls. */
public class ObAAAEvent {
}
