/*
 * Describes one metadata attribute of catalog items: its id, database column, display name,
 * description, data type and the searchable, udf and certifiable flags, as a serializable bean
 * with plain accessors. MetaData pairs one of these definitions with a value.
 */
package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * The definition of a catalog metadata attribute: its column, display name, type and flags.
 */
public class MetaDataDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String dbColumnName;
    private String displayName;
    private String description;
    private Type dataType;
    /**
     * All three flags start false, so a new definition is neither searchable, udf nor certifiable
     * until its setters are called.
     */
    private boolean searchable;
    private boolean udf;
    private boolean certifiable;

    /** The data types of a metadata attribute. */
    public enum Type {
        /**
         * The constants reuse the names of java.lang and java.util types, so write them as
         * Type.String, Type.Date and so on wherever those types are also in scope.
         */
        String, Number, Date, Boolean
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDbColumnName() {
        return dbColumnName;
    }

    public void setDbColumnName(String dbColumnName) {
        this.dbColumnName = dbColumnName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Type getDataType() {
        return dataType;
    }

    public void setDataType(Type dataType) {
        this.dataType = dataType;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public boolean isUdf() {
        return udf;
    }

    public void setUdf(boolean udf) {
        this.udf = udf;
    }

    public boolean isCertifiable() {
        return certifiable;
    }

    public void setCertifiable(boolean certifiable) {
        this.certifiable = certifiable;
    }
}
