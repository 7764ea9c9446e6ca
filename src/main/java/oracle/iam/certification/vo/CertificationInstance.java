/*
 * Holds one certification's summary: identifiers, status, phase and total phases, dates, certifier
 * and incremental options. It also holds a percent complete as text, several item counts and an
 * attached CertificationStats. All fields are boxed types or references, so each reads null until
 * its setter runs, and the setters store what they are given without copies or checks.
 */
package oracle.iam.certification.vo;

import oracle.iam.oimcommon.vo.base.AbstractEntity;

import java.util.Date;
import java.io.Serializable;

/**
 * CertificationInstance.
 */
public class CertificationInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * getPending returns the boxed Boolean, so using it directly in an if throws
     * NullPointerException while it is unset; Boolean.TRUE.equals(getPending()) avoids that.
     */
    private Boolean pending;

    private Long certificationId;

    /**
     * liTot is an Integer while the lid counts are Long, so arithmetic on them unboxes, and any
     * null among them throws NullPointerException.
     */
    private Integer liTot;

    /**
     * These nullable counts can be passed through CertificationStats.value, which turns null into
     * 0. CertificationStats.percent sums paired totals and completes, so totals 4 and 6 with 2 and
     * 3 complete give 5 * 100.0 / 10 = 50.0, and all-zero totals give 100.0.
     */
    private Long lid1Tot;

    private Long lid1Compl;

    private Long lid2Tot;

    private Long lid2Compl;

    private Long lid3Tot;

    private Long lid3Compl;

    /**
     * A separate object whose Double percentComplete is not linked to this class's String
     * percentComplete; setting one does not update the other.
     */
    private CertificationStats certStats;

    public Boolean getPending() {
        return pending;
    }

    public void setPending(Boolean pending) {
        this.pending = pending;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public Integer getLiTot() {
        return liTot;
    }

    public void setLiTot(Integer liTot) {
        this.liTot = liTot;
    }

    public Long getLid1Tot() {
        return lid1Tot;
    }

    public void setLid1Tot(Long lid1Tot) {
        this.lid1Tot = lid1Tot;
    }

    public Long getLid1Compl() {
        return lid1Compl;
    }

    public void setLid1Compl(Long lid1Compl) {
        this.lid1Compl = lid1Compl;
    }

    public Long getLid2Tot() {
        return lid2Tot;
    }

    public void setLid2Tot(Long lid2Tot) {
        this.lid2Tot = lid2Tot;
    }

    public Long getLid2Compl() {
        return lid2Compl;
    }

    public void setLid2Compl(Long lid2Compl) {
        this.lid2Compl = lid2Compl;
    }

    public Long getLid3Tot() {
        return lid3Tot;
    }

    public void setLid3Tot(Long lid3Tot) {
        this.lid3Tot = lid3Tot;
    }

    public Long getLid3Compl() {
        return lid3Compl;
    }

    public void setLid3Compl(Long lid3Compl) {
        this.lid3Compl = lid3Compl;
    }

    public CertificationStats getCertStats() {
        return certStats;
    }

    public void setCertStats(CertificationStats certStats) {
        this.certStats = certStats;
    }

    private Integer status;

    private String name;

    private String businessUnitName;

    /**
     * Date is mutable and the getter returns the stored object, so changing a returned date
     * changes this instance; the other Date fields behave the same way.
     */
    private Date startDate;

    private Date createDate;

    private Date endDate;

    private Date lastModifiedDate;

    private AbstractEntity certifier;

    private String createUser;

    private String updateUser;

    /**
     * A Boolean here but a primitive boolean in CertificationDefinition, so copying a null from
     * this class into a definition throws NullPointerException when it is unboxed.
     */
    private Boolean incremental;

    private Date incrementalBaseDate;

    private Boolean incrementalWithPreviousStatus;

    /**
     * Text rather than a number, so a Double from CertificationStats has to be formatted before it
     * is stored here, and parsed back before any arithmetic.
     */
    private String percentComplete;

    private Integer phase;

    private TotalPhases totalPhases;

    private Integer type;

    private Long certId;

    /**
     * Comparing it to an Integer constant such as
     * CertificationConstants.REMEDIATION_STATUS_REQUESTED should use equals, since == compares
     * references; unboxing a null value throws NullPointerException.
     */
    private Integer remediationStatus;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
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

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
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

    public Integer getPhase() {
        return phase;
    }

    public void setPhase(Integer phase) {
        this.phase = phase;
    }

    public TotalPhases getTotalPhases() {
        return totalPhases;
    }

    public void setTotalPhases(TotalPhases totalPhases) {
        this.totalPhases = totalPhases;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCertId() {
        return certId;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public Integer getRemediationStatus() {
        return remediationStatus;
    }

    public void setRemediationStatus(Integer remediationStatus) {
        this.remediationStatus = remediationStatus;
    }
}
