package oracle.iam.reconciliation.mbeans;

/**
 * The management bean that reports on a reconciliation event: its job, batch, status and notes,
 * and the orchestrations that processing it started.
 */
public interface EventDiagnosticMXBean {

    /** The report on the event of the key given. */
    String diagnose(Long eventId);

    /** The ids of the orchestrations started for the event and its batch. */
    Long[] getOrchestrationIds(Long eventId);
}
