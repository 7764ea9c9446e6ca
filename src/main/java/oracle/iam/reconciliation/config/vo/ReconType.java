package oracle.iam.reconciliation.config.vo;

/**
 * What a batch of account reconciliation brings: groups, their hierarchy or their memberships.
 */
public enum ReconType {
    Group, GroupHierarchy, GroupMembership;

    /** The name a batch gives its kind under. */
    public String getId() {
        // The constant's name as it stands, so renaming a constant changes its id.
        return name();
    }
}
