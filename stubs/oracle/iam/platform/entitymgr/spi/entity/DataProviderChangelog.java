// Stand-in for the host platform's DataProviderChangelog: an entry of the changelog of a directory.
package oracle.iam.platform.entitymgr.spi.entity;

import java.io.Serializable;

/**
 * An entry of the changelog of a directory: its change number, the kind of change, the DN and
 * key of the entry it changed, and which entity type that entry was found to be.
 */
public class DataProviderChangelog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The kind of change.
     */
    public enum ChangeType {
        ADD, MODIFY, DELETE
    }

    /**
     * Whether the changed entry was matched to an entity type.
     */
    public enum EntityMatched {
        MATCHED, UNKNOWN
    }

    private String changeNumber;
    private ChangeType changeType;
    private String dn;
    private String id;
    private EntityMatched entityMatched;

    public DataProviderChangelog(String changeNumber, ChangeType changeType, String dn, String id,
            EntityMatched entityMatched) {
        this.changeNumber = changeNumber;
        this.changeType = changeType;
        this.dn = dn;
        this.id = id;
        this.entityMatched = entityMatched;
    }

    public String getChangeNumber() {
        return changeNumber;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public String getDn() {
        return dn;
    }

    public String getId() {
        return id;
    }

    public EntityMatched getEntityMatched() {
        return entityMatched;
    }
}
