/*
 * Holds the settings a certification is created from: names, type, reviewer choices, a basic and a
 * content BasicSelectionCriteria, an IDCConfiguration, id lists, incremental options and dates. It
 * is annotated as a JAXB XML root element and is also Serializable. Both JAXB and Java
 * serialization therefore need each held value to be mappable and serializable. The setters store
 * references without checks.
 */
package oracle.iam.certification.vo;

import javax.xml.bind.annotation.XmlRootElement;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * CertificationDefinition.
 */
@XmlRootElement
public class CertificationDefinition implements Serializable {

    /**
     * Changing this value makes streams written with the old value fail to deserialize, with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private Long mainReviewerId;

    private String customAccessReviewerMapName;

    private String certificationName;

    private Integer certificationType;

    /**
     * The basic and content criteria are two separate objects; setting one leaves the other
     * unchanged, and either may be null.
     */
    private BasicSelectionCriteria basicSelectionCriteria;

    private IDCConfiguration configuration;

    private BasicSelectionCriteria contentSelectionCriteria;

    /**
     * Raw List, so the element type is not checked at compile time, and a caller reading it has to
     * cast each element; the same holds for the other two id lists.
     */
    private List endPointIds;

    private List businessUnitIds;

    private List globalUserIds;

    private String createUser;

    private String description;

    /**
     * Boxed, so it reads null until set; compare ids with equals, since == on Long compares
     * references outside the small cached range.
     */
    private Long id;

    /**
     * A primitive boolean, so it is false until set and can never be null, unlike the Boolean
     * incremental of CertificationInstance; getIncremental uses the get prefix, which JavaBeans
     * also accepts for boolean properties.
     */
    private boolean incremental;

    /**
     * java.util.Date is mutable and the getter returns the stored object, so a caller that changes
     * a returned date changes this definition too; the same holds for the other Date fields.
     */
    private Date incrementalBaseDate;

    private boolean incrementalWithPreviousStatus;

    private Date certificationPeriod;

    private Date certificationEndDate;

    private Long reviewerRoleId;

    /**
     * Holds a class name as text; nothing here checks that a class of that name exists.
     */
    private String customReviewerClassName;

    public Long getMainReviewerId() {
        return mainReviewerId;
    }

    public void setMainReviewerId(Long mainReviewerId) {
        this.mainReviewerId = mainReviewerId;
    }

    public String getCustomAccessReviewerMapName() {
        return customAccessReviewerMapName;
    }

    public void setCustomAccessReviewerMapName(String customAccessReviewerMapName) {
        this.customAccessReviewerMapName = customAccessReviewerMapName;
    }

    public String getCertificationName() {
        return certificationName;
    }

    public void setCertificationName(String certificationName) {
        this.certificationName = certificationName;
    }

    public Integer getCertificationType() {
        return certificationType;
    }

    public void setCertificationType(Integer certificationType) {
        this.certificationType = certificationType;
    }

    public BasicSelectionCriteria getBasicSelectionCriteria() {
        return basicSelectionCriteria;
    }

    public void setBasicSelectionCriteria(BasicSelectionCriteria basicSelectionCriteria) {
        this.basicSelectionCriteria = basicSelectionCriteria;
    }

    public IDCConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(IDCConfiguration configuration) {
        this.configuration = configuration;
    }

    public BasicSelectionCriteria getContentSelectionCriteria() {
        return contentSelectionCriteria;
    }

    public void setContentSelectionCriteria(BasicSelectionCriteria contentSelectionCriteria) {
        this.contentSelectionCriteria = contentSelectionCriteria;
    }

    public List getEndPointIds() {
        return endPointIds;
    }

    public void setEndPointIds(List endPointIds) {
        this.endPointIds = endPointIds;
    }

    public List getBusinessUnitIds() {
        return businessUnitIds;
    }

    public void setBusinessUnitIds(List businessUnitIds) {
        this.businessUnitIds = businessUnitIds;
    }

    public List getGlobalUserIds() {
        return globalUserIds;
    }

    public void setGlobalUserIds(List globalUserIds) {
        this.globalUserIds = globalUserIds;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    public Date getIncrementalBaseDate() {
        return incrementalBaseDate;
    }

    public void setIncrementalBaseDate(Date incrementalBaseDate) {
        this.incrementalBaseDate = incrementalBaseDate;
    }

    public boolean getIncrementalWithPreviousStatus() {
        return incrementalWithPreviousStatus;
    }

    public void setIncrementalWithPreviousStatus(boolean incrementalWithPreviousStatus) {
        this.incrementalWithPreviousStatus = incrementalWithPreviousStatus;
    }

    public Date getCertificationPeriod() {
        return certificationPeriod;
    }

    public void setCertificationPeriod(Date certificationPeriod) {
        this.certificationPeriod = certificationPeriod;
    }

    public Date getCertificationEndDate() {
        return certificationEndDate;
    }

    public void setCertificationEndDate(Date certificationEndDate) {
        this.certificationEndDate = certificationEndDate;
    }

    public Long getReviewerRoleId() {
        return reviewerRoleId;
    }

    public void setReviewerRoleId(Long reviewerRoleId) {
        this.reviewerRoleId = reviewerRoleId;
    }

    public String getCustomReviewerClassName() {
        return customReviewerClassName;
    }

    public void setCustomReviewerClassName(String customReviewerClassName) {
        this.customReviewerClassName = customReviewerClassName;
    }

    /**
     * Declared after the accessors, but Java serialization handles it like the other fields, and
     * JAXB binds it through getCreateDate and setCreateDate.
     */
    private Date createDate;

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
