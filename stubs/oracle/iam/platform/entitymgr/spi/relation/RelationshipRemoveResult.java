// Stand-in for the host platform's RelationshipRemoveResult: the result of removing a relation.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * The result of removing a relation.
 */
public class RelationshipRemoveResult extends ProviderResult {

    private static final long serialVersionUID = 1L;

    public RelationshipRemoveResult(Status status) {
        super(status);
    }

    public RelationshipRemoveResult(Status status, Throwable reason) {
        super(status, reason);
    }
}
