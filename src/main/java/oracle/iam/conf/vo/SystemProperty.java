/*
 * A mutable serializable bean for one system property, filled by SystemPropertyRepository from the
 * store's PTY attributes. The repository caches and returns the same instances, so setting a field
 * on a returned object also changes what later cache reads give. Every field is a plain get/set
 * pair with no checks.
 */
package oracle.iam.conf.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A system property of the product: its keyword and value.
 */
public class SystemProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ptyKeyword;

    private String ptyValue;

    public String getPtyKeyword() {
        return ptyKeyword;
    }

    public void setPtyKeyword(String ptyKeyword) {
        this.ptyKeyword = ptyKeyword;
    }

    public String getPtyValue() {
        return ptyValue;
    }

    public void setPtyValue(String ptyValue) {
        this.ptyValue = ptyValue;
    }

    /**
     * Entity id as text; the repository keys its update times by it, and its search rows parse the
     * same entity id into a BigDecimal.
     */
    private String id;

    private String ptyName;

    private String ptyLoginrequired;

    private String ptyNote;

    private String ptyRowver;

    /**
     * Kept as text, taken from the store's dataLevel attribute through toString.
     */
    private String ptyDataLevel;

    /**
     * The repository's conversion never sets ptyCreate, ptyCreateby or ptyUpdateby, so properties
     * it reads leave them null.
     */
    private Date ptyCreate;

    /**
     * Set by the repository to the time it last stamped this id, or to the time the repository was
     * built if it never stamped it.
     */
    private Date ptyUpdate;

    private String ptyCreateby;

    private String ptyUpdateby;

    /**
     * Key of the lookup whose entries are the allowed values; getSystemPropertyAllowedValues reads
     * it.
     */
    private String lkuKey;

    private List<SystemPropertyAllowedValue> allowedValues;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPtyName() {
        return ptyName;
    }

    public void setPtyName(String ptyName) {
        this.ptyName = ptyName;
    }

    public String getPtyLoginrequired() {
        return ptyLoginrequired;
    }

    public void setPtyLoginrequired(String ptyLoginrequired) {
        this.ptyLoginrequired = ptyLoginrequired;
    }

    public String getPtyNote() {
        return ptyNote;
    }

    public void setPtyNote(String ptyNote) {
        this.ptyNote = ptyNote;
    }

    public String getPtyRowver() {
        return ptyRowver;
    }

    public void setPtyRowver(String ptyRowver) {
        this.ptyRowver = ptyRowver;
    }

    public String getPtyDataLevel() {
        return ptyDataLevel;
    }

    public void setPtyDataLevel(String ptyDataLevel) {
        this.ptyDataLevel = ptyDataLevel;
    }

    public Date getPtyCreate() {
        return ptyCreate;
    }

    public void setPtyCreate(Date ptyCreate) {
        this.ptyCreate = ptyCreate;
    }

    public Date getPtyUpdate() {
        return ptyUpdate;
    }

    public void setPtyUpdate(Date ptyUpdate) {
        this.ptyUpdate = ptyUpdate;
    }

    public String getPtyCreateby() {
        return ptyCreateby;
    }

    public void setPtyCreateby(String ptyCreateby) {
        this.ptyCreateby = ptyCreateby;
    }

    public String getPtyUpdateby() {
        return ptyUpdateby;
    }

    public void setPtyUpdateby(String ptyUpdateby) {
        this.ptyUpdateby = ptyUpdateby;
    }

    public String getLkuKey() {
        return lkuKey;
    }

    public void setLkuKey(String lkuKey) {
        this.lkuKey = lkuKey;
    }

    public List<SystemPropertyAllowedValue> getAllowedValues() {
        return allowedValues;
    }

    public void setAllowedValues(List<SystemPropertyAllowedValue> allowedValues) {
        this.allowedValues = allowedValues;
    }
}
