/*
 * Carries one request catalog item as a serializable bean: the entity it wraps (key, type, name,
 * display name, description), its category, tags and audit objectives, approver, certifier and
 * fulfillment users and roles, the requestable, auditable, certifiable and deleted flags, a risk
 * level with its update time, and a list of metadata values. Every field is read and written
 * through plain accessors with no validation, so any value, null included, is accepted. The static
 * getMetadataForAttributeName uses JavaBeans introspection over these accessors to map a
 * case-insensitive attribute name onto the exact property name. Renaming or adding an accessor
 * therefore changes which names that method accepts.
 */
package oracle.iam.catalog.vo;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import oracle.iam.platform.utils.vo.OIMType;

/**
 * An item of the request catalog: a role, application instance or entitlement, with its owners, flags, risk and metadata.
 */
public class Catalog implements Serializable {

    /**
     * Fixed version id for Java serialization; it stays 1 whatever fields are added or removed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so an item that was never given an id reads as 0 rather than null.
     */
    private long id;
    /**
     * Held as a String while id is a long; with entityType it names the wrapped entity, the same
     * pair that CatalogLightVO carries as entityId and entityType.
     */
    private String entityKey;
    private OIMType entityType;
    private String entityName;
    private String entityDisplayName;
    private String entityDescription;
    private String categoryName;
    private String auditObjectives;
    private String userDefinedTags;
    /**
     * The approver, certifier and fulfillment groups each keep a user value with its login and a
     * role value with its display name, all set independently, so nothing here keeps a login in
     * step with its user or a display name with its role.
     */
    private String approverUser;
    private String approverUserLogin;
    private String approverRole;
    private String approverRoleDisplayName;
    private String certifierUser;
    private String certifierUserLogin;
    /**
     * Spelled certfierRole; its accessors are getCertfierRole and setCertfierRole, and
     * setCertifierRole further down writes this same field.
     */
    private String certfierRole;
    private String certifierRoleDisplayName;
    private String fulFillMentUser;
    private String fulFillMentUserLogin;
    private String fulFillMentRole;
    private String fulFillMentRoleDisplayName;
    // a new item is requestable and certifiable unless set otherwise (roles of the OIM Roles are made not requestable)
    private boolean requestable = true;
    private boolean auditable;
    /**
     * Starts true like requestable, while auditable and deleted start false, the boolean default.
     */
    private boolean certifiable = true;
    private boolean deleted;
    /**
     * Integer rather than int, so an item with no risk level holds null, which is distinct from a
     * level of 0.
     */
    private Integer itemRisk;
    /**
     * The Date setters store the caller's object by reference, so a caller that later changes a
     * Date it passed in also changes this item.
     */
    private Date riskScoreUpdateTime;
    private Date updateDate;
    /**
     * Starts as an empty list so a new item can take metadata without a null check; setMetadata
     * replaces the reference, and passing null makes getMetadata return null.
     */
    private List<MetaData> metadata = new java.util.ArrayList<MetaData>();
    private long createBy;
    private long updateBy;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public OIMType getEntityType() {
        return entityType;
    }

