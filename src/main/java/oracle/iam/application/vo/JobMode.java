package oracle.iam.application.vo;

/**
 * The modes of an application's reconciliation jobs. A job of each mode runs the scheduled task
 * of the connector integration that the mode names (the task's name and class); the connector
 * integration's tasks are not part of this build.
 */
public enum JobMode {
    Full, Incremental, Delete, Entitlement;

    /** The name of the scheduled task that a job of this mode runs, e.g. "Full Reconciliation". */
    public String getDefaultTaskName() {
        // A job of mode Delete, for example, runs "Delete Reconciliation".
        return name() + " Reconciliation";
    }

    /** The class of the scheduled task that a job of this mode runs. */
    public String getScheduleTaskClassName() {
        return "oracle.iam.connectors.icfcommon." + name() + "ReconciliationTask";
    }

    /** The mode whose scheduled task has the class given; null when none has. */
    public static JobMode getJobMode(String taskClassName) {
        // The match is exact and case-sensitive. For Full the class is
        // "oracle.iam.connectors.icfcommon.FullReconciliationTask".
        for (JobMode mode : values()) {
            if (mode.getScheduleTaskClassName().equals(taskClassName)) {
                return mode;
            }
        }
        return null;
    }
}
