// Stand-in for the host platform's RelationshipModifyResult: the result of modifying a relation.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * The result of modifying a relation.
 */
public class RelationshipModifyResult extends ProviderResult {

    private static final long serialVersionUID = 1L;

    public RelationshipModifyResult(Status status) {
        super(status);
    }

    public RelationshipModifyResult(Status status, Throwable reason) {
        super(status, reason);
    }
}
