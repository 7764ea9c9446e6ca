// Stand-in for oracle.dms.instrument.Noun, from the monitoring (DMS) API (no registry serves it).
package oracle.dms.instrument;

/** Stand-in class; holds only the members that the project calls. */
public class Noun {
}
