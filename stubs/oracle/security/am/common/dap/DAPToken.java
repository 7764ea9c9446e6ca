// Stand-in for oracle.security.am.common.dap.DAPToken, from the access manager client API (no registry serves it).
package oracle.security.am.common.dap;

/** Stand-in class; holds only the members that the project calls. */
public class DAPToken {
}
