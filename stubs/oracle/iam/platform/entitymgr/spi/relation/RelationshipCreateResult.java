// Stand-in for the host platform's RelationshipCreateResult: the result of creating a relation.
package oracle.iam.platform.entitymgr.spi.relation;

/**
 * The result of creating a relation.
 */
public class RelationshipCreateResult extends ProviderResult {

    private static final long serialVersionUID = 1L;

    public RelationshipCreateResult(Status status) {
        super(status);
    }

    public RelationshipCreateResult(Status status, Throwable reason) {
        super(status, reason);
    }
}
