package oracle.iam.idmobj.vo;

import java.io.Serializable;

/**
 * The base of the objects that a migration moves: each gives its exported form and imports itself
 * from one.
 */
public abstract class IDMRootObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public IDMRootObject() {
        super();
    }

    public abstract MigrationVO exportObj();

    /**
     * Reports the outcome as a boolean; PluginObject returns true whenever no exception escapes.
     */
    public abstract boolean importObj(MigrationVO data);
}
