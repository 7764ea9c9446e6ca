// Stand-in for the host platform's SchemaModification: a change of a repository table: a column to add, modify or remove.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;

/**
 * A change of a repository table: a column to add, modify or remove.
 */
public class SchemaModification implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * What the change does to the column.
     */
    public enum Operation {
        Add, Modify, Remove
    }

    private String name;
    private Operation operation;
    private SchemaAttribute attribute;
    private boolean indexed;
    private boolean primaryKey;

    public SchemaModification(String name, Operation operation, SchemaAttribute attribute) {
        this.name = name;
        this.operation = operation;
        this.attribute = attribute;
    }

    public void setIndexed() {
        indexed = true;
    }

    public void setPrimaryKey() {
        primaryKey = true;
    }
}
