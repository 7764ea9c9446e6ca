// Stand-in for oracle.security.am.common.nap.util.ObKeyValMap, from the access manager client API (no registry serves it).
package oracle.security.am.common.nap.util;

/** Stand-in class; holds only the members that the project calls. */
public class ObKeyValMap {
}
