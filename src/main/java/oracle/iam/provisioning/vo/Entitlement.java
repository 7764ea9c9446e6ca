/*
 * Describes one entitlement as a Serializable bean. It holds the entitlement's code, value and
 * display text, and the keys of the IT resource, resource object, form, form field and lookup
 * value it comes from. It also holds the child form and application instance it belongs to, a
 * validity flag and catalog attributes. Every field starts at its default of 0, false or null and
 * changes only through setters. Account.getEntitlementGrants(String) selects grants by comparing a
 * child form name with formName here.
 */
package oracle.iam.provisioning.vo;

import java.io.Serializable;
import oracle.iam.catalog.vo.Catalog;

/**
 * An entitlement: a value of a lookup-backed child form field of an application instance.
 */
public class Entitlement implements Serializable {

    /**
     * Fixed serial number; changing it breaks reading older serialized entitlements.
     */
    private static final long serialVersionUID = 1L;

    private long entitlementKey;
    private String entitlementCode;
    private String entitlementValue;
    private String displayName;
    private String description;
    private long itResourceKey;
    private long objectKey;
    /**
     * Kept apart from formName; nothing here keeps the two in step.
     */
    private long formKey;
    private long formFieldKey;
    private long lookupValueKey;
    /**
     * Matched exactly, case included, by Account.getEntitlementGrants(String); a grant whose
     * entitlement leaves this null is never selected there.
     */
    private String formName;
    private FormInfo childForm;
    /**
     * Held as a reference that toString leaves out, so printing an entitlement doesn't print the
     * instance.
     */
    private ApplicationInstance appInstance;
    /**
     * False until setValid(true); nothing here derives it from the other fields.
     */
    private boolean valid;
    private Catalog catalogAttributes;

    public long getEntitlementKey() {
        return entitlementKey;
    }

    public void setEntitlementKey(long entitlementKey) {
        this.entitlementKey = entitlementKey;
    }

    public String getEntitlementCode() {
        return entitlementCode;
    }

    public void setEntitlementCode(String entitlementCode) {
        this.entitlementCode = entitlementCode;
    }

    public String getEntitlementValue() {
        return entitlementValue;
    }

    public void setEntitlementValue(String entitlementValue) {
        this.entitlementValue = entitlementValue;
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

    public long getItResourceKey() {
        return itResourceKey;
    }

    public void setItResourceKey(long itResourceKey) {
        this.itResourceKey = itResourceKey;
    }

    public long getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(long objectKey) {
        this.objectKey = objectKey;
    }

    public long getFormKey() {
        return formKey;
    }

    public void setFormKey(long formKey) {
        this.formKey = formKey;
    }

    public long getFormFieldKey() {
        return formFieldKey;
    }

    public void setFormFieldKey(long formFieldKey) {
        this.formFieldKey = formFieldKey;
    }

    public long getLookupValueKey() {
        return lookupValueKey;
    }

    public void setLookupValueKey(long lookupValueKey) {
        this.lookupValueKey = lookupValueKey;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public FormInfo getChildForm() {
        return childForm;
    }

    public void setChildForm(FormInfo childForm) {
        this.childForm = childForm;
    }

    public ApplicationInstance getAppInstance() {
        return appInstance;
    }

    public void setAppInstance(ApplicationInstance appInstance) {
        this.appInstance = appInstance;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Catalog getCatalogAttributes() {
        return catalogAttributes;
    }

    public void setCatalogAttributes(Catalog catalogAttributes) {
        this.catalogAttributes = catalogAttributes;
    }

    public String toString() {
        // Shows only key and code, e.g. "Entitlement[12, null]" when no code is set;
        // EntitlementInstance.toString embeds this text.
        return "Entitlement[" + entitlementKey + ", " + entitlementCode + "]";
    }
}
