// Stand-in for the host platform's NavigatableWithCriteria: a relationship provider that navigates with search criteria.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * A relationship provider that navigates with search criteria.
 */
public interface NavigatableWithCriteria extends Navigatable {

    public enum MemberShipType {
        DIRECT, INDIRECT, DIRECT_AND_INDIRECT, UNASSIGNED
    }
}
