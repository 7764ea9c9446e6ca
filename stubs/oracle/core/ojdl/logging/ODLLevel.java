// Stand-in for oracle.core.ojdl.logging.ODLLevel, from the diagnostic logging library (no registry serves it).
package oracle.core.ojdl.logging;

/** Stand-in class; holds only the members that the project calls. */
public class ODLLevel {
}
