/*
 * Describes one request data set attribute that points at an entity attribute through attrRef: its
 * widget, lookup, type, flags, prepopulation adapter and nested references. Its fields mix Boolean
 * wrappers, which start null, with boolean primitives, which start false, so only the wrappers can
 * tell an unset value from false. The nested list is created with the object and reached only
 * through getAttributeReference, which hands back that same list for callers to fill.
 */
package oracle.iam.request.dataset.vo;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of a request data set that refers to an attribute of the entity.
 */
public class AttributeReference implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as Integer although setLength takes a BigInteger, so the getter and setter use
     * different types.
     */
    private Integer length;

    public Integer getLength() {
        return length;
    }

    /**
     * Converts with intValue, which keeps only the low 32 bits: 4294967301 (2^32 + 5) is stored as
     * 5. A null argument stores null rather than failing.
     */
    public void setLength(BigInteger length) {
        this.length = length == null ? null : length.intValue();
    }

    private String name;

    private String attrRef;

    private String type;

    private String widget;

    private String itresourceType;

    /**
     * mls, masked and systemType are Boolean wrappers that start null, as required below does.
     * Their is-getters return Boolean, so unboxing an unset value throws NullPointerException.
     */
    private Boolean mls;

    private Boolean masked;

    private Boolean systemType;

    /**
     * multiValued, hidden, availableInBulk, approverOnly and entitlement are primitives, as
     * readOnly below is, so an unset flag reads as false.
     */
    private boolean multiValued;

    private Boolean required;

    private boolean hidden;

    private boolean availableInBulk;

    private boolean approverOnly;

    private boolean entitlement;

    /**
     * Null until set, so callers must check it before use.
     */
    private LookupQuery lookupQuery;

    private PrePopAdapter prePopulationAdapter;

    private List<AttributeReference> attributeReference = new ArrayList<AttributeReference>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttrRef() {
        return attrRef;
    }

    public void setAttrRef(String attrRef) {
        this.attrRef = attrRef;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public String getItresourceType() {
        return itresourceType;
    }

    public void setItresourceType(String itresourceType) {
        this.itresourceType = itresourceType;
    }

    public Boolean isMls() {
        return mls;
    }

    public void setMls(Boolean mls) {
        this.mls = mls;
    }

    public Boolean isMasked() {
        return masked;
    }

    public void setMasked(Boolean masked) {
        this.masked = masked;
    }

    public Boolean isSystemType() {
        return systemType;
    }

    public void setSystemType(Boolean systemType) {
        this.systemType = systemType;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    public Boolean isRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isAvailableInBulk() {
        return availableInBulk;
    }

    public void setAvailableInBulk(boolean availableInBulk) {
        this.availableInBulk = availableInBulk;
    }

    public boolean isApproverOnly() {
        return approverOnly;
    }

    public void setApproverOnly(boolean approverOnly) {
        this.approverOnly = approverOnly;
    }

    public boolean isEntitlement() {
        return entitlement;
    }

    public void setEntitlement(boolean entitlement) {
        this.entitlement = entitlement;
    }

    public LookupQuery getLookupQuery() {
        return lookupQuery;
    }

    public void setLookupQuery(LookupQuery lookupQuery) {
        this.lookupQuery = lookupQuery;
    }

    public PrePopAdapter getPrePopulationAdapter() {
        return prePopulationAdapter;
    }

    public void setPrePopulationAdapter(PrePopAdapter prePopulationAdapter) {
        this.prePopulationAdapter = prePopulationAdapter;
    }

    /**
     * Returns the same list on every call, never null, since no setter replaces it; adding to it
     * changes this object.
     */
    public List<AttributeReference> getAttributeReference() {
        return attributeReference;
    }

    private boolean readOnly;

    private String entityType;

    /**
     * Stored beside lookupQuery with no rule linking them; either, both or neither may be set.
     */
    private String lookupCode;

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** The entity type that the attribute refers to. */
    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    /** The lookup that gives the attribute's values. */
    public String getLookupCode() {
        return lookupCode;
    }

    public void setLookupCode(String lookupCode) {
        this.lookupCode = lookupCode;
    }
}
