// Stand-in for oracle.dms.instrument.PhaseEvent, from the monitoring (DMS) API (no registry serves it).
package oracle.dms.instrument;

/** Stand-in class; holds only the members that the project calls. */
public class PhaseEvent {
}
