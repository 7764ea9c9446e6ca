// Stand-in for oracle.security.am.common.aaaclient.ObAAAServiceClient, from the access manager client API (no registry serves it).
package oracle.security.am.common.aaaclient;

/** Stand-in class; holds only the members that the project calls. */
public class ObAAAServiceClient {
}