    public void setEntityType(OIMType entityType) {
        this.entityType = entityType;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityDisplayName() {
        return entityDisplayName;
    }

    public void setEntityDisplayName(String entityDisplayName) {
        this.entityDisplayName = entityDisplayName;
    }

    public String getEntityDescription() {
        return entityDescription;
    }

    public void setEntityDescription(String entityDescription) {
        this.entityDescription = entityDescription;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAuditObjectives() {
        return auditObjectives;
    }

    public void setAuditObjectives(String auditObjectives) {
        this.auditObjectives = auditObjectives;
    }

    public String getUserDefinedTags() {
        return userDefinedTags;
    }

    public void setUserDefinedTags(String userDefinedTags) {
        this.userDefinedTags = userDefinedTags;
    }

    public String getApproverUser() {
        return approverUser;
    }

    public void setApproverUser(String approverUser) {
        this.approverUser = approverUser;
    }

    public String getApproverUserLogin() {
        return approverUserLogin;
    }

    public void setApproverUserLogin(String approverUserLogin) {
        this.approverUserLogin = approverUserLogin;
    }

    public String getApproverRole() {
        return approverRole;
    }

    public void setApproverRole(String approverRole) {
        this.approverRole = approverRole;
    }

    public String getApproverRoleDisplayName() {
        return approverRoleDisplayName;
    }

    public void setApproverRoleDisplayName(String approverRoleDisplayName) {
        this.approverRoleDisplayName = approverRoleDisplayName;
    }

    public String getCertifierUser() {
        return certifierUser;
    }

    public void setCertifierUser(String certifierUser) {
        this.certifierUser = certifierUser;
    }

    public String getCertifierUserLogin() {
        return certifierUserLogin;
    }

    public void setCertifierUserLogin(String certifierUserLogin) {
        this.certifierUserLogin = certifierUserLogin;
    }

    public String getCertfierRole() {
        return certfierRole;
    }

    public void setCertfierRole(String certfierRole) {
        this.certfierRole = certfierRole;
    }

    public String getCertifierRoleDisplayName() {
        return certifierRoleDisplayName;
    }

    public void setCertifierRoleDisplayName(String certifierRoleDisplayName) {
        this.certifierRoleDisplayName = certifierRoleDisplayName;
    }

    public String getFulFillMentUser() {
        return fulFillMentUser;
    }

    public void setFulFillMentUser(String fulFillMentUser) {
        this.fulFillMentUser = fulFillMentUser;
    }

    public String getFulFillMentUserLogin() {
        return fulFillMentUserLogin;
    }

    public void setFulFillMentUserLogin(String fulFillMentUserLogin) {
        this.fulFillMentUserLogin = fulFillMentUserLogin;
    }

    public String getFulFillMentRole() {
        return fulFillMentRole;
    }

    public void setFulFillMentRole(String fulFillMentRole) {
        this.fulFillMentRole = fulFillMentRole;
    }

    public String getFulFillMentRoleDisplayName() {
        return fulFillMentRoleDisplayName;
    }

    public void setFulFillMentRoleDisplayName(String fulFillMentRoleDisplayName) {
        this.fulFillMentRoleDisplayName = fulFillMentRoleDisplayName;
    }

    public boolean isRequestable() {
        return requestable;
    }

    public void setRequestable(boolean requestable) {
        this.requestable = requestable;
    }

    public boolean isAuditable() {
        return auditable;
    }

    public void setAuditable(boolean auditable) {
        this.auditable = auditable;
    }

    public boolean isCertifiable() {
        return certifiable;
    }

    public void setCertifiable(boolean certifiable) {
        this.certifiable = certifiable;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Date getRiskScoreUpdateTime() {
        return riskScoreUpdateTime;
    }

    public void setRiskScoreUpdateTime(Date riskScoreUpdateTime) {
        this.riskScoreUpdateTime = riskScoreUpdateTime;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /** The key of the user who created the item, 0 when not given. */
    public long getCreateBy() {
        return createBy;
    }

    public void setCreateBy(long createBy) {
        this.createBy = createBy;
    }

    /** The key of the user who last changed the item, 0 when not given. */
    public long getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(long updateBy) {
        this.updateBy = updateBy;
    }

    /**
     * Returns the live list, not a copy, so anything the caller adds or removes becomes part of
     * this item.
     */
    public List<MetaData> getMetadata() {
        return metadata;
    }

    public void setMetadata(List<MetaData> metadata) {
        this.metadata = metadata;
    }

    /**
     * Writes certfierRole, the same field as setCertfierRole. Because there is no
     * getCertifierRole, introspection reports certifierRole as a write-only property, so
     * getMetadataForAttributeName accepts both certfierRole and certifierRole.
     */
    public void setCertifierRole(String certifierRole) {
        this.certfierRole = certifierRole;
    }

    /**
     * The catalog property that an attribute name stands for, matched without regard to case.
     * @throws Exception when no property of the catalog item has that name
     */
    public static String getMetadataForAttributeName(String attributeName) throws Exception {
        // Stopping at Object.class leaves out the class property inherited from Object, so only
        // this class's accessors count; this static method is not a property. Boolean is-getters
        // do count, so requestable, auditable, certifiable and deleted are found.
        BeanInfo info = Introspector.getBeanInfo(Catalog.class, Object.class);
        // Property names are the decapitalized accessor names; for example getFulFillMentUser
        // gives fulFillMentUser, so an input of FULFILLMENTUSER matches it and fulFillMentUser is
        // returned.
        for (PropertyDescriptor property : info.getPropertyDescriptors()) {
            // A null attributeName never matches, since equalsIgnoreCase(null) is false, so it
            // falls through to the exception.
            if (property.getName().equalsIgnoreCase(attributeName)) {
                return property.getName();
            }
        }
        // IllegalArgumentException is unchecked, so it reaches callers as a RuntimeException; the
        // declared Exception also covers the IntrospectionException that getBeanInfo can throw.
        throw new IllegalArgumentException("No catalog attribute named " + attributeName);
    }
}
