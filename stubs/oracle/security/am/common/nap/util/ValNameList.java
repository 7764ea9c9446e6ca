// Stand-in for oracle.security.am.common.nap.util.ValNameList, from the access manager client API (no registry serves it).
package oracle.security.am.common.nap.util;

/** Values by name that the access server hands back. */
public class ValNameList {
}
