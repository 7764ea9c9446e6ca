/*
 * Describes an application instance as a Serializable bean: the keys and names of its resource
 * object and IT resource, display text, its account and child form descriptions, catalog
 * attributes and a fulfilment TYPE. Both constructors leave the type at DOBBased. The
 * seven-argument constructor fills the names and the object and IT resource keys. The instance
 * key, parent key, data set name, forms and catalog attributes are left for setters, and each
 * value is stored as given, with no check that keys and names belong together.
 */
package oracle.iam.provisioning.vo;

import java.io.Serializable;
import java.util.List;
import oracle.iam.catalog.vo.Catalog;

/**
 * An application instance: a resource object joined with the IT resource that holds the target's connection, with its account and child forms.
 */
public class ApplicationInstance implements Serializable {

    /**
     * Fixed serial number; changing it makes older serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private long applicationInstanceKey;
    private String applicationInstanceName;
    private String displayName;
    private String description;
    private long objectKey;
    private String objectName;
    private long itResourceKey;
    private String itResourceName;
    private String dataSetName;
    /**
     * Zero unless set, since no constructor assigns it; the same holds for applicationInstanceKey.
     */
    private long parentKey;
    private boolean softDelete;
    private TYPE type;
    private FormInfo accountForm;
    /**
     * Null until setChildForms is called; no constructor gives an empty list, unlike the grants
     * list in Account.
     */
    private List<FormInfo> childForms;
    private Catalog catalogAttributes;

    public ApplicationInstance() {
        // Default for every new instance; setType can change it, and may set it to null.
        this.type = TYPE.DOBBased;
    }

    public ApplicationInstance(String applicationInstanceName, String displayName, String description, long objectKey,
            long itResourceKey, String objectName, String itResourceName) {
        // Chained so that the default type is applied here too.
        this();
        this.applicationInstanceName = applicationInstanceName;
        this.displayName = displayName;
        this.description = description;
        this.objectKey = objectKey;
        // Parameters arrive as objectKey, itResourceKey, objectName, itResourceName. The two keys
        // share a type, and so do the two names, so a call that swaps either pair still compiles
        // but stores the values crossed.
        this.itResourceKey = itResourceKey;
        this.objectName = objectName;
        this.itResourceName = itResourceName;
    }

    /**
     * How accounts of the instance are fulfilled: through the provisioning process of its
     * resource object, or by hand for a disconnected target.
     */
    public enum TYPE {
        DOBBased, Disconnected
    }

    public long getApplicationInstanceKey() {
        return applicationInstanceKey;
    }

    public void setApplicationInstanceKey(long applicationInstanceKey) {
        this.applicationInstanceKey = applicationInstanceKey;
    }

    public String getApplicationInstanceName() {
        return applicationInstanceName;
    }

    public void setApplicationInstanceName(String applicationInstanceName) {
        this.applicationInstanceName = applicationInstanceName;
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

    public long getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(long objectKey) {
        this.objectKey = objectKey;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public long getItResourceKey() {
        return itResourceKey;
    }

    public void setItResourceKey(long itResourceKey) {
        this.itResourceKey = itResourceKey;
    }

    public String getItResourceName() {
        return itResourceName;
    }

    public void setItResourceName(String itResourceName) {
        this.itResourceName = itResourceName;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    public long getParentKey() {
        return parentKey;
    }

    public void setParentKey(long parentKey) {
        this.parentKey = parentKey;
    }

    public boolean isSoftDelete() {
        return softDelete;
    }

    public void setSoftDelete(boolean softDelete) {
        this.softDelete = softDelete;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public FormInfo getAccountForm() {
        return accountForm;
    }

    public void setAccountForm(FormInfo accountForm) {
        this.accountForm = accountForm;
    }

    public List<FormInfo> getChildForms() {
        return childForms;
    }

    public void setChildForms(List<FormInfo> childForms) {
        this.childForms = childForms;
    }

    public Catalog getCatalogAttributes() {
        return catalogAttributes;
    }

    public void setCatalogAttributes(Catalog catalogAttributes) {
        this.catalogAttributes = catalogAttributes;
    }

    public String toString() {
        // Shows only key and name, e.g. "ApplicationInstance[5, app]"; Account.toString embeds
        // this text.
        return "ApplicationInstance[" + applicationInstanceKey + ", " + applicationInstanceName + "]";
    }
}
