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

    public String getName() {
        return name;
    }

    public Operation getOperation() {
        return operation;
    }

    public boolean isIndexed() {
        return indexed;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    /**
     * The database type of the column: its attribute's type, with the length and precision given.
     */
    public String getColumnType() {
        String type = attribute.getType() == null ? "string" : attribute.getType().toLowerCase();
        if (type.startsWith("str") || type.contains("char")) {
            return "VARCHAR(" + (attribute.getLength() > 0 ? attribute.getLength() : 255) + ")";
        }
        if (type.startsWith("num") || type.startsWith("long") || type.startsWith("int") || type.startsWith("dec")
                || type.startsWith("double")) {
            return attribute.getLength() > 0 ? "NUMBER(" + attribute.getLength() + ", " + attribute.getPrecision() + ")"
                    : "NUMBER";
        }
        if (type.startsWith("date") || type.startsWith("time")) {
            return "TIMESTAMP";
        }
        if (type.startsWith("bool")) {
            return "NUMBER(1)";
        }
        return type.toUpperCase();
    }

    public void setIndexed() {
        indexed = true;
    }

    public void setPrimaryKey() {
        primaryKey = true;
    }
}
