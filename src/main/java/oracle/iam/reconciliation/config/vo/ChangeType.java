package oracle.iam.reconciliation.config.vo;

/**
 * How a reconciliation profile's events give their data: each event the full data (REGULAR) or
 * only what changed (CHANGELOG).
 */
public enum ChangeType {
    /**
     * Only these two. Deletions are named in the API's own ChangeType.
     */
    REGULAR, CHANGELOG
}
