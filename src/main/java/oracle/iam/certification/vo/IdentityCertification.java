/*
 * Holds one certification's header as a serializable bean: its id, name and states, the business
 * unit, dates, the certifier both as an AbstractEntity and as an id plus type, incremental
 * settings, progress values, a configuration and the lists of users or roles it covers. There is
 * no logic beyond getters and setters, and every field is a boxed type or reference, so null means
 * unset. LastCertDecision reads getId and getUpdateDate from it, so each decision built from a
 * certification takes those as its certification id and sign-off date.
 */
package oracle.iam.certification.vo;

import oracle.iam.oimcommon.vo.base.AbstractEntity;

import oracle.iam.oimcommon.vo.Role;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IdentityCertification.
 */
public class IdentityCertification implements Serializable, CertificationConstants {

    /**
     * Default serialization writes every field, so a non-null certifier, totalPhases,
     * configuration or list element must itself be serializable or writing fails with
     * NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Becomes the certificationId of each LastCertDecision built from this certification; set it
     * before building them, as they take the value at construction.
     */
    private Long id;

    /**
     * Stored apart from certificationState; setting one leaves the other unchanged.
     */
    private Integer state;

    private String name;

    private String businessUnitName;

    private Date period;

    private Date createDate;

    private Date endDate;

    /**
     * Becomes a decision's signOffDate by reference: replacing it with setUpdateDate later leaves
     * built decisions unchanged, but mutating the same Date object changes theirs too.
     */
    private Date updateDate;

    /**
     * certifier, certifierId and certifierType are set independently; nothing here keeps the id in
     * step with the entity.
     */
    private AbstractEntity certifier;

    private String createUser;

    private String updateUser;

    private Boolean incremental;

    private Date incrementalBaseDate;

    private Boolean incrementalWithPreviousStatus;

    /**
     * Held as text and set from outside; it is not computed from the counters below.
     */
    private String percentComplete;

    private Integer certificationState;

    private TotalPhases totalPhases;

    /**
     * liTot is an Integer while the lid pairs are Long; all are plain stored values, none derived
     * from users or roles.
     */
    private Integer liTot;

    private Long lid1Compl;

    private Long lid1Tot;

    private Long lid2Compl;

    private Long lid2Tot;

    private Long lid3Compl;

    private Long lid3Tot;

    private Integer type;

    private Integer remediationStatus;

    private IDCConfiguration configuration;

    private Long certifierId;

    private Integer certifierType;

    private Long businessUnitId;

    /**
     * users and roles are stored and returned by reference, so edits a caller makes to a returned
     * list show in this object; both stay null until set.
     */
    private List<IDCUser> users;

    private List<IDCRole> roles;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessUnitName() {
        return businessUnitName;
    }

    public void setBusinessUnitName(String businessUnitName) {
        this.businessUnitName = businessUnitName;
    }

    public Date getPeriod() {
        return period;
    }

    public void setPeriod(Date period) {
        this.period = period;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public AbstractEntity getCertifier() {
        return certifier;
    }

    public void setCertifier(AbstractEntity certifier) {
        this.certifier = certifier;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    /**
     * Returns the Boolean itself, so null when unset; unboxing it in a condition throws
     * NullPointerException, and because the return type is not primitive boolean, java.beans does
     * not count this as the property getter.
     */
    public Boolean isIncremental() {
        return incremental;
    }

    /** The bean property's getter (a Boolean has no is-getter), by which a certification is copied (BeanUtils). */
    public Boolean getIncremental() {
        return incremental;
    }

    public void setIncremental(Boolean incremental) {
        this.incremental = incremental;
    }

    public Date getIncrementalBaseDate() {
        return incrementalBaseDate;
    }

    public void setIncrementalBaseDate(Date incrementalBaseDate) {
        this.incrementalBaseDate = incrementalBaseDate;
    }

    /**
     * Same pair as for incremental: this is- form returns the same possibly null Boolean as the
     * get- form below, which is the one java.beans uses.
     */
    public Boolean isIncrementalWithPreviousStatus() {
        return incrementalWithPreviousStatus;
    }

    public Boolean getIncrementalWithPreviousStatus() {
        return incrementalWithPreviousStatus;
    }

    public void setIncrementalWithPreviousStatus(Boolean incrementalWithPreviousStatus) {
        this.incrementalWithPreviousStatus = incrementalWithPreviousStatus;
    }

    public String getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(String percentComplete) {
        this.percentComplete = percentComplete;
    }

    public Integer getCertificationState() {
        return certificationState;
    }

    public void setCertificationState(Integer certificationState) {
        this.certificationState = certificationState;
    }

    public TotalPhases getTotalPhases() {
        return totalPhases;
    }

    /**
     * Stored as given; percentComplete and the counters are not recalculated when it changes.
     */
    public void setTotalPhases(TotalPhases totalPhases) {
        this.totalPhases = totalPhases;
    }

    public Integer getLiTot() {
        return liTot;
    }

    public void setLiTot(Integer liTot) {
        this.liTot = liTot;
    }

    public Long getLid1Compl() {
        return lid1Compl;
    }

    public void setLid1Compl(Long lid1Compl) {
        this.lid1Compl = lid1Compl;
    }

    public Long getLid1Tot() {
        return lid1Tot;
    }

    public void setLid1Tot(Long lid1Tot) {
        this.lid1Tot = lid1Tot;
    }

    public Long getLid2Compl() {
        return lid2Compl;
    }

    public void setLid2Compl(Long lid2Compl) {
        this.lid2Compl = lid2Compl;
    }

    public Long getLid2Tot() {
        return lid2Tot;
    }

    public void setLid2Tot(Long lid2Tot) {
        this.lid2Tot = lid2Tot;
    }

    public Long getLid3Compl() {
        return lid3Compl;
    }

    public void setLid3Compl(Long lid3Compl) {
        this.lid3Compl = lid3Compl;
    }

    public Long getLid3Tot() {
        return lid3Tot;
    }

    public void setLid3Tot(Long lid3Tot) {
        this.lid3Tot = lid3Tot;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getRemediationStatus() {
        return remediationStatus;
    }

    public void setRemediationStatus(Integer remediationStatus) {
        this.remediationStatus = remediationStatus;
    }

    public IDCConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(IDCConfiguration configuration) {
        this.configuration = configuration;
    }

    public Long getCertifierId() {
        return certifierId;
    }

    public void setCertifierId(Long certifierId) {
        this.certifierId = certifierId;
    }

    public Integer getCertifierType() {
        return certifierType;
    }

    public void setCertifierType(Integer certifierType) {
        this.certifierType = certifierType;
    }

    public Long getBusinessUnitId() {
        return businessUnitId;
    }

    public void setBusinessUnitId(Long businessUnitId) {
        this.businessUnitId = businessUnitId;
    }

    public List<IDCUser> getUsers() {
        return users;
    }

    public void setUsers(List<IDCUser> users) {
        this.users = users;
    }

    public List<IDCRole> getRoles() {
        return roles;
    }

    public void setRoles(List<IDCRole> roles) {
        this.roles = roles;
    }
}
