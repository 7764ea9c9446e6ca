package oracle.iam.reconciliation.api;

/**
 * What a reconciliation event brings: the full data of the entity (REGULAR), only what changed
 * (CHANGELOG), its deletion (DELETE), or the deletion of child (multi-valued) data (DELETECHILD).
 */
public enum ChangeType {
    /**
     * Unlike the profile's ChangeType, this one also names the two kinds of deletion.
     */
    REGULAR, CHANGELOG, DELETE, DELETECHILD
}
